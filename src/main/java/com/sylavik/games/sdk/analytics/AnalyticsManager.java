/*
 * Sends analytics calls to whichever third-party trackers (Facebook, Firebase, AppsFlyer) are on
 * the classpath and not switched off, and sends the game's own events to EventReporter. init
 * checks for each SDK with Class.forName, builds the tracker list, then calls init on every
 * tracker in it. logEvent, logPurchase and release loop over that list. The list is the shared
 * state: until init runs, and again after release sets it to null, every logging method returns at
 * once.
 */
package com.sylavik.games.sdk.analytics;

import android.app.Application;

import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 事件统计管理器
 */
public class AnalyticsManager {
    /**
     * Events with these names go to EventReporter.reportEvent instead of the third-party trackers
     * when logOpen is set.
     */
    private final List<String> reporterEvents = Arrays.asList("pay","pvp","pve","login"
    ,"logout","create","resource","mall","guide");
    /**
     * Created lazily under the class lock in getInstance; the private constructor leaves no other
     * way to make one.
     */
    private static AnalyticsManager instance;
    private List<AnalyticsTracker> trackers;

    private AnalyticsManager() {}

    /**
     * Takes the class lock on every call, not only the first, so two threads calling at the same
     * time still get one instance.
     */
    public static AnalyticsManager getInstance() {
        synchronized ( AnalyticsManager.class) {
            if (instance == null) {
                instance = new AnalyticsManager();
            }
        }
        return instance;
    }

    /**
     * The checks run in a fixed order (Facebook, then Firebase, then AppsFlyer), and that is the
     * order in which trackers receive events. Each tracker's init runs only after all of them have
     * been added.
     */
    public void init(Application application) {
        if ( trackers == null ) {
            trackers = new ArrayList<>();
        }
        boolean facebookSupport = false;
        // A missing class only logs a warning; the matching tracker is never created, so that SDK
        // is never touched.
        try {
            Class.forName("com.facebook.appevents.AppEventsLogger");
            facebookSupport = true;
        } catch (ClassNotFoundException e) {
            Logger.warn("facebook AppEvent sdk is not exist");
        }
        // Facebook and Firebase can also be switched off through CheckUtils.isChannelDisabled;
        // AppsFlyer only needs its classes to be present.
        if ( !CheckUtils.isChannelDisabled(ApiUrls.getCloseAdChannels(),"facebook") && facebookSupport ) {
            FacebookTracker facebookTracker = new FacebookTracker();
            trackers.add(facebookTracker);
        }
        boolean firebaseSupport = false;
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            firebaseSupport = true;
        } catch (ClassNotFoundException e) {
            Logger.warn("Firebase analytics sdk is not exist");
        }
        if ( !CheckUtils.isChannelDisabled(ApiUrls.getCloseAdChannels(),"firebase") && firebaseSupport ) {
            FirebaseTracker firebaseTracker = new FirebaseTracker();
            trackers.add(firebaseTracker);
        }
        boolean appsFlyerSupport = false;
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
            appsFlyerSupport = true;
        } catch (ClassNotFoundException e) {
            Logger.warn("Appflyers is not exist");
        }
        if ( appsFlyerSupport ) {
            AppsFlyerTracker appsFlyerTracker = new AppsFlyerTracker();
            trackers.add(appsFlyerTracker);
        }
        if ( trackers == null || trackers.isEmpty() ) {
            return;
        }
        for(AnalyticsTracker tracker : trackers) {
            tracker.init(application);
        }
    }

    public void logEvent(String eventName, Map<String, Object> params){
        // The debug log line comes before the null check, so calls made before init still show up
        // in the log.
        Logger.log("logEvent {key:"+eventName+",values:"+(params == null?"null":params.toString())+"}");
        if ( trackers == null ) {
            return;
        }
        // The branches are exclusive: a listed event never reaches the trackers while logOpen
        // is true.
        if ( SdkHolder.getConfig().logOpen == true && reporterEvents.contains(eventName)){
            EventReporter.reportEvent(eventName, params);
        } else {
            if ( trackers == null ) {
                return;
            }
            for(AnalyticsTracker tracker : trackers) {
                tracker.trackEvent(eventName,params);
            }
        }
    }

    /**
     * Each tracker converts the order itself: AppsFlyerTracker multiplies the price by 0.01, while
     * FacebookTracker passes it unchanged.
     */
    public void logPurchase(OrderInfo order) {
        if ( trackers == null ) {
            return;
        }
        for(AnalyticsTracker tracker : trackers) {
            tracker.trackPurchase(order);
        }
    }

    /**
     * After stop is called on each tracker the list is dropped, so later logEvent and logPurchase
     * calls do nothing until init builds a new list.
     */
    public void release() {
        if ( trackers == null ) {
            return;
        }
        for(AnalyticsTracker tracker : trackers) {
            tracker.stop();
        }
        trackers = null;
    }
}
