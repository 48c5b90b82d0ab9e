/*
 * Reads the current page aloud and shows a floating player while it plays. startReadAloud needs a
 * container from attachContainer; it collects page text through a PageTextCollector, splits it
 * with SentenceSplitter, puts a ReadAloudTask into the shared queue from ReadAloudQueue and sends
 * play through ReadAloudActions. The queue's change listener and onResume call updateControlView,
 * which adds, refreshes or fades out a PlayerControlView depending on whether the task for
 * playbackId is still queued. Detaching or destroying cancels text collection and removes the
 * player, saving its vertical position; destroy also sends stop while a playback id is set.
 */
package mark.via.browser;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.ui6.BundleCache;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;

import helper.SentenceSplitter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import logging.Logger;

import mark.via.common.widget.PlayerControlView;

import org.json.JSONArray;
import org.json.JSONException;

import app.readaloud.ReadAloudActions;
import app.readaloud.ReadAloudFragment;
import app.readaloud.ReadAloudQueue;
import app.readaloud.ReadAloudTask;
import app.readaloud.TaskListener;
import app.readaloud.TaskQueue;

import app.resources.ids.ResourceIds;

import app.storage.WebViewSettings;

import app.util.ThreadUtils;

import androidx.core.view.ViewCompat;

final class ReadAloudController implements androidx.lifecycle.DefaultLifecycleObserver
{
    /**
     * Queue created on the first startReadAloud; changeListener is registered on it only while a
     * container is attached.
     */
    public TaskQueue ttsSession;
    public final WebViewSettings host;
    public final Fragment fragment;
    public final TaskListener changeListener;
    public ViewGroup container;
    public PlayerControlView controlView;
    /**
     * Id the queue returned for the task started here; cleared by the player's stop action.
     */
    public String playbackId;
    /**
     * Collector still running; set to null when its result arrives or it is cancelled, which makes
     * any later result from it ignored.
     */
    public PageTextCollector extractor;
    
