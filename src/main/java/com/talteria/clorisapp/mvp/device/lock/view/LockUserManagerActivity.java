/*
 * Lists a lock's users and lets the user rename, delete or add them, with each change carried out
 * by the LockUserPresenter and reported back through the onUser callbacks that refresh the
 * adapter. Adding runs in steps: the confirm popup shows a waiting progress, a LockUser event
 * arriving on the event bus while that progress shows supplies the new user's id, and the new-name
 * dialog then pairs that id with a typed name for addUser. Rename and delete act on selectedIndex,
 * which the row click handler sets. Both the title bar back button and the system back button
 * return the device under "param" before finishing.
 */
package com.talteria.clorisapp.mvp.device.lock.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.LockUserManagerAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.local.LockUser;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.lock.contract.LockUserContract;
import com.talteria.clorisapp.mvp.device.lock.presenter.LockUserPresenter;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.dialog.fragment.InputDialogFragment;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomListener;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomPopup;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Lock user manager.
 */

public class LockUserManagerActivity extends BaseActivity implements LockUserContract.View2 {

    private LockUserManagerAdapter userAdapter;
    private Button addButton;
    private InputDialogFragment renameDialog;
    private InputDialogFragment newNameDialog;
    private ConfirmBottomPopup addUserDialog;
    private ConfirmBottomPopup deleteUserDialog;

    /**
     * 当前选择用户的 item index
     */
    private int selectedIndex;
    /**
     * Id of the user from the latest accepted LockUser event, held until the new-name dialog is
     * confirmed.
     */
    private String userId;
    /**
     * The device received under "data"; the same object is given to the presenter and sent back by
     * saveResult.
     */
    private Item device;
    private LockUserPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created in initData, so that must have run before this line or the call
        // fails on null.
        presenter.loadUsers();
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_lock_user_manager;
    }

    @Override
    public void initData() {
        // Reads the bundle key "data" that LockActivity fills when opening this screen.
        device = getBundleData().getParcelable("data");
        presenter = new LockUserPresenter(this, device);
        renameDialog = InputDialogFragment.newInstance("修改用户名", "请输入用户名称");
        newNameDialog = InputDialogFragment.newInstance("新用户名", "请输入新用户名称");
        addUserDialog = new ConfirmBottomPopup(this, "添加新用户？", "若要添加新用户，请点击下方“确定”按钮后让用户开一次门锁。", "确定", "取消", true);
        deleteUserDialog = new ConfirmBottomPopup(this, "删除用户？", "");
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Created here and attached in initView, so initAdapter has to run before initView.
        userAdapter = new LockUserManagerAdapter(R.layout.recycler_usermanager_item);
    }

    @Override
    protected void initView() {
        TitleBarBinder.setupTitleBar((CustomAppBarLayout) findViewById(R.id.custom_appbar), "用户管理", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the result before finishing, as onBackPressed does, so both exits hand the
                // device back.
                saveResult();
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_lock_user);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(userAdapter);
        addButton = (Button) findViewById(R.id.btn_add_lock_user);
    }

    @Override
    public void initListener() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUserDialog.toggle(v);
            }
        });
        deleteUserDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View v) {
                // Uses the position stored when the delete icon was tapped; the null check skips a
                // position that no longer has an item.
                LockUser item = userAdapter.getItem(selectedIndex);
                if (item == null) return;
                presenter.removeUser(item);
            }

            @Override
            public void onBottomClick(View v) {

            }
        });

        addUserDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View v) {
                // Confirming only shows the progress; the flow continues in onEventMainThread,
                // which acts only while this progress is showing.
                showProgress("等待用户开锁中...");
            }

            @Override
            public void onBottomClick(View v) {

            }
        });

        renameDialog.setOnInputConfirmListener(new InputDialogFragment.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(String name) {
                LockUser item = userAdapter.getItem(selectedIndex);
                if (item == null) return;
                presenter.updateUserName(item, name);
            }
        });

        newNameDialog.setOnInputConfirmListener(new InputDialogFragment.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(String name) {
                // Pairs the id saved by onEventMainThread with the typed name.
                LockUser newUser = new LockUser(userId, name);
                presenter.addUser(newUser);
            }
        });

        userAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                LockUser item = (LockUser) adapter.getItem(position);
                if (item == null) return;

                switch (view.getId()) {
                    case R.id.iv_lock_user_rename:
                        renameDialog.showWithText(getSupportFragmentManager(), "rename", LanguageHelper.localize(item.getName()));
                        break;
                    case R.id.iv_lock_user_del:
                        deleteUserDialog.toggle(view);
                        break;
                }

                // Stored after the dialog is opened but before the user confirms, so the confirm
                // handlers read this position; any child click on a row updates it.
                selectedIndex = position;
            }
        });
    }

    @Override
    public void onBackPressed() {
        saveResult();
        finish();
    }

    private void saveResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", device);
        // The device bundle is nested under "param" inside the result intent.
        intent.putExtra("param", bundle);
        setResult(RESULT_OK, intent);
    }

    @Subscribe
    public void onEventMainThread(LockUser newUser) {
        // only handled while the waiting progress is showing
        if (!isProgressShowing()) return;

        hideProgress();
        // A user already in the device's list, judged by LockUser equality, is only reported with
        // a toast and not added again.
        if (device.getUsers().contains(newUser)) {
            showShortToast("该用户已经添加过了");
            return;
        }

        // An event whose id is null or empty is dropped with no message once the progress is
        // hidden.
        if (!TextUtils.isEmpty(newUser.getId())) {
            userId = newUser.getId();
            newNameDialog.showWithText(getSupportFragmentManager(), "newname", "");
        }

    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void onUserUpdated(int index, LockUser newUser) {
        // Positions outside the adapter's data are ignored; removal checks only for a negative
        // index, so -1 leaves the list untouched.
        if (index >= 0 && index < userAdapter.getData().size())
            userAdapter.notifyItemChanged(index);
    }

    @Override
    public void onUserRemoved(int index) {
        if (index >= 0)
            userAdapter.notifyItemRemoved(index);
    }

    @Override
    public void onUserAdded(LockUser newUser) {
        // Appends at the end of the list rather than replacing it, unlike showUsers, which swaps
        // in the whole list.
        userAdapter.addData(newUser);
    }

    @Override
    public void showUsers(List<LockUser> users) {
        userAdapter.setNewData(users);
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected boolean registEventBus() {
        // Returning true opts this screen into event bus registration, which onEventMainThread
        // relies on to receive LockUser events.
        return true;
    }
}
