/*
 * Lets the user pick a number of hours, requests a shared account for that duration, and shows a
 * QR code built from the id the server returns. The hours field starts at 1 and is shown through
 * formatHours. Each selection in the picker popup calls loadShareAccount again. loadShareAccount
 * chains the network call into createQrCode, which encodes the bitmap on an IO thread and hands it
 * to the image view on the main thread. The single shareSubscription field holds the request in
 * flight, so a newer request can replace it.
 */
package com.talteria.clorisapp.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.ShareAccountResponse;
import com.talteria.clorisapp.exception.TalteriaException;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.dialog.pop.HourPickerPopup;
import com.zhhjia.android.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareTrialActivity extends BaseActivity {
    private CustomAppBarLayout appBar;
    private LinearLayout chooseTimeGroup;
    private ImageView qrCodeView;
    private TextView hoursView;
    /**
     * Duration sent with the share request and shown in hoursView; set to 1 in initData and
     * replaced by each picker selection.
     */
    private int hours;
    private HourPickerPopup timePopup;
    /**
     * Current request chain; loadShareAccount unsubscribes it before starting the next one, so
     * only the latest result reaches the image view.
     */
    private Subscription shareSubscription;
    /**
     * Format template with two %s slots: the first receives a fixed key and the second the share
     * id from the server response.
     */
    private final String shareUrlTemplate = "http://service.smarthome.example:8000/redirect/account-share.php?%s?%s";

    @Override
    protected int provideContentView() {
        return R.layout.activity_share_trial;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Issued after super.onCreate; it reads hours and its callbacks write to qrCodeView, so
        // both must be set up by then.
        loadShareAccount();
    }

    @Override
    protected void initData() {
        hours = 1;
    }

    @Override
    protected void initView() {
        appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        chooseTimeGroup = (LinearLayout) findViewById(R.id.group_choose_css_time);
        qrCodeView = (ImageView) findViewById(R.id.iv_trial_qr_code);
        hoursView = (TextView) findViewById(R.id.tv_trial_hours);
        hoursView.setText(formatHours(hours));

        TitleBarBinder.setupTitleBar(appBar, "限时体验", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initListener calls setListener on this instance, so it must exist before that runs.
        timePopup = new HourPickerPopup(this);
    }

    @Override
    protected void initListener() {
        timePopup.setListener(new HourPickerPopup.OnHourSelectedListener() {
            @Override
            public void onHourSelected(int hours, View v) {
                ShareTrialActivity.this.hours = hours;
                hoursView.setText(formatHours(ShareTrialActivity.this.hours));
                // Every pick issues a new request, and any earlier request still pending is cancelled.
                loadShareAccount();
            }
        });
        chooseTimeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePopup.toggle(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the popup only if it was created and is still showing when the activity is
        // destroyed.
        if (timePopup != null && timePopup.isShowing()) {
            timePopup.dismiss();
        }
    }

    public String formatHours(int hours) {
        // For example, 3 becomes "3小时".
        return String.format("%s小时", hours);
    }

    private Observable<Bitmap> createQrCode(final String shareId) {
        // Wraps the id in a one-item Observable so the encoding work can be moved off the main
        // thread.
        return Observable.just(shareId).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String shareId) {
                // Fills the template with the fixed key and the id, then encodes it as a square QR
                // bitmap whose side is 182 dp converted to pixels for the current screen density.
                String qrCodeUrl = String.format(shareUrlTemplate, "zhhjia", shareId);
                return QRCodeEncoder.syncEncodeQRCode(qrCodeUrl, BGAQRCodeUtil.dp2px(AppContext.getContext(), 182.0F));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void loadShareAccount() {
        if (shareSubscription != null) {
            shareSubscription.unsubscribe();
        }
        // Fetches a share account for the current account id and hours; bindToLifecycle ties the
        // chain to the activity lifecycle, and flatMap turns a valid response into the QR bitmap
        // stream.
        shareSubscription = AccountService.Factory.create().getShareAccount(AccountManager.getInstance().getAccountId(), hours)
                .compose(this.<ShareAccountResponse>bindToLifecycle())
                .flatMap(new Func1<ShareAccountResponse, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(ShareAccountResponse response) {
                        // A null response, or one with an empty id, cannot produce a share
                        // address; the thrown exception ends the chain in onFailure.
                        if (response == null || TextUtils.isEmpty(response.getId())) {
                            throw new TalteriaException("创建分享账号失败");
                        }
                        return createQrCode(response.getId());
                    }
                })
                .subscribe(new CallbackSubscriber<Bitmap>(new ResultCallback<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap data) {
                        // A null bitmap means encoding produced nothing; the previous image is
                        // kept and a toast reports the failure.
                        if (data != null) {
                            qrCodeView.setImageBitmap(data);
                        } else {
                            showShortToast("生成分享二维码失败");
                        }
                    }

                    // Errors, including the one thrown in flatMap, clear the previous image and
                    // show a message.
                    @Override
                    public void onFailure(Throwable th) {
                        qrCodeView.setImageBitmap(null);
                        // TalteriaException errors get no toast here; any other error shows the
                        // generic account failure text.
                        if (!(th instanceof TalteriaException)) showShortToast("创建分享账号失败");
                    }
                }));
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
