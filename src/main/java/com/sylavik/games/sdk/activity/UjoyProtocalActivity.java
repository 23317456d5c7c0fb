/*
 * Shows a web page whose address arrives in the "webUrl" intent extra. A loading layer stays up
 * until the page finishes, and the page title then replaces the header icon. The back key and the
 * title back button both call navigateBack. It walks the WebView history and, once none is left,
 * destroys the WebView and finishes the activity.
 */
package com.sylavik.games.sdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.games.sdk.R;

/**
 * Activity for showing web-based protocal pages.
 *
 */
public class UjoyProtocalActivity extends BaseActivity {
    /**
     * Created in onCreate and destroyed by navigateBack, so it must not be touched after the
     * activity finishes.
     */
    private WebView webView;

    private View loadingView;

    /**
     * Back steps through the page history first; navigateBack finishes once there is none.
     */
    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ujoy_activity_protocal);
        ImageView iconView = findViewById(R.id.ujoy_title_iv);
        TextView titleTextView = findViewById(R.id.ujoy_title_tv);
        webView = findViewById(R.id.ujoy_webview);
        loadingView = findViewById(R.id.ujoy_loading_layout);
        ImageView backButton = findViewById(R.id.ujoy_title_back);
        // A missing webUrl key yields an empty string, which is still passed to loadUrl.
        String webUrl = getIntent().getExtras().getString("webUrl", "");
        // Shown before loading starts; onPageFinished hides it.
        loadingView.setVisibility(View.VISIBLE);
        webView.loadUrl(webUrl);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示
        WebSettings webSettings = webView.getSettings();

        // A wide viewport together with overview mode lets wide pages open scaled to the screen
        // width.
        webSettings.setUseWideViewPort(true);

        // 加载页面到其概览模式，当页面宽度大于屏幕宽度时，该WebView将页面缩小到适合屏幕宽度的尺寸。
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        // 告诉WebView是否应该使用其内置的缩放机制。
        webSettings.setBuiltInZoomControls(true);
        // 隐藏缩放控件，只保留触摸缩放
        webSettings.setDisplayZoomControls(false);

        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setAllowFileAccess(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        // This second call replaces the LOAD_CACHE_ELSE_NETWORK mode set above, so pages are
        // fetched without the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
                // This runs for every page that finishes, including ones reached through links.
                // Each time the loading layer is hidden and a non-empty title overwrites the
                // header text.
                loadingView.setVisibility(View.GONE);
                String title = webview.getTitle();
                // With an empty title the icon stays and the text view keeps its previous state.
                if (!TextUtils.isEmpty(title)) {
                    iconView.setVisibility(View.GONE);
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(title);
                }
            }
        });
    }

    public void navigateBack() {
        if (webView.canGoBack()) { // 表示按返回键 时的操作
            webView.goBack(); // 后退
        } else {
            // Child views are removed before destroy, and finish follows so the activity ends
            // without a live WebView.
            webView.removeAllViews();
            webView.destroy();
            finish();
        }

    }

}
