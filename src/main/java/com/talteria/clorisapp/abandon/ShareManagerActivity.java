/*
 * Lists share receivers: loadData fetches them from ShareService into a ShareAdapter and hides the
 * loading state on success and on failure alike. Tapping a row's child view opens a detail screen
 * for that Receiver for a result. onActivityResult merges the Receiver that comes back into the
 * list by id.
 */
package com.talteria.clorisapp.abandon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.ShareAdapter;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.data.bean.response.Receiver;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.ShareService;
import com.talteria.clorisapp.ui.ShareManageDetailedActivity;
import com.zhhjia.android.R;

import java.io.Serializable;
import java.util.List;

public class ShareManagerActivity extends BaseListActivity {

    @Override
    protected String provideTitle() {
        return "分享管理";
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        return createAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initListener() {
        ((ShareAdapter) adapter).setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle basket = new Bundle();
                // The Receiver is cast to Serializable and stored under "data"; onActivityResult
                // reads the returned one under that same key.
                basket.putSerializable("data", (Serializable) ((ShareAdapter) ShareManagerActivity.this.adapter).getItem(position));
                openActivityForResult(ShareManageDetailedActivity.class, basket);
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        ShareService.Factory.create()
                .getReceivers()
                .compose(this.<List<Receiver>>bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<Receiver>>() {
                    // setNewData replaces the whole list with the fetched receivers.
                    @Override
                    public void onSuccess(List<Receiver> result) {
                        ((ShareAdapter) adapter).setNewData(result);
                        hide();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        hide();
                    }
                }));
    }

    protected ShareAdapter createAdapter() {
        return new ShareAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with request code 200 that carries a non-null Receiver changes
        // the list.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 200 && data != null) {
            Receiver receiver = (Receiver) data.getSerializableExtra("data");
            if (receiver == null) return;
            for (int i = 0; i < ((ShareAdapter) adapter).getData().size(); ++i) {
                if (TextUtils.equals(receiver.getId(), ((ShareAdapter) adapter).getData().get(i).getId())) {
                    // A returned receiver with a count of 0 or less removes the row with its id;
                    // with a count of 3 it replaces that row in place.
                    if (receiver.getItemCount() <= 0) {
                        ((ShareAdapter) adapter).remove(i);
                    } else {
                        ((ShareAdapter) adapter).setData(i, receiver);
                    }
                }
            }
        }
    }
}
