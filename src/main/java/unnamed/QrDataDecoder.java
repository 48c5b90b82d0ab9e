/*
 * Decodes a QR bit matrix into a message block. It reads the version, error-correction level and
 * raw codewords, splits them into blocks and Reed–Solomon corrects each block. The data codewords
 * are then joined and passed to BitStreamParser. If the normal read fails, one mirrored read is
 * tried, and on a second failure the first error is rethrown.
 */
package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.qrcode.decoder.BitMatrixParser;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Map;

public final class QrDataDecoder {
    /**
     * One decoder over the QR Galois field, reused for every block.
     */
    public final RsDecoder rsDecoder = new RsDecoder(GaloisField.QR_CODE_FIELD);

    /**
     * Corrects one block in place. bytes.length - numDataCodewords is the number of
     * error-correction codewords; for example, 26 codewords with 19 data give 7. Signed bytes are
     * widened to 0–255 before decoding, and only the data positions are copied back.
     */
    public final void correctErrors(byte[] bytes, int numDataCodewords) throws ChecksumException {
        int[] codewordsInts = new int[bytes.length];
        for(int i = 0; i < bytes.length; ++i) {
            codewordsInts[i] = bytes[i] & 0xFF;
        }
        try {
            this.rsDecoder.decode(codewordsInts, bytes.length - numDataCodewords);
        } catch (ReedSolomonException e) {
            throw ChecksumException.getChecksumInstance();
        }

        for(int i = 0; i < numDataCodewords; ++i) {
            bytes[i] = (byte)codewordsInts[i];
        }
    }

    public MessageBlock decode(BitMatrix2 matrix, Map hints) throws FormatException, ChecksumException {
        BitMatrixParser parser = new BitMatrixParser(matrix);
        FormatException fe = null;
        ChecksumException ce = null;
        try {
            // Errors from the normal read are kept rather than thrown, so the mirrored attempt can
            // still run.
            return this.decodeBlocks(parser, hints);
        } catch (FormatException e) {
            fe = e;
        } catch (ChecksumException e) {
            ce = e;
        }

        // Retry with the symbol read as mirrored.
        try {
            parser.f();
            parser.setMirror(true);
            parser.e();
            parser.d();
            parser.b();
            // A mirrored success is tagged with MirroredMetadata(true) so callers can tell it came
            // from a mirrored read.
            MessageBlock result = this.decodeBlocks(parser, hints);
            result.setTag(new MirroredMetadata(true));
            return result;
        } catch (FormatException | ChecksumException e) {
            // The retry's own exception is discarded. A format error from the first read wins;
            // otherwise the stored checksum error is thrown, and exactly one of the two is set at
            // this point.
            if (fe != null) {
                throw fe;
            } else {
                throw ce;
            }
        }
    }

    public final MessageBlock decodeBlocks(BitMatrixParser parser, Map hints) throws FormatException, ChecksumException {
        Version version = parser.e();
        ErrorCorrectionLevel ecLevel = parser.d().d();
        byte[] codewordBytes = parser.c();
        CodewordBlock[] dataBlocks = CodewordBlock.getBlocks(codewordBytes, version, ecLevel);
        // A first pass sums the data codewords so the result array has exactly the right size.
        int totalBytes = 0;
        for (CodewordBlock dataBlock : dataBlocks) {
            totalBytes += dataBlock.getNumDataCodewords();
        }
        byte[] resultBytes = new byte[totalBytes];
        int resultOffset = 0;
        for (CodewordBlock dataBlock : dataBlocks) {
            byte[] bytes = dataBlock.getCodewords();
            int numDataCodewords = dataBlock.getNumDataCodewords();
            // Overwrites the block's own codeword array with the corrected data, which is then
            // copied in block order.
            this.correctErrors(bytes, numDataCodewords);
            for (int i = 0; i < numDataCodewords; ++i) {
                resultBytes[resultOffset++] = bytes[i];
            }
        }
        return BitStreamParser.decode(resultBytes, version, ecLevel, hints);
    }
}
