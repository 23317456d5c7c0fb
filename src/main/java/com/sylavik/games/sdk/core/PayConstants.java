package com.sylavik.games.sdk.core;

/**
 * Ujoy SDK常量
 */
public class PayConstants {
    /**
     * Integer channel ids passed to startPay and ChannelFactory. CHANNEL_GOOGLE_PAY below is the
     * one PayManager treats as Google Play, for both the URL and the signature fields.
     */
    public final static int CHANNEL_ONE = 1;
    public final static int CHANNEL_TWO = 2;
    public final static int CHANNEL_THREE = 3;
    public final static int CHANNEL_FOUR = 4;
    public final static int CHANNEL_FIVE = 5;

    public final static String ACTION_BIND_UJOY = "intent_key_action_bind_ujoy";
    public final static String ACTION_BIND = "intent_key_action_bind";
    public final static String ACTION_LOGIN = "intent_key_action_login"; //登录
    public final static String ACTION_MODIFY_PWD = "intent_key_action_modify_pwd"; //修改密码

    //缓存的账号
    public static String KEY_ACCOUNT_NAME = "key_account_name";
    //自定义的路由
    public static String KEY_ROUTER = "key_router"; //自定义的路由
    //唯一的id
    public static String KEY_UID = "key_uid";
    public static String KEY_APP_OPEN = "key_app_open";
    //DEBUG app包名
    public static String DEBUG_APP_PACKAGE = "debug.ujoygames.app";
    //隐私
    public static String KEY_LOGIN_PRIVACY = "key_login_privacy";
    //登录
    public static String KEY_LOGIN_OPEN = "key_login_open";

    public static String KEY_IS_REMEMBER = "key_is_remember";

    public static String CACHE_NAME = "ujoy.game.cache-v1.0";

    public static int FLAG_BIND = 1;

    public static int FLAG_NORMAL = 0;
    //
    public static final int CHANNEL_GOOGLE_PAY = 6; // GooglePay
    /**
     * Byte constants, separate from the int channel ids.
     */
    public static final byte CODE_7 = 7;
    public static final byte CODE_8 = 8;
    public static final byte CODE_9 = 9;
    public static final byte CODE_10 = 10;
    public static final byte CODE_11 = 11;

}
