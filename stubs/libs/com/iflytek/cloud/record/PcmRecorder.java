// Stand-in for the iFlytek MSC SDK: 16-bit mono PCM from the platform AudioRecord, one buffer per interval on a worker thread.
package com.iflytek.cloud.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.SpeechError;

public class PcmRecorder {
    private static final int ERROR_RECORD = 20006;

    public interface PcmRecordListener {
        void onRecordBuffer(byte[] data, int offset, int length);

        void onError(SpeechError error);

        void onRecordStarted(boolean success);

        void onRecordReleased();
    }

    private final int sampleRate;
    private final int intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private AudioRecord record;
    private Thread thread;
    private PcmRecordListener listener;

    public PcmRecorder(int sampleRate, int intervalMs) {
        this.sampleRate = sampleRate;
        this.intervalMs = intervalMs;
    }

    public void startRecording(PcmRecordListener listener) throws SpeechError {
        int chunk = sampleRate * 2 * intervalMs / 1000;
        int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord r;
        try {
            r = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, chunk * 4));
        } catch (RuntimeException e) {
            throw new SpeechError(ERROR_RECORD);
        }
        if (r.getState() != AudioRecord.STATE_INITIALIZED) {
            r.release();
            throw new SpeechError(ERROR_RECORD);
        }
        record = r;
        this.listener = listener;
        running = true;
        r.startRecording();
        listener.onRecordStarted(true);
        thread = new Thread(() -> {
            byte[] buffer = new byte[chunk];
            while (running) {
                long start = System.nanoTime();
                int n = r.read(buffer, 0, chunk);
                if (n < 0) {
                    if (running) handler.post(() -> listener.onError(new SpeechError(ERROR_RECORD)));
                    return;
                }
                if (n > 0 && running) listener.onRecordBuffer(buffer, 0, n);
                // A device's read blocks for the interval; this keeps the same pace where it does not.
                long left = intervalMs - (System.nanoTime() - start) / 1000000;
                if (left > 0) {
                    try {
                        Thread.sleep(left);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "PcmRecorder");
        thread.start();
    }

    public void stopRecord(boolean release) {
        if (record == null) return;
        running = false;
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        record.stop();
        if (release) record.release();
        record = null;
        listener.onRecordReleased();
    }
}
