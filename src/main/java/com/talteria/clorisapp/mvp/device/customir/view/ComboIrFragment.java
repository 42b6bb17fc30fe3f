/*
 * Fragment that lists the combo buttons and shares the activity's CustomIrHelper with the custom
 * key page. In mode 10 a tap on a combo sends its code through ComboIrPresenter. In any other mode
 * the tap records selectedPosition and calls initRefresh, and the menu actions then rename, edit
 * or delete the combo at that position. Combo edits come back as an UpsertComboEvent. That event
 * first switches mode back to 10 and, once the fragment is ready, is applied at selectedPosition.
 */
package com.talteria.clorisapp.mvp.device.customir.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.talteria.clorisapp.adapter.CustomComBtnAdapter;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.MqttEvent;
import com.talteria.clorisapp.data.event.SwitchModeEvent;
import com.talteria.clorisapp.data.event.UpsertComboEvent;
import com.talteria.clorisapp.mvp.device.customir.BaseCustomIrFragment;
import com.talteria.clorisapp.mvp.device.customir.helper.CustomIrHelper;
import com.talteria.clorisapp.mvp.device.customir.presenter.ComboIrPresenter;
import com.talteria.clorisapp.ui.CombinationActivity;
import com.zhhjia.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 组合按钮列表
 */
public class ComboIrFragment extends BaseCustomIrFragment {

    private ComboIrPresenter presenter;
    private CustomIrHelper irModel;
    private Item item;

    /**
     * Grid position of the last combo tapped outside mode 10. Menu actions, renames and combo
     * updates arriving as events all use it.
     */
    private int selectedPosition;

    public static ComboIrFragment newInstance(Item item, CustomIrHelper irModel) {
        ComboIrFragment fragment = new ComboIrFragment();

        Bundle argument = new Bundle();
        // Item and helper travel in the arguments under "data" and "data2". initData reads them
        // back and must run before the presenter is used.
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

        presenter = new ComboIrPresenter(this, item, irModel);
    }

    @Override
    protected String[] menuItems() {
        return getResources().getStringArray(R.array.combo_orders);
    }

    @Override
    protected List<CustomKey> keyList() {
        // true selects the combo keys, matching ComboIrPresenter.isRemote.
        return irModel.getKeys(true);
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
    protected String getEmptyMsg() {
        return "尚未添加任何组合按钮";
    }

    @Override
    protected void onEnterEditMode() {
        // Does nothing if nothing was dragged, or if the adapter's id list still equals the last
        // list sent, which is kept in selectedKey. Otherwise it sends the new list through
        // deleteRemoteKey. It then records that list and clears dragged, so the same order is not
        // sent twice.
        if (TextUtils.equals(selectedKey, ((CustomComBtnAdapter) getAdapter()).getCustomKeyIdsJson()) || !dragged) {
            return;
        }
        presenter.deleteRemoteKey(((CustomComBtnAdapter) getAdapter()).getCustomKeyIdsJson());
        selectedKey = ((CustomComBtnAdapter) getAdapter()).getCustomKeyIdsJson();
        dragged = false;
    }

    @Override
    protected void onRenameConfirmed(String name) {
        presenter.renameKey(name, selectedPosition);
    }

    @Override
    protected void onMenuItemClick(BaseQuickAdapter adapter, View view, int position) {
        CustomKey item = ((CustomComBtnAdapter) getAdapter()).getItem(selectedPosition).getData();
        // Positions follow R.array.combo_orders: 0 renames, 1 opens CombinationActivity with the
        // combo, the device item and the helper, and 2 deletes the combo.
        switch (position) {
            case 0:
                showRenameDialog(item.getName());
                break;
            case 1:
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", item);
                bundle.putSerializable("data2", this.item);
                bundle.putSerializable("data3", irModel);
                openActivity(CombinationActivity.class, bundle);
                break;
            case 2:
                presenter.deleteKey(selectedPosition);
                break;
        }
    }

    protected CustomComBtnAdapter createDragHint() {
        return new CustomComBtnAdapter(null);
    }

    @Override
    public void initListener() {
        super.initListener();
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                MultiEntity entity = (MultiEntity) adapter.getItem(position);
                if (entity != null) {
                    // 101 is the combo item type set by ComboIrPresenter. 102 opens
                    // CombinationActivity with only the item and the helper, without the "data"
                    // entry that the menu's edit path adds.
                    switch (entity.getItemType()) {
                        case 101:
                            if (((CustomComBtnAdapter) ComboIrFragment.this.getAdapter()).getEditMode() == 10) {
                                presenter.sendCode(((CustomKey) entity.getData()).getCode(),
                                        ((CustomKey) entity.getData()).getCodeType());
                            } else {
                                selectedPosition = position;
                                initRefresh();
                            }
                            break;
                        case 102:
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data2", item);
                            bundle.putSerializable("data3", irModel);
                            openActivity(CombinationActivity.class, bundle);
                            break;
                    }
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(UpsertComboEvent event) {
        // Posted before the ready check, so the activity returns to mode 10 even when this
        // fragment cannot apply the change yet.
        EventBus.getDefault().post(new SwitchModeEvent(10));
        if (!ready) {
            return;
        }
        // An update replaces the combo at selectedPosition, which is the last combo chosen in this
        // fragment.
        presenter.onUpsertCombo(event, selectedPosition);
    }

    @Subscribe
    public void onEventMainThread(MqttEvent event) {
        presenter.onMqttEvent(event);
    }
}
