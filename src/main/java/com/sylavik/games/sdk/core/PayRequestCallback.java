/*
 * Receives the result of ApiRequests.createOrder for one startPay call, holding the manager, order
 * and activity for the later steps.
 */
package com.sylavik.games.sdk.core;

import android.app.Activity;

import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.bean.OrderInfo;

class PayRequestCallback implements ApiCallback<String> {
    final PayManager payManager;
    final OrderInfo order;
    final Activity activity;

    PayRequestCallback(PayManager payManager, OrderInfo order, Activity activity) {
        this.payManager = payManager;
        this.order = order;
        this.activity = activity;
    }

    /**
     * The returned string is the server order id: it is stored on the order for the later
     * callbacks, reported to the game with code 21, and then the channel prepared by startPay
     * takes the payment.
     */
    @Override
    public void onSuccess(String data) {
        payManager.hideLoading();
        order.serverOrderId = data;
        if (SdkHolder.getPayCallback() != null) {
            SdkHolder.getPayCallback().payFinish(21, "", data);
        }
        //开始支付
        payManager.payHandler.pay(activity, order, new PayCallbackAdapter(this));
    }

    /**
     * Passes a null order id, since there is no server order to cancel.
     */
    @Override
    public void onFailure(Throwable error, int code) {
        payManager.onPayFailed(activity, code, error.getMessage(), null);
    }
}
