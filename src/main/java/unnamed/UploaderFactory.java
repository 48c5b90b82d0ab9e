/*
 * Supplies an uploader on demand. get() reads the context, clock, scheduler-config and guard
 * providers and casts each one to the type the module expects. It then calls provideUploader,
 * which builds the uploader through UploaderModule.createUploader and rejects a null result
 * through Checks.checkNotNull. Every call reads all four providers again.
 */
package unnamed;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import javax.inject.Provider;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class UploaderFactory implements Factory {
  public final Provider contextProvider;

  public final Provider clockProvider;

  public final Provider configProvider;

  public final Provider guardProvider;

  public UploaderFactory(Provider contextProvider, Provider clockProvider,
      Provider configProvider, Provider guardProvider) {
    this.contextProvider = contextProvider;
    this.clockProvider = clockProvider;
    this.configProvider = configProvider;
    this.guardProvider = guardProvider;
  }

  @Override
  public ItemListener get() {
    // A provider that yields another type fails here with ClassCastException, so the constructor's
    // argument order must match these casts.
    return provideUploader((Context) contextProvider.get(), (Clock3) clockProvider.get(),
        (SchedulerConfig) configProvider.get(), (Clock2) guardProvider.get());
  }

  public static UploaderFactory create(Provider contextProvider, Provider clockProvider,
      Provider configProvider, Provider guardProvider) {
    return new UploaderFactory(contextProvider, clockProvider, configProvider, guardProvider);
  }

  public static ItemListener provideUploader(Context context, Clock3 wallClock,
      SchedulerConfig config, Clock2 guard) {
    return (ItemListener) Checks.checkNotNull(UploaderModule.createUploader(context, wallClock, config, guard), "Cannot return null from a non-@Nullable @Provides method");
  }
}
