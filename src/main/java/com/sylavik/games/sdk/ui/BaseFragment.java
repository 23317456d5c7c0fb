/*
 * Shared base for the account screens. It holds the input and title views found by initViews and
 * turns clicks on close and back into AccountCallback.onCloseOrBack, with true for close and false
 * for back. Subclasses call initViews from onCreateView and call super.onClick before their own
 * handling.
 */
package com.sylavik.games.sdk.ui;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.callback.SdkCallbacks.AccountCallback;

public class BaseFragment extends Fragment implements View.OnClickListener {
    protected AccountCallback listener;
    protected EditText emailInput;
    protected EditText pwdInput;
    protected EditText pwdAgainInput;
    protected TextView smallTitle;

    public void setListener(AccountCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both ids are tested one after the other; a click on any other id does nothing here.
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
    }

    protected void initViews(View parent) {
        smallTitle = parent.findViewById(R.id.ujoy_small_title);
        emailInput = parent.findViewById(R.id.ujoy_input_email);
        View backView = parent.findViewById(R.id.ujoy_title_back);
        // Only the back button is wired here. A subclass must set the close button's listener
        // itself, as RegisterFragment does.
        backView.setOnClickListener(this);

        pwdInput = parent.findViewById(R.id.ujoy_input_pwd);
        pwdAgainInput = parent.findViewById(R.id.ujoy_input_pwd_again);
    }
}
