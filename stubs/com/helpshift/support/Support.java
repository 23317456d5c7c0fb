package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;

/**
 * Part of the stand-in for the Helpshift support service (not rebuilt here): its screens are one
 * plain activity, told by the extra "screen" whether it shows the FAQ or the conversation.
 */
public class Support {
    private static final Support instance = new Support();

    public static Support getInstance() {
        return instance;
    }

    public static void showFAQs(Activity activity) {
        activity.startActivity(new Intent(activity, SupportActivity.class).putExtra("screen", "faq"));
    }

    public static void showConversation(Activity activity) {
        activity.startActivity(new Intent(activity, SupportActivity.class).putExtra("screen", "conversation"));
    }
}
