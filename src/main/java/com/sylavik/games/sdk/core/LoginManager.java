/*
 * Holds the SDK's current account in a lazily created singleton. loadFromCache restores it from
 * the account_user pref, saveLoginResult keeps memory and pref in step, and onLoginResult also
 * fires analytics, the host's login callback, a toast and payment recovery. Third-party sign-in
 * goes through one cached delegate that prepareThirdPartyLogin creates or swaps per channel. Its
 * openId and token are exchanged for an SDK account through ApiRequests.loginWithAccount, or saved
 * as a binding in bind mode.
 */
package com.sylavik.games.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.analytics.EventReporter;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.ApiRequests;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.channel.ChannelFactory;
import com.sylavik.games.sdk.channel.LoginCallback;
import com.sylavik.games.sdk.channel.ThirdPartyLoginDelegate;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.MainThread;
import com.sylavik.games.sdk.util.PrefsHelper;

public class LoginManager {

    private static LoginManager instance;

    /**
     * The account in memory: null until loadFromCache finds a stored one or a login saves one.
     */
    private LoginResult loginResult;
    /**
     * Reused across calls for the same channel, replaced when it does not support the requested
     * channel, and dropped by releaseThirdPartyLogin.
     */
    private ThirdPartyLoginDelegate thirdPartyLogin;

    private LoginManager() {

    }

    /**
     * The check and creation happen under the class lock, so concurrent first calls share one
     * instance.
     */
    public static LoginManager getInstance() {
        synchronized (LoginManager.class) {
            if (instance == null) {
                instance = new LoginManager();
            }
        }

        return instance;
    }

    /**
     * Throws on a null context. An empty or missing pref leaves the current account as it is
     * rather than clearing it.
     */
    public void loadFromCache(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null, can't get any data from cache.");
        }

