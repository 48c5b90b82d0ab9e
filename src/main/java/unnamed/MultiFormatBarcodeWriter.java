/*
 * Routes a barcode request to a writer chosen by the requested format and returns that writer's
 * bit matrix.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.oned.Code128Writer;

import java.util.Map;

public final class MultiFormatBarcodeWriter implements BarcodeEncoder {
    @Override
    public BitMatrix2 encode(String contents,
                     BarcodeFormat format,
                     int width,
                     int height,
                     Map hints) throws WriterException {

        // A new writer is created on every call, so no encoder state carries over between calls.
        BarcodeEncoder writer;
        switch (format) {
            case EAN_8:
                writer = new Ean8Writer();
                break;
            case UPC_E:
                writer = new UpcEWriter();
                break;
            case EAN_13:
                writer = new Ean13Writer();
                break;
            case UPC_A:
                writer = new UpcAWriter();
                break;
            case QR_CODE:
                writer = new QrWriter();
                break;
            case CODE_39:
                writer = new Code39Encoder();
                break;
            case CODE_93:
                writer = new Code93Encoder();
                break;
            case CODE_128:
                writer = new Code128Writer();
                break;
            case ITF:
                writer = new ItfWriter();
                break;
            case CODABAR:
                writer = new CodabarWriter();
                break;
            // Formats without a case, such as AZTEC or PDF_417, are logged and yield null rather
            // than an exception, so callers must check the result for null.
            default:
                Diagnostics.warn("No encoder available for format ", format);
                return null;
        }
        // All arguments, including format and hints, are passed on unchanged, so each writer sees
        // the format it was chosen for.
        return writer.encode(contents, format, width, height, hints);
    }
}
