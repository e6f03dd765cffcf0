// Stand-in for the iFlytek MSC voiceprint SDK: number-password voiceprints kept on the device, no network; a pass counts when enough audio was written.
package com.iflytek.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.util.VerifierUtil;

import java.util.HashMap;
import java.util.Map;

public class IdentityVerifier {
    private static final int ERROR_NO_MODEL = 10116;
    private static final int ERROR_TOO_LITTLE_AUDIO = 11604;
    /** Half a second of 16 kHz, 16-bit mono audio. */
    private static final int MIN_AUDIO_BYTES = 16000;
    private static final int DEFAULT_PASSES = 5;

    private final SharedPreferences models;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private IdentityListener session;
    private boolean enrolling;
    private String sessionModel;
    private int passes;
    private int neededPasses = DEFAULT_PASSES;
    private int written;
    private int generation;

    private IdentityVerifier(Context context) {
        models = context.getApplicationContext().getSharedPreferences("msc_ivp_models", Context.MODE_PRIVATE);
    }

    public static IdentityVerifier createVerifier(Context context, InitListener listener) {
        IdentityVerifier verifier = new IdentityVerifier(context);
        if (listener != null) verifier.post(() -> listener.onInit(ErrorCode.SUCCESS));
        return verifier;
    }

    /** ("params", null) clears every parameter. */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) params.clear();
        else params.put(key, value);
    }

    /** Commands "download" (number passwords), "query" and "delete" (the model of auth_id). */
    public void execute(String scene, String command, String args, IdentityListener listener) {
        String model = "ivp_" + params.get("auth_id");
        if ("download".equals(command)) {
            StringBuilder pwd = new StringBuilder();
            for (int i = 0; i < DEFAULT_PASSES; i++) {
                pwd.append(i == 0 ? "" : ",").append('"').append(VerifierUtil.generateNumberPassword(8)).append('"');
            }
            result(listener, "{\"ret\":0,\"num_pwd\":[" + pwd + "]}");
        } else if (!models.getBoolean(model, false)) {
            error(listener, ERROR_NO_MODEL);
        } else {
            if ("delete".equals(command)) models.edit().remove(model).apply();
            result(listener, "{\"ret\":0}");
        }
    }

    /** Starts an enrolment or a verification ("sst") for auth_id; audio then comes through writeData. */
    public synchronized void startWorking(IdentityListener listener) {
        enrolling = "enroll".equals(params.get("sst"));
        sessionModel = "ivp_" + params.get("auth_id");
        passes = 0;
        written = 0;
        session = listener;
        if (!enrolling && !models.getBoolean(sessionModel, false)) {
            session = null;
            error(listener, ERROR_NO_MODEL);
        }
    }

    public synchronized void writeData(String scene, String args, byte[] data, int offset, int length) {
        if (session == null) return;
        written += length;
        for (String arg : args.split(",")) {
            if (arg.startsWith("rgn=")) neededPasses = Integer.parseInt(arg.substring(4).trim());
        }
    }

    /** Ends one pass of audio and reports it. */
    public synchronized void stopWrite(String scene) {
        IdentityListener listener = session;
        if (listener == null) return;
        // Only the amount of audio decides a pass here: any voice and any digits are accepted,
        // where the MSC service scores the speaker and the spoken password.
        boolean enough = written >= MIN_AUDIO_BYTES;
        written = 0;
        if (enrolling) {
            if (enough) passes++;
            if (passes >= neededPasses) {
                models.edit().putBoolean(sessionModel, true).apply();
                session = null;
            }
            result(listener, "{\"ret\":" + (enough ? 0 : ERROR_TOO_LITTLE_AUDIO)
                    + ",\"suc\":" + passes + ",\"rgn\":" + neededPasses + "}");
        } else {
            session = null;
            if (enough) result(listener, "{\"ret\":0,\"decision\":\"accepted\"}");
            else error(listener, ERROR_TOO_LITTLE_AUDIO);
        }
    }

    /** Drops the running session and any result not yet delivered. */
    public synchronized void cancel() {
        generation++;
        session = null;
        written = 0;
    }

    public void destroy() {
        cancel();
    }

    private void result(IdentityListener listener, String json) {
        post(() -> listener.onResult(new IdentityResult(json), true));
    }

    private void error(IdentityListener listener, int code) {
        post(() -> listener.onError(new SpeechError(code)));
    }

    private void post(Runnable r) {
        int g = generation;
        handler.post(() -> {
            if (g == generation) r.run();
        });
    }
}
