/*
 * Runs one HTTP request through Apache HttpClient on Android and reports its progress to a
 * TaskListener. execute() times the call and has executeRequest() build a client and a POST or GET
 * from the RequestParams and send it. It then passes the response to handleResponse() for listener
 * callbacks and to the subclass's onResponse(). Failures are logged or turned into numeric error
 * codes for the listener instead of being thrown. The client and request fields last only for one
 * execute() call, since its finally block aborts and clears them, and a set listener gets
 * onFinished last.
 */
package net.lorravik.tools.network.http.client;

import android.content.Context;

import java.util.List;

import net.lorravik.tools.core.common.log.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;

/**
 * http 请求任务，基类。
 *
 * 该类包装了:
 * 1.异常记录、处理. 一般地，任何实现该类的其他方法，无须再考虑异常问题。也可去除try-catch关键字处理；
 * 2.http客户端、请求对象的创建、参数配置。
 * 3.任务结束，释放资源等操作。
 * 4.提供基本监听器接口，支持基本监听方式：统计、头信息等；子类再可自行定义任意的监听接口并自定义实现；
 * 5.提供了execute()主方法，实现了最基本的http处理流程与功能。
 * 6.提供 onBeforeExecute()、onResponse()回调接口，子类可实现任意定制功能。
 *
 * 一般继承该类时，只需实现 onResponse()接口。
 * */
public abstract class HttpRequestTask
{
    /** 侦听器 */
    protected TaskListener listener;

    protected HttpClient client;

    /**
     * Built in executeRequest() only when null, so a subclass may set it beforehand; it is aborted
     * and cleared after every execute().
     */
    protected HttpUriRequest request;

    protected Context context;

    protected RequestParams config;

    /** 下载数据量 */
    protected long contentLength = 0;

    /** 开始时间 */
    protected long startTime = 0;

    /**
     * Keeps the application context instead of the given one, so the task holds no reference to a
     * short-lived component; both arguments are required.
     */
    public HttpRequestTask(Context context, RequestParams clientParams)
    {
        if (context == null || clientParams == null)
            throw new NullPointerException();

        this.context = context.getApplicationContext();

        config = clientParams;
    }

    /** 处理任务结果 */
    protected abstract void onResponse(HttpResponse response);

    /**
     * 获取该任务预期的结果数据长度.
     */
    public abstract long getExpectedLength();

    /** 请求执行前的回调。 */
    protected void onBeforeExecute()
    {

    }

    /** 执行请求，处理响应. */
    public synchronized void execute()
    {
        // The finally block computes the total time from the local copy, while the field exposes
        // the same value through getStartTime().
        long startTime = this.startTime = System.currentTimeMillis();

        HttpResponse response = null;

        try
        {
            // On a send failure executeRequest() returns null, so handleResponse() does nothing
            // but onResponse() is still called with null and implementations must accept that.
            response = this.executeRequest();

            this.handleResponse(response, startTime);

            // 处理请求的执行结果
            onResponse(response);
        } catch (Throwable e)
        {
            // Anything thrown while sending or handling, including from onResponse(), is logged
            // here and not passed to the caller.
            Logger.logThrowable("net_", this, e);
        } finally
        {
            // 任务完成，或中止

            try
            {
                if (null != request)
                {
                    // Aborting releases the connection even if onResponse() did not read the whole
                    // entity; each cleanup step has its own try so one failure does not skip the
                    // rest.
                    request.abort();
                }
            } catch (Throwable e)
            {
                Logger.logThrowable("net_", this, e);
            }
            request = null;

            try
            {
                if (null != client)
                {
                    client.getConnectionManager().shutdown();
                }
            } catch (Throwable e)
            {
                Logger.logThrowable("net_", this, e);
            }
            // Clearing the field makes the next execute() create a fresh client.
            client = null;

            try
            {
                // onFinished runs on success and failure alike, with the time measured up to the
                // end of cleanup.
                if (null != listener)
                {
                    // 结束

                    final long total = System.currentTimeMillis() - startTime;
                    // 通知侦听器任务总耗时
                    listener.onFinished(total);
                }
            } catch (Throwable e)
            {
                Logger.logThrowable("net_", this, e);
            }
        }
    }

