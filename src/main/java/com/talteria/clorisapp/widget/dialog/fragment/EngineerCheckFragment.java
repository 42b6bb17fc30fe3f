/*
 * Two-button check dialog. Cancel dismisses; confirm runs the optional confirm listener and then
 * dismisses. onResume sizes the window to 80 percent of the screen width. Both click handlers are
 * set in bindViews, and the dialog reads no arguments.
 */
package com.talteria.clorisapp.widget.dialog.fragment;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.widget.dialog.base.BaseDialogFragment;
import com.zhhjia.android.R;

public class EngineerCheckFragment extends BaseDialogFragment {

    private TextView cancelView;
    private TextView confirmView;

    private View.OnClickListener confirmListener;


    public static EngineerCheckFragment newInstance() {
        EngineerCheckFragment fragment = new EngineerCheckFragment();
        return fragment;
    }

    @Override
    protected void bindViews() {

        cancelView = (TextView) findViewById(R.id.tv_engineer_check_cancel);
        confirmView = (TextView) findViewById(R.id.tv_engineer_check_confirm);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss. With none set, confirm behaves like cancel.
                if(confirmListener != null){
                    confirmListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Reapplied on every resume. On a 720-pixel-wide screen the width is 576 pixels, and
            // the height wraps the content.
            dialog.getWindow().setLayout((int)(ScreenUtil.getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void loadArguments() {
        //Do nothing
    }

    public void setOnConfirmListener(View.OnClickListener listener){
        confirmListener = listener;
    }

    @Override
    protected View createView(LayoutInflater inflater, final ViewGroup container) {
        // The two-argument inflate attaches to container when one is given. With a null container,
        // the inflated layout itself is returned.
        return inflater.inflate(R.layout.dialog_engineer_check, container);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
