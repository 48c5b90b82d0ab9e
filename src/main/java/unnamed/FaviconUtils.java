/*
 * Stores, loads and draws site icons. Each URL is reduced to its host, and the host's MD5 hex
 * names a PNG under the app's favicons directory, so every page of one host shares that file.
 * saveFavicon crops, scales and rounds the icon to 24dp with 4dp corners before writing it, and
 * loadFavicon decodes it back at 24dp. setFavicon shows it, dimmed by the shared gray filter when
 * the setting asks for that.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import com.valmeno.support.utils.ViewUtils;

public abstract class FaviconUtils {
    public static final PorterDuffColorFilter grayFilter = new PorterDuffColorFilter(0xFFcccccc,
            PorterDuff.Mode.MULTIPLY);

    /**
     * Mutates first so the color filter applies to this drawable alone rather than to every
     * drawable sharing its state; each call sets or clears the filter according to the dim-icons
     * setting.
     */
    public static Drawable applyColorFilter(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        Drawable mutableBitmapDrawable = drawable.mutate();
        mutableBitmapDrawable.setColorFilter(AppServices
                .getSettingsStore().shouldDimIcons() ? grayFilter : null);
        return mutableBitmapDrawable;
    }

    /**
     * Returns null both for a null path and for a missing file, so callers cannot tell the two
     * apart.
     */
    public static Bitmap decodeFaviconFile(String faviconPath, int iconSize) {
        if (faviconPath != null)
        {
            File faviconFile = new File(faviconPath);
            if (faviconFile.exists())
            {
                return BitmapUtils.decodeSampled(faviconPath, iconSize,
                        iconSize);
            }
        }
        return null;
    }

    public static String extractHost(String url) {
        int start;
        int index = url.indexOf("://");
        if (index >= 0) {
            start = index + "://".length();
        } else {
            start = url.indexOf(':') + 1;
        }
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return url.substring(start, end);
    }

    public static Bitmap loadFavicon(Context context, String url) {
        String faviconPath = getFaviconPath(context, url);
        if (faviconPath == null) {
            return null;
        }
        return decodeFaviconFile(faviconPath, ViewUtils.dpToPx(context, 24.0f));
    }

    public static String getFaviconPath(Context context, String url)
    {
        if(context == null || url == null || url.isEmpty()) {
            return null;
        }
        String host = extractHost(url);
        if(host.isEmpty()) return null;
        return FileUtils.getFilePath(context, "favicons",
                TextCodec.md5Hex(host));
    }

    /**
     * Center-crops to the output aspect ratio, shrinks but never enlarges, then masks with a
     * rounded rectangle. Example: 200x100 into 48x48 gives ratio 1, a 100x100 crop and scale 0.48,
     * so the source becomes 96x48 and is drawn at left -24, top 0 in a 48x48 result. A 16x16
     * source into 48x48 keeps scale 1 and returns 16x16.
     */
    public static Bitmap createRoundedBitmap(Bitmap bitmap, int outputWidth, int outputHeight, int cornerRadius) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        float targetRatio = outputWidth / (float) outputHeight;

        // 按目标宽高比计算裁剪尺寸
        int cropWidth;
        int cropHeight;
        if ((float) originalWidth / originalHeight >= targetRatio) {
            cropWidth = (int) (targetRatio * originalHeight);
            cropHeight = originalHeight;
        } else {
            cropHeight = (int) (originalWidth / targetRatio);
            cropWidth = originalWidth;
        }
        // Scale comes from height alone, which matches the width fit because the crop already has
        // the target ratio.
        float scaleFactor = Math.min(outputHeight / (float) cropHeight, 1.0f);
        int targetWidth = outputWidth;
        int targetHeight = outputHeight;

        // 按比例调整至目标尺寸
        if (scaleFactor < 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);
            // The whole bitmap is scaled, not the crop; the crop happens when it is drawn centered
            // and the canvas edges cut off the overflow.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    originalWidth, originalHeight,
                    matrix, true);
        } else {
            targetWidth = cropWidth;
            targetHeight = cropHeight;
        }

        // 创建目标圆角位图
        Bitmap resultBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        // 初始化画布与画笔
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // 定义绘制区域和圆角矩形
        Rect rect = new Rect(0, 0, targetWidth, targetHeight);
        RectF rectF = new RectF(rect);

        // 绘制透明背景
        canvas.drawColor(0);

        // 绘制圆角矩形背景
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        // 设置混合模式使圆角效果生效
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // 绘制原始图片
        float left = targetWidth / 2.0f - originalWidth * scaleFactor / 2.0f;
        // Negative offsets center an image larger than the canvas, so equal amounts are cut from
        // each side.
        float top = targetHeight / 2.0f - originalHeight * scaleFactor / 2.0f;

        // With SRC_IN the bitmap keeps only pixels where the rounded rectangle was drawn, so the
        // corners stay transparent.
        canvas.drawBitmap(bitmap, left, top, paint);

        canvas.save();

        return resultBitmap;
    }

    /**
     * 保存Bitmap并应用圆角效果
     *
     * @param bitmap       原始Bitmap对象
     * @param outputPath   输出文件路径
     * @param outputSize   输出位图尺寸(宽高相同)
     * @param cornerRadius 圆角半径(像素)
     * @return 是否保存成功
     */
    public static boolean saveBitmapAsPng(Bitmap bitmap, String outputPath,
                                   int outputSize, int cornerRadius) {
        // 检查参数
        if (bitmap == null || bitmap.isRecycled() || outputPath == null || outputPath.isEmpty()) {
            return false;
        }

        // 创建圆角Bitmap
        Bitmap roundedBitmap = createRoundedBitmap(bitmap, outputSize, outputSize, cornerRadius);
        if (roundedBitmap == null) {
            return false;
        }

        // 准备文件
        File outputFile = new File(outputPath);
        File parentDir = outputFile.getParentFile();

        // A path with no parent directory, such as a bare file name, is refused; a missing parent
        // is created.
        if (parentDir == null || (!parentDir.exists() && !parentDir.mkdirs())) {
            return false; // 目录创建失败
        }

        // 如果文件已存在，先删除
        if (outputFile.exists() && !outputFile.delete()) {
            return false; // 无法删除已存在的文件
        }

        // 保存到文件；写入完成后关闭失败仍视为成功
        boolean saved = false;
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            // 写入像素数据
            roundedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
            return saved;
        }
        return true;
    }

    public static boolean saveFavicon(Context context, String url, Bitmap icon)
    {
        String faviconPath = getFaviconPath(context, url);
        if(faviconPath == null) return false;
        return saveBitmapAsPng(icon, faviconPath,
                ViewUtils.dpToPx(context, 24.0f),
                ViewUtils.dpToPx(context, 4.0f));
    }

    /**
     * A null icon shows defaultIcon unfiltered; only a supplied bitmap gets the dim filter.
     */
    public static void setFavicon(ImageView imageView, Bitmap icon, Drawable defaultIcon)
    {
        Drawable drawable = null;
        if(icon != null)
        {
            Bitmap iconCopy = icon;
            drawable = applyColorFilter(new BitmapDrawable(imageView.getResources(), iconCopy));
        } else {
            drawable = defaultIcon;
        }
        imageView.setImageDrawable(drawable);
    }
}
