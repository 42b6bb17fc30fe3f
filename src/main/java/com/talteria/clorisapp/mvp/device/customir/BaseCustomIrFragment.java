/*
 * Abstract fragment that shows custom infrared keys in a three-column grid with a drag hint
 * header, and lets subclasses supply the key list, popup menu entries, menu handling and rename
 * handling. initData builds the popup, rename dialog and drag helper, which onRecyclerReady and
 * initListener then wire up. Long presses either post a SwitchModeEvent(11) or start a drag, and
 * onEventMainThread applies mode changes to the adapter. A private ContentState records whether
 * the error or empty page was last shown, so switching back to mode 10 can show that page again.
 */
package com.talteria.clorisapp.mvp.device.customir;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.talteria.clorisapp.base.BaseListFragment;
import com.talteria.clorisapp.adapter.BaseCustomBtnAdapter;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.data.event.SwitchModeEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.device.customir.contract.CustomIrContract;
import com.talteria.clorisapp.util.ItemTouchCallbackWrapper;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.widget.dialog.fragment.InputDialogFragment;
import com.talteria.clorisapp.widget.dialog.pop.CustomIrSelectorPopup;
import com.zhhjia.android.R;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

// 自定义红外按键编辑页的基类,列表数据为 MultiEntity<CustomKey>
public abstract class BaseCustomIrFragment<V extends BaseCustomBtnAdapter> extends BaseListFragment<MultiEntity<CustomKey>, V> implements CustomIrContract.CustomIrView {

    /**
     * Gates mode switching: onEventMainThread ignores every SwitchModeEvent until markReady sets
     * this to true.
     */
    protected boolean ready;
    /**
     * Set to true when a drag ends; this class only ever sets it to true and never reads or resets
     * it.
     */
    protected boolean dragged;
    /**
     * Custom key id JSON taken from the adapter right after each setKeys call.
     */
    protected String selectedKey;

    private CustomIrSelectorPopup keyMenu;
    private InputDialogFragment renameDialog;
    private ItemTouchCallbackWrapper dragHelper;

    /**
     * Last error/empty page shown; showError and showEmpty set it, addKey resets it to NORMAL, and
     * removeKey sets EMPTY when one entry is left.
     */
    private ContentState state = ContentState.NORMAL;

    private enum ContentState {
        NORMAL, ERROR, EMPTY;
    }

    /**
     * Runs once the list exists; it needs dragHelper from initData, and attaching it to
     * recyclerView is what lets startDrag in the long press handler work.
     */
    @Override
    protected void onRecyclerReady() {
        ((BaseCustomBtnAdapter) getAdapter()).setHeaderView(createDragHint());
        dragHelper.attachToRecyclerView(recyclerView);
    }

    @NonNull
    private View createDragHint() {
        TextView header = new TextView(getActivity());
        header.setText("拖动可重新排序");
        header.setTextSize(12);
        header.setTextColor(ContextCompat.getColor(getActivity(), R.color.material_secondary_text_color));
        header.setPadding(0, DensityUtils.dp2px(20.0F), 0, 0);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.gravity = Gravity.CENTER;
        header.setLayoutParams(hintParams);
        return header;
    }

    @Override
    protected boolean hasBaseLayout() {
        return true;
    }

    @Override
    protected String getProgressMsg() {
        return "正在学习中,请稍等...";
    }

    @Override
    protected boolean registEventBus() {
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        // The popup, dialog and drag helper are created here and dereferenced later by
        // onRecyclerReady and initListener, so initData has to run before them.
        keyMenu = new CustomIrSelectorPopup(getActivity(), Arrays.asList(menuItems()));
        renameDialog = InputDialogFragment.newInstance("重命名", "红外按键名称");
        dragHelper = new ItemTouchCallbackWrapper(new ItemTouchCallbackWrapper.BaseDragCallback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // 只允许在同一类型的按键之间拖动,位置需减去头部数量
                if (source.getItemViewType() == target.getItemViewType()) {
                    ((BaseCustomBtnAdapter) getAdapter()).moveItem(
                            source.getAdapterPosition() - ((BaseCustomBtnAdapter) getAdapter()).getHeaderLayoutCount(),
                            target.getAdapterPosition() - ((BaseCustomBtnAdapter) getAdapter()).getHeaderLayoutCount());
                    // The presenter looks keys up by position, so its list moves with the grid.
                    keyList().add(target.getAdapterPosition() - ((BaseCustomBtnAdapter) getAdapter()).getHeaderLayoutCount(),
                            keyList().remove(source.getAdapterPosition() - ((BaseCustomBtnAdapter) getAdapter()).getHeaderLayoutCount()));
                    // Notified with raw adapter positions, since the header is part of what the
                    // RecyclerView displays.
                    getAdapter().notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
                }
                return false;
            }

            @Override
            protected void onDragEnded() {
                dragged = true;
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Three columns per row.
        return new GridLayoutManager(getActivity(), 3);
    }

    protected abstract String[] menuItems();

    protected abstract List<CustomKey> keyList();

    @Override
    public void initListener() {
        recyclerView.addOnItemTouchListener(new OnItemChildLongClickListener() {
            @Override
            public void onSimpleItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Long presses do nothing at all when the account reports isTrial2.
                if (AccountManager.getInstance().isTrial2()) {
                    return;
                }
                // 普通模式下长按进入编辑模式,编辑模式下(或长按添加/学习按钮)开始拖动
                if (((BaseCustomBtnAdapter) getAdapter()).getEditMode() == 10) {
                    EventBus.getDefault().post(new SwitchModeEvent(11));
                } else if (((BaseCustomBtnAdapter) getAdapter()).getEditMode() == 11 ||
                        (position < adapter.getData().size() && ((MultiEntity<CustomKey>) adapter.getData().get(position)).getItemType() == 100)
                        || (position < adapter.getData().size() && ((MultiEntity<CustomKey>) adapter.getData().get(position)).getItemType() == 101)) {
                    // Long press dragging is switched on before startDrag is called directly on
                    // the pressed view's holder.
                    dragHelper.setLongPressDragEnabled(true);
                    dragHelper.startDrag(BaseCustomIrFragment.this.recyclerView.getChildViewHolder(view));
                }
            }
        });
        renameDialog.setOnInputConfirmListener(new InputDialogFragment.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(String content) {
                onRenameConfirmed(content);
            }
        });
        keyMenu.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The popup is closed after every menu choice, whatever the subclass does with it.
                onMenuItemClick(adapter, view, position);
                keyMenu.dismiss();
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    protected abstract void onMenuItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    protected int getEmptyRes() {
        return R.drawable.img_net_empty;
    }

