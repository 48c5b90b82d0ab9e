/*
 * Singleton ValueProvider whose get returns ExperimentFlagsHolder.isActive(), boxed as an Object.
 */
package unnamed;

import java.util.List;

public final class EmptySetSource implements ValueProvider {
  public static final EmptySetSource INSTANCE = new EmptySetSource();

  @Override
  public final Object get() {
    List defaults = DefaultsHolder.DEFAULTS;
    return ExperimentFlagsHolder.isActive();
  }
}
