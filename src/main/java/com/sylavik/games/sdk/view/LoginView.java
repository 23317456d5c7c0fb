/*
 * Hosts the SDK's login and bind flow as a view. Its content area swaps fragments (home, account
 * login, register, forgot password, bind-code login) through the Activity's FragmentManager. The
 * view is the AccountCallback those fragments call into. Attaching to a window clears any leftover
 * fragment, resets the close and success flags and picks the first screen from actionType, so
 * setActionType must come before attach. User input goes to a LoginPresenter, which answers
 * through onResult or onError. A success is handed to LoginManager and closes the view. If nothing
 * succeeded, finishLogin reports a cancel to the global login callback. The loading overlay and
 * the isLoading flag block repeat submissions.
 */
package com.sylavik.games.sdk.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.activity.UjoyProtocalActivity;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.CloseCallback;
import com.sylavik.games.sdk.callback.SdkCallbacks;
import com.sylavik.games.sdk.core.ErrorCodes;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.PayConstants;
import com.sylavik.games.sdk.core.RequestThrottle;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.login.LoginCallback;
import com.sylavik.games.sdk.login.LoginPresenter;
import com.sylavik.games.sdk.ui.BaseFragment;
import com.sylavik.games.sdk.ui.BindCodeLoginFragment;
import com.sylavik.games.sdk.ui.ForgotPasswordFragment;
import com.sylavik.games.sdk.ui.LoginFragment;
import com.sylavik.games.sdk.ui.LoginHomeFragment;
import com.sylavik.games.sdk.ui.RegisterFragment;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.util.PrefsHelper;

public class LoginView extends RelativeLayout implements SdkCallbacks.AccountCallback {

    /**
     * Created lazily in initByActionType and set to null in finishLogin, so each attach after a
     * close gets a new LoginPresenter.
     */
    private SdkCallbacks.StatusCallback presenter;
    /**
     * Set from actionType on attach and cleared by onShowAccountLogin. It decides the bind flag
     * sent with login and register requests, the register and login fragment modes, and whether
     * failures go to onBindFail or onLoginFail.
     */
    private boolean isBindMode;
    private String actionType;
    private CloseCallback closeCallback;
    private View loadingLayout;
    /**
     * Checked by onLogin, onBindCodeLogin and onRegister to drop a second submit while a request
     * is in flight. It is cleared by hideLoading.
     */
    private boolean isLoading;
    /**
     * Set by onResult just before finishLogin. It stops finishLogin from reporting a cancel after
     * a success seen by this view.
     */
    private boolean loginSucceeded;

