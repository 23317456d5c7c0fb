/*
 * Entry screen listing the ways to sign in. Each button reports through the AccountCallback.
 * Twitter and Google start a third-party login by numeric type, the bind code and account buttons
 * ask for their own screens, and close calls onCloseOrBack(true). Google, Twitter and account
 * buttons are hidden when their channel is closed, while the bind code button is always shown.
 */
package com.sylavik.games.sdk.ui;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.callback.SdkCallbacks.AccountCallback;
import com.sylavik.games.sdk.core.RequestThrottle;
import com.sylavik.games.sdk.util.CheckUtils;

/*
 * Login account options
 * */
public class LoginHomeFragment extends Fragment implements View.OnClickListener {
    private AccountCallback listener;

    public void setListener(AccountCallback listener) {
        this.listener = listener;
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView;
        contentView = inflater.inflate(R.layout.ujoy_fragment_login_home, container, false);
        TextView ujoyButton = contentView.findViewById(R.id.ujoy_login_ujoy);
        ujoyButton.setOnClickListener(this);
        TextView twitterButton = contentView.findViewById(R.id.ujoy_login_twitter);
        twitterButton.setOnClickListener(this);
        TextView googleButton = contentView.findViewById(R.id.ujoy_login_google);
        TextView tv_bindCode = contentView.findViewById(R.id.ujoy_login_bindcode);
        tv_bindCode.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        // The font is loaded from the app's assets only while an activity is attached; otherwise
        // the buttons keep their default typeface.
        if(getActivity() != null){
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Medium.ttf");
            googleButton.setTypeface(typeface);
            ujoyButton.setTypeface(typeface);
            twitterButton.setTypeface(typeface);
            tv_bindCode.setTypeface(typeface);
        }
        // Each entry is hidden when its channel is closed for login;
        // BindOtherFragment applies the same checks to its list.
        if (CheckUtils.isChannelDisabled(ApiUrls.getCloseLoginChannels(), "google")) {
            googleButton.setVisibility(View.GONE);
        }
        if (CheckUtils.isChannelDisabled(ApiUrls.getCloseLoginChannels(), "ujoy")) {
            ujoyButton.setVisibility(View.GONE);
        }
        if (CheckUtils.isChannelDisabled(ApiUrls.getCloseLoginChannels(), "twitter")) {
            twitterButton.setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.ujoy_title_back).setOnClickListener(this);

        ImageView imageView=contentView.findViewById(R.id.ujoy_title_close);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener every tap is ignored before the throttle is consulted.
        if(listener == null){
            return;
        }
        // The throttle is checked by view id before any dispatch, so it applies to each button,
        // close included.
        if(RequestThrottle.isThrottled(id)){
            return;
        }
        if(id == R.id.ujoy_login_twitter){
            // Login types match the bind types used in BindOtherFragment: twitter 3, google 2.
            listener.onThirdPartyLogin(3);
        }
        if(id == R.id.ujoy_login_google){
            listener.onThirdPartyLogin(2);
        }
        if(id == R.id.ujoy_login_bindcode){
            listener.onShowBindCodeLogin();
        }
        if(id == R.id.ujoy_login_ujoy){
            listener.onShowAccountLogin();
        }
        if (id == R.id.ujoy_title_close) {
            listener.onCloseOrBack(true);
        }
    }
}
