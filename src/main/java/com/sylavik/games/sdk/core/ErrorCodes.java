/*
 * Maps numeric error codes to user-facing string resources. The constants name codes that arrive
 * as the int code of ApiCallback failures. toMessageResId turns a code into a resource id, which
 * callers such as LoginPresenter pass to Context.getString. A code with no case maps to a generic
 * unknown-error string and is logged.
 */
package com.sylavik.games.sdk.core;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.util.Logger;

public class ErrorCodes {
    /**
     * Each value must stay distinct, because any that are case labels in toMessageResId would
     * otherwise be duplicate labels and fail to compile.
     */
    public static final int HTTP_JSON_EXCEPTION = 100;
    public static final int HTTP_EXCEPTION = 102;
    public static final int SIGNATURE_VERIFY_FAIL = 20000;
    public static final int USER_DATA_NOT_EXIST = 20001;
    public static final int SDK_DATA_NOT_EXIST = 20002;
    public static final int ACCOUNT_OR_PWD_ERR = 20003;
    public static final int TOKEN_EXPIRE = 20004;
    public static final int TOKEN_INVALID = 20005;
    public static final int CREATE_USER_FAIL = 20006;
    /**
     * This code and 30001 have no case in toMessageResId, so both show the unknown-error text.
     */
    public static final int ERROR_CODE_30000 = 30000;
    public static final int ERROR_CODE_30001 = 30001;
    public static final int PRODUCT_NOT_EXIST = 30002;
    /**
     * Declaration order does not follow numeric order, so look up a code by its value, not its
     * position.
     */
    public static final int EXCEED_MAX_DAILY = 20010;
    public static final int LOGIN_RETRY_HINT = 20011;
    public static final int VERIFY_RETRY_HINT = 20012;
    public static final int REQUEST_RETRY_HINT = 20013;
    public static final int ILLEGAL_CHANNEL = 10500;
    public static final int INVALID_APP_PAY_SIGNATURE = 30011;
    public static final int PKG_ERROR = 30014;
    public static final int GUEST_RESTRICT_LOGIN = 20007;
    public static final int EMAIL_NOT_EXIST = 20008;
    public static final int CAPTCHA_ERROR = 20009;
    public static final int INVALID_THIRD_TYPE = 20021;
    public static final int SERVICE_MAINTENANCE = 20031;
    public static final int BLACKLIST_LOGIN_PROHIBITED = 99999;
    public static final int REPEAT_BIND_THIRD = 20022;
    public static final int CREATE_ORDER_FAIL = 30003;
    /**
     * Like the other ERROR_CODE_ constants, these two fall through to the default branch of
     * toMessageResId.
     */
    public static final int ERROR_CODE_30005 = 30005;
    public static final int ERROR_CODE_30006 = 30006;
    /**
     * The three codes in the 40000 range also have no message case and show the unknown-error
     * text.
     */
    public static final int ERROR_CODE_40002 = 40002;
    public static final int ERROR_CODE_40001 = 40001;
    public static final int ERROR_CODE_40000 = 40000;
    public static final int GAME_SERVER_NO_RESPONSE = 30007;
    public static final int EMAIL_HAS_REGISTERED = 20027;
    /**
     * 30012 and 10000 likewise have no case and map to the unknown-error text.
     */
    public static final int ERROR_CODE_30012 = 30012;
    public static final int ERROR_CODE_10000 = 10000;
    public static final int INAPP_EMPTY = 30013;
    public static final int INVALID_THIRD_BIND_INFO = 20020 ;
    public static final int HAS_BOUND_OTHER_ACCOUNT = 20023 ;
    public static final int EMAIL_FORMAT_ERR = 20024;
    public static final int PASSWORD_ILLEGAL_CHARS = 20030;
    public static final int GAME_ORDER_REPEAT = 30004;
    public static final int REQUEST_INTERVAL_TOO_SHORT = 20014;
    public static final int APP_PAY_DATA_ERR = 30010;
    public static final int PWD_TOO_SHORT = 20025;
    public static final int INVALID_THIRD_TOKEN = 20026;
    /**
     * 30015 to 30017 and 20029 have no case in toMessageResId, unlike the named codes around them.
     */
    public static final int ERROR_CODE_30015 = 30015;
    public static final int ERROR_CODE_30016 = 30016;
    public static final int ERROR_CODE_30017 = 30017;
    public static final int ERROR_CODE_20029 = 20029;
    public static final int OPERATE_TOO_FREQUENTLY = 10499;
    public static final int ACCOUNT_NOT_BIND_EMAIL = 20028;



