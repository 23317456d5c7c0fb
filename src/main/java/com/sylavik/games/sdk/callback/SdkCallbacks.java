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

        void onLogout();

        void onStep(int step);

        /**
         * Reports a login failure together with the login way that produced it.
         */
        void onError(int loginWay, String message);

        /**
         * Login information result.
         */
        void onResult(LoginResult result);

        /**
         * The password is handed over already encrypted.
         */
        void onLogin(String account, String encryptedPassword);

        void onRegister(String account, String encryptedPassword);

        void onSuccess(String userName, String sessionId);

        void hideLoading();

        void onMessage(String title, String label, String description);

        void onRetry();

        void onShowRegister();

        void setLoading(boolean loading);

        void onClose();

        void onCancel();

        void onFindPasswordSuccess();
    }

    /**
     * Callbacks for a submit step, a verification result, and a final outcome with a result code
     * and extra data.
     */
    interface StatusCallback {
        void onSubmit(String token, String type, String callback);

        void onVerify(String code, String message, boolean success);

        void onComplete(boolean success, int resultCode, String message, String extra);
    }
}
