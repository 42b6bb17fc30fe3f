/*
 * Runs a phone-side Wi-Fi provisioning flow for a speaker box in six steps: find the box's
 * hotspot, join it, send the home Wi-Fi credentials over TCP as length-prefixed JSON, read back
 * the box serial, rejoin the phone's saved network, then wait for the box's UDP broadcast on that
 * network and answer it by unicast. Each step runs on its own thread under a request id. Three
 * maps record that id's callback, state and thread, and a loop keeps running only while its state
 * entry still matches. notifyUpLayer hands each outcome to the main thread, where
 * connectionNotifyCallbk starts the next step or reports to SmallZhiCallback. execute must run
 * first because it creates the maps, and release tears them down.
 */
package com.talteria.clorisapp.util.smallzhi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.talteria.clorisapp.data.bean.response.RestResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared instance holds both the flow's settings (credentials, network id, box serial) and the
 * bookkeeping for every in-flight request.
 */
public class Smallzhi {

    private static final int searchApTimeout = 15 * 1000;//搜索ap的超时时间

    private static final int connectApTimeout = 30 * 1000;//连接ap的超时时间

    private static final int socketConnTimeout = 5 * 1000;//socket连接超时时间

    private static final int socketRevTimeout = 10 * 1000;//socket读取超时时间

    private static final int reconnectNormalTimeout = 40 * 1000;//普通连接超时时间

    private static final int checkBoxWifiStateTimeout = 50 * 1000;//检查盒子连接对应wifi热点超时时间

    private static final int singleCastSendPort = 10001;//向中控发送单播的udp端口

    private static final int broadcastReceivePort = 20000;//接收中控端自动广播的udp端口

    private static final int sendSingleCastTimeSpan = 1000;//发送单播轮询的时间间隔

    private static final int sendSingleCastTime = 5;//发送单播的次数

    /**
     * Each request id has a single state entry and each loop compares only against its own
     * constant, so the connect and reconnect values can both be 3 without clashing.
     */
    private static final int SEARCH_STATE_SEARCHING = 1;

    private static final int CONNECT_STATE_CONNECTING = 3;

    private static final int RE_CONNECT_NORMAL_WIFI_STATE_CONNECTING = 3;

    private static final int CHECK_BOX_CONNECT_WIFI_STATE_RUNNING = 4;

    /**
     * Maps request id to that step's state. Removing an entry is how a step is cancelled: its loop
     * sees null at the next check and returns.
     */
    private Map<Integer, Integer> mStateMap;

    /**
     * A plain HashMap created in execute. Until then it is null, and addCallBack and
     * removeCallBack quietly do nothing.
     */
    private Map<Integer, ApConnectionNotifyCallbk> mCallbkMap;

    /**
     * Holds the worker thread for each request so cancelRequest and release can interrupt a thread
     * that is sleeping between polls.
     */
    private Map<Integer, Thread> mThreadMap;

    protected SmallZhiCallback mZhiCallback;

    private Context context;

    /**
     * The payload sent to the box. connect() fills it from the saved fields, and Gson serialises
     * it in sendWifiInfoToBox.
     */
    private TranSportInfo tranSportInfo = new TranSportInfo();

    private String phoneNumber = "";

    private String smallzhiId = "";

    /**
     * Set to "" by execute and to null once the hotspot is found, then filled from the box's
     * reply. A non-empty value is what lets the UDP check run after Wi-Fi is restored.
     */
    private String boxSn = null;

    /**
     * Stays -1 unless getWifiInfo finds the phone on Wi-Fi. reConnectNormalWifi uses it to rejoin
     * the saved network.
     */
    private int netWorkId = -1;

    /**
     * Stays -1 when no Wi-Fi was connected. connect() skips the password only when this equals 0,
     * so -1 still sends it.
     */
    private int encryptType = -1;

    /**
     * Static counter behind generateId, so ids stay unique across the process.
     */
    private static int increment_id;

    /**
     * Chooses at CONNECT_AP_SUCCESS whether credentials are written before the reply is read.
     * connect() sets it to true.
     */
    private boolean isSendData = true;

    private String ssid = "";

    private String pass = "";

    /**
     * Records why the hotspot step failed. The flow still rejoins normal Wi-Fi and reports this
     * reason once that succeeds, instead of going on to the UDP check.
     */
    String failedReason = "";

