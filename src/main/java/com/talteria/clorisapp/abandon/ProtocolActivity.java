/*
 * Shows the user agreement as HTML. initView builds a WebView in code, adds it to a container,
 * enables JavaScript and DOM storage with caching off, and requests the agreement text. On success
 * the text is rendered straight into the WebView. The WebView's pause and resume follow the
 * activity's, and onDestroy detaches it and tears it down before the activity itself is destroyed.
 */
package com.talteria.clorisapp.abandon;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.talteria.clorisapp.abandon.account.AccountApi;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.util.common.Logger;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.zhhjia.android.R;

public class ProtocolActivity extends BaseActivity {

    private WebView webView;

    private FrameLayout container;

    @Override
    protected int provideContentView() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        CustomAppBarLayout appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        appBar.setTitle("用户协议");
        appBar.setNavIcon(R.mipmap.ic_back);
        appBar.setNavClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        container = (FrameLayout) findViewById(R.id.container_protocol);
        // The WebView is built with the application context, not this activity, and sized to fill
        // the container.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new UrlWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        AccountApi.getAgreement()
                .compose(this.<String>bindToLifecycle())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The fetched HTML string is rendered directly, with an HTML MIME type
                        // that declares UTF-8.
                        webView.loadData(result, "text/html; charset=UTF-8", null);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failed request is only logged, which leaves the WebView blank.
                        Logger.error("BaseActivity", "throwable:" + throwable);
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        // The WebView is removed from its parent before stopLoading and destroy, since destroy
        // expects a detached view.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        container.removeAllViews();
        super.onDestroy();
    }

    /**
     * Loading the URL here and returning true keeps every link the page follows inside this same
     * WebView.
     */
    private class UrlWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
