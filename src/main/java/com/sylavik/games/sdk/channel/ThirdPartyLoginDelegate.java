/*
 * Contract for each third-party sign-in provider: it says which login channels it serves, runs
 * login reporting to a LoginCallback, shares, receives activity results, and logs out.
 */
package com.sylavik.games.sdk.channel;

import android.app.Activity;
import android.content.Intent;

/**
 * One third-party sign-in (Google, Twitter).
 */
public interface ThirdPartyLoginDelegate {
    /**
     * 是否支持对应的登录渠道
     */
    boolean isSupported(int loginChannel);

    void login(Object context, LoginCallback callback);

    /**
     * 当前账号是否已绑定此渠道
     */
    boolean isLoggedIn();

    void share(Activity activity, String image, String desc);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void logout();
}
