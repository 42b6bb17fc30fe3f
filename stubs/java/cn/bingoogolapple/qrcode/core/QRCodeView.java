package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for BGAQRCode's camera scanner view: only the members this app calls. There is no
 * camera here: starting it reports the open error to the delegate, and nothing is ever scanned.
 */
public abstract class QRCodeView extends View {

    private Delegate delegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (delegate != null) {
            delegate.onScanQRCodeOpenCameraError();
        }
    }

    /**
     * 没有相机画面，扫描框不显示
     */
    public void showScanRect() {
    }

    /**
     * 没有相机画面，不识别
     */
    public void startSpot() {
    }

    public void stopCamera() {
    }

    public void onDestroy() {
        delegate = null;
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
