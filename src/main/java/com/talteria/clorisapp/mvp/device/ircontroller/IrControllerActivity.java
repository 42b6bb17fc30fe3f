/*
 * Android screen for one infrared controller device. It shows the controller's localized host name
 * and how many IR devices are attached to it, opens a list of those devices, and starts adding an
 * air conditioner or a custom IR device under it. The presenter comes from initPresenter through
 * newPresenter, and onCreate then calls loadItems, which fills the presenter's item list and
 * reports the count back through setDeviceCount. Both add buttons look up a device type cached by
 * the presenter, and a click does nothing while that lookup returns null.
 */
package com.talteria.clorisapp.mvp.device.ircontroller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.none.IrDeviceListActivity;
import com.talteria.clorisapp.ui.AddDeviceDetailedActivity;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.widget.ItemView;
import com.zhhjia.android.R;

import java.util.ArrayList;

public class IrControllerActivity extends BaseDeviceActivity implements IrControllerContract.IrControllerView {

    private LinearLayout deviceCountGroup;
    private TextView deviceCountView;
    private TextView hostNameView;
    private ItemView addAirButton;
    private ItemView addCustomIrButton;

    @Override
    protected int provideContainerView() {
        return R.layout.activity_ir_controller;
    }

    @Override
    protected BaseDevicePresenter initPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((IrControllerPresenterImpl) mPresenter).loadItems();
    }

    /**
     * Subclasses may override this to supply their own presenter, but every use in this class
     * casts mPresenter to IrControllerPresenterImpl.
     */
    protected IrControllerPresenterImpl newPresenter() {
        return new IrControllerPresenterImpl(this, mItem);
    }

    @Override
    protected void initView() {
        super.initView();
        deviceCountGroup = (LinearLayout) findViewById(R.id.group_ir_device_count);
        deviceCountView = (TextView) findViewById(R.id.tv_ir_device_count);
        hostNameView = (TextView) findViewById(R.id.tv_host_name_xx);
        addAirButton = (ItemView) findViewById(R.id.btn_add_air);
        addCustomIrButton = (ItemView) findViewById(R.id.btn_add_custom_ir);

        hostNameView.setText(LanguageHelper.localize(mItem.getHostName()));
    }

    @Override
    protected void initListener() {
        super.initListener();
        deviceCountGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no devices loaded (or before loadItems succeeds), tapping the count row
                // does nothing.
                if (((IrControllerPresenterImpl) mPresenter).getItems().size() == 0) {
                    return;
                }
                Bundle extras = new Bundle();
                // The raw ArrayList cast holds because the presenter keeps its items in an
                // ArrayList; the list travels under the key "data".
                extras.putParcelableArrayList("data", (ArrayList) ((IrControllerPresenterImpl) mPresenter).getItems());
                openActivity(IrDeviceListActivity.class, extras);
            }
        });

        addAirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is matched against DeviceType ids; null comes back while types are
                // still loading or no id matches.
                openAddDevice(((IrControllerPresenterImpl) mPresenter).getDeviceType("air-conditioner"));
            }
        });

        addCustomIrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddDevice(((IrControllerPresenterImpl) mPresenter).getDeviceType("custom-ir"));
            }
        });
    }

    /**
     * Ties the new device to this controller by copying its device id and host id into the type
     * before the add screen opens; a null type is ignored.
     */
    private void openAddDevice(DeviceType deviceType) {
        if (deviceType == null) {
            return;
        }
        deviceType.setDependId(mItem.getDeviceId());
        deviceType.setDependHostId(mItem.getHostId());
        openActivity(AddDeviceDetailedActivity.class, deviceType);
    }

    @Override
    protected boolean isHideHost() {
        return true;
    }

    /**
     * Lets the presenter compose its network observables with this activity's RxLifecycle binding.
     */
    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    /**
     * Called by the presenter once the item fetch succeeds, with the total size of its item list.
     */
    @Override
    public void setDeviceCount(int count) {
        deviceCountView.setText(String.valueOf(count));
    }

    /**
     * A white background and status bar, paired with dark title and back icon below.
     */
    @Override
    protected int getBgResource() {
        return R.color.white;
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected boolean isTitleWhite() {
        return false;
    }

    @Override
    protected boolean isBackIconWhite() {
        return false;
    }
}
