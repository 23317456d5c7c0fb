package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Part of the stand-in for Google Sign-In (a sign-in service, not rebuilt here).
 */
public class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;

    public static String getStatusCodeString(int statusCode) {
        // 12500 and 12502 fall through to the common codes here.
        return statusCode == SIGN_IN_CANCELLED ? "Sign in action cancelled"
                : CommonStatusCodes.getStatusCodeString(statusCode);
    }
}
