/*
 * Shows a web page in a WebView, taking the page address and toolbar title from the intent extras,
 * with JavaScript, DOM storage and file access turned on. onCreate sets the layout, runs initView
 * and then hides the system bars. When no network is reported, nothing is loaded and a warning
 * dialog appears instead; its confirm button closes the activity. The WebView client shows the
 * base activity's loading indicator while a page loads and shows the same dialog if a load fails.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.widget.MilanixToolbar;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.nostra13.universalimageloader.utils.L;

@ContentView(R.layout.comm_webview)
public class CommonWebActivity extends MilanixActivity {
    /**
     * Found in initView; used for the settings, the client and the page load.
     */
    private WebView webView;
    private MilanixToolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so that findViewById can find the WebView.
        setContentView(R.layout.comm_webview);
        initView();
        hideBottomUIMenu();
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.myWebView);
        toolBar = getToolBar();
        // Two extras are read: "activityTitle" for the toolbar and "url" for the page.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String title = b.getString("activityTitle");
            // An empty title or a missing toolbar leaves the default title.
            if (!TextUtils.isEmpty(title) && toolBar != null) {
                toolBar.setTitle(title);
            }
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setJavaScriptEnabled(true); // 设置支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // The client is attached before loadUrl so the first page's start, finish and error
        // callbacks reach it.
        webView.setWebViewClient(new MyWebViewClient());
        // The early return skips loadUrl, so offline the WebView stays blank behind the dialog.
        if (!SystemUtil.isNetworkConnected()) {
            showError("网络异常");
            return;
        }
        String load_link = b.getString("url");
        webView.loadUrl(load_link);
    }

    @Override
    protected void oberserMsg(String msg, JSONObject json) {

    }

    private void showError(String message) {
        // Builds a full-width, centred dialog from the success layout and swaps its icon for a
        // warning image and its text for the given message.
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_success);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        dialog.show();
        // Outside taps do not close it, but the dialog stays cancelable, so a back press can
        // dismiss it without finishing.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvSure = dialog.findViewById(R.id.sure);
        TextView tvContent = dialog.findViewById(R.id.content);
        ImageView imageView = dialog.findViewById(R.id.icon_state);
        imageView.setImageResource(R.mipmap.ic_warning);
        tvContent.setText(message);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming ends the whole screen, so every error shown here is final for this
                // activity.
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Links page loading to the shared loading indicator and the error dialog.
     */
    public class MyWebViewClient extends WebViewClient {
        public boolean shouldOverviewUrlLoading(WebView webView, String url) {
            L.i("shouldOverviewUrlLoading");
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            L.i("onPageStarted");
            showLoging();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            L.i("onPageFinished");
            dissmisLoging();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            dissmisLoging();
            showError("加载超时");
        }
    }

    @Override
    protected void initEvent() {
    }

    protected void hideBottomUIMenu() {

        // On API 12 to 18 this passes View.GONE to setSystemUiVisibility. From API 19 it hides the
        // navigation and status bars in sticky immersive mode, so a swipe shows them only briefly.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api

            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

    }
}
