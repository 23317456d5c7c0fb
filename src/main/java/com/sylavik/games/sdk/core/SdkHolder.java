/*
 * Keeps the SDK's process-wide state in static fields: app config, context, device id, app key and
 * the game's login, pay and share callbacks. init must run before anything reads getConfig(), as
 * PayManager and HelpshiftSupport do; until then it returns null. The pay code checks
 * getPayCallback for null before each use, so clearing callbacks only stops notifications.
 */
package com.sylavik.games.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.sylavik.games.sdk.UJoyLoginCallback;
import com.sylavik.games.sdk.UJoyPayCallback;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.bean.AppConfig;

public class SdkHolder {
	private static AppConfig config;
	private static UJoyLoginCallback loginCallback;
	private static UJoyPayCallback payCallback;
	private static UjoyShareCallback shareCallback;
	private static String deviceId;
	private static Context  context;
	private static String appKey;

	/**
	 * Loads the config from the context and returns true only when channel, cpId, gameId and
	 * gameKey are all non-empty; the context and config are stored even when it returns false.
	 */
	public static boolean init(Context context) {
		SdkHolder.context = context;
		//初始化配置文件
		config = new AppConfig();
		config.loadFromContext(context);
		return !TextUtils.isEmpty(config.channel)
				&& !TextUtils.isEmpty(config.cpId)
				&& !TextUtils.isEmpty(config.gameId)
				&&!TextUtils.isEmpty(config.gameKey);
	}

	
	public static AppConfig getConfig(){
		return config;
	}


	public static UjoyShareCallback getShareCallback() {
		return shareCallback;
	}

	public static UJoyPayCallback getPayCallback(){
		return payCallback;
	}
	
	public static UJoyLoginCallback getLoginCallback(){
		return loginCallback;
	}

	public static void setDeviceId(String deviceId) {
		SdkHolder.deviceId = deviceId;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	/**
	 * Nulls the three callbacks but keeps config, context, device id and app key.
	 */
	public static void clearCallbacks() {
		loginCallback = null;
		payCallback = null;
		shareCallback = null;
	}

	public static Context getContext() {
		return context;
	}

	public static void setLoginCallback(UJoyLoginCallback callback) {
		SdkHolder.loginCallback = callback;
	}

	public static void setPayCallback(UJoyPayCallback callback) {
		SdkHolder.payCallback = callback;
	}

	public static void setAppKey(String appKey) {
		SdkHolder.appKey = appKey;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static void setShareCallback(UjoyShareCallback shareCallback) {
		SdkHolder.shareCallback = shareCallback;
	}
}
