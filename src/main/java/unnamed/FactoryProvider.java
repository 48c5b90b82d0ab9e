/*
 * Supplier that always returns the clock from Clocks.defaultClock, failing with an error instead
 * of returning null. One shared instance sits in a nested holder class.
 */
package unnamed;

public final class FactoryProvider implements Supplier {
  @Override
  public Clock2 get() {
    return provideValue();
  }

  public static Clock2 provideValue() {
    // A null from Clocks.defaultClock raises an error with this message rather than being passed
    // on.
    return (Clock2) NullChecks.checkNotNull(Clocks.defaultClock(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * INSTANCE is built when the holder class is first initialized, which happens on the first
   * getInstance call.
   */
  public abstract static class InstanceHolder {
    public static final FactoryProvider INSTANCE = new FactoryProvider();

    public static FactoryProvider getInstance() {
      return INSTANCE;
    }
  }

  public static FactoryProvider getInstance() {
    return InstanceHolder.getInstance();
  }
}
