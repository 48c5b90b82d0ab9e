/*
 * Shows the current read-aloud task as a dialog listing its sentences, with the spoken one in
 * bold, and lets the user tap a sentence, step with previous/next, pause or change speed. State is
 * read from the shared ReadAloudQueue. refreshUi loads the first task into the adapter, and a
 * TaskListener registered in onViewCreated keeps the highlight and play icon in step as the queue
 * reports changes. Playback commands are sent as ReadAloudActions intents instead of calls into
 * the queue. onDestroyView undoes the listener registration and any posted step callbacks.
 */
package app.readaloud;

import app.tip.TipView;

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

import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;

import app.ui2.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import adapter.ItemCallbacks;

import app.storage.WebViewSettings;

import ui.list.ItemLayout;
import ui.list.ItemViewHolder;

import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.ResourceIds;

import app.util.IntentUtils;
import app.util.ViewStyles;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import app.di.AppAccessor;

import androidx.core.view.ViewCompat;

public class ReadAloudFragment extends BaseDialogFragment {
    /**
     * Id of the displayed task, taken from the queue's first task in refreshUi; every command and
     * lookup here uses it.
     */
    public String currentId = null;
    public MultiTypeAdapter adapter;
    // Auto-scrolling to the playing sentence waits until this elapsed-realtime value; -1 while the list is dragged
    public long scrollLockUntil;
    public RecyclerView recyclerView;
    /**
     * Index drawn in bold; it starts at 0 and only updateSelection changes it.
     */
    public int playingIndex;
    /**
     * Target of previous/next taps not yet sent to playback, or -1 when none is pending; while it
     * is set the queue listener stops moving the highlight.
     */
    public int pendingIndex = -1;
    /**
     * Main-thread handler used to debounce previous/next taps.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TaskQueue queue;
    public WebViewSettings speedSettings;
    private TaskListener listenerReadAloud;

    public static ReadAloudFragment newInstance() {
        return new ReadAloudFragment();
    }

    @Override
    public int getWindowStyle() {
        return STYLE_NO_FRAME;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are fetched here because onViewCreated and its listeners use them.
        queue = ReadAloudQueue.getInstance(requireContext());
        speedSettings = AppAccessor.getPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.f_read_aloud, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Width: 80% screen, max is 450dp
        int dialogWidth = Math.min(ViewUtils.getMinScreenSize(requireContext()) * 4 / 5, ViewUtils.dpToPx(requireContext(), 450.0f));

        // Height: 80% screen, max is 600dp
        int dialogHeight = Math.min(ViewUtils.getMinScreenSize(requireContext()) * 4 / 5, ViewUtils.dpToPx(requireContext(), 600.0f));

        // Apply custom size
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Both sizes come from the shorter screen side: on a 400dp-wide phone, width is
            // min(320, 450) = 320dp and height min(320, 600) = 320dp.
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

    /**
     * Only the first queued task is ever shown; its sentences are copied into a new list for the
     * adapter, and the list jumps without animation to the task's current sentence.
     */
    private void refreshUi() {
        List<ReadAloudTask> tasks = queue.getTasks();
        if (tasks.isEmpty()) {
            showState(true);
            return;
        }

        ReadAloudTask task = tasks.get(0);
        // The pause icon shows only while the task is playing and its index is still inside the
        // sentence list.
        updatePlayIcon(!task.isFinished() && task.isPlaying());
        currentId = task.getId();
        if (task.getSentences() != null) {
            adapter.setItems(new ArrayList<>(task.getSentences()));
            adapter.notifyDataSetChanged();
            updateSelection(task.getCurrentIndex(), false);
        }
        // A task with null or no sentences shows the same empty state as an empty queue.
        showState(task.getSentences() == null || task.getSentences().isEmpty());
    }

    private void showError(String desp) {
        new TipView.Builder(requireContext()).setMessage(desp).build().show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(IdRes.recycler_view);
        // Starts empty; refreshUi supplies the items once the binder is registered.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemBinder<String, ?> binder = new ItemCallbacks<String>() {
            @Override
            public View createView(ViewGroup parent) {
                TextView view = (TextView) ItemLayout.getDefault().inflate(parent);
                view.setGravity(Gravity.CENTER);
                return view;
            }

            @Override
            public void bindView(ItemViewHolder holder, String item, int position) {
                final TextView view = (TextView) holder.itemView;
                view.setText(item);
                // Rows are bound against playingIndex, so changing it needs notifyItemChanged on
                // the old and new rows.
                int style = position == playingIndex ? Typeface.BOLD : Typeface.NORMAL;
                TextViewUtils.setTypefaceStyle(view, style);
                int horizontal = ViewUtils.dpToPx(requireContext(), 16.0f);
                int vertical = ViewUtils.dpToPx(requireContext(), 8.0f);
                view.setPadding(horizontal, vertical, horizontal, vertical);
                view.setSingleLine(false);
                // The highlighted row uses the surface color, all others the secondary color.
                int color = style == Typeface.BOLD ? ThemeDrawables.getSurfaceColor(holder.getContext()) : ThemeDrawables.getSecondaryColor(holder.getContext());
                view.setTextColor(color);
            }
        };
        // Tapping a row restarts playback at that sentence through the service.
        binder.setOnItemClickListener((v, position, item) -> playAt(position));
        binder.setOnItemLongClickListener((v, position, item) -> {
            // Copying holds off auto-scroll for 3 seconds so the list doesn't jump away from the
            // row just pressed.
            scrollLockUntil = SystemClock.elapsedRealtime() + 3000;
            ReadAloudTask task = queue.findById(currentId);
            // The sentence is null if the task is gone or the position is out of range.
            String sentence = task == null ? null : task.getSentence(position);
            UiUtils.copyTextWithResId(requireContext(), sentence, ResourceIds.copied);
            return true;
        });

