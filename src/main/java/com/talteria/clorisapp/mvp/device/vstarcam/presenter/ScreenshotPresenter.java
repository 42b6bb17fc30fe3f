/*
 * Turns the latest camera frame held by a CameraState into a Bitmap and writes it as a JPEG. It
 * saves either under a timestamp name in the screenshot directory or under a caller-given name in
 * the preset directory. It can also load a small preset thumbnail or delete a preset file. Each
 * capture method first fills the shared bitmap field on the caller's thread, then hands that
 * reference to an RxJava chain that does the file work on Schedulers.io() and reports on the
 * Android main thread. Directory saves report through SaveListener, preset saves and loads through
 * ScreenshotListener, and a null listener simply drops the result.
 */
package com.talteria.clorisapp.mvp.device.vstarcam.presenter;

import android.graphics.Bitmap;

import com.talteria.clorisapp.mvp.device.vstarcam.model.CameraState;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.BitmapUtils;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.util.common.FileUtil;
import com.talteria.clorisapp.util.common.TimeUtil;

import java.io.File;
import java.nio.ByteBuffer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vstc2.nativecaller.NativeCaller;

/**
 * P - 处理截图的功能逻辑并回调V层.
 */
public class ScreenshotPresenter {

    /** 截取的图片 */
    private Bitmap bitmap;

    /**
     * Receives preset save results and thumbnail loads; it is null-checked before every call, so
     * setting it is optional.
     */
    private ScreenshotListener listener;

    /**
     * Receives only the outcome of the directory save started by captureScreenshot.
     */
    private SaveListener saveListener;

    /**
     * Source of the frame: captureBitmap reads its frame-size flag, getChannel(), getBitrate() and
     * the raw bytes from getAudioData().
     */
    private CameraState provider;

