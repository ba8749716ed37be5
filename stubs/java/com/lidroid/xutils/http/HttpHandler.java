// Stands in for xUtils 2's HttpHandler: one request run with Apache httpclient, reporting to a RequestCallBack on the
// main looper, where the app's callbacks touch its screens.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpHandler<T> implements Runnable {

    private static final long LOADING_INTERVAL = 100;

    private final String url;
    private final HttpEntity body;
    private final File target;
    private final RequestCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile HttpRequestBase request;
    private volatile boolean cancelled = false;
    private long lastLoadingTime = 0;

    /**
     * With a target the response is a download (GET into the file), otherwise a POST of body whose
     * response text is the result.
     */
    public HttpHandler(String url, HttpEntity body, File target, RequestCallBack<T> callBack) {
        this.url = url;
        this.body = body;
        this.target = target;
        this.callBack = callBack;
    }

    /**
     * Aborts the running request; the callback then gets onCancelled instead of a result.
     */
    public void cancel() {
        cancelled = true;
        HttpRequestBase running = request;
        if (running != null) {
            running.abort();
        }
    }

    /**
     * The outcome is settled before the final callback is posted, so an exception thrown by onSuccess does not turn
     * into a second report.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        Object result = null;
        HttpException error = null;
        main.post(callBack::onStart);
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            if (target == null) {
                HttpPost post = new HttpPost(url);
                if (body != null) {
                    post.setEntity(new ProgressEntity(body));
                }
                request = post;
            } else {
                request = new HttpGet(url);
            }
            if (!cancelled) {
                HttpResponse response = client.execute(request);
                int status = response.getStatusLine().getStatusCode();
                if (status >= 300) {
                    error = new HttpException(status, response.getStatusLine().getReasonPhrase());
                } else if (target == null) {
                    result = EntityUtils.toString(response.getEntity(), "UTF-8");
                } else {
                    result = save(response.getEntity());
                }
            }
        } catch (Exception e) {
            error = new HttpException(e);
        } finally {
            client.getConnectionManager().shutdown();
        }
        if (cancelled) {
            main.post(callBack::onCancelled);
        } else if (error != null) {
            HttpException failure = error;
            main.post(() -> callBack.onFailure(failure, String.valueOf(failure.getMessage())));
        } else {
            ResponseInfo<T> response = new ResponseInfo<T>((T) result);
            main.post(() -> callBack.onSuccess(response));
        }
    }

    private File save(HttpEntity entity) throws IOException {
        long total = entity.getContentLength();
        long current = 0;
        byte[] buf = new byte[8192];
        target.getParentFile().mkdirs(); // as xUtils does, the folders of the target are made first
        try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(target)) {
            for (int n; !cancelled && (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                loading(total, current, false);
            }
        }
        return target;
    }

    /**
     * Reports progress at most every LOADING_INTERVAL ms, and always for the last byte.
     */
    private void loading(long total, long current, boolean isUploading) {
        long now = System.currentTimeMillis();
        if (now - lastLoadingTime >= LOADING_INTERVAL || current == total) {
            lastLoadingTime = now;
            main.post(() -> callBack.onLoading(total, current, isUploading));
        }
    }

    /**
     * Counts the body bytes as they are written, for upload progress.
     */
    private class ProgressEntity extends HttpEntityWrapper {

        ProgressEntity(HttpEntity entity) {
            super(entity);
        }

        @Override
        public void writeTo(OutputStream outStream) throws IOException {
            final long total = getContentLength();
            super.writeTo(new FilterOutputStream(outStream) {
                private long current = 0;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    out.write(b, off, len);
                    current += len;
                    loading(total, current, true);
                }
            });
        }
    }
}
