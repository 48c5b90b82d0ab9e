package mark.via.browser;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import app.bookmarks2.BlobTransfer;
import app.bookmarks2.ByteSource;
import app.util.UriFiles;
import config.DownloadConfig;
import platform.DestinationStream;

/**
 * The file a blob download's chunks are written to: the task's destination in the download
 * folder, opened through the engine's file sinks (a file: or content: Uri), with the transfer
 * that checks them. A transfer that fails deletes it.
 */
public class DownloadController$BlobFile implements ByteSource {
    public final Context context;
    public final String destination;
    public DestinationStream stream;
    public BlobTransfer transfer;
    public long length;

    public DownloadController$BlobFile(Context context, String destination) {
        this.context = context;
        this.destination = destination;
        try {
            stream = DownloadConfig.getInstance().getFileSinkFactory().create(destination);
            stream.seek(0);
        } catch (IOException | RuntimeException e) {
            stream = null;
        }
    }

    /**
     * A chunk's bytes after the one before; false when the file can't take them.
     */
    public boolean write(byte[] bytes) {
        try {
            stream.write(bytes, 0, bytes.length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file ends where the last chunk did and reaches the disk; its length is kept.
     */
    @Override
    public boolean hasMore() {
        try {
            stream.flush();
            stream.commit();
            length = stream.getLength();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean isOpen() {
        return stream != null;
    }

    @Override
    public boolean close() {
        try {
            stream.close();
            stream = null;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Nothing is left open once the file is closed.
     */
    @Override
    public boolean isEmpty() {
        return stream == null;
    }

    @Override
    public void reset() {
        if (stream != null) {
            close();
        }
        UriFiles.deleteFile(context, Uri.parse(destination));
    }

    @Override
    public long length() {
        return length;
    }
}
