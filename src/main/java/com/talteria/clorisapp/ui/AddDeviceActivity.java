/*
 * Lists the device types that can be added in a three-column grid and sends each choice to the
 * network-join guide screen. On start it fetches the account's online items into hosts and gives
 * them to the gateway picker. The catalogue comes from DeviceTypeManager, with one full-width
 * header before each group. A tap either opens the guide directly or attaches the only host. With
 * several hosts it stores the type in pendingType and waits for the picker's choice, then sets
 * that host's id as dependId.
 */
package com.talteria.clorisapp.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.adapter.AddDeviceAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.util.DeviceTypeManager;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.dialog.fragment.ChooseDependsFragment;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备目录：网关及独立设备一组，挂在网关下的子设备一组。红外设备、中央空调内机不在此添加
 * （分别从红外转发器、中央空调控制器页添加）。子设备先选定所属网关（dependId），再进入入网引导页。
 */
public class AddDeviceActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private AddDeviceAdapter adapter;
    private ChooseDependsFragment dependsFragment;
    /**
     * Candidate gateways for sub-devices. The list is replaced on each successful fetch and read
     * by chooseDepend to decide whether to pick a host automatically.
     */
    private List<Item> hosts = new ArrayList<>();
    /**
     * Type waiting for a host choice in the picker dialog. It is set only when more than one host
     * exists and is read by the selection listener.
     */
    private DeviceType pendingType;

    @Override
    protected int provideContentView() {
        return R.layout.activity_common_rv_list;
    }

    @Override
    protected void initData() {
        // The picker is created before the fetch starts, so the success callback always has it
        // ready to receive the hosts.
        dependsFragment = ChooseDependsFragment.newDefaultInstance();
        // 子设备要挂到网关上，先取账号下的网关列表
        DeviceRepository.DeviceRepositoryFactory.create().fetchOnlineItems()
                .compose(this.<List<Item>>bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Item>>() {
                    @Override
                    public void onSuccess(List<Item> data) {
                        // Clearing before adding means a repeated delivery does not duplicate
                        // hosts.
                        hosts.clear();
                        hosts.addAll(data);
                        dependsFragment.setHosts(hosts);
                    }

                    // On failure hosts stays empty, so tapping a sub-device shows the no-host
                    // toast instead of opening the guide.
                    @Override
                    public void onFailure(Throwable t) {
                    }
                }));
    }

    @Override
    protected void initAdapter() {
        // initView and initListener both use adapter, so this must have run before them.
        adapter = new AddDeviceAdapter(buildCatalogue());
    }

    /**
     * 按依赖分组（无依赖 / 依赖网关），每组前一个间隔头（类型 0），选项为类型 1；
     * 有其他品牌的类型，每个品牌另列一项（position 1）
     */
    private List<MultiItemEntity> buildCatalogue() {
        List<DeviceType> standalone = new ArrayList<>();
        List<DeviceType> subDevices = new ArrayList<>();
        for (DeviceType type : DeviceTypeManager.getInstance().getDeviceTypes()) {
            String depend = type.getDependDevice();
            List<DeviceType> group;
            // Types with no dependency, which are gateways and standalone devices, go in the first
            // group.
            if (TextUtils.isEmpty(depend)) {
                group = standalone;
            } else if (TextUtils.equals(depend, "talteria-host")) {
                // Types that depend on "talteria-host" go in the second group.
                group = subDevices;
            } else {
                // Types that depend on anything else are left out of the catalogue.
                continue;
            }
            // Item type 1 makes the adapter draw a selectable tile; type 0 is the header row.
            type.setItemType(1);
            group.add(type);
            for (DeviceType.OtherBrand brand : type.getOtherBrands()) {
                // Each other brand becomes its own tile right after its base type, so a type with
                // two other brands gives three tiles in a row.
                DeviceType brandType = DeviceType.newInstance(type, brand);
                brandType.setItemType(1);
                group.add(brandType);
            }
        }
        List<MultiItemEntity> entities = new ArrayList<>();
        // A header is added even when its group is empty, so there are always exactly two. With 3
        // standalone and 2 sub-device tiles there are 7 entities, and the headers are at positions
        // 0 and 4.
        entities.add(new MultiEntity(0));
        entities.addAll(standalone);
        entities.add(new MultiEntity(0));
        entities.addAll(subDevices);
        return entities;
    }

    @Override
    protected void initView() {
        CustomAppBarLayout appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        TitleBarBinder.setupTitleBar(appBar, "添加设备", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The refresh and empty views of the shared list layout are not used here.
        findViewById(R.id.refresh_common_fragment).setEnabled(false);
        findViewById(R.id.emptylayout).setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.rv_common_fragment);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // 间隔头占满一行
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // A header takes the full span count (3), so it fills a whole row; each tile takes
                // one cell, which gives three tiles per row.
                return ((MultiItemEntity) adapter.getItem(position)).getItemType() == 0
                        ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                Object entity = adapter.getItem(position);
                // Header entries are not DeviceType, so taps on them are ignored.
                if (entity instanceof DeviceType) {
                    chooseDepend((DeviceType) entity);
                }
            }
        });
        dependsFragment.setOnHostSelectedListener(new ChooseDependsFragment.OnHostSelectedListener() {
            @Override
            public void onHostSelected(Item selectedHost, int index) {
                // Acts only when a tap has stored a type; the dialog is shown only after
                // pendingType has been set.
                if (pendingType != null) {
                    openDetailed(pendingType, selectedHost);
                }
            }
        });
    }

    /**
     * 网关和独立设备直接进入；子设备只有一个网关时挂到它下面，多个时让用户选择
     */
    private void chooseDepend(DeviceType type) {
        if (TextUtils.isEmpty(type.getDependDevice())) {
            openActivity(AddDeviceDetailedActivity.class, type);
        } else if (hosts.size() == 0) {
            showShortToast(getString(R.string.toast_warning_no_host));
        } else if (hosts.size() == 1) {
            openDetailed(type, hosts.get(0));
        } else {
            // Remembered for the listener, which runs once the user picks a host in the dialog.
            pendingType = type;
            dependsFragment.show(getSupportFragmentManager(), "choose host");
        }
    }

    private void openDetailed(DeviceType type, Item host) {
        // This changes the DeviceType held in the catalogue, so that tile keeps this dependId
        // until a later choice overwrites it.
        type.setDependId(host.getDeviceId());
        openActivity(AddDeviceDetailedActivity.class, type);
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
