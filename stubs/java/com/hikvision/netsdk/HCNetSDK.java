package com.hikvision.netsdk;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Hikvision HCNetSDK (LAN camera/DVR SDK): only the members this app calls. There is
 * no camera here: any address with a user name logs in to a simulated camera with one channel
 * (channel 1) and gets a user id. For a logged-in user a preview sends a header block (type 1) and
 * then a generated stream block (type 2) every 100 ms; voice talk sends an 8 kHz 16-bit PCM tone
 * (500 Hz) every 100 ms and takes what is sent; playback by time, once started (PLAYSTART), sends a
 * header and then the span in 10 blocks, its position reaching 100 with the last. The header blocks
 * are text naming what was opened, not a real stream header. Any stop call closes the handle it is
 * given and ends its sending. Data comes from the stand-in's own thread, as it would from the native
 * library. A call with an unknown user id fails (-1 or false) with NOT_LOGGED_IN, one with a handle
 * that is not open with NOT_OPEN.
 */
public class HCNetSDK {

    /**
     * 替身自定的错误码：没有登录的设备
     */
    public static final int NOT_LOGGED_IN = 1;
    /**
     * 替身自定的错误码：句柄没有打开
     */
    public static final int NOT_OPEN = 2;

    private static final int BLOCK_MS = 100;
    private static final int PLAYBACK_BLOCKS = 10;

