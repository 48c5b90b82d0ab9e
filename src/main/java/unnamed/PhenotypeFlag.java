/*
 * Resolves a named flag value, caching it per instance against a process-wide generation counter.
 * init must first run with a Context to set flagStore, or getValue throws. getValue then looks up
 * an override, a content-provider value, a Gservices value and the default, turning raw values
 * into typed ones through the subclass's convert. The value is cached until the generation
 * changes. bumpGeneration is registered as the change callback with each source, so one change
 * invalidates the cache of every flag at once.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.internal.measurement.zzii;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

abstract public class PhenotypeFlag {
    /**
     * Raising the counter leaves every flag's cachedGeneration behind the current one, so each
     * flag's next getValue resolves its value again.
     */
    public static void bumpGeneration() {
        generation.incrementAndGet();
    }

    public final String flagName;
    public final Object defaultValue;
    public final FlagFactory prefsSource;
    /**
     * Starting at -1 keeps the first getValue from using the cache, since the generation is never
     * below 0.
     */
    public volatile int cachedGeneration = -1;
    public volatile Object cachedValue;

    public static final AtomicReference latestRef = new AtomicReference();
    public static final StubHolder sharedCache = new StubHolder(StubSupplier.INSTANCE);
    public static final AtomicInteger generation = new AtomicInteger();
    public static final Object initLock = new Object();
    public static volatile FlagEnvironment flagStore;

    public PhenotypeFlag(FlagFactory prefsSource,
                         String flagName,
                         Object defaultValue,
                         boolean supportsDeviceProtectedStorage,
                         FlagPredicate predicate) {
        if (prefsSource.contentUri == null) {
            Exceptions.throwIllegalArgument("Must pass a valid SharedPreferences file name or ContentProvider URI");
            throw null;
        }
        this.prefsSource = prefsSource;
        this.flagName = flagName;
        this.defaultValue = defaultValue;
    }

    public static void init(Context context) {
        // This fast path runs without the lock. flagStore is volatile, so once it is set, later
        // callers skip locking entirely.
        if (flagStore != null || context == null) {
            return;
        }
        Object lock = initLock;
        synchronized (lock) {
            if (flagStore == null) {
                synchronized (lock) {
                    FlagEnvironment current = flagStore;
                    // Preferring the application context means calls from different components of
                    // the same app compare equal by identity and do not reset the caches.
                    Context applicationContext = context.getApplicationContext();
                    if (applicationContext != null) {
                        context = applicationContext;
                    }
                    // 首次初始化或 Context 变化时清空各来源的缓存
                    if (current == null || current.getContext() != context) {
                        CompositeCleanup.clearCache();
                        InstanceRegistry.clearAll();
                        GservicesValueProvider.reset();
                        ConfigSupplier configSupplier = com.google.android.gms.internal.measurement.c0.a(new ContextSupplier(context));
                        flagStore = new ContextFlagEnvironment(context, configSupplier);
                        // Bumping the generation makes values cached against the old environment
                        // stale.
                        generation.incrementAndGet();
                    }
                }
            }
        }
    }

    // 代数变化后重新读取并缓存标志值
    public final Object getValue() {
        // The generation is read once, before resolution starts. If a bump happens mid-resolution,
        // the value is stored under the older number and the next call reloads it.
        int i = generation.get();
        if (this.cachedGeneration < i) {
            synchronized (this) {
                // This is checked again under the lock, so concurrent callers resolve the value
                // only once per generation.
                if (this.cachedGeneration < i) {
                    FlagEnvironment holder = flagStore;
                    zzii phenotypeCache = zzii.zzc();
                    Object valueFromGservices = null;
                    String resourceValue;
                    if (holder != null && (phenotypeCache = (zzii) holder.getOverridesSupplier().zza()).zzb()) {
                        FlagOverrides overrides = (FlagOverrides) phenotypeCache.zza();
                        FlagFactory source = this.prefsSource;
                        resourceValue = overrides.lookup(source.contentUri, null, source.prefix, flagName);
                    } else {
                        resourceValue = null;
                    }
                    // This check comes after the override lookup because that lookup is skipped
                    // when holder is null. A missing init therefore still fails here.
                    if (holder == null) {
                        throw new IllegalStateException("Must call PhenotypeFlag.init() first");
                    }
                    Uri uri = prefsSource.contentUri;
                    FlagValueSource valueSource;
                    // A content-provider source is used only for a URI that ProviderValidator
                    // accepts. Registering bumpGeneration means a change in the provider
                    // invalidates every cached flag.
                    if (uri != null) {
                        if (ProviderValidator.isValid(holder.getContext(), uri)) {
                            valueSource = CompositeCleanup.getOrCreate(holder.getContext().getContentResolver(), prefsSource.contentUri, PhenotypeFlag::bumpGeneration);
                        } else {
                            valueSource = null;
                        }
                    } else {
                        InstanceRegistry.register(holder.getContext(), null, PhenotypeFlag::bumpGeneration);
                        valueSource = null;
                    }
                    Object flagValue;
                    Object rawValue;
                    // The order of precedence is the provider value, then Gservices unless
                    // skipGservices is set, then defaultValue. A null from convert also falls
                    // through to the next source.
                    if (valueSource != null && (rawValue = valueSource.resolve(flagName)) != null) {
                        flagValue = convert(rawValue);
                    } else {
                        flagValue = null;
                    }
                    if (flagValue == null) {
                        if (!prefsSource.skipGservices) {
                            String gservicesValue = GservicesValueProvider.getInstance(holder.getContext()).resolve(prefsSource.skipGservices ? null : flagName);
                            if (gservicesValue != null) {
                                valueFromGservices = convert(gservicesValue);
                            }
                        }
                        if (valueFromGservices == null) {
                            flagValue = defaultValue;
                        } else {
                            flagValue = valueFromGservices;
                        }
                    }
                    // 存在覆盖配置时以覆盖值为准
                    if (phenotypeCache.zzb()) {
                        if (resourceValue == null) {
                            flagValue = defaultValue;
                        } else {
                            flagValue = convert(resourceValue);
                        }
                    }
                    // The value is written before the generation. Both fields are volatile, so a
                    // caller that sees the new generation also sees the matching value.
                    this.cachedValue = flagValue;
                    this.cachedGeneration = i;
                }
            }
        }
        return cachedValue;
    }

    /**
     * Subclasses turn a raw provider, Gservices or override value into the flag's type, and return
     * null when it cannot be converted.
     */
    abstract public Object convert(Object value);
}
