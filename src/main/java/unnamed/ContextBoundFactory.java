/*
 * A provider that builds a new ContextComponent on every get(), using the Context that
 * contextProvider supplies. The static create and provide methods let callers build the factory or
 * the component without writing a constructor call.
 */
package unnamed;

import android.content.Context;
import javax.inject.Provider;

public final class ContextBoundFactory implements dagger.internal.Factory<ContextComponent> {

  public final Provider<Context> contextProvider;

  public ContextBoundFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextBoundFactory create(
      Provider<Context> contextProvider) {
    return new ContextBoundFactory(contextProvider);
  }

  public static ContextComponent provide(Context context) {
    return new ContextComponent(context);
  }

  @Override
  public ContextComponent get() {
    return provide(contextProvider.get());
  }

}
