/*
 * Declares what the profile screen and its avatar presenter expect of each other. The view shows
 * progress and upload results and starts image intents, and the presenter consumes activity
 * results.
 */
package com.talteria.clorisapp.mvp.personinformation;

import android.content.Intent;

import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.base.Presenter;

public interface PersonInformationContract {
    interface PersonInformationView extends MvpView {

        void showProgress(String msg);

        void hideProgress();

        void onUploadSuccess();

        void onUploadFailure();

        void startImageIntent(Intent data);
    }

    interface AvatarPresenter extends Presenter {
        void handleActivityResult(int requestCode, int resultCode, Intent data);
    }
}