    public static Smallzhi instance;

    private Smallzhi(Context context) {
        this.context = context;
    }

    /**
     * The first caller's Context is kept, and contexts passed on later calls are ignored.
     */
    public static Smallzhi getInstance(Context context) {
        if (instance == null) {
            instance = new Smallzhi(context);
        }
        return instance;
    }


    /**
     * 获取wifi
     */
    void getWifiInfo() {
        // Captures the current network only when Wi-Fi is connected; otherwise the earlier values
        // stay. The SSID read here is replaced by the caller's SSID in execute, while netWorkId
        // and encryptType carry on into connect and the reconnect step.
        if (WifiUtils.isConnectWifi(context)) {
            netWorkId = WifiInfoUtils.getWifiNetWorkId(context);
            ssid = WifiInfoUtils.getWifiSsid(context);
            encryptType = WifiSecurity.getCurrentWifiSecurity(context);
            if ("smallzhi-ap".equals(ssid)) {
                //当前连接的就是ap热点
                return;
            }
        }
    }

    /**
     * 配网的入口
     *
     * @param wifiSsid wifi的账号
     * @param wifiPwd  密码
     * @param loginNum 帐信号
     * @param callback 注册回调
     */
    public void execute(String wifiSsid, String wifiPwd, String loginNum, String loginId, SmallZhiCallback callback) {
        this.mZhiCallback = callback;
        // Must run before ssid and pass are overwritten so the phone's current network id and
        // security type are recorded for the later reconnect.
        getWifiInfo();
        failedReason = "";
        // Clearing the serial means a reconnect callback from an earlier run cannot trigger the
        // UDP check.
        boxSn = "";
        //保存账号密码
        ssid = wifiSsid;
        pass = wifiPwd;
        this.phoneNumber = loginNum;
        this.smallzhiId = loginId;
        //开启wifi扫描
        WifiUtils.startScan(context);
        // New maps drop any bookkeeping from an earlier run. They must exist before connect(),
        // because the add helpers do nothing on null maps.
        mCallbkMap = new HashMap<>();
        mThreadMap = new ConcurrentHashMap<>();
        mStateMap = new ConcurrentHashMap<>();
        connect();
    }

    protected void connect() {
        // An encryption type of 0 leaves the password unset in the payload. Any other value,
        // including -1 when no Wi-Fi was detected, copies it.
        if (encryptType != 0) {
            tranSportInfo.setPassword(pass);
        }
        tranSportInfo.setSSID(ssid);
        tranSportInfo.setEncryptType(encryptType);
        tranSportInfo.setPhoneNumber(phoneNumber);
        tranSportInfo.setUserId(smallzhiId);
        // isSendData is only read later, at CONNECT_AP_SUCCESS, so setting it after starting the
        // search still takes effect.
        startSearchAp(connectionNotifyCallbk);
        isSendData = true;
    }


    /**
     * 搜索ap热点
     *
     * @param callback
     */
    public void startSearchAp(final ApConnectionNotifyCallbk callback) {
        // The callback and state are registered before the thread starts, so the first getState
        // already sees SEARCHING rather than null, which would end the loop at once.
        final int requestId = generateId();
        addCallBack(requestId, callback);
        addState(requestId, SEARCH_STATE_SEARCHING);
        Thread searchThread = new Thread() {
            @Override
            public void run() {
                WifiUtils.startScan(context);
                try {
                    // Gives the scan just requested time to produce results before the first
                    // lookup.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The 15 s timeout is counted from here, after the 2 s wait. About 17 s can pass
                // before SEARCH_NOT_HAVE_AP is sent.
                long start = System.currentTimeMillis();

                long scanStart = 0;
                // Each pass looks up the hotspot, sleeps 1 s on a miss, then rescans if 3 s have
                // passed since the last scan. Because scanStart begins at 0, the first miss
                // rescans at once; later rescans come about every 3 s (t≈1, 4, 7 …).
                while (true) {
                    Integer state = Smallzhi.this.getState(requestId);
                    if (state != null && state == SEARCH_STATE_SEARCHING) {
                        //搜索ap
                        if (WifiUtils.searchWifi(context, "smallzhi-ap")) {
                            notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEARCH_HAVE_AP, null);
                            return;
                        } else {
                            //15秒超时返回
                            if (System.currentTimeMillis() - start >= searchApTimeout) {
                                notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEARCH_NOT_HAVE_AP, null);
                                return;
                            }
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        //每三秒扫描一次wifi
                        long scanCurrentTime = System.currentTimeMillis();
                        if (scanCurrentTime - scanStart >= 3000) {
                            WifiUtils.startScan(context);
                            scanStart = scanCurrentTime;
                        }
                    } else {
                        return;
                    }
                }
            }
        };
        addThread(requestId, searchThread);
        searchThread.start();
    }


