/*
 * Callback interface an HttpRequestTask reports to; failures arrive as negative codes through
 * onErrorCode, apart from the HTTP status passed to onStatusCode.
 */
package net.lorravik.tools.network.http.client;

import org.apache.http.Header;

/** Told what happens to an HttpRequestTask, times in milliseconds. */
public interface TaskListener {

    void onResponseTime(long millis);

    void onStatusCode(int code);

    void onReasonPhrase(String reason);

    /** Whether onRequestHeaders and onResponseHeaders are wanted. */
    boolean wantsHeaders();

    void onRequestHeaders(Header[] headers);

    void onResponseHeaders(Header[] headers);

    /** A negative code for the kind of failure: -100 connect timeout, -101 pool timeout, -102 read timeout, -103 unknown host, -104 refused, -99 other. */
    void onErrorCode(int code);

    void onError(Exception e);

    void onFinished(long totalMillis);
}
