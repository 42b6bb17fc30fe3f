/*
 * Runs the login logic behind View2. It gates the login button on the typed input and offers saved
 * passwords from LoginHistoryStore. It logs in either by phone and password or by a token read
 * from a scanned QR code. On success it stores credentials, sets the current account, registers
 * the JPush alias and starts background services. The view is attached in the constructor and used
 * from the network callbacks, and historyStore is the single history list that getLoginHistory and
 * removeHistory read and change.
 */
package com.talteria.clorisapp.mvp.login.presenter;

import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.local.LoginHistory;
import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.exception.TalteriaException;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.login.contract.LoginContract;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.service.TalteriaService;
import com.talteria.clorisapp.service.PollingAuthService;
import com.talteria.clorisapp.util.cache.LoginHistoryStore;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.CacheStore;
import com.talteria.clorisapp.util.common.TextValidator;
import com.talteria.clorisapp.util.common.TimeUtil;

import java.util.List;

import rx.functions.Func1;

public class LoginPresenter extends BasePresenter<LoginContract.View2> implements LoginContract.Presenter {

    private final LoginHistoryStore historyStore;

    public LoginPresenter(LoginContract.View2 view) {
        attachView(view);
        historyStore = new LoginHistoryStore();
    }

    @Override
    public void validateInput(String account, String password) {
        // The button turns on only for a string TextValidator accepts as a phone number together
        // with a password of at least six characters, so a five-character password keeps it off.
        boolean enableLogin = TextValidator.isPhoneNumber(account) && password.length() > 5;
        if (enableLogin) {
            getAttachedView().enableLogin();
        } else {
            getAttachedView().disableLogin();
        }
    }

    @Override
    public void fillSavedPassword(String phone) {
        if (TextValidator.isPhoneNumber(phone)) {
            String password = findSavedPassword(phone);
            if (!TextUtils.isEmpty(password)) {
                getAttachedView().fillPassword(password);
            }
        }
    }

    private String findSavedPassword(String phone) {
        // The first history entry with this phone decides the result, and any later entry for the
        // same phone is never checked. Example: an entry last used eight days ago gives a diff
        // above 604800000, so an empty string is returned and nothing is filled.
        for (LoginHistory history : historyStore.copyHistory()) {
            if (TextUtils.equals(history.getPhone(), phone)) {
                long diff = TimeUtil.now() - history.getLastLogin();
                // saved passwords are only offered for seven days
                if (diff < 604800000L) {
                    return history.getPassword();
                } else {
                    return "";
                }
            }
        }
        return "";
    }

    @Override
    public void handleScanResult(int resultCode, int requestCode, Intent data) {
        // -1 is Activity.RESULT_OK, so a cancelled or failed scan is ignored silently; request
        // codes other than 200 are ignored as well.
        if (resultCode != -1) {
            return;
        }
        if (requestCode == 200) {
            if (data == null) {
                return;
            }
            String result = data.getStringExtra("data");
            if (!TextUtils.isEmpty(result) && result.contains("redirect/account-share.php")) {
                // the token follows the last '?', an optional tag sits between the first and last '?'
                int idx1 = result.lastIndexOf("?");
                int idx2 = result.indexOf("?");
                if (idx1 == -1) {
                    getAttachedView().showShortToast("无效的二维码");
                    return;
                }
                // Worked cases: with a single '?', as in ...account-share.php?abc, both indexes
                // match, the tag check is skipped and the token is "abc". With ...php?zhhjia?abc
                // the text between the two marks equals the expected tag, and the token is again
                // "abc". Any other tag, or a trailing '?' that leaves an empty token, shows the
                // invalid-code toast.
                if (idx2 != idx1 && !TextUtils.equals(result.substring(idx2 + 1, idx1), "zhhjia")) {
                    getAttachedView().showShortToast("无效的二维码");
                    return;
                }

                String accountId = result.substring(idx1 + 1, result.length());
                if (TextUtils.isEmpty(accountId)) {
                    getAttachedView().showShortToast("无效的二维码");
                    return;
                }
                loginWithQrCode(accountId);
            } else {
                getAttachedView().showShortToast("无效的二维码");
            }
        }
    }

    private void loginWithQrCode(final String qrToken) {
        getAttachedView().showProgress("体验登录中...");
        AccountService
                .Factory
                .create()
                .getAccountInfo(qrToken)
                .map(new Func1<Account, Account>() {
                    @Override
                    public Account call(Account account) {
                        // A missing account or an empty account id is thrown as an exception,
                        // which ends the stream as an error so onSuccess never receives an
                        // unusable account.
                        if (account == null || TextUtils.isEmpty(account.getAccountid())) {
                            throw new TalteriaException("无效的二维码");
                        }
                        return account;
                    }
                })
                .subscribe(new CallbackSubscriber<>(new ResultCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {
                        // The login goes on even when the screen was left meanwhile.
                        if (isViewAttached()) getAttachedView().hideProgress();
                        // The scanned token is cached before the account is set, and the alias
                        // sequence number is the current time cut down to an int.
                        new CacheStore().put("104", qrToken);
                        AccountManager.getInstance().setAccount(account);
                        JPushInterface.setAlias(AppContext.getContext(), (int) System.currentTimeMillis(), account.getAccountid());
                        // Unlike the password login, this path also starts PollingAuthService.
                        AppContext.getContext().startService(new Intent(AppContext.getContext(), PollingAuthService.class));
                        AppContext.getContext().startService(new Intent(AppContext.getContext(), TalteriaService.class));
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (isViewAttached()) getAttachedView().hideProgress();
                    }
                }));

    }

    @Override
    public void login(final String phone, final String password) {
        AccountService.Factory
                .create()
                .loginDefault(phone, password)
                .compose(getAttachedView().<Account>bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<Account>() {

                    @Override
                    public void onSuccess(Account account) {
                        // On success the progress is left showing and the view is not called.
                        // LoginActivity hides progress on failure, or leaves when its MQTT connect
                        // event arrives.
                        CacheStore store = new CacheStore();
                        store.put("100", phone);
                        store.put("101", password);
                        store.put("102", account.getOpenid());
                        // History records the phone returned by the server together with the typed
                        // password, and findSavedPassword later matches typed phones against these
                        // entries.
                        historyStore.add(account.getPhone(), password);
                        AccountManager.getInstance().setAccount(account);
                        JPushInterface.setAlias(AppContext.getContext(), (int) System.currentTimeMillis(),
                                account.getAccountid());
                        AppContext.getContext().startService(new Intent(AppContext.getContext(), TalteriaService.class));
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        getAttachedView().onLoginFailed();
                    }
                }));
    }

    @Override
    public List<LoginHistory> getLoginHistory() {
        return historyStore.copyHistory();
    }

    @Override
    public void removeHistory(int index) {
        // The index refers to the order of copyHistory(), so callers must use positions taken from
        // a list obtained the same way.
        historyStore.removeAt(index);
    }
}