        String accountJsonStr = PrefsHelper.getString(context, "account_user");
        if (!TextUtils.isEmpty(accountJsonStr)) {
            LoginResult result = new LoginResult();
            result.fromJsonString(accountJsonStr);
            loginResult = result;
        }
    }

    /**
     * A null result clears the account in memory and stores an empty string, which loadFromCache
     * treats as having no account.
     */
    public void saveLoginResult(LoginResult result) {
        loginResult = result;
        if (loginResult != null) {
            String data = loginResult.toJsonString();
            PrefsHelper.putString(SdkHolder.getContext(), "account_user", data);
        } else {
            PrefsHelper.putString(SdkHolder.getContext(), "account_user", "");
        }
    }

    public void onBindResult(LoginResult result) {
        saveLoginResult(result);
        if (SdkHolder.getLoginCallback() != null) {
            SdkHolder.getLoginCallback().onBindSuccess();
        }
    }

    /**
     * Marks the account logged out but keeps it in memory and does not write the pref here;
     * onLogoutSuccess fires even when no one was logged in.
     */
    public void logout() {
        if (loginResult != null && loginResult.isLoggedIn()) {
            loginResult.setLoggedOut();
        }

        if (SdkHolder.getLoginCallback() != null) {
            SdkHolder.getLoginCallback().onLogoutSuccess();
        }
    }

    private void clearSession() {
        loginResult = null;
        if (loginResult != null && !TextUtils.isEmpty(loginResult.getToken())) {
            loginResult.clearToken();
            PrefsHelper.putString(SdkHolder.getContext(), "account_user", loginResult.toJsonString());
        }
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thirdPartyLogin != null) {
            thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The account is saved first, so the callback and restoreUnfinished see it. new_complete is
     * logged only when getIsNew is 1, and join_complete for any non-null result; the callback and
     * the toast fire even for null.
     */
    public void onLoginResult(LoginResult loginResult) {
        saveLoginResult(loginResult);
        if (loginResult != null) {
            if (loginResult.getIsNew() == 1) {
                AnalyticsManager.getInstance().logEvent("new_complete", null);
            }
            AnalyticsManager.getInstance().logEvent("join_complete", null);
        }
        if (SdkHolder.getLoginCallback() != null) {
            SdkHolder.getLoginCallback().onLoginSuccess(loginResult);
        }
        CheckUtils.showToast(SdkHolder.getContext(), R.string.ujoy_string_login_success);
        PayManager.getInstance().restoreUnfinished();
        EventReporter.reportEvent("af_info", null);
    }

    public void releaseThirdPartyLogin() {
        if (thirdPartyLogin != null) {
            thirdPartyLogin.logout();
            thirdPartyLogin = null;
        }
    }

    /**
     * Returns false after a toast when the network is down, the channel is unavailable or no
     * delegate can be made. For example, with a Google delegate held and Twitter requested,
     * isSupported is false, so the old delegate is released and a new one created; at most one
     * exists.
     */
    private boolean prepareThirdPartyLogin(int channel) {
        if (!AppUtils.isNetworkAvailable(SdkHolder.getContext())) {
            CheckUtils.showToast(SdkHolder.getContext(),
                    R.string.ujoy_string_http_exception);
            return false;
        }

        if (!ChannelFactory.isChannelAvailable(channel)) {
            releaseThirdPartyLogin();
            Logger.log("doThirdSdkLogin, the third login sdk is not exist. ");
            CheckUtils.showToast(SdkHolder.getContext(),
                    ChannelFactory.getChannelName(channel)
                            + " is not supported");
            return false;
        }

        if (thirdPartyLogin != null && !thirdPartyLogin.isSupported(channel)) {
            releaseThirdPartyLogin();
        }
        if (thirdPartyLogin == null) {
            thirdPartyLogin = ChannelFactory.createLoginChannel(channel);
        }
        if (thirdPartyLogin == null) {
            Logger.log("doThirdSdkLogin, fail to create third sdk delegate object.");
            CheckUtils.showToast(SdkHolder.getContext(),
                    ChannelFactory.getChannelName(channel)
                            + " is not supported");
            return false;
        }

        return true;
    }

    public void thirdPartyLoginWithCallback(Context context, final int channel, final boolean bindMode,
                                            final com.sylavik.games.sdk.login.LoginCallback callback) {
        // Clicks are logged only outside bind mode: channel 3 as click_twitter and channel 2 as
        // click_google.
        if (!bindMode) {
            if (channel == 3) {
                AnalyticsManager.getInstance().logEvent("click_twitter", null);
            } else if (channel == 2) {
                AnalyticsManager.getInstance().logEvent("click_google", null);
            }
        }

        if (!prepareThirdPartyLogin(channel)) {
            return;
        }

        // In bind mode with a delegate already logged in, only the already-bound toast is shown,
        // and onStart is never called.
        if (bindMode && thirdPartyLogin.isLoggedIn()) {
            CheckUtils.showToast(SdkHolder.getContext(), R.string.ujoy_string_user_has_bound);
        } else {
            callback.onStart();
            thirdPartyLogin.login(context, new LoginCallback() {
                @Override
                public void onSuccess(final String openId, final String token) {
                    ApiRequests.loginWithAccount(bindMode, false,
                            openId, token, channel,
                            new ApiCallback<LoginResult>() {
                                @Override
                                public void onSuccess(final LoginResult result) {
                                    // In bind mode the delegate's openId is set on the result and
                                    // saved through onBindResult. Login mode saves nothing here,
                                    // and in both modes the caller's callback receives the result.
                                    if (bindMode) {
                                        result.setOpenId(openId);
                                        onBindResult(result);
                                    }
                                    callback.onLoginSuccess(result);
                                }

                                @Override
                                public void onFailure(Throwable e, int code) {
                                    if (callback != null) {
                                        callback.onLoginError(code, e.getMessage());
                                    }
                                }
                            });
                }

                @Override
                public void onFailure(final int errorCode, final String errorMessage) {
                    // Delegate failures are posted to the main thread before reaching the
                    // callback; server failures are passed on as they arrive.
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoginError(errorCode, errorMessage);
                        }
                    });
                }
            });
        }
    }

    /**
     * Always prepares channel 3, whose clicks are logged as click_twitter, then passes the action
     * name and data to that delegate's share.
     */
    public void startThirdPartyAction(Activity activity, String actionName, String actionData) {
        if (!prepareThirdPartyLogin(3)) {
            return;
        }

        thirdPartyLogin.share(activity, actionName, actionData);
    }
}