    /**
     * Each case returns directly, so only the default branch stores a value in resId and reaches
     * the final return. Example: 20004 returns the token-expired string at once, while 30000
     * matches no case, so it gets the unknown-error string and the code is written to the error
     * log. Named constants without a case, such as ERROR_CODE_30005, behave the same as an
     * unlisted number.
     */
    public static int toMessageResId(int code) {
        // Assigned only by the default branch; every matched code returns before this point.
        int resId;
        switch (code) {
            case SIGNATURE_VERIFY_FAIL:
                return R.string.ujoy_string_err_signature_verify_fail;
            case USER_DATA_NOT_EXIST:
                return R.string.ujoy_string_err_sdk_user_data_no_exist;
            case SDK_DATA_NOT_EXIST:
                return R.string.ujoy_string_err_sdk_data_no_exist;
            case ACCOUNT_OR_PWD_ERR:
                return R.string.ujoy_string_err_account_or_pwd_err;
            case TOKEN_EXPIRE:
                return R.string.ujoy_string_err_token_expire;
            case TOKEN_INVALID:
                return R.string.ujoy_string_err_token_invalid;
            case CREATE_USER_FAIL:
                return R.string.ujoy_string_err_create_user_fail;
            case PRODUCT_NOT_EXIST:
                return R.string.ujoy_string_err_product_no_exist;
            case EXCEED_MAX_DAILY:
                return R.string.ujoy_string_err_exceed_max_num_daily;
            case LOGIN_RETRY_HINT:
                return R.string.ujoy_string_login_err_retry_hint;
            case VERIFY_RETRY_HINT:
                return R.string.ujoy_string_verify_err_retry_hint;
            case REQUEST_RETRY_HINT:
                return R.string.ujoy_string_request_err_retry_hint;
            case INVALID_APP_PAY_SIGNATURE:
                return R.string.ujoy_string_err_invalid_app_pay_signature;
            case PKG_ERROR:
                return R.string.ujoy_string_err_pkg_err;
            case GUEST_RESTRICT_LOGIN:
                return R.string.ujoy_string_err_guest_restrict_login_because_bind;
            case EMAIL_NOT_EXIST:
                return R.string.ujoy_string_err_email_no_exist;
            case CAPTCHA_ERROR:
                return R.string.ujoy_string_err_captcha_err;
            case INVALID_THIRD_TYPE:
                return R.string.ujoy_string_err_invalid_third_type;
            case ILLEGAL_CHANNEL:
                return R.string.ujoy_string_err_illegal_channel;
            case SERVICE_MAINTENANCE:
                return R.string.ujoy_string_service_maintenance;
            case BLACKLIST_LOGIN_PROHIBITED:
                return R.string.ujoy_string_blacklist_login_prohibited;
            case OPERATE_TOO_FREQUENTLY:
                return R.string.ujoy_string_operate_too_frequently;
            case REPEAT_BIND_THIRD:
                return R.string.ujoy_string_err_repeat_bind_third;
            case CREATE_ORDER_FAIL:
                return R.string.ujoy_string_err_create_order_fail;
            case GAME_SERVER_NO_RESPONSE:
                return R.string.ujoy_string_err_game_server_no_response;
            case EMAIL_HAS_REGISTERED:
                return R.string.ujoy_string_email_has_registed;
            case INAPP_EMPTY:
                return R.string.ujoy_string_err_inapp_empty;
            // The two lowest codes, 100 and 102, have their own messages alongside the five-digit
            // codes.
            case HTTP_JSON_EXCEPTION:
                return R.string.ujoy_string_http_json_exception;
            case HTTP_EXCEPTION:
                return R.string.ujoy_string_http_exception;
            case INVALID_THIRD_BIND_INFO:
                return R.string.ujoy_string_err_invalid_third_bind_info ;
            case HAS_BOUND_OTHER_ACCOUNT:
                return R.string.ujoy_string_err_has_bound_other_account ;
            case EMAIL_FORMAT_ERR:
                return R.string.ujoy_string_err_email_format_err ;
            case PASSWORD_ILLEGAL_CHARS:
                return R.string.ujoy_string_password_contains_illegal_characters;
            case GAME_ORDER_REPEAT:
                return R.string.ujoy_string_err_game_order_repeat;
            case REQUEST_INTERVAL_TOO_SHORT:
                return R.string.ujoy_string_request_interval_too_short;

            case APP_PAY_DATA_ERR:
                return R.string.ujoy_string_err_app_pay_data_err;
            case PWD_TOO_SHORT:
                return R.string.ujoy_string_pwd_too_short;
            case INVALID_THIRD_TOKEN:
                return R.string.ujoy_string_invaild_third_token;
            case ACCOUNT_NOT_BIND_EMAIL:
                return R.string.ujoy_string_account_has_not_bind_email;
            // Every unmatched code ends here, including zero and negative values, and the log line
            // is written on every such call, not just the first.
            default:
                resId = R.string.ujoy_string_unknow_err;
                Logger.logError("-------------------未知异常：" + code);
                break;
        }
        return resId;
    }
}
