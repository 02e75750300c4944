/*
 * Tests register bodies in files with put or putStub, both of which return the full URL, or use
 * url alone for a path with no body. The handler runs on the server's thread, so files is a
 * concurrent map and lastQuery is volatile for the test thread that reads them. Port 0 lets the
 * system choose, and url reads the port back.
 */
package com.zaltator.protocol.manager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A server on 127.0.0.1 (free port) answering each path with its bytes, else 404. */
public class LocalHttpServer {

    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public volatile String lastQuery;
    private final HttpServer server;

    public LocalHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Set for every request, 404s included, and null when the URL has no query.
            lastQuery = ex.getRequestURI().getRawQuery();
            byte[] b = files.get(ex.getRequestURI().getPath());
            // For sendResponseHeaders, -1 means no body follows and 0 would mean a chunked body,
            // so an empty body is sent as -1.
            ex.sendResponseHeaders(b == null ? 404 : 200, b == null || b.length == 0 ? -1 : b.length);
            if (b != null) ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
    }

    public String put(String path, String body) {
        files.put(path, body.getBytes(StandardCharsets.UTF_8));
        return url(path);
    }

    /** Serves a file of the server stand-in (stubs/server) at path. */
    public String putStub(String path, String stubFile) throws IOException {
        // The path is resolved against the working directory, so tests must run from the folder
        // that holds stubs/server.
        files.put(path, Files.readAllBytes(Paths.get("stubs/server", stubFile)));
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
