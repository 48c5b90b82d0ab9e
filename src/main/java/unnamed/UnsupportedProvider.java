/*
 * Measurement component that always reports itself disabled; its static unsupportedOperation
 * throws SecurityException on every call and ignores both arguments.
 */
package unnamed;

public final class UnsupportedProvider extends MeasurementComponent {
   @Override
   public final boolean isEnabled() {
      return false;
   }

   public UnsupportedProvider(ComponentHost instance) {
      super(instance);
   }

   public static final String unsupportedOperation(String name, String args) {
      throw new SecurityException("This implementation should not be used.");
   }
}
