/*
 * Carries the outcome of one chunk download back to the coordinator. It holds the chunk it
 * covered, a success or failure code, and, for failures, the error that decides whether the chunk
 * is retried.
 */
package download2;

import model.DownloadChunk;

public class ChunkResult {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAILED = 2;

    public final DownloadChunk chunkInfo;
    public final int code;
    /**
     * Null on success, because the two-argument constructor and success() leave it unset.
     */
    public final DownloadError error;

    public ChunkResult(DownloadChunk chunkInfo, int code) {
        this(chunkInfo, code, null);
    }

    public ChunkResult(DownloadChunk chunkInfo, int code, DownloadError error) {
        this.chunkInfo = chunkInfo;
        this.code = code;
        this.error = error;
    }

    public static ChunkResult success(DownloadChunk chunk) {
        return new ChunkResult(chunk, CODE_SUCCESS);
    }

    public static ChunkResult failure(DownloadChunk chunk, DownloadError error) {
        return new ChunkResult(chunk, CODE_FAILED, error);
    }

    public DownloadChunk getChunkInfo() {
        return chunkInfo;
    }

    public DownloadError getError() {
        return error;
    }

    /**
     * Only CODE_FAILED counts as failure, so any other code reads as success, including values
     * outside the two constants.
     */
    public boolean isFailed() {
        return code == CODE_FAILED;
    }

    @Override
    public String toString() {
        return "DownloadChunkResult{" +
                "code=" + code +
                ", error=" + error +
                '}';
    }
}
