/*
 * Sends events and purchases to AppsFlyer, keyed by the app id from the SDK config. init registers
 * a listener that only logs attribution data, starts tracking and stores the AppsFlyer UID in
 * SdkHolder, where EventReporter later reads it as af_id and afId. Every send goes through track,
 * which drops calls until init has set appContext.
 */
package com.sylavik.games.sdk.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker implements AnalyticsTracker{
    /**
     * Set only when init gets past the app id check; otherwise it stays null, and track then
     * ignores every event.
     */
    private Context appContext;
    @Override
    public void init(Application application) {
        // With no appId configured the AppsFlyer SDK is never initialised and this tracker stays
        // silent for its whole life.
        if ( TextUtils.isEmpty(SdkHolder.getConfig().appId) ) {
            return;
        }
        appContext = application.getApplicationContext();
        // These callbacks only write attribution data to the log; nothing is stored or passed on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for( String attrName : conversionData.keySet())
                    Logger.log("AppsFlyerSDK attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                Logger.log("AppsFlyerSDK error getting conversion data: " + errorMessage);

            }
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

                for (String attrName : conversionData.keySet())
                    Logger.log("AppsFlyerSDK attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.log("AppsFlyerSDK error onAttributionFailure : " + errorMessage);
            }
        };
        AppsFlyerLib.getInstance().init(SdkHolder.getConfig().appId, conversionListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application);
        // Read after startTracking; the UID becomes SdkHolder's app key, which
        // EventReporter.buildExtraInfo puts into login and af_info events.
        SdkHolder.setAppKey(AppsFlyerLib.getInstance().getAppsFlyerUID(application.getApplicationContext()));
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        track(eventName,params);
    }

    @Override
    public void trackPurchase(OrderInfo order) {
        Map<String, Object> eventValue = new HashMap<>();
        // The price is multiplied by 0.01 for both revenue and price, so an order price of 199 is
        // sent as about 1.99; the float times 0.01 gives a double.
        eventValue.put(AFInAppEventParameterName.REVENUE,order.getPrice().floatValue() * 0.01);
        eventValue.put(AFInAppEventParameterName.PRICE,order.getPrice().floatValue() * 0.01);
        eventValue.put(AFInAppEventParameterName.ORDER_ID,order.serverOrderId);
        track(AFInAppEventType.PURCHASE,eventValue);
    }

    @Override
    public void stop() {
        // Uses SdkHolder.getContext, not the stored appContext, to stop tracking.
        AppsFlyerLib.getInstance().unregisterConversionListener();
        AppsFlyerLib.getInstance().stopTracking(true,SdkHolder.getContext());
    }

    /**
     * Empty event names and calls before a successful init are ignored. When logged in, "open_id"
     * is put into the caller's map, so a map passed in here is changed.
     */
    private void track(String eventName,Map<String, Object> params) {
        if ( TextUtils.isEmpty(eventName) ) {
            return;
        }
        if ( appContext == null ) {
            return;
        }
        // Example: for a logged-in user, a null params becomes a new map holding only open_id.
        final LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        if ( loginResult != null && loginResult.isLoggedIn() ) {
            if ( params == null ) {
                params = new HashMap<>();
            }
            params.put("open_id", loginResult.getOpenId());
        }
        AppsFlyerLib.getInstance().trackEvent(appContext, eventName, params);
    }
}
