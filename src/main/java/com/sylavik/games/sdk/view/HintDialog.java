/*
 * Builds a prompt panel as a view rather than a dialog window. The constructor inflates one shared
 * layout into this FrameLayout and then, according to type, sets the title, the message text, the
 * button labels and the click handlers. Each button handler calls onConfirm or onCancel on the
 * callback, when there is one, and then dismiss, which passes this view to CheckUtils.removeView.
 * Two posted runnables adjust sizes after layout: one evens out the button heights for the
 * guest-switch prompt, and one caps the scrolling message area when the text wraps past five
 * lines. The message argument is used only by the announcement and bind-code types.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.util.CheckUtils;

public class HintDialog extends FrameLayout {

    /**
     * These are the values accepted by the constructor's type argument. A value matching none of
     * them keeps the inflated layout's default texts and sets no button listeners.
     */
    public static final int TYPE_ANNOUNCEMENT  = 0;
    public static final int TYPE_TOKEN_INVALID = 1;
    public static final int TYPE_GUEST_RESTRICT = 2;
    public static final int TYPE_GUEST_SWITCH = 3;
    public static final int TYPE_BIND_CODE = 4;

    /**
     * callback may be null, in which case every handler just dismisses. For every type the title
     * image is hidden and the text title is shown.
     */
    public HintDialog(@NonNull Context context, String message,int type, HintDialogCallback callback) {
        super(context);
        LayoutInflater li = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout as a child and returns this view, so
        // the lookups below search the inflated children.
        View mainView = li.inflate(R.layout.ujoy_dialog_hint, this);

        final TextView btnLeft = mainView.findViewById(R.id.ujoy_btn_left);


        mainView.findViewById(R.id.ujoy_dialog_title_iv).setVisibility(GONE);
        TextView tvTitle = mainView.findViewById(R.id.ujoy_dialog_title_tv);
        tvTitle.setVisibility(VISIBLE);

        final ImageView closeView = mainView.findViewById(R.id.ujoy_title_close);
        final TextView btnRight = mainView.findViewById(R.id.ujoy_btn_right);
        final TextView contentView = mainView.findViewById(R.id.ujoy_notice_content);
        // The close icon starts hidden and is shown only for TYPE_GUEST_SWITCH. Clicking it
        // dismisses the panel without calling either callback method.
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final ScrollView scrollView = mainView.findViewById(R.id.ujoy_scroll);
        // The announcement type has a single confirm button and shows message as plain text.
        if(type == HintDialog.TYPE_ANNOUNCEMENT){
            btnLeft.setVisibility(GONE);
            tvTitle.setText(R.string.ujoy_string_announcement);
            btnRight.setText(R.string.ujoy_string_confirm);
            btnRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null){
                        callback.onConfirm();
                    }
                    dismiss();
                }
            });
            contentView.setText(message);
        }else if(type == TYPE_GUEST_RESTRICT){
            contentView.setText(R.string.ujoy_string_guest_restrict_login_hint);
            tvTitle.setText(R.string.ujoy_string_information);
            btnLeft.setVisibility(GONE);
            btnRight.setText(R.string.ujoy_string_confirm);
            btnRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null){
                        callback.onConfirm();
                    }
                    dismiss();
                }
            });
        }else if (type == TYPE_TOKEN_INVALID) {
            contentView.setText(R.string.ujoy_string_token_invalid_hint);
            tvTitle.setText(R.string.ujoy_string_information);
            btnLeft.setText(R.string.ujoy_string_start_new_game);
            btnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null){
                        callback.onCancel();
                    }
                    dismiss();
                }
            });
            btnRight.setText(R.string.ujoy_string_inherit_data);
            btnRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null){
                        callback.onConfirm();
                    }
                    dismiss();
                }
            });
        }else if(type == TYPE_GUEST_SWITCH){
            closeView.setVisibility(VISIBLE);
            contentView.setText(R.string.ujoy_string_guest_switch_hint);
            btnLeft.setText(R.string.ujoy_string_switch);
            btnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null){
                        callback.onCancel();
                    }
                    dismiss();
                }
            });
            btnRight.setText(R.string.ujoy_string_usermanger_to_bind);
            btnRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null){
                        callback.onConfirm();
                    }
                    dismiss();
                }
            });
            // Posted so the line counts are read after the labels have been laid out; before that,
            // getLineCount returns 0. When the left label wraps to more lines than the right, the
            // right button is given the left button's pixel height so the two match.
            btnLeft.post(new Runnable() {
                @Override
                public void run() {
                    int lineCnt = btnLeft.getLineCount();
                    if(btnRight.getLineCount() < lineCnt){
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnRight.getLayoutParams();
                        // params is the same object that getLayoutParams returns, so the height
                        // set here is what setLayoutParams applies again, which triggers a new
                        // layout.
                        btnRight.getLayoutParams().height = btnLeft.getHeight();
                        btnRight.setLayoutParams(params);
                    }
                }
            });
            tvTitle.setText(R.string.ujoy_string_guest_login_hint);
        }else if(type == TYPE_BIND_CODE){
            // message is substituted into the format resource and the result is parsed as HTML, so
            // markup in either one is rendered as styled text. Flag 0 on API 24 and later is the
            // legacy mode, which matches the older single-argument call.
            String hint = String.format(context.getString(R.string.ujoy_string_bindcode_confirm_hint),message);
            Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(hint,0):Html.fromHtml(hint);
            contentView.setText(spanned);
            btnLeft.setText(R.string.ujoy_string_cancel);
            btnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null){
                        callback.onCancel();
                    }
                    dismiss();
                }
            });
            btnRight.setText(R.string.ujoy_string_information1);
            btnRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null){
                        callback.onConfirm();
                    }
                    dismiss();
                }
            });
            tvTitle.setText(R.string.ujoy_string_information);
        }
        // If the message wraps past five lines, the scroll view height is fixed at 120 dp, for
        // example 240 px at density 2.0, so longer text scrolls. At five lines or fewer the
        // inflated height is left unchanged.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if(contentView.getLineCount() > 5){
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)scrollView.getLayoutParams();
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    params.height = (int)(metrics.density * 120);
                    scrollView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * This class is a FrameLayout, not a Dialog, so removal is left to CheckUtils.removeView.
     */
    private void dismiss(){
        CheckUtils.removeView(this);
    }

    /**
     * In every type that wires both buttons, the right button fires onConfirm and the left fires
     * onCancel. The close icon fires neither.
     */
    public interface HintDialogCallback{
        void onConfirm();
        void onCancel();
    }
}
