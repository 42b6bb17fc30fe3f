/*
 * Two-item menu that opens above an anchor. The constructor measures the content so its height is
 * known before the popup is shown. bindContent then places the popup that height plus 6 dp above
 * the anchor's top edge, starting 14 dp left of the screen's horizontal center.
 */
package com.talteria.clorisapp.widget.dialog.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.widget.dialog.base.BasePopupWindow;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择菜单
 */
public class OptionMenuPopup extends BasePopupWindow {


	private final OptionMenuAdapter adapter;
	private int popupHeight;
	private int popupWidth;

	public OptionMenuPopup(Context context) {
		super(context);

		List<String> data=new ArrayList<>();
		// The toggle entry must stay at index 1, because updateToggleText rewrites that index.
		data.add("移动到常用");
		data.add("设为显示");
		adapter=new OptionMenuAdapter(data);
		RecyclerView listView=(RecyclerView) findViewById(R.id.rv_option_menu);
		listView.setHasFixedSize(true);
		listView.setLayoutManager(new LinearLayoutManager(context));
		listView.setAdapter(adapter);

		// Measuring with no limits gives the content's natural size before the popup is shown.
		getRootView().measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
		popupHeight=getRootView().getMeasuredHeight();
		popupWidth=getRootView().getMeasuredWidth();
	}

	public void setItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener listener){
		adapter.setOnItemChildClickListener(listener);
	}

	@Override
	public int getPopupWidth() {
		return ScreenUtil.getScreenWidth()/2;
	}

	public void updateToggleText(boolean hidden){
		// true shows "设为隐藏" and false shows "设为显示"; the first item is never changed.
		adapter.setData(1,hidden?"设为隐藏":"设为显示");
	}

	@Override
	protected void bindContent(View anchorView) {
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		// With the anchor top at 1500 px, a popup height of 200 px and 6 dp equal to 18 px, y is
		// 1500 − 200 − 18 = 1282.
		showAtLocation(anchorView,Gravity.NO_GRAVITY,
				ScreenUtil.getScreenWidth()/2- DensityUtils.dp2px(14),
				location[1]- popupHeight-DensityUtils.dp2px(6));
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.popwindow_option_menu;
	}

	@Override
	protected int getAnimationRes() {
		return R.style.LeftBottomScaleAnimation;
	}
}
