/*
 * First step of sharing items: the user types or picks a receiving phone number, and the items
 * passed in are forwarded with the matched account to ShareItemDetailedActivity. Below the input,
 * a list shows accounts read from AccountHistoryStore, which ShareItemDetailedActivity writes to
 * after a successful share; tapping one of them fills the input. The next button checks the number
 * format, refuses the user's own number and looks the number up with AccountService before moving
 * on.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.ShareItemAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.util.cache.AccountHistoryStore;
import com.talteria.clorisapp.util.common.TextValidator;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

public class ShareItemActivity extends BaseActivity {


    private CustomAppBarLayout appBar;
    private EditText accountInput;
    private TextView nextButton;
    private RecyclerView itemRecycler;


    private ShareItemAdapter itemAdapter;
    private AccountHistoryStore itemHelper;
    /**
     * Items to share, received under "data" and passed unchanged to the next screen.
     */
    private List<Item> items;


    @Override protected int provideContentView() {
        return R.layout.activity_share_item;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on initAdapter and initData having run during super.onCreate; otherwise
        // itemAdapter or itemHelper would still be null.
        itemAdapter.setNewData(itemHelper.getAccounts());
    }

    @Override
    protected void initData() {
        items = getBundleData().getParcelableArrayList("data");
        itemHelper = new AccountHistoryStore();
    }

    @Override
    protected void initAdapter() {
        itemAdapter = new ShareItemAdapter();
    }

    @Override protected void initView() {
        appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        accountInput = (EditText) findViewById(R.id.edit_receive_account);
        nextButton = (TextView) findViewById(R.id.btn_share_item_next);
        itemRecycler = (RecyclerView) findViewById(R.id.rv_share_item);
        TitleBarBinder.setupTitleBar(appBar, "项目分享", new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        itemRecycler.setHasFixedSize(true);
        itemRecycler.setLayoutManager(new LinearLayoutManager(this));
        itemRecycler.setAdapter(itemAdapter);
    }

    @Override protected void initListener() {
        super.initListener();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String account = String.valueOf(accountInput.getText());
                // Input that TextValidator does not accept as a phone number does nothing, with no
                // toast.
                if (!TextValidator.isPhoneNumber(account)) return;
                // Sharing with the signed-in phone number is refused with a toast, before any
                // request is made.
                if (TextUtils.equals(account, AccountManager.getInstance().getPhone())) {
                    showShortToast(getString(R.string.toast_not_share_myself));
                    return;
                }
                AccountService.Factory.create().getAccountByName(account)
                        .compose(bindToLifecycle())
                        .subscribe(new CallbackSubscriber<>(new ResultCallback<Account>() {
                          @Override
                          public void onSuccess(Account account) {
                              // Here account is the looked-up Account, which shadows the typed
                              // string. A null reply, or one with an empty account id, counts as
                              // "no such user".
                              if (account == null || TextUtils.isEmpty(account.getAccountid())) {
                                  showShortToast(getString(R.string.toast_user_not_exist));
                              } else {
                                  Bundle bundle = new Bundle();
                                  // The cast holds because getParcelableArrayList returns an
                                  // ArrayList. "data" and "data2" are the keys
                                  // ShareItemDetailedActivity reads.
                                  bundle.putParcelableArrayList("data", (ArrayList<Item>) items);
                                  bundle.putParcelable("data2",account);
                                  openActivity(ShareItemDetailedActivity.class, bundle);
                              }
                          }

                          @Override
                          public void onFailure(Throwable error) {
                          }
                        }));

            }
        });

        itemAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows hold Account objects; a null row is ignored.
                Account account = itemAdapter.getItem(position);
                if (account == null) return;
                accountInput.setText(account.getPhone());
                // Puts the cursor at the end of the filled number, for example after the 11th
                // character of an 11-digit number.
                accountInput.setSelection(accountInput.getText().length());
            }
        });

        // Ties the next button to the input field through ViewUtil.
        ViewUtil.bindValidWatcher(nextButton, new EditText[]{accountInput});
    }


    @Override protected int getStatusColor() {
        return R.color.white;
    }
}
