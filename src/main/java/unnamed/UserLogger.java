/*
 * Keeps a per-component user log behind a swappable LogSink. The sink is NO_OP until a component
 * is set, then a buffered file sink in that component's "userlog" directory. componentChanged
 * always closes the current sink first, so switching components or passing null ends the previous
 * file.
 */
package unnamed;

import java.io.File;

public class UserLogger {
    public final PathProvider paths;
    public LogSink logger;
    /**
     * A shared do-nothing sink whose close is harmless, which lets componentChanged close
     * unconditionally; its reads return null.
     */
    public static final NoOpLog NO_OP = new NoOpLog();

    public UserLogger(PathProvider paths) {
        this.paths = paths;
        this.logger = NO_OP;
    }

    public UserLogger(PathProvider paths, String componentId) {
        this(paths);
        componentChanged(componentId);
    }

    public void write(long timestamp, String text) {
        logger.write(timestamp, text);
    }

    public void flush() {
        logger.flush();
    }

    public byte[] readBytes() {
        return logger.readBytes();
    }

    public String readText() {
        return logger.readText();
    }

    public final void componentChanged(String componentName) {
        logger.close();
        logger = NO_OP;
        if (componentName == null) {
            return;
        }

        File file = getLogFile(componentName);
        // The buffer size is 64 KiB, which is 65536.
        openWriter(file, 64 * 1024);
    }

    public final File getLogFile(String componentName) {
        return paths.getDir(componentName, "userlog");
    }

    /**
     * Called from the constructor through componentChanged, so an override runs before the
     * subclass's own fields are initialized.
     */
    public void openWriter(File file, int bufferSize) {
        logger = new FileLogSink(file, bufferSize);
    }

    public static final class NoOpLog implements LogSink {
        public NoOpLog() {
        }

        @Override
        public void write(long timestamp, String text) {
        }

        @Override
        public void flush() {
        }

        @Override
        public byte[] readBytes() {
            return null;
        }

        @Override
        public String readText() {
            return null;
        }

        @Override
        public void close() {
        }
    }
}
