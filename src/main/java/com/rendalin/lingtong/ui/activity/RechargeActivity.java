/*
 * Shows a recharge web page in a WebView for the device given by the "userName" extra. init reads
 * the recharge URL from the Service configuration. If the configuration or the URL is missing, it
 * finishes with an error toast; otherwise it appends device_id and remain query parameters and
 * loads the page. The WebView runs with JavaScript, DOM storage, database and app cache, all
 * stored under files/webcache, and the back key walks web history before leaving. postSSID posts a
 * JSON body with the device id to the same URL on a background thread, and on success MyHandler
 * runs initWebView again.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.torneto.service.service.Configuartion;
import com.torneto.service.service.Service;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.apache.http.entity.StringEntity;

@ContentView(R.layout.activity_recharge)
public class RechargeActivity extends TitleViewActivity {

    /**
     * Appended to getFilesDir()'s absolute path; the result serves as both database and app cache
     * path.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";

    private static final int REFRESH_WEB_VIEW = 1000;

    @ViewInject(R.id.main_view_webview)
    private WebView mWebView;

    private MyHandler myHandler = new MyHandler(this);

    private String userName;

    /**
     * After init succeeds this holds the full address including the query string, and postSSID
     * posts to that same address.
     */
    private String URL;

    @Override
    public void init() {
        // The title bar is set up first, so it exists even when init goes on to finish for a
        // missing configuration or URL.
        initView();
        userName = getIntent().getStringExtra("userName");
        Configuartion configuartion = Service.getInstance().getConfigurationManager().getConfiguartion();
        if (configuartion == null) {
            showToast(getResources().getString(R.string.recharge_error));
            finish();
        } else {
            this.URL = configuartion.getRechargeURL();
            if (TextUtils.isEmpty(URL)) {
                showToast(getResources().getString(R.string.recharge_error));
                finish();
            } else {
                int remain = Service.getInstance().getFlowManager().getAssiginRemainFlow(userName);
                // A remaining amount of 0 sends an empty value: userName "abc" with remain 0 gives
                // "?device_id=abc&remain=", and remain 50 gives "&remain=50". userName is appended
                // unencoded, and a null one becomes the text "null".
                URL += "?device_id=" + userName + "&remain=" + ((remain == 0) ? "" : remain);
                initWebView();
            }
        }
    }

    /**
     * Builds the request on a new thread. The body is RechargeInfo serialised by Gson, e.g.
     * {"device_id":"abc"}. Success posts REFRESH_WEB_VIEW so the page is rebuilt; failure is only
     * logged.
     */
    protected void postSSID(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();

                try {
                    Gson gson = new Gson();
                    RechargeInfo rechargeInfo = new RechargeInfo();
                    rechargeInfo.setDevice_id(userName);
                    String URIJson = gson.toJson(rechargeInfo);
                    // The catch handles StringEntity's checked exception; if it is thrown, the
                    // request is still sent, but without a body.
                    StringEntity URIBody = new StringEntity(URIJson);
                    params.setBodyEntity(URIBody);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                httpUtils.send(HttpRequest.HttpMethod.POST, URL,params,new RequestCallBack<String>(){

                    @Override
                    public void onStart() {
                        Logger.log("onStart");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Routed through myHandler so initWebView runs on the handler's looper
                        // rather than the HTTP callback's thread.
                        myHandler.sendEmptyMessage(REFRESH_WEB_VIEW);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.log("msg:"+msg);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        }).start();

    }

    private void initView() {
        initTitleView();
        initLeftBackView(null);
        String titleName = getIntent().getStringExtra("titleName");
        // An empty or missing "titleName" extra falls back to the flow_recharge string.
        if (TextUtils.isEmpty(titleName)) {
            titleName = getResources().getString(R.string.flow_recharge);
        }
        setCenterViewContent(titleName);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.loadUrl(URL);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().supportMultipleWindows();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // 缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;

        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps navigation inside
                // this WebView, so the back key can step through it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Toasts are skipped while finishing; the error code is formatted into the
                // web_url_error text.
                if (!isFinishing()) {
                    ToastUtils.showToast(String.format(getResources().getString(R.string.web_url_error), errorCode));
                }
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                if (!isFinishing()) {
                    ToastUtils.showToast(getResources().getString(R.string.web_again_submit));
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so pages with SSL errors are never
                // shown.
                handler.cancel();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (!isFinishing()) {
                    // The window progress range is 0 to 10000 while newProgress is 0 to 100, hence
                    // the factor; for example, 45 becomes 4500.
                    setProgress(newProgress * 100);
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only back key presses are handled: while finishing they are swallowed, and otherwise web
        // history is used first. Key releases and a back press with no history go to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isFinishing()) {
                return true;
            }
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Same weak-reference pattern as in the other activities; its only message rebuilds the
     * WebView after postSSID succeeds.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<RechargeActivity> mainActivityReference;

        public MyHandler(RechargeActivity activity) {
            mainActivityReference = new WeakReference<RechargeActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            final RechargeActivity curActivity = mainActivityReference.get();
            if (curActivity != null) {
                switch (msg.what) {
                    case REFRESH_WEB_VIEW:
                        curActivity.initWebView();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * JSON body model for postSSID; the field name device_id becomes the JSON key.
     */
    class RechargeInfo{
        private String device_id;

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }
    }
}
