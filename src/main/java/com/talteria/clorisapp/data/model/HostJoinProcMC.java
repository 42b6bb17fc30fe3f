/*
 * Multicast variant of the join: it listens on a MulticastSocket at port 8099 and sends to port
 * 7927. It joins MULTICAST_IP_ADDRESS as a group only when that address is multicast. The broker
 * packet goes to that configured address, while the credentials and MQTT name go straight to the
 * host that sent "hi".
 */
package com.talteria.clorisapp.data.model;

import com.talteria.clorisapp.data.bean.response.RestResponse;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class HostJoinProcMC extends BaseHostJoinProc{

    public static final int HOST_MULTICAST_SEND_PORT = 7927;
    public static final int HOST_MULTICAST_RECV_PORT = 8099;
    private static final String MULTICAST_IP_ADDRESS = RestResponse.setting("multicast.host", "127.0.0.1");

    /**
     * Set in socketExtraInit, which run() calls before any packet is built, so createBrokerPacket
     * always sees it filled in.
     */
    private InetAddress mMcAddress;

    public HostJoinProcMC(String edition, String address, String port, String user, String pass, String mqttName) {
        super(edition, address, port, user, pass, mqttName);
    }

    @Override
    protected DatagramSocket createSocket() throws IOException {
        return new MulticastSocket(HOST_MULTICAST_RECV_PORT);
    }

    @Override
    protected DatagramPacket createBrokerPacket(String content, InetAddress address) {
        // Ignores the host address passed in and targets mMcAddress.
        return new DatagramPacket(content.getBytes(), content.getBytes().length, mMcAddress, HOST_MULTICAST_SEND_PORT);
    }

    @Override
    protected DatagramPacket createCredentialsPacket(String content, InetAddress address) {
        return new DatagramPacket(content.getBytes(), content.getBytes().length, address, HOST_MULTICAST_SEND_PORT);
    }

    @Override
    protected DatagramPacket createMqttNamePacket(String content, InetAddress address) {
        return new DatagramPacket(content.getBytes(), content.getBytes().length, address, HOST_MULTICAST_SEND_PORT);
    }

    @Override
    protected int getSleepTime() {
        return 100;
    }

    @Override
    protected int getLoopCount() {
        return 3;
    }

    @Override
    protected void socketExtraInit(DatagramSocket socket) throws IOException {
        super.socketExtraInit(socket);
        if (socket instanceof MulticastSocket) {
            // A name that cannot be resolved throws UnknownHostException, an IOException, which
            // run() reports as a failure.
            mMcAddress = InetAddress.getByName(MULTICAST_IP_ADDRESS);
            MulticastSocket ms = (MulticastSocket)socket;
            // 组播地址才加入组；设置为单播地址（本机）时直接收发
            if (mMcAddress.isMulticastAddress()) ms.joinGroup(mMcAddress);
        }
    }
}
