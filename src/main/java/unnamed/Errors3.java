package unnamed;

public final class Errors3 {
}
