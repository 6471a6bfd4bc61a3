/*
 * Shows one web page in a WebView, taking its title and URL from the intent. A wait dialog is
 * shown before loading and is dismissed when the page finishes. When no title was passed, the
 * page's own title fills the title bar.
 */
package com.quaviro.starpic.activity.lick;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaviro.starpic.R;
import com.quaviro.starpic.activity.BaseActivity;
import com.quaviro.starpic.dialog.DialogWait;
import com.quaviro.starpic.view.YytStarpicTitle;

/**
 * @package com.quaviro.starpic.activity.lick
 * @Description: Web页面
 */
public class WebActivity extends BaseActivity {

    public static final String WEB_TITLE = "title";
    /**
     * Callers put the URL under this key, whose value is "id".
     */
    public static final String WEB_URL = "id";

    private String title;
    private String url;
    private DialogWait wait;

    private YytStarpicTitle mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
    }

    private void init() {
        title = getIntent().getStringExtra(WEB_TITLE);
        url = getIntent().getStringExtra(WEB_URL);
    }

    @JavascriptInterface
    private void initView() {
        setContentView(R.layout.activity_web);

        // Shown before the page starts loading; onPageFinished below dismisses it.
        showLoadingDialog();

        setTitleBar();

        final WebView wv_rule = (WebView) findViewById(R.id.wv_web);
        WebSettings settings = wv_rule.getSettings();
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:34.0) Gecko/20100101 Firefox/34.0"); // 设置伪装头
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources whenever they exist, even expired ones,
        // and goes to the network only otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        wv_rule.requestFocus();
        wv_rule.setLongClickable(true);
        wv_rule.setHorizontalScrollBarEnabled(false);
        wv_rule.setHorizontalScrollbarOverlay(true);

        wv_rule.loadUrl(url);
        wv_rule.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Makes the WebView visible once a page has finished loading, together with
                // closing the dialog.
                wv_rule.setVisibility(View.VISIBLE);
                dismissLoadingDialog();
            }
        });

        wv_rule.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only an empty or missing intent title is replaced by the page title; a title
                // that was passed in stays.
                if (TextUtils.isEmpty(WebActivity.this.title)) {
                    mTitleBar.setTitleText(title);
                }
            }
        });
    }

    private void showLoadingDialog() {
        // The dialog is created once and reused on later calls.
        if (wait == null) {
            wait = new DialogWait(this);
        }
        wait.show();
    }

    private void dismissLoadingDialog() {
        if (wait != null) {
            wait.dismiss();
        }
    }


    private void setTitleBar() {
        mTitleBar = getTitleBar();
        // A null title shows as empty text until onReceivedTitle fills it in.
        mTitleBar.setTitleText(title == null ? "" : title);
        mTitleBar.setLeftImageAndClick(R.drawable.login_back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
