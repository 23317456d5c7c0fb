/*
 * Turns the tweet composer's broadcast actions for upload success, upload failure and compose
 * cancel into calls on the share callback stored in SdkHolder, each followed by a toast. The
 * callback is cleared after it is called, so each share is reported once.
 */
package com.sylavik.games.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.CheckUtils;

public class TwitterShareReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than these three is ignored.
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            // With no stored callback the broadcast is dropped entirely, toast included, so a
            // second broadcast for the same share does nothing.
            if (SdkHolder.getShareCallback() != null) {
                SdkHolder.getShareCallback().shareSuccess();
                // Only success is logged to analytics, with no parameters.
                AnalyticsManager.getInstance().logEvent("share_success", null);
                SdkHolder.setShareCallback(null);
                CheckUtils.showToast(context.getApplicationContext(), context
                        .getApplicationContext().getString(
                                R.string.ujoy_string_share_success));
            }
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            if (SdkHolder.getShareCallback() != null) {
                // Failure and cancel both call shareFail and differ only in the message text and
                // the toast.
                SdkHolder.getShareCallback().shareFail("UPLOAD FAILURE");
                SdkHolder.setShareCallback(null);
                CheckUtils.showToast(context.getApplicationContext(), context
                        .getApplicationContext().getString(
                                R.string.ujoy_string_share_fail));
            }
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            if (SdkHolder.getShareCallback() != null) {
                SdkHolder.getShareCallback().shareFail("Share cancel");
                SdkHolder.setShareCallback(null);
                CheckUtils.showToast(context.getApplicationContext(), context
                        .getApplicationContext().getString(
                                R.string.ujoy_string_share_cancel));
            }
        }
    }
}
