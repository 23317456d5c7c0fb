/*
 * Runs the account screens' network actions and reports the outcome to the AccountCallback passed
 * to the constructor. login and register send their requests through ApiRequests and route both
 * success and failure through onLoginSuccess and onLoginFailure, so the view's onResult and
 * onError receive every login-type result. resetPassword posts to the forgot-password URL and
 * reports to the view itself.
 */
package com.sylavik.games.sdk.login;

import android.text.TextUtils;

import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.ApiRequests;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.core.ErrorCodes;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.callback.SdkCallbacks.AccountCallback;
import com.sylavik.games.sdk.callback.SdkCallbacks.StatusCallback;
import com.sylavik.games.sdk.util.SignUtils;
import com.sylavik.games.sdk.util.CheckUtils;

import java.util.HashMap;

public class LoginPresenter implements StatusCallback {

    /**
     * Not null-checked; every callback uses it, so it must stay set for as long as requests can
     * complete.
     */
    private AccountCallback view;

    public LoginPresenter(
            AccountCallback view) {
        this.view = view;
    }

    @Override
    public void login(final boolean bind, final int loginType, final String orginAccount, final String password) {
        // Passes false for the second flag, which the bind path of register sets to true.
        ApiRequests.loginWithAccount(bind, false, orginAccount, password, loginType, new ApiCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult data) {
                // On bind, the result carries the account as the user typed it, not the value
                // the server returned.
                if (bind) {
                    data.setAccountValue(orginAccount);
                }
                onLoginSuccess(data);
            }

            @Override
            public void onFailure(Throwable error, int code) {
                // The view receives the error's message text with the code; error is dereferenced,
                // so it must not be null.
                onLoginFailure(code, error.getMessage());
            }
        });
    }

    @Override
    public void register(String account, String verify, final boolean bind) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceId", SdkHolder.getDeviceId());
        params.put("channel", SdkHolder.getConfig().channel);
        params.put("gameId", SdkHolder.getConfig().gameId);
        // With bind set, a user must already be logged in, because the login result is
        // dereferenced without a null check.
        if (bind) {
            params.put("openId", LoginManager.getInstance().getLoginResult().getOpenId());
            params.put("token", LoginManager.getInstance().getLoginResult().getToken());
            params.put("type", "ujoy");
            params.put("account",account);
        } else {
            params.put("channelTag", SdkHolder.getConfig().channel);
            params.put("email", account);
            params.put("password", verify);
        }
        String psign = SignUtils.sign(params, SdkHolder.getConfig().gameKey);
        params.put("signature", psign);

        if ((bind)) {
            params.put("canRegister", "1");
            params.put("password", verify);
        } else {
            if (!TextUtils.isEmpty(SdkHolder.getAppKey())){
                params.put("af_id", SdkHolder.getAppKey());
            }
        }
        if (bind){
            // The bind path always uses login type 4 with canRegister set. The verify value acts as
            // the password.
            ApiRequests.loginWithAccount(true, true, account, verify, 4, new ApiCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult data) {
                    // As in login, the result is given the account the user entered.
                    data.setAccountValue(account);
                    onLoginSuccess(data);
                }

                @Override
                public void onFailure(Throwable error, int code) {
                    onLoginFailure(code, error.getMessage());
                }
            });
        }else {
            // Without bind, the account is registered as an email with the verify value as its
            // password.
            ApiRequests.registerWithEmail(account, verify, new ApiCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    // Unlike the bind path, this passes the result on without setting the account
                    // value.
                    onLoginSuccess(result);
                }

                @Override
                public void onFailure(Throwable error, int code) {
                    onLoginFailure(code, error.getMessage());
                }
            });
        }
    }

    @Override
    public void resetPassword(String account, String password, String captcha) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", account);
        params.put("password", password);
        params.put("captcha", captcha);
        ApiRequests.postRequest(ApiUrls.getForgetPwdUrl(),
                params, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        view.onFindPasswordSuccess();
                    }

                    @Override
                    public void onFailure(Throwable error, int code) {
                        // The view returns to the forgot-password state first, then a toast shows
                        // the message ErrorCodes maps to the code; unknown codes show the generic
                        // text.
                        view.onShowForgotPassword();
                        CheckUtils.showToast(SdkHolder.getContext(),
                                SdkHolder.getContext().getString(
                                ErrorCodes.toMessageResId(code)));
                    }
                });
    }


    /**
     * The single exit point for login-type results, so any change to how results reach the view
     * belongs here and in onLoginFailure.
     */
    private void onLoginSuccess(LoginResult data) {
        view.onResult(data);
    }

    private void onLoginFailure(int code, String errMsg) {
        view.onError(code,errMsg);
    }
}
