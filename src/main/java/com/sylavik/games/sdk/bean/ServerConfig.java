/*
 * Holds the settings the server sends the SDK: domains, versions, maintenance state, legal page
 * URLs and lists of closed login, pay, share, community and ad channels. fromJsonObject fills the
 * scalar fields with lenient opt reads, then copies each channel array into a String array in a
 * fixed order.
 */
package com.sylavik.games.sdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerConfig extends JsonBean {
    public String domain;
    public String sdkOnlineVersion;
    public String apiVersion;  //接口版本
    public int apiStatus;  //接口版本状态
    public String sdkForceUpdateVersion;
    public String logstash;
    public String collection;
    public String maintenanceNotice;
    public String defaultCustomerServiceChannel;
    public String[] closeLoginChannels;
    public String[] closePayChannels;
    public String[] closeShareChannels;
    public String[] closeAdChannels;
    public String[] closeCommunityChannels;
    //用户协议地址
    public String urlUserAgreement;
    //隐私政策地址
    public String urlPrivacyPolicy;

    /**
     * Parsed from the upper-case key "MAINTENANCE_STATUS"; a missing key reads as 0.
     */
    public int maintenanceStatus = 0;
    public int appId;
    public String[] dnsDomains;

    @Override
    public void fromJsonObject(JSONObject root) {
        super.fromJsonObject(root);
        if (root == null) {
            return;
        }
        try {
            // Scalar keys use opt reads, so a missing key becomes "" or 0 and never throws.
            domain = root.optString("domain");
            sdkOnlineVersion = root.optString("sdkOnlineVersion");
            apiVersion = root.optString("apiVersion");
            apiStatus = root.optInt("apiStatus");
            sdkForceUpdateVersion = root.optString("sdkForceUpdateVersion");
            logstash = root.optString("logstash");
            collection = root.optString("collection");
            maintenanceStatus = root.optInt("MAINTENANCE_STATUS");
            maintenanceNotice = root.optString("MAINTENANCE_NOTICE");
            defaultCustomerServiceChannel = root.optString("DEFAULT_CUSTOMER_SERVICE_CHANNEL");
            urlUserAgreement = root.optString("urlUserAgreement");
            urlPrivacyPolicy = root.optString("urlPrivacyPolicy");
            // getJSONArray throws on a missing key, and the catch then skips every array after it,
            // so order matters: without CLOSE_LOGIN_CHANNEL none of the five lists is read, while
            // the scalar fields are already set.
            JSONArray loginClosedList = root.getJSONArray("CLOSE_LOGIN_CHANNEL");
            // An empty array leaves the field as it was (null on a fresh object) instead of a
            // zero-length array, so callers must handle null; for example ["a","b"] gives
            // closeLoginChannels of length 2.
            if (loginClosedList.length() > 0) {
                closeLoginChannels = new String[loginClosedList.length()];
                for (int i = 0; i < loginClosedList.length(); ++i) {
                    closeLoginChannels[i] = loginClosedList.getString(i);
                }
            }
            JSONArray payClosedList = root.getJSONArray("CLOSE_PAY_CHANNEL");
            if (payClosedList.length() > 0) {
                closePayChannels = new String[payClosedList.length()];
                for (int i = 0; i < payClosedList.length(); ++i) {
                    closePayChannels[i] = payClosedList.getString(i);
                }
            }
            JSONArray shareClosedList = root.getJSONArray("CLOSE_SHARE_CHANNEL");
            if (shareClosedList.length() > 0) {
                closeShareChannels = new String[shareClosedList.length()];
                for (int i = 0; i <shareClosedList.length(); ++i) {
                    closeShareChannels[i] = shareClosedList.getString(i);
                }
            }

            JSONArray communityClosedList = root.getJSONArray("CLOSE_COMMUNITY_CHANNEL");
            if (communityClosedList.length() > 0) {
                closeCommunityChannels = new String[communityClosedList.length()];
                for (int i = 0; i <communityClosedList.length(); ++i) {
                    closeCommunityChannels[i] = communityClosedList.getString(i);
                }
            }

            JSONArray adClosedList = root.getJSONArray("CLOSE_AD_CHANNEL");
            if (adClosedList.length() > 0) {
                closeAdChannels = new String[adClosedList.length()];
                for (int i = 0; i <adClosedList.length(); ++i) {
                    closeAdChannels[i] = adClosedList.getString(i);
                }
            }
        } catch (Exception e) {
            // Any failure is only printed; fields parsed before it keep their new values.
            e.printStackTrace();
        }
    }
}
