// Stand-in for the iFlytek speech SDK recognizer com.iflytek.cloud.SpeechRecognizer. No registry
// serves the SDK and there is no microphone or speech service here, so this is a plain stand-in
// recognizer: its "microphone" hears the text given to setStandInSpeech (nothing by default).
// startListening reports the begin of speech, then either the heard text as an iFlytek dictation
// result, or, after the front endpoint time (vad_bos) with nothing heard, error 10118 like the SDK.
// All callbacks run on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static SpeechRecognizer instance;
    private static String heardText;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;
    private boolean listening = false;
    private int sessionId = 0;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        if (instance == null) {
            instance = new SpeechRecognizer();
        }
        if (initListener != null) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return instance;
    }

    public static synchronized SpeechRecognizer getRecognizer() {
        return instance;
    }

    /** Stand-in only: the text the next listening session hears (null or empty: silence). */
    public static synchronized void setStandInSpeech(String text) {
        heardText = text;
    }

    /** Sets a parameter; PARAMS with a null value clears them all. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            // Parameters are only stored. Only vad_bos and vad_eos change the timing here, so
            // asr_audio_path saves no recording, unlike in the SDK.
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public boolean isListening() {
        return listening;
    }

    public int startListening(RecognizerListener recognizerListener) {
        if (listening) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        listener = recognizerListener;
        listening = true;
        final int session = ++sessionId;
        final String text;
        synchronized (SpeechRecognizer.class) {
            text = heardText;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (session != sessionId || listener == null) return;
                listener.onBeginOfSpeech();
                listener.onVolumeChanged(0);
            }
        });
        if (text != null && text.length() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (session != sessionId || listener == null) return;
                    listener.onVolumeChanged(12);
                }
            }, 200);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish(session, text);
                }
            }, 200 + intParam(SpeechConstant.VAD_EOS, 1000));
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish(session, null);
                }
            }, intParam(SpeechConstant.VAD_BOS, 4000));
        }
        return ErrorCode.SUCCESS;
    }

    /** Ends recording now; what was heard so far is recognized. */
    public void stopListening() {
        if (!listening) return;
        final int session = sessionId;
        final String text;
        synchronized (SpeechRecognizer.class) {
            text = heardText;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish(session, text);
            }
        });
    }

    /** Ends the session without any further callback. */
    public void cancel() {
        sessionId++;
        listening = false;
        listener = null;
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechRecognizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }

    private void finish(int session, String text) {
        if (session != sessionId || !listening || listener == null) return;
        RecognizerListener l = listener;
        listening = false;
        listener = null;
        l.onEndOfSpeech();
        if (text != null && text.length() > 0) {
            // The whole heard text arrives as one final result with a single word entry, while the
            // SDK sends partial results as speech goes on.
            l.onResult(new RecognizerResult(toResultJson(text)), true);
        } else {
            l.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
        }
    }

    private int intParam(String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    /** The iFlytek dictation JSON for one final result: one word entry per text. */
    static String toResultJson(String text) {
        try {
            JSONObject word = new JSONObject();
            word.put("sc", 0);
            word.put("w", text);
            JSONObject ws = new JSONObject();
            ws.put("bg", 0);
            ws.put("cw", new JSONArray().put(word));
            JSONObject result = new JSONObject();
            result.put("sn", 1);
            result.put("ls", true);
            result.put("bg", 0);
            result.put("ed", 0);
            result.put("ws", new JSONArray().put(ws));
            return result.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