    @Override
    protected String getEmptyMsg() {
        return "尚未添加任何按钮";
    }

    @Override
    protected int getErrorRes() {
        return R.drawable.img_ir_error;
    }

    @Override
    protected String getErrorMsg() {
        return "出了点问题，请稍后重试~";
    }

    @Override
    protected String getErrorButtonText() {
        return "立即前往编辑";
    }

    @Override
    public void onClickEmpty() {
        super.onClickEmpty();
        // Tapping the empty page posts the same mode 11 event that a long press posts in mode 10.
        EventBus.getDefault().post(new SwitchModeEvent(11));
    }

    @Subscribe
    public void onEventMainThread(SwitchModeEvent event) {
        int newMode = event.getMode();
        // Duplicate events for the current mode are dropped, as is every event received before
        // markReady.
        if (newMode == ((BaseCustomBtnAdapter) getAdapter()).getEditMode() || !ready) {
            return;
        }
        ((BaseCustomBtnAdapter) getAdapter()).setEditMode(newMode);
        if (newMode == 10) {
            onEnterEditMode();
            restoreState();
        } else {
            // Only the page is hidden; state is left as it was, so a later switch to mode 10 can
            // restore it.
            hideEmpty();
        }
    }

    protected abstract void onEnterEditMode();

    // 回到普通模式时重新显示之前的错误/空页面
    private void restoreState() {
        // NORMAL means the list itself was showing, so there is nothing to put back.
        if (state == ContentState.NORMAL) {
            return;
        } else if (state == ContentState.ERROR) {
            showError();
        } else if (state == ContentState.EMPTY) {
            showEmpty();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the popup if it is still up, so it is not left open after its fragment is
        // gone.
        if (keyMenu != null && keyMenu.isShowing()) {
            keyMenu.dismiss();
        }
    }

    protected void initRefresh() {
        // Opens or closes the key menu, anchored on the grid.
        keyMenu.toggle(recyclerView);
    }

    protected void showRenameDialog(String name) {
        // The last argument is true only when the name is still the default label.
        renameDialog.showWithTextAndSelection(getFragmentManager(), "rename", name, TextUtils.equals(name, "自定义红外按键"));
    }

    protected abstract void onRenameConfirmed(String name);

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void setKeys(final List<MultiEntity<CustomKey>> keys) {
        ((BaseCustomBtnAdapter) getAdapter()).setNewData(keys);
        // Read after setNewData, so it reflects the keys just set.
        selectedKey = ((BaseCustomBtnAdapter) getAdapter()).getCustomKeyIdsJson();

        for (MultiEntity<CustomKey> entity : keys){
            Log.d("BaseCustomIrFragment" ,"key_name:"+ entity.getData().getName() +
                    "key_code:" + entity.getData().getCode());
        }
    }

    @Override
    public void clearKeys() {
        ((BaseCustomBtnAdapter) getAdapter()).updateOrders();
    }

    @Override
    public void replaceKey(int position, MultiEntity<CustomKey> key) {
        ((BaseCustomBtnAdapter) getAdapter()).setData(position, key);
    }

    @Override
    public void addKey(MultiEntity<CustomKey> key) {
        ((BaseCustomBtnAdapter) getAdapter()).addCustomKey(key);
        // Adding any key leaves the empty state, so a later switch to mode 10 will not bring the
        // empty page back.
        state = ContentState.NORMAL;
    }

    @Override
    public void removeKey(int position) {
        ((BaseCustomBtnAdapter) getAdapter()).remove(position);
        Log.d("BaseCustomIrFragment" ,"getAdapter().getData().size():" +  ((BaseCustomBtnAdapter) getAdapter()).getData().size());
        // Checked after the removal, so state becomes EMPTY when exactly one entry is left;
        // otherwise state is left unchanged.
        if (((BaseCustomBtnAdapter) getAdapter()).getData().size() == 1) {
            state = ContentState.EMPTY;
        }
    }

    @Override
    public void markReady() {
        ready = true;
    }

    @Override
    public void showMessage(String msg) {
        showShortToast(msg);
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        // Recording the state here lets restoreState show this page again after a mode switch.
        state = ContentState.EMPTY;
    }

    @Override
    public void showError() {
        super.showError();
        state = ContentState.ERROR;
    }
}
