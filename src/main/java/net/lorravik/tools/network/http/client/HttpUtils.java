/*
 * Static helpers for Apache HttpClient on Android. They build clients with fixed timeouts,
 * redirects enabled, a cached browser-style User-Agent and a proxy for one named access point.
 * They also probe a URL's content length and compare a requested URL with the one a response came
 * from. createDefaultClient() and createClient() both go through createParams(), which calls
 * getUserAgent() and reads the APN.
 */
package net.lorravik.tools.network.http.client;

import android.content.Context;
import android.net.Uri;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.core.device.info.DeviceInfo;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * http工具类。
 */
public class HttpUtils {

    /**
     * Sends a full GET, not a HEAD, and returns the entity's declared length for a 2xx status. It
     * returns -1 for a null URL, any other status or a caught failure, and the declared length may
     * itself be negative when the server gives none.
     */
    public static long getRemoteContentLength(Context context, String url)
    {
        if (null == url)
            return -1;

        HttpGet request = null;
        DefaultHttpClient client = null;
        try
        {
            client = HttpUtils.createDefaultClient(context);

            request = new HttpGet(url);

            // The finally block aborts the request and shuts the client down even after the
            // successful return, so the body is discarded unread.
            final HttpResponse response = client.execute(request);

            final StatusLine status = response.getStatusLine();
            final int code = status.getStatusCode();
            if (code >= 200 && code < 300)
                return response.getEntity().getContentLength();

        } catch (Throwable e)
        {
            Logger.logThrowable("net_", HttpUtils.class, e);
        } finally
        {
            try
            {
                if (null != request)
                    request.abort();
            } catch (Throwable e)
            {
                Logger.logThrowable("net_", HttpUtils.class, e);
            }

            try
            {
                if (null != client)
                    client.getConnectionManager().shutdown();
            } catch (Throwable e)
            {
                Logger.logThrowable("net_", HttpUtils.class, e);
            }
        }

        return -1;
    }

    /**
     * Built once by getUserAgent() and reused; it stays null when building fails, so the next call
     * tries again.
     */
    private static String userAgent;

    /** 构造http请求User-Agent. */
    public static String getUserAgent()
    {
        if (null == userAgent)
            try
            {
                final StringBuilder sb = new StringBuilder(256);
                sb.append("Mozilla/5.0 ");

                // android
                sb.append("(Linux; U; Android ").append(android.os.Build.VERSION.RELEASE);

                // 本地语言、国家代码
                {
                    sb.append("; ");

                    sb.append(DeviceInfo.getLocale().toLowerCase());
                    
                    sb.append("; ");

                    sb.append(DeviceInfo.getModel());
                }

                // Build id
                sb.append(" Build/").append(android.os.Build.ID);

                sb.append(") AppleWebkit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

                userAgent = sb.toString();
            } catch (Throwable e)
            {
                Logger.logThrowable("net_", HttpUtils.class, e);
            }

        if (null != userAgent)
            return userAgent;

        // Callers get an empty string instead of null when the User-Agent could not be built.
        return "";
    }

    /**
     * create http client. 已处理重定向回调、User-Agent请求头字段。
     */
    public static DefaultHttpClient createClient(Context context, RedirectCallback callback)
    {
        DefaultHttpClient client = new DefaultHttpClient(HttpUtils.createParams(context));

        // The given callback reaches the redirect handler; createDefaultClient() passes null.
        RedirectHandler handler = new RedirectHandlerImpl(callback);

        client.setRedirectHandler(handler);

        return client;
    }

    /**
     * 构造http请求参数。
     */
    public static HttpParams createParams(Context context)
    {
        final HttpParams params = new BasicHttpParams();

        // Waits at most 1 s for a pooled connection, 5 s to connect and 10 s between reads; these
        // limits lead to the -101, -100 and -102 codes in HttpRequestTask.
        ConnManagerParams.setTimeout(params, 1000);
        // 连接超时
        HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
        // 读取超时
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);

        // 允许重定向
        HttpClientParams.setRedirecting(params, true);

        // User-Agent
        HttpProtocolParams.setUserAgent(params, getUserAgent());

        // proxy. cmwap 接入点经代理访问.
        String apn = NetworkInfoHelper.getApn(context);
        Logger.logFormatted("net_", HttpUtils.class, "apn: %s", apn);

        // Only the APN named exactly "cmwap" is routed through the fixed proxy on port 80; other
        // APNs get no proxy here.
        if(apn.equals("cmwap")){
        	params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("10.0.0.172",80,null));
        }
        return params;
    }

    public static boolean urlMatches(String requestURL, String responseURL)
    {
        if (null == requestURL || null == responseURL)
            return false;

        try
        {
            String reqUrl = requestURL.trim();
            String respUrl = responseURL.trim();
            if (reqUrl.length() == 0 || respUrl.length() == 0)
                return false;

            // This match is case-insensitive after trimming, while the looser path-and-host check
            // below is case-sensitive.
            if (reqUrl.equalsIgnoreCase(respUrl))
                return true; // 完全相等

            // 请求地址同时包含响应地址的 path 与 host 时视为匹配
            Uri respUri = Uri.parse(respUrl);

            final String path = respUri.getPath();
            final String host = respUri.getHost();

            if (reqUrl.contains(path) && reqUrl.contains(host))
                return true;

        } catch (Throwable e)
        {
            Logger.logThrowable("net_", HttpUtils.class, e);
        }

        return false;
    }

    public static DefaultHttpClient createDefaultClient(Context context)
    {
        // Same as createClient() with no redirect callback.
        return HttpUtils.createClient(context, null);
    }

}
