package com.sylavik.games.sdk.analytics;

import android.text.TextUtils;

import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.ApiRequests;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.StringTriple;
import com.sylavik.games.sdk.core.http.HttpClient2;
import com.sylavik.games.sdk.core.http.HttpResponse;
import com.sylavik.games.sdk.core.LocalDataStore;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.http.PayTask;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件上报实现类
 */
public class EventReporter {
    private static EventReporter instance;
    /**
     * Pool sizing: 2 core threads, at most 3 threads, idle threads end after 4 s.
     */
    private final int corePoolSize = 2;
    private final int maxPoolSize = 3;
    private final int keepAliveSeconds = 4;
    private final int queueCapacity = 80;
    // 事件队列
    private LinkedBlockingQueue<StringTriple> eventQueue;
    private LinkedBlockingQueue<String> pendingEvents;
    private ThreadPoolExecutor executor;

    /**
     * Replays events kept in local storage with distinct=false so they are not saved a second
     * time.
     */
    private EventReporter() {
        List<StringTriple> events = LocalDataStore.getInstance().queryEvents();
        if ( events != null ) {
            for(StringTriple event : events) {
                addEvent(event,false);
            }
        }
    }

    /**
     * Takes the text after "events=" up to the first ']' and appends the ']' again, e.g.
     * "events=[a, b]&x" gives "[a, b]". Returns null when there is no match.
     */
    private String extractEventsJson(String events) {
        Pattern pattern = Pattern.compile("events=(.*?)]");
        Matcher matcher = pattern.matcher(events);
        if (matcher.find()) {
            String str = matcher.group(1) + "]";
            return str;
        }
        return null;
    }

    private void submitAsync(final String json) {
        if (executor == null) {
            return;
        }
        executor.execute(new PayTask(new Runnable() {
            @Override
            public void run() {
                sendEvents(json);
            }
        }));
    }

    private void ensureExecutor() {
        if ( executor == null ) {
            // The work queue holds only corePoolSize (2) tasks. When it and all 3 threads are
            // busy, DiscardOldestPolicy drops the oldest queued task, so addEvent counts waiting
            // tasks with the running ones. Core threads also time out when idle.
            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(corePoolSize);
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, queue);
            executor.allowCoreThreadTimeOut(true);
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    public static EventReporter getInstance() {
        synchronized (EventReporter.class) {
            if (instance == null) {
                instance = new EventReporter();
            }
        }
        return instance;
    }

    /**
     * When distinct is true the event is stored before the reporting check, so it is kept even
     * while reporting is off and is replayed on the next start.
     */
    public void addEvent(final StringTriple event, boolean distinct) {
        if ( distinct ) {
            LocalDataStore.getInstance().saveEvent(event);
        }
        if ( !AppUtils.isReportingEnabled(SdkHolder.getContext())) {
            return;
        }
        List<String> requestEvents;
        // "mall" and "resource" events are batched in a queue sized queueCapacity/4 = 20 and sent
        // once 10 are waiting.
        if ( event.getThird().equals("mall") || event.getThird().equals("resource") ) {
            if ( pendingEvents == null ) {
                pendingEvents = new BoundedQueue<>(queueCapacity/4);
            }
            //加入到缓存队列中，待时机成熟发送
            pendingEvents.offer(event.getSecond());
            if ( pendingEvents.size() < 10 ) {
                return;
            }
            ensureExecutor();
            // When 3 requests are running or waiting the event stays queued: pending events wait
            // for the next batch, and eventQueue is emptied by flushNext.
            if ( executor.getActiveCount() + executor.getQueue().size() >= maxPoolSize ) {
                return;
            }
            requestEvents = new ArrayList<>();
            pendingEvents.drainTo(requestEvents);
            submitAsync(buildSignedBody(requestEvents.toString()));
        } else {
            if (eventQueue == null) {
                eventQueue = new BoundedQueue<>(queueCapacity);
            }
            //加入到缓存队列中，待时机成熟发送
            eventQueue.offer(event);

            ensureExecutor();
            if (executor.getActiveCount() + executor.getQueue().size() >= maxPoolSize) {
                return;
            }
            //登录、登出事件发送时带上缓存队列中的事件
            StringTriple topEvent = eventQueue.poll();
            // a finishing request may have taken the last event in flushNext
            if (topEvent == null) {
                return;
            }
            requestEvents = new ArrayList<>(queueCapacity / 4);
            // Login and logout requests also carry every batched mall/resource event, so the batch
            // is emptied early.
            if ( topEvent.getThird().equals("login") || topEvent.getThird().equals("logout") ) {
                if ( pendingEvents != null && !pendingEvents.isEmpty() ) {
                    pendingEvents.drainTo(requestEvents);
                }
            }
            requestEvents.add(topEvent.getSecond());
            // List.toString gives "[a, b]", which is the form extractEventsJson later matches.
            submitAsync(buildSignedBody(requestEvents.toString()));
        }
    }

    private String buildSignedBody(String events) {
        String time = String.valueOf(CheckUtils.toSeconds(System.currentTimeMillis()));
        HashMap<String, String> params = new HashMap<>();
        params.put("events", events);
        // The signature covers only "events" and is computed before "signature" and "reqTime" are
        // added to the map.
        String signature = SignUtils.sign(params, time);
        params.put("signature", signature);
        params.put("reqTime", time);
        return CheckUtils.buildQuery(params);
    }

    // 数据上报请求
    private void sendEvents(String events) {
        if ( TextUtils.isEmpty(events) ) return;
        String result = "";
        try {
            // Runs on a pool thread through submitAsync, or inline from flushNext on that same
            // thread.
            HttpResponse response = HttpClient2.post(ApiUrls.getEventsUrl(), events, null);
            if ( response.getStatusCode() == 200 ) {
                result = response.getBody();
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // Any 200 reply deletes the sent events from local storage, whatever its code. If
                // this throws, the error check below is skipped.
                dispatchEvents(events);
                if ( code == 0 ) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    JSONArray errorArray = dataObject.getJSONArray("errors");
                    if ( errorArray.length() > 0 ) {
                        reportUploadError(errorArray.toString(),null);
                    }
                }  else {
                    String errorMsg = jsonObject.optString("msg");
                    String eventStr = extractEventsJson(events);
                    if ( !TextUtils.isEmpty(eventStr) ) {//数据上报失败时，主动上报错误
                        reportUploadError(eventStr,errorMsg);
                    }
                }
            }
        } catch (Exception e) {
            result = e.getMessage();
        } finally {
            Logger.log("UjoyEventLog result:" + result);
            // Runs after success, failure and exceptions alike, so each finished request starts
            // the next queued one until eventQueue is empty.
            flushNext();//循环往复请求 eventQueue
        }
    }

