/*
 * Centered list popup that shows each given string as one row. Clicks reach callers through
 * setOnItemChildClickListener, which picks up the child click that bindItem registers on each
 * row's group view.
 */
package com.talteria.clorisapp.widget.dialog.pop;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.widget.dialog.base.BasePopupWindow;
import com.zhhjia.android.R;

import java.util.List;

public class CustomIrSelectorPopup extends BasePopupWindow {
	private RecyclerView listView;

	public CustomIrSelectorPopup(Context context,List<String> data) {
		super(context);
		listView=(RecyclerView) findViewById(R.id.rv_customir_selector);
		CustomIrAdapter adapter=new CustomIrAdapter(data);
		listView.setHasFixedSize(true);
		listView.setLayoutManager(new LinearLayoutManager(context));
		listView.setAdapter(adapter);
	}

	public void setOnItemChildClickListener(OnItemChildClickListener listener){
		// Adds a touch listener to the list instead of replacing one, so each call adds another
		// receiver.
		listView.addOnItemTouchListener(listener);
	}

	@Override
	public int getPopupWidth() {
		// The integer division comes first: a 1080 px screen gives 270 * 3 = 810, and 1081 px
		// gives the same.
		return ScreenUtil.getScreenWidth()/4*3;
	}

	@Override
	protected void bindContent(View anchorView) {
		showAtLocation(anchorView,Gravity.CENTER,0,0);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.popwindow_customir_selector;
	}

	@Override
	protected int getAnimationRes() {
		return R.style.CenterScaleAnimation;
	}

	@Override
	public boolean shouldDimBackground() {
		return true;
	}

	private class CustomIrAdapter extends BaseQuickAdapter<String,BaseViewHolder>{

		public CustomIrAdapter(@Nullable List<String> data) {
			super(R.layout.recycler_item_custom_ir_selector, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, String item) {
			bindItem(helper,item);
		}

		protected void bindItem(BaseViewHolder helper,String item){
			helper.setText(R.id.tv_customir_selector_item,item)
					.addOnClickListener(R.id.group_customir_selector);

			// Only the last row's divider is hidden, because setGone with false makes the view
			// GONE. With 4 items, that is the row at position 3.
			if(helper.getAdapterPosition()==getData().size()-1){
				helper.setGone(R.id.line_custom_ir_selector,false);
			}
		}
	}
}
