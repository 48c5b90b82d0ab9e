/*
 * Maps one stack-trace array to another; implementations decide how.
 */
package unnamed;

public interface StackTraceTransformer {
   StackTraceElement[] transform(StackTraceElement[] elements);
}
