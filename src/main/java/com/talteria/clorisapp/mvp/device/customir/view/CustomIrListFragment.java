/*
 * Fragment that lists the learned custom IR keys. In mode 10 a tap on a key sends its code. In any
 * other mode the tap records selectedPosition and calls initRefresh, and the menu actions then
 * rename, change the cover of, restudy, combine or delete the key at that position. A tap on an
 * entry of type 102 opens a two-category popup, and choosing a category shows progress and sends a
 * study command. Progress must be showing before any study command is sent, because
 * CustomIrPresenter handles study replies only while it is, and hides progress when a reply
 * arrives.
 */
package com.talteria.clorisapp.mvp.device.customir.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.talteria.clorisapp.adapter.CustomBtnAdapter;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.MqttEvent;
import com.talteria.clorisapp.mvp.device.customir.BaseCustomIrFragment;
import com.talteria.clorisapp.mvp.device.customir.contract.CustomIrContract;
import com.talteria.clorisapp.mvp.device.customir.helper.CustomIrHelper;
import com.talteria.clorisapp.mvp.device.customir.presenter.CustomIrPresenter;
import com.talteria.clorisapp.mvp.ircover.ChooseIrCoverActivity;
import com.talteria.clorisapp.ui.CombinationActivity;
import com.talteria.clorisapp.widget.dialog.pop.CustomIrSelectorPopup;
import com.zhhjia.android.R;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 自定用户自定义列表
 */
public class CustomIrListFragment extends BaseCustomIrFragment implements CustomIrContract.CustomIrView {

    /**
     * Category chooser built from categoryNames. Its positions 0 and 1 map to the codes "01" and
     * "05" sent in initListener.
     */
    private CustomIrSelectorPopup optionsPopup;
    private CustomIrPresenter presenter;
    private CustomIrHelper irModel;
    private Item item;

    /**
     * Grid position of the last key tapped outside mode 10. Menu actions, renames and the cover
     * result all act on it.
     */
    private int selectedPosition;
    private int studyStatus;

    private String[] categoryNames = new String[]{"空调/空气净化器", "其他设备"};

    public static CustomIrListFragment newInstance(Item item, CustomIrHelper irModel) {
        CustomIrListFragment fragment = new CustomIrListFragment();

        Bundle argument = new Bundle();
        argument.putSerializable("data", item);
        argument.putSerializable("data2", irModel);

        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        item = (Item) getArguments().getSerializable("data");
        irModel = (CustomIrHelper) getArguments().getSerializable("data2");

        optionsPopup = new CustomIrSelectorPopup(getActivity(), Arrays.asList(categoryNames));
        presenter = new CustomIrPresenter(this, item, irModel);
    }

    @Override
    protected String[] menuItems() {
        return getResources().getStringArray(R.array.custom_orders);
    }

    @Override
    protected List<CustomKey> keyList() {
        // false selects the custom keys, matching CustomIrPresenter.isRemote.
        return irModel.getKeys(false);
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return createDragHint();
    }

    @Override
    protected void loadData() {
        super.loadData();
        presenter.loadKeys();
    }

    @Override
    public void clearKeys() {
        super.clearKeys();
    }

    @Override
    protected void onEnterEditMode() {
        // Same rule as the combo page: only a dragged and changed id order is sent, and it is then
        // remembered in selectedKey.
        if (TextUtils.equals(selectedKey, ((CustomBtnAdapter) getAdapter()).getCustomKeyIdsJson()) || !dragged) {
            return;
        }
        presenter.deleteRemoteKey(((CustomBtnAdapter) getAdapter()).getCustomKeyIdsJson());
        selectedKey = ((CustomBtnAdapter) getAdapter()).getCustomKeyIdsJson();
        dragged = false;
    }

    @Override
    protected void onRenameConfirmed(String name) {
        presenter.renameKey(name, selectedPosition);
    }

    @Override
    protected void onMenuItemClick(BaseQuickAdapter adapter, View view, int position) {
        CustomKey item = ((CustomBtnAdapter) getAdapter()).getItem(selectedPosition).getData();
        // Positions follow R.array.custom_orders: 0 renames, 1 changes the cover, 2 restudies, 3
        // opens combination editing and 4 deletes.
        switch (position) {
            case 0:
                showRenameDialog(item.getName());
                break;
            case 1:
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("data", item);
                bundle2.putSerializable("data2", this.item.getDeviceId());
                // The cover chooser gets the key and the device id inside a "param" bundle. Its
                // result comes back through onActivityResult with request code 201.
                Intent intent1 = new Intent(getActivity(), ChooseIrCoverActivity.class);
                intent1.putExtra("param", bundle2);
                startActivityForResult(intent1, 201);
                break;
            case 2:
                // Progress is shown first so that the presenter will handle the study reply.
                showProgress();
                studyStatus = 1;
                presenter.startRestudy(item.getCodeType(), item.getCode(), selectedPosition);
                break;
            case 3:
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", item);
                bundle.putSerializable("data2", this.item);
                bundle.putSerializable("data3", irModel);
                openActivity(CombinationActivity.class, bundle);
                break;
            case 4:
                presenter.deleteKey(selectedPosition);
                break;
        }
    }

    protected CustomBtnAdapter createDragHint() {
        return new CustomBtnAdapter(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; the presenter acts only on request code 201 with non-null
        // data.
        presenter.onCoverChosen(requestCode, data, selectedPosition);
    }

    @Override
    public void initListener() {
        super.initListener();
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MultiEntity entity = (MultiEntity) adapter.getItem(position);
                if (entity != null) {
                    // 100 is the custom key item type set by CustomIrPresenter.
                    switch (entity.getItemType()) {
                        case 100:
                            if (((CustomBtnAdapter) CustomIrListFragment.this.getAdapter()).getEditMode() == 10) {
                                presenter.updateKey(((CustomKey) entity.getData()).getCode(),
                                        ((CustomKey) entity.getData()).getCodeType());
                            } else {
                                selectedPosition = position;
                                initRefresh();
                            }
                            break;
                        case 102:
                            studyStatus = 0;
                            restoreState();
                            break;
                    }
                }
            }
        });

        optionsPopup.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Shown before sending so that the study reply gets handled. requestDelete also
                // clears the restudy flag, so a successful reply adds a new key rather than
                // replacing one.
                showProgress();
                switch (position) {
                    case 0:
                        presenter.requestDelete("01");
                        break;
                    case 1:
                        presenter.requestDelete("05");
                        break;
                }
                optionsPopup.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A popup that is still open is dismissed so its window does not outlive the fragment.
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
    }

    @Subscribe
    public void onEventMainThread(MqttEvent event) {
        presenter.onMqttEvent(event);
    }

    private void restoreState() {
        // Shows or hides the category popup through toggle, with recyclerView as the argument.
        optionsPopup.toggle(recyclerView);
    }
}
