package unnamed;

public final class Errors4 {
}
