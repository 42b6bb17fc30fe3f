/*
 * Stub of BGAQRCode's scanner view that reads no camera: after startSpot, a background thread
 * decodes with zxing, every 200 ms, the bitmap last given to showToCamera, which the library does
 * not have, and posts the first text found to the delegate.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for BGAQRCode's camera scanner view: only the members this app calls. The camera is a
 * device: what is in front of it is the image handed to {@link #showToCamera(Bitmap)} (nothing
 * until then); while spotting, each frame is decoded with zxing and the first QR code found goes
 * to the delegate on the main thread.
 */
public abstract class QRCodeView extends View {

    private static final long FRAME_MS = 200;
    private static volatile Bitmap scene;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private volatile boolean spotting;

    /** 识别线程：每帧取镜头前的画面识别，识别到的第一个码交回主线程 */
    private final Runnable spot = new Runnable() {
        @Override
        public void run() {
            while (spotting) {
                final String text = decode(scene);
                if (text != null) {
                    spotting = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (delegate != null) {
                                delegate.onScanQRCodeSuccess(text);
                            }
                        }
                    });
                    return;
                }
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 放到镜头前的画面（null 为空镜头） */
    public static void showToCamera(Bitmap image) {
        scene = image;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Empty in this stub, whereas the library opens the device camera here.
     */
    public void startCamera() {
    }

    /**
     * 没有预览画面，扫描框不显示
     */
    public void showScanRect() {
    }

    public void startSpot() {
        spotting = true;
        new Thread(spot, "qrcode-spot").start();
    }

    public void stopCamera() {
        spotting = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    private static String decode(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            return new QRCodeReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            // 没有留白的码（如屏幕上显示的码）按整幅图取码
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                return new QRCodeReader().decode(image, hints).getText();
            } catch (ReaderException e2) {
                return null;
            }
        }
    }

    public interface Delegate {

        /**
         * 扫描成功
         */
        void onScanQRCodeSuccess(String result);

        /**
         * 打开相机出错
         */
        void onScanQRCodeOpenCameraError();
    }
}
