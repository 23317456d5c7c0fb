/*
 * Google Play in-app purchases for CHANNEL_GOOGLE_PAY. pay stores the callback, SKU, activity and
 * server order id. It then calls querySkuDetails if already connected, or startConnection, whose
 * successful setup continues with querySkuDetails for a payment or consumeAllPurchases for
 * restore. A matching SKU launches the billing flow, and Play reports the outcome to
 * onPurchasesUpdated. That method reports success and passes each purchase through
 * consumePurchase, which hands it to PayManager and then consumes it. The connected flag and the
 * BillingClient are shared between caller threads and billing listeners.
 */
package com.sylavik.games.sdk.channel;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.PayConstants;
import com.sylavik.games.sdk.core.PayManager;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 谷歌支付
 */
public class GooglePayment implements PaymentChannel, PurchasesUpdatedListener, ConsumeResponseListener {

    private BillingClient billingClient;

    /**
     * Set true only by a successful setup and reset on setup failure or disconnect, so the next
     * pay or restore builds a fresh connection.
     */
    private boolean connected = false;


    private Activity activity;
    private PayCallback payCallback;
    private String sku;
    private String accountId;

    @Override
    public boolean isSupported(int paymentChannel) {
        return paymentChannel == PayConstants.CHANNEL_GOOGLE_PAY;
    }

    @Override
    public void pay(Activity act, OrderInfo order, PayCallback callback) {
        payCallback = callback;
        // The SKU is the package name plus the product id, so package a.b and product p1 give
        // "a.b.p1".
        sku = act.getPackageName() + "." + order.getProductId();
        activity = act;
        accountId = order.serverOrderId;
        if (connected) {
            querySkuDetails();
        } else {
            startConnection(true);
        }

    }

    /**
     * 查询商品详情，在查询到详情之后会进行购买
     */
    public void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {

                int code = billingResult.getResponseCode();
                Logger.log("onPurchasesUpdated  code:" + code);
                // A null list is treated like a non-OK code. An empty list reports
                // product-not-found. Otherwise only entries whose SKU equals the built string
                // exactly launch a purchase, and if none match nothing is reported.
                if (code == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    if (skuDetailsList.isEmpty()) {
                        notifyFailure(0, SdkHolder.getContext().getString(R.string.ujoy_string_err_product_no_exist));
                        return;
                    }
                    for (SkuDetails item : skuDetailsList) {
                        if (item.getSku().equals(sku)) {
                            launchPurchase(item);
                        }
                    }
                } else {
                    notifyFailure(0, getErrorMessage(code));
                }
            }
        });
    }

    @Override
    public void restore() {
        if (!connected) {
            // Restore connects with isPay false, so a failed setup is silent while a successful
            // one consumes all pending purchases.
            startConnection(false);
        } else {
            consumeAllPurchases();
        }
    }

    @Override
    public void release() {
        if (billingClient != null) {
            // Ends the Play connection and drops the client, callback and activity.
            billingClient.endConnection();
        }
        billingClient = null;
        payCallback = null;
        activity = null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int errCode = billingResult.getResponseCode();
        Logger.log("onPurchasesUpdated  code:" + errCode);
        // Success is reported before consumption, and only the activity is cleared, so the
        // callback stays for later updates. Any non-OK code, including user cancel, goes through
        // notifyFailure.
        if (errCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            if (payCallback != null) {
                payCallback.onSuccess();
                activity = null;
            }
            for (Purchase purchase : purchases) {
                consumePurchase(purchase);
            }
        } else {
            notifyFailure(0, getErrorMessage(errCode));
        }
    }

    /**
     * 将带有原始数据和签名的购买记录交给支付管理
     */
    private void dispatchPurchase(Purchase purchase) {
        // Purchases without original JSON or a signature are not forwarded to PayManager.
        if (TextUtils.isEmpty(purchase.getOriginalJson()) || TextUtils.isEmpty(purchase.getSignature())) {
            return;
        }
        PayManager.getInstance().onPurchase(purchase);
    }

    /**
     * Listed codes map to their constant names. User cancel and any unlisted code use localized
     * strings from SDK resources.
     */
    private String getErrorMessage(int code) {
        String msg;
        switch (code) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                msg = SdkHolder.getContext().getString(R.string.ujoy_string_user_cancel);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                msg = "ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                msg = "ITEM_NOT_OWNED";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                msg = "DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                msg = "SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                msg = "SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                msg = "BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                msg = "ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                msg = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                msg = "SERVICE_TIMEOUT";
                break;
            default:
                msg = SdkHolder.getContext().getString(R.string.ujoy_string_unknow_err);
        }
        return msg;
    }


    /**
     * 连接google服务
     *
     * @param isPay 是否进行购买流程
     */
    private void startConnection(final boolean isPay) {
        // A new client is built on each connection attempt. Registering this object as the
        // listener routes every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(SdkHolder.getContext()).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                Logger.log("onBillingSetupFinished " + code);
                if (code == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (isPay) {
                        querySkuDetails();
                    } else {
                        consumeAllPurchases();
                    }
                } else {
                    connected = false;
                    if (isPay) {
                        // A setup failure reaches the caller only during a payment.
                        notifyFailure(0, getErrorMessage(code));
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.log("onBillingServiceDisconnected");
                // No reconnect happens here; clearing the flag makes the next pay or restore call
                // startConnection.
                connected = false;
            }
        });
    }

    /**
     * 发起购买
     *
     * @param skuDetails 商品详情
     */
    private void launchPurchase(SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(accountId)
                .build();
        // Uses the activity stored by pay, which notifyFailure and onPurchasesUpdated clear
        // afterwards.
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * 消费一个商品
     *
     * @param purchase 购买记录
     */
    private void consumePurchase(Purchase purchase) {
        // The purchase reaches PayManager before the consume request is sent. The consume result
        // is only logged in onConsumeResponse.
        dispatchPurchase(purchase);
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, this);
    }

    /**
     * 消费所有未消费的购买记录
     */
    private void consumeAllPurchases() {
        // Queries locally cached INAPP purchases synchronously; a non-OK result is ignored without
        // notifying anyone.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null) {
                // 消费所有未消耗的商品
                for (Purchase purchase : purchases) {
                    consumePurchase(purchase);
                }
            }
        }

    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        Logger.log("onConsumeResponse " + billingResult.getResponseCode());
    }

    private void notifyFailure(int code, String msg) {
        if (payCallback != null) {
            payCallback.onFailure(code, msg);
        }
        // The activity is cleared even when no callback is set, while the callback itself is kept.
        activity = null;
    }

}
