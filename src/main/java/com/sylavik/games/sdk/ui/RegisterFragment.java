/*
 * Email registration screen, also used in a bind mode. setMode must be called before the view is
 * created, because onCreateView reads mode to choose a layout. The normal layout shows the title
 * row, the agreement row and the register text; the bind layout hides both rows and shows the bind
 * text. onClick lets BaseFragment handle close and back first. It then checks email, password and
 * repeated password in that order before calling AccountCallback.onRegister; the agreement link
 * calls onShowAgreement.
 */
package com.sylavik.games.sdk.ui;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.core.PayConstants;
import com.sylavik.games.sdk.core.RequestThrottle;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.CheckUtils;

public class RegisterFragment extends BaseFragment {
    /**
     * Compared with PayConstants.FLAG_BIND and FLAG_NORMAL. Any other value, including the unset
     * default, keeps the layout's own visibility and text.
     */
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        super.onClick(v);
        // super.onClick has already handled close and back. Without a listener, register and
        // agreement clicks are ignored, with no checks and no toast.
        if (listener == null) {
            return;
        }

        if (id == R.id.ujoy_regiter) {
            if (RequestThrottle.isThrottled(id)) {
                return;
            }
            String email = emailInput.getText().toString().trim();
            String pwd = pwdInput.getText().toString().trim();
            String pwdAgain = pwdAgainInput.getText().toString().trim();


            // The first failing check shows its toast and stops. For example, a valid email with a
            // bad password shows only the password message, and a mismatch is reported only when
            // both earlier checks pass.
            if (!CheckUtils.isValidEmail(email)) {
                CheckUtils.showToast(SdkHolder.getContext(), R.string.ujoy_string_err_email_format_err);
                return;
            }
            if (!CheckUtils.isValidPassword(pwd)) {
                CheckUtils.showToast(SdkHolder.getContext(), R.string.ujoy_string_pwd_format_err);
                return;
            }
            if (!pwd.equals(pwdAgain)) {
                CheckUtils.showToast(SdkHolder.getContext(), R.string.ujoy_string_pwd_not_match);
                return;
            }

            // The fields are read and trimmed again, which gives the same values that were just
            // checked.
            listener.onRegister(emailInput.getText().toString().trim(), pwdInput.getText().toString().trim());
        }

        if (id == R.id.ujoy_protocal) {
            if (RequestThrottle.isThrottled(id)) {
                return;
            }
            //打开协议页面
            listener.onShowAgreement();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ujoy_fragment_register, container, false);
        super.initViews(view);
        // commitView and registerTextView are the same ujoy_regiter view, so its listener is set
        // twice.
        View commitView = view.findViewById(R.id.ujoy_regiter);
        commitView.setOnClickListener(this);

        smallTitle.setText(R.string.ujoy_string_register_account);
        ImageView backView = view.findViewById(R.id.ujoy_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        ImageView closeView = view.findViewById(R.id.ujoy_title_close);
        closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(this);
        View titleRl = view.findViewById(R.id.ujoy_small_title_rl);

        CheckBox checkBox = view.findViewById(R.id.ujoy_login_agree);
        // An empty StateListDrawable removes the default check box image.
        checkBox.setButtonDrawable(new StateListDrawable());
        final TextView registerTextView = view.findViewById(R.id.ujoy_regiter);
        registerTextView.setOnClickListener(this);
        RelativeLayout agreenRl = view.findViewById(R.id.ujoy_agreen_rl);
        // The box starts checked, so register is enabled at first, and unchecking it disables
        // register through the listener below. In bind mode the row is hidden and the box stays
        // checked.
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                registerTextView.setEnabled(isChecked);
            }
        });
        View protocol = view.findViewById(R.id.ujoy_protocal);
        protocol.setOnClickListener(this);

        // 验证手机号的界面隐藏同意协议
        if (mode == PayConstants.FLAG_BIND) {
            titleRl.setVisibility(View.GONE);
            agreenRl.setVisibility(View.GONE);
            registerTextView.setText(R.string.ujoy_string_regist_bind);
        } else if(mode == PayConstants.FLAG_NORMAL) {
            titleRl.setVisibility(View.VISIBLE);
            agreenRl.setVisibility(View.VISIBLE);
            registerTextView.setText(R.string.ujoy_string_regist);
        }

        return view;
    }
}
