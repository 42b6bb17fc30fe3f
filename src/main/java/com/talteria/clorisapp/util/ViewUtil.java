/*
 * Static Android view helpers for four jobs: turning views back on after a delay, toggling
 * password visibility, enabling a submit button from watched text fields, and loading avatars
 * through Glide with a default image. Both watcher binders share addWatchers and the
 * setButtonActive and setButtonInactive pair, so the button's enabled state and its style are
 * always changed together.
 */
package com.talteria.clorisapp.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.manager.ServerAddressManager;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.TextValidator;
import com.zhhjia.android.R;

public class ViewUtil {

    private static final LinearInterpolator linearInterpolator = new LinearInterpolator();

    /**
     * The view is turned back on through setClickableDelayed, which also sets enabled to true. A
     * view disabled elsewhere therefore becomes enabled when the delay ends.
     */
    public static void disableClickTemporarily(final View view, int duration) {
        view.setClickable(false);
        setClickableDelayed(view, true, duration);
    }

    /**
     * Disables the view with setEnabled, but the delayed step restores both clickable and enabled.
     */
    public static void disableTemporarily(final View view, int duration) {
        view.setEnabled(false);
        setClickableDelayed(view, true, duration);
    }

    private static void setClickableDelayed(final View view, final boolean clickable, int duration) {
        // new Handler() binds to the calling thread's Looper, so these helpers must be called from
        // a thread that has one, such as the main thread. The view stays referenced until the
        // delay runs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(clickable);
                view.setEnabled(true);
            }
        }, duration);
    }

    public static void togglePasswordVisibility(EditText editText, ImageView showPsdBtn, boolean showPassword) {
        // When showPassword is true, the password mask is applied and the hide icon is shown. When
        // it is false, the mask is removed. In both cases the cursor is moved to the end of the
        // text.
        if (showPassword) {
            // 密码隐藏
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setSelection(editText.getText().length());
            showPsdBtn.setImageResource(R.mipmap.ic_psw_eye_hide);
        } else {
            // 密码显示
            editText.setTransformationMethod(null);
            editText.setSelection(editText.getText().length());
            showPsdBtn.setImageResource(R.mipmap.ic_psw_eye_show);
        }
    }

    public static <T extends TextView> void bindEmptyWatcher(final T button, final EditText... inputs) {
        addWatchers(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean readyToCommit = true;
                // The button is active only when every input has text other than whitespace. With
                // no inputs, the loop leaves it true. The state is computed only when the text
                // changes, so the button keeps its current state until the user types.
                for (EditText text : inputs) {
                    readyToCommit = readyToCommit && !TextUtils.isEmpty(String.valueOf(text.getText()).trim());
                }

                if (readyToCommit) {
                    setButtonActive(button);
                } else {
                    setButtonInactive(button);
                }
            }
        }, inputs);
    }

    public static <T extends TextView> void bindValidWatcher(final T button, final EditText... inputs) {
        addWatchers(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike bindEmptyWatcher, this starts false when there are no inputs. Every
                // input's untrimmed text must pass TextValidator.isPhoneNumber.
                boolean enabled = inputs.length > 0;
                for (EditText text : inputs) {
                    enabled = enabled && TextValidator.isPhoneNumber(String.valueOf(text.getText()));
                }

                if (enabled) {
                    setButtonActive(button);
                } else {
                    setButtonInactive(button);
                }
            }
        }, inputs);
    }

    public static void setButtonActive(TextView button) {
        button.setEnabled(true);
        button.setBackgroundResource(R.drawable.shape_universal_general_bg);
        button.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.white));
    }

    public static void setButtonInactive(TextView button) {
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.shape_universal_darker_bg);
        button.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_minor_text));
    }

    /**
     * The same watcher instance is added to every input, so editing any one field rechecks all of
     * them.
     */
    private static void addWatchers(TextWatcher watcher, EditText... inputs) {
        for (EditText input : inputs) {
            input.addTextChangedListener(watcher);
        }
    }

    public static void loadUserAvatar(ImageView avatarView, Context context) {
        loadAvatar(avatarView, context, AccountManager.getInstance().getAvatarUrl());
    }

    public static void loadAvatar(ImageView avatarView, Context context, String url) {
        // A null or empty URL shows the bundled default avatar without calling Glide.
        if (TextUtils.isEmpty(url)) {
            avatarView.setImageResource(R.drawable.img_default_avatar);
        } else {
            Glide.with(context).load(url).into(avatarView);
        }
    }

    public static void loadImageWithBaseUrl(ImageView avatarView, Context context, String url) {
        // Only a non-empty path gets the server base URL prefix. An empty path stays empty, so
        // loadAvatar shows the default image instead of loading the bare base URL.
        if (!TextUtils.isEmpty(url)) {
            url = ServerAddressManager.getInstance().getAvatarUrl() + url;
        }
        loadAvatar(avatarView, context, url);
    }
}
