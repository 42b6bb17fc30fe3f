/*
 * Plain UDP variant of the join: it binds a reusable socket to local port 8009 and sends every
 * message to the announcing host's address on port 1235, three times, 100 ms apart.
 */
package com.talteria.clorisapp.data.model;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class HostJoinProcBC extends BaseHostJoinProc{

    private static final String TAG = "HostJoinProcBC";

    public static final int HOST_BOARDCAST_SEND_PORT = 1235;
    public static final int HOST_BOARDCAST_RECV_PORT = 8009;

    public HostJoinProcBC(String edition, String address, String port, String user, String pass, String mqttName) {
        super(edition, address, port, user, pass, mqttName);
    }

    @Override
    protected DatagramSocket createSocket() throws SocketException {
        // The socket is created unbound so SO_REUSEADDR can be set before bind, which is when the
        // option takes effect.
        DatagramSocket socket = new DatagramSocket((InetSocketAddress) null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(HOST_BOARDCAST_RECV_PORT));
        return socket;
    }

    @Override
    protected DatagramPacket createBrokerPacket(String content, InetAddress address) {
        // Sent to the address the "hi" datagram came from, like the other two packets; the bytes
        // use the platform default charset.
        return new DatagramPacket(content.getBytes(), content.getBytes().length, address, HOST_BOARDCAST_SEND_PORT);
    }

    @Override
    protected DatagramPacket createCredentialsPacket(String content, InetAddress address) {
        return new DatagramPacket(content.getBytes(), content.getBytes().length, address, HOST_BOARDCAST_SEND_PORT);
    }

    @Override
    protected DatagramPacket createMqttNamePacket(String content, InetAddress address) {
        return new DatagramPacket(content.getBytes(), content.getBytes().length, address, HOST_BOARDCAST_SEND_PORT);
    }

    @Override
    protected void socketExtraInit(DatagramSocket socket) throws IOException {
        super.socketExtraInit(socket);
        socket.setReuseAddress(true);
    }

    @Override
    protected int getSleepTime() {
        return 100;
    }

    @Override
    protected int getLoopCount() {
        return 3;
    }
}