    /**
     * 取消请求
     */
    public void cancelRequest(int requesetId) {
        removeCallBack(requesetId);
        removeState(requesetId);
        Thread thread = removeThread(requesetId);
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * 连接ap
     *
     * @param callback
     */
    public void startConnectAp(final ApConnectionNotifyCallbk callback) {
        final int requestId = generateId();
        addCallBack(requestId, callback);
        // The cipher type is read from the hotspot's scan result so the connect request matches
        // how the hotspot is secured.
        final int encrypType = WifiSecurity.getCipherTypeFromScanResult(context, "smallzhi-ap");
        boolean connectSucc = WifiUtils.connectWifi(context, "smallzhi-ap", "12345678", encrypType);

        // A true result only means the system accepted the request. Actually joining the hotspot
        // is confirmed by polling isConnectWifi once per second for up to 30 s.
        if (connectSucc) {
            addState(requestId, CONNECT_STATE_CONNECTING);
            Thread connectApThread = new Thread() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    while (true) {
                        Integer state = Smallzhi.this.getState(requestId);
                        if (state != null && state == CONNECT_STATE_CONNECTING) {
                            if (WifiUtils.isConnectWifi(context, "smallzhi-ap")) {
                                notifyUpLayer(requestId, ApConnectionNotifyCallbk.CONNECT_AP_SUCCESS, null);
                                return;
                            } else {
                                long current = System.currentTimeMillis();
                                if (current - start >= connectApTimeout) {
                                    notifyUpLayer(requestId, ApConnectionNotifyCallbk.CONNECT_AP_TIMEOUT, null);
                                    // Breaking out of the loop ends run(), so the thread stops
                                    // after reporting the timeout.
                                    break;
                                }
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            //取消了
                            return;
                        }
                    }
                }
            };
            connectApThread.start();
            addThread(requestId, connectApThread);
        } else {
            notifyUpLayer(requestId, ApConnectionNotifyCallbk.CONNECT_AP_OPERATE_FAIL, null);
        }
    }

