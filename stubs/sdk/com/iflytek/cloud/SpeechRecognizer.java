/*
 * Stand-in for the iFlytek MSC speech SDK's dictation recognizer (the SDK can't be had). There is no microphone
 * or speech cloud here: the words said to the device are handed to speak(), which stands for the microphone.
 * The listening recognizer begins, reports a volume per word and returns the words as its result, in the SDK's
 * result JSON ({"sn":..,"ls":..,"ws":[{"cw":[{"w":..}]}]}); silence is the SDK's "no speech" error. Callbacks
 * arrive on the main thread, as the SDK's do.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    /** The recognizer the microphone feeds: one listens at a time. */
    private static SpeechRecognizer listening;

    private final Handler main = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;
    private int sn;

    /** initListener: the SDK's InitListener, which the app doesn't pass. */
    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        return new SpeechRecognizer();
    }

    /** The parameters change nothing here: speak() decides what is heard. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = this;
        main.post(listener::onBeginOfSpeech);
        return 0;
    }

    public boolean isListening() {
        return listening == this;
    }

    /**
     * Stopping drops the session as cancel does, so no result follows. The SDK's stopListening
     * instead ends recording and still delivers the result of what was heard.
     */
    public void stopListening() {
        cancel();
    }

    public void cancel() {
        if (listening == this) {
            listening = null;
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    /** The microphone: the listening recognizer hears these words. False when none listens. */
    public static boolean speak(String... words) {
        SpeechRecognizer recognizer = listening;
        if (recognizer == null) {
            return false;
        }
        recognizer.cancel();
        RecognizerListener listener = recognizer.listener;
        recognizer.main.post(() -> {
            if (words.length == 0) {
                listener.onError(new SpeechError("您好像没有说话哦"));
                return;
            }
            JSONArray ws = new JSONArray();
            try {
                for (String word : words) {
                    byte[] sound = word.getBytes(StandardCharsets.UTF_8);
                    listener.onVolumeChanged(Math.min(30, sound.length), sound);
                    ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word))));
                }
                listener.onEndOfSpeech();
                String result = new JSONObject().put("sn", ++recognizer.sn).put("ls", true).put("ws", ws).toString();
                listener.onResult(new RecognizerResult(result), true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        return true;
    }
}
