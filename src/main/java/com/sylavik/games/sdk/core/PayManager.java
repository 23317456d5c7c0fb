/*
 * Drives in-app payments and the server-side completion of store purchases. startPay creates a
 * server order through ApiRequests with a PayRequestCallback, which runs the chosen
 * PaymentChannel; its result comes back through PayCallbackAdapter to OrderFinishRunnable or
 * PayFailRunnable on the main thread, which remove the overlay and reset paying. Completed
 * purchases become BindItems that onPurchase saves locally and enqueues; a small thread pool posts
 * each one to a completion URL, retries while the game server gives no response, and deletes the
 * local record once the server accepts it. restoreUnfinished re-queues stored purchases once per
 * instance.
 */
package com.sylavik.games.sdk.core;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.Purchase;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.ApiRequests;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.BindItem;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.channel.ChannelFactory;
import com.sylavik.games.sdk.channel.PaymentChannel;
import com.sylavik.games.sdk.core.http.HttpClient;
import com.sylavik.games.sdk.core.http.HttpResponse;
import com.sylavik.games.sdk.core.http.PayTask;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.MainThread;
import com.sylavik.games.sdk.util.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import static com.sylavik.games.sdk.core.PayConstants.CHANNEL_GOOGLE_PAY;

/**
 * 订单管理
 */

public class PayManager {
    private static PayManager instance;
    /**
     * Purchases waiting for a pool slot; created on the first enqueue and polled one item at a
     * time by drainQueue.
     */
    private LinkedBlockingQueue<BindItem> pendingQueue;
    /**
     * Limit on running plus waiting pool tasks; it is also the pool's maximum size, and one less
     * is the pool's own queue capacity.
     */
    private final int maxConcurrent = 3;
    private ThreadPoolExecutor executor;
    /**
     * 当前的支付渠道
     */
    PaymentChannel payHandler;
    /**
     * Overlay added by showLoading; nulled by hideLoading so each payment inflates a fresh view.
     */
    private View loadingView;
    /**
     * True from the moment startPay commits to a payment until onPayFailed, OrderFinishRunnable or
     * release resets it; package-visible so those classes can clear it.
     */
    boolean paying = false;
    /**
     * Makes restoreUnfinished do its work once per PayManager instance.
     */
    private boolean restored;

    private PayManager() {

    }

    /**
     * Creates the single instance lazily under the class lock; every caller shares its queue, pool
     * and channel.
     */
    public static PayManager getInstance() {
        synchronized (PayManager.class) {
            if (instance == null) {
                instance = new PayManager();
            }
        }
        return instance;
    }