    /**
     * 连接普通wifi 不做检查
     *
     * @param ssid
     * @param netWorkId
     * @return
     */
    public boolean reConnectNormalWifiNotCheck(String ssid, int netWorkId) {
        // Removes the hotspot's saved configuration so the phone does not fall back to it, then
        // asks to join the given network without waiting or reporting.
        WifiUtils.removeWifiConfiguration(context, "smallzhi-ap");
        return WifiUtils.connectToConfigredWifi(context, ssid, netWorkId);
    }
    /**
     * 连接普通wifi
     *
     * @param ssid
     * @param netWorkId
     * @param callback
     */
    public void reConnectNormalWifi(final String ssid, final int netWorkId, final ApConnectionNotifyCallbk callback) {
        // Works like startConnectAp but for the saved network: it drops the hotspot configuration,
        // requests the switch, then polls for the SSID once per second for up to 40 s.
        final int requestId = generateId();
        addCallBack(requestId, callback);
        // Without removing the hotspot configuration, the system could stay on or return to the
        // box's hotspot instead of the home network.
        WifiUtils.removeWifiConfiguration(context, "smallzhi-ap");
        boolean connectSuc = WifiUtils.connectToConfigredWifi(context, ssid, netWorkId);
        if (connectSuc) {
            addState(requestId, RE_CONNECT_NORMAL_WIFI_STATE_CONNECTING);
            Thread reconnectNormalWifiThread = new Thread() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    while (true) {
                        Integer state = Smallzhi.this.getState(requestId);
                        if (state != null && state == RE_CONNECT_NORMAL_WIFI_STATE_CONNECTING) {
                            if (WifiUtils.isConnectWifi(context, ssid)) {
                                notifyUpLayer(requestId, ApConnectionNotifyCallbk.CONNECT_NORMAL_WIFI_SUCCESS, null);
                                return;
                            } else {
                                long current = System.currentTimeMillis();
                                if (current - start >= reconnectNormalTimeout) {
                                    notifyUpLayer(requestId, ApConnectionNotifyCallbk.CONNECT_NORMAL_WIFI_TIMEOUT, null);
                                    break;
                                }
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            //取消了
                            return;
                        }
                    }
                }
            };
            reconnectNormalWifiThread.start();
            addThread(requestId, reconnectNormalWifiThread);
        } else {
            Log.d("WifiUtils", "false lalalalla");
            notifyUpLayer(requestId, ApConnectionNotifyCallbk.CONNECT_NORMAL_WIFI_OPERATE_FAIL, null);
        }
    }

    /**
     * 反馈wifi信息给盒子
     *
     * @param isSend
     * @param transportInfo
     * @param callback
     */
    public void sendWifiInfoToBox(final boolean isSend, final TranSportInfo transportInfo, final ApConnectionNotifyCallbk callback) {
        // Talks to the box over one TCP connection. The connect times out after 5 s and each read
        // after 10 s. The host comes from the "speaker.host" setting, falling back to the loopback
        // address, on port 9099. Each outcome is reported under a code from 9 to 13, which
        // connectionNotifyCallbk follows with a Wi-Fi reconnect.
        final int requestId = generateId();
        addCallBack(requestId, callback);
        Thread sendWifiInfoThread = new Thread() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.setSoTimeout(socketRevTimeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Any failure to connect, whether a timeout or an unreachable host, is
                    // reported as SEND_WIFI_INFO_CONN_TIMEOUT.
                    socket.connect(new InetSocketAddress(RestResponse.setting("speaker.host", "127.0.0.1"), 9099), socketConnTimeout);
                } catch (Exception e) {
                    notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEND_WIFI_INFO_CONN_TIMEOUT, null);
                    return;
                }
                DataOutputStream outputStream = null;
                DataInputStream inputStream = null;
                ByteArrayOutputStream baos = null;
                try {
                    // The frame is a 4-byte big-endian length written by writeInt, then the UTF-8
                    // JSON. With isSend false the method only waits for the box's reply.
                    if (isSend) {
                        byte[] buffer = new Gson().toJson(transportInfo).getBytes("UTF-8");
                        outputStream = new DataOutputStream(socket.getOutputStream());
                        outputStream.writeInt(buffer.length);
                        outputStream.write(buffer);
                        outputStream.flush();
                    }
                    inputStream = new DataInputStream(socket.getInputStream());
                    // The reply uses the same framing. The 4-byte length is read first, then
                    // 1024-byte chunks until at least that many bytes have arrived or the stream
                    // ends. A 300-byte reply usually ends after one chunk.
                    int size = inputStream.readInt();
                    baos = new ByteArrayOutputStream();
                    int length = 0;
                    int temp = -1;
                    byte[] data = new byte[1024];
                    while ((temp = inputStream.read(data)) != -1) {
                        baos.write(data, 0, temp);
                        length += temp;
                        if (length >= size) {
                            break;
                        }
                    }
                    baos.flush();
                    // Only the first size bytes are decoded. If the stream ends early, this throws
                    // before parsing and the outer catch reports SEND_WIFI_INFO_OTHER_EXCEPTION.
                    String josn = new String(baos.toByteArray(), 0, size);
                    try {
                        TranSportInfo info = new Gson().fromJson(josn, TranSportInfo.class);
                        // Only a reply whose state code equals 801 counts as success. Its parsed
                        // info is passed up so the box serial can be stored.
                        if (info.getStateCode() == 801) {
                            notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEND_WIFI_INFO_SUCCESS, info);
                        } else {
                            notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEND_WIFI_INFO_DATA_ERROR, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEND_WIFI_INFO_DATA_ERROR, null);
                    }
                } catch (SocketTimeoutException e) {
                    notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEND_WIFI_INFO_REV_TIMEOUT, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEND_WIFI_INFO_OTHER_EXCEPTION, null);
                } finally {
                    try {
                        outputStream.close();
                    } catch (Exception e) {

                    }
                    try {
                        inputStream.close();
                    } catch (Exception e) {

                    }
                    try {
                        baos.close();
                    } catch (Exception e) {

                    }
                }

                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        sendWifiInfoThread.start();
        addThread(requestId, sendWifiInfoThread);
    }

    /**
     * 检查音箱连接wifi的状态
     *
     * @param callback
     */
    public void checkBoxConnectWifiState(final ApConnectionNotifyCallbk callback) {
        if (TextUtils.isEmpty(boxSn)) {
            callback.onEvent(ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_DATA_ERROR, "boxSn is null");
            return;
        }
        final int requestId = generateId();
        addCallBack(requestId, callback);
        addState(requestId, CHECK_BOX_CONNECT_WIFI_STATE_RUNNING);
        Thread checkBoxConnectThread = new Thread() {
            @Override
            public void run() {
                AsyncUdpReceiver receiver = null;
                AsyncUdpSender sender = null;
                try {
                    long start = System.currentTimeMillis();
                    receiver = new AsyncUdpReceiver(context, broadcastReceivePort);
                    sender = new AsyncUdpSender(singleCastSendPort);
                    ArrayList<ByteBuffer> buffers = new ArrayList<>();
                    long lastPostTime = 0;
                    int count = 0;
                    InetAddress address = null;
                    while (true) {
                        Integer state = Smallzhi.this.getState(requestId);
                        if (state != null && state == CHECK_BOX_CONNECT_WIFI_STATE_RUNNING) {
                            // Phase two starts once the box address is known. The receiver is
                            // closed and dropped because no more broadcasts are needed.
                            if (address != null) {
                                if (sender != null) {
                                    if (receiver != null) {
                                        receiver.close();
                                    }
                                    if (sender.isClosed()) {
                                        if (receiver != null) {
                                            receiver.close();
                                        }
                                        if (sender != null) {
                                            sender.close();
                                        }
                                        notifyUpLayer(requestId, ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_ERROR, "sender is closed");
                                        return;
                                    }
                                    // Sends a round at most once per second, with each round
                                    // sending the same datagram twice. With 500 ms sleeps the
                                    // rounds fall about 1–1.5 s apart, so after the 5th round
                                    // (roughly 4–6 s) it reports OK with the serial.
                                    if (System.currentTimeMillis() - lastPostTime >= sendSingleCastTimeSpan) {
                                        ConnectWifiStateInfo connectWifiStateInfo = new ConnectWifiStateInfo();
                                        connectWifiStateInfo.setBoxSn(boxSn);
                                        connectWifiStateInfo.setErrorCode(810);
                                        // Tells the box the phone's address on the shared network.
                                        connectWifiStateInfo.setAssistantIp(getLocalAddress());
                                        //发送两次udp
                                        sender.send(new Gson().toJson(connectWifiStateInfo).getBytes(), address);
                                        sender.send(new Gson().toJson(connectWifiStateInfo).getBytes(), address);
                                        lastPostTime = System.currentTimeMillis();
                                        count++;
                                        if (count >= sendSingleCastTime) {
                                            //已发送5次单播
                                            if (sender != null) {
                                                sender.close();
                                            }
                                            notifyUpLayer(requestId, ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_OK, boxSn);
                                            return;
                                        }
                                    }
                                    receiver = null;
                                }
                            } else {
                                if (receiver != null) {
                                    if (receiver.isClosed()) {
                                        if (sender != null) {
                                            sender.close();
                                        }
                                        if (receiver != null) {
                                            receiver.close();
                                        }
                                        notifyUpLayer(requestId, ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_ERROR, "receiver is closed");
                                        return;
                                    }
                                    // Reads any queued datagrams into the reused buffers. Only the
                                    // first broadcast whose serial matches and whose IP is
                                    // non-empty sets the address; the rest of the batch is
                                    // skipped.
                                    int readSize = receiver.receiver(buffers);
                                    for (int index = 0; index < readSize; index++) {
                                        if (address != null) {
                                            break;
                                        }
                                        ByteBuffer byteBuffer = buffers.get(index);
                                        // The receiver leaves position at the end of the bytes it
                                        // wrote, so bytes 0 to position are the datagram text.
                                        int position = byteBuffer.position();
                                        byte[] bytes = byteBuffer.array();
                                        try {
                                            String boxInfoStr = new String(bytes, 0, position);
                                            ConnectWifiStateInfo connectWifiStateInfo = new Gson().fromJson(boxInfoStr, ConnectWifiStateInfo.class);
                                            String replySn = connectWifiStateInfo.getBoxSn();
                                            if (boxSn.equals(replySn) && !TextUtils.isEmpty(connectWifiStateInfo.getBoxIp())) {
                                                address = InetAddress.getByName(connectWifiStateInfo.getBoxIp());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Clearing resets each position to 0 so the next receive fills
                                    // the buffers from the start.
                                    for (ByteBuffer buffer : buffers) {
                                        buffer.clear();
                                    }
                                }
                            }
                            long currentTime = System.currentTimeMillis();
                            // The 50 s timeout applies only while no address has been found. Once
                            // unicasting has begun, the flow ends through the send count instead.
                            if (address == null && currentTime - start >= checkBoxWifiStateTimeout) {
                                if (receiver != null) {
                                    receiver.close();
                                }
                                if (sender != null) {
                                    sender.close();
                                }
                                notifyUpLayer(requestId, ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_TIMEOUT, null);
                                return;
                            } else {
                                try {
                                    Thread.sleep(500L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            //取消了
                            if (receiver != null) {
                                receiver.close();
                            }
                            if (sender != null) {
                                sender.close();
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyUpLayer(requestId, ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_ERROR, String.valueOf(e));
                } finally {
                    if (receiver != null) {
                        receiver.close();
                    }
                    if (sender != null) {
                        sender.close();
                    }
                }
            }
        };
        checkBoxConnectThread.start();
        addThread(requestId, checkBoxConnectThread);
    }

    /**
     * 向音箱发送wifi信息
     *
     * @param transportInfo
     * @param connectionNotifyCallbk
     */
    public void sendWifiInfoToBox(TranSportInfo transportInfo, ApConnectionNotifyCallbk connectionNotifyCallbk) {
        sendWifiInfoToBox(true, transportInfo, connectionNotifyCallbk);
    }

    /**
     * After this the maps are null. Running loops see a null state and return, add calls do
     * nothing, and queued notifications find no callback, so nothing more reaches callers until
     * execute creates new maps.
     */
    public synchronized void release() {
        if (mCallbkMap != null) {
            mCallbkMap.clear();
        }
        mCallbkMap = null;

        if (mStateMap != null) {
            mStateMap.clear();
        }
        mStateMap = null;

        if (mThreadMap != null) {
            // ConcurrentHashMap iterators are weakly consistent, so removing keys while looping
            // over keySet does not throw.
            for (int id : mThreadMap.keySet()) {
                cancelThread(id);
                mThreadMap.remove(id);
            }
        }
        mThreadMap = null;
    }

    private void cancelThread(int id) {
        Thread thread = removeThread(id);
        if (thread != null) {
            thread.interrupt();
        }
    }


    /**
     * Posts to the main looper, so every ApConnectionNotifyCallbk event runs on the UI thread. The
     * callback is removed before it runs, so any later notification for the same id finds none and
     * a request reports at most once.
     */
    private synchronized void notifyUpLayer(final int requestId, final int code, final Object obj) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ApConnectionNotifyCallbk callbk = removeCallBack(requestId);
                removeState(requestId);
                removeThread(requestId);
                if (callbk != null) {
                    callbk.onEvent(code, obj);
                }
            }
        });
    }


    private void addCallBack(int requestId, ApConnectionNotifyCallbk callbk) {
        if (mCallbkMap != null) {
            mCallbkMap.put(requestId, callbk);
        }
    }

    private ApConnectionNotifyCallbk removeCallBack(int requestId) {
        ApConnectionNotifyCallbk callbk = null;
        if (mCallbkMap != null) {
            callbk = mCallbkMap.remove(requestId);
        }
        return callbk;
    }

    private void addState(int requestId, int state) {
        if (mStateMap != null) {
            mStateMap.put(requestId, state);
        }
    }

    private Integer removeState(int requestId) {
        Integer state = null;
        if (mStateMap != null) {
            state = mStateMap.remove(requestId);
        }
        return state;
    }

    private Integer getState(int requestId) {
        Integer state = null;
        if (mStateMap != null) {
            state = mStateMap.get(requestId);
        }
        return state;
    }

    private void addThread(int requestId, Thread thread) {
        if (mThreadMap != null) {
            mThreadMap.put(requestId, thread);
        }
    }

    private Thread removeThread(int requestId) {
        Thread thread = null;
        if (mThreadMap != null) {
            thread = mThreadMap.remove(requestId);
        }
        return thread;
    }

    private Thread getThread(int requestId) {
        Thread thread = null;
        if (mThreadMap != null) {
            thread = mThreadMap.get(requestId);
        }
        return thread;
    }


    private ApConnectionNotifyCallbk getCallBack(int requestId) {
        ApConnectionNotifyCallbk callbk = null;
        if (mCallbkMap != null) {
            callbk = mCallbkMap.get(requestId);
        }
        return callbk;
    }

    private String getLocalAddress() {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int wifiIp = wifiInfo.getIpAddress();

            byte[] wifiIpBytes = new byte[4];

            wifiIpBytes[0] = (byte) (wifiIp & 0xFF);
            wifiIpBytes[1] = (byte) ((wifiIp >> 8) & 0xFF);
            wifiIpBytes[2] = (byte) ((wifiIp >> 16) & 0xFF);
            wifiIpBytes[3] = (byte) ((wifiIp >> 24) & 0xFF);

            InetAddress address = InetAddress.getByAddress(wifiIpBytes);
            return address.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    /**
     * Pre-increment makes the first id 1. Being static and synchronized, it gives distinct ids to
     * threads calling at the same time.
     */
    private static synchronized int generateId() {
        return ++increment_id;
    }

    /**
     * Event codes 1–17 are grouped by step. Codes 9 to 13 cover every outcome of the TCP send
     * step, and connectionNotifyCallbk relies on that contiguous range.
     */
    public static interface ApConnectionNotifyCallbk {
        public static final int SEARCH_HAVE_AP = 1;//搜索到ap
        public static final int SEARCH_NOT_HAVE_AP = 2;//未搜索到ap
        public static final int CONNECT_AP_OPERATE_FAIL = 3;//连接ap的操作未生效
        public static final int CONNECT_AP_SUCCESS = 4;//连接ap成功
        public static final int CONNECT_AP_TIMEOUT = 5;//连接ap超时
        public static final int CONNECT_NORMAL_WIFI_OPERATE_FAIL = 6;//恢复连接普通wifi的操作未生效
        public static final int CONNECT_NORMAL_WIFI_SUCCESS = 7;//连接普通wifi成功
        public static final int CONNECT_NORMAL_WIFI_TIMEOUT = 8;//连接普通wifi的超时
        public static final int SEND_WIFI_INFO_SUCCESS = 9;//连接成功并返回中控的sn号
        public static final int SEND_WIFI_INFO_CONN_TIMEOUT = 10;//socket连接超时
        public static final int SEND_WIFI_INFO_REV_TIMEOUT = 11;//数据读取超时
        public static final int SEND_WIFI_INFO_DATA_ERROR = 12;//数据解析异常
        public static final int SEND_WIFI_INFO_OTHER_EXCEPTION = 13;//其他异常
        public static final int CHECK_BOX_CONNECT_WIFI_STATE_OK = 14;//音箱连接上wifi并且正常配网
        public static final int CHECK_BOX_CONNECT_WIFI_STATE_ERROR = 15;//检查音箱连接wifi发生异常
        public static final int CHECK_BOX_CONNECT_WIFI_STATE_TIMEOUT = 16;//等待音箱连接wifi超时
        public static final int CHECK_BOX_CONNECT_WIFI_STATE_DATA_ERROR = 17;//请先连接中控

        public void onEvent(int code, Object obj);
    }

    /**
     * 回调监听
     */
    private ApConnectionNotifyCallbk connectionNotifyCallbk = new ApConnectionNotifyCallbk() {
        @Override
        public void onEvent(int code, Object obj) {
            // Drives the whole flow from one callback: found hotspot → connect to it → send
            // credentials → rejoin normal Wi-Fi → UDP check → success or error. For example, after
            // a read timeout (11) the error is reported and then the reconnect runs. Its success
            // finds boxSn null and failedReason empty, so nothing more is reported.
            switch (code) {
                case ApConnectionNotifyCallbk.SEARCH_HAVE_AP:
                    startConnectAp(connectionNotifyCallbk);
                    // Resetting the serial here means only a reply from this run's send step can
                    // allow the UDP check.
                    boxSn = null;
                    break;
                case ApConnectionNotifyCallbk.SEARCH_NOT_HAVE_AP:
                    mZhiCallback.error("未找到热点");
                    break;
                case ApConnectionNotifyCallbk.CONNECT_AP_OPERATE_FAIL:
                    failedReason = "连接热点操作失败";
                    // The hotspot join failed, so the reason is saved and the phone is returned to
                    // its saved network. CONNECT_NORMAL_WIFI_SUCCESS then reports that reason.
                    reConnectNormalWifi(ssid, netWorkId, connectionNotifyCallbk);
                    break;
                case ApConnectionNotifyCallbk.CONNECT_AP_SUCCESS:
                    // With isSendData false, the box's reply is only read, so no credentials are
                    // written.
                    if (isSendData) {
                        sendWifiInfoToBox(tranSportInfo, connectionNotifyCallbk);
                    } else {
                        sendWifiInfoToBox(false, null, connectionNotifyCallbk);
                    }
                    break;
                case ApConnectionNotifyCallbk.CONNECT_AP_TIMEOUT:
                    failedReason = "连接热点超时";
                    reConnectNormalWifi(ssid, netWorkId, connectionNotifyCallbk);
                    break;
                case ApConnectionNotifyCallbk.CONNECT_NORMAL_WIFI_OPERATE_FAIL:
                    mZhiCallback.error("恢复网络操作失败");
                    break;
                case ApConnectionNotifyCallbk.CONNECT_NORMAL_WIFI_SUCCESS:
                    //确认音箱连接wifi的状态
                    if (!TextUtils.isEmpty(boxSn)) {
                        checkBoxConnectWifiState(connectionNotifyCallbk);
                    } else if (!TextUtils.isEmpty(failedReason)) {
                        mZhiCallback.error(failedReason);
                        failedReason = "";
                    }
                    break;
                case ApConnectionNotifyCallbk.CONNECT_NORMAL_WIFI_TIMEOUT:
                    mZhiCallback.error("恢复网络超时");
                    break;
                case ApConnectionNotifyCallbk.SEND_WIFI_INFO_SUCCESS:
                    TranSportInfo transportInfo = (TranSportInfo) obj;
                    // Only stores the serial. The reconnect that follows comes from the range
                    // check after the switch.
                    boxSn = transportInfo.getBoxSn();
                    break;
                case ApConnectionNotifyCallbk.SEND_WIFI_INFO_CONN_TIMEOUT:
                    mZhiCallback.error("Socket连接超时");
                    break;
                case ApConnectionNotifyCallbk.SEND_WIFI_INFO_REV_TIMEOUT:
                    mZhiCallback.error("数据读取超时");
                    break;
                case ApConnectionNotifyCallbk.SEND_WIFI_INFO_DATA_ERROR:
                    mZhiCallback.error("数据解析异常");
                    break;
                case ApConnectionNotifyCallbk.SEND_WIFI_INFO_OTHER_EXCEPTION:
                    mZhiCallback.error("连接断开或其它异常");
                    break;
                case ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_OK:
                    // A saved failure reason still wins over a successful check, so success is
                    // reported only when no earlier step failed.
                    if (!TextUtils.isEmpty(failedReason)) {
                        mZhiCallback.error(failedReason);
                        failedReason = "";
                    } else {
                        mZhiCallback.success("sn:" + boxSn);
                    }
                    break;
                case ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_ERROR:
                    mZhiCallback.error("检查音箱连接状态操作失败");
                    break;
                case ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_TIMEOUT:
                    mZhiCallback.error("等待超时");
                    break;
            }
            // Every outcome of the send step, success or error, leaves the phone on the box's
            // hotspot, so each one is followed by a reconnect to the saved network.
            if (code >= ApConnectionNotifyCallbk.SEND_WIFI_INFO_SUCCESS && code <= ApConnectionNotifyCallbk.SEND_WIFI_INFO_OTHER_EXCEPTION) {
                reConnectNormalWifi(ssid, netWorkId, connectionNotifyCallbk);
            }
        }
    };
}
