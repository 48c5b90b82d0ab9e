/*
 * Unchecked exception that only passes its message to RuntimeException.
 */
package mark.via.components;

final class UnknowException extends RuntimeException {
    public UnknowException(String message) {
        super(message);
    }
}
