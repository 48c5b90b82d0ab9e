package download2;

import java.util.concurrent.Callable;

/**
 * One chunk of a download, run on a pool thread; cancel() stops it from another thread.
 */
public interface ChunkTask extends Callable<ChunkResult> {
    void cancel();
}
