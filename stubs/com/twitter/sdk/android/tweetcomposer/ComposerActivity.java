package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's tweet composer (a share service, not rebuilt here). Its intent carries
 * the user id, image and text; the real composer reports its result by the broadcasts
 * UPLOAD_SUCCESS, UPLOAD_FAILURE and TWEET_COMPOSE_CANCEL.
 */
public class ComposerActivity extends Activity {

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private Uri image;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession");
            }
            return new Intent(context, ComposerActivity.class).putExtra("user_id", session.getUserId())
                    .putExtra("image", image).putExtra("text", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
