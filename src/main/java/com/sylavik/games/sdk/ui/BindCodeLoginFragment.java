/*
 * Screen for logging in with a uid and a bind code. onCreateView wires back, close and confirm to
 * this fragment. onClick reports back and close through onCloseOrBack (true for close), and checks
 * the two fields before passing them to AccountCallback.onBindCodeLogin.
 */
package com.sylavik.games.sdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.callback.SdkCallbacks.AccountCallback;
import com.sylavik.games.sdk.core.RequestThrottle;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.CheckUtils;

public class BindCodeLoginFragment extends Fragment implements View.OnClickListener {
    protected AccountCallback listener;

    private EditText uidInput;
    private EditText codeInput;

    public void setListener(AccountCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ujoy_title_close) {
            if (listener != null) {
                listener.onCloseOrBack(true);
            }
        }
        if (id == R.id.ujoy_title_back) {
            if (listener != null) {
                listener.onCloseOrBack(false);
            }
        }

        if (id == R.id.ujoy_confirm) {
            // Throttling is keyed by the confirm view id, so a tap that RequestThrottle rejects is
            // dropped before any check or toast.
            if (RequestThrottle.isThrottled(id)) {
                return;
            }
            String uid = uidInput.getText().toString().trim();
            String bindCode = codeInput.getText().toString().trim();
            // Both fields are trimmed first, so input of only spaces counts as empty: " 123 "
            // becomes "123", but "   " fails here.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(bindCode)) {
                CheckUtils.showToast(SdkHolder.getContext(), R.string.ujoy_string_code_or_uid_empty);
                return;
            }

            // The uid gets only the emptiness check, while the bind code must also pass
            // CheckUtils.isValidBindCode.
            if (!CheckUtils.isValidBindCode(bindCode)) {
                CheckUtils.showToast(SdkHolder.getContext(), R.string.ujoy_string_bindcode_contain_illegal_characters);
                return;
            }

            // Without a listener the input is still checked and toasts still show, but nothing is
            // sent.
            if (listener != null) listener.onBindCodeLogin(uid, bindCode);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ujoy_fragment_login_bindcode, container, false);
        TextView smallTitle = view.findViewById(R.id.ujoy_small_title);
        smallTitle.setText(R.string.ujoy_string_login_by_bindcode);
        ImageView backView = view.findViewById(R.id.ujoy_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        ImageView closeView = view.findViewById(R.id.ujoy_title_close);
        closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(this);

        View confirmView = view.findViewById(R.id.ujoy_confirm);
        confirmView.setOnClickListener(this);
        // uidInput and codeInput are only set here, so onClick depends on the view having been
        // created first.
        uidInput = view.findViewById(R.id.ujoy_uid);
        codeInput = view.findViewById(R.id.ujoy_code);

        return view;
    }
}
