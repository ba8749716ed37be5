package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.util.ArrayList;

/**
 * A web page under a title: agreements, help and product pages, system messages (extras "title"
 * and "url"). Without a url it shows an event message instead, built from the extras "content",
 * "time" and "pictures" (paths or URLs of its images).
 */
@ContentView(R.layout.activity_content_introduce)
public class ContentIntroduceActivity extends TitleViewActivity {

    @ViewInject(R.id.content_introduce_webview)
    private WebView mWebView;

    @Override
    public void init() {
        initTitleView();
        initLeftBackView(null);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setCenterViewContent(title);
        }
        initWebView();
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        } else {
            mWebView.loadDataWithBaseURL("file:///", getMessageHtml(), "text/html", "UTF-8", null);
        }
    }

    /**
     * The event message as a page: its text, its time and its pictures below each other. Local
     * paths are turned into file URLs.
     */
    private String getMessageHtml() {
        StringBuilder html = new StringBuilder("<html><body style=\"padding:8px\">");
        Object content = getIntent().getExtras() == null ? null : getIntent().getExtras().get("content");
        Object time = getIntent().getExtras() == null ? null : getIntent().getExtras().get("time");
        if (content != null) {
            html.append("<p>").append(TextUtils.htmlEncode(content.toString())).append("</p>");
        }
        if (time != null) {
            html.append("<p style=\"color:#757575\">").append(TextUtils.htmlEncode(time.toString())).append("</p>");
        }
        ArrayList<String> pictures = getIntent().getStringArrayListExtra("pictures");
        if (pictures != null) {
            for (String picture : pictures) {
                String src = picture.startsWith("/") ? "file://" + picture : picture;
                html.append("<img style=\"width:100%\" src=\"").append(TextUtils.htmlEncode(src)).append("\"/>");
            }
        }
        return html.append("</body></html>").toString();
    }

    /**
     * Set up as RechargeActivity sets up its WebView: JavaScript, zoom, DOM storage and the
     * default cache; links stay in this WebView and pages with certificate errors are not
     * shown.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.setBackgroundColor(Color.WHITE);
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!isFinishing()) {
                    ToastUtils.showToast(String.format(getResources().getString(R.string.web_url_error), errorCode));
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back steps through the page history first, as in RechargeActivity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && !isFinishing() && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
