package platform;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Opens a download's destination for writing: a file: Uri or a plain path through the file system,
 * a content: Uri (a folder the user picked) through the content resolver.
 */
public class FileSinkFactory {
    private final Context context;

    public FileSinkFactory(Context context) {
        this.context = context;
    }

    public DestinationStream create(String destination) throws IOException {
        if (destination == null || destination.isEmpty()) {
            throw new IllegalArgumentException("No destination");
        }
        Uri uri = Uri.parse(destination);
        if ("content".equals(uri.getScheme())) {
            ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "rw");
            if (descriptor == null) {
                throw new FileNotFoundException(destination);
            }
            FileOutputStream output = new FileOutputStream(descriptor.getFileDescriptor());
            return new DestinationStream(output.getChannel(), descriptor);
        }
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : new File(destination);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Can not create folder " + parent);
        }
        RandomAccessFile output = new RandomAccessFile(file, "rw");
        return new DestinationStream(output.getChannel(), output);
    }
}
