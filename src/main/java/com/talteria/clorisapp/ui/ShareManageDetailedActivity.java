/*
 * Shows the items shared with one receiver and lets the user revoke them one at a time or all at
 * once. The receiver comes from the starting bundle, and loadData fetches its items from
 * ShareService. A header row above the list shows the receiver's name and a revoke-all link, which
 * asks for confirmation in a bottom popup. Each revoke calls updateShareItems with the ids to
 * withdraw and, on success, updates both the list and the receiver's item count. finish always
 * hands the receiver back to the caller with RESULT_OK.
 */
package com.talteria.clorisapp.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.ShareDetailedAdapter;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.ReceiveItemResponse;
import com.talteria.clorisapp.data.bean.response.Receiver;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.ShareService;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomListener;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomPopup;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享详情
 */
public class ShareManageDetailedActivity extends BaseListActivity {


    /**
     * Lives in the header and is set by createHeaderView, so initHeaderView must run before
     * initListener attaches its click handler.
     */
    private TextView revokeAllText;

    /**
     * Read as Serializable under "data". Its item count is kept in step with revokes and sent back
     * in finish.
     */
    private Receiver receiver;

    private ConfirmBottomPopup revokeDialog;


    @Override
    protected BaseQuickAdapter getAdapter() {
        return createAdapter();
    }


    @Override
    public void initData() {
        super.initData();
        receiver = (Receiver)getBundleData().getSerializable("data");
    }


    @Override
    protected void loadData() {
        // Loads the receiver's items. hide() runs on both success and failure, so the loading
        // state always ends.
        ShareService.Factory.create()
                .getReceivedItems(receiver.getReceiver())
                .compose(this.<List<ReceiveItemResponse>>bindLifecycleTransformer())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<List<ReceiveItemResponse>>() {
                    @Override
                    public void onSuccess(List<ReceiveItemResponse> response) {
                        ((ShareDetailedAdapter) adapter).setNewData(response);
                        hide();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        hide();
                    }
                }));
    }

    @NonNull
    private View createHeaderView() {
        // Inflated with no parent; addHeaderView attaches it to the list.
        View headerView = LayoutInflater.from(this).inflate(R.layout.recycler_share_detailed_header, null, false);
        TextView titleText = (TextView) headerView.findViewById(R.id.tv_share_detailed_header);
        revokeAllText = (TextView) headerView.findViewById(R.id.tv_revoke_all_share);
        // Reads receiver, so initData must have run before the header is built.
        titleText.setText(String.format("分享给%s的项目：", LanguageHelper.localize(receiver.getName())));

        return headerView;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        revokeDialog = new ConfirmBottomPopup(this,"确认要全部撤销？","撤销分享后，原接收方将无法从活动账号查看到您的项\n目，复制到他账号下的项目也会被连带删除。","确认","取消");
    }

    protected  ShareDetailedAdapter createAdapter(){
        return new ShareDetailedAdapter(R.layout.recycler_device_share_detailed_item);
    }

    @Override
    protected void initHeaderView(){
        super.initHeaderView();
        ((ShareDetailedAdapter) adapter).addHeaderView(createHeaderView());
    }

    @Override
    public void initListener() {
        ((ShareDetailedAdapter) adapter).setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap revokes the item at once, with no confirmation popup, unlike revoke-all.
                ReceiveItemResponse item = ((ShareDetailedAdapter) ShareManageDetailedActivity.this.adapter).getItem(position);
                revokeItem(item, position);
            }
        });

        revokeDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View v) {
                revokeAll();
            }

            @Override
            public void onBottomClick(View v) {

            }
        });

        revokeAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revokeDialog.toggle(v);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Applies to every call to finish, including the one reached through onBackPressed and the
        // revoke callbacks. The caller therefore gets RESULT_OK and the receiver whether or not
        // anything was revoked.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("data", receiver);
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    public <T> LifecycleTransformer<T> bindLifecycleTransformer() {
        return bindToLifecycle();
    }


    public void revokeItem(final ReceiveItemResponse item,final int position) {
        ShareService.Factory.create().updateShareItems(receiver.getReceiver(), item.getId())
                .compose(this.<BaseResponse>bindLifecycleTransformer())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Finds the row again by indexOf instead of the click position, since
                        // other rows may have been removed while the request ran.
                        int index = ((ShareDetailedAdapter) adapter).getData().indexOf(item);
                        if (index >= 0) {
                            ((ShareDetailedAdapter) adapter).remove(index);
                        }
                        // The count drops by one on each success, even if the row was not found.
                        // For example, 3 becomes 2, and the screen closes when the count reaches
                        // 0.
                        receiver.setItemCount(receiver.getItemCount() - 1);
                        if (receiver.getItemCount() == 0) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                }));
    }

    public void revokeAll() {
        // Collects the ids of every row now shown; with an empty list, an empty array is sent.
        List<String> itemIds = new ArrayList<>();
        for (ReceiveItemResponse response : ((ShareDetailedAdapter) adapter).getData()) {
            itemIds.add(response.getId());
        }
        ShareService.Factory.create().updateShareItems(receiver.getReceiver(), itemIds.toArray(new String[itemIds.size()]))
                .compose(this.<BaseResponse>bindLifecycleTransformer())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The count is set to 0 and the list cleared before finish, so the caller
                        // receives a receiver with no items.
                        receiver.setItemCount(0);
                        ((ShareDetailedAdapter) adapter).setNewData(new ArrayList<ReceiveItemResponse>());
                        finish();


                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                }));
    }


    @Override
    protected String provideTitle() {
        return "分享管理";
    }




    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
