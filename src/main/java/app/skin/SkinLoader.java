/*
 * Loads skin icons as square bitmaps no wider than 96 pixels from a skin directory and hands them
 * out wrapped in SkinDrawable. Every lookup goes through loadDrawable, which uses a cached bitmap
 * at once. If none is cached, it either queues one background decode per name, whose result is
 * posted to the main thread where onBitmapLoaded fills every waiting SkinDrawable, or decodes on
 * the caller's thread. The cache, maps and generation counter are guarded by the instance lock.
 * setSkinPath bumps the generation so that results begun under an earlier skin are dropped
 * wherever they arrive.
 */
package app.skin;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.util.LruCache;

import unnamed.BitmapUtils;

import logging.Logger;

public class SkinLoader {
    private static final SkinLoader INSTANCE = new SkinLoader();
    private final Handler mainHandler;
    /**
     * A single background-priority thread named skin-loader runs the decode tasks in submission
     * order.
     */
    private final ExecutorService executor = Executors
            .newSingleThreadExecutor(r -> new Thread(() -> {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                r.run();
            }, "skin-loader"));

    /**
     * LruCache without a sizeOf override counts entries, so up to 32 decoded icons are kept.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<>(32);
    /**
     * Weak references let unused drawables be collected while their icon is still decoding; one
     * list per name means later requests join the first decode instead of starting another.
     */
    private final Map<String, List<WeakReference<SkinDrawable>>> pendingCallbacks = new HashMap<>();
    private String skinPath;
    /**
     * Names whose background decode failed; lookups return the original drawable without retrying
     * until the skin changes or a synchronous load succeeds.
     */
    private final Set<String> missingIcons = new HashSet<>();
    /**
     * Incremented by setSkinPath; each load records the value it started under and discards its
     * result if the value no longer matches.
     */
    private int generation = 0;

    private SkinLoader() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static SkinLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Load a bitmap.
     *
     * @param fileName Complete path of the image.
     * @return Decoded bitmap, or null on failure.
     */
    private static Bitmap loadIconBitmap(String fileName) {
        // Decodes the centered square and scales it down. Example: a 200×120 image gives size 120
        // and offsets (40, 0), so the region 40,0 to 160,120 is decoded with the sample size from
        // BitmapUtils, then rescaled to 96×96 if the sampled result is still wider than 96.
        if (!new File(fileName).isFile())
            return null;

        android.graphics.BitmapRegionDecoder regionDecoder = null;
        try {
            regionDecoder = android.graphics.BitmapRegionDecoder.newInstance(fileName, false);
            int decodeWidth = regionDecoder.getWidth();
            int decodeHeight = regionDecoder.getHeight();
            // Ensure that the decoded clipping area is a square.
            int size = Math.min(decodeWidth, decodeHeight);
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            options.inSampleSize = BitmapUtils.calculateInSampleSize(
                    size, size, 96, 96);
            decodeWidth = (decodeWidth - size) / 2;
            decodeHeight = (decodeHeight - size) / 2;
            Bitmap bitmap = regionDecoder.decodeRegion(
                    new android.graphics.Rect(decodeWidth, decodeHeight,
                            decodeWidth + size, decodeHeight + size), options);
            if (null != bitmap) {
                if (bitmap.getWidth() > 96) {
                    android.graphics.Bitmap outBitmap = bitmap;
                    bitmap = android.graphics.Bitmap.createScaledBitmap(bitmap,
                            96, 96, true);
                    // createScaledBitmap can return the same object, so the source is recycled
                    // only when a new bitmap was made.
                    if (bitmap != outBitmap)
                        outBitmap.recycle();
                }
                return bitmap;
            } else {
                return null;
            }
        } catch (IOException | RuntimeException | OutOfMemoryError error) {
            // Decode failures, including running out of memory, are logged and reported as null,
            // just like a missing file.
            Logger.warn(error, "Failed to load skin icon: %s", fileName);
            return null;
        } finally {
            if (regionDecoder != null)
                regionDecoder.recycle();
        }
    }

