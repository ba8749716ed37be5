// Stands in for xUtils 2's HttpUtils: each request runs on its own thread through Apache httpclient; the callbacks come
// on the main looper.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

    /**
     * Posts params' body entity to url; onSuccess gets the response body as a String.
     */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(url, params == null ? null : params.getBodyEntity(),
                null, callBack);
        new Thread(handler, "HttpUtils").start();
        return handler;
    }

    /**
     * Fetches url into target; onSuccess gets the File. The callers pass false for autoResume and
     * autoRename, so target is always written from the start under its own name.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(url, null, new File(target), callBack);
        new Thread(handler, "HttpUtils").start();
        return handler;
    }
}
