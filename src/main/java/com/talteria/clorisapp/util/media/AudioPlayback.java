/*
 * Plays queued PCM frames on a dedicated thread. start creates an AudioTrack on that thread, which
 * loops pulling frames from the shared AudioBuffer until stop clears the flag and interrupts it.
 * The track is created, played, stopped and released entirely inside the thread, so stop returns
 * without waiting for the release.
 */
package com.talteria.clorisapp.util.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 监听：把 AudioBuffer 中的 PCM（8kHz 单声道 16 位）写入 AudioTrack 播放
 */
public class AudioPlayback {
    private static final int SAMPLE_RATE = 8000;

    private final AudioBuffer buffer;
    /**
     * volatile, so the playback thread sees stop's write without locking.
     */
    private volatile boolean playing;
    private Thread thread;

    public AudioPlayback(AudioBuffer buffer) {
        this.buffer = buffer;
    }

    public synchronized void start() {
        if (playing) {
            return;
        }
        playing = true;
        thread = new Thread("AudioPlayback") {
            @Override
            public void run() {
                int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                // The track buffer is 1600 bytes (100 ms of 8 kHz 16-bit mono, which is 16000
                // bytes per second) or the platform minimum, whichever is larger, then doubled.
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minSize, 1600) * 2, AudioTrack.MODE_STREAM);
                track.play();
                try {
                    while (playing) {
                        // The 200 ms poll timeout bounds how long the loop takes to notice that
                        // playing became false.
                        AudioFrame frame = buffer.take(200);
                        if (frame != null && frame.data != null) {
                            // Writes no more than the header's declared length and no more than
                            // the array holds. A frame with data must also carry a header.
                            track.write(frame.data, 0, Math.min(frame.header.length, frame.data.length));
                        }
                    }
                } catch (InterruptedException e) {
                    // 停止播放
                } finally {
                    track.stop();
                    track.release();
                }
            }
        };
        thread.start();
    }

    public synchronized void stop() {
        // The flag is cleared before the interrupt, so the loop exits whether it is blocked in
        // take or about to recheck the condition.
        playing = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public boolean isPlaying() {
        return playing;
    }
}
