/*
 * Lets the user pick what kind of condition to add to a scene. onCreate requests the zones and
 * loads them into a two-column grid whose footer holds a timer entry. Tapping a zone opens
 * AddSceneItemListActivity with the zone and mode 0, and the timer entry opens TimerActivity.
 * initListener relies on initView having inflated the footer, since that is where timerGroup is
 * set.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.AddSceneMenuAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.SceneService;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.exception.TalteriaException;
import com.zhhjia.android.R;

import java.util.List;

public class AddConditionMenuActivity extends BaseActivity {
    private RecyclerView menuList;
    private CustomAppBarLayout appBarLayout;
    private LinearLayout timerGroup;
    private AddSceneMenuAdapter adapter;

    @Override
    protected int provideContentView() {
        // Reuses the action menu's layout; the title and the footer set the two screens apart.
        return R.layout.activity_add_action_menu;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses getZones, not the shared-zones request of the action menu, and is bound to the
        // lifecycle so that late results do not reach the adapter.
        SceneService.Factory.create().getZones()
                .compose(bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Zone>>() {
                    @Override
                    public void onSuccess(List<Zone> data) {
                        adapter.setNewData(data);
                        // hide() is called only after a successful load, never on failure.
                        hide();
                    }

                    // A failure is reported to the user; the grid shows only the footer.
                    @Override
                    public void onFailure(Throwable t) {
                        // Only failures other than TalteriaException show the fixed toast.
                        if (!(t instanceof TalteriaException)) showShortToast("区域加载失败");
                    }
                }));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initAdapter() {
        // Empty at first and filled by the request started in onCreate.
        adapter = new AddSceneMenuAdapter(null);
    }

    @Override
    protected void initView() {
        appBarLayout = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        menuList = (RecyclerView) findViewById(R.id.rv_add_action_menu);
        TitleBarBinder.setupTitleBar(appBarLayout, getString(R.string.label_add_condition), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        menuList.setHasFixedSize(true);
        menuList.setLayoutManager(new GridLayoutManager(this, 2));
        menuList.setAdapter(adapter);
        // inflateFooter sets timerGroup, which initListener then registers.
        adapter.addFooterView(inflateFooter());
    }

    @Override
    protected void initListener() {
        timerGroup.setOnClickListener(this);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The zone goes under "data" with "data2" = 0. No scene item is passed, unlike the
                // action menu, which also sends "data3".
                bundle.putParcelable("data", (Parcelable) AddConditionMenuActivity.this.adapter.getItem(position));
                bundle.putInt("data2", 0);
                openActivity(AddSceneItemListActivity.class, bundle);
            }
        });
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.group_add_scene_timer:
                openActivity(TimerActivity.class);
                break;
            default:
                break;
        }
    }

    private View inflateFooter() {
        // Inflated without a parent from the condition footer layout; only the timer group is
        // looked up in it.
        View view = getLayoutInflater().inflate(R.layout.recycler_item_add_condition_scene_footer, null);
        timerGroup = (LinearLayout) view.findViewById(R.id.group_add_scene_timer);
        return view;
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
