/*
 * Receives a third-party login result: user id and token, or code and message.
 */
package com.sylavik.games.sdk.channel;

public interface LoginCallback {

    /**
     * 登录成功
     */
    void onSuccess(String uid, String token);

    /**
     * 登录失败
     */
    void onFailure(int code, String message);

}
