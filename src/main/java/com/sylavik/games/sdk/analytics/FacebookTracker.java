/*
 * Forwards events and purchases to Facebook App Events through a logger made in init, after
 * turning on automatic app event logging and advertiser ID collection; stop turns both off again.
 */
package com.sylavik.games.sdk.analytics;

import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.LoginManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

public class FacebookTracker implements AnalyticsTracker {

    /**
     * Created in init. trackEvent and trackPurchase use it without a null check, so init must run
     * first.
     */
    private AppEventsLogger appEventsLogger;

    @Override
    public void init(Application application) {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        appEventsLogger = AppEventsLogger.newLogger(application);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        final LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        if ( loginResult != null && loginResult.isLoggedIn() ) {
            bundle.putString("open_id", loginResult.getOpenId());
        }
        if ( params != null ) {
            // Every value is stored as its String.valueOf text, and a caller key named open_id
            // overwrites the logged-in one put above.
            for ( Map.Entry<String, Object> entry : params.entrySet() ) {
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        appEventsLogger.logEvent(eventName,bundle);
    }

    @Override
    public void trackPurchase(OrderInfo order) {
        // The price goes in unchanged, in US dollars, so a price of 199 is logged as 199 USD;
        // AppsFlyerTracker instead multiplies by 0.01.
        BigDecimal amount = new BigDecimal(order.getPrice().toString());
        Bundle param = new Bundle();
        param.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID,order.serverOrderId);
        final LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        if ( loginResult != null && loginResult.isLoggedIn() ) {
            param.putString("open_id", loginResult.getOpenId());
        }
        appEventsLogger.logPurchase(amount, Currency.getInstance(Locale.US),param);
    }

    @Override
    public void stop() {
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.setAdvertiserIDCollectionEnabled(false);
    }
}
