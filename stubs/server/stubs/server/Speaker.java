// Stand-in for the Smallzhi smart speaker in Wi-Fi setup mode (a device): its config port and its UDP hello, on 127.0.0.1.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * 配网状态的小智音箱：在 9099 端口收手机经它的热点发来的 wifi 信息（4 字节长度 + JSON：SSID、password、encryptType、
 * phoneNumber、userId），回 4 字节长度 + {"stateCode":801,"boxSn":序列号}；然后连上那个 wifi，每 500 ms 向 20000 端口
 * 广播 {"boxSn","boxIp"}（广播地址换成本机），直到在 10001 端口收到手机单播的 {"boxSn","errorCode":810,"assistantIp"}。
 */
public class Speaker extends Thread {
    private final String boxSn;
    private final ServerSocket config;
    /** 手机发来的 wifi 信息、手机的确认（810） */
    public volatile JsonObject wifi, confirmed;

    public Speaker(String boxSn) throws IOException {
        this.boxSn = boxSn;
        config = new ServerSocket(9099, 1, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
    }

    @Override
    public void run() {
        try (Socket phone = config.accept(); DatagramSocket udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 10001))) {
            DataInputStream in = new DataInputStream(phone.getInputStream());
            byte[] info = new byte[in.readInt()];
            in.readFully(info);
            wifi = JsonParser.parseString(new String(info, StandardCharsets.UTF_8)).getAsJsonObject();
            System.out.println("[speaker] <- " + wifi);
            JsonObject answer = CloudServer.obj("boxSn", boxSn);
            answer.addProperty("stateCode", 801);
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            DataOutputStream os = new DataOutputStream(phone.getOutputStream());
            os.writeInt(out.length);
            os.write(out);
            os.flush();
            // 连上手机的 wifi 后广播自己，等手机确认
            JsonObject hello = CloudServer.obj("boxSn", boxSn);
            hello.addProperty("boxIp", "127.0.0.1");
            byte[] helloBytes = hello.toString().getBytes(StandardCharsets.UTF_8);
            udp.setSoTimeout(500);
            byte[] buf = new byte[1024];
            while (confirmed == null && !config.isClosed()) {
                udp.send(new DatagramPacket(helloBytes, helloBytes.length, InetAddress.getByName("127.0.0.1"), 20000));
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    udp.receive(p);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                JsonObject m = JsonParser.parseString(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
                System.out.println("[speaker] <- " + m);
                if (boxSn.equals(CloudServer.str(m, "boxSn")) && "810".equals(CloudServer.str(m, "errorCode"))) {
                    confirmed = m;
                }
            }
        } catch (IOException e) {
            if (!config.isClosed()) e.printStackTrace();
        }
    }

    public void finish() {
        try {
            config.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
