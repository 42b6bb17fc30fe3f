/*
 * Checks two text fields' lengths and tells the attached view which of two states to show.
 */
package com.talteria.clorisapp.mvp.presenter2;

import android.text.Editable;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.mvp.contract.PasswordContract;

public abstract class FormInputPresenter<T extends PasswordContract.PasswordProgressView> extends BasePresenter<T> {
    public FormInputPresenter(T view) {
        attachView(view);
    }

    public void updateSubmitState(Editable phoneEditText, Editable passwordEditText) {
        // Each field needs more than five characters, so six or more, to reach showCodeError;
        // otherwise showCodeSent is called.
        int minLength = 5;
        if (phoneEditText.length() > minLength && passwordEditText.length() > minLength) {
            getAttachedView().showCodeError();
        } else {
            getAttachedView().showCodeSent();
        }
    }
}
