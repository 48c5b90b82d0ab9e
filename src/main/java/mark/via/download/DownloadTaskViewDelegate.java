/*
 * Binds download entries to list rows. Each full bind derives the title, status line, progress
 * value, action button and selection state from a DownloadInfo, and wires click callbacks that
 * read the holder's adapter position at click time. Icons for completed image, video and app files
 * come from an access-ordered cache of at most 64 entries. On a miss the row shows a tinted type
 * icon and, while the delegate is active, a background load starts on a two-thread pool; its
 * result is posted back on the main thread and announced through the progress listener with value
 * 2. Partial rebinds use integer payload bits: 1 refreshes status and progress, and 2 refreshes
 * the icon. release() stops background work, and setActive cannot turn loading back on afterwards.
 */
package mark.via.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.ItemDelegate;
import app.ui6.ViewDebouncedClickListener;
import app.resources.ids.ColorRes;
import app.resources.ids.ColorRes2;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import resources.Plurals;
import app.resources.ids.ResourceIds;
import ui.TextViewUtils;
import ui.ThemeDrawables;
import model.DownloadInfo;
import model.DownloadStatus;
import app.ui2.RoundedBitmapDrawable;
import app.util.ObjectUtils;
import app.util.ClearHelper;
import app.util.ThumbnailLoader;
import ui.list.ItemViewHolder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.ViewUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * List item delegate for download tasks: icon, title, status line, progress bar and action button.
 */
public class DownloadTaskViewDelegate extends ItemDelegate {

