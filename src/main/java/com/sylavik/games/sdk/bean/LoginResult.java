/*
 * Holds the outcome of a login: ids, token, signature, login mode and the account value tied to
 * that mode. It parses from and writes to JSON with the account fields nested under "info". A
 * logged-in flag is changed only by setMode and setLoggedOut, so parsing a result does not by
 * itself mark it logged in.
 */
package com.sylavik.games.sdk.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends JsonBean implements Serializable {
    private String openId;
    private String unionId;
    private String token;
    private String devicedId;
    private String twitterId;
    private String googleId;
    private String payed;
    private String email;
    private String bindCode;
    private Long time;
    private String signature;
    /**
     * Login mode; the code gives meaning to 2 (Google id), 3 (Twitter id), 4 (email) and 5 (bind
     * code), see setAccountValue.
     */
    private int mode;
    private int isNew;
    private boolean loggedIn;
    private String extra;

    /**
     * A login result is given its mode, which also marks it logged in until setLoggedOut.
     */
    public void setMode(int mode) {
        this.mode = mode;
        loggedIn = true;
    }

    /**
     * Blanks the token to an empty string, which toJsonObject still writes, unlike a null token.
     */
    public void clearToken() {
        token = "";
    }

    /**
     * Logged in with an email account (mode 4).
     */
    public boolean isAccountLogin() {
        return mode == 4;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public int getMode() {
        return mode;
    }

    public void setLoggedOut() {
        loggedIn = false;
    }

    public String getEmail() {
        return email;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPayed() {
        return payed;
    }

    public String getSignature() {
        return signature;
    }

    public Long getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setPayed(String payed) {
        this.payed = payed;
    }

    @Override
    public String toString() {
        return "LoginResult{" +
                "openId=" + openId +
                ", unionId=" + unionId +
                ", token=" + token +
                ", time=" + time +
                ", signature='" + signature +
                ",info:{email=" + email +
                ", devicedId=" + devicedId +
                ", twitterId=" + twitterId +
                ", googleId='" + googleId +
                ", bindCode='" + bindCode +
                "}}";
    }

    public String getBindCode() {
        return bindCode;
    }

    /**
     * Stores value in the field matching the current mode, so setMode must come first; an empty
     * value or any other mode, such as 0 or 1, changes nothing. For example with mode 4,
     * setAccountValue("abc") sets email to "abc".
     */
    public void setAccountValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            if (mode == 3) {
                twitterId = value;
            } else if (mode == 4) {
                email = value;
            } else if (mode == 2) {
                googleId = value;
            } else if (mode == 5) {
                bindCode = value;
            }
        }
    }

    public int getIsNew() {
        return isNew;
    }

    @Override
    public JSONObject toJsonObject(JSONObject root) {
        // Calls the base first so a passed-in root is reused; a put failure is only printed and
        // the partly filled object is still returned. isNew and loggedIn are not written.
        JSONObject defaultObject = super.toJsonObject(root);
        try {
            defaultObject.put("openId", openId);
            defaultObject.put("unionId", unionId);
            if (token != null) {
                defaultObject.put("token", token);
            }
            // Account fields go into the nested "info" object, where fromJsonObject reads them,
            // as the server sends them.
            JSONObject info = new JSONObject();
            info.put("email", email);
            defaultObject.put("signature", signature);
            defaultObject.put("time", time);
            defaultObject.put("mode", mode);
            info.put("devicedId", devicedId);
            info.put("twitterId", twitterId);
            info.put("googleId", googleId);
            info.put("bindCode", bindCode);
            info.put("payed", payed);
            defaultObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultObject;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public void fromJsonObject(JSONObject root) {
        super.fromJsonObject(root);
        if (root == null) {
            return;
        }
        // optString yields an empty string and optLong zero for missing keys, so absent values
        // overwrite earlier ones with these defaults.
        openId = root.optString("openId");
        unionId = root.optString("unionId");
        token = root.optString("token");
        time = root.optLong("time");
        isNew = root.optInt("isNew",0);
        signature = root.optString("signature");
        try {
            // mode is read before info, so it survives when info is missing; without a "mode" key
            // the old mode is kept.
            if (root.has("mode")) {
                mode = root.getInt("mode");
            }
            // getJSONObject throws when "info" is absent or not an object; the exception is
            // swallowed, so the account fields keep their previous values.
            JSONObject info = root.getJSONObject("info");
            if (info != null) {
                email = info.optString("email");
                devicedId = info.optString("devicedId");
                twitterId = info.optString("twitterId");
                googleId = info.optString("googleId");
                bindCode = info.optString("bindCode");
                payed = info.optString("payed");
            }
        } catch (JSONException e) {
        }
    }
}
