/*
 * Screen where the user picks a column for the zones, columns and items passed in, with the work
 * delegated to a presenter. initData builds one of two strategies from the bundle lists and the
 * "type_move" value: CopyZoneStrategy when the account has a sharer, SetZoneStrategy otherwise.
 * onCreate asks the presenter to load zones, and the presenter answers through showZones and
 * selectDefaultZone. A tapped column goes to saveZone, and finishSave opens the home screen.
 */
package com.talteria.clorisapp.mvp.setzone.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.mvp.setzone.PlaceOptionActivity;
import com.talteria.clorisapp.mvp.setzone.contract.SetZoneContract;
import com.talteria.clorisapp.mvp.setzone.presenter.CopyZoneStrategy;
import com.talteria.clorisapp.mvp.setzone.presenter.SetZoneStrategy;

import java.util.ArrayList;
import java.util.List;

// 设置区域
public class SetZoneActivity extends PlaceOptionActivity implements SetZoneContract.ZoneView {

    /**
     * Set once in initData; the load in onCreate and every column choice go through it.
     */
    private SetZoneContract.ZonePresenter presenter;

    @Override
    protected String getZoneId() {
        return "\u8bbe\u7f6e\u533a\u57df";
    }

    /**
     * presenter is used here without a check, so initData must already have run; loading starts
     * only after the base onCreate returns.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.loadZones();
    }

    @Override
    protected void initData() {
        super.initData();
        // A list missing from the bundle comes back as null and is passed to the strategy as null.
        ArrayList<Zone> zones = getBundleData().getParcelableArrayList("zone_list");
        ArrayList<Column> columns = getBundleData().getParcelableArrayList("column_list");
        ArrayList<Item> items = getBundleData().getParcelableArrayList("item_list");
        if (AccountManager.getInstance().hasSharer()) {
            presenter = new CopyZoneStrategy(this, zones, columns, items, getBundleData().getInt("type_move"));
        } else {
            presenter = new SetZoneStrategy(this, zones, columns, items, getBundleData().getInt("type_move"));
        }
    }

    @Override
    protected void applyColumn(Column column) {
        presenter.saveZone(column);
    }

    @Override
    protected boolean canCopyAll() {
        // Both conditions are required; Bundle.getInt yields 0 when "type_move" is absent, which
        // never equals 1002, so copy-all stays off.
        return AccountManager.getInstance().hasSharer() && getBundleData().getInt("type_move") == 1002;
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return this.bindToLifecycle();
    }

    @Override
    public void showMessage(String msg) {
        showShortToast(msg);
    }

    @Override
    public void showZones(List<MultiItemEntity> items) {
        adapter.setNewData(items);
    }

    /**
     * Opens the home screen; this activity does not finish itself here.
     */
    @Override
    public void finishSave() {
        openActivity(HomeActivity.class);
    }

    @Override
    public void selectDefaultZone(String defaultZoneId) {
        expandZone(defaultZoneId);
    }
}