    private static final HCNetSDK INSTANCE = new HCNetSDK();

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "hcnetsdk-stand-in");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final AtomicInteger nextUserId = new AtomicInteger();
    private final AtomicInteger nextHandle = new AtomicInteger();
    private final Set<Integer> users = ConcurrentHashMap.newKeySet();
    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();

    private volatile int lastError;

    /**
     * 一个打开的预览、对讲或回放（对讲没有头）
     */
    private static class Session {
        String header;
        RealPlayCallBack realPlay;
        VoiceDataCallBack voice;
        PlaybackCallBack playback;
        ScheduledFuture<?> sending;
        int sent;
        volatile int pos;
    }

    public static HCNetSDK getInstance() {
        return INSTANCE;
    }

    public boolean NET_DVR_Init() {
        lastError = 0;
        return true;
    }

    public boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
        return true;
    }

    public boolean NET_DVR_SetConnectTime(int timeoutMs) {
        return true;
    }

    public int NET_DVR_GetLastError() {
        return lastError;
    }

    public int NET_DVR_Login_V30(String ip, int port, String user, String password, NET_DVR_DEVICEINFO_V30 deviceInfo) {
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(user)) {
            return noDevice();
        }
        if (deviceInfo != null) {
            deviceInfo.byChanNum = 1;
            deviceInfo.byStartChan = 1;
        }
        int userId = nextUserId.getAndIncrement();
        users.add(userId);
        return userId;
    }

    private int noDevice() {
        lastError = NOT_LOGGED_IN;
        return -1;
    }

    private int open(int userId, Session session) {
        if (!users.contains(userId)) {
            return noDevice();
        }
        int handle = nextHandle.getAndIncrement();
        sessions.put(handle, session);
        return handle;
    }

    private Session session(int handle) {
        Session session = sessions.get(handle);
        if (session == null) {
            lastError = NOT_OPEN;
        }
        return session;
    }

    private boolean close(int handle) {
        Session session = sessions.remove(handle);
        if (session == null) {
            lastError = NOT_OPEN;
            return false;
        }
        synchronized (session) {
            if (session.sending != null) {
                session.sending.cancel(false);
                session.sending = null;
            }
        }
        return true;
    }

    private void startSending(final int handle, final Session session) {
        synchronized (session) {
            if (session.sending != null) {
                return;
            }
            session.sending = TIMER.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        send(handle, session);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }, 0, BLOCK_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 每 100 ms 一块：先头，再码流（回放发完 10 块即止），对讲为音频
     */
    private static void send(int handle, Session session) {
        synchronized (session) {
            if (session.sending == null) {
                return;
            }
            if (session.header == null) {
                byte[] pcm = tone(session.sent++);
                if (session.voice != null) {
                    session.voice.fVoiceDataCallBack(handle, pcm, pcm.length, 1);
                }
                return;
            }
            byte[] data = session.sent == 0 ? session.header.getBytes() : block(session.sent);
            int dataType = session.sent == 0 ? 1 : 2;
            if (session.realPlay != null) {
                session.realPlay.fRealDataCallBack(handle, dataType, data, data.length);
            } else if (session.playback != null) {
                session.playback.fPlayDataCallBack(handle, dataType, data, data.length);
            }
            if (session.sent > 0 && session.playback != null) {
                session.pos = session.sent * 100 / PLAYBACK_BLOCKS;
                if (session.pos >= 100) {
                    session.sending.cancel(false);
                }
            }
            session.sent++;
        }
    }

    /**
     * 码流块：第 n 块的字节从 n 起递增
     */
    private static byte[] block(int n) {
        byte[] data = new byte[1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (n + i);
        }
        return data;
    }

    /**
     * 100 ms 的 8 kHz 16 位 PCM（小端）500 Hz 音，接着第 n 块之前的相位
     */
    private static byte[] tone(int n) {
        byte[] pcm = new byte[1600];
        for (int i = 0; i < pcm.length / 2; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 500 * (n * 800 + i) / 8000.0));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    private static String time(NET_DVR_TIME t) {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", t.dwYear, t.dwMonth, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
    }

    public int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack callBack, boolean blocked) {
        Session session = new Session();
        session.header = "stand-in preview: channel " + clientInfo.lChannel + ", link mode " + clientInfo.lLinkMode;
        session.realPlay = callBack;
        int handle = open(userId, session);
        if (handle != -1) {
            startSending(handle, session);
        }
        return handle;
    }

    public boolean NET_DVR_StopRealPlay(int realHandle) {
        return close(realHandle);
    }

    public int NET_DVR_StartVoiceCom_MR_V30(int userId, int voiceChannel, VoiceDataCallBack callBack) {
        Session session = new Session();
        session.voice = callBack;
        int handle = open(userId, session);
        if (handle != -1) {
            startSending(handle, session);
        }
        return handle;
    }

    public boolean NET_DVR_StopVoiceCom(int voiceComHandle) {
        return close(voiceComHandle);
    }

    /**
     * 摄像头收下发来的音频（对讲句柄才收）
     */
    public boolean NET_DVR_VoiceComSendData(int voiceComHandle, byte[] data, int dataLength) {
        Session session = session(voiceComHandle);
        if (session != null && session.header != null) {
            lastError = NOT_OPEN;
        }
        return session != null && session.header == null;
    }

    public int NET_DVR_PlayBackByTime(int userId, int channel, NET_DVR_TIME start, NET_DVR_TIME end) {
        Session session = new Session();
        session.header = "stand-in playback: channel " + channel + ", " + time(start) + " - " + time(end);
        return open(userId, session);
    }

    public boolean NET_DVR_SetPlayDataCallBack(int playHandle, PlaybackCallBack callBack) {
        Session session = session(playHandle);
        if (session == null) {
            return false;
        }
        session.playback = callBack;
        return true;
    }

    public boolean NET_DVR_StopPlayBack(int playHandle) {
        return close(playHandle);
    }

    /**
     * 替身不转码：打开的回放句柄都接受
     */
    public boolean NET_DVR_PlayBackControl_V50(int playHandle, int controlCode, NET_DVR_COMPRESSION_INFO_V30 in, Object out) {
        return session(playHandle) != null;
    }

    /**
     * controlCode 1（PLAYSTART）开始发送回放数据
     */
    public boolean NET_DVR_PlayBackControl_V40(int playHandle, int controlCode, byte[] in, int inLength, Object out) {
        Session session = session(playHandle);
        if (session == null) {
            return false;
        }
        if (controlCode == 1) {
            startSending(playHandle, session);
        }
        return true;
    }

    public int NET_DVR_GetPlayBackPos(int playHandle) {
        Session session = session(playHandle);
        return session == null ? -1 : session.pos;
    }
}
