/*
 * Drives a dialog that lists the items of the first registry task, highlights the playing item,
 * and offers previous, next, play and open buttons plus a speed seek bar. User actions go to
 * ReadAloudController. Repository change callbacks move the highlight and the play icon. Previous
 * and next taps build up in pendingIndex, and a 300 ms debounced handler callback commits them
 * through restorePendingPosition. ignoreUntil is shared by the scroll listener, the long-click
 * handler and setCurrentIndex, and it decides when the list may scroll itself to the current item.
 * onCreate must run first, because it fills repository and settings, which onViewCreated uses.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.drakeet.multitype.MultiTypeAdapter;

public class PlaybackSettingsDialog extends AdaptiveDialogFragment {
    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;
    public ProfileRepository repository;
    public WebViewSettings settings;

    /**
     * URL of the task shown in the dialog, used with findProfile on every action; null until
     * loadInitialItems finds a task.
     */
    public String currentUrl = null;
    /**
     * Highlighted row; starts at 0, so a first setCurrentIndex(0, ...) changes nothing.
     */
    public int currentIndex;
    /**
     * Target of previous and next taps not yet committed; -1 means none, and while it is set,
     * repository updates do not move the highlight.
     */
    public int pendingIndex = -1;
    // Auto-scrolling to the current item is suppressed until this time; -1 while the list is dragged.
    public long ignoreUntil;
    /**
     * Main-looper handler that holds only the debounced restorePendingPosition callback, so
     * clearing all its callbacks drops a pending commit.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TaskChangeListener taskListener;

    public static PlaybackSettingsDialog newInstance() {
        return new PlaybackSettingsDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds6.playbackDialogLayout, container, false);
    }

    @Override
    public void onDestroyView() {
        // Drops a pending restorePendingPosition so it cannot run after the views are gone.
        handler.removeCallbacksAndMessages(null);
        if (taskListener != null) {
            repository.removeListener(taskListener);
            taskListener = null;
        }
        super.onDestroyView();
    }

    /**
     * isLoading true shows only the empty view; false hides it and shows the content layout and
     * list (0 is VISIBLE, 8 is GONE).
     */
    public final void setLoadingState(boolean isLoading) {
        View root = getView();
        if (root == null) {
            return;
        }
        root.findViewById(ResourceIds4.emptyView).setVisibility(isLoading ? 0 : 8);
        root.findViewById(ResourceIds4.contentLayout).setVisibility(isLoading ? 8 : 0);
        root.findViewById(ResourceIds4.recyclerView).setVisibility(isLoading ? 8 : 0);
    }
    private void loadInitialItems() {
        // Only the first entry is shown; an empty registry leaves currentUrl null, so every later
        // action returns early.
        List<DownloadTask> registryItems = repository.getEntries();
        if (registryItems.isEmpty()) {
            setLoadingState(true);
            return;
        }

        DownloadTask currentTask = registryItems.get(0);
        // A finished task shows the play icon even if it still reports playing.
        boolean isPlaying = !currentTask.isFinished() && currentTask.isPlaying();
        updatePlayIcon(isPlaying);

        currentUrl = currentTask.getUrl();
        if (currentTask.getItems() != null) {
            // The adapter gets its own copy, so later changes to the task's list do not reach it.
            adapter.setItems(new ArrayList<>(currentTask.getItems()));
            adapter.notifyDataSetChanged();
            // Jumps without animation, because the list has just been filled.
            setCurrentIndex(currentTask.getPosition(), false);
        }

        // A task with no items, or an empty item list, leaves the empty view showing.
        setLoadingState(currentTask.getItems() == null || currentTask.getItems().isEmpty());
    }

    /**
     * With isOpen true this only pauses a playing task and never starts one; with false it toggles
     * pause and play.
     */
    public final void playOrDownload(boolean isOpen) {
        DownloadTask currentTask = repository.findProfile(currentUrl);
        if (currentTask == null) {
            return;
        }
        if (currentTask.isPlaying()) {
            ReadAloudController.pauseReadAloud(requireContext(), null);
        } else if (!isOpen) {
            if (currentTask.isFinished()) {
                // A finished task restarts from item 0 rather than its last position.
                currentTask.setPosition(0);
            }
            ReadAloudController.playReadAloud(requireContext(), currentTask.getUrl());
        }
    }

    public final void restorePendingPosition() {
        DownloadTask currentTask = repository.findProfile(currentUrl);
        if (currentTask == null || currentTask.getItems() == null || currentTask.getItems().isEmpty()) {
            return;
        }

        // Resetting to 0 lets the commit scroll the list again even after a recent drag or long
        // press.
        ignoreUntil = 0L;
        // Clamps the accumulated target into range, e.g. pendingIndex 12 with 10 items commits 9;
        // playNext has no upper bound of its own.
        int target = Math.max(0, Math.min(currentTask.getItems().size() - 1, pendingIndex));
        persistPosition(target);
        // Clearing it lets repository updates drive the highlight again.
        pendingIndex = -1;
    }

    public final void playNext() {
        // Taps build on the uncommitted target: from currentIndex 4, three quick next taps give
        // pendingIndex 7 and one playReadAloudAt call.
        int base = pendingIndex >= 0 ? pendingIndex : currentIndex;
        pendingIndex = base + 1;
        setCurrentIndex(pendingIndex, true);
        // Restarts the 300 ms window on each tap, so only the last tap commits.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::restorePendingPosition, 300);
    }

    public final void playPrevious() {
        int base = pendingIndex >= 0 ? pendingIndex : currentIndex;
        // Never goes below 0, so previous on the first item keeps the target at 0.
        pendingIndex = Math.max(0, base - 1);
        setCurrentIndex(pendingIndex, true);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::restorePendingPosition, 300);
    }

    public final void persistPosition(int position) {
        ReadAloudController.playReadAloudAt(requireContext(), currentUrl, position);
    }

    public final void showError(String message) {
        TipPopup.Builder builder = new TipPopup.Builder(requireContext());
        builder.setIconRes(ResourceIds10.errorIcon);
        builder.setMessage(message);
        TipPopup tipPopup = builder.build();
        tipPopup.show();
    }

    /**
     * Rebinds the old and new rows so their bold and color follow the change; an out-of-range
     * index is stored but notifies and scrolls nothing.
     */
    public final void setCurrentIndex(int index, boolean smoothScroll) {
        if (index == currentIndex) {
            return;
        }
        int oldPosition = currentIndex;
        currentIndex = index;
        if (oldPosition >= 0 && oldPosition < adapter.getItemCount()) {
            adapter.notifyItemChanged(oldPosition);
        }
        if (currentIndex >= 0 && currentIndex < adapter.getItemCount()) {
            adapter.notifyItemChanged(currentIndex);
            // No auto-scroll while a drag is active (-1) or within the grace period set after a
            // drag or long press.
            if (ignoreUntil < 0 || SystemClock.elapsedRealtime() <= ignoreUntil) {
                return;
            }
            if (smoothScroll) {
                // Posted, so the scroll runs after the pending row updates.
                recyclerView.post(() -> recyclerView.smoothScrollToPosition(currentIndex));
            } else {
                recyclerView.post(() -> recyclerView.scrollToPosition(currentIndex));
            }
        }
    }

    public final void updatePlayIcon(boolean playing) {
        View root = getView();
        if (root == null) {
            return;
        }
        ImageView btn = root.findViewById(ResourceIds4.playButton);
        btn.setImageResource(playing ? ResourceIds10.pauseIcon : ResourceIds10.playIcon);
        btn.setContentDescription(getString(playing ? ResourceIds7.pauseDescription : ResourceIds7.playDescription));
    }
    @Override
    public void onResume() {
        super.onResume();
        // Both sides are 4/5 of the screen's shortest side, capped at 450 dp wide and 600 dp high;
        // a 1000 px shortest side gives 800 px unless the dp cap is smaller.
        int width = Math.min(ViewUtils.getShortestSide(requireContext()) * 4 / 5,
                ViewUtils.dpToPx(requireContext(), 450f));

        int height = Math.min(ViewUtils.getShortestSide(requireContext()) * 4 / 5,
                ViewUtils.dpToPx(requireContext(), 600f));

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        recyclerView = root.findViewById(ResourceIds4.recyclerView);
        // Starts empty; loadInitialItems fills it at the end of this method.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        ClickableAdapter ca = new ViewHolderAdapter() {
            @Override
            public View createView(ViewGroup parent) {
                TextView tv = (TextView) ViewFactory.getInstance().createView(parent);
                tv.setGravity(Gravity.CENTER);
                return tv;
            }

            @Override
            public void bind(BaseViewHolder holder, Object item, int position) {
                bindText(holder, (String) item, position);
            }

            public void bindText(BaseViewHolder holder, String item, int position) {
                TextView tv = (TextView) holder.view;
                tv.setText(item);
                // Only the currentIndex row gets style 1 and the foreground color; the others get
                // style 0 and the hint color.
                boolean sel = position == currentIndex;
                TextViewUtils.setTypefaceStyle(tv, sel ? 1 : 0);
                int pad = ViewUtils.dpToPx(PlaybackSettingsDialog.this.requireContext(), 16);
                int pad2 = ViewUtils.dpToPx(PlaybackSettingsDialog.this.requireContext(), 8);
                tv.setPadding(pad, pad2, pad, pad2);
                tv.setSingleLine(false);
                tv.setTextColor(sel ? ThemeDrawables.getForegroundColor(holder.getContext()) : ThemeDrawables.getHintTextColor(holder.getContext()));
            }
        };

        // Tapping a row starts reading from that row right away, with no debounce.
        ca.setClickListener((v, pos, item) -> persistPosition(pos));
        ca.setLongClickListener((v, pos, item) -> {
            // Holds off auto-scroll for 3 s so the list stays put while the toast shows.
            ignoreUntil = SystemClock.elapsedRealtime() + 3000;
            DownloadTask currentTask = repository.findProfile(currentUrl);
            // A missing task passes a null name to the toast.
            String name = currentTask == null ? null : currentTask.getItemName(pos);
            MessageUtils.showToast(requireContext(), name, ResourceIds7.copiedMessage);
            return true;
        });
        adapter.register(String.class, ca);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        ViewStyles.disableOverscroll(recyclerView);
        ViewStyles.setOverscrollMode(recyclerView);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only a drag that has just ended starts the 3 s grace period; an idle state
                    // after a scroll made by the code leaves ignoreUntil unchanged.
                    if (ignoreUntil == -1) {
                        ignoreUntil = SystemClock.elapsedRealtime() + 3000;
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ignoreUntil = -1;
                }
            }
        });

        taskListener = new TaskChangeListener() {
            @Override
            public void onChanged(DownloadTask task) {
                // Follows the repository position only for this dialog's task and only when no
                // previous or next tap is waiting to commit.
                if (currentUrl != null && currentUrl.equals(task.getUrl()) && pendingIndex < 0) {
                    setCurrentIndex(task.getPosition(), true);
                }
                // The play icon follows every task change that is reported, not only changes to
                // currentUrl's task.
                if (PlaybackSettingsDialog.this.getView() != null) {
                    boolean isPlaying = !task.isFinished() && task.isPlaying();
                    updatePlayIcon(isPlaying);
                }
            }
        };
        repository.addListener(taskListener);

        root.findViewById(ResourceIds4.previousButton).setOnClickListener(v -> playPrevious());
        root.findViewById(ResourceIds4.nextButton).setOnClickListener(v -> playNext());
        root.findViewById(ResourceIds4.playButton).setOnClickListener(v -> playOrDownload(false));
        
        root.findViewById(ResourceIds4.openButton).setOnClickListener(v -> {
            Intent intent = IntentFactory.createIntent();
            try {
                // Pauses playback if it is running, then starts the intent; any exception from
                // either step shows the open error.
                playOrDownload(true);
                startActivity(intent);
            } catch (Exception e) {
                showError(getString(ResourceIds7.openError));
            }
        });

        TextView speedLabel = root.findViewById(ResourceIds4.speedLabel);
        TextViewUtils.applyTypefaceStyle(speedLabel);
        SeekBar speedSeekBar = root.findViewById(ResourceIds4.speedSeekBar);
        ViewStyles.styleSeekBar(speedSeekBar);

        speedLabel.setOnClickListener(v -> {
            // Toggles between two modes: the speed seek bar alone, or all the other content
            // children. The label stays visible and turns bold in speed mode.
            LinearLayout layout = requireView().findViewById(ResourceIds4.contentLayout);
            boolean toSpeed = layout.findViewById(ResourceIds4.speedSeekBar).getVisibility() == View.GONE;
            int count = layout.getChildCount();
            for (int i = 0; i < count; i = i + 1) {
                View child = layout.getChildAt(i);
                int id = child.getId();
                if (id == ResourceIds4.speedLabel) {
                    TextView tv = (TextView) child;
                    tv.setTypeface(toSpeed ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    tv.setTextColor(toSpeed ? ThemeDrawables.getForegroundColor(requireContext()) : ThemeDrawables.getTextColor(requireContext()));
                } else if ((toSpeed && id == ResourceIds4.speedSeekBar) || (!toSpeed && id != ResourceIds4.speedSeekBar)) {
                    // Children that become visible fade in from alpha 0 over 200 ms.
                    child.setVisibility(View.VISIBLE);
                    child.setAlpha(0f);
                    ViewAnimations.animate(child).alpha(1f).duration(200).start();
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        });

        // Speeds from 0.25x to 3.5x in steps of 0.25x.
        speedSeekBar.setMax(13);
        float savedSpeed = settings.getPlaybackSpeed();
        // Converts speed to progress as speed/0.25 - 1: 1.0 gives 3, which maps back to 1.0; 0.3
        // truncates to 0, which shows 0.25 on the bar.
        speedSeekBar.setProgress(Math.max(0, (int) (savedSpeed / 0.25f) - 1));
        // The label shows the saved value itself, e.g. "1.00x", even when the bar position rounds
        // it.
        speedLabel.setText(String.format(Locale.ROOT, "%.2fx", savedSpeed));

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p maps to 0.25 × (p + 1): 0 gives 0.25 and 13 gives 3.5.
                float value = 0.25f * (progress + 1);
                speedLabel.setText(String.format(Locale.ROOT, "%.2fx", value));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The speed is saved only when the drag ends; onProgressChanged updates only the
                // label.
                float speed = 0.25f * (seekBar.getProgress() + 1);
                settings.setPlaybackSpeed(speed);
                repository.getSettingsState().setPlaybackSpeed(speed);

                DownloadTask currentTask = repository.findProfile(currentUrl);
                if (currentTask != null && currentTask.isPlaying()) {
                    // A playing task is restarted at the highlighted item after the speed is
                    // stored.
                    persistPosition(currentIndex);
                }
            }
        });

        loadInitialItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, which registers a listener on repository and reads
        // settings.
        repository = DownloadRegistry.getInstance(requireContext());
        settings = AppAccessor.getSettings();
    }
}
