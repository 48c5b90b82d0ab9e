/*
 * Supplier that fetches a Context from the provider on each get and passes it to
 * ContextValueModule.provideValue. The result goes through Checks.checkNotNull with a message for
 * the null case.
 */
package unnamed;

import android.content.Context;
import javax.inject.Provider;

public final class ContextValueFactory implements Supplier {
    public final Provider provider;

    public ContextValueFactory(Provider provider) {
        super();
        this.provider = provider;
    }

    public static ContextValueFactory create(Provider provider) {
        return new ContextValueFactory(provider);
    }

    @Override
    public String get() {
        return ContextValueFactory.provideContextValue(((Context) this.provider.get()));
    }

    public static String provideContextValue(Context context) {
        return (String) Checks.checkNotNull(ContextValueModule.provideValue(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
