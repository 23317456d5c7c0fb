/*
 * Builds form requests for the game's account and payment server and turns each JSON reply into a
 * callback result. Each request starts from a fresh map filled by addCommonParams and, for
 * logged-in calls, by addSessionParams with the openId and token of the current LoginManager
 * result. SignUtils then signs the map with the configured gameKey, and the signature is put into
 * it. Login-style calls end in doLogin, which builds a LoginResult, and most of the rest go
 * through postRequest. Auto login and order creation run checkToken first and send their main
 * request only when that check succeeds. Every reply has the same shape: code 0 means success, and
 * any other code becomes the failure type with msg as the message.
 */
package com.sylavik.games.sdk.api;

import android.text.TextUtils;

import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.ErrorCodes;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.core.http.HttpCallback;
import com.sylavik.games.sdk.core.http.HttpClient;
import com.sylavik.games.sdk.core.http.HttpResponse;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.SignUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {

   /**
    * Asks the gateway for this game's domain config, sending unsigned params. On code 0 the
    * callback gets the data object re-serialized as a string. A nonzero code is passed on as the
    * failure type. A reply that is not JSON or has no data object fails with HTTP_JSON_EXCEPTION,
    * because getJSONObject throws in that case.
    */
   public static void fetchDomain(final ApiCallback<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("version", SdkHolder.getConfig().apiVersion);
        params.put("gameId", SdkHolder.getConfig().gameId);
        HttpClient.request(ApiUrls.getGatewayUrl(), params, new HttpCallback<String>() {
            @Override
            public void onFailure(Throwable e, int type) {
                callback.onFailure(e, type);
            }

            @Override
            public void onSuccess(String result) {
                handleDomainResponse(result);
            }

            private void handleDomainResponse(String result) {
                Logger.log("domain result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when code is missing or not a number, so a reply without a
                    // code takes the success branch.
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (code == 0) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        callback.onSuccess(dataJsonObject.toString());
                    } else {
                        callback.onFailure(new Throwable(msg), code);
                    }
                } catch (JSONException e) {
                    callback.onFailure(e, ErrorCodes.HTTP_JSON_EXCEPTION);
                }
            }
        });
    }

    /**
     * Registers an email account and logs it in through doLogin as mode 4. The email and password
     * are in the signed set. af_id is added after signing, so it is sent unsigned, and only when
     * the app key is non-empty.
     */
    public static void registerWithEmail(String email, String pwd, final ApiCallback<LoginResult> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        params.put("channelTag", SdkHolder.getConfig().channel);
        params.put("email", email);
        params.put("password", pwd);
        final String signature = SignUtils.sign(params, SdkHolder.getConfig().gameKey);
        params.put("signature", signature);

        String af_id = SdkHolder.getAppKey();
        if (!TextUtils.isEmpty(af_id)) {
            params.put("af_id", af_id);
        }
        doLogin(ApiUrls.getRegisterUrl(), 4, params, callback);
    }

    /**
     * The signed params are built right away from the current LoginManager result. checkToken must
     * then succeed before they are sent to the auto-login URL. A failed check goes straight to the
     * callback and no login request is made. mode is only stamped on the returned result.
     */
    public static void loginAuto(final int mode, final ApiCallback<LoginResult> callback) {
        final HashMap<String, String> params = new HashMap<>();
        addSessionParams(params);
        addCommonParams(params);
        String signature = SignUtils.sign(params, SdkHolder.getConfig().gameKey);
        params.put("signature", signature);
        checkToken(new ApiCallback<String>() {
            @Override
            public void onFailure(Throwable e, int type) {
                callback.onFailure(e, type);
            }

            @Override
            public void onSuccess(String s) {
                doLogin(ApiUrls.getAutoLoginUrl(), mode, params, callback);
            }
        });
    }

    /**
     * Serves both login and binding. With bind, the current session's openId and token are sent to
     * the binding URL; without it, channelTag and af_id are sent to the login URL. loginType picks
     * the type value: 2 google, 3 twitter, 4 ujoy, 5 bindcode. Any other value sends no type.
     */
    public static void loginWithAccount(boolean bind, boolean canRegister, String account, String password, int loginType, final ApiCallback<LoginResult> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        params.put("account", account);
        if (bind) {
            addSessionParams(params);
        } else {
            params.put("channelTag", SdkHolder.getConfig().channel);
        }

        if (loginType == 2) {
            params.put("type", "google");
        }else if (loginType == 5) {
            params.put("type", "bindcode");
        }else if (loginType == 3) {
            params.put("type", "twitter");
        }else if (loginType == 4) {
            params.put("type", "ujoy");
        }

        String signature = SignUtils.sign(params, SdkHolder.getConfig().gameKey);
        params.put("signature", signature);

        // af_id and canRegister are put after the signature, so the server receives them outside
        // the signed set. canRegister is sent only when loginType is 4 and canRegister is true.
        if (!bind) {
            String af_id = SdkHolder.getAppKey();
            if (!TextUtils.isEmpty(af_id)) {
                params.put("af_id", af_id);
            }
        }
        if(loginType == 4 && canRegister){
            params.put("canRegister", "1");
        }

        // The password is URL-encoded as UTF-8 and is also added after signing. A null or empty
        // password is left out. If encoding throws, the stack trace is printed and the request
        // goes out without a password.
        try {
            if (!TextUtils.isEmpty(password)) {
                params.put("password", URLEncoder.encode(password, "utf8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = bind ? ApiUrls.getBindingUrl() : ApiUrls.getLoginUrl();
        doLogin(url, loginType, params, callback);
    }

    /**
     * Turns a code 0 reply into a LoginResult tagged with loginMode. A non-empty data object is
     * parsed into a new result. An empty one, such as {}, reuses the LoginManager's current
     * result, and setMode then changes the mode on that shared object. Transport failures keep
     * their type. Parse errors, including a missing data object, become HTTP_JSON_EXCEPTION.
     */
    private static void doLogin(String url, final int loginMode, HashMap<String, String> params, final ApiCallback<LoginResult> callback) {
        HttpClient.request(url, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Throwable e, int type) {
                callback.onFailure(e, type);
            }

            @Override
            public void onSuccess(String result) {
                // the body carries the session token, so it is not logged
                Logger.log("result received");
                try {
                    JSONObject json = new JSONObject(result);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    if (code == 0) {
                        JSONObject data = json.getJSONObject("data");
                        LoginResult ret = null;
                        if(data != null && data.length() > 0){
                            ret = new LoginResult();
                            ret.fromJsonObject(data);
                        }else{
                            ret = LoginManager.getInstance().getLoginResult();
                        }
                        ret.setMode(loginMode);
                        callback.onSuccess(ret);
                    } else {
                        callback.onFailure(new Throwable(msg), code);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e, ErrorCodes.HTTP_JSON_EXCEPTION);
                    }
                }
            }
        });
    }

    /**
     * Guest login, mode 1. Only the common values and channelTag are signed; af_id is added
     * unsigned when it is set.
     */
    public static void loginGuest(ApiCallback<LoginResult> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        addCommonParams(params);
        params.put("channelTag", SdkHolder.getConfig().channel);
        final String signature = SignUtils.sign(params, SdkHolder.getConfig().gameKey);
        params.put("signature", signature);

        String af_id = SdkHolder.getAppKey();
        if (!TextUtils.isEmpty(af_id)) {
            params.put("af_id", af_id);
        }
        doLogin(ApiUrls.getGuestLoginUrl(), 1, params, callback);
    }

    /**
     * Unlike the other calls, HttpClient.post returns its response directly, so this runs on the
     * caller's thread. The callback fires only on HTTP 200 with code 0, and every other outcome,
     * including exceptions, invokes no callback.
     */
    public static void uploadCrash(String info, final ApiCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("gameId", SdkHolder.getConfig().gameId);
        // The version here is a fixed value, not the config's apiVersion, and type carries the
        // channel.
        params.put("version", "1.1.0");
        params.put("type", SdkHolder.getConfig().channel);
        params.put("message", info);
        try {
            // No signature is added. CheckUtils encodes the params into a query string that is
            // passed to HttpClient.post.
            String query = CheckUtils.buildQuery(params);
            HttpResponse response = HttpClient.post(ApiUrls.getLogUrl(), query, null);
            if (response.getStatusCode() == 200) {
                String result = response.getBody();
                Logger.log("upload crash result:" + result);
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                String msg = json.optString("msg");
                if (code == 0) {
                    if (callback != null) {
                        callback.onSuccess(msg);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads openId and token from the current LoginManager result, so a LoginResult must already
     * be held when any session call is built.
     */
    private static void addSessionParams(HashMap<String, String> params) {
        params.put("openId", LoginManager.getInstance().getLoginResult().getOpenId());
        params.put("token", LoginManager.getInstance().getLoginResult().getToken());
    }

    /**
     * Creates a server order and hands back its orderId. The order fields are signed together with
     * the session values; extra is put after the signature and is not covered by it. The create
     * request is sent only after checkToken succeeds. A transport failure of that request is
     * reported as HTTP_EXCEPTION instead of its own type. Any parse problem, including a missing
     * orderId, becomes a generic exception with HTTP_EXCEPTION.
     */
    public static void createOrder(OrderInfo info, final ApiCallback<String> callback) {
        final HashMap<String, String> params = new HashMap<>();
        addCommonParams(params);
        params.put("gameOrderId", info.getGameOrderId());
        addSessionParams(params);
        params.put("gameRoleId", info.getGameRoleId());
        // gameServerId and price are turned into text with String.valueOf before signing, so the
        // signature covers their string forms.
        params.put("gameServerId", String.valueOf(info.getGameServerId()));
        params.put("price", String.valueOf(info.getPrice()));
        params.put("productId", info.getProductId());
        final String signature = SignUtils.sign(params, SdkHolder.getConfig().gameKey);
        params.put("signature", signature);
        params.put("extra", info.getExtra());
        checkToken(new ApiCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpClient.request(ApiUrls.getCreateOrderUrl(), params, new HttpCallback<String>() {
                    @Override
                    public void onFailure(Throwable e, int type) {
                        if(callback != null) {
                            callback.onFailure(e, ErrorCodes.HTTP_EXCEPTION);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String msg = json.optString("msg");
                            int code = json.optInt("code");
                            if (code == 0) {
                                JSONObject data = json.getJSONObject("data");
                                if(data != null) {
                                    String orderId = data.getString("orderId");
                                    callback.onSuccess(orderId);
                                }
                            } else {
                                callback.onFailure(new Throwable(msg), code);
                            }
                        }catch (Exception e){
                            callback.onFailure(new Exception("httprequest fail"), ErrorCodes.HTTP_EXCEPTION);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable e, int type) {
                if (callback != null) {
                    callback.onFailure(e, type);
                }
            }
        });
    }

    /**
     * Checks the current session token with a signed request holding only the common and session
     * values. Callers treat its success message only as a go-ahead.
     */
    private static void checkToken(ApiCallback<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        addCommonParams(params);
        addSessionParams(params);
        String signature = SignUtils.sign(params, SdkHolder.getConfig().gameKey);
        params.put("signature", signature);
        postRequest(ApiUrls.getCheckTokenUrl(), params, callback);
    }

    /**
     * Cancels an order by id for the current session; the order id is part of the signed set.
     */
    public static void cancelOrder(String order, ApiCallback<String> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        addSessionParams(params);
        addCommonParams(params);
        params.put("orderId", order);
        String signature = SignUtils.sign(params, SdkHolder.getConfig().gameKey);
        params.put("signature", signature);
        postRequest(ApiUrls.getCancelOrderUrl(), params, callback);
    }

    /**
     * Old and new passwords are signed and sent as given, without the URL-encoding that
     * loginWithAccount applies. changePassword passes true to getChangePwdUrl, which selects the
     * password path.
     */
    public static void changePassword(String oldPwd, String newPwd, ApiCallback<String> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        addSessionParams(params);
        addCommonParams(params);
        params.put("oldPassword", oldPwd);
        params.put("newPassword", newPwd);
        String signature = SignUtils.sign(params, SdkHolder.getConfig().gameKey);
        params.put("signature", signature);
        postRequest(ApiUrls.getChangePwdUrl(true), params, callback);
    }

    /**
     * Shared handler for calls whose reply only carries a status. Code 0 passes the server msg to
     * onSuccess, any other code fails with that code, and unparsable JSON fails with
     * HTTP_JSON_EXCEPTION. A null callback is allowed: the request is still sent and the reply is
     * ignored. params is a raw-typed map.
     */
    public static void postRequest(String url, HashMap params, final ApiCallback<String> callback) {
        HttpClient.request(url, params, new HttpCallback<String>() {
            @Override
            public void onFailure(Throwable e, int type) {
                if (callback != null) {
                    callback.onFailure(e, type);
                }
            }

            @Override
            public void onSuccess(String result) {
                Logger.log("result:" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    if(callback != null) {
                        if (code == 0) {
                            callback.onSuccess(msg);
                        } else {
                            callback.onFailure(new Throwable(msg), code);
                        }
                    }
                }catch (Exception e){
                    if (callback != null) {
                        callback.onFailure(e, ErrorCodes.HTTP_JSON_EXCEPTION);
                    }
                }
            }
        });
    }

    /**
     * Adds deviceId, channel and gameId, which every signed request here carries. Because the
     * target is a HashMap, calling this before or after addSessionParams produces the same map.
     */
    private static void addCommonParams(HashMap<String, String> params) {
        params.put("deviceId", SdkHolder.getDeviceId());
        params.put("channel", SdkHolder.getConfig().channel);
        params.put("gameId", SdkHolder.getConfig().gameId);
    }
}
