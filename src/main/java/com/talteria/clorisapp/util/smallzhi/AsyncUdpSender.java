/*
 * Sends UDP datagrams to a fixed port on a given address through one non-blocking channel that
 * stays open until close.
 */
package com.talteria.clorisapp.util.smallzhi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * 非阻塞发送 udp 单播到指定端口
 */
public class AsyncUdpSender {
    private final int port;
    private DatagramChannel channel;

    public AsyncUdpSender(int port) throws IOException {
        this.port = port;
        channel = DatagramChannel.open();
        try {
            // If switching to non-blocking fails, the channel is closed before the exception is
            // rethrown.
            channel.configureBlocking(false);
        } catch (IOException e) {
            channel.close();
            throw e;
        }
    }

    public void send(byte[] data, InetAddress address) throws IOException {
        // The channel is never bound explicitly, so the first send binds it to an ephemeral local
        // port. The whole array is sent as one datagram.
        channel.send(ByteBuffer.wrap(data), new InetSocketAddress(address, port));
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
    }
}
