package com.sylavik.games.sdk.callback;

import com.sylavik.games.sdk.bean.LoginResult;

/**
 * Aggregated callback interfaces for the SDK.
 *
 */
public interface SdkCallbacks {

    /**
     * Login and account management callbacks.
     */
    interface AccountCallback {
        void showLoading();

        void onShowAgreement();

        void onThirdPartyLogin(int loginType);

        /**
         * Reports a login failure with its error code.
         */
        void onError(int code, String message);

        /**
         * Login information result.
         */
        void onResult(LoginResult result);

        /**
         * The password is handed over as typed.
         */
        void onLogin(String account, String password);

        void onBindCodeLogin(String uid, String bindCode);

        void onRegister(String email, String password);

        void hideLoading();

        void onResetPassword(String email, String password, String code);

        void onShowForgotPassword();

        void onShowRegister();

        void onCloseOrBack(boolean close);

        void onShowBindCodeLogin();

        void onShowAccountLogin();

        void onFindPasswordSuccess();
    }

    /**
     * Account requests: password reset, register or email bind, and login or bind by account.
     */
    interface StatusCallback {
        void resetPassword(String email, String password, String code);

        void register(String account, String password, boolean bind);

        void login(boolean bind, int loginType, String account, String password);
    }
}
