// Stand-in for a new gateway (hub) in join mode (a device): the UDP handshake on 127.0.0.1.
package stubs.server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * 入网状态的网关：每秒发 "hi:&lt;hostId&gt;"，收到 "mb:地址,端口,版本" 回 "hver:&lt;硬件版本&gt;"，
 * 收到 "mc:用户,密码" 回 "ok"，收到 "mn:名字" 后入网完成。组播式（MC）收 7927、发往 8099；广播式（BC）收 1235、发往 8009，
 * 组播/广播地址都换成本机。
 */
public class Gateway extends Thread {
    final String hostId;
    private final String hver;
    private final int listenPort, appPort;
    private volatile boolean running = true;
    /** 网关收到的 MQTT 设置：mb、mc、mn 三条的内容 */
    public volatile String broker, credentials, mqttName;

    public Gateway(String hostId, String hver, boolean multicast) {
        this.hostId = hostId;
        this.hver = hver;
        this.listenPort = multicast ? 7927 : 1235;
        this.appPort = multicast ? 8099 : 8009;
        setDaemon(true);
    }

    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", listenPort))) {
            socket.setSoTimeout(1000);
            InetAddress app = InetAddress.getByName("127.0.0.1");
            byte[] buf = new byte[1024];
            while (running && mqttName == null) {
                if (broker == null) send(socket, "hi:" + hostId, app, appPort);
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(in);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String msg = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8).trim();
                System.out.println("[gateway] <- " + msg);
                String body = msg.substring(msg.indexOf(':') + 1);
                if (msg.startsWith("mb:") && broker == null) {
                    broker = body;
                    send(socket, "hver:" + hver, in.getAddress(), in.getPort());
                } else if (msg.startsWith("mc:") && broker != null && credentials == null) {
                    credentials = body;
                    send(socket, "ok", in.getAddress(), in.getPort());
                } else if (msg.startsWith("mn:") && credentials != null) {
                    mqttName = body;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void send(DatagramSocket socket, String text, InetAddress to, int port) throws java.io.IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(b, b.length, to, port));
    }

    public void finish() {
        running = false;
    }
}
