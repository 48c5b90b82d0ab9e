/*
 * Extracts a UTF-8 channel string appended to the end of a file. The file must end with the string
 * bytes, then a two-byte little-endian length, then the ZipV1Magic.MAGIC signature as the very
 * last bytes. readChannelInfo works backwards from the file end: matchesMagic checks the trailing
 * bytes, readShortLittleEndian reads the length just before them, and that many bytes ending at
 * the length field are decoded.
 */
package unnamed;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ZipMagicReader {

    /**
     * Compares byte by byte, and an array of any other length is rejected before comparing, so a
     * short read can never match.
     */
    public static boolean matchesMagic(byte[] magicBytes) {
        if (magicBytes.length != ZipV1Magic.MAGIC.length) {
            return false;
        }
        for (int index = 0; index < ZipV1Magic.MAGIC.length; ++index) {
            if (magicBytes[index] != ZipV1Magic.MAGIC[index]) {
                return false;
            }
        }
        return true;
    }

    public static String readChannelInfo(File file) throws Exception {
        RandomAccessFile randomAccessFile = null;

        String str;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            long length = randomAccessFile.length();

            byte[] magicBytes = new byte[ZipV1Magic.MAGIC.length];
            // A file shorter than the magic gives a negative offset, and seek then throws an
            // IOException before the magic check is reached.
            long magicOffset = length - ZipV1Magic.MAGIC.length;
            randomAccessFile.seek(magicOffset);
            randomAccessFile.readFully(magicBytes);

            if (!matchesMagic(magicBytes)) {
                throw new Exception("zip v1 magic not found");
            }

            // The channel info length is stored in the two bytes before the magic
            long channelInfoLengthPosition = magicOffset - 2;
            randomAccessFile.seek(channelInfoLengthPosition);

            short channelInfoLength = readShortLittleEndian(randomAccessFile);

            // The length is a signed short, so a stored value of 0x8000 or above reads as negative
            // and is rejected here along with zero.
            if (channelInfoLength <= 0) {
                throw new Exception("zip channel info not found");
            }

            // The string ends exactly where the length field begins; with a length of 5 it
            // occupies the 5 bytes starting at channelInfoLengthPosition - 5.
            randomAccessFile.seek(channelInfoLengthPosition - channelInfoLength);

            byte[] channelInfoBytes = new byte[channelInfoLength];
            randomAccessFile.readFully(channelInfoBytes);

            str = new String(channelInfoBytes, "UTF-8");
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        return str;
    }

    public static short readShortLittleEndian(DataInput dataInput) throws IOException {
        byte[] buffer = new byte[2];
        dataInput.readFully(buffer);
        // The first byte is the low one, so the bytes 0x05 0x00 give 5.
        return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
    }
}
