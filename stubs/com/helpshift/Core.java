package com.helpshift;

import android.app.Application;
import android.text.TextUtils;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

/**
 * Stand-in for the Helpshift support service (not rebuilt here): install checks the keys as the
 * real one does and refuses empty ones; the support screens open through Support.
 */
public class Core {
    private static Support provider;
    private static boolean installed;

    public static void init(Support support) {
        provider = support;
    }

    public static void install(Application application, String apiKey, String domain, String appId,
                               InstallConfig config) throws InstallException {
        if (provider == null) {
            throw new InstallException("Call Core.init before install");
        }
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
            throw new InstallException("Install call has empty apiKey, domain or appId");
        }
        // Only a flag is set here, unlike Helpshift, which also starts its SDK with these keys and
        // config.
        installed = true;
    }

    public static boolean isInstalled() {
        return installed;
    }
}
