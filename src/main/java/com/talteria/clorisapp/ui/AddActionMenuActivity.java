/*
 * Lets the user pick what kind of action to add to a scene. onCreate requests the shared zones and
 * loads them into a two-column grid whose footer holds the delay and message-push entries.
 * initData reads the scene item from the extras under "data". Tapping a zone opens
 * AddSceneItemListActivity with that zone, mode 1 and the item; the message-push entry forwards
 * the item, and the delay entry opens DelayActivity without extras. initListener relies on
 * initView having inflated the footer, since that is where the footer group fields are set.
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
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.SceneService;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.exception.TalteriaException;
import com.zhhjia.android.R;

import java.util.List;

public class AddActionMenuActivity extends BaseActivity {
    private CustomAppBarLayout appBarLayout;
    private RecyclerView menuList;
    private LinearLayout delayGroup;
    private LinearLayout msgPushGroup;
    private AddSceneMenuAdapter adapter;
    /**
     * Scene item received under "data"; it is null when the extra is absent and is forwarded
     * unchanged.
     */
    private Item item;

    @Override
    protected int provideContentView() {
        return R.layout.activity_add_action_menu;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is bound to the activity lifecycle, so a result arriving after the activity
        // is torn down does not reach the adapter.
        SceneService.Factory.create().getSharedZones()
                .compose(bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Zone>>() {
                    @Override
                    public void onSuccess(List<Zone> data) {
                        // Replaces the grid contents with the fetched zones.
                        adapter.setNewData(data);
                    }

                    // A failure is reported to the user; the grid stays empty apart from its footer.
                    @Override
                    public void onFailure(Throwable t) {
                        // A TalteriaException gets no toast here; any other failure shows a fixed
                        // message and the grid keeps only its footer.
                        if (!(t instanceof TalteriaException)) showShortToast("区域加载失败");
                    }
                }));
    }

    @Override
    protected void initData() {
        item = getBundleData().getParcelable("data");
    }

    @Override
    protected void initAdapter() {
        // Starts with no data; zones arrive later from the request started in onCreate.
        adapter = new AddSceneMenuAdapter(null);
    }

    @Override
    protected void initView() {
        appBarLayout = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        menuList = (RecyclerView) findViewById(R.id.rv_add_action_menu);
        TitleBarBinder.setupTitleBar(appBarLayout, getString(R.string.label_add_action), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        menuList.setHasFixedSize(true);
        // Two columns of zone cells, with the footer added below them as a BaseQuickAdapter footer
        // view.
        menuList.setLayoutManager(new GridLayoutManager(this, 2));
        menuList.setAdapter(adapter);
        // inflateFooter also assigns delayGroup and msgPushGroup, which initListener needs.
        adapter.addFooterView(inflateFooter());
    }

    @Override
    protected void initListener() {
        delayGroup.setOnClickListener(this);
        msgPushGroup.setOnClickListener(this);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The tapped zone is read from this activity's adapter field, not the callback
                // parameter, and passed as "data". "data2" = 1 is sent here, while the condition
                // menu sends 0, and "data3" carries the scene item.
                bundle.putParcelable("data", (Parcelable) AddActionMenuActivity.this.adapter.getItem(position));
                bundle.putInt("data2", 1);
                bundle.putParcelable("data3", item);
                openActivity(AddSceneItemListActivity.class, bundle);
            }
        });
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.group_add_scene_delay:
                openActivity(DelayActivity.class);
                break;
            case R.id.group_add_scene_msg_push:
                Bundle bundle = new Bundle();
                // On this path the scene item goes under "data2", not under "data3" as on the zone
                // path.
                bundle.putParcelable("data2", item);
                openActivity(MessagePushActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    private View inflateFooter() {
        // Inflated without a parent; the adapter attaches it as the footer.
        View view = getLayoutInflater().inflate(R.layout.recycler_item_add_action_scene_footer, null);
        delayGroup = (LinearLayout) view.findViewById(R.id.group_add_scene_delay);
        msgPushGroup = (LinearLayout) view.findViewById(R.id.group_add_scene_msg_push);
        return view;
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