        adapter.register(String.class, binder);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        ViewStyles.disableOverScrollGlow(recyclerView);
        ViewStyles.disableOverScroll(recyclerView);
        // With no item animator, highlight changes redraw in place.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging sets the lock to -1, which blocks auto-scroll indefinitely; when the
                // list then comes to rest the lock becomes now + 3000 ms. A lock already holding a
                // time is left as it is.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollLockUntil == -1) {
                        scrollLockUntil = SystemClock.elapsedRealtime() + 3000;
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollLockUntil = -1;
                }
            }
        });

        listenerReadAloud = task -> {
            // Follows the task's index only for the displayed task and only when no previous/next
            // step is pending.
            if (currentId != null && currentId.equals(task.getId()) && pendingIndex < 0) updateSelection(task.getCurrentIndex(), true);
            if (getView() != null) updatePlayIcon(!task.isFinished() && task.isPlaying());
        };
        queue.addListener(listenerReadAloud);

        view.findViewById(IdRes.previous).setOnClickListener(v -> previousSentence());
        view.findViewById(IdRes.next).setOnClickListener(v -> nextSentence());
        view.findViewById(IdRes.play_pause).setOnClickListener(v -> togglePlayPause(false));
        // Playback is paused before leaving for the system TTS settings; if the activity cannot
        // start, a tip shows and playback stays paused.
        view.findViewById(IdRes.tts_settings).setOnClickListener(v -> {
            Intent intent = IntentUtils.createTtsSettingsIntent();
            try {
                togglePlayPause(true);
                startActivity(intent);
            } catch (Exception e) {
                showError(getString(ResourceIds.tts_settings_open_failed));
            }
        });
        TextView speedText = view.findViewById(IdRes.speed_value);
        TextViewUtils.applyDefaultTypeface(speedText);
        SeekBar bar = view.findViewById(IdRes.speed_seekbar);
        ViewStyles.applySeekBarStyle(bar);
        // Swaps the button row between the normal buttons and the speed seek bar, fading in
        // whichever side becomes visible over 200 ms; the speed label is bold with the surface
        // color while the bar shows.
        speedText.setOnClickListener(v -> {
            LinearLayout linearLayout = (LinearLayout) requireView().findViewById(IdRes.buttons);

            boolean showSpeed = linearLayout.findViewById(IdRes.speed_seekbar).getVisibility() == View.GONE;
            int childCount = linearLayout.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = linearLayout.getChildAt(i);
                switch (child.getId()) {
                    case IdRes.speed_value:
                        TextView t = (TextView) child;
                        t.setTypeface(showSpeed ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        int color = showSpeed ? ThemeDrawables.getSurfaceColor(requireContext()) : ThemeDrawables.getPrimaryTextColor(requireContext());
                        t.setTextColor(color);
                        break;
                    case IdRes.speed_seekbar:
                        if (showSpeed) {
                            child.setVisibility(View.VISIBLE);
                            child.setAlpha(0f);
                            ViewCompat.animate(child).alpha(1f).setDuration(200).start();
                        } else {
                            child.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        if (!showSpeed) {
                            child.setVisibility(View.VISIBLE);
                            child.setAlpha(0f);
                            ViewCompat.animate(child).alpha(1f).setDuration(200).start();
                        } else {
                            child.setVisibility(View.GONE);
                        }
                }
            }
        });

        // Progress p maps to speed 0.25 × (p + 1), so 0..13 spans 0.25x to 3.5x.
        bar.setMax(13);
        float speed = speedSettings.getReadAloudSpeed();
        // Inverse mapping, clamped at 0: 1.0x gives 1.0 / 0.25 - 1 = 3, while 0.1x gives 0 - 1 =
        // -1 and is clamped to 0.
        bar.setProgress(Math.max(0, (int) (speed / 0.25f) - 1));
        speedText.setText(String.format(Locale.ROOT, "%.2fx", speed));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The label follows the thumb live; the speed is saved only when the touch ends.
                speedText.setText(String.format(Locale.ROOT, "%.2fx", 0.25f * (progress + 1)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Saves the rate to preferences and the speaker, then replays the highlighted
                // sentence if the task is playing.
                float speed = 0.25f * (bar.getProgress() + 1);
                speedSettings.setReadAloudSpeed(speed);
                queue.getStorage().setSpeechRate(speed);
                ReadAloudTask task = queue.findById(currentId);
                if (task != null && task.isPlaying()) playAt(playingIndex);
            }
        });

        // Runs last because it needs the adapter, listeners and views set up above.
        refreshUi();
    }

    @Override
    public void onDestroyView() {
        // Drops any pending resumeAfterScroll so it cannot call requireContext after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
        // The null check matters because the queue treats removeListener(null) as removing every
        // listener.
        if (listenerReadAloud != null) {
            queue.removeListener(listenerReadAloud);
            listenerReadAloud = null;
        }
        super.onDestroyView();
    }

    /**
     * Loading text and the buttons/list are shown alternately.
     */
    public final void showState(boolean showEmpty) {
        View view = getView();
        if (view == null) return;

        view.findViewById(IdRes.loadingText).setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        view.findViewById(IdRes.buttons).setVisibility(showEmpty ? View.GONE : View.VISIBLE);
        view.findViewById(IdRes.recycler_view).setVisibility(showEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * A playing task is always paused; with toPause true a stopped task is never started, and a
     * finished task is rewound to 0 before it plays.
     */
    public final void togglePlayPause(boolean toPause) {
        ReadAloudTask task = queue.findById(currentId);
        if (task == null) return;

        if (task.isPlaying()) {
            ReadAloudActions.sendPause(requireContext(), null);
        } else if (!toPause) {
            if (task.isFinished()) task.setCurrentIndex(0);
            ReadAloudActions.sendPlay(requireContext(), task.getId());
        }
    }

    /**
     * Clamps the pending step into the sentence range: with 5 sentences and pendingIndex 7 it
     * plays 4. Setting the lock to 0 lets the next selection update scroll, and clearing
     * pendingIndex lets the listener follow playback again.
     */
    public final void resumeAfterScroll() {
        ReadAloudTask task = queue.findById(currentId);
        if (task == null || task.getSentences() == null || task.getSentences().isEmpty()) return;

        scrollLockUntil = 0;
        playAt(Math.max(0, Math.min(task.getSentences().size() - 1, pendingIndex)));
        pendingIndex = -1;
    }

    /**
     * Quick taps accumulate, since each tap resets the 300 ms timer: playing 3 with two fast taps
     * gives pending 5, played once. There is no upper bound here; resumeAfterScroll clamps it.
     */
    public final void nextSentence() {
        if (pendingIndex < 0) pendingIndex = playingIndex;
        updateSelection(++pendingIndex, true);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::resumeAfterScroll, 300);
    }

    /**
     * Same debounce as nextSentence, but floored at 0.
     */
    public final void previousSentence() {
        if (pendingIndex < 0) pendingIndex = playingIndex;
        pendingIndex = Math.max(0, pendingIndex - 1);
        updateSelection(pendingIndex, true);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::resumeAfterScroll, 300);
    }

    /**
     * Does nothing when currentId is null or empty, because sendPlayAt returns early.
     */
    public final void playAt(int index) {
        ReadAloudActions.sendPlayAt(requireContext(), currentId, index);
    }

    /**
     * playingIndex is stored even when out of range, but only rows that exist are redrawn.
     * Scrolling is skipped while the lock is -1 or still in the future; a lock of 0 always lets it
     * scroll. The scroll is posted so it runs after the row updates.
     */
    public final void updateSelection(int newIndex, boolean animated) {
        if (newIndex == playingIndex) return;

        int old = playingIndex;
        playingIndex = newIndex;

        if (old >= 0 && old < adapter.getItemCount()) adapter.notifyItemChanged(old);

        if (playingIndex < 0 || playingIndex >= adapter.getItemCount()) return;

        adapter.notifyItemChanged(playingIndex);
        if (scrollLockUntil < 0 || SystemClock.elapsedRealtime() <= scrollLockUntil) return;
        if (animated) recyclerView.post(() -> recyclerView.smoothScrollToPosition(playingIndex));
        else recyclerView.post(() -> recyclerView.scrollToPosition(playingIndex));
    }

    /**
     * Shows a pause icon while playing and a play icon otherwise, with a matching content
     * description.
     */
    public final void updatePlayIcon(boolean isPlaying) {
        View view = getView();
        if (view == null) return;

        ImageView imageView = view.findViewById(IdRes.play_pause);
        imageView.setImageResource(isPlaying ? DrawableRes.ic_pause : DrawableRes.ic_play);
        imageView.setContentDescription(getString(isPlaying ? ResourceIds.pause : ResourceIds.play));
    }
}
