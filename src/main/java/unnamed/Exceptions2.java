package unnamed;

public final class Exceptions2 {
}
