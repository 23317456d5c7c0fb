/*
 * Static entry point the game calls to drive the SDK. initSdk fills the shared config in SdkHolder
 * and hands the callback to LoginHelper, and the other calls route to LoginHelper, LoginManager,
 * PayManager, AnalyticsManager and HelpshiftSupport. Login, pay and share callbacks are kept in
 * SdkHolder for those parts to read later. quickLogin, switchAccount and shareToTwitter check
 * LoginHelper.sdkStarted first, so each does nothing useful until the SDK has started. onDestory
 * closes the local database, clears the stored callbacks and releases pay, third-party login and
 * analytics.
 */
package com.sylavik.games.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sylavik.games.sdk.activity.UjoyProtocalActivity;
import com.sylavik.games.sdk.activity.UserManagerActivity;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.HelpshiftSupport;
import com.sylavik.games.sdk.core.LocalDataStore;
import com.sylavik.games.sdk.core.LoginHelper;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.PayConstants;
import com.sylavik.games.sdk.core.PayManager;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.util.Logger;

import java.util.Map;

public class UJoySDK {
    /**
     * 初始化SDK
     */
    public static void initSdk(Activity activity, String appKey, UjoyInitCallback callback) {
        // Passes a null appId, so the full overload falls back to the id from AppUtils.getAppId.
        initSdk(activity, appKey, null, callback);
    }

    /**
     * 初始化SDK
     */
    public static void initSdk(Activity activity, String appKey, String appId, UjoyInitCallback callback) {
        // A null activity is only logged; the callback is not called, so a caller waiting on it
        // gets no reply.
        if (activity == null) {
            Logger.logError("[UJoySDK:init] error: activity cannot be null");
            return;
        }

        // SDK 数据初始化
        boolean flag = SdkHolder.init(activity.getApplicationContext());

        // A failed holder init is reported through onInitFail, when there is a callback, and the
        // config below is left untouched.
        if (!flag) {
            if (callback != null) {
                callback.onInitFail(activity.getString(R.string.ujoy_string_param_invalid));
            }
            return;
        }
        // appKey is stored as given, even null or empty, and the same value is passed to
        // SdkHolder.setDeviceId.
        SdkHolder.getConfig().appKey = appKey;
        SdkHolder.setDeviceId(appKey);
        // A null or empty appId makes the id come from AppUtils.getAppId on the application
        // context.
        if (TextUtils.isEmpty(appId)) {
            SdkHolder.getConfig().appId = AppUtils.getAppId(activity.getApplicationContext());
        } else {
            SdkHolder.getConfig().appId = appId;
        }
        // The callback is handed to LoginHelper.init only after the config is filled.
        LoginHelper.init(activity, callback);
    }

    /**
     * 快捷登陆
     */
    public static void quickLogin(Activity context) {
        if (context == null) {
            // A null context throws here instead of being reported through the login callback.
            throw new RuntimeException("context is null, fail to login.");
        }

        // Before the SDK has started, the failure goes to the registered login callback, if there
        // is one, and is shown as a toast, and no login is attempted.
        if (!LoginHelper.sdkStarted) {
            if (SdkHolder.getLoginCallback() != null)
                SdkHolder.getLoginCallback().onLoginFail(context.getApplicationContext().getString(R.string.ujoy_string_init_fail));
            CheckUtils.showToast(context.getApplicationContext(), R.string.ujoy_string_init_fail);
            return;
        }
        // switchAccount calls LoginHelper.startLogin, but this method goes through
        // LoginHelper.loginWithCache.
        LoginHelper.loginWithCache(context);
    }

    /**
     * 切换登陆
     */
    public static void switchAccount(Activity activity) {
        if (activity == null) {
            throw new RuntimeException("context is null, fail to login.");
        }
        if (!LoginHelper.sdkStarted) {
            if (SdkHolder.getLoginCallback() != null)
                SdkHolder.getLoginCallback().onLoginFail(activity.getApplicationContext().getString(R.string.ujoy_string_init_fail));
            CheckUtils.showToast(activity.getApplicationContext(), R.string.ujoy_string_init_fail);

            return;
        }
        LoginHelper.startLogin(activity);
    }

