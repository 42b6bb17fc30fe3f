/*
 * Pops up a list of camera resolutions below an anchor view, offering only those that differ from
 * the current one. The list is rebuilt from three freshly created options minus the current one.
 * Choosing an entry does four things: it makes that entry current, reports it to the listener,
 * dismisses the window, and rebuilds the list so the next showing excludes the new choice.
 */
package com.talteria.clorisapp.widget.dialog.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.VsResolutionAdapter;
import com.talteria.clorisapp.data.bean.local.VsResolution;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头清晰度选择：列出当前清晰度以外的选项，选中后回调并收起
 */
public class ResolutionPopwindow extends PopupWindow {

    private final VsResolutionAdapter adapter;
    private VsResolution current;
    private OnDefinitionClickListener listener;

    public interface OnDefinitionClickListener {
        void onDefinitionClick(VsResolution item);
    }

    public ResolutionPopwindow(Context context, VsResolution current) {
        super(context);
        this.current = current;
        adapter = new VsResolutionAdapter(otherResolutions());
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The outer class qualifier is needed because the callback's own adapter parameter
                // shadows the field.
                ResolutionPopwindow.this.current = ResolutionPopwindow.this.adapter.getItem(position);
                if (listener != null) {
                    listener.onDefinitionClick(ResolutionPopwindow.this.current);
                }
                dismiss();
                // Refreshed after dismissing, so the list is ready for the next showPopup.
                ResolutionPopwindow.this.adapter.setNewData(otherResolutions());
            }
        });
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        listView.setBackgroundColor(0xCC000000);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Together with the focusable flag and the non-null background, this lets a touch outside
        // the window dismiss it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private List<VsResolution> otherResolutions() {
        List<VsResolution> list = new ArrayList<>();
        list.add(VsResolution.createHighDefinition());
        list.add(VsResolution.createSimpleDefinition());
        list.add(VsResolution.createLowDefinition());
        // Removes the first option equal to current under VsResolution's equals; if none matches,
        // all three stay.
        list.remove(current);
        return list;
    }

    public void setOnDefinitionClickListener(OnDefinitionClickListener listener) {
        this.listener = listener;
    }

    /**
     * 显示在按钮下方，下方放不下时显示在上方
     */
    public void showPopup(View anchor) {
        showAsDropDown(anchor);
    }
}
