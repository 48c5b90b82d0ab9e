/*
 * Stands in for the native crash component until DeferredConnector supplies one. Before that,
 * queries report no session data and getSessionFiles returns NO_OP_FILES, whose getters all return
 * null. Once the whenAvailable callback stores the component in the AtomicReference, every query
 * reads it and delegates. openSession is queued through whenAvailable instead of the reference, so
 * a session opened early still reaches the component.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * When native component is not yet available, provide nothing, but keep an updated reference. When
 * available, always fetch the instance from the reference.
 */
public final class DeferredNativeComponent implements NativeComponent {

  /**
   * Null until the component arrives; each method reads it once into a local so the null check and
   * the call see the same value.
   */
  public final AtomicReference<NativeComponent> nativeComponent =
      new AtomicReference<>(null);
  public static final NativeSessionFiles NO_OP_FILES =
      new NoOpSessionFiles();

  public final DeferredConnector deferredProvider;

  public DeferredNativeComponent(DeferredConnector deferredProvider) {
    this.deferredProvider = deferredProvider;

    this.deferredProvider.whenAvailable(
        provider -> {
          Logger4.getLogger().debug("Crashlytics native component now available.");
          this.nativeComponent.set(provider.get());
        });
  }

  @Override
  public NativeSessionFiles getSessionFiles(String sessionId) {
    final NativeComponent current = nativeComponent.get();
    return current == null ? NO_OP_FILES : current.getSessionFiles(sessionId);
  }

  @Override
  public boolean hasCurrentSessionData() {
    final NativeComponent current = nativeComponent.get();
    return current != null && current.hasCurrentSessionData();
  }

  @Override
  public boolean hasSessionData(String sessionId) {
    final NativeComponent current = nativeComponent.get();
    return current != null && current.hasSessionData(sessionId);
  }

  @Override
  public void openSession(
      String sessionId, String packageName, long sessionStartTime, ConfigFactory sessionConfig) {
    Logger4.getLogger().verbose("Deferring native open session: " + sessionId);
    deferredProvider.whenAvailable(
        provider ->
            provider.get().openSession(sessionId, packageName, sessionStartTime, sessionConfig));
  }

  /**
   * Returned while no component exists; callers must handle null for every file and for the exit
   * info.
   */
  public static final class NoOpSessionFiles implements NativeSessionFiles {

    @Override
    public File getMinidumpFile() {
      return null;
    }

    @Override
    public File getBinaryImagesFile() {
      return null;
    }

    @Override
    public CrashReport.ExitInfo getExitInfo() {
      return null;
    }

    @Override
    public File getSessionFile() {
      return null;
    }

    @Override
    public File getAppFile() {
      return null;
    }

    @Override
    public File getDeviceFile() {
      return null;
    }

    @Override
    public File getMetadataFile() {
      return null;
    }
  }
}
