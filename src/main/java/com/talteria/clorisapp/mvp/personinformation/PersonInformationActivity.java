/*
 * Shows the signed-in account's profile and handles its edits and logout. initView finds the
 * views, builds the avatar, rename and logout dialogs once and fills the fields through
 * refreshUserInfo. initListener then wires clicks to onWidgetClick and the dialogs to the actions
 * they trigger. Camera, gallery and presenter-started image intents all return through
 * onActivityResult to the avatar presenter, and onUploadSuccess and onUploadFailure report the
 * upload as toasts. Renaming calls the account service directly and posts UpdateInformationEvent,
 * which this screen also receives to refresh itself. Trial accounts and accounts with a sharer get
 * restricted controls.
 */
package com.talteria.clorisapp.mvp.personinformation;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.event.UpdateInformationEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.manager.ActivityStack;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.mvp.editpassword.ModifyPswActivity;
import com.talteria.clorisapp.mvp.login.view.LoginActivity;
import com.talteria.clorisapp.mvp.updateprofile.RebindPhoneActivity;
import com.talteria.clorisapp.service.PollingAuthService;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.common.CacheStore;
import com.talteria.clorisapp.util.common.FileUtil;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.dialog.fragment.ChooseConditionFragment;
import com.talteria.clorisapp.widget.dialog.fragment.InputDialogFragment;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomListener;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomPopup;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.videogo.openapi.EZOpenSDK;
import com.zhhjia.android.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonInformationActivity extends BaseActivity implements PersonInformationContract.PersonInformationView {
    private CustomAppBarLayout appBar;
    private TextView logoutButton;
    private ImageView avatarView;
    private ImageView editPenIcon;
    private ImageView avatarCornerMarker;
    private TextView accountNameText;
    private TextView phoneText;
    private LinearLayout phoneGroup;
    private LinearLayout modifyPswGroup;
    private RelativeLayout accountNameGroup;
    /**
     * These dialogs are created once in initView and reused for every show, so initListener, which
     * attaches their listeners, must run after initView.
     */
    private ChooseConditionFragment avatarDialog;
    private InputDialogFragment renameDialog;
    private ConfirmBottomPopup logoutPopup;

    private PersonInformationContract.AvatarPresenter avatarPresenter;
    @Override
    protected void initData() {
        // Built with this activity as its view; onActivityResult forwards every result to it.
        avatarPresenter = new PersonInformationPresenterImpl(this);
    }

    @Override
    protected void initView() {
        appBar = findViewById(R.id.custom_appbar);
        accountNameGroup = findViewById(R.id.group_person_information_account_name);
        accountNameText = findViewById(R.id.tv_person_information_account_name);
        logoutButton = findViewById(R.id.btn_logout);
        editPenIcon = findViewById(R.id.iv_edit_user_pen);
        phoneText = findViewById(R.id.tv_person_information_phone);
        avatarView = findViewById(R.id.iv_person_information_avatar);
        phoneGroup = findViewById(R.id.group_person_information_phone);
        modifyPswGroup = findViewById(R.id.group_person_information_modify_psw);
        avatarCornerMarker = findViewById(R.id.iv_person_information_avatar_corner_marker);

        // The title bar's back control simply finishes this screen.
        TitleBarBinder.setupTitleBar(appBar, "个人中心", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Position 0 is taking a photo and position 1 is choosing from the gallery, matching the
        // switch in initListener.
        avatarDialog = ChooseConditionFragment.newInstance("拍照", "从相册选择图片");
        renameDialog = InputDialogFragment.newInstance("修改用户名", "请输入新的用户名");
        logoutPopup = new ConfirmBottomPopup(this, getResources().getString(R.string.dialog_title_logout),
                getResources().getString(R.string.dialog_content_logout), "退出", "取消");

        // Runs last because it writes into the views found above.
        refreshUserInfo();
    }

    /**
     * Fills the fields from AccountManager. With a sharer, the phone, password and edit controls
     * are hidden, and the sharer's name and avatar are shown with the corner marker. Otherwise the
     * account's own phone, name and avatar are shown, and a trial account has its phone text
     * cleared and the edit pen hidden. It runs from initView and again on each
     * UpdateInformationEvent.
     */
    private void refreshUserInfo() {
        if (AccountManager.getInstance().hasSharer()) {
            phoneGroup.setVisibility(View.GONE);
            modifyPswGroup.setVisibility(View.GONE);
            editPenIcon.setVisibility(View.GONE);

            // 显示分享者信息
            accountNameText.setText(LanguageHelper.localize(AccountManager.getInstance().getSharer().getName()));
            ViewUtil.loadAvatar(avatarView, this, AccountManager.getInstance().getSharer().getAvatar());
            avatarCornerMarker.setVisibility(View.VISIBLE);
        } else {
            phoneText.setText(AccountManager.getInstance().getPhone2());
            accountNameText.setText(AccountManager.getInstance().getAccountName());
            ViewUtil.loadUserAvatar(avatarView, this);

            if (AccountManager.getInstance().isTrial2()) {
                phoneText.setText("");
                editPenIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initListener() {
        // Each of the five views registered here has a matching case in onWidgetClick.
        phoneGroup.setOnClickListener(this);
        modifyPswGroup.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        accountNameGroup.setOnClickListener(this);

        avatarDialog.setListener(new ChooseConditionFragment.OnConditionSelectedListener() {
            @Override
            public void onConditionSelected(int position, String text) {
                // Any other position does nothing, but the dialog is still dismissed below.
                switch (position) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        pickImage();
                        break;
                }
                avatarDialog.dismiss();
            }
        });

        // Only the top button, labelled 退出, logs out; the bottom one does nothing here.
        logoutPopup.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View view) {
                logout();
            }
            @Override
            public void onBottomClick(View view) {}
        });

        renameDialog.setOnInputConfirmListener(new InputDialogFragment.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(final String name) {
                // The entered text becomes the new account name, and only after updateName
                // succeeds.
                updateName(name);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 300 and 301 come from takePhoto and pickImage, and 302 comes from
        // startImageIntent; every result is passed on whatever its code.
        avatarPresenter.handleActivityResult(requestCode, resultCode, data);
    }

    private void logout() {
        // The Oblatix logout is skipped when no access token is held.
        if (!TextUtils.isEmpty(EZOpenSDK.getInstance().getEZAccessToken().getAccessToken())) {
            // 退出萤石云平台
            logoutOblatix();
        }

        // The polling service is stopped only when its static flag says it is running.
        if (PollingAuthService.pollingActive) {
            stopService(new Intent(this, PollingAuthService.class));
        }

        // The values under "100" and "101" are read into the bundle before those keys are removed,
        // so the login screen still receives them as "data" and "data2". Reversing the order would
        // hand it the empty default.
        Bundle bundle = new Bundle();
        CacheStore cacheStore = new CacheStore();
        bundle.putString("data", cacheStore.get("100", ""));
        bundle.putString("data2", cacheStore.get("101", ""));
        cacheStore.remove("100");
        cacheStore.remove("101");
        cacheStore.remove("102");
        cacheStore.remove("104");
        AccountManager.getInstance().clearAccount();

        JPushInterface.deleteAlias(this, 10001);

        openActivity(LoginActivity.class, bundle);
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Dismisses the dialog first, then sends a request only if the name differs from the stored
     * one; TextUtils.equals also treats two nulls as equal. Entering the current name closes the
     * dialog with no request and no progress. An empty entry that differs is sent like any other
     * name, since nothing here checks its length.
     */
    private void updateName(final String name) {
        renameDialog.dismiss();
        if (!TextUtils.equals(AccountManager.getInstance().getAccountName(), name)) {
            showProgress();

            AccountService.Factory.create().updateName(name)
                    .compose(bindToLifecycle())
                    .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse baseResponse) {
                            // The stored name changes only on success. The event then reaches
                            // onEventMainThread here and any other subscribers, so the shown name
                            // is refreshed from AccountManager.
                            AccountManager.getInstance().setAccountName(name);
                            EventBus.getDefault().post(new UpdateInformationEvent());
                            hideProgress();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // On failure only the progress is hidden; the stored and shown name
                            // stay as before.
                            hideProgress();
                        }
                    }));
        }
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_person_information;
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected void onWidgetClick(View v) {
        // Trial accounts are checked before sharers, so a trial account gets the permission toast
        // on phone, password, avatar and name, while logout is never blocked. A sharer is turned
        // away silently from the avatar and the name.
        switch (v.getId()) {
            case R.id.group_person_information_phone:
                if (AccountManager.getInstance().isTrial2()) {
                    showShortToast(getString(R.string.toast_failure_trial_permission));
                    break;
                }
                openActivity(RebindPhoneActivity.class);
                break;
            case R.id.group_person_information_modify_psw:
                if (AccountManager.getInstance().isTrial2()) {
                    showShortToast(getString(R.string.toast_failure_trial_permission));
                    break;
                }
                // Changing the password also needs a bound phone; an empty phone shows a warning
                // instead.
                if (TextUtils.isEmpty(AccountManager.getInstance().getPhone2())) {
                    showShortToast(getString(R.string.toast_warning_bind_phone));
                } else {
                    openActivity(ModifyPswActivity.class);
                }
                break;
            case R.id.btn_logout:
                logoutPopup.toggle(v);
                break;
            case R.id.iv_person_information_avatar:
                if (AccountManager.getInstance().isTrial2()) {
                    showShortToast(getString(R.string.toast_failure_trial_permission));
                    break;
                }
                if (AccountManager.getInstance().hasSharer()) {
                    // 分享者不允许修改昵称头像
                    break;
                }
                avatarDialog.show(getSupportFragmentManager(), "avatar");
                break;
            case R.id.group_person_information_account_name:
                if (AccountManager.getInstance().isTrial2()) {
                    showShortToast(getString(R.string.toast_failure_trial_permission));
                    break;
                }
                if (AccountManager.getInstance().hasSharer()) {
                    // 分享者不允许修改昵称头像
                    break;
                }
                // The rename dialog opens prefilled with the name currently shown.
                renameDialog.showWithText(getSupportFragmentManager(), "rename",  String.valueOf(accountNameText.getText()));
                break;

            default:

                break;
        }
    }

    private void logoutOblatix() {
        // The SDK logout runs on its own thread, off the main thread. logout continues without
        // waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EZOpenSDK.getInstance().logout();
            }
        }).start();
    }

    /**
     * onEventMainThread depends on this returning true to be registered with EventBus and so
     * receive UpdateInformationEvent.
     */
    @Override
    protected boolean registEventBus() {
        return true;
    }

    @Subscribe
    public void onEventMainThread(UpdateInformationEvent event) {
        refreshUserInfo();
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void onUploadSuccess() {
        showShortToast("上传头像成功");
    }

    @Override
    public void onUploadFailure() {
        showShortToast("上传头像失败");
    }

    /**
     * Intents started here use request code 302, so their results reach the presenter through
     * onActivityResult.
     */
    @Override
    public void startImageIntent(Intent intent) {
        startActivityForResult(intent, 302);
    }

    private void pickImage() {
        // A gallery pick limited to images; its result arrives with request code 301.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 301);
    }

    private void takePhoto() {
        // Any earlier avatar.png is deleted and an empty file is created in its place for the
        // camera to write into. A failure here is only printed, and the capture is still started.
        File file = new File(FileUtil.getDirectory("avatar"), "avatar.png"); //创建文件，用于存储拍照后的图片
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri uriForFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriForFile = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", file);
        } else {
            uriForFile = Uri.fromFile(file);
        }
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // EXTRA_OUTPUT makes the camera write the full image to this file rather than into the
        // result intent. The result then returns with request code 300.
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        startActivityForResult(imageCaptureIntent, 300);
    }
}
