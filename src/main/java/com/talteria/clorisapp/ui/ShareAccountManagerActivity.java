/*
 * Lists the sharers passed in by the caller and lets the user remove one after confirming in a
 * bottom popup. The list comes from the starting bundle, not from the network. Tapping an item's
 * child view records its position and shows the popup, and confirming cancels that share on the
 * server. On success a removal event is posted on the EventBus and the row is taken out of the
 * list.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.ShareAccountManagerAdapter;
import com.talteria.clorisapp.base.BaseListActivity;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Sharer;
import com.talteria.clorisapp.data.event.ShareAccountEvent;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.ShareService;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomListener;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomPopup;
import com.zhhjia.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Func1;

public class ShareAccountManagerActivity extends BaseListActivity {
    /**
     * Position of the last tapped row; deleteSharer reads it when the popup is confirmed.
     */
    private int selectedPosition;
    private ConfirmBottomPopup deleteDialog;
    private List<Sharer> sharers;


    @Override
    protected BaseQuickAdapter getAdapter() {
        return createAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected ShareAccountManagerAdapter createAdapter(){
        return new ShareAccountManagerAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        // The caller must put an ArrayList of Sharer under "data"; loadData shows it as it is.
        sharers = getBundleData().getParcelableArrayList("data");
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        deleteDialog = new ConfirmBottomPopup(this,"删除活动账号？", "将从您的账号里删除此活动账号分享过来的所有内容。");
    }

    @Override
    public void initListener() {
        super.initListener();

        deleteDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View v) {
                // The top button confirms; the bottom button sends no request.
                deleteSharer();
            }

            @Override
            public void onBottomClick(View v) {

            }
        });

        ((ShareAccountManagerAdapter) adapter).setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                selectedPosition = position;
                deleteDialog.toggle(view);
            }
        });
    }

    private void deleteSharer() {
        // The adapter library's getItem returns null for a position outside the list. The filter
        // below drops that case, so no request is sent.
        final Sharer sharer = (Sharer) ((ShareAccountManagerAdapter) adapter).getItem(selectedPosition);
        Observable.just(sharer)
                .filter(new Func1<Sharer, Boolean>() {
                    @Override
                    public Boolean call(Sharer sharer) {
                        return sharer != null;
                    }
                }).flatMap(new Func1<Sharer, Observable<BaseResponse>>() {
            @Override
            public Observable<BaseResponse> call(Sharer sharer) {
                return ShareService.Factory.create().cancelShare(sharer.getSharer());
            }
        }).compose(this.<BaseResponse>bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The event carries the Sharer that was cancelled on the server, and it is
                        // posted even if the row is already gone from this list.
                        EventBus.getDefault().post(ShareAccountEvent.newRemoveEvent(sharer));
                        // The row is found again by indexOf rather than by selectedPosition, since
                        // another tap may have changed that field while the request ran. -1 means
                        // the row is already gone.
                        int position = ((ShareAccountManagerAdapter) adapter).getData().indexOf(sharer);
                        if (position >= 0) {
                            ((ShareAccountManagerAdapter) adapter).remove(position);
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                }));

    }

    @Override
    protected void loadData() {
        super.loadData();
        ((ShareAccountManagerAdapter) adapter).setNewData(sharers);
        hide();
    }

    @Override
    protected String provideTitle() {
        return "活动账号管理";
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
