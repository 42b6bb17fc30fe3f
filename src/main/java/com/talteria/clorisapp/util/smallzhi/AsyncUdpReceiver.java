/*
 * Receives UDP datagrams on a fixed port without blocking, including broadcasts. The constructor
 * acquires a Wi-Fi multicast lock so the Wi-Fi stack passes broadcast packets up, then binds a
 * non-blocking channel. receiver drains every datagram already queued into a caller-owned list of
 * reusable buffers. close releases both the channel and the lock.
 */
package com.talteria.clorisapp.util.smallzhi;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.List;

/**
 * 非阻塞接收指定端口的 udp（含广播）
 */
public class AsyncUdpReceiver {
    private static final int BUFFER_SIZE = 2048;

    private DatagramChannel channel;
    private WifiManager.MulticastLock multicastLock;

    public AsyncUdpReceiver(Context context, int port) throws IOException {
        multicastLock = WifiInfoUtils.getWifiManager(context).createMulticastLock("smallzhi");
        // The lock is not reference-counted, so the single release in close frees it however many
        // times acquire ran.
        multicastLock.setReferenceCounted(false);
        multicastLock.acquire();
        try {
            channel = DatagramChannel.open();
            channel.configureBlocking(false);
            // Address reuse is set before bind so another socket can share the port.
            channel.socket().setReuseAddress(true);
            channel.socket().setBroadcast(true);
            channel.socket().bind(new InetSocketAddress(port));
        } catch (IOException e) {
            // If open succeeded but a later step failed, close releases both the channel and the
            // lock; otherwise only the lock is held.
            if (channel != null) {
                close();
            } else {
                multicastLock.release();
            }
            throw e;
        }
    }

    /**
     * 读出当前已到达的所有数据包，第 i 个包放在 buffers 的第 i 个（position 即长度），返回包数
     */
    public int receiver(List<ByteBuffer> buffers) throws IOException {
        int count = 0;
        while (true) {
            if (count >= buffers.size()) {
                // The list grows only when more datagrams arrive than it already holds, so buffers
                // are reused across calls.
                buffers.add(ByteBuffer.allocate(BUFFER_SIZE));
            }
            ByteBuffer buffer = buffers.get(count);
            buffer.clear();
            // A non-blocking receive returns null when nothing is queued, which ends the drain.
            // Example: with three datagrams waiting and an empty list, three buffers are allocated
            // and 3 is returned, and each buffer's position gives its datagram length. A datagram
            // longer than 2048 bytes is truncated.
            if (channel.receive(buffer) == null) {
                return count;
            }
            count++;
        }
    }

    public boolean isClosed() {
        return !channel.isOpen();
    }

    public void close() {
        try {
            channel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (multicastLock.isHeld()) {
            multicastLock.release();
        }
    }
}
