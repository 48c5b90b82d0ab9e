/*
 * Singleton ValueProvider whose get returns CompatibilityGuard.isEnabled(), boxed as an Object.
 */
package unnamed;

import java.util.List;

public final class EmptyListSource implements ValueProvider {
  public static final EmptyListSource INSTANCE = new EmptyListSource();

  @Override
  public final Object get() {
    List defaults = DefaultsHolder.DEFAULTS;
    return CompatibilityGuard.isEnabled();
  }
}
