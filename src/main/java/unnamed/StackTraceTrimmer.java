/*
 * Shortens a stack trace longer than maxFrames by keeping its head and tail and dropping the
 * middle.
 */
package unnamed;

public class StackTraceTrimmer implements StackTraceTransformer {

    public final int maxFrames;

    public StackTraceTrimmer(int maxFrames) {
        this.maxFrames = maxFrames;
    }

    @Override
    public StackTraceElement[] transform(StackTraceElement[] elements) {
        if (elements.length <= maxFrames) {
            return elements;
        }

        // With maxFrames 5 and 12 frames, indices 0–2 and 10–11 are kept; the head takes the odd
        // extra frame.
        int secondHalf = maxFrames / 2;
        int firstHalf = maxFrames - secondHalf;
        StackTraceElement[] trimmed = new StackTraceElement[maxFrames];
        System.arraycopy(elements, 0, trimmed, 0, firstHalf);
        System.arraycopy(elements, elements.length - secondHalf, trimmed, firstHalf, secondHalf);

        return trimmed;
    }
}