    public void flushNext() {
        if (eventQueue == null || eventQueue.isEmpty()) {
            return;
        }
        // Builds the same request as addEvent, but sends it on the current thread instead of
        // submitting it to the pool.
        StringTriple topEvent = eventQueue.poll();
        if (topEvent != null) {
            List<String> requestEvents = new ArrayList<>(queueCapacity / 4);
            if ( topEvent.getThird().equals("login") || topEvent.getThird().equals("logout") ) {
                if ( pendingEvents != null && !pendingEvents.isEmpty() ) {
                    pendingEvents.drainTo(requestEvents);
                }
            }
            requestEvents.add(topEvent.getSecond());
            sendEvents(buildSignedBody(requestEvents.toString()));
        }
    }

    private void dispatchEvents(String response) throws Exception {
        String eventStr = extractEventsJson(response);
        if ( TextUtils.isEmpty(eventStr) ) {
            return;
        }
        JSONArray array = new JSONArray(eventStr);
        for (int i = 0; i < array.length(); i++) {
            // Each array element must be a JSON object; anything else throws, and sendEvents
            // catches it.
            JSONObject item = (JSONObject) array.get(i);
            LocalDataStore.getInstance().deleteEvent(item);
        }
    }

    private void reportUploadError(String eventStr, String errorMsg) {
        StringBuilder builder = new StringBuilder();
        builder.append("========数据上报请求错误报告========\n ");
        builder.append("params:");
        builder.append(eventStr);
        builder.append("\n ");
        builder.append("time:");
        builder.append(CheckUtils.formatTime(System.currentTimeMillis()));
        builder.append("\n ");
        if ( !TextUtils.isEmpty(errorMsg) ) {
            builder.append("error:");
            builder.append(errorMsg);
            builder.append("\n ");
        }
        final LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        // With no login result the report carries an empty openId.
        String openId = loginResult == null?"":loginResult.getOpenId();
        builder.append("openId:");
        builder.append(openId);
        builder.append("\n ");
        // A failed upload of the report is ignored; it is not retried.
        ApiRequests.uploadCrash(builder.toString(), new ApiCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Logger.log("error events uploadSuccess");
            }

            @Override
            public void onFailure(Throwable t, int code) {

            }
        });
    }
}
