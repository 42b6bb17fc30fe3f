/*
 * Base for the app's dialog fragments. onCreateView removes the title bar and makes the window
 * background transparent. It then asks the subclass for its content view and runs the setup hooks
 * in a fixed order: loadArguments, prepareData, bindViews, bindListeners. Subclasses look up views
 * inside that content through findViewById, and show is guarded so the same dialog is not added
 * twice.
 */
package com.talteria.clorisapp.widget.dialog.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * DialogFragment基类
 * 统一设置无标题、透明背景的弹出窗
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set once in onCreateView from createView. findViewById depends on it, so lookups only work
     * from the setup hooks onward.
     */
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //设置无标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置背景透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView = createView(inflater, container);

        setUpViews();

        return rootView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void setUpViews() {
        loadArguments(); //读取 Argument
        prepareData(); //准备数据
        bindViews(); //视图初始
        bindListeners(); //添加监听
    }

    protected View findViewById(int id) {
        // A negative id returns null without touching rootView.
        if (id < 0) {
            return null;
        }
        return rootView.findViewById(id);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void bindViews();

    protected void bindListeners(){
        //Do nothing unless overrided
    }

    protected void prepareData(){
        //Do nothing unless overrided
    }

    protected abstract void loadArguments();

    /**
     * 仅在未添加且 FragmentManager 中不存在相同 tag 时显示本对话框
     * @param manager FragmentManager
     * @param tag tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // A second call is ignored rather than stacking another dialog, whether it comes from this
        // instance or from another fragment holding the same tag.
        if (!isAdded() && manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }
}