    private FragmentManager fm;
    private final String HOME_TAG = "home";
    private final String LOGIN_TAG = "login";
    private final String REGIST_TAG = "regist";
    private final String FORGOT_TAG = "forgot";
    private final String BINDCODE_TAG = "bindcode";
    /**
     * Makes finishLogin run once per attach. It is reset in onAttachedToWindow.
     */
    private boolean mHasClose = false;

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * fm is assigned only here, and only for an Activity context. Every fragment method
     * dereferences fm, so the view needs an Activity context and one of the attribute
     * constructors.
     */
    public LoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof Activity) {
            fm = ((Activity) context).getFragmentManager();
        }
    }

    /**
     * Every show method builds a new fragment instance, so the tag lookup is what stops a change.
     * If the screen with that tag is already in the container (for example, register tapped
     * twice), nothing happens. executePendingTransactions applies the replace at once, so a later
     * findFragmentById in handleBack or onError sees the new screen. commitAllowingStateLoss
     * avoids an exception if the Activity has already saved its state.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        if (!fragment.isAdded() && fm.findFragmentByTag(tag) == null) {
            ft.replace(R.id.ujoy_fragment_login, fragment, tag);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    private void showHomeFragment() {
        LoginHomeFragment loginHomeFragment = new LoginHomeFragment();
        loginHomeFragment.setListener(this);
        showFragment(loginHomeFragment, HOME_TAG);
    }

    private void showForgotFragment() {
        BaseFragment forgotPasswordFragment = new ForgotPasswordFragment();
        forgotPasswordFragment.setListener(this);
        showFragment(forgotPasswordFragment, FORGOT_TAG);
    }

    private void showRegistFragment() {
        RegisterFragment registerFragment = new RegisterFragment();
        // Register inherits bind mode, so an account created from the bind flow is registered with
        // the bind flag.
        registerFragment.setMode(isBindMode ? PayConstants.FLAG_BIND : PayConstants.FLAG_NORMAL);
        registerFragment.setListener(this);
        showFragment(registerFragment, REGIST_TAG);
    }

    private void finishLogin() {
        // Runs once per attach. Later back presses or results do nothing, so the cancel callback
        // fires at most once.
        if (mHasClose) return;

        // The throttle is reset before teardown, so the next attach starts without earlier request
        // limits.
        RequestThrottle.reset();

        CheckUtils.removeView(this);
        mHasClose = true;
        // Removing the fragment here and again on attach ensures a re-shown view never displays a
        // stale screen.
        removeCurrentFragment();

        // Example: in plain login mode, the user presses close while LoginManager already holds a
        // logged-in result. isLoginSuccess is true, so no onLoginFail fires. In bind mode the same
        // state still yields onBindFail.
        LoginResult result = LoginManager.getInstance().getLoginResult();
        boolean isLoginSuccess = result != null && result.isLoggedIn();

        // Cancel is reported only when this view saw no success. Bind mode always reports
        // onBindFail; plain login reports onLoginFail when LoginManager holds no valid result.
        if (!loginSucceeded && (isBindMode || !isLoginSuccess) && SdkHolder.getLoginCallback() != null) {
            String text = getContext().getApplicationContext().getString(R.string.ujoy_string_user_cancel);
            if (isBindMode) {
                SdkHolder.getLoginCallback().onBindFail(text);
            } else {
                SdkHolder.getLoginCallback().onLoginFail(text);
            }
        }

        // Dropping the presenter makes the next attach build a new one.
        presenter = null;
    }

    private void removeCurrentFragment() {
        Fragment fragment = fm.findFragmentById(R.id.ujoy_fragment_login);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    /**
     * actionType must be set before attach. A switch on a null String throws NullPointerException,
     * and any other value leaves the container empty.
     */
    private void initByActionType() {
        if (presenter == null) presenter = new LoginPresenter(this);
        switch (actionType) {
            case PayConstants.ACTION_LOGIN:
                isBindMode = false;
                showHomeFragment();
                break;
            case PayConstants.ACTION_BIND_UJOY:
                isBindMode = true;
                showLoginFragment(PayConstants.FLAG_BIND);
                break;
        }
    }

    /**
     * Back moves one screen up. Home closes the flow. Login closes the flow in bind mode and
     * otherwise returns to home. Register and forgot password return to login in the current mode.
     * Bind-code returns to home. With no fragment shown, back does nothing. Example: in bind mode
     * on register, back shows bind login, and a second back calls finishLogin.
     */
    private void handleBack() {
        if (fm.findFragmentById(R.id.ujoy_fragment_login) != null) {
            switch (fm.findFragmentById(R.id.ujoy_fragment_login).getTag()) {
                case HOME_TAG:
                    finishLogin();
                    break;
                case LOGIN_TAG:
                    if (isBindMode) {
                        finishLogin();
                    } else {
                        showHomeFragment();
                    }
                    break;
                case REGIST_TAG:
                case FORGOT_TAG:
                    showLoginFragment(isBindMode ? PayConstants.FLAG_BIND : PayConstants.FLAG_NORMAL);
                    break;
                case BINDCODE_TAG:
                    showHomeFragment();
                    break;
            }
        }
    }

    @Override
    public void onShowBindCodeLogin() {
        BindCodeLoginFragment bindCodeLoginFragment = new BindCodeLoginFragment();
        bindCodeLoginFragment.setListener(this);
        showFragment(bindCodeLoginFragment, BINDCODE_TAG);
    }

    @Override
    public void onShowForgotPassword() {
        // Clears any overlay left from an earlier request before switching screens.
        hideLoading();
        showForgotFragment();
    }

    @Override
    public void showLoading() {
        isLoading = true;
        loadingLayout.setVisibility(VISIBLE);
    }

    /**
     * On ACTION_DOWN outside the focused EditText, this hides the keyboard and clears focus. The
     * event is still dispatched normally in every case, so the touch also reaches its target. The
     * cast requires an Activity context.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 隐藏键盘
            Activity activity = (Activity) getContext();
            View v = activity.getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();
                    // 通知系统焦点已改变
                    onWindowFocusChanged(true);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looked up on attach. showLoading and hideLoading dereference it, so they must not run
        // before the first attach.
        loadingLayout = findViewById(R.id.ujoy_loading_layout);
        // Clears a fragment left from an earlier attach before initByActionType shows the first
        // screen. The flags are reset so finishLogin can close this session too.
        removeCurrentFragment();
        mHasClose = false;
        loginSucceeded = false;
        initByActionType();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets isLoading on detach, so a request cut off by closing does not block input after
        // the next attach.
        hideLoading();
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setCloseCallback(CloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    @Override
    public void onLogin(String username, String password) {
        if (isLoading) return;
        // Empty username or password only shows a toast; no request is sent and no loading is
        // shown.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            showLoading();
            // Mode 4 is passed through as given. onResult checks the same value to decide whether
            // to save the account name.
            presenter.login(isBindMode, 4, username, password);
        } else {
            CheckUtils.showToast(getContext().getApplicationContext(), R.string.ujoy_string_login_empty_hint);
        }
    }

    @Override
    public void onBindCodeLogin(String uid, String bindCode) {
        if (isLoading) return;
        showLoading();
        // Bind-code login is always sent with the bind flag off.
        presenter.login(false, 5, uid, bindCode);
    }

    @Override
    public void onShowRegister() {
        showRegistFragment();
    }

    @Override
    public void hideLoading() {
        isLoading = false;
        loadingLayout.setVisibility(GONE);
    }

    private void showLoginFragment(int mode) {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setListener(this);
        loginFragment.setLoginType(mode);
        showFragment(loginFragment, LOGIN_TAG);
    }

    /**
     * For a mode-4 result, saves the result's email as the account name if the remember preference
     * is true, and saves an empty string otherwise. It sets loginSucceeded before finishLogin so
     * no cancel follows. Plain mode hands the result to LoginManager. Bind mode records it as a
     * bind result, shows a success toast and notifies closeCallback. Both modes then close.
     */
    @Override
    public void onResult(LoginResult result) {
        hideLoading();
        if (result.getMode() == 4) {
            boolean isRemember = PrefsHelper.getBoolean(getContext().getApplicationContext(), PayConstants.KEY_IS_REMEMBER);
            PrefsHelper.putString(getContext().getApplicationContext(), PayConstants.KEY_ACCOUNT_NAME, isRemember ? result.getEmail() : "");
        }
        loginSucceeded = true; // 记录：用户登录成功，标记后不再抛cancel
        if (!isBindMode) {
            LoginManager.getInstance().onLoginResult(result);
        } else {
            LoginManager.getInstance().onBindResult(result);
            CheckUtils.showToast(getContext().getApplicationContext(), R.string.ujoy_string_success);
            if (closeCallback != null) closeCallback.onClose();
        }
        finishLogin();
    }

    @Override
    public void onFindPasswordSuccess() {
        hideLoading();
        CheckUtils.showToast(getContext().getApplicationContext(), R.string.ujoy_string_find_password_success);
        // After a password reset the user lands on login in normal mode, even if bind mode was
        // active.
        showLoginFragment(PayConstants.FLAG_NORMAL);
    }

    /**
     * Opens the agreement page in a separate Activity with the URL in the "webUrl" extra; this
     * view stays attached underneath.
     */
    @Override
    public void onShowAgreement() {
        Activity activity = (Activity) getContext();
        Intent intent = new Intent(activity, UjoyProtocalActivity.class);
        intent.putExtra("webUrl", ApiUrls.getAgreementUrl());
        activity.startActivity(intent);
    }

    /**
     * Compares the touch point with the focused view's window rectangle using strict inequalities,
     * so a touch exactly on an edge counts as outside. Example: an EditText at (100, 200) sized
     * 300×50 spans x 100–400 and y 200–250; a touch at (50, 220) returns true. A null or
     * non-EditText focus returns false and leaves the keyboard alone.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Checks run in order. A guest restriction shows a toast only and fires no failure callback.
     * An account or password error while the bind-code screen is shown gets its own message. Any
     * other positive code is mapped to a string resource. Zero or negative codes show the server's
     * msg as given.
     */
    @Override
    public void onError(int code, String msg) {
        hideLoading();

        if (code == ErrorCodes.GUEST_RESTRICT_LOGIN) {
            CheckUtils.showToast(getContext().getApplicationContext(), ErrorCodes.toMessageResId(code));
            return;
        }

        if (code == ErrorCodes.ACCOUNT_OR_PWD_ERR) {
            if (fm.findFragmentById(R.id.ujoy_fragment_login) != null &&
                    fm.findFragmentById(R.id.ujoy_fragment_login).getTag() == BINDCODE_TAG) {
                showError(getContext().getApplicationContext().getString(R.string.ujoy_string_uid_bindcode_err_hint));
                return;
            }
        }

        if (code > 0) {
            showError(getContext().getApplicationContext().getString(ErrorCodes.toMessageResId(code)));
        } else {
            showError(msg);
        }
    }

    @Override
    public void onShowAccountLogin() {
        isBindMode = false;
        showLoginFragment(PayConstants.FLAG_NORMAL);
    }

    /**
     * The overlay appears when the third-party flow reports onStart. Success and error then run
     * through the same onResult and onError paths as account login, so bind handling and closing
     * behave alike.
     */
    @Override
    public void onThirdPartyLogin(int loginType) {
        LoginManager.getInstance().thirdPartyLoginWithCallback(getContext(), loginType, false, new LoginCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onLoginSuccess(LoginResult result) {
                onResult(result);
            }

            @Override
            public void onLoginError(int code, String message) {
                onError(code, message);
            }
        });
    }

    @Override
    public void onCloseOrBack(boolean close) {
        // true 时直接关闭登录页，否则回退一页
        if (close) {
            finishLogin();
        } else {
            handleBack();
        }
    }

    @Override
    public void onRegister(String username, String password) {
        if (isLoading) return;
        showLoading();
        presenter.register(username, password, isBindMode);
    }

    @Override
    public void onResetPassword(String userId, String password, String code) {
        showLoading();
        presenter.resetPassword(userId, password, code);
    }

    /**
     * Without a registered login callback, nothing is shown, not even a toast. Bind mode shows a
     * toast and fires onBindFail. Plain mode always shows a toast but fires onLoginFail only when
     * LoginManager holds no logged-in result. Example: a wrong password during re-login while
     * still logged in only shows a toast.
     */
    private void showError(String msg) {
        if (SdkHolder.getLoginCallback() != null) {
            LoginResult mResult = LoginManager.getInstance().getLoginResult();
            if (isBindMode) {
                CheckUtils.showToast(getContext().getApplicationContext(), msg);
                if (SdkHolder.getLoginCallback() != null) {
                    SdkHolder.getLoginCallback().onBindFail(msg);
                }
            } else {
                if (mResult != null && mResult.isLoggedIn()) {
                    CheckUtils.showToast(getContext().getApplicationContext(), msg);
                } else {
                    CheckUtils.showToast(getContext().getApplicationContext(), msg);
                    SdkHolder.getLoginCallback().onLoginFail(msg);
                }
            }
        }
    }
}
