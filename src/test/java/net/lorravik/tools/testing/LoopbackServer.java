/*
 * Runs a JDK HttpServer on a free loopback port. One handler on "/" reads each request body, logs
 * "METHOD uri body", and answers with the bytes set for that path through respond, or echoes
 * "METHOD body". /missing gets a 404 and /none a 204 with no body. Tests read requests to check
 * what the code under test sent.
 */
package net.lorravik.tools.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An HTTP server on the loopback address for tests: a path answers with the body given to
 * respond, any other path echoes "METHOD body"; /missing answers 404. Every request is kept as
 * "METHOD path body".
 */
public class LoopbackServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /**
     * The log keeps the full URI, query included, but replies are looked up by path alone.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                // The body is read to the end before replying, so it can be logged and echoed.
                in.transferTo(body);
            }
            String path = exchange.getRequestURI().getPath();
            String request = exchange.getRequestMethod() + " " + body.toString("UTF-8");
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
            byte[] reply = bodies.getOrDefault(path, request.getBytes(StandardCharsets.UTF_8));
            if (path.equals("/none")) {
                // A length of -1 sends no response body.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /**
     * The map is concurrent, so a body can be set or replaced after the server has started; a
     * later call for the same path wins.
     */
    public LoopbackServer respond(String path, byte[] body) {
        bodies.put(path, body);
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Stops at once, with no grace period for exchanges still open.
        server.stop(0);
    }
}