    /**
     * Returns the response, or null when sending fails; setup errors are only logged, so if no
     * client was created the call to client.execute() ends in the generic -99 error path.
     */
    private HttpResponse executeRequest()
    {
        HttpResponse response = null;

        try
        {
            // 创建http客户端
            if (null == client)
            {
                client = HttpUtils.createDefaultClient(context);
            }

            if (null == request)
            {
                // 执行前，设置请求参数.
                if (config.getFormParams() != null && config.getFormParams().size() > 0)
                {
                    // Form parameters take precedence, so when both form parameters and a raw body
                    // are set only the form parameters are sent.
                    final HttpPost method = new HttpPost(config.getUrl());
                    request = method;

                    // 含有表单参数的 Http Req.
                    final List<? extends NameValuePair> params = config.getFormParams();
                    // Form values are URL-encoded in the configured charset, falling back to UTF-8
                    // when none is set.
                    String charSetName = (null != config.getCharset()) ? config.getCharset() : "UTF-8";
                    UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(params, charSetName);
                    method.setEntity(postEntity);
                } else if (config.getBody() != null && config.getBody().length > 0)
                {
                    // 含有字节数据的 Http Req.
                    final HttpPost method = new HttpPost(config.getUrl());
                    request = method;

                    final byte[] stringBody = config.getBody();
                    ByteArrayEntity postEntity = new ByteArrayEntity(stringBody);
                    method.setEntity(postEntity);
                }
                // 普通的 Http Req.
                else
                {
                    // Without form parameters or a non-empty body the request is a GET, so an
                    // empty byte array also yields a GET.
                    request = new HttpGet(config.getUrl());
                }

            }

            try
            {
                final List<Header> headers = config.getHeaders();

                if (null != headers && headers.size() > 0)
                {
                    for (int i = 0; i < headers.size(); i++)
                    {
                        // addHeader appends, so a header name listed twice is sent twice.
                        request.addHeader(headers.get(i));
                    }
                }

            } catch (Throwable e)
            {
                Logger.logThrowable("net_", this, e);
            }

            try
            {
                // Runs after the request and its headers exist, so a subclass can still change the
                // request; its exceptions are logged and the request is sent anyway.
                onBeforeExecute();
            } catch (Throwable e)
            {
                Logger.logThrowable("net_", this, e);
            }
        } catch (Throwable e)
        {
            Logger.logThrowable("net_", this, e);
        }

        // 执行请求. 响应由 execute() 交给 onResponse() 处理.

        int onErrorFlag = -99;
        try
        {
            // Codes for the listener are -101 pool wait timeout, -100 connect timeout, -102 read
            // timeout, -103 unknown host, -104 failed host connection, and -99 for any other
            // Exception.
            response = client.execute(request);

            // 记录实际内容长度
            HttpEntity responseEntity = response.getEntity();
            // May be negative when the server gives no length, and is 0 for an answer with no body.
            contentLength = responseEntity == null ? 0 : responseEntity.getContentLength();

        } catch (org.apache.http.conn.ConnectionPoolTimeoutException target)
        {
            // ConnectionPoolTimeoutException is a subclass of ConnectTimeoutException, so it has
            // to be caught first to get its own code.
            onErrorFlag = -101;
            handleError(onErrorFlag, target);
        } catch (org.apache.http.conn.ConnectTimeoutException target)
        {
            onErrorFlag = -100;
            handleError(onErrorFlag, target);
        } catch (java.net.SocketTimeoutException target)
        {
            onErrorFlag = -102;
            handleError(onErrorFlag, target);
        } catch (java.net.UnknownHostException target)
        {
            onErrorFlag = -103;
            handleError(onErrorFlag, target);
        } catch (HttpHostConnectException target)
        {
            onErrorFlag = -104;
            handleError(onErrorFlag, target);
        } catch (Exception target)
        {
            response = null;
            handleError(onErrorFlag, target);
        }

        return response;
    }

    /* 处理 http 响应的头信息. */
    private void handleResponse(HttpResponse response, long startTime)
    {
        // Listener callbacks are made only when there is both a response and a listener.
        if (null == response)
            return;
        if (null == listener)
        {
            return; // 无侦听器.
        }
        try
        {
            // 执行时间.
            final long elapsed = System.currentTimeMillis() - startTime;
            // Measured before onResponse() reads the body, unlike the onFinished total.
            listener.onResponseTime(elapsed);

            // 回调侦听器

            // responseCode & text
            int code = response.getStatusLine().getStatusCode();
            String reason = response.getStatusLine().getReasonPhrase();
            listener.onStatusCode(code);
            listener.onReasonPhrase(reason);
            // Header arrays are fetched only when the listener asks for them; the request headers
            // include those added from the config.
            if(listener.wantsHeaders()){
                // reqHeader
                Header[] requestHeaders = request.getAllHeaders();
                listener.onRequestHeaders(requestHeaders);
    
                // respHeader
                Header[] responseHeaders = response.getAllHeaders();
                listener.onResponseHeaders(responseHeaders);
            }

        } catch (Throwable e)
        {
            Logger.logThrowable("net_", this, e);
        }
    }

    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Subclasses can report their own error codes through the same two listener calls; a failing
     * listener is logged.
     */
    protected void handleError(int onErrorFlag, Exception e)
    {
        try
        {
            if (null != listener)
            {
                listener.onErrorCode(onErrorFlag);
                listener.onError(e);
            }
        } catch (Throwable ex)
        {
            Logger.logThrowable("net_", this, ex);
        }
    }

    public void setListener(TaskListener listener)
    {
        this.listener = listener;
    }

    public void setConfig(RequestParams clientConfig)
    {
        // Takes effect on the next execute(), because the request is rebuilt from the config each
        // time.
        this.config = clientConfig;
    }
}
