/*
 * Test helpers built on Robolectric's application. gles sets the GL version the ActivityManager
 * reports, logged searches captured log lines, and waitFor drives the main looper while worker
 * threads finish. Server is a local HTTP server that answers preset bytes per path and records
 * what each request sent.
 */
package com.tencent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

// The host's part in the tests: the device's GL version, the log, waiting for worker threads, and a
// web server of the tests' own on 127.0.0.1.
public class Host {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void gles(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        // Replaces the device configuration for the test's application, so later reads see the
        // given version, for example 0x30000 for 3.0.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches a substring, so a test can check part of a formatted message.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    // Runs the main looper until the condition holds, for what worker threads post back.
    public static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms for at most 10 s. Idling the main looper runs anything posted to it,
        // and the final assert fails the test if the condition still fails at the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // transferTo reads to end of stream, and the stream is closed here, so callers hand over
        // one they own.
        in.transferTo(out);
        in.close();
        return out.toByteArray();
    }

    // Serves each path's bytes; keeps the last request's Host header, body and query per path.
    public static class Server implements AutoCloseable {
        public final Map<String, byte[]> pages = new ConcurrentHashMap<>();
        public final Map<String, String> hosts = new ConcurrentHashMap<>();
        public final Map<String, String> bodies = new ConcurrentHashMap<>();
        public final Map<String, String> queries = new ConcurrentHashMap<>();
        private final HttpServer server;

        public Server() throws IOException {
            // Port 0 lets the system pick a free port, which port() and url() then report, and a
            // backlog of 0 uses the default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // These are recorded before the response is sent, so a test may read them once its
                // request returns. Each map keeps only the last request per path.
                hosts.put(path, String.valueOf(exchange.getRequestHeaders().getFirst("Host")));
                bodies.put(path, new String(read(exchange.getRequestBody()), "UTF-8"));
                queries.put(path, String.valueOf(exchange.getRequestURI().getQuery()));
                byte[] page = pages.get(path);
                // A length of -1 tells HttpServer there is no body, which the 404 needs, since 0
                // would mean a chunked body.
                exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length);
                if (page != null) {
                    exchange.getResponseBody().write(page);
                }
                exchange.close();
            });
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + port() + path;
        }

        public int port() {
            return server.getAddress().getPort();
        }

        @Override
        public void close() {
            // Stops at once, without waiting for requests in flight.
            server.stop(0);
        }
    }
}
