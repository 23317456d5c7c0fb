/*
 * Holds server-supplied settings and builds every endpoint URL from them. applyConfig copies a
 * ServerConfig into static fields that the getters read. Until it runs, or when a value is empty,
 * the URL getters fall back to built-in addresses. The channel arrays, notice, status and appId
 * stay at Java defaults (null or 0) until then. Endpoint paths are appended to getBaseUrl, so a
 * single applyConfig call moves every API call to the new domain and version.
 */
package com.sylavik.games.sdk.api;

import android.text.TextUtils;

import com.sylavik.games.sdk.bean.ServerConfig;
import com.sylavik.games.sdk.core.SdkHolder;

public class ApiUrls {

    private static String[] closeAdChannels;
    private static String[] closeCommunityChannels;
    private static String[] closeLoginChannels;
    private static String[] dnsDomains;
    private static String[] closeShareChannels;
    private static String agreementUrl;//游戏用户协议
    private static String privacyPolicyUrl;//隐私报告地址
    private static String maintenanceNotice;
    private static String supportName;//客服
    private static String collectionUrl;//日志&记录地址
    private static String logstashUrl;//崩溃日志地址
    private static String baseUrl;
    private static int appId;
    private static int maintainStatus;

    public static void applyConfig(ServerConfig config) {
        if (config != null) {
            maintenanceNotice = config.maintenanceNotice;
            maintainStatus = config.maintenanceStatus;
            appId = config.appId;
            baseUrl = config.domain + "/" + config.apiVersion;
            collectionUrl = config.collection;
            logstashUrl = config.logstash;
            privacyPolicyUrl = config.urlPrivacyPolicy;
            agreementUrl = config.urlUserAgreement;
            supportName = config.defaultCustomerServiceChannel;
            closeAdChannels = config.closeAdChannels;
            closeCommunityChannels = config.closeCommunityChannels;
            closeLoginChannels = config.closeLoginChannels;
            dnsDomains = config.dnsDomains;
            closeShareChannels = config.closeShareChannels;
        }
    }

    /**
     * Null before any config is applied or when the config leaves it out, so callers must check
     * for null; the other array getters behave the same.
     */
    public static String[] getCloseAdChannels() {
        return closeAdChannels;
    }

    /**
     * Falls back to the built-in base when applyConfig has not run or produced an empty base; all
     * endpoint getters below build on this.
     */
    public static String getBaseUrl() {
        return TextUtils.isEmpty(baseUrl) ? "https://api.gameportal.example/v2" : baseUrl;
    }

    public static String getOnestoreCompleteUrl() {
        return getBaseUrl() + "/trade/complete/onestore";
    }

    public static String getRegisterUrl() {
        return getBaseUrl() + "/login/register";
    }

    public static String[] getCloseLoginChannels() {
        return closeLoginChannels;
    }

    public static String getLoginUrl() {
        return getBaseUrl() + "/user/login";
    }

    /**
     * 0 until a config is applied.
     */
    public static int getMaintainStatus() {
        return maintainStatus;
    }

    public static String getMaintenanceNotice() {
        return maintenanceNotice;
    }

    public static String getLogstashUrl() {
        return TextUtils.isEmpty(logstashUrl) ? "https://collection.gameportal.example/v1/logstash" : logstashUrl;
    }

    public static String[] getCloseCommunityChannels() {
        return closeCommunityChannels;
    }

    public static String getForgetPwdUrl() {
        return getBaseUrl() + "/user/forget";
    }

    /**
     * Same address as getLogstashUrl; uploadCrash posts crash reports here.
     */
    public static String getLogUrl() {
        return getLogstashUrl();
    }

    public static String getGuestLoginUrl() {
        return getBaseUrl() + "/login/guest";
    }

    public static String getCheckTokenUrl() {
        return getBaseUrl() + "/user/checkToken";
    }

    public static String getEventsUrl() {
        return TextUtils.isEmpty(collectionUrl) ? "https://collection.gameportal.example/v1/events" : collectionUrl + "s";
    }

    /**
     * Only null selects the built-in name. An empty string from the config is returned as it is,
     * unlike the URLs, which use TextUtils.isEmpty checks.
     */
    public static String getSupportName() {
        return supportName == null ? "helpshift" : supportName;
    }

    public static String getCreateOrderUrl() {
        return getBaseUrl() + "/trade/create";
    }

    /**
     * true selects the modify path, false the info path.
     */
    public static String getUserInfoUrl(boolean isModify) {
        return getBaseUrl() + (isModify ? "/user/modify" : "/user/info");
    }

    public static String[] getDnsDomains() {
        return dnsDomains;
    }

    public static String getCancelOrderUrl() {
        return getBaseUrl() + "/trade/cancel";
    }

    public static int getAppId() {
        return appId;
    }

    public static String getEventUrl() {
        return TextUtils.isEmpty(collectionUrl) ? "https://collection.gameportal.example/v1/event" : collectionUrl;
    }

    public static String getGoogleCompleteUrl() {
        return getBaseUrl() + "/trade/complete/google";
    }

    public static String[] getCloseShareChannels() {
        return closeShareChannels;
    }

    public static String getAgreementUrl() {
        return TextUtils.isEmpty(agreementUrl) ? "http://useragreement-kr.gameportal.example/" : agreementUrl;
    }

    public static String getForgetMailUrl() {
        return getBaseUrl() + "/user/forgetMail";
    }

    public static String getPrivacyPolicyUrl() {
        return TextUtils.isEmpty(privacyPolicyUrl) ? "http://privacypolicy-kr.gameportal.example/" : privacyPolicyUrl;
    }

    public static String getBindingUrl() {
        return getBaseUrl() + "/user/binding";
    }

    public static String getAutoLoginUrl() {
        return getBaseUrl() + "/login/auto";
    }

    /**
     * true gives the password-change path, false the mobile-change path.
     */
    public static String getChangePwdUrl(boolean isModify) {
        return getBaseUrl() + (isModify ? "/user/chgPwd" : "/user/chgMobile");
    }

    /**
     * The host setting ujoy_gateway_url when it is set, else the built-in address. It does not
     * depend on any config applied from the server.
     */
    public static String getGatewayUrl() {
        String url = SdkHolder.getConfig() == null ? null : SdkHolder.getConfig().gatewayUrl;
        return TextUtils.isEmpty(url) ? "https://gateway.gameportal.example/v1/router" : url;
    }
}
