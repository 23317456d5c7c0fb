/*
 * Holds the integration settings of the host game, filled by loadFromContext from string and bool
 * resources looked up by name. Each missing string becomes an empty string, while logOpen and
 * apiVersion keep their field defaults when their resource is absent or empty.
 */
package com.sylavik.games.sdk.bean;

import android.content.Context;
import android.text.TextUtils;

import com.sylavik.games.sdk.util.CheckUtils;

/**
 * 客户端集成的信息
 */
public class AppConfig {
    public String channel;
    public String cpId;
    public String gameKey;
    public String afKey;
    public String gameId;
    public String helpAppId;
    public boolean logOpen = false;
    public String googleServerClientId;
    public String twitterConsumerKey;
    public String twitterConsumerSecret;
    public String helpDomain;
    public String helpApiKey;
    public String extra;
    public String reserved;
    public String apiVersion = "1.0.2";
    public String gatewayUrl;
    /**
     * Set by initSdk: appKey is the id the game hands in, which is also the device id of every
     * request; appId falls back to the AppsFlyer key of the host settings.
     */
    public String appId;
    public String appKey;
    /**
     * Events go to the local queue (EventReporter) instead of straight to the collection URL.
     */
    public boolean useLocalReporter = false;

    /**
     * Reads every value through CheckUtils.getResourceId, which is given a name such as
     * "R.string.channel"; an id of zero or less means the resource is absent.
     */
    public void loadFromContext(Context context) {
        channel = readResourceString(context, "R.string.channel");
        cpId = readResourceString(context, "R.string.cpId");
        gameId = readResourceString(context, "R.string.gameId");
        gameKey = readResourceString(context, "R.string.gameKey");
        afKey = readResourceString(context, "R.string.afKey");

        helpApiKey = readResourceString(context, "R.string.helpApiKey");
        helpAppId = readResourceString(context, "R.string.helpAppId");
        helpDomain = readResourceString(context, "R.string.helpDomain");

        // The bool is read only for a positive id, so without the resource logOpen stays false.
        int id = CheckUtils.getResourceId(context, "R.bool.logOpen");
        if (id > 0) {
            logOpen = context.getResources().getBoolean(id);
        }
        googleServerClientId = readResourceString(context, "R.string.google_server_client_id");
        twitterConsumerKey = readResourceString(context, "R.string.com.twitter.sdk.android.CONSUMER_KEY");
        twitterConsumerSecret = readResourceString(context, "R.string.com.twitter.sdk.android.CONSUMER_SECRET");

        //若没有提供apiVersion，使用本地值
        String nativeVersion = readResourceString(context, "R.string.ujoy_api_version");
        // An empty resource keeps the built-in default, so apiVersion stays "1.0.2" unless the app
        // supplies its own.
        if (!TextUtils.isEmpty(nativeVersion)) {
            apiVersion = nativeVersion;
        }
        gatewayUrl = readResourceString(context, "R.string.ujoy_gateway_url");
    }

    /**
     * Returns "" rather than null for an absent resource, so callers can test results with
     * TextUtils.isEmpty without a null check.
     */
    private String readResourceString(Context context, String keyName) {
        int id = CheckUtils.getResourceId(context, keyName);
        if (id <= 0) {
            return "";
        }
        return context.getResources().getString(id);
    }
}
