/*
 * Game-side listener for login, account bind and logout results; failures carry a message.
 */
package com.sylavik.games.sdk;

import com.sylavik.games.sdk.bean.LoginResult;

/**
 * 登录回调，由游戏注册
 */
public interface UJoyLoginCallback {
    void onLoginSuccess(LoginResult loginResult);

    void onLoginFail(String msg);

    void onBindSuccess();

    void onBindFail(String msg);

    void onLogoutSuccess();
}
