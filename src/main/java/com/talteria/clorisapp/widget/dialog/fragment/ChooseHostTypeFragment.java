/*
 * Single-choice list of four host type codes, using ListDialogFragment's layout and click flow.
 * loadArguments builds the HostType list with the first entry preselected, and buildAdapter wraps
 * it. convertType shows a label and a tick for each row. A tap moves the check to the tapped row
 * and passes its type code to the listener, after which the base dismisses the dialog.
 */
package com.talteria.clorisapp.widget.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.aux.SelectItemEntity;
import com.talteria.clorisapp.data.bean.local.DeviceType;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseHostTypeFragment extends ListDialogFragment{

    private List<HostType> types;
    private OnTypeSelectedListener listener;

    @Override
    protected BaseQuickAdapter createAdapter() {
        return buildAdapter();
    }

    public static ChooseHostTypeFragment newInstance(String data) {
        ChooseHostTypeFragment fragment = new ChooseHostTypeFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseHostTypeFragment newDefaultInstance() {
        return ChooseHostTypeFragment.newInstance("选择入网方式");
    }


    @Override
    protected View createView(LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.dialog_choose_depend, container, true);
    }

    @Override
    protected void loadArguments() {
        // super reads the title first. The list must exist before prepareData calls buildAdapter,
        // which is why it is built here.
        super.loadArguments();
        // Built only while still null, so a view rebuilt on the same instance keeps the check from
        // the last tap instead of returning to the BI default.
        if(types ==null) {
            types = new ArrayList<>();
            types.add(new HostType(DeviceType.TYPE_HOST_BI, true));
            types.add(new HostType(DeviceType.TYPE_HOST_MI));
            types.add(new HostType(DeviceType.TYPE_HOST_BD));
            types.add(new HostType(DeviceType.TYPE_HOST_MD));
        }
    }

    protected ChooseHostTypeAdapter buildAdapter() {
        return new ChooseHostTypeAdapter(R.layout.recycler_item_dialog_choose_host_type, types);
    }


    @Override
    protected void onItemChildClick2(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        if(listener!=null){
            // Clearing every row first keeps at most one HostType checked, and none of this runs
            // when no listener is set. Example: tapping row 2 unchecks BI at row 0, checks BD and
            // reports DeviceType.TYPE_HOST_BD.
            for (HostType type1 : ((ChooseHostTypeAdapter) adapter).getData()) {
                type1.setChecked(false);
            }
            HostType clicked = ((ChooseHostTypeAdapter) adapter).getItem(i);
            clicked.setChecked(true);
            listener.onTypeSelected(clicked.getTypeCode());
        }
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener){
        this.listener = listener;
    }

    public static class ChooseHostTypeAdapter extends BaseQuickAdapter<HostType, BaseViewHolder>{


        public ChooseHostTypeAdapter(@LayoutRes int layoutResId, @Nullable List<HostType> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HostType item) {
            convertType(helper, item);
        }

        protected void convertType(BaseViewHolder helper, HostType item) {

            // The tick view's visibility follows isSelected through setGone. The whole row group
            // is the click target that feeds onItemChildClick2.
            helper.setText(R.id.tv_host_type, labelForType(item.getTypeCode()))
                    .setGone(R.id.iv_host_type_tick, item.isSelected())
                    .addOnClickListener(R.id.group_host_type);
        }

        private String labelForType(int typeCode) {

            switch (typeCode){
                case DeviceType.TYPE_HOST_MD:
                    return mContext.getString(R.string.label_host_type_md);
                case DeviceType.TYPE_HOST_BD:
                    return mContext.getString(R.string.label_host_type_bd);
                case DeviceType.TYPE_HOST_MI:
                    return mContext.getString(R.string.label_host_type_mi);
                case DeviceType.TYPE_HOST_BI:
                    return mContext.getString(R.string.label_host_type_bi);
                // Any code outside the four falls back to the BI label, the same as the
                // preselected default.
                default:
                    return mContext.getString(R.string.label_host_type_bi);
            }
        }
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int type);
    }

    /**
     * Row model. The one-argument constructor leaves selected false, and setChecked and isSelected
     * share that one flag.
     */
    public static class HostType implements SelectItemEntity{
        private int typeCode;
        private boolean selected;

        public HostType(int typeCode) {
            this.typeCode = typeCode;
        }
        public HostType(int typeCode, boolean selected) {
            this.typeCode = typeCode;
            this.selected = selected;
        }

        public int getTypeCode(){
            return typeCode;
        }

        public void setChecked(boolean selected){
           this.selected = selected;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }
    }
}
