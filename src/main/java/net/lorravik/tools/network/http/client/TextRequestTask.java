/*
 * Runs an HttpRequestTask and keeps the response body as a string when the status is 2xx. The
 * static helpers build a task, call execute on the calling thread, and read the body field after
 * it returns, which is where onResponse stored it.
 */
package net.lorravik.tools.network.http.client;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

/** A request whose answer is text: the body of a successful response. */
public class TextRequestTask extends HttpRequestTask {

    private String body;

    public TextRequestTask(Context context, RequestParams params) {
        super(context, params);
    }

    /** Posts the form to the url and gives back the body of a 2xx answer, or null. Blocks. */
    public static String postForm(Context context, String url, List<? extends NameValuePair> form) {
        RequestParams params = new RequestParams(url);
        params.setFormParams(form);
        TextRequestTask task = new TextRequestTask(context, params);
        task.execute();
        return task.body;
    }

    /** Gets the url and gives back the body of a 2xx answer, or null. Blocks. */
    public static String get(Context context, String url) {
        TextRequestTask task = new TextRequestTask(context, new RequestParams(url));
        task.execute();
        return task.body;
    }

    @Override
    protected void onResponse(HttpResponse response) {
        if (response == null) {
            return;
        }
        int status = response.getStatusLine().getStatusCode();
        // A 404 or a 500 leaves body null, so callers cannot tell an error status from no response
        // at all.
        if (status >= 200 && status < 300) {
            try {
                // UTF-8 applies only when the entity declares no charset; any failure while
                // reading the entity leaves body null.
                body = EntityUtils.toString(response.getEntity(), "UTF-8");
            } catch (Exception e) {
                body = null;
            }
        }
    }

    @Override
    public long getExpectedLength() {
        return contentLength;
    }
}