    public ScreenshotPresenter(CameraState provider) {
        this.provider = provider;
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * 截图直接保存到指定位置
     */
    public void captureScreenshot() {
        // Capture must come first, because saveToDirectory snapshots the bitmap field at the
        // moment it is called.
        captureBitmap();
        saveToDirectory("/vstc/screenshot/");
    }

    /**
     * 截图保存到预设位置
     *
     * @param fileName 图片名
     * @param position 图片位置
     */
    public void captureToPreset(String fileName, int position) {
        captureBitmap();
        savePreset(fileName, position);
    }

    /**
     * 根据Frame数据截取Bitmap
     */
    private void captureBitmap() {
        clearBitmap();
        // A frame size of 1 is treated as raw YUV420 that needs native conversion; any other value
        // is treated as encoded image bytes for BitmapUtils to decode.
        if (provider.getFrameSize() == 1) {
            // RGB565 takes 2 bytes per pixel, so with getChannel() 640 and getBitrate() 480 the
            // buffer is 640 × 480 × 2 = 614400 bytes.
            byte[] rawBitmap = new byte[provider.getChannel() * provider.getBitrate() * 2];
            NativeCaller.YUV4202RGB565(provider.getAudioData(), rawBitmap,
                    provider.getChannel(), provider.getBitrate());
            ByteBuffer pixelBuffer = ByteBuffer.wrap(rawBitmap);
            // Width is getChannel() and height getBitrate(), the same sizes used to fill
            // rawBitmap, so the buffer holds exactly the bytes copyPixelsFromBuffer needs.
            bitmap = Bitmap.createBitmap(provider.getChannel(), provider.getBitrate(), Bitmap.Config.RGB_565);
            bitmap.copyPixelsFromBuffer(pixelBuffer);
        } else {
            bitmap = BitmapUtils.decodeBytes(provider.getAudioData());
        }
    }

    /**
     * 将{@link #bitmap}保存到预设文件夹.
     */
    private void savePreset(String fileName, final int position) {
        // The final local keeps this save's bitmap even if a later capture replaces the field
        // before the IO thread runs.
        final Bitmap presetBitmap = bitmap;
        Observable.just(fileName)
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String fileName) {
                        File tempFile = new File(FileUtil.getDirectory("/vstc/preset/"),
                                String.format("%s.jpg", fileName));
                        // A false result is routed to listener.onFailure below, the same as an
                        // exception thrown in this chain.
                        return BitmapUtils.saveBitmap(presetBitmap, tempFile, Bitmap.CompressFormat.JPEG);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (result) {
                            // The listener receives the bitmap captured for this save. Unlike a
                            // directory save, a preset save does not clear it.
                            if (listener != null) listener.onPresetSaved(presetBitmap, position);
                        } else {
                            if (listener != null) listener.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        if (listener != null) listener.onFailure();
                    }
                }));
    }

    /**
     * 直接保存为{@link #bitmap}到指定文件夹.
     *
     * @param dir 文件夹路径
     */
    private void saveToDirectory(String dir) {
        // The same snapshot as in savePreset, so a new capture during the write does not change
        // what is saved.
        final Bitmap shot = bitmap;
        Observable.just(dir)
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String dir) {
                        // The name is TimeUtil.now() / 1000 plus ".jpg", so two shots whose now()
                        // values fall in the same block of 1000 map to the same file.
                        File tempFile = new File(FileUtil.getDirectory(dir),
                                String.format("%s.jpg",
                                        TimeUtil.now() / 1000L));
                        return BitmapUtils.saveBitmap(shot, tempFile, Bitmap.CompressFormat.JPEG);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (result) {
                            // Only a successful directory save resets the field; after a failed
                            // write the shot stays in bitmap until the next capture.
                            clearBitmap();
                            if (saveListener != null) saveListener.onSaveSuccess();
                        } else {
                            if (saveListener != null) saveListener.onSaveFailure();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        if (saveListener != null) saveListener.onSaveFailure();
                    }
                }));
    }

    /**
     * 删除指定图片
     *
     * @param fileName 预设图片名
     */
    public void deletePreset(String fileName) {
        // There is no subscribeOn here, so just() emits on the caller's thread. Only delivery, and
        // with it the deletion in onSuccess, moves to Schedulers.io().
        Observable.just(fileName)
                .observeOn(Schedulers.io())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String fileName) {
                        File tempFile = new File(FileUtil.getDirectory("/vstc/preset/"),
                                String.format("%s.jpg", fileName));
                        // A preset that is already gone is ignored, and errors in this chain are
                        // swallowed by the empty onFailure.
                        if (tempFile.exists()) tempFile.delete();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                }));
    }

    /**
     * 加载缩略图
     *
     * @param fileName 文件名
     * @param position 图片位置
     */
    public void loadPreset(String fileName, final int position) {
        Observable.just(fileName)
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String fileName) {
                        File previewPath = new File(FileUtil.getDirectory("/vstc/preset/"),
                                String.format("%s.jpg", fileName));
                        // The file is decoded down to about a 60dp square; a missing file gives
                        // null, the same value onFailure sends when loading throws.
                        if (previewPath.exists())
                            return BitmapUtils.decodeSampled(previewPath,
                                    DensityUtils.dp2px(60.0F), DensityUtils.dp2px(60.0F)); // 加载小图
                        else
                            return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap result) {
                        if (listener != null) listener.onPresetLoaded(result, position);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        if (listener != null) listener.onPresetLoaded(null, position);
                    }
                }));
    }

    /**
     * Drops only this presenter's reference; the Bitmap is not recycled here.
     */
    private void clearBitmap() {
        bitmap = null;
    }

    /**
     * Main-thread callbacks for preset saves and thumbnail loads; position is passed back
     * unchanged from the call that started the work.
     */
    public interface ScreenshotListener {

        void onPresetSaved(Bitmap bitmap, int position);

        void onPresetLoaded(Bitmap bitmap, int position);

        void onFailure();

    }

    /**
     * Main-thread outcome of captureScreenshot's save only.
     */
    public interface SaveListener {

        void onSaveSuccess();

        void onSaveFailure();

    }

}
