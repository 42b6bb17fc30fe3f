/*
 * Lets the user pick one zone column for an Item and returns the edited Item to the caller.
 * initData reads the Item passed under "data". onCreate loads the account's shared zones and turns
 * each into an expandable group of selectable columns. It pre-selects the Item's current column
 * and expands its zone. When a column is chosen, applyColumn writes that column and its zone into
 * the Item, looks up the zone name in the list cached at load time, and returns the Item as an OK
 * result before finishing.
 */
package com.talteria.clorisapp.mvp.setzone.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.aux.SelectMultiEntity;
import com.talteria.clorisapp.data.bean.local.ExpandZoneItem;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.setzone.PlaceOptionActivity;
import com.talteria.clorisapp.remote.device.ZoneService;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.exception.TalteriaException;

import java.util.ArrayList;
import java.util.List;

public class ChooseZoneActivity extends PlaceOptionActivity {

    /**
     * Zones from the last successful load; null until then, which makes findZone return null.
     */
    private List<Zone> zones;

    /**
     * The Item parceled in by the caller; applyColumn overwrites its column and zone fields and
     * parcels it back, leaving every other field as received.
     */
    private Item selectedItem;

    @Override
    protected void initData() {
        super.initData();
        // The caller must supply an Item under "data", because onSuccess and applyColumn
        // dereference it without a null check.
        selectedItem = getBundleData().getParcelable("data");
    }

    /**
     * Supplies a fixed literal to the base-class hook; it is not derived from any zone.
     */
    @Override
    protected String getZoneId() {
        return "\u9009\u62e9\u4fdd\u5b58\u533a\u57df";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindToLifecycle stops delivery once the activity lifecycle ends, so a late response does
        // not reach the adapter of a closed screen.
        ZoneService.Factory.create().getSharedZones(AccountManager.getInstance().getAccountId())
                .compose(bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Zone>>() {
                    @Override
                    public void onSuccess(List<Zone> response) {
                        zones = response;
                        // 构造数据集合
                        List<MultiItemEntity> zoneItems = new ArrayList<>();
                        // 所选项的区域对应的columnId，在扩展之前用作中间标记，匹配所选项，避免循环重复查找
                        String findColumnId = null;
                        // Example: with an Item in zone "z2" and column "c5", the marker becomes
                        // "c5" when z2 is reached; c5 under z2 is then selected and the marker is
                        // cleared.
                        for (Zone z : response) {
                            if (TextUtils.equals(z.getId(), selectedItem.getZoneId())) {
                                findColumnId = selectedItem.getColumnId();
                            }

                            // 封装区域模型
                            ExpandZoneItem item = new ExpandZoneItem(z);
                            // 遍历对应区域下面的细分区域
                            for (Column c : z.getColumns()) {
                                // 使用SelectMultiEntity包装类为指定Column维护选中状态
                                SelectMultiEntity<Column> entity = new SelectMultiEntity<>(1);
                                entity.setData(c);
                                item.addSubItem(entity);
                                if (TextUtils.equals(findColumnId, c.getId())) {
                                    selectColumn(entity);
                                    // 选中之后需要重置中间标记，避免循环重复查找
                                    findColumnId = null;
                                }
                            }
                            zoneItems.add(item);
                        }
                        // The adapter gets the new groups before expandZone runs; an Item with an
                        // empty zone id expands the account's default zone instead.
                        adapter.setNewData(zoneItems);
                        // 强制自动扩展所选项
                        expandZone(TextUtils.isEmpty(selectedItem.getZoneId()) ? AccountManager.getInstance().getDefaultZone().getId() : selectedItem.getZoneId());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // TalteriaException failures show no toast here; any other error shows a
                        // generic load-failure message.
                        if (!(t instanceof TalteriaException)) showShortToast("区域加载失败");
                    }
                }));
    }

    /**
     * Copy-all is never offered on this screen.
     */
    @Override
    protected boolean canCopyAll() {
        return false;
    }

    /**
     * Fills the Item from the chosen column and returns it under the same "data" key it arrived
     * with, wrapped in a Bundle stored as the "param" extra.
     */
    @Override
    protected void applyColumn(Column column) {
        selectedItem.setColumnId(column.getId());
        selectedItem.setColumnName(column.getName());
        selectedItem.setZoneId(column.getZone());
        // If the zones have not loaded or none has this id, the zone name is set to null.
        selectedItem.setZoneName(findZone(column.getZone()));
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", selectedItem);
        intent.putExtra("param", bundle);
        // The result is set before finish so that the caller receives RESULT_OK together with the
        // Item.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Linear search of the cached zones by id, returning that zone's Name, or null when nothing
     * has loaded or no id matches.
     */
    private Name findZone(String id) {
        if (zones == null) return null;
        for (Zone z : zones) {
            if (TextUtils.equals(id, z.getId())) {
                return z.getName();
            }
        }

        return null;
    }
}
