/*
 * One game-side listener for every payment stage, told apart by code.
 */
package com.sylavik.games.sdk;

/**
 * 支付回调：10 成功，1 失败，20 渠道支付完成，21 服务器订单已创建（goodId 为订单号）
 */
public interface UJoyPayCallback {
    void payFinish(int code, String msg, String goodId);
}
