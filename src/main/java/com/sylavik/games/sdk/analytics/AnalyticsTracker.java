package com.sylavik.games.sdk.analytics;

import android.app.Application;

import com.sylavik.games.sdk.bean.OrderInfo;

import java.util.Map;

/**
 * Wraps one optional analytics SDK; AnalyticsManager calls init before any other method on it.
 */
public interface AnalyticsTracker {
    /**
     * 初始化跟踪器
     */
    void init(Application application);

    /**
     * 记录事件
     */
    void trackEvent(String eventName, Map<String, Object> params);

    /**
     * 记录购买事件
     */
    void trackPurchase(OrderInfo order);

    /**
     * 停止跟踪
     */
    void stop();
}
