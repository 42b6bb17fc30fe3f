/*
 * Second step of sharing: shows the chosen receiver's avatar, name and phone above the items to
 * share, lets the user drop items, and sends the rest in one request. The items and the receiver
 * come from the bundle that ShareItemActivity builds. After a successful send, the receiver is
 * saved in AccountHistoryStore, which feeds the history list on the previous screen, and
 * HomeActivity is opened.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.ShareItemDetailedAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.home.view.HomeActivity;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.ShareService;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.util.cache.AccountHistoryStore;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.widget.CircleImageView;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

import java.util.List;

public class ShareItemDetailedActivity extends BaseActivity {
    private CustomAppBarLayout appBar;
    private CircleImageView avatarView;
    private TextView userNameText;
    private TextView accountText;
    private RecyclerView itemRecycler;
    private TextView shareButton;

    private  ShareItemDetailedAdapter itemAdapter;
    /**
     * Receiver read from "data2". initView reads its avatar, name and phone, so it must not be
     * null.
     */
    private Account targetAccount;
    private List<Item> items;

    private AccountHistoryStore shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the list after super.onCreate; by then initData and initAdapter must have set
        // items and itemAdapter.
        itemAdapter.setNewData(items);
    }

    @Override
    protected void initData() {
        items = getBundleData().getParcelableArrayList("data");
        targetAccount = getBundleData().getParcelable("data2");
        shareHelper = new AccountHistoryStore();
    }

    @Override
    protected void initAdapter() {
        itemAdapter = new ShareItemDetailedAdapter();
    }

    @Override
    protected void initView() {
        appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        avatarView = (CircleImageView) findViewById(R.id.iv_share_item_detailed_avatar);
        userNameText = (TextView) findViewById(R.id.tv_share_item_detailed_user_name);
        accountText = (TextView) findViewById(R.id.tv_share_item_detailed_account);
        itemRecycler = (RecyclerView) findViewById(R.id.rv_share_item_detailed);
        shareButton = (TextView) findViewById(R.id.tv_share_item_detailed_share);
        TitleBarBinder.setupTitleBar(appBar, "项目分享", new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        ViewUtil.loadImageWithBaseUrl(avatarView,this,targetAccount.getAvatar());
        userNameText.setText(targetAccount.getAccountName());
        accountText.setText(targetAccount.getPhone());
        itemRecycler.setHasFixedSize(true);
        itemRecycler.setLayoutManager(new LinearLayoutManager(this));
        itemRecycler.setAdapter(itemAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        itemAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Removes the item only from this screen's list. The ids sent later are read from
                // the adapter, so a removed item is not shared.
                itemAdapter.remove(position);
                // Once the last item is gone, the share button is disabled and restyled as
                // inactive. It is not re-enabled here, because items cannot be added back.
                if (itemAdapter.getData().size() == 0) {
                    shareButton.setEnabled(false);
                    shareButton.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_minor_text));
                    shareButton.setBackgroundResource(R.drawable.shape_universal_darker_bg);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the id array, in list order, from the items that remain; for example,
                // three rows left give an array of length 3.
                String[] itemIds = new String[itemAdapter.getData().size()];
                for (int i = 0; i < itemAdapter.getData().size(); i++) {
                    itemIds[i] = itemAdapter.getData().get(i).getId();
                }

                // One request shares every remaining id with the receiver's account id.
                ShareService.Factory.create().sendToReceivers(targetAccount.getAccountid(), itemIds)
                        .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                          @Override
                          public void onSuccess(BaseResponse response) {
                            showShortToast(getString(R.string.toast_share_success));
                            // The receiver is saved only on success, so a failed share does not
                            // appear in the history list.
                            shareHelper.save(targetAccount);
                                openActivity(HomeActivity.class);

                          }

                          @Override
                          public void onFailure(Throwable error) {
                          }
                        }));
            }
        });
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_share_item_detailed;
    }

}
