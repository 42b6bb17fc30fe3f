/*
 * Shows a dialog with two tappable text options and reports which one was tapped. The two texts
 * travel through the argument bundle under the keys "FIRST" and "SECOND": newInstance stores them,
 * loadArguments reads them into fields, and bindViews puts them on the views and wires the clicks.
 * The listener is set separately through setListener and is held only in a field, so it is not
 * part of the saved arguments.
 */
package com.talteria.clorisapp.widget.dialog.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.widget.dialog.base.BaseDialogFragment;
import com.zhhjia.android.R;

public class ChooseConditionFragment extends BaseDialogFragment {
	private TextView				allConditionView;
	private TextView				anyConditionView;
	private String					allConditionText;
	private String					anyConditionText;
	private OnConditionSelectedListener	listener;

	public interface OnConditionSelectedListener {
		/**
		 * @param index first-0, second-1
		 * @param condition the selected condition
		 */
		void onConditionSelected(int index, String condition);
	}

	/**
	 * The strings go into the fragment arguments, which the framework keeps when it recreates the
	 * fragment. A null string is stored as null and later shows as empty text.
	 */
	public static ChooseConditionFragment newInstance(String first, String second) {
		ChooseConditionFragment fragment = new ChooseConditionFragment();
		Bundle args = new Bundle();
		args.putString("FIRST", first);
		args.putString("SECOND", second);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// The width is 80% of the screen width, truncated: 1080 px gives 864. The height
			// follows the content, and the layout is reapplied on every resume.
			int width = (int) (ScreenUtil.getScreenWidth() * 0.8);
			int height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setLayout(width, height);
		}
	}

	@Override
	protected void bindViews() {
		allConditionView = (TextView) findViewById(R.id.tv_all_condition);
		anyConditionView = (TextView) findViewById(R.id.tv_any_condition);

		// This relies on loadArguments having filled both fields. If the fragment had no
		// arguments, both stay null and both views show empty text.
		allConditionView.setText(allConditionText);
		anyConditionView.setText(anyConditionText);

		allConditionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Index 0 is the first option and index 1 the second. The reported text is
					// read back from the view, not from the field.
					listener.onConditionSelected(0, String.valueOf(allConditionView.getText()));
				}
			}
		});
		anyConditionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onConditionSelected(1, String.valueOf(anyConditionView.getText()));
				}
			}
		});
	}

	@Override
	protected void loadArguments() {
		if (getArguments() != null) {
			allConditionText = getArguments().getString("FIRST");
			anyConditionText = getArguments().getString("SECOND");
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		// With attachToRoot true, inflate returns the container itself when the container is not
		// null, rather than the layout's own root.
		return inflater.inflate(R.layout.dialog_choose_condition, container, true);
	}

	public void setListener(OnConditionSelectedListener listener) {
		this.listener = listener;
	}
}
