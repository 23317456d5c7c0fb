/*
 * Collects the game's own events and sends them in one of two ways: it posts each event straight
 * to the event endpoint, or, when useLocalReporter is set, it stores the event in LocalDataStore
 * and uploads it in signed batches. reportEvent builds the flat parameter map for one event; in
 * batch mode it passes a StringTriple (time, JSON, event name) to addEvent on the main thread.
 * addEvent queues mall and resource events in pendingEvents and all others in eventQueue, then
 * starts a request on the small thread pool when fewer than three are running or waiting. Each
 * finished request calls flushNext, which sends the next eventQueue entry on the same thread, so
 * one worker keeps draining the queue. Events the server answers are deleted from storage; the
 * rest are loaded again by the constructor.
 */
package com.sylavik.games.sdk.analytics;

import android.text.TextUtils;

import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.ApiRequests;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.StringTriple;
import com.sylavik.games.sdk.core.http.HttpClient;
import com.sylavik.games.sdk.core.http.HttpResponse;
import com.sylavik.games.sdk.core.LocalDataStore;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.http.PayTask;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.MainThread;
import com.sylavik.games.sdk.util.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
    /**
     * Singleton. Building it loads the stored events again, so the first getInstance call can
     * already start uploads.
     */
    private static EventReporter instance;
    /**
     * Pool sizing: 2 core threads, at most 3, and idle threads end after 4 seconds. maxPoolSize
     * (3) is also the limit on running plus waiting requests that addEvent checks before
     * submitting.
     */
    private final int corePoolSize = 2;
    private final int maxPoolSize = 3;
    private final int keepAliveSeconds = 4;
    /**
     * eventQueue holds up to 80 entries and pendingEvents a quarter of that, 20; the same quarter
     * is the initial capacity of each request list.
     */
    private final int queueCapacity = 80;
    // 事件队列
    private LinkedBlockingQueue<StringTriple> eventQueue;
    /**
     * Holds only the JSON text of mall and resource events. They are sent in batches of at least
     * 10, or together with the next login or logout event.
     */
    private LinkedBlockingQueue<String> pendingEvents;
    /**
     * Created by the first addEvent call that passes the reporting check; until then submitAsync
     * does nothing.
     */
    private ThreadPoolExecutor executor;

    /**
     * Stored events are added again with distinct false so they are not saved a second time; each
     * one may start a send just like a new event.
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
     * Pulls the JSON array back out of a request body built by buildSignedBody. The non-greedy
     * match stops at the first ] after events= and then adds that bracket back, so a body
     * containing events=[x]&reqTime=5 gives [x]. Returns null when no such text is present.
     */
    private String extractEventsJson(String events) {
        Pattern pattern = Pattern.compile("events=(.*?)]");
        Matcher matcher = pattern.matcher(events);
        if (matcher.find()) {
            return matcher.group(1) + "]";
        }
        return null;
    }

    /**
     * Runs sendEvents on a pool thread, wrapped in PayTask. With no executor the batch is dropped,
     * but addEvent always calls ensureExecutor before submitting.
     */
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

    /**
     * Same locking pattern as AnalyticsManager.getInstance; the constructor's reload of stored
     * events runs inside the lock.
     */
    public static EventReporter getInstance() {
        synchronized (EventReporter.class) {
            if (instance == null) {
                instance = new EventReporter();
            }
        }
        return instance;
    }

    /**
     * distinct true marks a new event that must be saved first, so it survives a failed upload or
     * a restart. It is saved even when reporting is disabled, and then goes no further.
     */
    public void addEvent(final StringTriple event, boolean distinct) {
        if ( distinct ) {
            LocalDataStore.getInstance().saveEvent(event);
        }
        if ( !AppUtils.isReportingEnabled(SdkHolder.getContext())) {
            return;
        }
        List<String> requestEvents;
        // The third field is the event name, as set by reportEvent.
        if ( event.getThird().equals("mall") || event.getThird().equals("resource") ) {
            if ( pendingEvents == null ) {
                pendingEvents = new BoundedQueue<>(queueCapacity/4);
            }
            //加入到缓存队列中，待时机成熟发送
            pendingEvents.offer(event.getSecond());
            // Batching threshold: the first nine mall or resource events only wait. The tenth, if
            // the pool has room, sends all ten in one request.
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
            // drainTo empties pendingEvents into the list. The list's toString joins the JSON
            // strings as [a, b], which parses as a JSON array.
            pendingEvents.drainTo(requestEvents);
            submitAsync(buildSignedBody(requestEvents.toString()));
        } else {
            if (eventQueue == null) {
                eventQueue = new BoundedQueue<>(queueCapacity);
            }
            //加入到缓存队列中，待时机成熟发送
            eventQueue.offer(event);

            // Unlike the mall branch, every other event tries to send at once, as long as the pool
            // has room.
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
            if ( topEvent.getThird().equals("login") || topEvent.getThird().equals("logout") ) {
                if ( pendingEvents != null && !pendingEvents.isEmpty() ) {
                    pendingEvents.drainTo(requestEvents);
                }
            }
            // The eventQueue entry always comes last in the list, after any drained mall or
            // resource events.
            requestEvents.add(topEvent.getSecond());
            submitAsync(buildSignedBody(requestEvents.toString()));
        }
    }

    /**
     * Signs only the events field with the current time in seconds, then adds signature and
     * reqTime and encodes all three as a query string; sendEvents posts that string as the body.
     */
    private String buildSignedBody(String events) {
        String time = String.valueOf(CheckUtils.toSeconds(System.currentTimeMillis()));
        HashMap<String, String> params = new HashMap<>();
        params.put("events", events);
        String signature = SignUtils.sign(params, time);
        params.put("signature", signature);
        params.put("reqTime", time);
        return CheckUtils.buildQuery(params);
    }

    // 数据上报请求
    private void sendEvents(String events) {
        // An empty body returns before the try block is entered, so the finally block and
        // flushNext do not run for it.
        if ( TextUtils.isEmpty(events) ) return;
        String result = "";
        try {
            HttpResponse response = HttpClient.post(ApiUrls.getEventsUrl(), events, null);
            // A non-200 answer leaves the stored copies in place, so those events are sent again
            // when the constructor next loads LocalDataStore.
            if ( response.getStatusCode() == 200 ) {
                result = response.getBody();
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // Deletion happens for any parsed code, success or not, so a rejected batch is
                // reported through reportUploadError instead of being sent again.
                deleteSentEvents(events);
                if ( code == 0 ) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    // A missing data object or errors array ends in an exception, which the catch
                    // block turns into the logged result.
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
            // Any exception, including a failed parse or one from deleteSentEvents, replaces
            // result with its message.
            result = e.getMessage();
        } finally {
            Logger.log("UjoyEventLog result:" + result);
            flushNext();//循环往复请求 eventQueue
        }
    }

    /**
     * Sends the next eventQueue entry on the calling thread. Because sendEvents calls this method
     * again from its finally block, one worker keeps going until eventQueue is empty, with one
     * nested sendEvents and flushNext call per event.
     */
    public void flushNext() {
        if (eventQueue == null || eventQueue.isEmpty()) {
            return;
        }
        StringTriple topEvent = eventQueue.poll();
        if (topEvent != null) {
            List<String> requestEvents = new ArrayList<>(queueCapacity / 4);
            // Same batching as in addEvent: a login or logout entry carries all waiting mall and
            // resource events with it.
            if ( topEvent.getThird().equals("login") || topEvent.getThird().equals("logout") ) {
                if ( pendingEvents != null && !pendingEvents.isEmpty() ) {
                    pendingEvents.drainTo(requestEvents);
                }
            }
            requestEvents.add(topEvent.getSecond());
            sendEvents(buildSignedBody(requestEvents.toString()));
        }
    }

    /**
     * Each array element must be a JSON object, as reportEvent produces; the cast throws
     * otherwise. Each object is passed to LocalDataStore.deleteEvent to remove its stored copy.
     */
    private void deleteSentEvents(String events) throws Exception {
        String eventStr = extractEventsJson(events);
        if ( TextUtils.isEmpty(eventStr) ) {
            return;
        }
        JSONArray array = new JSONArray(eventStr);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = (JSONObject) array.get(i);
            LocalDataStore.getInstance().deleteEvent(item);
        }
    }

    /**
     * Builds a plain-text report with the events, the formatted time, the server message if there
     * is one, and the current openId (empty when there is no login result). It uploads the report
     * through ApiRequests.uploadCrash and ignores a failed upload.
     */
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
        String openId = loginResult == null?"":loginResult.getOpenId();
        builder.append("openId:");
        builder.append(openId);
        builder.append("\n ");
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

    // 事件收集
    /**
     * 数据收集
     *
     * @param eventName 事件名
     * @param event     参数选填
     */
    public static void reportEvent(String eventName, Map<String, Object> event) {
        // Without a login result the event is dropped entirely: it is neither posted nor stored.
        if (LoginManager.getInstance().getLoginResult() == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("gameId", SdkHolder.getConfig().gameId);
        params.put("cpId", SdkHolder.getConfig().cpId);
        params.put("openId", LoginManager.getInstance().getLoginResult().getOpenId());
        params.put("unionId", LoginManager.getInstance().getLoginResult().getUnionId());
        params.put("gameUID", LoginManager.getInstance().getLoginResult().getOpenId());
        params.put("event", eventName);
        params.put("appId", SdkHolder.getContext().getPackageName());
        params.put("appName", AppUtils.getAppName(SdkHolder.getContext()));
        params.put("appVer", AppUtils.getAppVersion(SdkHolder.getContext()));
        params.put("appChannel", SdkHolder.getConfig().channel);
        String eventTime = String.valueOf(CheckUtils.toSeconds(System.currentTimeMillis()));
        params.put("eventTime", eventTime);
        // In direct mode each event is signed on its own. In batch mode (useLocalReporter) signing
        // waits for buildSignedBody, which signs the whole batch.
        if (!SdkHolder.getConfig().useLocalReporter) {
            params.put("signature", SignUtils.sign(params, eventTime));
            params.put("reqTime", eventTime);
        }
        // Added after signing, so isTest is not among the signed fields. It is 1 when the base URL
        // contains api-test.
        params.put("isTest", ApiUrls.getBaseUrl().contains("api-test") ? "1" : "0");


        // A login also sends enterinstance through AnalyticsManager. That name is not in its
        // reporter list, so it goes to the third-party trackers and does not come back here.
        if (eventName.equals("login")) {
            AnalyticsManager.getInstance().logEvent("enterinstance", null);
        }
        if (event != null) {
            if (event.containsKey("gameZoneId")) {
                params.put("gameZoneId", String.valueOf(event.get("gameZoneId")));
            }
            if (event.containsKey("gameServerId")) {
                params.put("gameServerId", String.valueOf(event.get("gameServerId")));
            }
            if (event.containsKey("gameRoleId")) {
                String roleId = String.valueOf(event.get("gameRoleId"));
                params.put("gameRoleId", roleId);
                // A create event that carries gameRoleId also sends create_character, with
                // role_id, to the trackers.
                if (eventName.equals("create")) {
                    Map<String, Object> afMap = new HashMap<>();
                    afMap.put("role_id", roleId);
                    AnalyticsManager.getInstance().logEvent("create_character", afMap);
                }
            }
            if (event.containsKey("gameRoleLevel")) {
                params.put("gameRoleLevel", String.valueOf(event.get("gameRoleLevel")));
            }
            if (event.containsKey("gameRoleVIP")) {
                params.put("gameRoleVIP", String.valueOf(event.get("gameRoleVIP")));
            }
        }
        // An empty result (a null event whose name is not af_info) leaves extraInfo out. A
        // non-null event with a name not in the switch gives {}, which is still added.
        String extraInfo = buildExtraInfo(eventName, event);
        if (!TextUtils.isEmpty(extraInfo)) {
            params.put("extraInfo", extraInfo);
        }
        if (SdkHolder.getConfig().useLocalReporter) {
            // addEvent is posted to the main thread, so new events are queued there while uploads
            // and flushNext run on pool threads. eventTime becomes the StringTriple's first field.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    EventReporter.getInstance().addEvent(new StringTriple(eventTime, new JSONObject(params).toString(), eventName), true);
                }
            });
        } else {
            // Direct mode posts this one event with no local storage and a null callback.
            ApiRequests.postRequest(ApiUrls.getEventUrl(), params, null);
        }
    }

    /**
     * Returns the event-specific fields as a JSON object string, copying only the keys present in
     * event, each as its String.valueOf. The outer check lets af_info through with a null event,
     * since that case reads only the app key; any other name needs a non-null event, or the method
     * returns an empty string. Example: login with gameRoleGold 5 gives gameRoleGold "5" plus an
     * extraInfo entry holding the af_id JSON.
     */
    private static String buildExtraInfo(String eventName, Map<String, Object> event) {
        Map<String, String> params = new HashMap<>();
        if (eventName.equals("af_info") || event != null) {
            switch (eventName) {
                case "login":
                    if (event.containsKey("gameRoleMoney")) {
                        params.put("gameRoleMoney", String.valueOf(event.get("gameRoleMoney")));
                    }
                    if (event.containsKey("gameRoleGold")) {
                        params.put("gameRoleGold", String.valueOf(event.get("gameRoleGold")));
                    }
                    if (event.containsKey("gameRoleSex")) {
                        params.put("gameRoleSex", String.valueOf(event.get("gameRoleSex")));
                    }
                    if (event.containsKey("gameRoleScore")) {
                        params.put("gameRoleScore", String.valueOf(event.get("gameRoleScore")));
                    }
                    if (event.containsKey("gameRoleLadder")) {
                        params.put("gameRoleLadder", String.valueOf(event.get("gameRoleLadder")));
                    }
                    if (event.containsKey("gameRoleAchieve")) {
                        params.put("gameRoleAchieve", String.valueOf(event.get("gameRoleAchieve")));
                    }
                    if (event.containsKey("gameLastLoginTime")) {
                        params.put("gameLastLoginTime", String.valueOf(event.get("gameLastLoginTime")));
                    }
                    if (event.containsKey("gameOnlineDurtTT")) {
                        params.put("gameOnlineDurtTT", String.valueOf(event.get("gameOnlineDurtTT")));
                    }
                    // Nested JSON text built by string concatenation. SdkHolder.getAppKey is the
                    // AppsFlyer UID that AppsFlyerTracker.init stores; if it is null, the text
                    // null is written.
                    params.put("extraInfo", "{\"af_id\":\"" + SdkHolder.getAppKey() + "\"}");
                    break;
                case "logout":
                    if (event.containsKey("gameOnlineDurt")) {
                        params.put("gameOnlineDurt", String.valueOf(event.get("gameOnlineDurt")));
                    }
                    if (event.containsKey("gameLastLoginTime")) {
                        params.put("gameLastLoginTime", String.valueOf(event.get("gameLastLoginTime")));
                    }
                    if (event.containsKey("gameOnlineDurtTT")) {
                        params.put("gameOnlineDurtTT", String.valueOf(event.get("gameOnlineDurtTT")));
                    }
                    break;
                case "create":
                    if (event.containsKey("gameRoleSex")) {
                        params.put("gameRoleSex", String.valueOf(event.get("gameRoleSex")));
                    }
                    if (event.containsKey("gameRoleCount")) {
                        params.put("gameRoleCount", String.valueOf(event.get("gameRoleCount")));
                    }
                    if (event.containsKey("gameRoleCreateTime")) {
                        params.put("gameRoleCreateTime", String.valueOf(event.get("gameRoleCreateTime")));
                    }
                    break;
                case "pay":
                    if (event.containsKey("orderId")) {
                        params.put("orderId", String.valueOf(event.get("orderId")));
                    }
                    if (event.containsKey("beforeMoney")) {
                        params.put("beforeMoney", String.valueOf(event.get("beforeMoney")));
                    }
                    if (event.containsKey("addMoney")) {
                        params.put("addMoney", String.valueOf(event.get("addMoney")));
                    }
                    if (event.containsKey("productId")) {
                        params.put("productId", String.valueOf(event.get("productId")));
                    }
                    if (event.containsKey("price")) {
                        params.put("price", String.valueOf(event.get("price")));
                    }
                    if (event.containsKey("isFirstPay")) {
                        params.put("isFirstPay", String.valueOf(event.get("isFirstPay")));
                    }
                    if (event.containsKey("gameOnlineDurtTT")) {
                        params.put("gameOnlineDurtTT", String.valueOf(event.get("gameOnlineDurtTT")));
                    }
                    // Fixed values sent with every pay event, whatever the input map holds.
                    params.put("currencyType", "0");
                    params.put("currencyUnit", "100");
                    break;
                case "resource":
                    if (event.containsKey("changeType")) {
                        params.put("changeType", String.valueOf(event.get("changeType")));
                    }
                    if (event.containsKey("beforeChange")) {
                        params.put("beforeChange", String.valueOf(event.get("beforeChange")));
                    }
                    if (event.containsKey("afterChange")) {
                        params.put("afterChange", String.valueOf(event.get("afterChange")));
                    }
                    if (event.containsKey("changedCount")) {
                        params.put("changedCount", String.valueOf(event.get("changedCount")));
                    }
                    if (event.containsKey("reasonType")) {
                        params.put("reasonType", String.valueOf(event.get("reasonType")));
                    }
                    if (event.containsKey("reasonItemId")) {
                        params.put("reasonItemId", String.valueOf(event.get("reasonItemId")));
                    }
                    if (event.containsKey("reasonItemCount")) {
                        params.put("reasonItemCount", String.valueOf(event.get("reasonItemCount")));
                    }
                    if (event.containsKey("isGlobal")) {
                        params.put("isGlobal", String.valueOf(event.get("isGlobal")));
                    }
                    break;
                case "mall":
                    if (event.containsKey("mallType")) {
                        params.put("mallType", String.valueOf(event.get("mallType")));
                    }
                    if (event.containsKey("costType")) {
                        params.put("costType", String.valueOf(event.get("costType")));
                    }
                    if (event.containsKey("cost")) {
                        params.put("cost", String.valueOf(event.get("cost")));
                    }
                    if (event.containsKey("itemId")) {
                        params.put("itemId", String.valueOf(event.get("itemId")));
                    }
                    if (event.containsKey("beforeCount")) {
                        params.put("beforeCount", String.valueOf(event.get("beforeCount")));
                    }
                    if (event.containsKey("addCount")) {
                        params.put("addCount", String.valueOf(event.get("addCount")));
                    }
                    if (event.containsKey("itemClass")) {
                        params.put("itemClass", String.valueOf(event.get("itemClass")));
                    }
                    if (event.containsKey("mallCatalog1")) {
                        params.put("mallCatalog1", String.valueOf(event.get("mallCatalog1")));
                    }
                    if (event.containsKey("mallCatalog2")) {
                        params.put("mallCatalog2", String.valueOf(event.get("mallCatalog2")));
                    }
                    break;
                case "guide":
                    if (event.containsKey("stepId")) {
                        params.put("stepId", String.valueOf(event.get("stepId")));
                    }
                    if (event.containsKey("stepState")) {
                        params.put("stepState", String.valueOf(event.get("stepState")));
                    }
                    if (event.containsKey("stepType")) {
                        params.put("stepType", String.valueOf(event.get("stepType")));
                    }
                    break;
                case "pvp":
                    if (event.containsKey("pvpId")) {
                        params.put("pvpId", String.valueOf(event.get("pvpId")));
                    }
                    if (event.containsKey("pvpResult")) {
                        params.put("pvpResult", String.valueOf(event.get("pvpResult")));
                    }
                    if (event.containsKey("pvpDurt")) {
                        params.put("pvpDurt", String.valueOf(event.get("pvpDurt")));
                    }
                    if (event.containsKey("pvpHero")) {
                        params.put("pvpHero", String.valueOf(event.get("pvpHero")));
                    }
                    if (event.containsKey("pvpCMP")) {
                        params.put("pvpCMP", String.valueOf(event.get("pvpCMP")));
                    }
                    if (event.containsKey("pvpType")) {
                        params.put("pvpType", String.valueOf(event.get("pvpType")));
                    }
                    if (event.containsKey("beforeScore")) {
                        params.put("beforeScore", String.valueOf(event.get("beforeScore")));
                    }
                    if (event.containsKey("afterScore")) {
                        params.put("afterScore", String.valueOf(event.get("afterScore")));
                    }
                    if (event.containsKey("beforeLadder")) {
                        params.put("beforeLadder", String.valueOf(event.get("beforeLadder")));
                    }
                    if (event.containsKey("afterLadder")) {
                        params.put("afterLadder", String.valueOf(event.get("afterLadder")));
                    }
                    if (event.containsKey("wins")) {
                        params.put("wins", String.valueOf(event.get("wins")));
                    }
                    break;
                case "pve":
                    if (event.containsKey("pveMapId")) {
                        params.put("pveMapId", String.valueOf(event.get("pveMapId")));
                    }
                    if (event.containsKey("pveResult")) {
                        params.put("pveResult", String.valueOf(event.get("pveResult")));
                    }
                    if (event.containsKey("pveDurt")) {
                        params.put("pveDurt", String.valueOf(event.get("pveDurt")));
                    }
                    if (event.containsKey("pveHero")) {
                        params.put("pveHero", String.valueOf(event.get("pveHero")));
                    }
                    if (event.containsKey("beforeScore")) {
                        params.put("beforeScore", String.valueOf(event.get("beforeScore")));
                    }
                    if (event.containsKey("afterScore")) {
                        params.put("afterScore", String.valueOf(event.get("afterScore")));
                    }
                    if (event.containsKey("pveType")) {
                        params.put("pveType", String.valueOf(event.get("pveType")));
                    }
                    break;
                case "af_info":
                    // af_info falls through into the empty default, so only these two fields are
                    // returned.
                    params.put("afId", SdkHolder.getAppKey());
                    params.put("platform", "Android");
                default:
            }
            return new JSONObject(params).toString();
        }
        return "";
    }
}