    /**
     * 登出
     *
     * @param activity 上下文对象
     */
    public static void logout(Activity activity) {
        // Logout has no path of its own: it runs switchAccount, with the same null check and
        // started check.
        switchAccount(activity);
    }


    /**
     * 扩展功能 帐号绑定
     *
     * @param activity 上下文对象
     */
    public static void accountBind(Activity activity) {
        // No started check or null check is done here; the call goes straight to
        // LoginHelper.showBindPage.
        LoginHelper.showBindPage(activity);
    }

    /**
     * 修改密码
     *
     * @param activity 上下文对象
     */
    public static void modifyPwd(Activity activity) {
        LoginResult result = LoginManager.getInstance().getLoginResult();
        // The password page opens only for an account login with a non-empty email. In every other
        // case, including no login at all, the call does nothing and reports nothing.
        if (result != null && result.isAccountLogin() && !TextUtils.isEmpty(result.getEmail())) {
            Intent intent = new Intent(activity, UserManagerActivity.class);
            intent.setAction(PayConstants.ACTION_MODIFY_PWD);
            activity.startActivity(intent);
        }
    }

    /**
     * 在Activity的onActivityResult里面调用
     *
     * @param activity    上下文对象
     * @param requestCode 请求参数
     * @param resultCode  结果参数
     * @param data        其他参数
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The host Activity's onActivityResult must forward here so that LoginManager receives the
        // results; the activity argument is not used.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 释放SDK资源
     *
     * @param activity 上下文对象
     */
    public static void onDestory(Activity activity) {
        Logger.log("onDestory");
        // Teardown runs in this order: local database, stored callbacks, then pay, third-party
        // login and analytics. Because the callbacks are cleared, they must be registered again
        // before any later use.
        LocalDataStore.getInstance().closeDatabase();
        SdkHolder.clearCallbacks();
        PayManager.getInstance().release();
        LoginManager.getInstance().releaseThirdPartyLogin();
        AnalyticsManager.getInstance().release();
    }

    /**
     * 谷歌内购接口
     */
    public static void googlePay(Activity context, OrderInfo orderInfo) {
        // The Google Pay channel constant is always passed here, whatever the order.
        PayManager.getInstance().startPay(context, orderInfo, PayConstants.CHANNEL_GOOGLE_PAY);
    }


    /**
     * 注册支付回调函数
     */
    public static void setPayCallback(UJoyPayCallback payCallback) {
        SdkHolder.setPayCallback(payCallback);
    }

    /**
     * 注册登录回调函数
     */
    public static void setLoginCallback(UJoyLoginCallback loginCallback) {
        SdkHolder.setLoginCallback(loginCallback);
    }


    /**
     * 根据topic进行消息推送
     */
    public static void subscribeToTopic(Activity activity, String topic) {
        LoginHelper.subscribeTopic(activity, topic);
    }

    /**
     * 发推
     *
     * @param activity 上下文对象
     */
    public static void shareToTwitter(Activity activity, String title, String desp, UjoyShareCallback callback) {
        if (!LoginHelper.sdkStarted) {
            return;
        }

        // twitter 被屏蔽时不分享
        if (CheckUtils.isChannelDisabled(ApiUrls.getCloseShareChannels(), "twitter")) {
            return;
        }

        SdkHolder.setShareCallback(callback);
        LoginManager.getInstance().startThirdPartyAction(activity, title, desp);
    }

    public static void trackEvent(String eventName, Map<String, Object> value) {
        AnalyticsManager.getInstance().logEvent(eventName, value);
    }

    public static void openWebView(Activity activity, String url) {
        Intent intent = new Intent(activity, UjoyProtocalActivity.class);
        // The URL is passed as the webUrl extra and is not checked for null or format here.
        intent.putExtra("webUrl", url);
        activity.startActivity(intent);
    }


    public static void showFaqs(Activity activity) {
        HelpshiftSupport.showFaqs(activity);
    }

    public static void showConversation(Activity activity) {
        HelpshiftSupport.showConversation(activity);
    }
}
