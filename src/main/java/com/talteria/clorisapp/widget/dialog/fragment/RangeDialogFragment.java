/*
 * Lets the user pick a sub-range on a two-thumb seek bar and reports it on confirm. The
 * Property.Value to edit is not put in the arguments; showDialog hands it over through a field,
 * and onResume applies its full range and current range to the bar and writes the label. While the
 * thumbs move, the label is rebuilt from the thumb values and the value's suffix. Confirm passes
 * the value and both thumb positions, truncated to ints, to the listener and then closes; cancel
 * only closes.
 */
package com.talteria.clorisapp.widget.dialog.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talteria.clorisapp.data.bean.response.Property;
import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.widget.RangeSeekBar;
import com.talteria.clorisapp.widget.dialog.base.BaseDialogFragment;
import com.zhhjia.android.R;

public class RangeDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	private TextView rangeTextView;
	private RangeSeekBar rangeSeekBar;
	private TextView cancelView;
	private TextView confirmView;
	private int selectedFrom = -1;
	private int selectedTo = -1;
	private OnRangeConfirmListener listener;
	private Property.Value value;

	public static RangeDialogFragment newInstance() {
		RangeDialogFragment fragment = new RangeDialogFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	protected void bindListeners() {
		rangeSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
			@Override
			public void onRangeChanged(RangeSeekBar range, float leftValue, float rightValue, boolean isFromUser) {
				// Thumb positions are floats cast toward zero, so 12.9 shows as 12. formatRange
				// dereferences value, so this callback needs value to be set.
				rangeTextView.setText(formatRange((int) leftValue, (int) rightValue));
			}
		});
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}

	@Override
	protected void bindViews() {
		rangeTextView = (TextView) findViewById(R.id.tv_show_range);
		rangeSeekBar = (RangeSeekBar) findViewById(R.id.seekbar_range);
		cancelView = (TextView) findViewById(R.id.tv_range_cancel);
		confirmView = (TextView) findViewById(R.id.tv_range_confirm);

		if (selectedFrom != -1 && selectedTo != -1) {
			rangeSeekBar.setCurrentRange(selectedFrom, selectedTo);
		}
	}

	private void bindValue(Property.Value value) {
		this.value = value;
		// The reserve value and cell count are read back from the bar, so only the bounds change
		// here.
		rangeSeekBar.setRange(value.getRange().getFrom(),
				value.getRange().getTo(),
				rangeSeekBar.getReserveValue(),
				rangeSeekBar.getCellsCount());
		rangeSeekBar.setCurrentRange(value.getCurRange().getFrom(),
				value.getCurRange().getTo());
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.dialog_range_temp, container, true);
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null) {
			// The width is 80% of the screen width, reapplied on each start; the height wraps the
			// content.
			int width = (int) (ScreenUtil.getScreenWidth() * 0.8);
			int height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setLayout(width, height);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A dialog that the system recreates has lost its value and listener: close it.
		if (value == null) {
			dismiss();
			return;
		}
		// This runs on every resume, so the bar is reset to the value's stored current range each
		// time rather than keeping earlier dragging.
		bindValue(value);
		rangeTextView.setText(formatRange((int) rangeSeekBar.getCurrentRange()[0],
				(int) rangeSeekBar.getCurrentRange()[1]));
	}

	private String formatRange(int from, int to) {
		// With from 18, to 26 and suffix "cm", the label is "18 ~ 26 cm".
		return String.format("%s ~ %s %s", from, to, value.getSuffix());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_range_cancel) {
			dismiss();
		} else if (id == R.id.tv_range_confirm) {
			if (listener != null) {
				// The value passed back is the same object given to showDialog. The two numbers
				// come from the bar's thumbs, not from the value's current range.
				listener.onRangeConfirmed(value, (int) rangeSeekBar.getCurrentRange()[0], (int) rangeSeekBar.getCurrentRange()[1]);
			}
			dismiss();
		}
	}

	public void setListener(OnRangeConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	protected void loadArguments() {

	}

	public void showDialog(FragmentManager manager, String tag, Property.Value v) {
		// show only commits a fragment transaction, which runs later, so value is assigned before
		// onResume reads it.
		super.show(manager, tag);
		value = v;
	}

	public interface OnRangeConfirmListener {
		/**
		 * 回调已选择的范围
		 */
		void onRangeConfirmed(Property.Value value, int from, int to);
	}
}
