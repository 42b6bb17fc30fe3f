/*
 * Shows the setup step for one device type passed in as a serialized argument: a status image, a
 * guide sentence and an add button, plus an advanced-options link for the "talteria-host" id only.
 * onCreate restores the DeviceType, and initView, initListener and onWidgetClick all read it.
 * Tapping the guide's middle phrase opens a dialog with the localized guide text. The host-type
 * dialog writes its validated choice back into the same DeviceType object. The add button hands
 * that object to an activity chosen by device id, or to the device search as the fallback.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseFragment;
import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.util.ImageResolver;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.common.SpannableStringUtils;
import com.talteria.clorisapp.widget.dialog.fragment.ChooseHostTypeFragment;
import com.talteria.clorisapp.widget.dialog.fragment.GuideDialogFragment;
import com.zhhjia.android.R;

public class AddDeviceDetailedFragment extends BaseFragment {

    private DeviceType deviceType;

    private TextView addButton, guideText;

    private TextView advancedOptionsText;

    private GuideDialogFragment statusDialog;

    private ImageView statusImage;

    private ChooseHostTypeFragment hostTypeFragment;

    /**
     * Stores the device type under "data", the key onCreate reads it back from.
     */
    public static AddDeviceDetailedFragment newInstance(DeviceType data) {
        AddDeviceDetailedFragment fragment = new AddDeviceDetailedFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // deviceType is only set when arguments exist, yet initView dereferences it without a
        // check, so the fragment is expected to be created through newInstance.
        if (getArguments() != null) {
            deviceType = (DeviceType) getArguments().getSerializable("data");
        }
    }

    @Override
    protected View getFragmentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_add_device_detailed, container, false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        statusImage = (ImageView) findViewById(R.id.iv_add_device_detailed_status);
        guideText = (TextView) findViewById(R.id.tv_add_device_detailed_guide);
        addButton = (TextView) findViewById(R.id.btn_add_device_detailed);
        advancedOptionsText = (TextView) findViewById(R.id.tv_advanced_options);

        // Without a LinkMovementMethod the ClickableSpan inside the guide text would draw but
        // never receive taps.
        guideText.setMovementMethod(LinkMovementMethod.getInstance());
        // The dialog is built once from the localized guide, and the same localized string later
        // decides whether the guide sentence is shown at all.
        statusDialog = GuideDialogFragment.newInstance(LanguageHelper.localize(deviceType.getGuide()));
        hostTypeFragment = ChooseHostTypeFragment.newDefaultInstance();

        // The advanced host-type options are shown only for "talteria-host".
        if (TextUtils.equals(deviceType.get_id(), "talteria-host"))
            advancedOptionsText.setVisibility(View.VISIBLE);

        SpannableStringUtils.Builder builder = new SpannableStringUtils.Builder();
        // Builds a three-part sentence: a plain prefix, a middle phrase that opens the guide
        // dialog, and a plain suffix naming the next-step button.
        builder.append("请将设备")
                .append("配置到入网状态").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        statusDialog.show(getFragmentManager(), "notice");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Replaces the default link styling with the primary dark color and an
                        // underline.
                        ds.setColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                        ds.setUnderlineText(true);
                    }
                })
                .append("，然后点击\"下一步\"");
        guideText.setText(builder.create());

        // With an empty guide the dialog would have nothing to show, so the whole sentence,
        // including its link, is hidden.
        if (TextUtils.isEmpty(LanguageHelper.localize(deviceType.getGuide())))
            guideText.setVisibility(View.GONE);     //说明不需要点击入网问题

        statusImage.setImageResource(ImageResolver.getInstance().getImageRes(deviceType.getImage().getStatus()));
    }

    @Override
    protected void initListener() {
        addButton.setOnClickListener(this);
        advancedOptionsText.setOnClickListener(this);

        // The chosen type is clamped and stored on deviceType, so a later add-button tap passes
        // the chosen host type on with the object.
        hostTypeFragment.setOnTypeSelectedListener(new ChooseHostTypeFragment.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(int type) {
            deviceType.setHostType(validHostType(type));
            }
        });
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_device_detailed:
                // Ids are checked in order. "vstarcam" goes to AddVstaActivity only when its
                // position is 0, and otherwise falls through to the search screen like every
                // unlisted id.
                if (TextUtils.equals(deviceType.get_id(), "smallzhi")) {
                    openActivity(AddSmallZhiActivity.class, deviceType);
                } else if (TextUtils.equals(deviceType.get_id(), "background-music")) {
                    openActivity(MusicLicenseInputActivity.class, deviceType);
                } else if (TextUtils.equals(deviceType.get_id(), "vstarcam")
                        && deviceType.getPosition() == 0) {
                    openActivity(AddVstaActivity.class, deviceType);
                } else if (TextUtils.equals(deviceType.get_id(), "gowild")) {
                    openActivity(AddGowildDetailedActivity.class, deviceType);
                } else if (TextUtils.equals(deviceType.get_id(), "cac-controller")) {
                    openActivity(ScanCacActivity.class, deviceType);
                } else {
                    SearchDeviceActivity.start(getActivity(), deviceType);
                }
                break;
            case R.id.tv_advanced_options:
                hostTypeFragment.show(getFragmentManager(), "options");
                break;
        }
    }

    /**
     * Lets the four host constants through unchanged and maps any other value, such as an
     * unexpected index from the dialog, to TYPE_HOST_MD.
     */
    private int validHostType(int type) {
        switch (type) {
            case DeviceType.TYPE_HOST_MD:
            case DeviceType.TYPE_HOST_BD:
            case DeviceType.TYPE_HOST_MI:
            case DeviceType.TYPE_HOST_BI:
                break;
            default:
                type = DeviceType.TYPE_HOST_MD;
                break;
        }
        return type;
    }
}
