package unnamed;

public abstract class Preconditions3 {
}
