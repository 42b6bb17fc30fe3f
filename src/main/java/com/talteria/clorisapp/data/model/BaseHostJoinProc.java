/*
 * Runs a one-shot UDP join handshake on its own thread. It waits for a host to announce itself
 * with "hi:<hostid>", then sends that host the broker address, the credentials and an MQTT name,
 * and reports the result through HostJoinCallback. Subclasses supply the socket, the three packet
 * builders, the repeat count and the gap between repeats. socketExtraInit runs right after the
 * socket is created, and joinHostRelease runs just before it is closed. The callback must be set
 * before start(), because the success path and every error path call it.
 */
package com.talteria.clorisapp.data.model;

import android.text.TextUtils;

import com.talteria.clorisapp.util.common.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public abstract class BaseHostJoinProc extends Thread {

    private static final String TAG = "HostJoinProcBC";

    private String edition;
    private String address;
    private String port;
    private String user;
    private String pass;
    private String mqttName;
    private HostJoinCallback mHostJoinCallback = null;
    /**
     * Only the thread stored here may keep looping; the field is volatile so that a stopThread()
     * call from another thread is seen by run().
     */
    private volatile Thread blinker;
    private DatagramSocket mDatagramSocket = null;
    private String hostid;

    public BaseHostJoinProc(String edition, String address, String port, String user, String pass, String mqttName) {
        this.edition = edition;
        this.address = address;
        this.port = port;
        this.user = user;
        this.pass = pass;
        this.mqttName = mqttName;
    }

    /**
     * Closing the socket makes a blocked receive() throw; because blinker no longer matches, run()
     * exits without reporting an error.
     */
    public void stopThread() {
        this.blinker = null;
        if (mDatagramSocket != null) {
            mDatagramSocket.close();
        }
    }

    public void setJoinCallback(HostJoinCallback callback) {
        this.mHostJoinCallback = callback;
    }


    /**
     * Reads up to two datagrams looking for "hver:<version>" and returns the text after the colon,
     * or null if neither matches; for example, "hver:2.1" gives "2.1". A timeout propagates to
     * run().
     */
    private String receiveHver(DatagramPacket pack) throws IOException {
        for(int i = 0; i < 2; i++) {
            String dataStr;
            if (mDatagramSocket != null) {
                mDatagramSocket.receive(pack);
            }
            dataStr = new String(pack.getData(), 0, pack.getLength(), "GBK").trim();
            String[] str2 = dataStr.split(":");
            if(str2.length > 1 && !TextUtils.isEmpty(str2[1])) {
                if(TextUtils.equals(str2[0], "hver"))
                    return str2[1];
            }
        }
        return null;
    }

    /**
     * Blocks for one reply and returns its trimmed text; run() ignores the text and uses only the
     * wait.
     */
    private String receiveAck(DatagramPacket pack) throws IOException {
        String dataStr;
        if (mDatagramSocket != null) {
            mDatagramSocket.receive(pack);
        }
        dataStr = new String(pack.getData(), 0, pack.getLength(), "GBK").trim();
        return dataStr;
    }

    @Override
    public void run() {
        Thread thisThread = Thread.currentThread();
        blinker = thisThread;
        DatagramPacket rcvPack;

        byte[] buf = new byte[1024];
        String dataStr;
        InetAddress sendaddr;
        String host_hver = null;

        try {
            if(mDatagramSocket == null){
                mDatagramSocket = createSocket();
                // Every receive waits at most 30,000 ms. A timeout at any step lands in the
                // SocketTimeoutException branch, and the loop goes back to waiting for a fresh
                // "hi".
                mDatagramSocket.setSoTimeout(30000);
                socketExtraInit(mDatagramSocket);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            blinker = null;
            mHostJoinCallback.onReponse("添加主机过程中发生错误，请重新添加", null, false);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            blinker = null;
            mHostJoinCallback.onReponse("添加主机过程中发生错误，请重新添加", null, false);
            return;
        }

        hostid = "";

        while (blinker == thisThread) {
            rcvPack = new DatagramPacket(buf, buf.length);

            try {
                if (mDatagramSocket != null) {
                    mDatagramSocket.receive(rcvPack);
                }
                if (rcvPack == null) {
                    continue;
                }
                dataStr = new String(rcvPack.getData(), 0, rcvPack.getLength()).trim();
                Logger.log(TAG,"[INIT]udp response:" + dataStr);
                sendaddr = rcvPack.getAddress();
                Logger.log(TAG,"host ip:" + sendaddr.getHostAddress() + ",port:" +  rcvPack.getPort());

                // only a "hi:<hostid>" message starts the join
                String[] str = dataStr.split(":");
                // "hi:abc" sets hostid to "abc"; "hi:a:b" splits into three parts and is skipped.
                if (str.length != 2 || !str[0].equals("hi")) {
                    continue;
                }
                hostid = str[1];
                Logger.log(TAG, "hostid:" + hostid);

                // Each message is sent getLoopCount() times, getSleepTime() ms apart, and then the
                // thread waits for the host's reply before the next step.
                DatagramPacket pack1 = createBrokerPacket(String.format("mb:%s,%s,%s", address, port, edition), sendaddr);
                for (int i = 0; i < getLoopCount(); i++) {
                    mDatagramSocket.send(pack1);
                    Thread.sleep(getSleepTime());
                }

                // Null when neither of the two datagrams is an hver reply, and that null is passed
                // on to the callback.
                host_hver = receiveHver(rcvPack);

                Thread.sleep(1000);

                DatagramPacket pack2 = createCredentialsPacket(String.format("mc:%s,%s", user, pass), sendaddr);
                for (int i = 0; i < getLoopCount(); i++) {
                    mDatagramSocket.send(pack2);
                    Thread.sleep(getSleepTime());
                }

                receiveAck(rcvPack);

                Thread.sleep(1000);

                DatagramPacket pack3 = createMqttNamePacket(String.format("mn:%s", mqttName), sendaddr);
                for (int i = 0; i < getLoopCount(); i++) {
                    mDatagramSocket.send(pack3);
                    Thread.sleep(getSleepTime());
                }

                // Ends the loop after a single successful join.
                mHostJoinCallback.onReponse(hostid, host_hver, true);
                break;
            } catch (SocketTimeoutException e) {
                Logger.log(TAG,"recv timeout, wait for join start...");
            } catch (Exception e) {
                // After stopThread() the closed socket throws here and the loop ends silently;
                // otherwise the failure is reported, with the error text in the hostid position.
                if (blinker != thisThread) {
                    break;
                }
                e.printStackTrace();
                mHostJoinCallback.onReponse("添加主机过程中发生错误，请重新添加", null, false);
                break;
            }
        }

        // Reached after success, failure or a stop; an early return from socket creation skips it.
        joinHostRelease(mDatagramSocket);
        mDatagramSocket.close();
        blinker = null;

        Logger.log(TAG, "HostJoinProc finish!!!");
    }

    protected abstract DatagramSocket createSocket() throws IOException;
    protected abstract DatagramPacket createBrokerPacket(String content, InetAddress address);
    protected abstract DatagramPacket createCredentialsPacket(String content, InetAddress address);
    protected abstract DatagramPacket createMqttNamePacket(String content, InetAddress address);
    protected abstract int getSleepTime();
    protected abstract int getLoopCount();

    protected void socketExtraInit(DatagramSocket socket) throws IOException {}
    protected void joinHostRelease(DatagramSocket socket) {}
}
