/*
 * Renders a barcode matrix into an ARGB bitmap. encode delegates to MatrixWriter and encodeBitmap
 * chains encode and toBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.Map;
import com.google.zxing.pdf417.encoder.BarcodeMatrix;

public class BarcodeBitmapWriter {

    public Bitmap toBitmap(BarcodeMatrix bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Row-major layout with index y * width + x; with width 3, the cell (1, 2) goes to index
        // 7.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set cells become black and clear cells white.
                pixels[offset + x] = bm.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public BarcodeMatrix encode(String contents, BarcodeFormat barcodeFormat, int width, int height, Map hintsMap) throws WriterException {
        try {
            MatrixWriter matrixWriter = new MatrixWriter();
            return matrixWriter.encode(contents, barcodeFormat, width, height, hintsMap);
        } catch (WriterException we) {
            throw we;
        } catch (Exception e) {
            throw new WriterException(e);
        }
    }

    public Bitmap encodeBitmap(String contents, BarcodeFormat barcodeFormat, int width, int height, Map hintsMap) throws WriterException {
        return toBitmap(encode(contents, barcodeFormat, width, height, hintsMap));
    }

}
