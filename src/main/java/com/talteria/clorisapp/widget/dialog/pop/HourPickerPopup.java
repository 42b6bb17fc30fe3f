/*
 * Bottom picker for whole hours with a confirm button. Confirm parses the picked text as an int,
 * hands it and the button to the listener, then closes the popup.
 */
package com.talteria.clorisapp.widget.dialog.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talteria.clorisapp.widget.dialog.base.BasePopupWindow;
import com.talteria.clorisapp.widget.timerpicker.PickerView;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

public class HourPickerPopup extends BasePopupWindow {
	private PickerView	pickerView;
	private TextView	confirmView;

	public interface OnHourSelectedListener {
		/**
		 * @param hour       选中的小时
		 * @param anchorView 被点击的确认按钮
		 */
		void onHourSelected(int hour, View anchorView);
	}

	private OnHourSelectedListener listener;

	public HourPickerPopup(Context context) {
		super(context);
		List<String> data = new ArrayList<>();
		// The entries run from 1 to 23, so there are 23 of them and 0 and 24 cannot be picked.
		for (int i = 1; i < 24; i++) {
			data.add(String.valueOf(i));
		}
		pickerView = (PickerView) findViewById(R.id.pickerview_trial);
		confirmView = (TextView) findViewById(R.id.tv_trial_confirm);

		pickerView.setData(data);
		// Index 0 preselects "1".
		pickerView.setSelected(0);
		pickerView.setLabel("小时");
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Every entry built above is a decimal numeral, so parseInt gets a digit
					// string. Non-numeric data in the picker would make it throw
					// NumberFormatException.
					listener.onHourSelected(Integer.parseInt(pickerView.getCurrentData()), v);
				}
				// Closes even when no listener is set.
				dismiss();
			}
		});
	}

	public void setListener(OnHourSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void bindContent(View anchorView) {
		showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.popwindow_choose_time_item;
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
