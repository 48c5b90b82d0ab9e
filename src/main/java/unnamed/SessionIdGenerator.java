/*
 * Builds a 32-character uppercase session ID. A 10-byte buffer is filled with the current time in
 * whole seconds and leftover milliseconds, a process-wide call counter, and the low 16 bits of the
 * process ID. The buffer is then encoded, and 12 characters derived from the app info's identifier
 * are appended. The result is stored in a static field, so each construction replaces the value
 * that toString returns on every instance.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates session identifiers based on timestamp, counter, and process ID.
 * <p>
 * The session ID is 32 characters long.
 * </p>
 */
public class SessionIdGenerator {

    /**
     * Atomic counter to ensure the generated IDs are unique across calls.
     */
    public static final AtomicLong counter = new AtomicLong(0L);

    /**
     * Current session ID in uppercase.
     */
    public static String sessionId;

    /**
     * Constructs a new session ID from a timestamp, a counter and the process ID,
     * followed by 12 characters derived from the app info.
     *
     * @param appInfo The application info used for the last 12 characters.
     */
    public SessionIdGenerator(AppInfoProvider appInfo) {
        // Byte layout: 0 to 3 hold seconds, 4 and 5 the millisecond remainder, 6 and 7 the
        // counter, and 8 and 9 the process ID. The three writers fill separate slots, so their
        // order does not matter, but all must run before encoding.
        byte[] uuidBuffer = new byte[10];

        writeTimestamp(uuidBuffer);
        writeCounter(uuidBuffer);
        writePid(uuidBuffer);

        // Derived string from the app info (first 12 characters used as suffix)
        String certHash = CommonUtils.C(appInfo.getIdentifier());

        // Encode the 10 bytes and use the first 20 characters
        String hexUuid = CommonUtils.w(uuidBuffer);

        // The three substrings are joined with no separator, so together they are just the first
        // 20 characters. With the 12-character suffix the ID is 32 characters, then upper-cased.
        sessionId =
                String.format(
                                Locale.US,
                                "%s%s%s%s",
                                hexUuid.substring(0, 12),
                                hexUuid.substring(12, 16),
                                hexUuid.subSequence(16, 20),
                                certHash.substring(0, 12))
                        .toUpperCase(Locale.US);
    }

    /**
     * Converts a value to a 4-byte big-endian byte array.
     *
     * @param value The value to convert.
     * @return 4-byte array.
     */
    public static byte[] intToBytes(long value) {
        ByteBuffer buf = ByteBuffer.allocate(4); // Integers are 4 bytes
        // putInt uses the buffer's default big-endian order, so the high byte lands first:
        // 0x000004D2 gives 00 00 04 D2.
        buf.putInt((int) value);
        buf.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buf).position(0);
        return buf.array();
    }

    /**
     * Converts a value to a 2-byte big-endian byte array.
     *
     * @param value The value to convert.
     * @return 2-byte array.
     */
    public static byte[] shortToBytes(long value) {
        ByteBuffer buf = ByteBuffer.allocate(2); // Shorts are 2 bytes
        buf.putShort((short) value);
        buf.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buf).position(0);
        return buf.array();
    }

    /**
     * Writes current process ID (PID) into the last two bytes of the provided buffer.
     *
     * @param uuidBuffer The buffer to write into.
     */
    public final void writePid(byte[] uuidBuffer) {
        // myPid() returns an int, but we only want the lower 16 bits
        int pid = android.os.Process.myPid();
        // Only the low 16 bits are kept: process ID 70000 (0x11170) is stored as 11 70.
        byte[] pidBuffer = shortToBytes(Integer.valueOf(pid).shortValue());
        uuidBuffer[8] = pidBuffer[0];
        uuidBuffer[9] = pidBuffer[1];
    }

    /**
     * Increments and writes the static counter into the provided buffer.
     *
     * @param uuidBuffer The buffer to write bytes into.
     */
    public final void writeCounter(byte[] uuidBuffer) {
        // Only the low 16 bits survive, so the 65536th call writes 00 00 again. The counter alone
        // tells IDs apart only within 65536 constructions.
        byte[] counterBuffer = shortToBytes(counter.incrementAndGet());
        uuidBuffer[6] = counterBuffer[0];
        uuidBuffer[7] = counterBuffer[1];
    }

    /**
     * Writes the current timestamp (seconds and milliseconds) into the provided buffer.
     *
     * @param uuidBuffer The buffer to write bytes into.
     */
    public final void writeTimestamp(byte[] uuidBuffer) {
        long millis = new Date().getTime();
        long seconds = millis / 1000;
        // Example: 1234567 ms gives 1234 seconds, written as 00 00 04 D2, and a remainder of 567,
        // written as 02 37. The remainder is always 0 to 999, so it fits in two bytes.
        long remainder = millis % 1000;

        byte[] secondsBuffer = intToBytes(seconds);
        uuidBuffer[0] = secondsBuffer[0];
        uuidBuffer[1] = secondsBuffer[1];
        uuidBuffer[2] = secondsBuffer[2];
        uuidBuffer[3] = secondsBuffer[3];

        byte[] millisBuffer = shortToBytes(remainder);
        uuidBuffer[4] = millisBuffer[0];
        uuidBuffer[5] = millisBuffer[1];
    }

    /**
     * Returns the generated session ID string.
     *
     * @return A 32-character uppercase session ID.
     */
    @Override
    public String toString() {
        return sessionId;
    }
}
