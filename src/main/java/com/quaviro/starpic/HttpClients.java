package com.quaviro.starpic;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.quaviro.starpic.utils.DeviceInfoUtils;
import com.quaviro.starpic.utils.LoginUtils;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求. All requests go through one AsyncHttpClient, carry the device and auth headers that
 * DeviceInfoUtils builds, and are registered under the given Context so cancelCurrentRequest can
 * stop them.
 */
public class HttpClients {
    /**
     * System property naming the server every request goes to instead of the URL's own host,
     * e.g. http://127.0.0.1:8765. Unset, the URL is used as written.
     */
    public static final String SERVER_PROPERTY = "starpic.server";

    /**
     * loopj hands every request the client's one HttpContext, where HttpClient keeps the running request's
     * connection; requests running at once would read each other's (already released) connection from it. Each
     * request gets its own context, which reads the shared one's attributes (the cookie store) as defaults.
     */
    private static AsyncHttpClient mClient = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public static void get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        mClient.get(context, getUrl(url), getHeaders(), params, responseHandler);
    }

    public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // A null content type lets the entity built from params give its own.
        mClient.post(context, getUrl(url), getHeaders(), params, null, responseHandler);
    }

    /**
     * 取消该Context下的所有请求, including those already running.
     */
    public static void cancelCurrentRequest(Context context) {
        mClient.cancelRequests(context, true);
    }

    /**
     * With the starpic.server property set, the URL's path and query are sent to that base:
     * "http://capi.example/common/time.json?a=1" becomes "http://127.0.0.1:8765/common/time.json?a=1".
     */
    public static String getUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://");
        int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    /**
     * Built for every request, so a login or logout takes effect on the next one. Logged in, the
     * user's token goes as "Bearer"; otherwise the app's "Basic" authorization.
     */
    private static Header[] getHeaders() {
        String authorization = LoginUtils.getInstance().isLogined()
                ? DeviceInfoUtils.generateAuthorizationLogin()
                : DeviceInfoUtils.generateAuthorization();
        // getTime() sets the time that getPp() signs, so it is read first.
        String tt = DeviceInfoUtils.getTime();
        String pp = DeviceInfoUtils.getPp();
        return new Header[]{
                new BasicHeader("Authorization", authorization),
                new BasicHeader("App-Id", DeviceInfoUtils.getAppId()),
                new BasicHeader("Device-Id", DeviceInfoUtils.getDeviceId()),
                new BasicHeader("Device-V", DeviceInfoUtils.getDeviceV()),
                new BasicHeader("tt", tt),
                new BasicHeader("pp", pp)
        };
    }
}
