/*
 * Shows a terms-consent panel inflated into this frame. Its buttons either close the panel or hand
 * off to the caller's AgreementListener. Declining reports a login failure through the shared SDK
 * login callback. Agreeing notifies the listener. Both of those paths then call dismiss. The two
 * document buttons only ask the listener to open a document by numeric type and leave the panel on
 * screen.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.CheckUtils;

public class AgreementView extends FrameLayout {

    /**
     * The listener may be null, and every handler checks it before calling.
     */
    public AgreementView(@NonNull Context context, AgreementListener listener) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ujoy_dialog_agreen_terms, this);

        TextView smallTitle = (TextView) findViewById(R.id.ujoy_small_title);
        smallTitle.setText(R.string.ujoy_string_user_protocal);

        findViewById(R.id.ujoy_disagreen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining never reaches the listener. The cancel is reported only to the global
                // login callback, and only if one is registered.
                if (SdkHolder.getLoginCallback() != null) {
                    SdkHolder.getLoginCallback().onLoginFail(getContext().getString(R.string.ujoy_string_user_cancel));
                }
                // Runs whether or not a login callback exists, so the panel closes on decline in
                // either case.
                dismiss();
            }
        });

        findViewById(R.id.ujoy_agreen_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgree();
                }
                dismiss();
            }
        });

        // 1：用户协议，2：隐私政策
        findViewById(R.id.ujoy_agreen_user_protocal).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenProtocol(1);
                }
            }
        });

        findViewById(R.id.ujoy_agreen_privacy_policy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenProtocol(2);
                }
            }
        });

    }

    /**
     * Accept and decline both end here; the document buttons never call it.
     */
    private void dismiss() {
        CheckUtils.removeView(this);
    }


    public interface AgreementListener {
        void onAgree();
        void onOpenProtocol(int type);
    }

}
