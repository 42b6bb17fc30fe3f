/*
 * Screen for adding a new zone or editing and deleting an existing one, chosen by whether a Zone
 * arrives in the launch bundle under "data". The zone name comes from the edit text and the
 * background from a three-column grid built from the presenter's fixed list. Save and delete are
 * handed to the presenter, which calls close() when it is done. The base-class hooks must run
 * initData before initAdapter and initView, because the adapter reads the presenter's list and the
 * view setup branches on zone.
 */
package com.talteria.clorisapp.mvp.zoneeditdetailed;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.ZoneEditDetailAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomListener;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomPopup;
import com.zhhjia.android.R;

public class ZoneEditDetailedActivity extends BaseActivity implements ZoneEditDetailedContract.View2 {

    private CustomAppBarLayout appBarLayout;
    private EditText zoneNameEditText;
    private RecyclerView zoneBgRecyclerView;
    private TextView saveButton;
    private TextView deleteButton;

    private ZoneEditDetailAdapter adapter;

    private ZoneEditDetailedPresenter presenter;
    private Zone zone;

    private ConfirmBottomPopup confirmPopup;

    @Override protected int provideContentView() {
        return R.layout.activity_zone_edit_detailed;
    }

    /**
     * The presenter is created here because initAdapter reads its background list; a null zone
     * means add mode.
     */
    @Override protected void initData() {
        presenter = new ZoneEditDetailedPresenter(this);
        zone = (Zone) getBundleData().getSerializable("data");
    }

    @Override protected void initAdapter() {
        super.initAdapter();
        // The adapter is handed the presenter's list itself, so grid positions match the
        // presenter's background order.
        adapter = new ZoneEditDetailAdapter(presenter.getBackgrounds());
    }

    @Override protected int getStatusColor() {
        return R.color.white;
    }

    @Override protected void initView() {
        appBarLayout = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        zoneNameEditText = (EditText) findViewById(R.id.edit_zone_name);
        zoneBgRecyclerView = (RecyclerView) findViewById(R.id.rv_zone_bg);
        saveButton = (TextView) findViewById(R.id.btn_zone_edit_detailed_save);
        deleteButton = (TextView) findViewById(R.id.btn_zone_edit_detailed_delete);

        // The title reads "添加区域" when adding and "区域编辑" when editing; the back arrow finishes
        // without saving.
        TitleBarBinder.setupTitleBar(appBarLayout, zone == null ? "添加区域" : "区域编辑",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Shown by the delete button; its top option confirms the deletion.
        confirmPopup = new ConfirmBottomPopup(this, "确认删除？", "");

        zoneBgRecyclerView.setHasFixedSize(true);
        zoneBgRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        zoneBgRecyclerView.setAdapter(adapter);

        // A new zone preselects position 0 so getSelectedItem() in the save handler has an item.
        // An existing zone selects the entry whose key equals its image, and only then is the
        // delete button made visible.
        if (zone == null) {
            adapter.selectPosition(0);
        } else {
            adapter.selectByKey(zone.getImage());
            deleteButton.setVisibility(View.VISIBLE);
            // The name is shown in localized form, the same form isZoneChanged compares against,
            // and the cursor is placed at its end.
            zoneNameEditText.setText(LanguageHelper.localize(zone.getName()));
            zoneNameEditText.setSelection(zoneNameEditText.getText().length());
        }
    }

    @Override protected void initListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a whitespace-only name empty, so the presenter rejects it; zone
                // is null in add mode, which makes the presenter create instead of update.
                presenter.saveZone(zone, String.valueOf(zoneNameEditText.getText()).trim(),
                        adapter.getSelectedItem().getKey());
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPopup.toggle(v);
            }
        });

        confirmPopup.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View view) {
                // Deletion only runs from the confirm option; the delete button is visible only in
                // edit mode, so zone is non-null here.
                presenter.deleteZone(zone);
            }

            @Override
            public void onBottomClick(View view) {

            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The outer adapter is named explicitly because the callback parameter shadows the
                // field.
                ZoneEditDetailedActivity.this.adapter.selectPosition(position);
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    /**
     * Lets the presenter compose its requests with bindToLifecycle, so the RxLifecycle streams end
     * with this activity's lifecycle.
     */
    @Override public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    /**
     * Called by the presenter after a successful save or delete, or after a save with nothing
     * changed.
     */
    @Override public void close() {
        finish();
    }
}
