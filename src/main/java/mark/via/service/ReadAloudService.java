/*
 * Runs read-aloud playback as a foreground service driven by the shared TaskQueue. onCreate builds
 * the notifier, registers as a queue listener, and on API 23+ sends a pause whenever an audio
 * output device is removed. It then puts the queue's first task in the foreground notification and
 * flushes queued stop requests. onStartCommand handles the play, pause and stop actions, and queue
 * callbacks refresh the notification. A task that is finished stops the service and removes its
 * notification.
 */
package mark.via.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import app.readaloud.ReadAloudActions;
import app.readaloud.ReadAloudNotifier;
import app.readaloud.ReadAloudQueue;
import app.readaloud.ReadAloudTask;
import app.readaloud.TaskListener;
import app.readaloud.TaskQueue;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.ServiceCompat;

import androidx.core.content.ContextCompat;

import logging.Logger;

public class ReadAloudService extends Service implements TaskListener {

    public TaskQueue ttsEngine;
    public ReadAloudNotifier playbackController;
    public List pendingTasks;
    public boolean ready;
    public AudioManager audioManager;
    /**
     * Stays null below API 23 or when no AudioManager is available; onDestroy unregisters it only
     * when it is set.
     */
    public AudioDeviceCallback audioDeviceCallback = null;

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();
        playbackController = new ReadAloudNotifier(this);
        ttsEngine = ReadAloudQueue.getInstance(this);
        ttsEngine.addListener(this);
        audioManager = ContextCompat.getSystemService(this, AudioManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (audioManager != null) {
                audioDeviceCallback = new AudioDeviceCallback() {
                    @Override
                    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                        // Removing any output device, for example unplugged headphones, sends a
                        // pause with a null id.
                        ReadAloudActions.sendPause(getApplicationContext(), null);
                    }
                };
                // A null handler delivers the callbacks on the main looper.
                audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
            }
        }
        // attachTrack calls startForeground, which a foreground-started service must do. It runs
        // before flushPending, so queued stop requests act only after the service is in the
        // foreground.
        attachTrack(ttsEngine.getFirst());
        flushPending();
    }

    @Override public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (audioManager != null && audioDeviceCallback != null) {
                audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
            }
        }
        ttsEngine.removeListener(this);
        super.onDestroy();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        final String action = intent == null ? null : intent.getAction();
        if (action == null || ttsEngine == null) {
            return START_STICKY;
        }
        Logger.info("action: %s", action);
        switch (action) {
            case "mark.via.gp.receiver.ReadAloudReceiver.PLAY": {
                ReadAloudTask task = ttsEngine.findById(intent.getStringExtra("id"));
                if (task != null) {
                    // -9999 marks a missing index extra
                    int index = intent.getIntExtra("index", -9999);
                    // An explicit index moves the task to that position; without one, a finished
                    // task restarts from 0. Playback starts only if the task is then unfinished
                    // and play() accepts its id.
                    if (index != -9999) {
                        task.setCurrentIndex(index);
                    } else if (task.isFinished()) {
                        task.setCurrentIndex(0);
                    }
                    if (!task.isFinished() && ttsEngine.play(task.getId())) {
                        playTrack(task);
                    }
                }
                break;
            }
            case "mark.via.gp.receiver.ReadAloudReceiver.PAUSE": {
                // A successful pause stops the service but detaches the notification instead of
                // removing it.
                if (ttsEngine.pause(intent.getStringExtra("id"))) {
                    stopPlayback(false);
                }
                break;
            }
            case "mark.via.gp.receiver.ReadAloudReceiver.STOP": {
                // The queue is cleared and the notification is removed along with the service.
                ttsEngine.clearAll();
                stopPlayback(true);
                break;
            }
        }
        return START_STICKY;
    }

    /**
     * Every queue change re-renders the notification, and a finished task then stops the service.
     */
    @Override public void onTaskChanged(ReadAloudTask ttsTask) {
        playTrack(ttsTask);
    }

    public final void runWhenReady(Runnable r) {
        if (ready) {
            r.run();
        } else {
            if (pendingTasks == null) {
                pendingTasks = new ArrayList();
            }
            pendingTasks.add(r);
        }
    }

    public final void flushPending() {
        // ready is set first so that a runnable calling runWhenReady again runs at once, instead
        // of adding to the list during the loop.
        ready = true;
        if (pendingTasks == null) {
            return;
        }
        for (Object p : pendingTasks) {
            Runnable r = (Runnable) p;
            r.run();
        }
        pendingTasks.clear();
        pendingTasks = null;
    }

    public final void attachTrack(final ReadAloudTask ttsTask) {
        playbackController.startForeground(this, ttsTask);
    }

    public final void stopPlayback(final boolean stopService) {
        runWhenReady(() -> {
            Logger.info("stop service: %s", stopService);
            // REMOVE takes the notification down. DETACH leaves it shown after the service stops,
            // so a paused task stays visible. ServiceCompat maps the flag on older API levels.
            final int flag = stopService ? Service.STOP_FOREGROUND_REMOVE : Service.STOP_FOREGROUND_DETACH;
            try {
                ServiceCompat.stopForeground(this, flag);
                stopSelf();
            } catch (Exception e) {
                Logger.error(e);
            }
        });
    }

    public final void playTrack(ReadAloudTask ttsTask) {
        playbackController.showNotification(ttsTask);
        // Called for every update, so the notification is refreshed first and a finished task then
        // removes it.
        if (ttsTask.isFinished()) {
            stopPlayback(true);
        }
    }

}
