/*
 * Wraps the Helpshift support library: install sets it up with the help API key, domain and app id
 * from SdkHolder's config, and the two show methods open its FAQ and conversation screens from an
 * activity.
 */
package com.sylavik.games.sdk.core;

import android.app.Activity;
import android.app.Application;

import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

/**
 * 快速集成帮助s
 */
public class HelpshiftSupport {


    /**
     * 安装初始化
     * @param app
     */
    public static void install(Application app) {
        // Core.init must receive the Support instance before Core.install, and logging is turned
        // off. SdkHolder.init must have run first, or getConfig() is null. An InstallException is
        // only printed, so install returns normally either way.
        try {
            InstallConfig installConfig = new InstallConfig.Builder()
                    .setEnableLogging(false)
                    .build();
            Core.init(Support.getInstance());
            Core.install(app,
                    SdkHolder.getConfig().helpApiKey,
                    SdkHolder.getConfig().helpDomain,
                    SdkHolder.getConfig().helpAppId,
                    installConfig);

        } catch (InstallException e) {
            e.printStackTrace();
        }
    }

    public static void showFaqs(Activity context){
        Support.showFAQs( context);
    }

    public static void showConversation(Activity context){
        Support.showConversation(context);
    }
}