    /**
     * Receives debounced play/pause taps with the row's adapter position at the time of the tap.
     */
    public interface ActionListener {
        void onActionClick(View view, int position);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, DownloadInfo item);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(View view, int position, DownloadInfo item);
    }

    /**
     * Called on the main thread after a thumbnail is cached, with the task id and the value 2,
     * which is the icon bit that bindPayloads handles.
     */
    public interface ProgressListener {
        void onProgress(long taskId, Object event);
    }

    /**
     * Consulted only while selectionMode is on; when it is null no row shows as selected.
     */
    public interface SelectionPredicate {
        boolean isSelected(int position, DownloadInfo item);
    }

    /**
     * Each icon type is itself a drawable resource id, so loadTintedIcon can take a type directly
     * as its fallback icon.
     */
    public static final int ICON_TYPE_DEFAULT = DrawableRes.fileDefault;
    public static final int ICON_TYPE_DOCUMENT = DrawableRes.fileDocument;
    public static final int ICON_TYPE_ARCHIVE = DrawableRes.fileArchive;
    public static final int ICON_TYPE_AUDIO = DrawableRes.fileAudio;
    public static final int ICON_TYPE_VIDEO = DrawableRes.fileVideo;
    public static final int ICON_TYPE_IMAGE = DrawableRes.fileImage;
    public static final int ICON_TYPE_APP = DrawableRes.fileApp;

    public ActionListener actionListener;
    public ProgressListener progressListener;

    /**
     * The third constructor argument true makes the map access-ordered, so get() marks an entry as
     * recently used. removeEldestEntry then drops the least recently used entry once the size
     * passes 64; for example, putting a 65th key evicts the entry untouched longest. Writes happen
     * in observer callbacks delivered on the main thread.
     */
    public final Map<TaskKey, IconItem> thumbnailCache = new LinkedHashMap<TaskKey, IconItem>(64, 0.75f, true) {
        @Override
        public boolean removeEldestEntry(Map.Entry<TaskKey, IconItem> eldest) {
            return size() > 64;
        }
    };
    /**
     * Keys with a load in flight; because add() returns false for a key already present, rebinding
     * a row before its first load finishes does not start a second load.
     */
    public final Set<TaskKey> pendingTasks = Collections.synchronizedSet(new HashSet<>());
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Two worker threads; the io scheduler wraps this pool so subscribeOn runs the thumbnail
     * callables on it, and release() shuts it down.
     */
    public final ExecutorService ioExecutor = Executors.newFixedThreadPool(2);
    public final Scheduler io = Schedulers.from(ioExecutor);

    public ItemClickListener itemClickListener;
    public ItemLongClickListener itemLongClickListener;
    /**
     * Read only during a full bind, so a change takes effect only after rows are rebound.
     */
    public boolean selectionMode;
    /**
     * Set by release(); once true, late results are not cached and setActive can no longer set
     * resumed.
     */
    public boolean destroyed;
    public SelectionPredicate selectionPredicate;
    /**
     * Gates starting new thumbnail loads in resolveIcon.
     */
    public boolean resumed;

    public void bindViewHolder(DownloadViewHolder holder, DownloadInfo info) {
        Context context = holder.itemView.getContext();

        holder.icon.setImageDrawable(resolveIcon(context, info));

        holder.title.setText(resolveTitle(context, info));
        holder.subtitle.setText(buildStatusText(context, info));

        int status = info.getStatus();
        boolean running = DownloadStatus.isRunning(status);
        boolean completed = DownloadStatus.isCompleted(status);

        // Completed tasks get no action button. Other states show pause while running and play
        // otherwise, and the content description matches the icon.
        if (!completed) {
            holder.actionButton.setImageResource(running ? DrawableRes.iconPause : DrawableRes.iconPlay);
            // In selection mode the button is both disabled and hidden.
            holder.actionButton.setEnabled(!selectionMode);
            holder.actionButton.setContentDescription(context.getString(running
                                                                                ? ResourceIds.actionPause
                                                                                : ResourceIds.actionResume));

            // The 500 ms debounce drops rapid repeat taps. The position is read at click time
            // because the row may have moved since binding, and NO_POSITION means it is no longer
            // in the adapter.
            holder.actionButton.setOnClickListener(new ViewDebouncedClickListener(500L) {
                @Override
                public void onDebouncedClick(View v) {
                    if (actionListener != null) {
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            actionListener.onActionClick(v, position);
                        }
                    }
                }
            });
            holder.actionButton.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        } else {
            holder.actionButton.setVisibility(View.GONE);
        }

        // calculateProgress returns -1 for tasks that are not running, which hides the bar;
        // otherwise the value is in permille, from 0 to 1000.
        int progress = calculateProgress(context, info);
        if (progress >= 0) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progress);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        if (selectionMode) {
            // Selection is decided from the adapter position at bind time, and the same value
            // drives the check box, the selected state and the spoken state description.
            int position = holder.getAdapterPosition();
            boolean selected = selectionPredicate != null
                    && selectionPredicate.isSelected(position, info);
            holder.checkBox.setChecked(selected);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.itemView.setSelected(selected);
            androidx.core.view.ViewCompat.setStateDescription(holder.itemView, context.getString(selected
                                                                ? ResourceIds.itemSelected
                                                                : ResourceIds.itemUnselected));
        } else {
            // Outside selection mode the state description is cleared to null, so nothing extra is
            // announced.
            holder.checkBox.setVisibility(View.GONE);
            holder.itemView.setSelected(false);
            androidx.core.view.ViewCompat.setStateDescription(holder.itemView, null);
        }

        // The listener captures the info from this bind, so a click reports the data last bound to
        // the row, not a fresh lookup.
        holder.itemView.setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, info);
                }
            }
        });

        // Returns false, leaving the long press unconsumed, when the row has no position or no
        // listener is set.
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            return position != RecyclerView.NO_POSITION && itemLongClickListener != null
                    && itemLongClickListener.onItemLongClick(v, position, info);
        });
    }

    /**
     * The status line takes one of several forms. Queued tasks show the source name, completed
     * tasks show the larger of the downloaded and total sizes, and any unlisted status yields
     * null. Running, paused and failed tasks show progress: for example, a running task with a
     * known total becomes downloaded/total, speed and ETA, while a paused one becomes
     * downloaded/total plus a paused suffix.
     */
    public final String buildStatusText(Context context, DownloadInfo info) {
        int status = info.getStatus();

        // Only running, paused and failed tasks get the downloaded/total phase text; other states
        // return early.
        String phaseText;
        if (DownloadStatus.isRunning(status) || DownloadStatus.isPaused(status) || DownloadStatus.isFailed(status)) {
            // A total of zero or less means the size is unknown, so only the downloaded amount is
            // shown.
            if (info.getTotalBytes() <= 0) {
                phaseText = context.getString(ResourceIds.progressUnknownTotal,
                                              formatSize(context, info.getDownloadedBytes()));
            } else {
                phaseText = context.getString(ResourceIds.progressWithTotal,
                                              formatSize(context, info.getDownloadedBytes()),
                                              formatSize(context, info.getTotalBytes()));
            }
        } else if (DownloadStatus.isCompleted(status)) {
            // The larger value is used so the line still shows a size if either counter was never
            // filled in; for example, 0 downloaded and 5 MB total shows 5 MB.
            long size = Math.max(info.getDownloadedBytes(), info.getTotalBytes());
            return ClearHelper.formatFileSize(context, size);
        } else if (DownloadStatus.isQueued(status)) {
            return formatSourceName(context, info.getSourceName());
        } else {
            return null;
        }

        // Paused and failed tasks stop here with a suffix, so their lines never include speed or
        // ETA.
        if (DownloadStatus.isPaused(status)) {
            return context.getString(ResourceIds.statusFormat,
                                     phaseText,
                                     context.getString(ResourceIds.suffixPaused));
        } else if (DownloadStatus.isFailed(status)) {
            return context.getString(ResourceIds.statusFormat,
                                     phaseText,
                                     context.getString(ResourceIds.suffixFailed));
        }

        String speedText;
        // A negative speed means it is unknown; zero and above are formatted as a size per second.
        if (info.getSpeed() < 0) {
            speedText = context.getString(ResourceIds.speedUnknown);
        } else {
            speedText = formatSize(context, info.getSpeed()) + "/s";
        }

        // The ETA is included only when the total is known, because formatRemainingTime needs it.
        if (info.getTotalBytes() > 0) {
            String etaText = formatRemainingTime(context, info);
            return context.getString(ResourceIds.statusWithSpeedEta,
                                     phaseText,
                                     speedText,
                                     etaText);
        } else {
            return context.getString(ResourceIds.statusWithSpeed,
                                     phaseText,
                                     speedText);
        }
    }

    public final String resolveTitle(Context context, DownloadInfo info) {
        // Falls back to the file name whenever the title is null or empty according to
        // StringUtils.isEmpty.
        return StringUtils.isEmpty(info.getTitle())
                ? info.getFileName()
                : info.getTitle();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindViewHolder((DownloadViewHolder) holder, (DownloadInfo) item);
    }

    @Override
    public void onBindViewHolderWithPayloads(RecyclerView.ViewHolder holder, Object item, List payloads) {
        bindPayloads((DownloadViewHolder) holder, (DownloadInfo) item, payloads);
    }

    /**
     * An empty payload list means a full rebind. Otherwise every Integer payload is ORed into a
     * mask, so coalesced notifications such as 1 and 2 give 3 and refresh both parts. Non-Integer
     * payloads are ignored, and a mask of 0 updates nothing.
     */
    public void bindPayloads(DownloadViewHolder holder, DownloadInfo info, List payloads) {
        if (payloads.isEmpty()) {
            bindViewHolder(holder, info);
        } else {
            int mask = 0;
            for (Object p : payloads) {
                if (p instanceof Integer) mask |= (Integer) p;
            }
            if (mask != 0) {
                Context context = holder.itemView.getContext();
                // Bit 1 only touches running tasks and only sets the text and progress. A move out
                // of the running state needs a full bind, because button and bar visibility are
                // not changed here.
                if ((mask & 1) == 1 && DownloadStatus.isRunning(info.getStatus())) {
                    holder.subtitle.setText(buildStatusText(context, info));
                    holder.progressBar.setProgress(calculateProgress(context, info));
                }
                // Bit 2 matches the value sent by progressListener after a thumbnail is cached, so
                // the rebind now finds the cached icon.
                if ((mask & 2) == 2) {
                    holder.icon.setImageDrawable(resolveIcon(context, info));
                }
            }
        }
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        return new DownloadViewHolder(
                LayoutInflater.from(context).inflate(LayoutRes.itemDownload, parent, false));
    }

    /**
     * destroyed is set first so any callback that still runs skips the cache. Disposing the
     * subscriptions stops pending results from being delivered, and shutdownNow interrupts loads
     * that are already running. After this call the delegate cannot resume loading.
     */
    public void release() {
        destroyed = true;
        resumed = false;
        disposables.dispose();
        pendingTasks.clear();
        thumbnailCache.clear();
        ioExecutor.shutdownNow();
        progressListener = null;
    }

    public final void loadThumbnailAsync(Context context, final DownloadInfo info, final TaskKey key
            , final int iconType) {
        // A duplicate key returns at once, leaving the earlier load to fill the cache.
        if (!pendingTasks.add(key)) {
            return;
        }

        // The callable keeps only the application context, not the context passed by the caller.
        final Context appContext = context.getApplicationContext();
        Single<androidx.core.util.Pair<TaskKey, IconItem>> single =
                Single.fromCallable(() -> {
                    Drawable drawable;
                    // Images and videos get a rounded thumbnail, with the boolean telling the
                    // loader which kind it is; apps get their package icon; any other type gets a
                    // null drawable.
                    if (iconType == ICON_TYPE_IMAGE || iconType == ICON_TYPE_VIDEO) {
                        drawable = loadRoundedThumbnail(appContext, info.getUri(), iconType == ICON_TYPE_IMAGE);
                    } else if (iconType == ICON_TYPE_APP) {
                        drawable = loadIcon(appContext, info.getUri());
                    } else {
                        drawable = null;
                    }
                    return new androidx.core.util.Pair<>(key, new IconItem(iconType, drawable));
                });

        single.subscribeOn(io)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<androidx.core.util.Pair<TaskKey, IconItem>>() {
                    // The disposable is kept so success and error can remove it from the
                    // composite; otherwise finished loads would pile up there until release.
                    public io.reactivex.rxjava3.disposables.Disposable disposable;

                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                        this.disposable = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(androidx.core.util.Pair<TaskKey, IconItem> result) {
                        disposables.remove(this.disposable);
                        pendingTasks.remove(result.first);
                        if (!destroyed) {
                            // The task id sent to the listener comes from the key, so it refers to
                            // the task that started this load.
                            thumbnailCache.put(result.first, result.second);
                            if (progressListener != null) {
                                progressListener.onProgress(TaskKey.getTaskId(result.first), 2);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposables.remove(this.disposable);
                        // The failed key is cleared from pendingTasks so a later bind is not
                        // blocked by it.
                        pendingTasks.remove(key);
                        if (!destroyed) {
                            // On failure an entry built only from the type is cached, so later
                            // binds hit the cache and do not start the load again while that entry
                            // remains.
                            thumbnailCache.put(key, new IconItem(iconType));
                        }
                    }
                });
    }

    public void setSelectionPredicate(SelectionPredicate predicate) {
        this.selectionPredicate = predicate;
    }

    public void setSelectionMode(boolean inSelectionMode) {
        this.selectionMode = inSelectionMode;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setActive(boolean active) {
        // Once release() has run, this always leaves resumed false.
        this.resumed = active && !destroyed;
    }

    /**
     * Looks up the child views once when the row is created, applies the default typeface, and
     * installs the themed progress drawable.
     */
    public static class DownloadViewHolder extends ItemViewHolder {

        public ImageView icon;
        public TextView title;
        public ProgressBar progressBar;
        public TextView subtitle;
        public ImageView actionButton;
        public CheckBox checkBox;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(IdRes.icon);
            title = itemView.findViewById(IdRes.title);
            progressBar = itemView.findViewById(IdRes.progressBar);
            subtitle = itemView.findViewById(IdRes.subtitle);
            actionButton = itemView.findViewById(IdRes.actionButton);
            checkBox = itemView.findViewById(IdRes.checkBox);

            TextViewUtils.applyDefaultTypeface(title);
            TextViewUtils.applyDefaultTypeface(subtitle);
            progressBar.setProgressDrawable(createProgressDrawable(itemView.getContext()));
        }

        /**
         * The result has two layers: a rounded background, and a left-to-right gradient wrapped in
         * a ClipDrawable that clips it horizontally from the left. The background and progress ids
         * let ProgressBar find the layers and set the clip level from the current progress.
         */
        public static Drawable createProgressDrawable(Context context) {
            int bgColor = ActivityUtils.getThemeColor(context, ColorRes2.progressBackground);
            int startColor = ThemeDrawables.getBorderColor(context);
            int endColor = ThemeDrawables.getSurfaceColor(context);
            int radius = ViewUtils.dpToPx(context, 2);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(bgColor);
            bg.setCornerRadius(radius);
            GradientDrawable progress = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                                                             new int[]{startColor, endColor});
            progress.setCornerRadius(radius);
            LayerDrawable layer = new LayerDrawable(new Drawable[]{bg,
                    new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
            layer.setId(0, android.R.id.background);
            layer.setId(1, android.R.id.progress);
            return layer;
        }
    }

    public final String formatRemainingTime(Context context, DownloadInfo info) {
        // A zero or negative total or speed gives the unknown text, which also avoids dividing by
        // zero.
        if (info.getTotalBytes() <= 0 || info.getSpeed() <= 0) {
            return context.getString(ResourceIds.timeUnknown);
        }
        long remainingBytes = info.getTotalBytes() - info.getDownloadedBytes();
        // Integer division truncates. For example, 30,000,000 bytes left at 500,000 B/s gives 60
        // seconds, which still uses the seconds form.
        int seconds = (int) (remainingBytes / info.getSpeed());
        if (seconds <= 60) {
            return context.getResources().getQuantityString(Plurals.secondsRemaining, seconds, seconds);
        }

        // Between 61 seconds and 120 minutes the value is shown in minutes; for example, 600
        // seconds becomes 10 minutes.
        int minutes = seconds / 60;
        if (minutes <= 120) {
            return context.getResources().getQuantityString(Plurals.minutesRemaining, minutes, minutes);
        }

        int hours = minutes / 60;
        // Up to 12 whole hours are shown in hours; anything from 780 minutes up falls through to
        // the unknown text.
        if (hours <= 12) {
            return context.getResources().getQuantityString(Plurals.hoursRemaining, hours, hours);
        }

        return context.getString(ResourceIds.timeUnknown);
    }

    public final String formatSize(Context context, long bytes) {
        return ClearHelper.formatFileSize(context, bytes);
    }

    public String formatSourceName(Context context, String sourceName) {
        if (sourceName == null || sourceName.isEmpty()) {
            return context.getString(ResourceIds.sourceUnknown);
        }
        return context.getString(ResourceIds.sourceFormat, sourceName);
    }

    /**
     * Returns -1 for tasks that are not running, so the bar is hidden. Otherwise it returns
     * permille, computed in long to avoid overflow; for example, 250 of 1,000 bytes gives 250. A
     * running task with an unknown total returns 1000, a full bar.
     */
    public final int calculateProgress(Context context, DownloadInfo info) {
        if (!DownloadStatus.isRunning(info.getStatus())) {
            return -1;
        }
        if (info.getTotalBytes() > 0) {
            return (int) ((info.getDownloadedBytes() * 1000L) / info.getTotalBytes());
        }
        return 1000;
    }

    public final Drawable loadIcon(Context context, Uri uri) {
        // A non-null icon is given square 24 dp bounds; a null icon is returned unchanged.
        Drawable drawable = ThumbnailLoader.appIcon(context, uri);
        if (drawable != null) {
            int size = ViewUtils.dpToPx(context, 24);
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }

    /**
     * The checks run in order and the first match wins. The APK type is matched exactly before the
     * document check; "document" anywhere in the type, as in office formats, gives DOCUMENT, and
     * "zip" or "compress", as in application/zip, gives ARCHIVE.
     */
    public final int typeForMime(String mime) {
        if (mime == null || mime.isEmpty()) {
            return ICON_TYPE_DEFAULT;
        } else if (mime.startsWith("audio/")) {
            return ICON_TYPE_AUDIO;
        } else if (mime.startsWith("video/")) {
            return ICON_TYPE_VIDEO;
        } else if (mime.startsWith("image/")) {
            return ICON_TYPE_IMAGE;
        } else if ("application/vnd.android.package-archive".equals(mime)) {
            return ICON_TYPE_APP;
        } else if (mime.startsWith("text/") || mime.contains("document") ||
                "application/pdf".equals(mime)) {
            return ICON_TYPE_DOCUMENT;
        } else if (mime.contains("zip") || mime.contains("compress")) {
            return ICON_TYPE_ARCHIVE;
        } else {
            return ICON_TYPE_DEFAULT;
        }
    }

    /**
     * SRC_IN replaces the drawable's colors with the accent color wherever it is opaque, keeping
     * its shape.
     */
    public final Drawable loadTintedIcon(Context context, int iconCode) {
        Drawable drawable = ActivityUtils.getDrawable(context, iconCode);
        int color = ColorUtils.getColor(context, ColorRes.accent);
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /**
     * The thumbnail is requested at 24 dp square and drawn with 2 dp rounded corners; returns null
     * when the loader produces no bitmap.
     */
    public final Drawable loadRoundedThumbnail(Context context, Uri uri, boolean image) {
        int dimension = ViewUtils.dpToPx(context, 24);
        Bitmap bitmap = ThumbnailLoader.thumbnail(context, uri, dimension, dimension, image);
        if (bitmap != null) {
            int radius = ViewUtils.dpToPx(context, 2);
            return new RoundedBitmapDrawable(bitmap, radius);
        }
        return null;
    }

    /**
     * Only completed app, image and video files use the thumbnail cache; every other case returns
     * the tinted type icon. On a cache miss the tinted icon is shown now, and a load starts only
     * while the delegate is active; its completion then triggers an icon rebind.
     */
    public final Drawable resolveIcon(Context context, DownloadInfo info) {
        int iconType = typeForMime(info.getMimeType());
        if (DownloadStatus.isCompleted(info.getStatus()) && (
                iconType == ICON_TYPE_APP ||
                        iconType == ICON_TYPE_IMAGE ||
                        iconType == ICON_TYPE_VIDEO)) {
            TaskKey cacheKey = TaskKey.fromItem(info);
            IconItem icon = thumbnailCache.get(cacheKey);

            if (icon != null) {
                return icon.hasIcon()
                        ? icon.getIcon()
                        : loadTintedIcon(context, icon.getCode());
            }

            if (resumed && !destroyed) {
                loadThumbnailAsync(context, info, cacheKey, iconType);
            }

            return loadTintedIcon(context, iconType);
        } else {
            return loadTintedIcon(context, iconType);
        }
    }

    /**
     * Cache key for a thumbnail. Because it includes the last-modified time along with the id and
     * path, a file that changes on disk misses the cache and is loaded again. equals and hashCode
     * use the same three fields, and the path may be null.
     */
    public static final class TaskKey {

        public final long taskId;
        public final String uri;
        public final long timestamp;

        public TaskKey(long taskId, String uri, long timestamp) {
            this.taskId = taskId;
            this.uri = uri;
            this.timestamp = timestamp;
        }

        public static TaskKey fromItem(DownloadInfo item) {
            return TaskKey.fromTask(item);
        }

        public static TaskKey fromTask(DownloadInfo task) {
            return new TaskKey(task.getId(), task.getPath(), task.getLastModified());
        }

        public static long getTaskId(TaskKey key) {
            return key.taskId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof TaskKey)) {
                return false;
            }
            TaskKey key = (TaskKey) o;
            return taskId == key.taskId
                    && timestamp == key.timestamp
                    && ObjectUtils.equalsSafe(uri, key.uri);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hashAll(taskId, uri, timestamp);
        }
    }

}