    /**
     * Runs on the main thread through mainHandler, so setBitmap is called on the UI thread.
     */
    private synchronized void onBitmapLoaded(String name, int run, Bitmap bitmap) {
        if (generation != run)
            return;
        // Take ownership of the waiting callbacks before notifying observers.
        List<WeakReference<SkinDrawable>> list = pendingCallbacks.remove(name);
        // Check whether the icon was loaded again while decoding.
        Bitmap cached = bitmapCache.get(name);
        if (cached != null) {
            bitmap = cached;
        }
        // A failed decode is remembered so later lookups skip the file; the waiting drawables keep
        // drawing their fallback.
        if (bitmap == null) {
            missingIcons.add(name);
            return;
        }
        bitmapCache.put(name, bitmap);
        // Cleared references belong to drawables that have already been collected, and they are
        // skipped.
        for (WeakReference<SkinDrawable> wr : list) {
            SkinDrawable skinDrawable = wr.get();
            if (null != skinDrawable) {
                skinDrawable.setBitmap(bitmap);
            }
        }
    }

    /**
     * Returns a drawable that shows the skin's icon once it has been loaded in the background.
     *
     * @param name Icon name.
     * @return The themed icon, or the original icon.
     */
    public Drawable getDrawable(String name, Drawable drawable) {
        return loadDrawable(name, drawable, false);
    }

    /**
     * Loads the skin's icon synchronously when it is not cached yet.
     *
     * @param name Icon name.
     * @return The themed icon, or the fallback drawable.
     */
    @Nullable
    public Drawable getCachedDrawable(String name, Drawable fallbackDrawable) {
        return loadDrawable(name, fallbackDrawable, true);
    }

    /**
     * Returns the given drawable when there is no skin path, no name, a name not starting with
     * "ic_", or a name known to be missing. The flag chooses between returning a placeholder
     * SkinDrawable that is filled in later and decoding now on the calling thread.
     */
    private Drawable loadDrawable(@Nullable String name, Drawable drawable, boolean returnNullIfAbsent) {
        String path;
        int run;
        synchronized (this) {
            if (skinPath == null || skinPath.isEmpty() || name == null
                    || !name.startsWith("ic_") || missingIcons.contains(name)) {
                return drawable;
            }
            Bitmap bitmap = bitmapCache.get(name);
            path = skinPath + File.separator + name + ".png";
            run = generation;
            if (bitmap == null) {
                if (returnNullIfAbsent) {
                    // Fall through to the synchronous load below.
                } else {
                    SkinDrawable skinDrawable = new SkinDrawable(drawable);
                    List<WeakReference<SkinDrawable>> list = pendingCallbacks.get(name);
                    // Only the first request for a name submits a task; later ones just add to the
                    // list. The task rechecks the generation before decoding, to skip work for a
                    // skin that has already been replaced.
                    if (list == null) {
                        list = new ArrayList<>();
                        pendingCallbacks.put(name, list);
                        executor.execute(() -> {
                            synchronized (SkinLoader.this) {
                                if (generation != run)
                                    return;
                            }
                            Bitmap drawIcon = loadIconBitmap(path);
                            mainHandler.post(() -> onBitmapLoaded(name, run, drawIcon));
                        });
                    }
                    list.add(new WeakReference<>(skinDrawable));
                    return skinDrawable;
                }
            } else {
                SkinDrawable skinDrawable = new SkinDrawable(drawable);
                skinDrawable.setBitmap(bitmap);
                return skinDrawable;
            }
        }

        // Decode outside the lock.
        Bitmap bitmap = loadIconBitmap(path);
        synchronized (this) {
            if (generation != run)
                return drawable;
            // Prefer any icon that was stored by a concurrent async load.
            Bitmap cached = bitmapCache.get(name);
            if (cached != null)
                bitmap = cached;
            // A failed synchronous decode returns the fallback without adding the name to
            // missingIcons, so a later lookup tries the file again.
            if (bitmap == null)
                return drawable;
            bitmapCache.put(name, bitmap);
            missingIcons.remove(name);
        }
        SkinDrawable skinDrawable = new SkinDrawable(drawable);
        skinDrawable.setBitmap(bitmap);
        return skinDrawable;
    }

    /**
     * Setting the same path again, including null twice, does nothing. Otherwise the cache,
     * pending lists and missing names are all dropped. Drawables still waiting keep their
     * fallback, because their callbacks are discarded.
     */
    public synchronized void setSkinPath(String skinPath) {
        if (TextUtils.equals(this.skinPath, skinPath))
            return;
        this.skinPath = skinPath;
        generation += 1;
        bitmapCache.evictAll();
        pendingCallbacks.clear();
        missingIcons.clear();
    }

}
