/*
 * Forwards events to Firebase Analytics through the instance fetched in init, with the logged-in
 * openId added.
 */
package com.sylavik.games.sdk.analytics;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.LoginManager;

import java.util.Map;

public class FirebaseTracker implements AnalyticsTracker {
    private FirebaseAnalytics analytics;

    @Override
    public void init(Application application) {
        analytics = FirebaseAnalytics.getInstance(application);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        final LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        if ( loginResult != null && loginResult.isLoggedIn() ) {
            bundle.putString("open_id", loginResult.getOpenId());
        }
        // Values are turned into strings with String.valueOf, and a caller's own open_id key
        // replaces the one added above. A null map sends only open_id, or an empty bundle when
        // nobody is logged in.
        if ( params != null ) {
            for ( Map.Entry<String, Object> entry : params.entrySet() ) {
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        analytics.logEvent(eventName,bundle);
    }

    @Override
    public void trackPurchase(OrderInfo order) {
    }

    @Override
    public void stop() {

    }
}
