/*
 * Turns text into a square QR code bitmap through one shared ZXing MultiFormatWriter, optionally
 * drawing a logo centred on it, and reads QR text back from a bitmap by converting its pixels to
 * luminance, binarizing them and passing them to ZXing's QRCodeReader.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public abstract class QrCodeUtils {
    public static final MultiFormatWriter writer = new MultiFormatWriter();

    /** Set cells black, clear cells white, one pixel per cell. */
    public static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static Bitmap encodeQrCode(String content, int size) {
        return encodeQrCodeWithLogo(content, size, null);
    }

    public static Bitmap encodeQrCodeWithLogo(String content, int size, Bitmap logo) {
        try {
            Map hints = new HashMap();
            // Level H is ZXing's highest error-correction level.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);

            Bitmap bitmap = toBitmap(writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints));

            if (logo != null && logo.getHeight() > 0 && logo.getWidth() > 0) {
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);

                // Longer content leaves less room for a logo over the code.
                int maxSize;
                // For size 500, short content allows min(100, 84) = 84 pixels and content of 128
                // or more characters min(71, 52) = 52.
                if (content.length() < 128) {
                    maxSize = Math.min(size / 5, 84);
                } else {
                    maxSize = Math.min(size / 7, 52);
                }

                float logoSize = maxSize;
                // Only the logo height sets the scale: a 200 pixel tall logo with limit 84 is
                // scaled to 84 by 84, while a 60 pixel one is drawn at its own size.
                float scale = Math.min(logoSize / (float) logo.getHeight(), 1.0f);
                Bitmap logoToDraw = logo;
                int logoDrawSize = maxSize;

                if (scale < 1.0f) {
                    logoToDraw = Bitmap.createScaledBitmap(logo, maxSize, maxSize, true);
                } else {
                    logoDrawSize = logo.getHeight();
                }

                // The same offset is used for x and y, e.g. (500 - 84) >> 1 = 208.
                float left = (size - logoDrawSize) >> 1;
                canvas.drawBitmap(logoToDraw, left, left, paint);
                canvas.save();
            }

            return bitmap;
        } catch (WriterException e) {
            // Encoding failure yields null instead of a bitmap.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty string for a null bitmap or a failed decode, and recycles any non-null
     * input bitmap in finally, so the caller must not use it afterwards.
     */
    public static String decodeQrCode(Bitmap bitmap) {
        Result result = null;

        if (bitmap == null) {
            return "";
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        try {
            QRCodeReader reader = new QRCodeReader();
            Map hints = new HashMap();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);

            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return result != null ? result.getText() : "";
    }
}
