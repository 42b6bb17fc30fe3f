/*
 * Shows VsResolution entries as text rows whose labels pass clicks to the adapter's child-click
 * listener, letting the host pick a resolution by position.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.local.VsResolution;
import com.zhhjia.android.R;

import java.util.List;

public class VsResolutionAdapter extends BaseQuickAdapter<VsResolution, BaseViewHolder> {

    public VsResolutionAdapter(List<VsResolution> data) {
        super(R.layout.recycler_item_vs_definition, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VsResolution item) {
        convertResolution(helper, item);
    }

    protected void convertResolution(BaseViewHolder helper, VsResolution item) {
        // Only the name is shown; the label is both the text and the click target.
        helper.setText(R.id.tv_vs_definition, item.getName())
                .addOnClickListener(R.id.tv_vs_definition);
    }

}
