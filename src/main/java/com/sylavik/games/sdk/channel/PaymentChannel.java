package com.sylavik.games.sdk.channel;

import android.app.Activity;

import com.sylavik.games.sdk.bean.OrderInfo;

/**
 * 支付渠道统一接口
 */
public interface PaymentChannel {

    /**
     * 是否支持对应的支付方式
     */
    boolean isSupported(int payment);

    /**
     * 进行支付
     *
     * @param activity 发起支付的Activity
     * @param order    支付的订单信息
     * @param callback 支付结果回调
     */
    void pay(Activity activity, OrderInfo order, PayCallback callback);

    /**
     * 恢复商品，消费所有未消费的商品
     */
    void restore();

    /**
     * 释放资源
     */
    void release();
}
