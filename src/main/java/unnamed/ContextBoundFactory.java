/*
 * A provider that builds a new ContextComponent on every get(), using the Context that
 * contextProvider supplies. The static create and provide methods let callers build the factory or
 * the component without writing a constructor call.
 */
package unnamed;

import android.content.Context;

public final class ContextBoundFactory implements Provider2<ContextComponent> {

  public final Provider3<Context> contextProvider;

  public ContextBoundFactory(Provider3<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextBoundFactory create(
      Provider3<Context> contextProvider) {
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
