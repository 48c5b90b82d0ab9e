/*
 * Manages per-site PNG icon files in a cache directory and turns them into bitmaps and drawables.
 * toIconFileName derives each site's file name, so download, import, deletion, cleanup and lookup
 * all agree on one path. Downloaded and imported files are rewritten by compressIconFile into an
 * opaque PNG of at most 144x144. Loading rescales a file and clips it to a rounded rectangle.
 * loadIconOrFallback draws a letter tile when no file exists.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import app.resources.ids.DrawableRes;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import app.skin.SkinDrawables;
import logging.Logger;
import com.valmeno.support.utils.ViewUtils;

public abstract class IconCache {
   /**
    * Only an HTTP 200 response writes to the target. Any other status, including a redirect,
    * returns false without touching the file. Every exception is printed and reported as false,
    * and a copy that fails partway can leave a partial file behind.
    */
   public static boolean downloadToFile(String urlStr, File targetFile) {
      HttpURLConnection urlConnection = null;
      FileOutputStream outputStream = null;
      boolean success = false;

      try {
         urlConnection = (HttpURLConnection)(new URL(urlStr)).openConnection();
         urlConnection.setRequestMethod("GET");
         if (urlConnection.getResponseCode() == 200) {
            outputStream = new FileOutputStream(targetFile);
            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];

            int byteRead;
            while((byteRead = inputStream.read(buffer)) > 0) {
               outputStream.write(buffer, 0, byteRead);
            }

            success = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         StreamUtils.closeQuietly(outputStream);
         if (urlConnection != null) {
            urlConnection.disconnect();
         }

      }

      return success;
   }

   /**
    * Overwrites the file in place with the scaled PNG. It returns false when the file is missing,
    * is a directory or fails to decode (scaleBitmapToFit returns null for a null bitmap), and also
    * on any exception, which is logged.
    */
   public static boolean compressIconFile(File file) {
      boolean success = true;

      try {
         if (file.exists() && !file.isDirectory()) {
            Bitmap bounds = BitmapFactory.decodeFile(file.getPath());
            bounds = scaleBitmapToFit(bounds, 144, 144);
            if (bounds == null) {
               return false;
            } else {
               FileOutputStream out = new FileOutputStream(file);
               bounds.compress(Bitmap.CompressFormat.PNG, 100, out);
               out.flush();
               out.close();
               bounds.recycle();
               return success;
            }
         } else {
            return false;
         }
      } catch (Exception e) {
         Logger.logError(e);
         return false;
      }
   }

   public static boolean importIconFile(String iconCacheDir, String tempFilePath, String domainName) {
      // Requires a non-empty domain, a non-empty temp path and a writable cache directory. The
      // temp file is compressed in place before it is moved.
      if (domainName != null && !domainName.isEmpty() && tempFilePath != null && !tempFilePath.isEmpty() && FileUtils.isWritableDirectory(iconCacheDir)) {
         File iconFile = new File(tempFilePath);
         if (iconFile.exists() && !iconFile.isDirectory() && compressIconFile(iconFile)) {
            String iconFileName = toIconFileName(domainName) + ".png";
            File iconFileObj = new File(iconCacheDir, iconFileName);
            // Any existing icon is deleted first so the rename can take its place. If either the
            // delete or the rename fails, the method returns false and the temp file stays where
            // it is.
            if ((!iconFileObj.exists() || iconFileObj.delete()) && iconFile.renameTo(iconFileObj)) {
               return true;
            }
         }
      }

      return false;
   }

   public static void downloadIconFile(String iconCacheDir, String iconUrl, String domainName) {
      if (iconCacheDir != null && !iconCacheDir.isEmpty() && iconUrl != null && !iconUrl.isEmpty() && domainName != null && !domainName.isEmpty() && FileUtils.isWritableDirectory(iconCacheDir)) {
         String iconFileName = toIconFileName(domainName) + ".png";
         File iconFileObj = new File(iconCacheDir, iconFileName);
         // An existing icon is never re-downloaded; only a missing one is fetched.
         if (!iconFileObj.exists()) {
            try {
               // A failure here is ignored because the FileOutputStream in downloadToFile creates
               // the file anyway.
               iconFileObj.createNewFile();
            } catch (Exception e) {
            }

            // true means the download succeeded; a failed download deletes the file so a later
            // call can try again.
            boolean err;

            try {
               err = downloadToFile(iconUrl, iconFileObj);
            } catch (Exception e) {
               e.printStackTrace();
               err = false;
            }

            if (!err) {
               iconFileObj.delete();
            } else {
               // The compression result is not checked, so the downloaded bytes stay in place if
               // compression fails.
               compressIconFile(iconFileObj);
            }
         }

      }
   }

   public static boolean deleteIcon(String iconCacheDir, String domainName) {
      if (domainName != null && !domainName.isEmpty()) {
         String iconFileName = toIconFileName(domainName) + ".png";
         File iconFileObj = new File(iconCacheDir, iconFileName);
         // Returns true when no icon existed to delete, and false only when the delete itself
         // fails or the domain is empty.
         return !iconFileObj.exists() || iconFileObj.delete();
      } else {
         return false;
      }
   }

   /**
    * Returns true without deleting anything when the directory is missing, when no active domains
    * are given or when the directory is empty. An empty set therefore deletes nothing rather than
    * everything. Otherwise it returns true only if at least one file was deleted. Subdirectories
    * are skipped, and any file whose name doesn't match an active domain's icon name is removed,
    * whatever its extension.
    */
   public static boolean deleteUnusedIcons(String iconCacheDir, Set activeDomains) {
      File cacheDir = new File(iconCacheDir);
      if (!cacheDir.isDirectory()) {
         return true;
      } else if (activeDomains != null && !activeDomains.isEmpty()) {
         File[] files = cacheDir.listFiles();
         if (files != null && files.length != 0) {
            Set activeFileNames = new HashSet();

            for(String activeDomain : (Set<String>)activeDomains) {
               if (activeDomain != null && !activeDomain.isEmpty()) {
                  String activeFileName = toIconFileName(activeDomain) + ".png";
                  activeFileNames.add(activeFileName);
               }
            }

            int deletedCount = 0;

            for(File file : files) {
               if (file.isFile() && !activeFileNames.contains(file.getName()) && file.delete()) {
                  ++deletedCount;
               }
            }

            return deletedCount > 0;
         } else {
            return true;
         }
      } else {
         return true;
      }
   }

   public static boolean isStorageReady(String basePath) {
      return FileUtils.isStorageMounted(basePath);
   }

   public static Bitmap createLetterIcon(Context context, String letter, int textColor, int backgroundColor, int width, int height, int cornerRadius) {
      float density = context.getResources().getDisplayMetrics().density;
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(0);
      Canvas canvas = new Canvas(bitmap);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setColor(backgroundColor);
      RectF rectF = new RectF(new Rect(0, 0, width, height));
      float radius = (float)cornerRadius;
      canvas.drawRoundRect(rectF, radius, radius, paint);
      paint.setColor(textColor);
      // The font size is the larger of 16dp and a quarter of the width. Example: density 2 and
      // width 96 give max(32, 24) = 32px.
      int fontSize = Math.max((int)(density * 16.0F), width / 4);
      paint.setTextSize((float)fontSize);
      Rect rect = new Rect();
      paint.getTextBounds(letter, 0, letter.length(), rect);
      // Centring uses the measured text bounds with integer halves: x = (width - textWidth) / 2
      // and the baseline = (height + textHeight) / 2.
      canvas.drawText(letter, (float)((bitmap.getWidth() - rect.width()) / 2), (float)((bitmap.getHeight() + rect.height()) / 2), paint);
      return bitmap;
   }

   /**
    * Returns null for an empty name, a missing file or any error, and the error case is logged. A
    * bitmap that fails to decode also yields null through scaleBitmapRounded.
    */
   public static Bitmap loadRoundedIcon(String dirPath, String fileName, int width, int height, int cornerRadius) {
      if (fileName != null && !fileName.isEmpty()) {
         File imgFile = new File(dirPath, fileName);
         if (imgFile.exists() && !imgFile.isDirectory()) {
            try {
               Bitmap decoded = BitmapFactory.decodeFile(imgFile.getPath());
               return scaleBitmapRounded(decoded, width, height, cornerRadius);
            } catch (Exception e) {
               Logger.logError(e);
               return null;
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   public static Drawable createDrawableFromFile(String dirPath, String fileName, int width, int height, int cornerRadius) {
      Bitmap bitmap = loadRoundedIcon(dirPath, fileName, width, height, cornerRadius);
      return bitmap == null ? null : new BitmapDrawable(bitmap);
   }

   /**
    * A rounded background with a dashed stroke 1dp wide, using 4dp dashes and 4dp gaps, sits under
    * a tinted globe drawable. The globe is inset 12dp on every side by layer index 1.
    */
   public static Drawable createPlaceholderIcon(Context context, int iconSize) {
      GradientDrawable background = new GradientDrawable();
      background.setColor(549503168);
      background.setCornerRadius((float)iconSize);
      background.setStroke(ViewUtils.dpToPx(context, (float)1), 1073741824, (float)ViewUtils.dpToPx(context, (float)4), (float)ViewUtils.dpToPx(context, (float)4));
      Drawable globeDrawable = SkinDrawables.getDrawable(context, ThemeAttrs.placeholder, DrawableRes.globe);
      if (globeDrawable != null) {
         globeDrawable.setColorFilter(ColorResolver.resolveColor(context, ThemeAttrs.iconTint), PorterDuff.Mode.SRC_IN);
      }

      LayerDrawable layer = new LayerDrawable(new Drawable[]{background, globeDrawable});
      int padding = ViewUtils.dpToPx(context, (float)12);
      layer.setLayerInset(1, padding, padding, padding, padding);
      return layer;
   }

   public static Drawable createRoundedBackground(int radius, int color) {
      GradientDrawable drawable = new GradientDrawable();
      drawable.setColor(color);
      drawable.setCornerRadius((float)radius);
      return drawable;
   }

   // Http(s) URLs map to their lower-cased host, anything else to an MD5 hex of the lower-cased text.
   public static String toIconFileName(String domainName) {
      if (domainName != null && !domainName.isEmpty()) {
         UrlHelper urlHelper = UrlHelper.INSTANCE;
         if (urlHelper.isHttpScheme(domainName)) {
            int hostStart = domainName.indexOf("://") + 3;
            int hostEnd = domainName.indexOf(47, hostStart);
            if (hostEnd < 0) {
               hostEnd = domainName.indexOf(63, hostStart);
            }

            if (hostEnd < 0) {
               hostEnd = domainName.length();
            }

            if (hostEnd > hostStart) {
               return domainName.substring(hostStart, hostEnd).toLowerCase(Locale.ROOT);
            }
         }

         return TextCodec.md5Hex(domainName.toLowerCase(Locale.ROOT));
      } else {
         // Null or empty input maps to "untitled", so all such calls share a single file.
         return "untitled";
      }
   }

   /**
    * getRelativeIconPath assumes this same "icon" folder name, relative to the current directory.
    */
   public static String getIconDirectory(Context context) {
      return (new File(context.getFilesDir(), "icon")).getAbsolutePath();
   }

   public static String getIconPath(String iconDir, String domainName) {
      String iconFileName = toIconFileName(domainName) + ".png";
      File iconFileObj = new File(iconDir, iconFileName);
      return iconFileObj.getAbsolutePath();
   }

   public static String getRelativeIconPath(String domainName) {
      String iconFileName = toIconFileName(domainName) + ".png";
      return "." + File.separator + "icon" + File.separator + iconFileName;
   }

   /**
    * Finds the largest centred crop of the source that has the target's aspect ratio, then shrinks
    * it to the target height without enlarging it. Example: a 300x200 source with a 144x144 target
    * gives a 200x200 crop and a 0.72 scale. The 216x144 image is drawn at left -36, top 0 on a
    * 144x144 canvas. A 100x50 source keeps a scale of 1 and gets a 50x50 canvas with left -25.
    */
   public static Bitmap scaleBitmapToFit(Bitmap src, int targetWidth, int targetHeight) {
      if (src != null && !src.isRecycled()) {
         int srcWidth = src.getWidth();
         int srcHeight = src.getHeight();
         float targetRatio = (float)targetWidth / (float)targetHeight;
         float srcRatio = (float)srcWidth / (float)srcHeight;
         int newWidth;
         int newHeight;
         if (srcRatio >= targetRatio) {
            newWidth = (int)(targetRatio * (float)srcHeight);
            newHeight = srcHeight;
         } else {
            newHeight = (int)((float)srcWidth / targetRatio);
            newWidth = srcWidth;
         }

         float scale = Math.min((float)targetHeight / (float)newHeight, 1.0F);
         if (scale < 1.0F) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            src = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
         } else {
            targetHeight = newHeight;
            targetWidth = newWidth;
         }

         Bitmap newBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
         Canvas canvas = new Canvas(newBitmap);
         // Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths the bitmap as it is drawn.
         Paint paint = new Paint(2);
         paint.setAntiAlias(true);
         canvas.drawColor(-1);
         float left = (float)targetWidth / 2.0F - (float)srcWidth * scale / 2.0F;
         float top = (float)targetHeight / 2.0F - (float)srcHeight * scale / 2.0F;
         canvas.drawBitmap(src, left, top, paint);
         canvas.save();
         // The bitmap that was drawn is recycled here. When no scaling happens, that is the
         // caller's own input, which must not be reused afterwards.
         src.recycle();
         return newBitmap;
      } else {
         return null;
      }
   }

   /**
    * Uses the same crop and scale as scaleBitmapToFit, but on a transparent ARGB canvas with the
    * image clipped to a rounded rectangle. A cornerRadius of 0 gives square corners.
    */
   public static Bitmap scaleBitmapRounded(Bitmap src, int targetWidth, int targetHeight, int cornerRadius) {
      if (src != null && !src.isRecycled()) {
         int srcWidth = src.getWidth();
         int srcHeight = src.getHeight();
         float targetRatio = (float)targetWidth / (float)targetHeight;
         float srcRatio = (float)srcWidth / (float)srcHeight;
         int newWidth;
         int newHeight;
         if (srcRatio >= targetRatio) {
            newWidth = (int)(targetRatio * (float)srcHeight);
            newHeight = srcHeight;
         } else {
            newHeight = (int)((float)srcWidth / targetRatio);
            newWidth = srcWidth;
         }

         float scale = Math.min((float)targetHeight / (float)newHeight, 1.0F);
         if (scale < 1.0F) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            src = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
         } else {
            targetHeight = newHeight;
            targetWidth = newWidth;
         }

         Bitmap newBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(newBitmap);
         Paint paint = new Paint();
         paint.setAntiAlias(true);
         RectF rectF = new RectF(new Rect(0, 0, targetWidth, targetHeight));
         canvas.drawColor(0);
         float radius = (float)cornerRadius;
         canvas.drawRoundRect(rectF, radius, radius, paint);
         // SRC_IN keeps source pixels only where the rounded rectangle already drew, which trims
         // the bitmap to that shape.
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
         float left = (float)targetWidth / 2.0F - (float)srcWidth * scale / 2.0F;
         float top = (float)targetHeight / 2.0F - (float)srcHeight * scale / 2.0F;
         canvas.drawBitmap(src, left, top, paint);
         canvas.save();
         src.recycle();
         return newBitmap;
      } else {
         return null;
      }
   }

   public static Drawable getIconDrawable(String dirPath, String domainName, int width, int height, int cornerRadius) {
      return createDrawableFromFile(dirPath, toIconFileName(domainName) + ".png", width, height, cornerRadius);
   }

   public static Bitmap loadIconOrFallback(Context context, String domainName, String title) {
      int iconSize = IconSizes.getIconSize(context);
      int cornerRadius;
      if (Build.VERSION.SDK_INT >= 26) {
         cornerRadius = 0;
      } else {
         // Below API 26 the radius is getDensity() / 127 * iconSize / 2. For example, a value of
         // 63.5 with iconSize 96 gives 0.5 * 96 / 2 = 24.
         cornerRadius = (int)(AppAccessor.getSettings().getDisplayConfig().getDensity() / 127.0F * (float)iconSize / 2.0F);
      }

      String iconFileName = toIconFileName(domainName) + ".png";
      Bitmap customBitmap = loadRoundedIcon(getIconDirectory(context), iconFileName, iconSize, iconSize, cornerRadius);
      if (customBitmap != null) {
         return customBitmap;
      } else {
         UrlHelper urlHelper = UrlHelper.INSTANCE;
         String hostName = urlHelper.getHostname(domainName);
         // The tile text is the first letter of a non-empty title. Otherwise it is the whole base
         // domain of the host, not a single letter.
         String letterText = title != null && !title.isEmpty() ? StringUtils.firstLetter(title) : urlHelper.getRegistrableDomain(hostName);
         int defaultColor = IntentUtils.getColorFor(domainName);
         return createLetterIcon(context, letterText, -1, defaultColor, iconSize, iconSize, cornerRadius);
      }
   }
}
