/*
 * Keeps the soft keyboard tied to the focused EditText and locks each screen to the orientation it
 * started in. On each ACTION_DOWN, dispatchTouchEvent asks isTouchOutside whether the touch missed
 * the focused field. If so, it hides the keyboard and clears focus before normal dispatch.
 * onCreate fixes the orientation and passes it to OrientationUtils.
 */
package com.sylavik.games.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.sylavik.games.sdk.util.OrientationUtils;

/**
 * Base activity that applies orientation and touch-outside handling.
 *
 */
public class BaseActivity extends Activity {

    /**
     * Detect if touch event is outside of current EditText view.
     * @param v View
     * @param event Touch event
     * @return true if the touch is outside v
     */
    public boolean isTouchOutside(View v,MotionEvent event) {
        // Only a focused EditText counts; a null or any other view returns false, so no keyboard
        // handling happens.
        if (v == null || !(v instanceof EditText)) {
            return false;
        }

        int[] location = {
                0,0
        };
        // The bounds are the view's window position plus its size. The comparison is strict, so a
        // touch exactly on an edge counts as outside.
        v.getLocationInWindow(location);
        int left = location[0],top = location[1],bottom = top + v.getHeight(),right = left + v.getWidth();
        float x = event.getX(),y = event.getY();
        return !(x > left && x < right && y > top && y < bottom);
    }

    /**
     * 1.解决触摸EditText后，点击其他区域，关闭键盘的问题 2.触摸空白区域，拖动事件不再往下传递的问题
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v,ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    //处理失去焦点事件
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                    v.clearFocus();
                    onWindowFocusChanged(true);
                }
            }
            // ACTION_DOWN always goes through the standard dispatch after the keyboard check.
            return super.dispatchTouchEvent(ev);
        }
        // Other actions reach the window's views first and fall back to onTouchEvent only when
        // none consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The requested orientation copies the current configuration, so later rotation no longer
        // changes it. For example, a landscape start requests SCREEN_ORIENTATION_LANDSCAPE and
        // leaves isLandscape true.
        boolean isLandscape = true;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLandscape = false;
        }
        OrientationUtils.applyOrientation(this,isLandscape);
    }
}
