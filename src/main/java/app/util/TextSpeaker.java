/*
 * Wraps Android TextToSpeech and speaks one utterance at a time, tracked by a small state machine
 * in state. The engine's init callback switches to ready and applies rate, language and the
 * progress listener through configure. It then replays the single request made while initializing.
 * speak flushes any current speech and tags it with a fresh id, so only that utterance's end or
 * error runs its callback; stop drops the callback before stopping the engine.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import logging.Logger;

public class TextSpeaker {

    public final TextToSpeech tts;
    public float speechRate = 1;

    public Runnable doneCallback;

    public String utteranceId, pendingText = null;
    public Runnable pendingCallback = null;

    // 0 initializing, 1 ready, 2 speaking, 3 or 4 unusable
    public int state = 0;

    public TextSpeaker(Context context) {
        // On failure a pending request is dropped without its callback running; either way the
        // pending fields are cleared.
        tts = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                state = 1;
                configure();
                if (pendingText != null) {
                    speak(pendingText, pendingCallback);
                }
            } else {
                state = 3;
            }
            pendingText = null;
            pendingCallback = null;
        });
    }

    public int getState() {
        return state;
    }

    /**
     * Runs from the init callback, so a rate stored by setSpeechRate before the engine was ready
     * takes effect here; an unsupported default language is only logged.
     */
    public final void configure() {
        tts.setSpeechRate(speechRate);

        int result = tts.setLanguage(Locale.getDefault());
        if (result == TextToSpeech.LANG_MISSING_DATA ||
                result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Logger.warn("Language %s is not supported",
                    Locale.getDefault().toLanguageTag());
        }

        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String uid) {
                // ignore
            }

            @Override
            public void onDone(String uid) {
                state = 1;
                Runnable callback = doneCallback;
                // Without the id check, the end of a flushed utterance would run the callback of
                // the one that replaced it.
                if (callback != null && uid.equals(utteranceId)) {
                    callback.run();
                }
            }

            @Override
            public void onError(String uid) {
                state = 1;
                Runnable callback = doneCallback;
                if (callback != null && uid.equals(utteranceId)) {
                    callback.run();
                }
            }
        });
    }

    /**
     * The speech engine the settings name (its package); empty keeps the system's default.
     */
    public void setEngine(String engine) {
        if (engine != null && !engine.isEmpty()) {
            tts.setEngineByPackageName(engine);
        }
    }

    public void setSpeechRate(float rate) {
        speechRate = rate;
        // Before the engine is ready the rate is only stored, and configure applies it later.
        if (state == 1 || state == 2) {
            tts.setSpeechRate(rate);
        }
    }

    /**
     * Returns true when speech started, or when text is null, in which case the callback runs at
     * once. Returns false when the engine is unusable or still initializing; while initializing,
     * the text is kept and spoken once ready, replacing any earlier pending text.
     */
    public boolean speak(String text, Runnable doneCallback) {
        if (text == null) {
            if (doneCallback != null) {
                doneCallback.run();
            }
            return true;
        } else if (state == 3 || state == 4) {
            Logger.warn("cannot speak message, state: %d", state);
            return false;
        } else if (state == 0) {
            // wait for initialization
            pendingText = text;
            pendingCallback = doneCallback;
            return false;
        } else {
            state = 2;

            this.doneCallback = doneCallback;
            utteranceId = UUID.randomUUID().toString();

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("utteranceId", utteranceId);
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            }
            return true;
        }
    }

    public void stop() {
        if (state == 2) {
            state = 1;
        }
        // Clearing the callback first means an onDone or onError caused by stopping does not run
        // it.
        doneCallback = null;
        tts.stop();
    }
}