    /**
     * 请求GP订单验证参数
     *
     * @param item 请求参数
     * @return 需要请求的url的请求
     */
    public String buildRequestBody(BindItem item) {
        // Builds the form body for the completion request: channel, device id, game id, current
        // login openId and token, order id, plus the two purchase fields for Google Play items,
        // then a signature over all of them keyed with gameKey.
        HashMap<String, String> qs = new HashMap<>();
        qs.put("channel", SdkHolder.getConfig().channel);
        qs.put("deviceId", SdkHolder.getDeviceId());
        qs.put("gameId", SdkHolder.getConfig().gameId);
        //google pay
        if (item.getStatus() == CHANNEL_GOOGLE_PAY) {
            qs.put("inapp_data_signature", item.getText());
            qs.put("inapp_purchase_data", item.getPurchaseData());
        }
        qs.put("openId", LoginManager.getInstance().getLoginResult().getOpenId());
        qs.put("token", LoginManager.getInstance().getLoginResult().getToken());
        qs.put("orderId", item.getOrderId());
        String signature = SignUtils.sign(qs, SdkHolder.getConfig().gameKey);
        qs.put("signature", signature);
        // The signature is taken over the raw inapp_data_signature value; only afterwards is that
        // entry replaced by its UTF-8 URL-encoded form, so the signed and the sent text differ by
        // encoding. If encoding fails the raw value stays.
        if (item.getStatus() == CHANNEL_GOOGLE_PAY) {
            try {
                qs.put("inapp_data_signature", URLEncoder.encode(item.getText(), "utf8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return CheckUtils.buildQuery(qs);
    }

    /**
     * Covers the activity's content at full size; a view is inflated only when none is held.
     */
    private void showLoading(Activity activity) {
        if (loadingView == null) {
            loadingView = View.inflate(activity, R.layout.ujoy_view_loading, null);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(loadingView, params);
    }

    /**
     * Removing the view and dropping the reference makes the next showLoading inflate a new view
     * instead of re-adding this one.
     */
    final void hideLoading() {
        CheckUtils.removeView(loadingView);
        loadingView = null;
    }

    /**
     * 发送订单消息
     *
     * @param activity
     * @param order    订单信息
     * @param channel  订单的类型
     */
    public void startPay(final Activity activity, final OrderInfo order, final int channel) {
        // Only one payment runs at a time. paying is set once the payment really starts, so a
        // refused one does not block the next.
        if (paying) return;
        if (activity == null) {
            Logger.logError("activity can't be null");
            return;
        }
        //游客不允许支付
        LoginResult result = LoginManager.getInstance().getLoginResult();
        // Guests are refused: a null result or one not logged in shows a hint toast and returns
        // before paying is set.
        if (result == null || !result.isLoggedIn()) {
            CheckUtils.showToast(SdkHolder.getContext(), R.string.ujoy_string_guest_restrict_login_hint);
            return;
        }
        //如果没有支付SDK的话，则返回
        if (!ChannelFactory.isChannelAvailable(channel)) {
            Logger.log(" the third pay sdk is not exist. ");
            return;
        }
        // From here the payment is committed. The channel is prepared before the order request, so
        // PayRequestCallback.onSuccess finds payHandler set, and the overlay stays up until the
        // order or channel result arrives.
        paying = true;
        //生成支付对象
        prepareChannel(channel);
        //显示一个加载等待的界面
        showLoading(activity);
        ApiRequests.createOrder(order, new PayRequestCallback(this, order, activity));
    }

    /**
     * Shared failure path for order creation and channel payment. A positive code replaces msg
     * with its localized text; zero or below keeps the caller's message. The game callback gets
     * code 1, and a non-empty server order id is cancelled; order-creation failures pass null, so
     * nothing is cancelled.
     */
    final void onPayFailed(Activity activity, int code, String msg, final String serverOrderId) {
        hideLoading();
        paying = false;
        if (code > 0) {
            msg = activity.getString(ErrorCodes.toMessageResId(code));
        }
        CheckUtils.showToast(activity.getApplicationContext(), msg);
        if (SdkHolder.getPayCallback() != null) {
            SdkHolder.getPayCallback().payFinish(1, msg, serverOrderId);
        }
        if (!TextUtils.isEmpty(serverOrderId)) {
            ApiRequests.cancelOrder(serverOrderId, null);
        }
    }

    /**
     * Keeps the current channel when it supports the requested id, otherwise releases it and takes
     * a new one from ChannelFactory, so at most one channel is held.
     */
    private void prepareChannel(int channel) {
        if (payHandler != null) {
            if (!payHandler.isSupported(channel)) {
                payHandler.release();
                payHandler = null;
            }
        }
        if (payHandler == null) {
            payHandler = ChannelFactory.createPaymentChannel(channel);
        }
    }

    public void restoreUnfinished() {
        if (restored) return;
        // Stored purchases are queued for every channel; enqueue skips null items and duplicates.
        List<BindItem> db = LocalDataStore.getInstance().queryPurchases();
        if (db != null) {
            for (BindItem item : db) {
                enqueue(item);
            }
        }
        // Set before the Google Play branch, so a later call returns early even when that channel
        // was unavailable this time.
        restored = true;
        //Google Play渠道
        if (SdkHolder.getConfig().channel.equalsIgnoreCase("GP")) {
            //如果没有支付的模块，则不添加创建
            if (!ChannelFactory.isChannelAvailable(CHANNEL_GOOGLE_PAY)) return;
            // Runs only when the config channel equals GP ignoring case; prepareChannel reuses or
            // replaces the held channel so restore is called on the Google Play one.
            prepareChannel(CHANNEL_GOOGLE_PAY);
            payHandler.restore();
        }
    }

    /**
     * 添加到队列中等待处理
     *
     * @param item
     */
    public void enqueue(BindItem item) {
        if (item == null) return;
        if (pendingQueue == null) {
            pendingQueue = new LinkedBlockingQueue<>();
        }
        // Items already waiting, by BindItem.equals, are not added twice.
        if (pendingQueue.contains(item)) return;
        pendingQueue.offer(item);
        if (executor == null) {
            // With 2 core threads, a queue of 2 and a maximum of 3 threads, at most 3 tasks run
            // and 2 wait. When both are full, the oldest waiting task is discarded, so waiting
            // tasks count with the running ones below. Idle threads end after 4 seconds.
            LinkedBlockingQueue<Runnable> work = new LinkedBlockingQueue<Runnable>(maxConcurrent - 1);
            executor = new ThreadPoolExecutor(2, maxConcurrent, 4, TimeUnit.SECONDS, work);
            executor.allowCoreThreadTimeOut(true);
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        // Example: two tasks running and one waiting gives 3, so the item stays in pendingQueue
        // until a finishing task calls drainQueue.
        if (executor.getActiveCount() + executor.getQueue().size() >= maxConcurrent) {
            return;
        }
        drainQueue();
    }

    private void drainQueue() {
        if (executor == null) return;
        if (executor.getActiveCount() + executor.getQueue().size() >= maxConcurrent) return;
        // Takes one item per call; the flow continues because each finished task calls drainQueue
        // again.
        BindItem item = pendingQueue.poll();
        if (item == null) return;
        // An item whose retryCount is zero or below leaves the queue without being sent; its local
        // record is not touched.
        if (item.retryCount > 0) {
            submitTask(item);
        }
    }

    /**
     * 提交任务等待处理
     *
     * @param item
     */
    private void submitTask(final BindItem item) {
        // Each task posts the item to the completion URL and ends one of three ways: code 0
        // deletes the local record and may notify the game, game-server-no-response waits and
        // retries, any other code goes to reportError. A non-200 status or an exception leaves the
        // stored record as it is.
        executor.execute(new PayTask(new Runnable() {
            @Override
            public void run() {
                boolean retry = false;
                try {
                    // CHANNEL_GOOGLE_PAY goes to the Google complete URL; every other status goes to
                    // the Onestore one.
                    String url = item.getStatus() == CHANNEL_GOOGLE_PAY ? ApiUrls.getGoogleCompleteUrl() : ApiUrls.getOnestoreCompleteUrl();
                    HttpResponse response = HttpClient.post(url, buildRequestBody(item), null);
                    if (response.getStatusCode() == 200) {
                        String result = response.getBody();
                        Logger.log("requestFinish result:" + result + "  " + item.retryCount);
                        JSONObject obj = new JSONObject(result);
                        int err = obj.optInt("code");
                        if (err == 0) {
                            LocalDataStore.getInstance().deletePurchase(item.getOrderId());
                            // The game is told on the main thread, with code 10 and the order id,
                            // only when the item asks for notification and a pay callback is set.
                            if (item.needsNotify() && SdkHolder.getPayCallback() != null) {
                                MainThread.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SdkHolder.getPayCallback().payFinish(10, "", item.getOrderId());
                                    }
                                });
                            }
                        }
                        else if (err == ErrorCodes.GAME_SERVER_NO_RESPONSE) {
                            //等待后重试
                            Thread.sleep(CheckUtils.getRetryDelay(item.retryCount));
                            // Example: retryCount 2 sleeps getRetryDelay(2), drops to 1 and is
                            // resubmitted; on the next such reply it drops to 0 and is not
                            // resubmitted, leaving the local record in place.
                            item.retryCount--;
                            retry = true;
                        }
                        else {
                            reportError(item.getOrderId(), err);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The same item is resubmitted only after a no-response reply that left
                    // retries; every other outcome, exceptions included, moves on to the next
                    // pending item.
                    if (item.retryCount > 0 && retry) {
                        submitTask(item);
                    }
                    else {
                        drainQueue();
                    }
                }
            }
        }));
    }

    private void reportError(String serverOrderId, int err) {
        // Codes from 10000 to 10500 inclusive keep the stored purchase and any other code deletes
        // it: 10200 is kept, 9999 is removed.
        if (err < 10000 || err > 10500) {
            //删除订单
            LocalDataStore.getInstance().deletePurchase(serverOrderId);
        }
    }


    /**
     * Turns a completed billing-library purchase into a queued completion request, or ignores it
     * when no login result exists. The item carries the openId, the Google Play status, the
     * account id, signature and original JSON, and is saved locally before enqueue, so a record
     * exists while the request is pending.
     */
    public void onPurchase(Purchase purchase) {
        LoginResult result = LoginManager.getInstance().getLoginResult();
        if (result == null) return;
        BindItem item = new BindItem();
        item.setName(LoginManager.getInstance().getLoginResult().getOpenId());
        item.setStatus(CHANNEL_GOOGLE_PAY);
        item.setCode(purchase.getAccountIdentifiers().getObfuscatedAccountId());
        item.setBound(true);
        item.setIcon(purchase.getSignature());
        item.setSummary(purchase.getOriginalJson());
        //Google要先持久化到本地
        LocalDataStore.getInstance().savePurchase(item);
        enqueue(item);
    }

    /**
     * Releases the current channel and clears paying; the queue, pool and restored flag are kept.
     */
    public void release() {
        if (payHandler != null) {
            payHandler.release();
            payHandler = null;
        }
        paying = false;
    }
}
