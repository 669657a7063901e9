/*
 * Shows a web page in a WebView, with the toolbar title and the URL taken from the launching
 * extras. onCreate sets the layout and calls initView, which turns on JavaScript, DOM storage and
 * file access, installs MyWebViewClient and loads the url. The client shows a loading indicator
 * when a page starts and hides it when the page finishes or an error is reported.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.widget.MilanixToolbar;
import com.ralrarix.android.VientianeSpace.R;
import com.nostra13.universalimageloader.utils.L;

@ContentView(R.layout.comm_webview)
public class CommRulesActivity extends MilanixActivity {
    private WebView webView;

    private MilanixToolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_webview);
        initView();
    }
    @Override
    protected void initView() {
        webView = findViewById(R.id.myWebView);
        toolBar = getToolBar();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("activityTitle");
            // The title is applied only when it is non-empty and a toolbar exists; otherwise the
            // toolbar keeps its current title.
            if(!TextUtils.isEmpty(title) && toolBar != null){
                toolBar.setTitle(title);
            }
        }
        WebSettings webSettings = webView.getSettings();
        /************** 设置支持javascript脚本 ****************/
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // The client is installed before loadUrl so that the first page's start and finish also
        // drive the loading indicator.
        webView.setWebViewClient(new MyWebViewClient());
        String urlStr = bundle.getString("url");
        webView.loadUrl(urlStr);

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msgStr, JSONObject msgObject) {

    }

    /************** 内部类 WebViewClient ****************/
    public class MyWebViewClient extends WebViewClient {
        public boolean shouldOverviewUrlLoading(WebView view, String url) {
            L.i("shouldOverviewUrlLoading");
            view.loadUrl(url);
            return true;
        }

        /**
         * Shows the loading indicator for every page start, including redirects and in-page
         * navigations that the WebView reports.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.i("onPageStarted");
            showLoging();
        }

        /**
         * Hides the indicator once the page finishes loading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            L.i("onPageFinished");
            dissmisLoging();
        }

        /**
         * Hides the indicator on error too, so it does not stay up after a failed load.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            L.i("onReceivedError");
            dissmisLoging();
        }
    }

}
