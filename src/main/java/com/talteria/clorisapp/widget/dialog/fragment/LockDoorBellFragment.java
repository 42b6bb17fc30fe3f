/*
 * Shows a swinging icon with two actions: ignore dismisses, and unlock calls the optional unlock
 * listener without dismissing. bindViews starts the icon animation, onResume sizes the window to
 * 80 percent of the screen width, and onDestroy stops the animation.
 */
package com.talteria.clorisapp.widget.dialog.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.widget.dialog.base.BaseDialogFragment;
import com.zhhjia.android.R;

/**
 * 门锁门铃弹窗
 */
public class LockDoorBellFragment extends BaseDialogFragment{

    private TextView ignoreView;
    private TextView unlockView;
    private ImageView icon;

    private View.OnClickListener unlockListener;
    private ObjectAnimator animator;

    public static LockDoorBellFragment newInstance() {
        LockDoorBellFragment fragment = new LockDoorBellFragment();
        return fragment;
    }

    @Override
    protected void bindViews() {

        icon = (ImageView) findViewById(R.id.iv_lock_door_bell);
        ignoreView = (TextView) findViewById(R.id.tv_ignore_unlock);
        unlockView = (TextView) findViewById(R.id.tv_unlock_now);

        // Swings between 20 and -20 degrees. With REVERSE repeats, each 500 ms pass goes one way,
        // so a full back-and-forth takes one second and continues until cancelled.
        animator = ObjectAnimator.ofFloat(icon, "rotation", 20f, -20f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(500);
        animator.start();

        ignoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        unlockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike ignore, unlock leaves the dialog open, so the listener must dismiss it if
                // that is wanted.
                if(unlockListener != null){
                    unlockListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout((int)(ScreenUtil.getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void loadArguments() {
        //Do nothing
    }

    public void setOnUnlockListener(View.OnClickListener listener){
        unlockListener = listener;
    }

    @Override
    protected View createView(LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.dialog_lock_door_bell, container);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // An INFINITE animator never ends by itself, so it is cancelled here. A new animator is
        // created each time bindViews runs.
        if(animator != null && animator.isRunning()){
            animator.cancel();
        }
    }
}
