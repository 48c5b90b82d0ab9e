package background;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The home page background image is kept as a copy in the app's files ("background/bg"), so the
 * picked file may move or go away. The calls do file work: run them off the main thread.
 */
public abstract class BackgroundFiles {

    public static String getPath(Context context) {
        return new File(new File(context.getFilesDir(), "background"), "bg").getPath();
    }

    /**
     * Copies the file at path over the stored copy. Returns false when it cannot be read or
     * written; a partial copy is removed.
     */
    public static boolean copyFile(Context context, String path) {
        File target = new File(getPath(context));
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        }
    }

    public static boolean save(Context context, String path) {
        return copyFile(context, path);
    }

    /** Removes the stored copy; the background then comes from the chosen colour or path. */
    public static void clear(Context context) {
        new File(getPath(context)).delete();
    }
}