    public ReadAloudController(final Fragment fragment, final WebViewSettings host) {
        // Refreshes the player on every queue change.
        this.changeListener = queue -> this.updateControlView(false);
        this.fragment = fragment;
        this.host = host;
        FragmentUtils.observe(fragment, this);
        fragment.getLifecycle().addObserver(new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onResume(final androidx.lifecycle.LifecycleOwner owner) {
                androidx.lifecycle.DefaultLifecycleObserver.super.onResume(owner);
            }
            
            @Override
            public void onCreate(final androidx.lifecycle.LifecycleOwner owner) {
                androidx.lifecycle.DefaultLifecycleObserver.super.onCreate(owner);
            }
            
            @Override
            public void onStart(final androidx.lifecycle.LifecycleOwner owner) {
                androidx.lifecycle.DefaultLifecycleObserver.super.onStart(owner);
            }
            
            @Override
            public void onStop(final androidx.lifecycle.LifecycleOwner owner) {
                androidx.lifecycle.DefaultLifecycleObserver.super.onStop(owner);
            }
            
            @Override
            public void onDestroy(final androidx.lifecycle.LifecycleOwner lifecycleOwner) {
                // Stops playback when the fragment is destroyed, but only if a task was started
                // here and not stopped from the player.
                if (ReadAloudController.getPlaybackId(ReadAloudController.this) != null) {
                    ReadAloudActions.sendStop(fragment.requireContext());
                }
            }
            
            @Override
            public void onPause(final androidx.lifecycle.LifecycleOwner owner) {
                androidx.lifecycle.DefaultLifecycleObserver.super.onPause(owner);
            }
        });
    }

    public static String getPlaybackId(final ReadAloudController controller) {
        return controller.playbackId;
    }

    @Override
    public void onResume(final androidx.lifecycle.LifecycleOwner owner) {
        // Re-syncs the player with the queue each time the fragment resumes.
        this.updateControlView(false);
    }
    
    @Override
    public void onCreate(final androidx.lifecycle.LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onCreate(owner);
    }
    
    @Override
    public void onStart(final androidx.lifecycle.LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStart(owner);
    }
    
    @Override
    public void onStop(final androidx.lifecycle.LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStop(owner);
    }
    
    @Override
    public void onDestroy(final androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        this.detachContainer();
    }
    
    @Override
    public void onPause(final androidx.lifecycle.LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onPause(owner);
    }
    
    /**
     * Same container: nothing, so the listener is not registered twice. Otherwise the old
     * container is detached along with its player, and the listener goes onto an existing queue;
     * the player appears on the next updateControlView.
     */
    public void attachContainer(final ViewGroup container) {
        if (this.container == container) {
            return;
        }
        this.detachContainer();
        this.container = container;
        final TaskQueue ttsSession = this.ttsSession;
        if (ttsSession != null) {
            ttsSession.addListener(this.changeListener);
        }
    }
    
    public void cancelExtraction(final WebView webView) {
        final PageTextCollector extractor = this.extractor;
        // null cancels whichever collection is running; a given WebView cancels only that view's
        // collection.
        if (extractor != null && (webView == null || extractor.webView == webView)) {
            extractor.cancel();
            this.extractor = null;
        }
    }
    
    public final void detachContainer() {
        // Listener removal is tied to an attached container because the listener is added only
        // while one is attached.
        this.cancelExtraction(null);
        if (this.container != null) {
            final TaskQueue ttsSession = this.ttsSession;
            if (ttsSession != null) {
                ttsSession.removeListener(this.changeListener);
            }
        }
        this.container = null;
        this.removeControlView();
    }
    
    /**
     * Needs an attached container. Any earlier extraction is cancelled so only the newest result
     * is used. The TTS engine and the stored speed are set only when the session is first created. States other than 0,
     * 1 and 2 show the unavailable message.
     */
    public void startReadAloud(final WebView webView) {
        if (this.container == null) {
            return;
        }
        this.cancelExtraction(null);
        if (this.ttsSession == null) {
            (this.ttsSession = ReadAloudQueue.getInstance(this.fragment.requireContext())).addListener(this.changeListener);
            this.ttsSession.getStorage().setEngine(this.host.getTtsEngine());
            this.ttsSession.getStorage().setSpeechRate(this.host.getReadAloudSpeed());
        }
        final int state = this.ttsSession.getStorage().getState();
        if (state != 0 && state != 1 && state != 2) {
            UiUtils.showMessageRes(this.fragment.requireContext(), ResourceIds.ttsUnavailable);
            return;
        }
        UiUtils.showMessageRes(this.fragment.requireContext(), ResourceIds.readAloudPreparing);
        // A UUID without dashes, 32 hex characters.
        final String taskId = UUID.randomUUID().toString().replace("-", "");
        // URL and title are taken now, before collection, so the task names the page as it was
        // when reading was requested.
        final String url = webView.getUrl();
        final String title = webView.getTitle();
        final PageTextCollector extractor = new PageTextCollector(webView, FrameScriptHost.supportsScriptInjection());
        this.extractor = extractor;
        // The result is moved to the main thread; a cancelled or superseded collector no longer
        // matches this.extractor and its text is dropped.
        extractor.collect((ValueCallback<String>) text -> ThreadUtils.runOnMainThread(this.fragment.getActivity(), () -> {
            if (this.extractor != extractor) {
                return;
            }
            this.extractor = null;
            final List list = new ArrayList<>();
            // Text shorter than 2 characters or not a JSON array leaves the list empty; a parse
            // error is only logged. Example: "[]" passes the length check but yields no strings,
            // so the no content message shows.
            if (text != null && text.length() >= 2) {
                try {
                    final JSONArray array = new JSONArray(text);
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optString(i));
                    }
                } catch (JSONException ex) {
                    Logger.warn(ex);
                }
            }
            final List sentences = SentenceSplitter.INSTANCE.split(list);
            if (sentences.isEmpty()) {
                UiUtils.showMessageRes(this.fragment.requireContext(), ResourceIds.noContent);
                return;
            }
            final ReadAloudTask task = new ReadAloudTask(taskId, url, title, sentences, 0);
            // put returns the playback id; on null nothing is played or shown.
            final String newPlaybackId = this.ttsSession.put(task);
            if (newPlaybackId != null) {
                this.playbackId = newPlaybackId;
                ReadAloudActions.sendPlay(this.fragment.requireContext(), newPlaybackId);
                UiUtils.showMessageResWithAction(this.fragment.requireContext(), ResourceIds.readAloudStarted, ResourceIds.settings, view -> this.openSettings());
                this.updateControlView(false);
            }
        }));
    }
    
    /**
     * Shows the player while the queue still holds the task for playbackId, otherwise fades it
     * out. recreate forces a fresh view.
     */
    public void updateControlView(final boolean recreate) {
        if (this.container == null) {
            return;
        }
        final TaskQueue ttsSession = this.ttsSession;
        ReadAloudTask task = null;
        if (ttsSession != null) {
            final String playbackId = this.playbackId;
            if (playbackId != null) {
                task = ttsSession.findById(playbackId);
            }
        }
        if (task != null) {
            if (recreate) {
                this.removeControlView();
            }
            final PlayerControlView current = this.controlView;
            if (current == null) {
                (this.controlView = new PlayerControlView(this.fragment.requireContext())).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                this.controlView.setCallback(action -> {
                    // Actions: 1 plays, 2 pauses, 3 sends stop, clears playbackId and refreshes,
                    // which fades the player out, 4 opens settings; others are ignored.
                    if (action != 1) {
                        if (action != 2) {
                            if (action != 3) {
                                if (action != 4) {
                                    return;
                                }
                                this.openSettings();
                            }
                            else {
                                ReadAloudActions.sendStop(this.fragment.requireContext());
                                this.playbackId = null;
                                this.updateControlView(false);
                            }
                        }
                        else {
                            ReadAloudActions.sendPause(this.fragment.requireContext(), this.playbackId);
                        }
                    }
                    else {
                        ReadAloudActions.sendPlay(this.fragment.requireContext(), this.playbackId);
                    }
                });
                final Bundle savedState = BundleCache.getInstance().get(PlayerControlView.class.getName());
                final int savedY;
                if (savedState == null) {
                    savedY = -1;
                }
                else {
                    // -1 marks no saved position; then a container 1200 px high puts the player at
                    // 600.
                    savedY = savedState.getInt("y", -1);
                }
                // Restore the last drag position, or center vertically on first show.
                this.controlView.setTranslationY(savedY == -1 ? this.container.getHeight() / 2 : savedY);
                this.controlView.setAlpha(0.0f);
                this.container.addView(this.controlView);
                ViewCompat.animate(this.controlView).alpha(1.0f).setDuration(100L).start();
            }
            else {
                // Cancels a running fade-out, whose end action would remove this view, and makes
                // it fully visible again.
                ViewCompat.animate(current).withEndAction(null).cancel();
                this.controlView.setAlpha(1.0f);
            }
            this.controlView.setPlaying(task.isPlaying());
        }
        else {
            final PlayerControlView controlView = this.controlView;
            if (controlView != null) {
                // Fades out over 100 ms and removes the view only if it is still the current one,
                // so a player created during the fade is kept.
                ViewCompat.animate(controlView).alpha(0.0f).setDuration(100L).withEndAction(() -> {
                    if (this.controlView == controlView) {
                        this.removeControlView();
                    }
                }).start();
            }
        }
    }
    
    /**
     * Saves translationY, truncated to int, in BundleCache under the class name so the next player
     * opens there, then cancels animations, unhooks the callback and removes the view from its
     * parent.
     */
    public final void removeControlView() {
        if (this.controlView == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putInt("y", (int) this.controlView.getTranslationY());
        BundleCache.getInstance().put(PlayerControlView.class.getName(), bundle);
        ViewCompat.animate(this.controlView).withEndAction(null).cancel();
        this.controlView.setPlaying(false);
        this.controlView.setCallback(null);
        final ViewGroup viewGroup = (ViewGroup) this.controlView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this.controlView);
        }
        this.controlView = null;
    }
    
    public void openSettings() {
        if (FragmentUtils.isUnavailable(this.fragment)) {
            return;
        }
        ReadAloudFragment.newInstance().show(this.fragment.getChildFragmentManager(), null);
    }
}
