/*
 * Writer that sends text to the Android debug log line by line under a fixed tag. Characters
 * accumulate in a buffer until a newline, flush or close emits them as one log entry.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public final class LogWriter extends Writer {
    public final String tag;
    public StringBuilder buffer = new StringBuilder(128);

    public LogWriter(String tag) {
        this.tag = tag;
    }

    /**
     * An empty buffer is skipped, so consecutive newlines log nothing; clearing after each entry
     * keeps each entry to a single line.
     */
    public final void flushLine() {
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; i++) {
            char meta = cbuf[off + i];
            // The newline itself is dropped, but a carriage return before it stays in the logged
            // text.
            if (meta == '\n') {
                flushLine();
            } else {
                buffer.append(meta);
            }
        }
    }
}
