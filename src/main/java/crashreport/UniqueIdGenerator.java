/*
 * Builds an id string from the current time, a process-wide sequence number and the process id,
 * followed by the first 12 characters of a value derived from the installation's identifier. The
 * constructor fills a 10-byte array and formats it through CommonUtils. It then stores the
 * uppercased result in a static field, which toString returns.
 */
package crashreport;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class UniqueIdGenerator {
    public static final AtomicLong sequence = new AtomicLong(0L);
    /**
     * The field is static, so each construction replaces the id that every instance's toString
     * returns.
     */
    public static String id;

    public static byte[] toIntBytes(long value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // The long is cut to its low 32 bits. ByteBuffer writes big-endian by default, so the
        // later order call does not change these bytes.
        buffer.putInt((int)value);
        buffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buffer).position(0);
        return buffer.array();
    }

    public static byte[] toShortBytes(long value) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort((short)((int)value));
        buffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buffer).position(0);
        return buffer.array();
    }

    public final void putProcessId(byte[] target) {
        int pid = android.os.Process.myPid();
        byte[] pidBytes = toShortBytes(Integer.valueOf(pid).shortValue());
        target[8] = pidBytes[0];
        target[9] = pidBytes[1];
    }

    public final void putSequence(byte[] target) {
        long next = sequence.incrementAndGet();
        // Keeps only the low 16 bits, so the counter wraps: 65,537 gives the same bytes as 1.
        byte[] sequenceBytes = toShortBytes(next);
        target[6] = sequenceBytes[0];
        target[7] = sequenceBytes[1];
    }

    public final void putTimestamp(byte[] target) {
        long time = (new Date()).getTime();
        long seconds = time / 1000L;
        // For 5,250 ms, seconds is 5 (bytes 00 00 00 05) and millis is 250 (bytes 00 FA).
        long millis = time % 1000L;
        byte[] secondsBytes = toIntBytes(seconds);
        target[0] = secondsBytes[0];
        target[1] = secondsBytes[1];
        target[2] = secondsBytes[2];
        target[3] = secondsBytes[3];
        byte[] millisBytes = toShortBytes(millis);
        target[4] = millisBytes[0];
        target[5] = millisBytes[1];
    }

    @Override
    public String toString() {
        return id;
    }

    public UniqueIdGenerator(Installation installation) {
        // 10 bytes: timestamp (0-5), sequence (6-7), process id (8-9)
        byte[] bytes = new byte[10];
        this.putTimestamp(bytes);
        this.putSequence(bytes);
        this.putProcessId(bytes);
        String hash = CommonUtils.C(installation.getIdentifier());
        String hex = CommonUtils.w(bytes);
        Locale locale = Locale.US;
        hex = String.format(locale, "%s%s%s%s", hex.substring(0, 12), hex.substring(12, 16), hex.subSequence(16, 20), hash.substring(0, 12));
        id = hex.toUpperCase(locale);
    }
}
