/*
 * Base for single-list dialogs using the dialog_choose_depend layout. loadArguments supplies the
 * title, and prepareData takes the adapter from createAdapter. bindViews binds that adapter to a
 * linear RecyclerView, and bindListeners adds a child-click handler that calls onItemChildClick2
 * and then dismisses. onResume keeps the window at 80 percent of the screen width.
 */
package com.talteria.clorisapp.widget.dialog.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.widget.dialog.base.BaseDialogFragment;
import com.zhhjia.android.R;

public abstract class ListDialogFragment<T, V extends BaseQuickAdapter<T, BaseViewHolder>> extends BaseDialogFragment {

    private String title;
    /**
     * Null until prepareData runs. bindViews and bindListeners both need it, so a subclass
     * overriding prepareData must call super.
     */
    protected V adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout((int) (ScreenUtil.getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void bindViews() {
        TextView textView = (TextView) findViewById(R.id.tv_choose_depend_title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_choose_host);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        textView.setText(title);
    }

    @Override
    protected void loadArguments() {
        // Needs an arguments bundle, as the newInstance factories provide. A bundle without "data"
        // falls back to the default title.
        title = getArguments().getString("data", "请选择目标主机");
    }

    @Override
    protected void prepareData() {
        adapter = createAdapter();
    }

    @Override
    protected void bindListeners() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only child views registered with addOnClickListener in the adapter reach here.
                // The dialog closes after every such tap, whatever the subclass did.
                onItemChildClick2(adapter, view, position);
                dismiss();
            }
        });
    }

    protected abstract void onItemChildClick2(BaseQuickAdapter adapter, View view, int position);

    protected abstract V createAdapter();

    @Override
    protected View createView(LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.dialog_choose_depend, container, true);
    }
}
