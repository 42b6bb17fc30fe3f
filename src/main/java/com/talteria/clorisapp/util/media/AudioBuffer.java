/*
 * Unbounded blocking FIFO of audio frames. put never blocks, and take waits up to a timeout.
 */
package com.talteria.clorisapp.util.media;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 线程安全的音频帧队列：SDK 回调线程放入，播放线程取出
 */
public class AudioBuffer {
    private final LinkedBlockingQueue<AudioFrame> frames = new LinkedBlockingQueue<>();

    public void put(AudioFrame frame) {
        // The queue has no capacity limit, so offer always succeeds and frames pile up if the
        // consumer stalls.
        frames.offer(frame);
    }

    /**
     * 取出一帧，最多等待 timeoutMs 毫秒，没有数据时返回 null
     */
    public AudioFrame take(long timeoutMs) throws InterruptedException {
        return frames.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void clear() {
        frames.clear();
    }
}
