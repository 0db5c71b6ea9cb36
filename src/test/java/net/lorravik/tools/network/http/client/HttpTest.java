/*
 * Tests HttpRequestTask and HttpUtils against a LoopbackServer whose replies echo the method and
 * body, with a Recorder listener logging callbacks in order. BodyTask reads the response entity
 * into a string and exposes the protected contentLength. run executes a task and returns it, so
 * its body can be asserted straight away. The tests cover GET with headers, form and raw POST
 * bodies, 404 and 204 replies, a refused connection, and the content length, user agent and URL
 * comparison in HttpUtils.
 */
package net.lorravik.tools.network.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lorravik.tools.testing.LoopbackServer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private LoopbackServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = new LoopbackServer();
        // Empty path, so tests append their own, such as /a or /form.
        base = server.url("");
    }

    @After
    public void stopServer() {
        server.close();
    }

    static class Recorder implements TaskListener {
        final List<String> events = new ArrayList<>();
        long finished = -1;
        public void onResponseTime(long millis) { events.add("time"); }
        public void onStatusCode(int code) { events.add("status " + code); }
        public void onReasonPhrase(String reason) { events.add("reason " + reason); }
        /**
         * Always true here, and the header events appear in every successful log.
         */
        public boolean wantsHeaders() { return true; }
        public void onRequestHeaders(Header[] headers) { events.add("request headers " + headers.length); }
        public void onResponseHeaders(Header[] headers) { events.add("response headers"); }
        public void onErrorCode(int code) { events.add("error " + code); }
        public void onError(Exception e) { events.add("exception"); }
        /**
         * Stays -1 until onFinished runs, so tests can tell that it was called.
         */
        public void onFinished(long totalMillis) { finished = totalMillis; }
    }

    static class BodyTask extends HttpRequestTask {
        String body;
        BodyTask(RequestParams params) {
            super(RuntimeEnvironment.getApplication(), params);
        }
        protected void onResponse(HttpResponse response) {
            try {
                // A null response leaves body null, as happens after a refused connection.
                body = response == null ? null : EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        /**
         * Exposes contentLength so tests can compare it with the echoed body's length.
         */
        public long getExpectedLength() {
            return contentLength;
        }
    }

    private BodyTask run(RequestParams params, Recorder recorder) {
        BodyTask task = new BodyTask(params);
        task.setListener(recorder);
        // Callers read body and events right after this call, so execute has finished by the time
        // it returns.
        task.execute();
        return task;
    }

    @Test
    public void getAndPostsReachTheServerAndTellTheListener() {
        Recorder recorder = new Recorder();
        RequestParams get = new RequestParams(base + "/a");
        get.setHeaders(Arrays.<Header>asList(new org.apache.http.message.BasicHeader("X-Test", "1")));
        // An empty GET body is echoed as "GET ".
        assertEquals("GET ", run(get, recorder).body);
        // Listener order: response time, status, reason, the count of request headers sent (1, the
        // X-Test header), then response headers.
        assertEquals(Arrays.asList("time", "status 200", "reason OK", "request headers 1", "response headers"), recorder.events);
        assertTrue(recorder.finished >= 0);

        RequestParams form = new RequestParams(base + "/form");
        // Form params take priority over a raw body, and the space in "v w" is form-encoded as +.
        form.setFormParams(Arrays.asList(new BasicNameValuePair("k", "v w")));
        form.setBody("ignored".getBytes());
        assertEquals("POST k=v+w", run(form, new Recorder()).body);

        RequestParams body = new RequestParams(base + "/body");
        body.setBody("raw".getBytes());
        BodyTask task = run(body, new Recorder());
        assertEquals("POST raw", task.body);
        // 8 is the length of the echoed "POST raw".
        assertEquals(8, task.getExpectedLength());

        Recorder missing = new Recorder();
        run(new RequestParams(base + "/missing"), missing);
        assertTrue(missing.events.contains("status 404"));

        Recorder none = new Recorder();
        run(new RequestParams(base + "/none"), none);
        // A 204 reply still produces the full event sequence; no headers were set, so the count is
        // 0.
        assertEquals(Arrays.asList("time", "status 204", "reason No Content", "request headers 0", "response headers"), none.events);
    }

    @Test
    public void refusedConnectionIsReportedAsRefused() throws Exception {
        // Binds an ephemeral loopback port and closes it again, leaving a port with no listener.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Recorder recorder = new Recorder();
        BodyTask task = run(new RequestParams("http://127.0.0.1:" + closedPort + "/"), recorder);
        // Only an error code and then the exception are logged, with no status or header events;
        // onFinished still runs.
        assertEquals(2, recorder.events.size());
        assertEquals("error -104", recorder.events.get(0));
        assertEquals("exception", recorder.events.get(1));
        assertEquals(null, task.body);
        assertTrue(recorder.finished >= 0);
    }

    @Test
    public void httpUtilsContentLengthUserAgentAndUrlMatching() {
        // A served path reports 4, while a 404 and a null URL both give -1.
        assertEquals(4, HttpUtils.getRemoteContentLength(RuntimeEnvironment.getApplication(), base + "/x"));
        assertEquals(-1, HttpUtils.getRemoteContentLength(RuntimeEnvironment.getApplication(), base + "/missing"));
        assertEquals(-1, HttpUtils.getRemoteContentLength(RuntimeEnvironment.getApplication(), null));

        String agent = HttpUtils.getUserAgent();
        // The agent starts with a fixed Mozilla/Linux Android prefix and includes Build.MODEL.
        assertTrue(agent, agent.startsWith("Mozilla/5.0 (Linux; U; Android "));
        assertTrue(agent.contains(android.os.Build.MODEL));

        // urlMatches trims and ignores case, and neither scheme nor query affects the result; a
        // different host, an empty URL or a null URL do not match.
        assertTrue(HttpUtils.urlMatches(" http://a.com/x ", "HTTP://A.COM/X"));
        assertTrue(HttpUtils.urlMatches("http://a.com/x?y=1", "https://a.com/x"));
        assertFalse(HttpUtils.urlMatches("http://a.com/x", "http://b.com/x"));
        assertFalse(HttpUtils.urlMatches("", "http://a.com/x"));
        assertFalse(HttpUtils.urlMatches(null, "http://a.com/x"));
    }
}
