package com.quaviro.starpic.utils;

import com.quaviro.starpic.HttpClients;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * 简单的GET请求, outside the AsyncHttpClient (no headers, not cancellable).
 */
public class HttpUtils {
    private static final int TIMEOUT_IN_MILLIONS = 5000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * 异步的Get请求. The request runs on its own thread; the body of a 200 answer is handed to
     * callBack on the main thread, other answers and errors are only logged.
     */
    public static void doGetAsyn(final String urlStr, final CallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final String result = doGet(urlStr);
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onRequestComplete(result);
                        }
                    });
                } catch (Exception e) {
                    Loger.e("HttpUtils", "doGetAsyn " + urlStr + ": " + e);
                }
            }
        }.start();
    }

    private static String doGet(String urlStr) throws Exception {
        URL url = new URL(HttpClients.getUrl(urlStr));
        // Callers append raw JSON to the query; the multi-argument URI quotes what a URL may not
        // carry as is.
        URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
                url.getPath(), url.getQuery(), url.getRef());
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
        try {
            conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("responseCode is " + conn.getResponseCode());
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            is.close();
            return baos.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
