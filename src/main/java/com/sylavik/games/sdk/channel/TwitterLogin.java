/*
 * Twitter login and sharing for login channel 3, through one TwitterAuthClient created on first
 * use by either login or share. Login authorizes against an Activity and returns the numeric user
 * id plus a "token,secret" string. Share uses the active TwitterCore session, or authorizes first
 * and retries. It then opens the tweet composer with a local image file and text. The host must
 * forward onActivityResult so the auth client can finish authorization. isLoggedIn reads the
 * Twitter id from LoginManager's stored result.
 */
package com.sylavik.games.sdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.Logger;

import java.io.File;

public class TwitterLogin implements ThirdPartyLoginDelegate {
    TwitterAuthClient authClient;

    @Override
    public void login(Object context, LoginCallback callback) {
        startAuthorize(context, callback);
    }

    @Override
    public boolean isLoggedIn() {
        LoginResult result = LoginManager.getInstance().getLoginResult();
        return result != null && !TextUtils.isEmpty(result.getTwitterId());
    }

    @Override
    public void share(final Activity activity, final String image, final String desc) {
        // With no active session, authorization runs first and success calls share again, which
        // then finds the new session. Authorization failure goes to SdkHolder's share callback if
        // one is set.
        TwitterSession session = (TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            if(authClient == null){
                authClient = new TwitterAuthClient();
            }
            authClient.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void failure(TwitterException e) {
                    if (SdkHolder.getShareCallback() != null) {
                        SdkHolder.getShareCallback().shareFail(e.getMessage());
                    }
                }

                @Override
                public void success(Result<TwitterSession> result) {
                    share(activity, image, desc);
                }
            });
            return;
        }
        try {
            // The image argument is treated as a local file path. Any exception while building or
            // starting the composer intent is reported through the share callback.
            Intent intent = new ComposerActivity.Builder(activity.getApplicationContext())
                    .session(session)
                    .image(Uri.fromFile(new File(image)))
                    .text(desc)
                    .createIntent();
            activity.startActivity(intent);
            // The event is logged when the composer opens, not when a tweet is posted.
            AnalyticsManager.getInstance().logEvent("share_show", null);
        } catch (Exception e) {
            e.printStackTrace();
            if (SdkHolder.getShareCallback() != null) {
                SdkHolder.getShareCallback().shareFail(e.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only once login or share has created the client.
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startAuthorize(Object context, final LoginCallback callback) {
        // The context is cast directly, so a non-Activity context throws ClassCastException here
        // instead of reaching callback.onFailure.
        Activity activity = (Activity) context;
        if(authClient == null) {
            authClient = new TwitterAuthClient();
        }
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException e) {
                Logger.log("twitter exception", e);
                if (callback != null) {
                    callback.onFailure(0, e.getMessage());
                }
            }

            @Override
            public void success(Result<TwitterSession> result) {
                TwitterAuthToken authToken = result.data.getAuthToken();
                StringBuilder sb = new StringBuilder();
                // The token and secret are joined with a comma, so token "t" and secret "s" give
                // "t,s".
                sb.append(authToken.token).append(",").append(authToken.secret);
                String userId = String.valueOf(result.data.getUserId());
                if (callback != null) {
                    callback.onSuccess(userId, sb.toString());
                }
            }
        });
    }

    @Override
    public void logout() {
       // Only the client reference is dropped; the TwitterCore session manager is not touched
       // here, so share may still find an active session.
       authClient = null;
    }

    @Override
    public boolean isSupported(int loginChannel) {
        // 3: Twitter 登录
        return loginChannel == 3;
    }


}
