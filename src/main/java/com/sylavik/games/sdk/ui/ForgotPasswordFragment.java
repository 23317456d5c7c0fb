/*
 * Runs password recovery in two stages on one screen. In the code stage the player enters an email
 * and asks the server to mail a code, and a 30-second countdown keeps the send button disabled.
 * Continue checks only that the email and code are non-empty, then switches to the reset stage.
 * There the new password is typed twice, checked for a match and for format, and passed with the
 * email and code to the listener's onResetPassword. codeStage records which stage is shown, and
 * back in the reset stage returns to the code stage instead of leaving.
 */
package com.sylavik.games.sdk.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.ApiRequests;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.core.ErrorCodes;
import com.sylavik.games.sdk.core.RequestThrottle;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.CheckUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * password retrieval
 * */
public class ForgotPasswordFragment extends BaseFragment {
    private EditText codeInput;
    private TextView submitButton;
    private CountDownTimer countDownTimer;
    private TextView hintText;
    private ViewStub resetStageStub;
    /**
     * True while the email/code stage is shown, false in the new-password stage; only
     * showCodeStage and showResetStage change it, and onClick reads it for both back and continue.
     */
    private boolean codeStage;
    private RelativeLayout sendCodeLayout;
    private ImageView closeButton;
    private TextView getCodeButton;
    /**
     * Kept so the password fields inside the stub can be looked up later, when the reset stage is
     * first shown after onCreateView has returned.
     */
    private View rootView;
    private ImageView backButton;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        /**
         * If the clicked button is the return button, then we must return at this time
         * */
        if(v.getId() == R.id.ujoy_title_back){
            // In the reset stage, back only switches to the code stage and returns before
            // super.onClick; in the code stage it falls through to the base handler at the end.
            if(!codeStage){
                showCodeStage();
                return;
            }
        }
        // With no listener, every click except back in the reset stage stops here, and the base
        // handler is not reached either.
        if(listener == null){
            return;
        }
        if(id == R.id.ujoy_getcode){
            if(RequestThrottle.isThrottled(id)){
                return;
            }
            String email = emailInput.getText().toString().trim();
            if(!CheckUtils.isValidEmail(email)){
                CheckUtils.showToast(SdkHolder.getContext(),R.string.ujoy_string_err_email_format_err);
            }else {
                // Disabled before the request so it cannot be tapped again while waiting; it comes
                // back on failure, or when the countdown finishes after a success.
                getCodeButton.setEnabled(false);
                listener.showLoading();
                HashMap<String,String> params = new HashMap<>();
                params.put("email",email);
                params.put("locale", AppUtils.getLocale(SdkHolder.getContext()));
                params.put("gameId", SdkHolder.getConfig().gameId);
                ApiRequests.postRequest(ApiUrls.getForgetMailUrl(), params, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        listener.hideLoading();
                        // The email is read from the field again when the reply arrives, so an
                        // edit made while waiting shows up in the hint.
                        hintText.setText(String.format(SdkHolder.getContext().getString(R.string.ujoy_string_verify_email_hint),emailInput.getText().toString().trim()));
                        hintText.setVisibility(View.VISIBLE);
                        // The button stays disabled through the countdown and is re-enabled only
                        // in onFinish.
                        startCountdown();
                        CheckUtils.showToast(SdkHolder.getContext(),R.string.ujoy_string_email_code_send_success);
                    }

                    @Override
                    public void onFailure(Throwable err, int errorCode) {
                        listener.hideLoading();
                        getCodeButton.setEnabled(true);
                        CheckUtils.showToast(SdkHolder.getContext(),ErrorCodes.toMessageResId(errorCode));
                    }
                });
            }
        }
        /**
         * {
         * Step 1
         * Check if the interface can be clicked twice at the same time
         * if  true
         *       Indicates that the user presses quickly and is ignored
         * else
         *      Indicates that the user has pressed normally
         * Step 2
         * If  true
         *      Indicates that we are currently in the phase of verifying the validity of the account and verification code content
         * else
         *      Indicates that we are currently in the stage of setting a new password
         *
         * }
         * */
        if(id == R.id.ujoy_continue){
            if(RequestThrottle.isThrottled(id)){
                return;
            }
            if(codeStage){
                String code = codeInput.getText().toString().trim(),email = emailInput.getText().toString().trim();
                // The code is only checked for being non-empty here; it is sent later with the new
                // password through onResetPassword.
                if(code.isEmpty() || email.isEmpty()){
                    CheckUtils.showToast(SdkHolder.getContext(),R.string.ujoy_string_code_or_email_empty);
                    return;
                }else {
                     // The email and code are not stored here; both are read from their fields
                     // again when the new password is submitted.
                     showResetStage();
                }
            }else {
                String pwd = pwdInput.getText().toString().trim(),pwdAgain = pwdAgainInput.getText().toString().trim();
                // The match is checked before the format, so a mismatch gets its own message even
                // when both entries are also badly formatted.
                if(!pwd.equals(pwdAgain)){
                    CheckUtils.showToast(SdkHolder.getContext(),R.string.ujoy_string_pwd_not_match);
                    return;
                }else {
                    if(!CheckUtils.isValidPassword(pwd)){
                        CheckUtils.showToast(SdkHolder.getContext(),R.string.ujoy_string_pwd_format_err);
                        return;
                    }else {
                        // The reset request itself is left to the listener; this fragment only
                        // supplies the trimmed email, new password and code.
                        listener.onResetPassword(emailInput.getText().toString().trim(),pwd,codeInput.getText().toString().trim());
                    }
                }
            }
        }
        // Clicks not returned from above reach the base handler last, including the close button,
        // which this method does not handle itself.
        super.onClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ujoy_fragment_forgot,container,false);
        // Runs before the inherited fields, such as smallTitle, are used further down.
        super.initViews(view);
        submitButton = view.findViewById(R.id.ujoy_continue);
        submitButton.setOnClickListener(this);
        hintText = view.findViewById(R.id.ujoy_forget_hint_after);
        codeInput = view.findViewById(R.id.ujoy_verification_code);
        // The hint stays hidden until a code has been sent successfully.
        hintText.setVisibility(View.GONE);
        resetStageStub = view.findViewById(R.id.ujoy_forget_second);
        sendCodeLayout = view.findViewById(R.id.ujoy_send_code_rl);
        //back button
        backButton = view.findViewById(R.id.ujoy_title_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // close button
        closeButton = view.findViewById(R.id.ujoy_title_close);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        //Send button
        getCodeButton = view.findViewById(R.id.ujoy_getcode);
        getCodeButton.setOnClickListener(this);
        smallTitle.setText(R.string.ujoy_string_forget_password);
        rootView = view;
        // The screen always opens in the code stage.
        showCodeStage();
        return  view;
    }

    @Override
    public void onDestroy() {
        // Stopping the timer keeps its ticks from writing to the button after the fragment is
        // destroyed.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
    /**
     * Start countdown
     * */
    private void startCountdown(){
       // Any earlier countdown is cancelled first, so two timers never write to the same button.
       if(countDownTimer != null){
           countDownTimer.cancel();
       }
       // Runs 30,000 ms with a tick every 1,000 ms; onTick gets the remaining milliseconds and
       // integer division cuts the fraction, so 29,990 ms shows as 29.
       countDownTimer = new CountDownTimer(30 * 1000,1 * 1000) {
            @Override
            public void onTick(long l) {
                int second = (int) (l/1000);
                getCodeButton.setText(second +"");
            }
            //Calling after counting
            @Override
            public void onFinish() {
              getCodeButton.setEnabled(true);
              getCodeButton.setText(R.string.ujoy_string_get_verification_code);
            }
       };
       countDownTimer.start();
    }

    /**
     * Show phase to set new password
     * */
    private void showResetStage(){
            codeStage = false;
            sendCodeLayout.setVisibility(View.GONE);
            // Making a ViewStub visible inflates its layout on the first call, so the password
            // fields only exist from this point, which is why they are looked up lazily below.
            resetStageStub.setVisibility(View.VISIBLE);
            //If it is not initialized, then retrieve it from the layout
            if(pwdInput == null){
                pwdInput = rootView.findViewById(R.id.ujoy_input_pwd);
            }
            //Same as above
            if(pwdAgainInput == null){
                pwdAgainInput = rootView.findViewById(R.id.ujoy_input_pwd_again);
            }
            //clear input box
            pwdInput.setText("");
            pwdAgainInput.setText("");

            submitButton.setText(R.string.ujoy_string_finish);
            hintText.setVisibility(View.GONE);
            smallTitle.setText(R.string.ujoy_string_set_new_pwd);
    }

    /**
     * Show the verification code phase and verify the validity of the account and verification code content
     * */
    private void showCodeStage(){
            codeStage = true;
            // The email and code fields keep their text, so returning from the reset stage does
            // not lose what was typed.
            resetStageStub.setVisibility(View.GONE);
            sendCodeLayout.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.ujoy_string_continue);
            smallTitle.setText(R.string.ujoy_string_forget_password);
    }
}
