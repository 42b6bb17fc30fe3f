/*
 * Runs the avatar-change flow for a person-information screen. A camera result (300) or gallery
 * result (301) opens a square crop that writes into a new temp file. A crop result (302) is
 * compressed with Luban, and the compressed file is uploaded as a multipart part. The crop target
 * is kept in cropUri between launching the crop and handling 302, so a 302 result only makes sense
 * after this presenter has handled a 300 or 301. Progress and outcome go to the attached view, and
 * a successful upload stores the new avatar and posts an UpdateInformationEvent.
 */
package com.talteria.clorisapp.mvp.personinformation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.data.event.UpdateInformationEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.FileUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PersonInformationPresenterImpl extends BasePresenter<PersonInformationContract.PersonInformationView> implements PersonInformationContract.AvatarPresenter {

    /**
     * Set each time a crop is launched and read back when request 302 returns; it stays null until
     * the first crop.
     */
    private Uri cropUri;

    public PersonInformationPresenterImpl(PersonInformationContract.PersonInformationView view) {
        // Attaching here lets every callback below reach the view through getAttachedView.
        attachView(view);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        //-1 即 Activity.RESULT_OK
        if (resultCode != -1) {
            return;
        }
        // Camera branch: the photo is read from avatar.png in the avatar directory and cropped
        // into a fresh temp file.
        if (requestCode == 300) {
            File avatarPictureTakeByPhoto = new File(FileUtil.getDirectory("avatar"), "avatar.png");

            cropUri = Uri.fromFile(FileUtil.createTempFile());
            cropImage(Uri.fromFile(avatarPictureTakeByPhoto), cropUri);
        } else if (requestCode == 301 && data != null) {
            // The gallery returns the picked image's Uri in the intent data; without it the flow
            // ends after a log line.
            Uri uri = data.getData();
            if (uri == null) {
                Log.d("MainActivity", "uri == null");
                return;
            }
            cropUri = Uri.fromFile(FileUtil.createTempFile());
            cropImage(uri, cropUri);

        } else if (requestCode == 302) {
            //利用FileUtil里面已有的方法，把Uri转化成实际的File
            File cropFile = FileUtil.getFileFromUri(cropUri, AppContext.getContext());
            // The crop writes to cropUri instead of returning data, so the file is recovered from
            // that Uri. The existence check is only logged, and compression is attempted either
            // way.
            Log.d("PersonInformationPresen", "file.exists():" + cropFile.exists());
            compressAvatar(cropFile);
        }
    }

    private void compressAvatar(File cropFile) {
        // Luban skips compressing images under the 100 KB threshold; its output goes to the
        // compress directory.
        Luban.with(AppContext.getContext()).load(cropFile).ignoreBy(100)
                .setTargetDir(FileUtil.getDirectory("/compress").getAbsolutePath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                        // The progress shown here stays open through the upload, and each failure
                        // path and the upload success close it.
                        getAttachedView().showProgress("正在上传用户头像");
                    }

                    @Override
                    public void onSuccess(File afterFile) {
                        Log.d("MainActivity", "after file.length():" + afterFile.length());
                        Log.d("MainActivity", "Looper.getMainLooper() == Looper.myLooper():" + (Looper.getMainLooper() == Looper.myLooper()));

                        // The upload starts from this callback, and the looper log above records
                        // whether the callback runs on the main thread.
                        uploadAvatar(afterFile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        getAttachedView().hideProgress();
                        getAttachedView().onUploadFailure();
                    }
                }).launch();
    }

    private void uploadAvatar(File afterFile) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), afterFile);


        // The compressed file is sent as form field "avatar" under its own file name.
        MultipartBody.Part avatarPart =
                MultipartBody.Part.createFormData("avatar", afterFile.getName(), requestFile);

        AccountService.Factory.create().authenticate(avatarPart).subscribe(new CallbackSubscriber(new ResultCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                // The avatar from the returned Account is stored before the event is posted, so
                // listeners read the new value.
                AccountManager.getInstance().setAvatar(account.getAvatar());
                EventBus.getDefault().post(new UpdateInformationEvent());
                getAttachedView().hideProgress();
                getAttachedView().onUploadSuccess();
            }

            @Override
            public void onFailure(Throwable e) {
                getAttachedView().hideProgress();
                getAttachedView().onUploadFailure();
            }
        }));
    }

    private void cropImage(Uri uri, Uri outputUri) {

        // Crops to a 1:1, 250x250 JPEG written to outputUri, with no bitmap in the result intent,
        // which is why the 302 branch reads the file from cropUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop activity read the source Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        //设置宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //设置输出图片大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        //设置输出的Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        //不通过data返回图片数据
        intent.putExtra("return-data", false);
        getAttachedView().startImageIntent(intent);
    }
}
