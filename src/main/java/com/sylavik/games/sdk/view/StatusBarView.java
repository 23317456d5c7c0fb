/*
 * A blank view whose height is forced to the system status bar height. Its background is black
 * below Lollipop and the title background color from Lollipop on.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.util.AppUtils;

public class StatusBarView extends View {

    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.setBackgroundColor(context.getResources().getColor(R.color.ujoy_color_black));
        }else{
            this.setBackgroundColor(context.getResources().getColor(R.color.ujoy_color_title_bg));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec passes through unchanged, while the height becomes an EXACTLY spec of the
        // status bar height, so any layout_height given in XML is ignored.
        int statusBarHeight = AppUtils.getStatusBarHeight(getContext().getApplicationContext());
        int heightSize = MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSize);
    }

}
