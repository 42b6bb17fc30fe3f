/*
 * Simulates the camera SDK with static state. Connect puts a Camera into CAMERAS at once for a
 * valid uid and schedules the status callback on one daemon timer thread. That same thread also
 * runs every camera's frame task, so a slow callback delays all the others. Controls for a uid
 * that is not connected, or already stopped, return -1 and are not logged. StopPPPP stops the
 * stream, closes any recording and then forgets the camera, while its received log stays.
 */
package vstc2.nativecaller;

import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Vstarcam P2P camera SDK (libvstc2_jni): only the members this app calls, plus
 * PPPPSetCallbackContext, through which the app's bridge service receives what a camera sends.
 * There is no camera here: any uid with a user name connects as a simulated camera (status 2;
 * an empty uid or user gives status 5), one second after the connect call. While its live stream is on it sends 640×480 YUV420
 * test frames at 10 fps, and an 8 kHz 16-bit PCM tone (500 Hz) while audio is on. Talk audio,
 * PTZ and camera settings are accepted, and each is noted in the order received
 * ({@link #received(String)}), as a camera would act on it; local recording writes the frames the
 * stand-in sends (raw YUV420, not MP4) to the path given until it is stopped. Callbacks come from
 * the stand-in's own thread, as they would from the native library.
 */
public class NativeCaller {

    /**
     * 回调对象（桥接服务）实现此接口
     */
    public interface Callback {

        /**
         * msgType 0 为连接状态，param 为状态值（2 已连接，5 参数错误）
         */
        void onMessageNotify(String did, int msgType, int param);

        void onVideoFrame(String did, byte[] yuv, int len, int width, int height);

        void onAudioFrame(String did, byte[] pcm, int len);
    }

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final int FRAME_MS = 100;
    /** P2P 打洞、登录所需时间 */
    private static final int CONNECT_MS = 1000;

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "vstc2-stand-in");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private static final Map<String, Camera> CAMERAS = new ConcurrentHashMap<>();
    private static volatile Callback callback;
    private static final Map<String, List<String>> RECEIVED = new ConcurrentHashMap<>();

    private static class Camera {
        ScheduledFuture<?> stream;
        volatile boolean audio;
        int frameNo;
        OutputStream recording;
    }

    /**
     * 摄像头收到的控制（按顺序）："live 10 1"、"live off"、"ptz 6"、"control 16 3"、"audio on"、"talk on"、"talk 640"（字节数）、"record on" 等
     */
    public static List<String> received(String did) {
        List<String> log = RECEIVED.get(did);
        if (log == null) {
            return new ArrayList<>();
        }
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private static int note(String did, String what) {
        if (!CAMERAS.containsKey(did)) {
            return -1;
        }
        List<String> log = RECEIVED.get(did);
        if (log == null) {
            RECEIVED.put(did, log = new ArrayList<>());
        }
        synchronized (log) {
            log.add(what);
        }
        return 0;
    }

    public static void PPPPSetCallbackContext(Callback context) {
        callback = context;
    }

    public static int StartPPPP(String did, String user, String pwd, int mode, String server, int flag) {
        return connect(did, user);
    }

    public static int StartPPPPExt(String did, String user, String pwd, int mode, String reserved,
                                   String server, int flag) {
        return connect(did, user);
    }

    private static int connect(final String did, String user) {
        final boolean valid = !TextUtils.isEmpty(did) && !TextUtils.isEmpty(user);
        if (valid && !CAMERAS.containsKey(did)) {
            CAMERAS.put(did, new Camera());
        }
        TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                Callback cb = callback;
                try {
                    if (cb != null) {
                        cb.onMessageNotify(did, 0, valid ? 2 : 5);
                    }
                } catch (RuntimeException e) {
                    // 原生库里回调抛出的异常会让 App 崩溃，这里至少打印出来
                    e.printStackTrace();
                }
            }
        }, CONNECT_MS, TimeUnit.MILLISECONDS);
        return valid ? 0 : -1;
    }

    public static int StopPPPP(String did) {
        StopPPPPLivestream(did);
        RecordLocal(did, "", 0);
        return CAMERAS.remove(did) != null ? 0 : -1;
    }

    public static int StartPPPPLivestream(final String did, int streamType, int substream) {
        final Camera camera = CAMERAS.get(did);
        if (camera == null) {
            return -1;
        }
        synchronized (camera) {
            if (camera.stream == null) {
                camera.stream = TIMER.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendFrame(did, camera);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
            }
        }
        return note(did, "live " + streamType + " " + substream);
    }

    public static int StopPPPPLivestream(String did) {
        Camera camera = CAMERAS.get(did);
        if (camera == null) {
            return -1;
        }
        synchronized (camera) {
            if (camera.stream != null) {
                camera.stream.cancel(false);
                camera.stream = null;
            }
        }
        return note(did, "live off");
    }

    /**
     * 测试画面：斜向移动的灰度渐变，色度居中
     */
    private static void sendFrame(String did, Camera camera) {
        Callback cb = callback;
        if (cb == null) {
            return;
        }
        int shift = (camera.frameNo++ * 8) & 0xff;
        byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                yuv[y * WIDTH + x] = (byte) ((x + y + shift) & 0xff);
            }
        }
        for (int i = WIDTH * HEIGHT; i < yuv.length; i++) {
            yuv[i] = (byte) 128;
        }
        synchronized (camera) {
            if (camera.recording != null) {
                try {
                    camera.recording.write(yuv);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        cb.onVideoFrame(did, yuv, yuv.length, WIDTH, HEIGHT);
        if (camera.audio) {
            // 8000 Hz × 2 字节 × 0.1 s，500 Hz 正弦
            byte[] pcm = new byte[1600];
            for (int i = 0; i < pcm.length / 2; i++) {
                short sample = (short) (8000 * Math.sin(2 * Math.PI * 500 * i / 8000.0));
                pcm[2 * i] = (byte) sample;
                pcm[2 * i + 1] = (byte) (sample >> 8);
            }
            cb.onAudioFrame(did, pcm, pcm.length);
        }
    }

    public static int PPPPStartAudio(String did) {
        return setAudio(did, true);
    }

    public static int PPPPStopAudio(String did) {
        return setAudio(did, false);
    }

    private static int setAudio(String did, boolean on) {
        Camera camera = CAMERAS.get(did);
        if (camera == null) {
            return -1;
        }
        camera.audio = on;
        return note(did, on ? "audio on" : "audio off");
    }

    public static int PPPPStartTalk(String did) {
        return note(did, "talk on");
    }

    public static int PPPPStopTalk(String did) {
        return note(did, "talk off");
    }

    public static int PPPPTalkAudioData(String did, byte[] data, int len) {
        return note(did, "talk " + len);
    }

    public static int PPPPPTZControl(String did, int command) {
        return note(did, "ptz " + command);
    }

    public static int PPPPCameraControl(String did, int param, int value) {
        return note(did, "control " + param + " " + value);
    }

    public static int RecordLocal(String did, String path, int start) {
        Camera camera = CAMERAS.get(did);
        if (camera == null) {
            return -1;
        }
        synchronized (camera) {
            try {
                if (camera.recording != null) {
                    camera.recording.close();
                    camera.recording = null;
                }
                if (start == 1) {
                    camera.recording = new FileOutputStream(path);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return note(did, start == 1 ? "record on" : "record off");
    }

    /**
     * YUV420 平面格式（Y、U、V 依次排列）转 RGB565，每像素两字节，低字节在前
     */
    public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
        int uStart = width * height;
        int vStart = uStart + (width / 2) * (height / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (yuv[y * width + x] & 0xff) - 16;
                int chroma = (y / 2) * (width / 2) + x / 2;
                int d = (yuv[uStart + chroma] & 0xff) - 128;
                int e = (yuv[vStart + chroma] & 0xff) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int i = (y * width + x) * 2;
                rgb[i] = (byte) pixel;
                rgb[i + 1] = (byte) (pixel >> 8);
            }
        }
        return 0;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
