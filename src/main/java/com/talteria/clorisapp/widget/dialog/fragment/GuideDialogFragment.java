/*
 * Shows a dialog with a block of guidance text and one confirm button that dismisses it. The text
 * travels through the argument bundle: newInstance stores it, loadArguments copies it into a
 * field, and createView builds the whole layout in code from that field. loadArguments must
 * therefore run before createView for the text to appear. onResume then sets the window to 80% of
 * the screen width.
 */
package com.talteria.clorisapp.widget.dialog.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.widget.dialog.base.BaseDialogFragment;

/**
 * 设备入网指引：显示一段说明文字和“我知道了”按钮
 */
public class GuideDialogFragment extends BaseDialogFragment {

    private String text;

    /**
     * Passing the text as an argument keeps it when the system recreates the fragment, since the
     * bundle is restored along with it.
     */
    public static GuideDialogFragment newInstance(String text) {
        GuideDialogFragment fragment = new GuideDialogFragment();
        Bundle args = new Bundle();
        args.putString("TEXT", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadArguments() {
        // Without arguments the field stays null and the text view shows nothing.
        if (getArguments() != null) {
            text = getArguments().getString("TEXT");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DensityUtils.dp2px(8));
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(background);
        int padding = DensityUtils.dp2px(20);
        root.setPadding(padding, padding, padding, DensityUtils.dp2px(8));

        TextView guideView = new TextView(inflater.getContext());
        guideView.setTextColor(Color.parseColor("#333333"));
        // Plain numbers passed to setTextSize are in sp.
        guideView.setTextSize(15);
        guideView.setLineSpacing(DensityUtils.dp2px(4), 1);
        guideView.setText(text);
        root.addView(guideView);

        TextView confirmView = new TextView(inflater.getContext());
        confirmView.setText("我知道了");
        confirmView.setTextSize(16);
        confirmView.setTextColor(Color.parseColor("#3F51B5"));
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setPadding(0, DensityUtils.dp2px(16), 0, DensityUtils.dp2px(8));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(confirmView);
        return root;
    }

    @Override
    protected void bindViews() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The height wraps the content. The width is applied on each resume, when the dialog's
            // window already exists.
            dialog.getWindow().setLayout((int) (ScreenUtil.getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
