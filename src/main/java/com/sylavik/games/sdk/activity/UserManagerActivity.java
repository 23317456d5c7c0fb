/*
 * Hosts account management screens. The intent action picks the modify-password or bind fragment,
 * and the fragments report back through onAction with integer codes. Those codes open further
 * screens, start a third-party login, toggle the loading layer or finish the activity. Fragment
 * screens share one container swapped by showFragment, while the email bind screen is a LoginView
 * laid over the whole content.
 */
package com.sylavik.games.sdk.activity;

import android.animation.LayoutTransition;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.callback.ActionListener;
import com.sylavik.games.sdk.callback.CloseCallback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.core.ErrorCodes;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.PayConstants;
import com.sylavik.games.sdk.core.RequestThrottle;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.login.LoginCallback;
import com.sylavik.games.sdk.ui.BindFragment;
import com.sylavik.games.sdk.ui.BindOtherFragment;
import com.sylavik.games.sdk.ui.ModifyPasswordFragment;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.view.LoginView;

public class UserManagerActivity extends BaseActivity implements ActionListener {
    /**
     * These tags identify which fragment sits in the container. handleBack reads the current tag
     * to choose between returning to the bind screen and finishing.
     */
    private final String bindTag = "bind";
    private final String bindCodeTag = "bindcode";
    private final String modifyPwdTag = "modify_pwd";
    private ImageView backButton;
    private View loadingView;

    private FragmentManager fragmentManager;

    /**
     * Set by showLoading and cleared by hideLoading; while true, handleBack ignores back presses.
     */
    private boolean loading;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Third-party logins started by startLogin return their results here, so LoginManager has
        // to receive them to complete the login.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ujoy_activity_user_manager);
        fragmentManager = getFragmentManager();
        backButton = findViewById(R.id.ujoy_title_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        loadingView = findViewById(R.id.ujoy_loading_layout);
        // Animates size changes of the container's children; this transition type needs API 16 or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RelativeLayout ll_container = findViewById(R.id.ujoy_manager_container);
            ll_container.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
        handleIntent();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so third-party login state and request throttling do not carry
        // over to the next opening.
        LoginManager.getInstance().releaseThirdPartyLogin();
        RequestThrottle.reset();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and always consumed, so the default finish never runs from
        // this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Nothing happens if this instance is already added or a fragment with the same tag is
        // present, so repeated calls do not stack screens.
        if (fragment.isAdded() || fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        transaction.replace(R.id.ujoy_fragment_user_root, fragment, tag);
        // Allowing state loss lets the commit run after state has been saved. Executing pending
        // transactions at once makes the new fragment visible to findFragmentById in handleBack
        // straight away.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            switch (action) {
                case PayConstants.ACTION_MODIFY_PWD:
                    showModifyPwdFragment();
                    break;
                case PayConstants.ACTION_BIND:
                    showBindFragment();
                    break;
                default:
                    break;
            }
        }
    }

    private void showBindCodeFragment() {
        BindFragment fragment = new BindFragment();
        fragment.setBindListener(this);
        showFragment(fragment, bindCodeTag);
    }

    private void showBindView() {
        // Without a login result nothing is shown, and an account that already has an email only
        // gets a toast.
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        if (loginResult == null) {
            return;
        }
        String email = loginResult.getEmail();
        if (!TextUtils.isEmpty(email)) {
            CheckUtils.showToast(getApplicationContext(), R.string.ujoy_string_user_has_bound);
            return;
        }

        LoginView loginView = (LoginView) View.inflate(this, R.layout.ujoy_view_login_root,
                null);
        loginView.setBackgroundColor(getResources().getColor(R.color.ujoy_color_dialog_translucent));
        loginView.setActionType(PayConstants.ACTION_BIND_UJOY);
        loginView.setCloseCallback(new CloseCallback() {
            @Override
            public void onClose() {
                finish();
            }
        });
        // The view sits on top of the existing content rather than in the fragment container, so
        // handleBack never sees it. Closing it finishes the whole activity.
        addContentView(loginView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void showBindFragment() {
        BindOtherFragment fragment = new BindOtherFragment();
        fragment.setListener(this);
        showFragment(fragment, bindTag);
    }

    private void showLoading() {
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showModifyPwdFragment() {
        ModifyPasswordFragment fragment = new ModifyPasswordFragment();
        fragment.setListener(this);
        showFragment(fragment, modifyPwdTag);
    }

    private void startLogin(int type) {
        LoginManager.getInstance().thirdPartyLoginWithCallback(this,
                type, true,
                new LoginCallback() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onLoginSuccess(LoginResult info) {
                        hideLoading();
                        CheckUtils.showToast(SdkHolder.getContext(),
                                R.string.ujoy_string_success);
                        finish();
                    }

                    @Override
                    public void onLoginError(int errorCode, String msg) {
                        hideLoading();
                        // A positive error code is mapped to a localized message, while zero or
                        // negative codes keep the message supplied. The text is shown and also
                        // reported to the registered login callback as a bind failure.
                        if (errorCode > 0) {
                            msg = getString(ErrorCodes.toMessageResId(errorCode));
                        }
                        CheckUtils.showToast(getApplicationContext(), msg);
                        if(SdkHolder.getLoginCallback() != null) {
                            SdkHolder.getLoginCallback().onBindFail(msg);
                        }
                    }
                });
    }

    private void hideLoading() {
        loading = false;
        loadingView.setVisibility(View.GONE);
    }

    private void handleBack() {
        if (loading) {
            // do nothing if we are loading.
            return;
        }
        Fragment next = null;
        String tag = null;
        // Only the bind-code screen steps back: its verify view is dismissed and a new bind
        // fragment replaces it, since replace removed the earlier one and freed its tag. Any other
        // screen, or an empty container, finishes the activity.
        if (fragmentManager.findFragmentById(R.id.ujoy_fragment_user_root) != null) {
            Fragment current = fragmentManager.findFragmentById(R.id.ujoy_fragment_user_root);
            tag = current.getTag();
            if (bindCodeTag.equals(tag)) {
                next = fragmentManager.findFragmentByTag(tag);
                ((BindFragment) next).dismissVerifyView();
                showBindFragment();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onAction(int action) {
        // Codes 7 open the email bind overlay, 8 password change and 5 the bind-code screen. Codes
        // 2 and 3 start a third-party login of that type. Codes 9 and 10 show and hide loading, 11
        // finishes, and any other code is ignored.
        switch (action) {
            case 7:
                showBindView();
                break;
            case 8:
                showModifyPwdFragment();
                break;
            case 5:
                showBindCodeFragment();
                break;
            // third-party login types
            case 2:
            case 3:
                startLogin(action);
                break;
            case 9:
                showLoading();
                break;
            case 10:
                hideLoading();
                break;
            case 11:
                finish();
                break;
            default:
                break;
        }
    }
}
