/*
 * Bottom-sheet confirmation with a title, a message and two buttons, plus an optional middle
 * button. The views are looked up in field initializers, which run right after super(context)
 * returns, so they depend on the base constructor having inflated the layout from getLayoutRes.
 * Clicks on the top and bottom buttons go to one ConfirmBottomListener and then close the popup.
 */
package com.talteria.clorisapp.widget.dialog.pop;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talteria.clorisapp.widget.dialog.base.BasePopupWindow;
import com.zhhjia.android.R;

public class ConfirmBottomPopup extends BasePopupWindow {
	private final TextView titleView=(TextView) findViewById(R.id.tv_pop_confirm_bottom_title);
	private final TextView contentView2=(TextView) findViewById(R.id.tv_pop_confirm_bottom_content);
	private final TextView topView=(TextView) findViewById(R.id.tv_pop_confirm_bottom_top);
	private TextView middleView=(TextView) findViewById(R.id.tv_pop_confirm_bottom_middle);
	private final TextView bottomView=(TextView) findViewById(R.id.tv_pop_confirm_bottom_bottom);

	private ConfirmBottomListener listener;

	public ConfirmBottomPopup(Context context,String title,String content) {
		// Supplies the two strings given here as the default labels for the top and bottom
		// buttons.
		this(context,title,content,"删除","取消");
	}

	public ConfirmBottomPopup(Context context,String title,String content,String top,String bottom) {
		this(context,title,content,top,bottom,false);
	}

	public ConfirmBottomPopup(Context context,String title,String content,String top,String bottom,boolean reverse) {
		super(context);

		titleView.setText(title);
		contentView2.setText(content);
		topView.setText(top);
		bottomView.setText(bottom);
		// reverse swaps the text colors and background shapes of the two buttons. Without it, the
		// layout's own styling stays.
		if(reverse){
			topView.setTextColor(ContextCompat.getColor(context,R.color.white));
			topView.setBackgroundResource(R.drawable.shape_confirm_bottom_cancel);
			bottomView.setTextColor(ContextCompat.getColor(context,R.color.color_major_text));
			bottomView.setBackgroundResource(R.drawable.shape_confirm_bottom_ok);
		}

		topView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTopClick(v);
				}
				// Dismisses even when no listener is set, so either of these two buttons closes
				// the popup.
				dismiss();
			}
		});
		bottomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBottomClick(v);
				}
				dismiss();
			}
		});
	}

	public void setListener(ConfirmBottomListener listener) {
		this.listener = listener;
	}

	/**
	 * The middle button appears only after this call. Its listener is called directly and, unlike
	 * the top and bottom buttons, it does not dismiss the popup.
	 */
	public void showMiddleButton(String text, View.OnClickListener listener) {
		middleView.setVisibility(View.VISIBLE);
		middleView.setText(text);
		middleView.setOnClickListener(listener);
	}

	@Override
	protected void bindContent(View anchorView) {
		// The anchor only identifies the window. The popup sits at the bottom at full width and
		// dims what is behind it.
		showAtLocation(anchorView, Gravity.BOTTOM,0,0);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.popwindow_confirm_bottom;
	}

	@Override
	protected int getAnimationRes() {
		return R.style.BottomPopAnimation;
	}

	@Override
	public int getPopupWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public boolean shouldDimBackground() {
		return true;
	}
}
