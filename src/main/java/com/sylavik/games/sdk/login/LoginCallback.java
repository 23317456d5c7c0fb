/*
 * Listener for one third-party login or bind: a start notice, a LoginResult on success, or an
 * error code with message.
 */
package com.sylavik.games.sdk.login;

import com.sylavik.games.sdk.bean.LoginResult;

/**
 * Progress of a third-party login or bind started through LoginManager.
 */
public interface LoginCallback {
    void onStart();

    void onLoginSuccess(LoginResult result);

    void onLoginError(int code, String message);
}
