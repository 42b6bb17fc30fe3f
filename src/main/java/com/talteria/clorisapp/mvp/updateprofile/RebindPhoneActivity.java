/*
 * Phone and code screen backed by BindPhonePresenter. On onSuccess it shows the bind-success toast
 * and opens PersonInformationActivity without finishing itself. The title and button label are
 * fixed literals handed to the base class.
 */
package com.talteria.clorisapp.mvp.updateprofile;

import com.talteria.clorisapp.mvp.contract.SmsContract;
import com.talteria.clorisapp.mvp.personinformation.PersonInformationActivity;
import com.talteria.clorisapp.mvp.presenter.BindPhonePresenter;
import com.zhhjia.android.R;

public class RebindPhoneActivity extends BindPhoneActivity<BindPhonePresenter> implements SmsContract.SmsResultView {

    @Override
    protected BindPhonePresenter createPresenter() {
        return new BindPhonePresenter(this);
    }

    @Override
    public void onSuccess() {
        showShortToast(getString(R.string.toast_success_bind_phone));
        openActivity(PersonInformationActivity.class);
    }

    @Override
    public String getNextStepText() {
        return "\u786e\u5b9a";
    }

    @Override
    protected String getTitleText() {
        return "\u91cd\u65b0\u7ed1\u5b9a\u624b\u673a";
    }
}
