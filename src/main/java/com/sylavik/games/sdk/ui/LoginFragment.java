/*
 * Email/password login screen that also serves as the bind form, depending on the loginType set
 * before the view is built. onClick forwards login, forgot-password and register taps to the
 * inherited listener, and the eye icon switches the password between hidden and visible.
 * onViewCreated wires the views and adjusts labels and visibility to the mode. The remember
 * checkbox is saved to preferences on every change. In normal mode a saved account name fills the
 * email field only while that box is checked.
 */
package com.sylavik.games.sdk.ui;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.core.PayConstants;
import com.sylavik.games.sdk.core.RequestThrottle;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.PrefsHelper;

/*登录*/
public class LoginFragment extends BaseFragment{

    /**
     * Read only in onViewCreated, so setLoginType must be called before the view is created; a
     * value other than FLAG_BIND or FLAG_NORMAL leaves the layout's own defaults.
     */
    private int loginType;
    private boolean passwordVisible = false;
    private ImageView eyeImage;

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The base handler runs first for every click, even when no listener is set, unlike
        // ForgotPasswordFragment where it runs last.
        super.onClick(v);
        if(listener == null){
            return;
        }
        if(id == R.id.ujoy_login){
            // Only the login button is throttled; forgot, register and the eye toggle respond to
            // every tap.
            if(RequestThrottle.isThrottled(id)){
                return;
            }
            // Email and password are only trimmed here, with no format check, before they go to
            // the listener.
            listener.onLogin(emailInput.getText().toString().trim(),pwdInput.getText().toString().trim());
        }
        if(id == R.id.ujoy_forget_pwd){
            listener.onShowForgotPassword();
        }
        if(id == R.id.ujoy_goto_register){
            listener.onShowRegister();
        }
        if(id == R.id.ujoy_pwd_eye) {
            if (!passwordVisible) {
                // Each input type combines the variation with TYPE_CLASS_TEXT, because a variation
                // has no effect without its class.
                pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                eyeImage.setImageResource(R.drawable.ujoy_icon_eye_open);
                passwordVisible = true;
            } else {
                pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                eyeImage.setImageResource(R.drawable.ujoy_icon_eye_close);
                passwordVisible = false;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView;
        contentView = inflater.inflate(R.layout.ujoy_fragment_login, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.initViews(view);
        TextView loginButton,forgetPwdText,registerText,rememberText;
        CheckBox rememberBox;

        rememberBox = view.findViewById(R.id.ujoy_login_remember);
        //找到眼睛图标
        eyeImage = view.findViewById(R.id.ujoy_pwd_eye);
        eyeImage.setOnClickListener(this);


        // An empty StateListDrawable draws nothing, so the checkbox shows no box graphic while its
        // checked state still works.
        StateListDrawable stateListDrawable = new StateListDrawable();
        rememberBox.setButtonDrawable(stateListDrawable);
        // The saved state is applied before the change listener is attached, so this initial
        // setChecked does not write back to preferences.
        rememberBox.setChecked(PrefsHelper.getBoolean(SdkHolder.getContext(), PayConstants.KEY_IS_REMEMBER));
        rememberBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean(SdkHolder.getContext(), PayConstants.KEY_IS_REMEMBER, isChecked);
            }
        });

        rememberText = view.findViewById(R.id.ujoy_remeber_tv);
        //关闭按钮
        view.findViewById(R.id.ujoy_title_close).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ujoy_title_close).setOnClickListener(this);
        //后退按钮
        view.findViewById(R.id.ujoy_title_back).setOnClickListener(this);
        //登录按钮
        loginButton = view.findViewById(R.id.ujoy_login);
        loginButton.setOnClickListener(this);
        //忘记密码按钮
        forgetPwdText = view.findViewById(R.id.ujoy_forget_pwd);
        forgetPwdText.setOnClickListener(this);
        //注册跳转按钮
        registerText = view.findViewById(R.id.ujoy_goto_register);
        registerText.setOnClickListener(this);

        // The field starts hidden with the closed eye, matching passwordVisible's initial false.
        pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |InputType.TYPE_CLASS_TEXT);
        eyeImage.setImageResource(R.drawable.ujoy_icon_eye_close);
        view.findViewById(R.id.ujoy_title_back).setVisibility(View.VISIBLE);
        // Bind mode hides forgot-password and the remember controls, since only the login and
        // register labels change there.
        if (loginType == PayConstants.FLAG_BIND) {
            loginButton.setText(R.string.ujoy_string_usermanger_to_bind);
            forgetPwdText.setVisibility(View.GONE);
            rememberText.setVisibility(View.GONE);
            rememberBox.setVisibility(View.GONE);
            registerText.setText(R.string.ujoy_string_regist_bind);
        } else if (loginType == PayConstants.FLAG_NORMAL) {
            registerText.setText(R.string.ujoy_string_regist);
            loginButton.setText(R.string.ujoy_string_login);
            rememberBox.setVisibility(View.VISIBLE);
            forgetPwdText.setVisibility(View.VISIBLE);
            rememberText.setVisibility(View.VISIBLE);
            String userName = PrefsHelper.getString(SdkHolder.getContext(), PayConstants.KEY_ACCOUNT_NAME);
            // The stored name is used only when it is non-empty and the remember box, just loaded
            // from preferences, is checked.
            if (!TextUtils.isEmpty(userName) && rememberBox.isChecked()) {
                emailInput.setText(userName);
            }
        }
    }
}
