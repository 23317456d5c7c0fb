/*
 * Runs the SDK's startup and login screens over the host Activity. init restores the cached server
 * config, the app key and the saved account, then fetches a fresh config, and every outcome of
 * that fetch ends in startSdk, which sets up push, support, analytics and Twitter. Both login
 * entry points stop first on maintenance status 1 and then on an unaccepted privacy agreement;
 * accepting the agreement re-enters the same path. loginWithCache tries a token auto-login or else
 * a guest login, and startLogin shows the login view or the guest switch dialog. Every overlay is
 * added full size with addContentView, and results go to LoginManager.onLoginResult or
 * handleLoginError.
 */
package com.sylavik.games.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyInitCallback;
import com.sylavik.games.sdk.activity.UjoyProtocalActivity;
import com.sylavik.games.sdk.activity.UserManagerActivity;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.ApiRequests;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.ServerConfig;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.PrefsHelper;
import com.sylavik.games.sdk.util.StringUtil;
import com.sylavik.games.sdk.view.AgreementView;
import com.sylavik.games.sdk.view.HintDialog;
import com.sylavik.games.sdk.view.LoginView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHelper {

    /**
     * Set to true by startSdk, which init reaches on each fetch outcome; nothing here sets it back
     * to false.
     */
    public static boolean sdkStarted = false;

    /**
     * Only a cached account that is logged in may open UserManagerActivity with the bind action;
     * with no account, or one that is logged out, a guest restriction toast is shown instead.
     */
    public static void showBindPage(Activity activity) {
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        if (loginResult != null && loginResult.isLoggedIn()) {
            Intent intent = new Intent(activity, UserManagerActivity.class);
            intent.setAction(PayConstants.ACTION_BIND);
            activity.startActivity(intent);
        } else {
            CheckUtils.showToast(activity.getApplicationContext(),
                    R.string.ujoy_string_guest_restrict_login_hint);
        }
    }

    /**
     * The view is inflated with no parent and given ACTION_LOGIN before it is laid over the
     * Activity's existing content; each call adds another overlay.
     */
    private static void showLoginView(Activity activity) {
        LoginView loginView = (LoginView) LayoutInflater
                .from(activity).inflate(R.layout.ujoy_view_login_root, null);
        loginView.setActionType(PayConstants.ACTION_LOGIN);
        activity.addContentView(loginView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Both callbacks remove the loading overlay before handing the result on, so it does not stay
     * on top of the dialogs that handleLoginError may add.
     */
    private static void showLoadingAndLogin(final Activity activity) {
        final View loadingView = View.inflate(activity, R.layout.ujoy_view_loading, null);
        activity.addContentView(loadingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        ApiRequests.loginGuest(new ApiCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                CheckUtils.removeView(loadingView);
                LoginManager.getInstance().onLoginResult(loginResult);
            }

            @Override
            public void onFailure(Throwable e, int code) {
                CheckUtils.removeView(loadingView);
                handleLoginError(activity, e, code);
            }
        });
    }

    /**
     * Maintenance status 1 stops every login path: the announcement is shown and the login
     * callback gets onLoginFail with the maintenance notice.
     */
    public static void loginWithCache(final Activity activity) {
        if (ApiUrls.getMaintainStatus() == 1) {
            showAnnouncementDialog(activity);
            if (SdkHolder.getLoginCallback() != null) {
                SdkHolder.getLoginCallback().onLoginFail(ApiUrls.getMaintenanceNotice());
            }
            return;
        }

        // When the agreement is shown, this call ends here; its onAgree calls loginWithCache
        // again, which checks maintenance once more before going on.
        if (showPrivacyIfNeeded(activity, true)) {
            return;
        }

        // A cached token with a mode other than 1 gets an auto-login in that mode. Mode 1 is the
        // one showLoginEntry treats as the guest switch case, and it falls back to a fresh guest
        // login, as do a missing account and an empty token.
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();

        if (loginResult != null && !TextUtils.isEmpty(loginResult.getToken())
                && loginResult.getMode() != 1) {

            final View loadingView = View.inflate(activity,
                    R.layout.ujoy_view_loading, null);

            activity.addContentView(loadingView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            // The overlay is handled as in showLoadingAndLogin. An expired or invalid token
            // reaches handleLoginError, whose dialog offers the login view or a guest login under
            // a new app key.
            ApiRequests.loginAuto(loginResult.getMode(), new ApiCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    CheckUtils.removeView(loadingView);
                    LoginManager.getInstance().onLoginResult(loginResult);
                }

                @Override
                public void onFailure(Throwable e, int code) {
                    CheckUtils.removeView(loadingView);
                    handleLoginError(activity, e, code);
                }
            });
        } else {
            showLoadingAndLogin(activity);
        }
    }

    /**
     * Returns true after adding the agreement overlay when the stored status is not the Accepted
     * ordinal, and the caller must then stop. The status is stored as an enum ordinal, so
     * reordering UjoyAccessPrivacyInfoStatus changes what saved values mean. loginAfter picks
     * where acceptance resumes: true goes back to loginWithCache, false to showLoginEntry.
     */
    private static boolean showPrivacyIfNeeded(final Activity activity, final boolean loginAfter) {
        if (PrefsHelper.getInt(activity.getApplicationContext(),
                PayConstants.KEY_LOGIN_PRIVACY) != UjoyAccessPrivacyInfoStatus.UjoyAccessPrivacyInfoStatusAccepted.ordinal()) {
            activity.addContentView(new AgreementView(activity, new AgreementView.AgreementListener() {
                @Override
                public void onOpenProtocol(int agreementType) {
                    Intent intent = new Intent(activity, UjoyProtocalActivity.class);
                    // Type 1 opens the agreement URL and type 2 the privacy policy URL; any other
                    // type starts the activity without a webUrl extra.
                    if (agreementType == 1) {
                        intent.putExtra("webUrl", ApiUrls.getAgreementUrl());
                    } else if (agreementType == 2) {
                        intent.putExtra("webUrl", ApiUrls.getPrivacyPolicyUrl());
                    }
                    activity.startActivity(intent);
                }

                @Override
                public void onAgree() {
                    // Acceptance is stored before the flow continues, so the re-entered path
                    // passes the check instead of showing the agreement again.
                    PrefsHelper.putInt(activity.getApplicationContext(), PayConstants.KEY_LOGIN_PRIVACY,
                            UjoyAccessPrivacyInfoStatus.UjoyAccessPrivacyInfoStatusAccepted.ordinal());
                    if (loginAfter) {
                        loginWithCache(activity);
                    } else {
                        showLoginEntry(activity);
                    }
                }
            }), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            );
            return true;
        }

        return false;
    }

    /**
     * Unlike loginWithCache, this never tries the cached token: once the maintenance and privacy
     * checks pass, it goes to the interactive login entry.
     */
    public static void startLogin(final Activity activity) {
        if (ApiUrls.getMaintainStatus() == 1) {
            showAnnouncementDialog(activity);
            if (SdkHolder.getLoginCallback() != null) {
                SdkHolder.getLoginCallback().onLoginFail(ApiUrls.getMaintenanceNotice());
            }
            return;
        }
        if (showPrivacyIfNeeded(activity, false)) {
            return;
        }
        showLoginEntry(activity);
    }

    /**
     * Both callbacks are empty, so the announcement only informs: the login stays failed and
     * nothing here retries it.
     */
    private static void showAnnouncementDialog(Activity activity) {
        activity.addContentView(new HintDialog(activity, ApiUrls.getMaintenanceNotice(),
                HintDialog.TYPE_ANNOUNCEMENT, new HintDialog.HintDialogCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        }), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        );
    }

    /**
     * Runs after ApiUrls holds a config, because the support name and the closed channel lists are
     * read from it. Analytics is initialised before the first open event is logged.
     */
    private static void startSdk(final Activity activity) {
        sdkStarted = true;
        subscribeTopic(activity, "UJOY_NOTIFY");
        initHelpshift(activity.getApplication());
        AnalyticsManager.getInstance().init(activity.getApplication());

        // KEY_APP_OPEN becomes 1 after the first run, so open_complete is logged once for as long
        // as the prefs are kept.
        if (PrefsHelper.getInt(activity, PayConstants.KEY_APP_OPEN) == 0) {
            AnalyticsManager.getInstance().logEvent("open_complete", null);
            PrefsHelper.putInt(activity, PayConstants.KEY_APP_OPEN, 1);
        }

        // Twitter is set up unless "twitter" is closed both as a login and as a share channel.
        if (CheckUtils.notContains(ApiUrls.getCloseLoginChannels(), "twitter")
                || CheckUtils.notContains(ApiUrls.getCloseShareChannels(), "twitter")) {
            // 检测类是否存在
            boolean classExists = false;
            // Twitter.initialize is reached only when this probe finds the library on the
            // classpath, so the SDK still runs when Twitter is not bundled.
            try {
                Class.forName("com.twitter.sdk.android.core.TwitterConfig");
                classExists = true;
            } catch (ClassNotFoundException e) {
                // 类不存在
            }
            if (!classExists) {
                return;
            }
            Twitter.initialize(new TwitterConfig.Builder(activity).debug(false)
                    .twitterAuthConfig(new TwitterAuthConfig(SdkHolder.getConfig().twitterConsumerKey,
                            SdkHolder.getConfig().twitterConsumerSecret)).build());
        }
    }

    /**
     * KEY_LOGIN_OPEN marks the first entry, so first_login is logged once. A logged-in account in
     * mode 1 gets the guest switch dialog, where confirm opens the bind page and cancel the plain
     * login view; any other state shows the login view directly.
     */
    private static void showLoginEntry(final Activity activity) {
        // show login view
        if (PrefsHelper.getInt(activity, PayConstants.KEY_LOGIN_OPEN) == 0) {
            AnalyticsManager.getInstance().logEvent("first_login", null);
            PrefsHelper.putInt(activity, PayConstants.KEY_LOGIN_OPEN, 1);
        }

        LoginResult loginResult = LoginManager.getInstance().getLoginResult();

        if (loginResult != null && loginResult.isLoggedIn()
                && loginResult.getMode() == 1) {
            activity.addContentView(new HintDialog(activity,
                    null, HintDialog.TYPE_GUEST_SWITCH,
                    new HintDialog.HintDialogCallback() {

                        @Override
                        public void onConfirm() {
                            showBindPage(activity);
                        }

                        @Override
                        public void onCancel() {
                            showLoginView(activity);
                        }
                    }), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            );
        } else {
            showLoginView(activity);
        }
    }

    /**
     * The cached config and CrashHandler are set up first, so the handler is active for everything
     * after it. The app key, cached account and local store are loaded before the network fetch,
     * so they are ready whatever the fetch returns.
     */
    public static void init(final Activity activity, final UjoyInitCallback callback) {
        // The cached config is read before the fetch. The fallback paths use this earlier copy
        // even after a new, unparsable response has overwritten the pref. It is applied at once,
        // so that the crash log of an earlier run goes to the log URL the server gave.
        final String configJson = PrefsHelper.getString(activity, PayConstants.KEY_ROUTER);
        applyCachedConfig(configJson);
        CrashHandler.getInstance().init(activity.getApplicationContext());
        // The app key is made once and kept under KEY_UID. It is a hash of appId plus the current
        // time in milliseconds, so two first runs at different moments get different keys.
        // handleLoginError's cancel path replaces it the same way.
        final String cachedKey = PrefsHelper.getString(activity, PayConstants.KEY_UID);
        String appKey;
        if (TextUtils.isEmpty(cachedKey)) {
            appKey = StringUtil.hash(SdkHolder.getConfig().appId + System.currentTimeMillis());

            PrefsHelper.putString(activity.getApplicationContext(),
                    PayConstants.KEY_UID, appKey);
        } else {
            appKey = cachedKey;
        }
        SdkHolder.setAppKey(appKey);
        LoginManager.getInstance().loadFromCache(activity.getApplicationContext());
        LocalDataStore.getInstance().init(activity);

        ApiRequests.fetchDomain(new ApiCallback<String>() {
            @Override
            public void onSuccess(String jsonStr) {
                // The pref is rewritten only when the fetched text's hash code differs from the
                // cached copy's; equal hash codes count as the same text.
                if (configJson == null || jsonStr.hashCode() != configJson.hashCode()) {
                    PrefsHelper.putString(activity, PayConstants.KEY_ROUTER, jsonStr);
                }
                // The parse-success, parse-failure and network-failure paths each call startSdk
                // and onInitSuccess once, so the callback always reports success. Only the source
                // of the config differs, and a failed parse falls back to the copy read at the
                // start.
                try {
                    ServerConfig cfg = new ServerConfig();
                    cfg.fromJsonObject(new JSONObject(jsonStr));
                    ApiUrls.applyConfig(cfg);
                    startSdk(activity);
                    if (callback != null) {
                        callback.onInitSuccess();
                    }
                } catch (Exception e) {
                    applyCachedConfig(configJson);
                    startSdk(activity);
                    if (callback != null) {
                        callback.onInitSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int code) {
                applyCachedConfig(configJson);
                startSdk(activity);
                if (callback != null) {
                    callback.onInitSuccess();
                }
            }
        });
    }

    /**
     * Support is installed only when the config names helpshift and the library class is present.
     * equals is called on getSupportName's result, so that value must not be null.
     */
    private static void initHelpshift(Application application) {
        if (!ApiUrls.getSupportName().equals("helpshift")) {
            return;
        }

        // 检测类是否存在
        boolean classExists = false;
        try {
            Class.forName("com.helpshift.InstallConfig");
            classExists = true;
        } catch (ClassNotFoundException e) {
            // 类不存在
        }
        if (!classExists) {
            return;
        }

        HelpshiftSupport.install(application);
    }

    /**
     * A null or malformed string throws inside the try; the error is only printed, and ApiUrls
     * keeps whatever config it already had.
     */
    private static void applyCachedConfig(String configJson) {
        try {
            ServerConfig cfg = new ServerConfig();
            cfg.fromJsonObject(new JSONObject(configJson));
            ApiUrls.applyConfig(cfg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An expired or invalid token offers the login view, or a new app key and a guest retry. Code
     * 20029 or a guest restriction offers the login view. Any other code goes to the login
     * callback: codes above 0 map to a string resource, and 0 or below use the exception's
     * message. With no login callback set, that last branch does nothing.
     */
    private static void handleLoginError(final Activity activity, Throwable e, int code) {
        if (code == ErrorCodes.TOKEN_EXPIRE || code == ErrorCodes.TOKEN_INVALID) {
            activity.addContentView(new HintDialog(activity, null,
                            HintDialog.TYPE_TOKEN_INVALID, new HintDialog.HintDialogCallback() {
                        @Override
                        public void onConfirm() {
                            showLoginView(activity);
                        }

                        @Override
                        public void onCancel() {
                            // regenerate the app key and log in again
                            String appKey = StringUtil.hash(SdkHolder.getConfig().appId
                                    + System.currentTimeMillis());
                            SdkHolder.setAppKey(appKey);
                            // Stored under KEY_UID so the next init reuses this key instead of the
                            // rejected one.
                            PrefsHelper.putString(activity.getApplicationContext(),
                                    PayConstants.KEY_UID, appKey);
                            showLoadingAndLogin(activity);
                        }
                    }), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            );
        } else if (code == ErrorCodes.ERROR_CODE_20029 || code == ErrorCodes.GUEST_RESTRICT_LOGIN) {
            activity.addContentView(new HintDialog(activity, null,
                            HintDialog.TYPE_GUEST_RESTRICT, new HintDialog.HintDialogCallback() {
                        @Override
                        public void onConfirm() {
                            showLoginView(activity);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            );
        } else if (SdkHolder.getLoginCallback() != null) {
            if (code > 0) {
                SdkHolder.getLoginCallback().onLoginFail(activity.getString(ErrorCodes.toMessageResId(code)));
            } else {
                SdkHolder.getLoginCallback().onLoginFail(e.getMessage());
            }
        }
    }

    /**
     * Fallback for when no default FirebaseApp exists. It reads google-services-desktop.json from
     * assets and builds FirebaseOptions from the first client's app id and first API key and from
     * project_info. It then initialises the default app and retries the subscription. Any failure,
     * such as a missing asset or key, is swallowed, leaving push off.
     */
    private static void initFirebaseFromAssets(Activity activity, String topic) {
        try {
            StringBuilder sb = new StringBuilder();
            AssetManager assetManager = activity.getAssets();
            BufferedReader bf = new BufferedReader(
                    new InputStreamReader(assetManager.open("google-services-desktop.json")));
            String line;
            // Lines are joined without separators, which the JSON parser accepts.
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }

            JSONObject rootObject = new JSONObject(sb.toString());
            JSONArray clientArray = rootObject.getJSONArray("client");
            JSONObject client = (JSONObject) clientArray.get(0);

            String googleAppID = client.getJSONObject("client_info").getString("mobilesdk_app_id");
            JSONArray apiKeys = client.getJSONArray("api_key");
            String apiKey = ((JSONObject) apiKeys.get(0)).getString("current_key");
            JSONObject projectInfo = rootObject.getJSONObject("project_info");
            String firebaseUrl = projectInfo.getString("firebase_url");
            String senderId = projectInfo.getString("project_number");
            String storageBucket = projectInfo.getString("storage_bucket");
            String projectId = projectInfo.getString("project_id");

            FirebaseApp.initializeApp(activity,
                    new FirebaseOptions.Builder()
                            .setApplicationId(googleAppID)
                            .setApiKey(apiKey)
                            .setDatabaseUrl(firebaseUrl)
                            .setGcmSenderId(senderId)
                            .setStorageBucket(storageBucket)
                            .setProjectId(projectId)
                            .build());

            // Called only after initializeApp, so the retried subscription finds a default app.
            subscribeTopic(activity, topic);
        } catch (Exception e) {

        }
    }

    /**
     * Subscribes through Firebase Messaging only when its class is present, and the outcome is
     * only logged. If getInstance throws because no default app is set up, the catch block
     * initialises one from assets, and that path subscribes again.
     */
    public static void subscribeTopic(Activity activity, final String topic) {
        // 检测类是否存在
        boolean classExists = false;
        try {
            Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            classExists = true;
        } catch (ClassNotFoundException e) {
            // 类不存在
        }
        if (!classExists) {
            return;
        }

        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Logger.log("FCM subscribeToTopic fail:" + task.getException());
                            } else {
                                Logger.log("FCM subscribeToTopic success");
                            }
                        }
                    });
        } catch (Exception e) {
            // The fallback is chosen by matching the exception's text; other exceptions are
            // dropped.
            if (e.getMessage().contains("Default FirebaseApp is not initialized in this process")) {
                initFirebaseFromAssets(activity, topic);
            }
        }
    }
}
