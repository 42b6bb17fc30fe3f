/*
 * Single-line input dialog. newInstance puts the title and hint into arguments, onCreate reads
 * them back, and bindViews applies them. The initial text and select-all flag come from
 * showWithText or showWithTextAndSelection and are pushed into the EditText in onResume. Confirm
 * passes the trimmed, non-empty input to the listener and dismisses; cancel only dismisses.
 */
package com.talteria.clorisapp.widget.dialog.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.util.common.ToastUtil;
import com.talteria.clorisapp.widget.dialog.base.BaseDialogFragment;
import com.zhhjia.android.R;

/**
 * 输入弹出窗
 */
public class InputDialogFragment extends BaseDialogFragment {

    private EditText inputView;
    private TextView cancelView;
    private TextView confirmView;
    private TextView titleView;

    /**
     * Set after show is called and read in onResume, which runs once the show transaction has
     * executed.
     */
    private boolean selectAll;

    private String text;
    private String title;
    private String hint;

    private OnInputConfirmListener listener;

    public static InputDialogFragment newInstance(String title, String hint) {
        InputDialogFragment fragment = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putString("data", title);
        args.putString("data2", hint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title and hint are taken here rather than in loadArguments, so both are ready before
        // bindViews runs from onCreateView.
        if (getArguments() != null) {
            title = getArguments().getString("data");
            hint = getArguments().getString("data2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so anything typed before the dialog paused is replaced by the
        // stored text. A null text gives an empty field.
        inputView.setText(text);
        // Places the cursor at the end, for example after position 4 for "home". selectAll then
        // overrides that with a full selection.
        inputView.setSelection(inputView.getText().length());
        if(selectAll) {
            inputView.selectAll();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout((int)(ScreenUtil.getScreenWidth()*0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, the confirm tap does nothing at all. Input "  Room 1 " is
                // reported as "Room 1" and the dialog dismisses; all-space input only shows the
                // toast and keeps the dialog open.
                if(listener!=null){
                    if(!TextUtils.isEmpty(String.valueOf(inputView.getText()).trim())){
                        listener.onInputConfirmed(String.valueOf(inputView.getText()).trim());
                        dismiss();
                    }
                    else {
                        ToastUtil.showShort("输入的名称不能为空");
                    }
                }
            }
        });
    }

    @Override
    protected void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_input_dialog_title);
        inputView = (EditText) findViewById(R.id.edit_input_dialog);
        cancelView = (TextView) findViewById(R.id.tv_input_dialog_cancel);
        confirmView = (TextView) findViewById(R.id.tv_input_dialog_confirm);

        inputView.setHint(hint);
        titleView.setText(title);
    }

    @Override
    protected void loadArguments() {
        // Do nothing
    }

    @Override
    protected View createView(LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.dialog_input_item, container, true);
    }

    public void setOnInputConfirmListener(OnInputConfirmListener listener){
        this.listener = listener;
    }

    public void showWithText(FragmentManager manager, String tag, String text){
        // Goes through BaseDialogFragment's guarded show, so a duplicate tag skips the display but
        // the text is still stored.
        super.show(manager, tag);
        this.text = text;
    }

    public void showWithTextAndSelection(FragmentManager manager, String tag, String text, boolean selectAll){
        showWithText(manager, tag, text);
        this.selectAll = selectAll;
    }

    public interface OnInputConfirmListener{
        void onInputConfirmed(String textInput);
    }
}
