/*
 * Captures microphone PCM on a dedicated thread and hands each chunk read to the Callback. start
 * creates and starts the AudioRecord on the caller's thread, so an initialization failure surfaces
 * there as an exception. stop clears the flag, waits up to 500 ms for the reader thread, then
 * stops and releases the recorder.
 */
package com.talteria.clorisapp.util.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 对讲：从麦克风采集 PCM（8kHz 单声道 16 位），分块交给 Callback 发送
 */
public class TalkRecorder {
    private static final int SAMPLE_RATE = 8000;
    /** 每块 640 字节，即 40ms */
    private static final int CHUNK = 640;

    private final Callback callback;
    private volatile boolean recording;
    private AudioRecord audioRecord;
    private Thread thread;

    public TalkRecorder(Callback callback) {
        this.callback = callback;
    }

    /**
     * @throws IllegalStateException 麦克风无法打开时
     */
    public synchronized void start() {
        if (recording) {
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The buffer holds at least two 640-byte chunks, or twice the platform minimum if that is
        // larger.
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, CHUNK) * 2);
        // A recorder that failed to initialize is released here, because it is never stored where
        // stop could release it.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IllegalStateException("AudioRecord not initialized");
        }
        record.startRecording();
        audioRecord = record;
        recording = true;
        thread = new Thread("TalkRecorder") {
            @Override
            public void run() {
                // The same array is reused for every read, so the Callback must use or copy the
                // bytes before returning; the next read overwrites them.
                byte[] data = new byte[CHUNK];
                while (recording) {
                    int len = record.read(data, 0, data.length);
                    // A zero-length read is retried. A negative value is an AudioRecord error code
                    // and ends the loop, but recording stays true until stop is called.
                    if (len > 0) {
                        callback.sendAudio(data, len);
                    } else if (len < 0) {
                        break;
                    }
                }
            }
        };
        thread.start();
    }

    public synchronized void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            if (thread != null) {
                // join waits at most 500 ms. After that, stop goes on to stop and release the
                // recorder whether or not the thread has finished.
                thread.join(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }

    public boolean isRecording() {
        return recording;
    }

    public interface Callback {
        void sendAudio(byte[] data, int length);
    }
}
