/*
 * Host picker built on ListDialogFragment. The caller sets a host list and a listener, then shows
 * the dialog. The adapter lists each host's localized name and makes the name view clickable. A
 * tap reports the tapped Item together with the index stored by showWithSelection, and the list
 * dialog then dismisses itself.
 */
package com.talteria.clorisapp.widget.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseDependsFragment extends ListDialogFragment {

    private List<Item> hosts;
    private int selectedIndex;
    private OnHostSelectedListener listener;

    @Override
    protected BaseQuickAdapter createAdapter() {
       return buildAdapter();
    }

    public static ChooseDependsFragment newInstance(String data) {
        ChooseDependsFragment fragment = new ChooseDependsFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseDependsFragment newDefaultInstance() {
        // Supplies the default title through the same data argument that
        // ListDialogFragment.loadArguments reads.
        return ChooseDependsFragment.newInstance("请选择目标主机");
    }


    @Override
    protected View createView(LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.dialog_choose_depend, container, true);
    }


    /**
     * Runs from prepareData during view creation, so setHosts must come before the dialog's view
     * is built for the hosts to appear.
     */
    protected ChooseHostAdapter buildAdapter() {
        return new ChooseHostAdapter(R.layout.recycler_item_dialog_choose_host, getHosts());
    }


    @Override
    protected void onItemChildClick2(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // The instanceof test also rejects a null item. The index passed on is selectedIndex, not
        // the tapped position i.
        if(listener!=null && baseQuickAdapter.getItem(i) instanceof Item){
            listener.onHostSelected((Item) baseQuickAdapter.getItem(i), selectedIndex);
        }
    }

    public void setHosts(List<Item> hosts){
        this.hosts = hosts;
    }

    public List<Item> getHosts(){
        // Never returns null. When no list is set, the empty list returned is a fresh one not kept
        // in hosts, so an adapter built from it does not see a later setHosts.
        return hosts==null?new ArrayList<Item>():hosts;
    }

    public int getHostCount(){
        return getHosts().size();
    }

    public void setOnHostSelectedListener(OnHostSelectedListener listener){
        this.listener = listener;
    }

    public void showWithSelection(FragmentManager manager, String tag, int selectedHostIndex){
        show(manager, tag);
        // selectedIndex is only read when an item is tapped, after show has returned. It is stored
        // even when the guarded show skipped a duplicate.
        this.selectedIndex = selectedHostIndex;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    public static class ChooseHostAdapter extends BaseQuickAdapter<Item, BaseViewHolder>{


        public ChooseHostAdapter(@LayoutRes int layoutResId, @Nullable List<Item> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Item item) {
            convertHost(helper, item);
        }


        protected void convertHost(BaseViewHolder helper, Item item) {

            TextView hostName = helper.getView(R.id.tv_dialog_host_name);

            hostName.setText(LanguageHelper.localize(item.getName()));

            // Registering the name view as a child-click target is what routes taps to
            // ListDialogFragment's OnItemChildClickListener and from there to onItemChildClick2.
            helper.addOnClickListener(R.id.tv_dialog_host_name);
        }
    }

    public interface OnHostSelectedListener{
        void onHostSelected(Item selectedHost, int index);
    }
}
