/*
 * Confirmation dialog configured through its Builder. build creates the fragment, and applyBuilder
 * copies the builder's fields into it before the base setup binds views and listeners. bindViews
 * fills the title, message and button texts and hides whichever of them is empty or switched off.
 * onStart sets the window to 80 percent of the display width and blocks dismissal by touching
 * outside.
 */
package com.talteria.clorisapp.widget.dialog.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talteria.clorisapp.widget.dialog.base.BaseDialogFragment;
import com.zhhjia.android.R;

public class ConfirmDialogFragment extends BaseDialogFragment {

    private String title;
    private String message;
    private String cancelText;
    private String confirmText;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;
    private boolean showCancel;
    private boolean showConfirm;

    private TextView titleView;
    private TextView messageView;
    private Button cancelButton;
    private Button confirmButton;



    public static ConfirmDialogFragment newInstance() {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        return fragment;
    }

    @Override
    protected void bindViews() {

        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        messageView = (TextView) findViewById(R.id.tv_dialog_message);
        cancelButton = (Button) findViewById(R.id.btn_dialog_cancel);
        confirmButton = (Button) findViewById(R.id.btn_dialog_confirm);

        titleView.setText(title);
        messageView.setText(message);

        // Button text is replaced only when non-empty, so a null or empty value keeps the text
        // from the layout.
        if(!TextUtils.isEmpty(cancelText)){
            cancelButton.setText(cancelText);
        }
        if(!TextUtils.isEmpty(confirmText)){
            confirmButton.setText(confirmText);
        }
        // Both flags come from the Builder, where they start true.
        cancelButton.setVisibility(showCancel?View.VISIBLE:View.GONE);
        confirmButton.setVisibility(showConfirm?View.VISIBLE:View.GONE);

        // A null or empty title or message hides its view entirely.
        titleView.setVisibility(TextUtils.isEmpty(title)?View.GONE:View.VISIBLE);
        messageView.setVisibility(TextUtils.isEmpty(message)?View.GONE:View.VISIBLE);
    }

    @Override
    protected void loadArguments() {
        //Do nothing
    }

    @Override
    protected View createView(LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.dialog_confirm_item, container, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Only touches outside are blocked; the back key still cancels the dialog.
            dialog.setCanceledOnTouchOutside(false);

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Example: a 1080-pixel-wide display gives an 864-pixel dialog, while the height wraps
            // the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void bindListeners(){
        // Without a cancelListener the cancel button just dismisses. A supplied listener replaces
        // that behavior, so it must dismiss the dialog itself if needed.
        cancelButton.setOnClickListener(cancelListener==null? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }:cancelListener);

        // The confirm button never dismisses on its own. confirmListener decides what happens, and
        // a null listener leaves the tap with no effect.
        confirmButton.setOnClickListener(confirmListener);
    }

    /**
     * Copies all eight settings. They must be in place before onCreateView, since bindViews and
     * bindListeners read them once.
     */
    private void applyBuilder(Builder builder){
        title = builder.title;
        message = builder.message;
        cancelText = builder.cancelText;
        confirmText = builder.confirmText;
        cancelListener = builder.cancelListener;
        confirmListener = builder.confirmListener;
        showCancel = builder.showCancel;
        showConfirm = builder.showConfirm;
    }


    public static class Builder{
        private String title;
        private String message;
        private String cancelText;
        private String confirmText;
        private View.OnClickListener cancelListener;
        private View.OnClickListener confirmListener;
        /**
         * Both buttons are shown unless these defaults change.
         */
        private boolean showCancel = true;
        private boolean showConfirm = true;

        public Builder title(String title){
            this.title = title;
            return this;
        }

        public Builder message(String msg){
            this.message = msg;
            return this;
        }

        public Builder confirmListener(View.OnClickListener listener){
            this.confirmListener = listener;
            return this;
        }

        public Builder confirmText(String confirm){
            this.confirmText = confirm;
            return this;
        }

        public ConfirmDialogFragment build(){
            ConfirmDialogFragment fragment = newInstance();
            fragment.applyBuilder(this);
            return fragment;
        }
    }
}
