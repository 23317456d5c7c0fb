/*
 * Runs Google sign-in for login channel 2. login stores the callback, and startSignIn requires an
 * Activity, builds the sign-in client on first use, signs out, then starts the sign-in screen with
 * request code 1000. The host must forward onActivityResult so handleSignInResult can hand the
 * account id and ID token, or a status string, to the stored callback. isLoggedIn reads the Google
 * id from LoginManager's stored result rather than any state here.
 */
package com.sylavik.games.sdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.Logger;

public class GoogleLogin implements ThirdPartyLoginDelegate {

    /**
     * Built once from the first Activity and kept across logout, so later logins reuse it.
     */
    private GoogleSignInClient signInClient;
    private Activity activity;
    private LoginCallback loginCallback;


    @Override
    public boolean isSupported(int loginChannel) {
        // 2: Google 登录
        return loginChannel == 2;
    }


    /**
     * Both the ID token and the server auth code are requested for the same googleServerClientId
     * from SdkHolder's config; the false argument does not force a refresh-token consent prompt.
     */
    private void buildSignInClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestProfile()
                .requestIdToken(SdkHolder.getConfig().googleServerClientId)
                .requestServerAuthCode(SdkHolder.getConfig().googleServerClientId, false)
                .build();
        signInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void login(Object context, LoginCallback callback) {
        loginCallback = callback;
        startSignIn(context);
    }

    @Override
    public boolean isLoggedIn() {
        LoginResult result = LoginManager.getInstance().getLoginResult();
        return result != null && !TextUtils.isEmpty(result.getGoogleId());
    }

    @Override
    public void share(Activity activity, String image, String desc) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000: Google 登录请求码
        if (requestCode == 1000) {
            // Request code 1000 must match the one passed to startActivityForResult in
            // startSignIn.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void startSignIn(Object context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            // A non-Activity context ends the login with code 0 before any client is built.
            Logger.log("ujoy_login_google login failed, the object is invalid, " + context);
            if (loginCallback != null) {
                loginCallback.onFailure(0, "the object is invalid");
            }
            return;
        }
        // 不管是否已经登录，都跳转到授权页面
        if (signInClient == null) {
            buildSignInClient();
        }
        // The sign-in screen is opened only after sign-out completes, so a cached account is never
        // reused silently. The listener is scoped to the activity.
        signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Intent signInIntent = signInClient.getSignInIntent();
                activity.startActivityForResult(signInIntent, 1000);
            }
        });
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows the task's ApiException; the failure path reports code 0 with the
            // readable name of the Google status code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (loginCallback != null) {
                loginCallback.onSuccess(account.getId(), account.getIdToken());
            }
        } catch (ApiException e) {
            e.printStackTrace();
            if (loginCallback != null) {
                loginCallback.onFailure(0, GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
            }
        }
    }

    @Override
    public void logout() {
        // Only the references are dropped; signInClient stays built for the next login.
        activity = null;
        loginCallback = null;
    }
}
