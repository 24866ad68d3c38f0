/*
 * A loopback HTTP server that the tests use to see what a request sent. One handler for every path
 * reads the whole request body, then answers with the method and URI, the X-Token header and the
 * body on three lines, with status 404 for the path /missing and 200 otherwise. url builds a full
 * address on the port chosen at creation.
 */
package net.telmeno.api;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A loopback server for the tests: it answers each request with its method, URI, X-Token header
 * and body on three lines, or 404 for /missing.
 */
public class EchoServer {

    public final HttpServer server;

    public EchoServer() throws Exception {
        // Port 0 takes a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads one byte at a time until the stream ends (read answers -1); an empty body
            // leaves the third line empty.
            for (int b; (b = in.read()) >= 0; )
                body.write(b);
            // A missing X-Token header is concatenated as the text "null". The body is turned into
            // text with the default charset.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + exchange.getRequestHeaders().getFirst("X-Token") + "\n" + body).getBytes(StandardCharsets.UTF_8);
            // Only the path is compared, so a query string does not matter; the response length is
            // fixed up front.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            // Closing the body stream ends the exchange.
            out.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
