/*
 * Lets the user pick a replacement icon for a CustomKey from a four-column grid and upload it. The
 * key and a target id arrive in the launch bundle, and IconSelectPresenter holds which grid
 * position is selected. The tick button sends the chosen item's string to the presenter. When the
 * presenter reports the uploaded icon, the updated key is handed back to the caller as the
 * activity result.
 */
package com.talteria.clorisapp.mvp.ircover;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.talteria.clorisapp.adapter.CustomIrCoverAdapter;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.data.bean.aux.SelectEntity;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.mvp.contract.IconPickerContract;
import com.talteria.clorisapp.mvp.presenter.IconSelectPresenter;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

import java.util.List;

public class ChooseIrCoverActivity extends BaseListActivity implements IconPickerContract.IconPickerView {

    private IconSelectPresenter presenter;
    private String targetId;
    private CustomKey customKey;

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Built through newCoverAdapter so that a subclass can supply a different grid adapter
        // without overriding this hook.
        return newCoverAdapter();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(this, 4);
    }

    @Override
    protected void initToolbar(CustomAppBarLayout appBar) {
        super.initToolbar(appBar);
        appBar.setBackgroundColor(ContextCompat.getColor(this, R.color.material_grey_color));
        appBar.setTitleColor(R.color.color_major_text);
        appBar.setOverIcon(R.mipmap.ic_black_tick);
        appBar.setOverClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An index of -1 means nothing is selected yet, so a toast asks for a choice
                // instead of starting an upload.
                if (presenter.getSelectedIndex() == -1) {
                    showShortToast("请选择要更换的图标");
                } else {
                    showProgress(getString(R.string.progress_set_icon_msg));
                    // The selected position indexes the adapter's current list, and that item's
                    // getData() string is the icon value sent to the presenter.
                    String icon = ((CustomIrCoverAdapter) adapter).getData().get(presenter.getSelectedIndex()).getData();
                    presenter.uploadIcon(targetId, customKey, icon);
                }
            }
        });
        appBar.setNavIcon(R.mipmap.ic_back);
    }

    @Override
    public void initData() {
        super.initData();
        presenter = new IconSelectPresenter(this);
        // Both values must be present in the bundle: targetId and customKey go unchanged to
        // uploadIcon, and customKey is later updated and returned in showUploadedIcon.
        targetId = getBundleData().getString("data2");
        customKey = (CustomKey) getBundleData().getSerializable("data");
    }

    @Override
    public void initListener() {
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's full list and the tapped position go to the presenter, which
                // decides the new selection; the row refresh comes back through showSelection.
                presenter.toggleSelection(((CustomIrCoverAdapter) ChooseIrCoverActivity.this.adapter).getData(), position);
            }
        });
    }

    @Override
    protected void loadData() {
        presenter.confirmSelection();
    }

    protected CustomIrCoverAdapter newCoverAdapter() {
        return new CustomIrCoverAdapter(R.layout.recycler_scene_cover_grid_item);
    }

    @Override
    protected int getStatusColor() {
        return R.color.material_grey_color;
    }

    @Override
    protected String provideTitle() {
        return "更换图标";
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void showItems(List<SelectEntity<String>> items) {
        ((CustomIrCoverAdapter) adapter).setNewData(items);
    }

    @Override
    public void showUploadError() {
    }

    @Override
    public void showUploadedIcon(String icon) {
        // The icon is written into the same CustomKey received at launch and returned under the
        // "data" extra with RESULT_OK, so the caller gets the updated key.
        customKey.setIcon(icon);
        Intent data = new Intent();
        data.putExtra("data", customKey);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void showSelection(int index) {
        ((CustomIrCoverAdapter) adapter).notifyItemChanged(index);
    }
}
