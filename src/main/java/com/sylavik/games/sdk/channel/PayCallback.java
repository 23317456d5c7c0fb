package com.sylavik.games.sdk.channel;

/**
 * 支付回调
 */
public interface PayCallback {

    /**
     * 支付成功
     */
    void onSuccess();

    /**
     * 支付失败
     *
     * @param message 失败的原因
     */
    void onFailure(int code, String message);
}
