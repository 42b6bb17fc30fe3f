package vstc2.nativecaller;

import android.text.TextUtils;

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
 * an empty uid or user gives status 5). While its live stream is on it sends 640×480 YUV420
 * test frames at 10 fps, and silent 8 kHz 16-bit PCM while audio is on. Talk audio, PTZ, camera
 * settings and local recording are accepted and have no effect. Callbacks come from the
 * stand-in's own thread, as they would from the native library.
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

    private static class Camera {
        ScheduledFuture<?> stream;
        volatile boolean audio;
        int frameNo;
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
                if (cb != null) {
                    cb.onMessageNotify(did, 0, valid ? 2 : 5);
                }
            }
        }, FRAME_MS, TimeUnit.MILLISECONDS);
        return valid ? 0 : -1;
    }

    public static int StopPPPP(String did) {
        StopPPPPLivestream(did);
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
                        sendFrame(did, camera);
                    }
                }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
            }
        }
        return 0;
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
        return 0;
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
        cb.onVideoFrame(did, yuv, yuv.length, WIDTH, HEIGHT);
        if (camera.audio) {
            // 8000 Hz × 2 字节 × 0.1 s
            byte[] pcm = new byte[1600];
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
        return 0;
    }

    public static int PPPPStartTalk(String did) {
        return CAMERAS.containsKey(did) ? 0 : -1;
    }

    public static int PPPPStopTalk(String did) {
        return CAMERAS.containsKey(did) ? 0 : -1;
    }

    public static int PPPPTalkAudioData(String did, byte[] data, int len) {
        return CAMERAS.containsKey(did) ? 0 : -1;
    }

    public static int PPPPPTZControl(String did, int command) {
        return CAMERAS.containsKey(did) ? 0 : -1;
    }

    public static int PPPPCameraControl(String did, int param, int value) {
        return CAMERAS.containsKey(did) ? 0 : -1;
    }

    public static int RecordLocal(String did, String path, int start) {
        return CAMERAS.containsKey(did) ? 0 : -1;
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
