/*
 * Interface exposing five shared app components, each through its own getter.
 */
package unnamed;

public interface AppComponents {
    ChunkRepository getHistoryStore();

    StreamOpener getBookmarkStore();

    DownloadListener getDownloadStore();

    NetworkChecker getSyncStore();

    ExecutorProvider getPreferenceStore();
}
