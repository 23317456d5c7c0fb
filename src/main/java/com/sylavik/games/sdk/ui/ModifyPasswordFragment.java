/*
 * Change-password form with old, new and repeat fields. On Finish, onClick checks that all three
 * are non-empty, that new matches repeat and that the new password has a valid format.
 * submitModify then sends old and new to the server. Progress goes to the ActionListener as codes
 * 9, 10 and 11.
 */
package com.sylavik.games.sdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.ApiRequests;
import com.sylavik.games.sdk.callback.ActionListener;
import com.sylavik.games.sdk.core.ErrorCodes;
import com.sylavik.games.sdk.core.RequestThrottle;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.CheckUtils;

public class ModifyPasswordFragment extends android.app.Fragment implements View.OnClickListener{
    /**
     * submitModify uses this without a null check, so setListener must be called before Finish can
     * be tapped.
     */
    private ActionListener listener;
    private EditText newPwdInput;
    private EditText againInput;
    private EditText oldPwdInput;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the Finish button is handled, and repeated taps on it are filtered by the throttle.
        if(id == R.id.ujoy_finish){
            if(RequestThrottle.isThrottled(id)){
                return;
            }
            // Checks run in order (empty fields, mismatch, format), and the first failure shows
            // its toast and stops; the old password is only checked for being non-empty.
            if(newPwdInput.getText().toString().trim().isEmpty() ||
                    oldPwdInput.getText().toString().trim().isEmpty() ||
                    againInput.getText().toString().trim().isEmpty()){
                CheckUtils.showToast(SdkHolder.getContext(),R.string.ujoy_string_modify_password_err);
            }else {
                if(!newPwdInput.getText().toString().trim().equals(againInput.getText().toString().trim())){
                    CheckUtils.showToast(SdkHolder.getContext(),R.string.ujoy_string_new_pwd_not_match);
                    return;
                }
                if(!CheckUtils.isValidPassword(newPwdInput.getText().toString().trim())){
                    CheckUtils.showToast(SdkHolder.getContext(),R.string.ujoy_string_pwd_format_err);
                    return;
                }
                submitModify();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView;
        contentView = inflater.inflate(R.layout.ujoy_fragment_modify_password,container,false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView smallTitle = view.findViewById(R.id.ujoy_small_title);
        smallTitle.setText(R.string.ujoy_string_modify_pwd);
        view.findViewById(R.id.ujoy_finish).setOnClickListener(this);
        againInput = view.findViewById(R.id.ujoy_modify_pwd_again);
        newPwdInput = view.findViewById(R.id.ujoy_modify_new);
        oldPwdInput = view.findViewById(R.id.ujoy_modify_old);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
    private void submitModify(){
        // Code 9 is sent before the request and code 10 after either reply; code 11 follows only a
        // success, after the toast.
        listener.onAction(9);
        // The values are read from the fields again at submit time and trimmed the same way as in
        // validation.
        ApiRequests.changePassword(oldPwdInput.getText().toString().trim(), newPwdInput.getText().toString().trim(), new ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                listener.onAction(10);
                CheckUtils.showToast(SdkHolder.getContext(),R.string.ujoy_string_modify_success);
                listener.onAction(11);
            }

            @Override
            public void onFailure(Throwable err, int errorCode) {
                listener.onAction(10);
                // The app context serves the text even when the screen is gone.
                CheckUtils.showToast(SdkHolder.getContext(), ErrorCodes.toMessageResId(errorCode));
            }
        });
    }
}
