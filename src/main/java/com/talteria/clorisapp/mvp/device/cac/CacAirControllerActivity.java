/*
 * Lists the air conditioners attached to one controller device, with counts of connected and
 * faulty units, refresh feedback and per-row actions. CacAirConditionerPresenter loads the list on
 * creation and again when the refresh text is tapped, then pushes rows and counts back through the
 * view methods. Row taps record the tapped row in selectedAirConditioner, and the removal dialog
 * later acts on that same record. Opening a row starts CacAirActivity with an Item built from the
 * row and this controller.
 */
package com.talteria.clorisapp.mvp.device.cac;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.CacAirControllerAdapter;
import com.talteria.clorisapp.data.bean.local.CacAirConditioner;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.util.common.StatusBarUtils;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomListener;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomPopup;
import com.zhhjia.android.R;

import java.util.List;

public class CacAirControllerActivity extends BaseDeviceActivity
        implements CacAirControllerContract.CacAirControllerView {

    private RecyclerView controllerView;
    private CacAirControllerAdapter controllerAdapter;
    private TextView sumCountText;
    private TextView countSuffixText;
    private TextView refreshText;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Confirmation shown before unpinning a conditioner from the home screen. It is built once in
     * initView and reused for every row.
     */
    private ConfirmBottomPopup removeFromHomeDialog;

    /**
     * The last row tapped. The row listener and the dialog's confirm button share it, so
     * confirming removes whichever row was tapped most recently.
     */
    private CacAirConditioner selectedAirConditioner;

    @Override
    protected BaseDevicePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_cac_air_controller;
    }

    @Override
    protected String getEmptyMsg() {
        return "暂时没有任何内容，请连接设备后\n点击上方按钮刷新列表";
    }

    @Override
    protected int getEmptyRes() {
        return R.drawable.img_net_empty;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is set after super.onCreate, and only then is the list fetched.
        StatusBarUtils.setColor(this, Color.parseColor("#5ca6fc"), 0);
        ((CacAirConditionerPresenter) mPresenter).fetchConditioners();
    }

    @Override
    protected int getBgResource() {
        return 0;
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // The adapter must exist before initView attaches it to the RecyclerView and initListener
        // registers on it.
        controllerAdapter = new CacAirControllerAdapter();
    }

    protected CacAirConditionerPresenter createPresenter() {
        return new CacAirConditionerPresenter(this, mItem);
    }

    @Override
    protected boolean isDarkenStatus() {
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        controllerView = (RecyclerView) findViewById(R.id.rv_cac_air_controller);
        sumCountText = (TextView) findViewById(R.id.tv_airs_sum_count);
        countSuffixText = (TextView) findViewById(R.id.tv_airs_count_suf);
        refreshText = (TextView) findViewById(R.id.tv_air_controller_refresh);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refres_cac_air_controller);

        refreshLayout.setColorSchemeResources(R.color.progress_end_color);
        initEmptyLayout();

        removeFromHomeDialog = new ConfirmBottomPopup(this,
                "将此空调从主界面取消？",
                "如需重新添加到主界面，只需再次点击图钉按钮固定到主界面即可。",
                "确认", "取消");
        // Fixed size tells RecyclerView that item changes do not resize the list view itself.
        controllerView.setHasFixedSize(true);
        controllerView.setLayoutManager(new LinearLayoutManager(this));
        controllerView.setAdapter(controllerAdapter);
        // The custom font is loaded from assets once and applied only to the total count.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/din_code.otf");
        sumCountText.setTypeface(typeface);
    }

    @Override
    protected void initListener() {
        super.initListener();
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CacAirConditionerPresenter) mPresenter).reload();
            }
        });
        // Only the confirm button acts; the cancel callback does nothing here.
        removeFromHomeDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View v) {
                ((CacAirConditionerPresenter) mPresenter).removeConditioner(selectedAirConditioner);
            }

            @Override
            public void onBottomClick(View v) {
            }
        });

        controllerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A null row aborts the tap, but by then the field has already been overwritten
                // with null.
                selectedAirConditioner = (CacAirConditioner) controllerAdapter.getItem(position);
                if (selectedAirConditioner == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.iv_air_power:
                        ((CacAirConditionerPresenter) mPresenter).togglePower(selectedAirConditioner);
                        break;

                    case R.id.iv_air_display:
                        // A row already pinned to the home screen toggles the unpin dialog for the
                        // tapped view. An unpinned row starts adding at once, without
                        // confirmation.
                        if (selectedAirConditioner.isSelected()) {
                            removeFromHomeDialog.toggle(view);
                        } else {
                            ((CacAirConditionerPresenter) mPresenter).startAddingConditioner(selectedAirConditioner);
                        }
                        break;

                    case R.id.group_abbr_air:
                        openAirDetail(selectedAirConditioner);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void showAirConditioners(List<CacAirConditioner> conditioners) {
        controllerAdapter.setNewData(conditioners);
    }

    @Override
    public void notifyAdapterChanged() {
        controllerAdapter.notifyDataSetChanged();
    }

    /**
     * Example: connection 3 and fault 1 show "3" as the large figure and "台已连接 / 1台故障" beside it.
     */
    @Override
    public void showConnectionCount(int connection, int fault) {
        sumCountText.setText(String.valueOf(connection));
        countSuffixText.setText(String.format("台已连接 / %s台故障", fault));
    }

    @Override
    public void startRefreshing() {
        // The layout is enabled only while refreshing, so outside a presenter-driven refresh the
        // swipe gesture is off and reloads come only from the refresh text.
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void stopRefreshing() {
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the detail screen's record: the row's id becomes the device id, this controller's
     * device id becomes the controller id, and the host id is inherited. The record travels under
     * the "data" key.
     */
    private void openAirDetail(CacAirConditioner selectedAirConditioner) {
        Item item = new Item();
        item.setName(selectedAirConditioner.getRealName());
        item.setDeviceId(selectedAirConditioner.getId());
        item.setControllerId(mItem.getDeviceId());
        item.setHostId(mItem.getHostId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", item);
        openActivityForResult(CacAirActivity.class, bundle);
    }
}
