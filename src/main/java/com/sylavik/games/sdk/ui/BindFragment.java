/*
 * Screen for binding a bind code to the current account. A tap on the submit view is throttled and
 * the code is checked in submitBind. A HintDialog overlay is then added to the activity, and only
 * its confirm runs doBind. doBind calls ApiRequests.loginWithAccount and, on success, saves the
 * result with the code attached through LoginManager. Progress is reported to the optional
 * bindListener as action codes.
 */
package com.sylavik.games.sdk.ui;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.ApiRequests;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.ActionListener;
import com.sylavik.games.sdk.core.ErrorCodes;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.RequestThrottle;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.view.HintDialog;

public class BindFragment extends Fragment {
    /**
     * The overlay now shown, kept so that dismissVerifyView can remove it; it is null before the
     * first submit and after a dismissal.
     */
    private HintDialog verifyView;
    private ActionListener bindListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ujoy_fragment_bind_bindcode, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        TextView smallTitle = root.findViewById(R.id.ujoy_small_title);
        smallTitle.setText(R.string.ujoy_string_usermanger_bind);
        final TextView bindTextView = root.findViewById(R.id.ujoy_publish);
        final EditText uidInput = root.findViewById(R.id.ujoy_uid);
        final EditText codeInput = root.findViewById(R.id.ujoy_code);

        TextView hintTextView = root.findViewById(R.id.ujoy_bindcode_hint);
        // From Android N on, the Html.fromHtml overload that takes flags is used; older versions
        // have only the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            hintTextView.setText(Html.fromHtml(getString(R.string.ujoy_string_bindcode_hint), Html.FROM_HTML_MODE_LEGACY));

        } else {
            hintTextView.setText(Html.fromHtml(getString(R.string.ujoy_string_bindcode_hint)));
        }

        bindTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RequestThrottle.isThrottled(v.getId())) {
                    return;
                }
                String uid = uidInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                submitBind(uid, code);
            }
        });

        // For an account login, the uid is filled from the open id and locked with TYPE_NULL. If a
        // bind code is already stored, the code is also filled and locked and the submit view is
        // hidden; otherwise submit is shown. For other logins both fields stay editable.
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        if (loginResult != null && loginResult.isAccountLogin()) {
            uidInput.setText(loginResult.getOpenId());
            uidInput.setInputType(InputType.TYPE_NULL);
            if (!TextUtils.isEmpty(loginResult.getBindCode())) {
                codeInput.setText(loginResult.getBindCode());
                codeInput.setInputType(InputType.TYPE_NULL);
                bindTextView.setVisibility(View.GONE);
            } else {
                bindTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showVerifyView(String uid, String code) {
        if (getActivity() == null) {
            return;
        }
        // The overlay captures uid and code at submit time, so onConfirm binds exactly those
        // values even if the fields change later. onCancel does nothing here.
        verifyView = new HintDialog(getActivity(), code, HintDialog.TYPE_BIND_CODE, new HintDialog.HintDialogCallback() {
            @Override
            public void onConfirm() {
                BindFragment.this.doBind(uid, code);
            }

            @Override
            public void onCancel() {

            }
        });
        // Match-parent params make the overlay cover the whole content area of the activity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        if (getActivity() != null) {
            getActivity().addContentView(verifyView, params);
        }
    }

    private void doBind(String uid, String code) {
        if (bindListener != null) {
            // Action code 9 is sent before the request. Code 10 follows on both success and
            // failure, and code 11 only on success.
            bindListener.onAction(9);
        }

        ApiRequests.loginWithAccount(true, false, uid, code, 5, new ApiCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (bindListener != null) {
                    bindListener.onAction(10);
                    bindListener.onAction(11);
                }
                // The submitted code is set on the result before it is saved. A later
                // onViewCreated then finds getBindCode non-empty and locks the form.
                result.setBindCode(code);
                LoginManager.getInstance().saveLoginResult(result);
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode) {
                if (bindListener != null) {
                    bindListener.onAction(10);
                }
                // The error code is mapped to a message that is shown, then passed to onBindFail
                // if a login callback is registered. The app context serves it even when the
                // screen is gone.
                String msg = SdkHolder.getContext().getString(ErrorCodes.toMessageResId(errorCode));
                CheckUtils.showToast(SdkHolder.getContext(), msg);
                if (SdkHolder.getLoginCallback() != null) {
                    SdkHolder.getLoginCallback().onBindFail(msg);
                }
            }
        });
    }

    public void setBindListener(ActionListener bindListener) {
        this.bindListener = bindListener;
    }

    private void submitBind(String uid, String bindCode) {
        // Only the bind code is checked here; the uid goes on as entered. The message shown is the
        // shared code-or-uid-empty text.
        if (TextUtils.isEmpty(bindCode)) {
            CheckUtils.showToast(SdkHolder.getContext(), R.string.ujoy_string_code_or_uid_empty);
            return;
        }

        if (!CheckUtils.isValidBindCode(bindCode)) {
            CheckUtils.showToast(SdkHolder.getContext(), R.string.ujoy_string_bindcode_contain_illegal_characters);
            return;
        }

        showVerifyView(uid, bindCode);
    }

    public void dismissVerifyView() {
        // Removes the overlay through CheckUtils.removeView and drops the reference, so the next
        // submit builds a new dialog.
        CheckUtils.removeView(verifyView);
        verifyView = null;
    }
}
