package feedsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feed site www.feedsite.example, which can't be had here: an HTTP server on a
 * loopback port that holds posts, loaded from a data file, and serves them as RSS 2.0 feeds:
 * /feed newest first, /feed/random in a random order, /feed/top best score first. It takes the
 * propose form at FORM: a title and a text add a post, answered 200 with an empty body; else the
 * body says what is missing.
 *
 * The app reaches it with its URLs unchanged, through the JVM's proxy setting (useAsProxy).
 *
 * Data file: one post a line, tab-separated: date (yyyy-MM-dd HH:mm), score, title, link,
 * description; blank lines and lines starting with '#' are skipped.
 */
public class FeedSite implements HttpHandler {

    public static final String FORM = "/wp-content/plugins/tdo-mini-forms/tdomf-form-post.php";

    static class Post {
        String date, title, link, description;
        int score;
    }

    private final List<Post> posts = new ArrayList<Post>();
    private final HttpServer server;

    public FeedSite(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\t", 5);
            posts.add(post(f[0], Integer.parseInt(f[1]), f[2], f[3], f[4]));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Sends the JVM's HTTP requests, the app's among them, to this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private static Post post(String date, int score, String title, String link, String description) {
        Post p = new Post();
        p.date = date;
        p.score = score;
        p.title = title;
        p.link = link;
        p.description = description;
        return p;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<Post> feed;
        synchronized (posts) {
            feed = new ArrayList<Post>(posts);
        }
        if (path.equals("/feed")) {
            Collections.reverse(feed); // among posts of one date, the later added comes first
            Collections.sort(feed, new Comparator<Post>() {
                public int compare(Post a, Post b) {
                    return b.date.compareTo(a.date);
                }
            });
        } else if (path.equals("/feed/random")) {
            Collections.shuffle(feed);
        } else if (path.equals("/feed/top")) {
            Collections.sort(feed, new Comparator<Post>() {
                public int compare(Post a, Post b) {
                    return b.score - a.score;
                }
            });
        } else if (path.equals(FORM) && exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 200, "text/plain", propose(form(exchange.getRequestBody())));
            return;
        } else {
            reply(exchange, 404, "text/plain", "not found: " + path);
            return;
        }
        reply(exchange, 200, "application/rss+xml; charset=UTF-8", rss(feed));
    }

    /** Adds the proposed post; answers "" when it is taken, else what is missing. */
    private String propose(Map<String, String> form) {
        String title = form.get("content-title-tf"), text = form.get("content-text-tf");
        if (title == null || title.trim().isEmpty() || text == null || text.trim().isEmpty())
            return "A title and a text are needed.";
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        synchronized (posts) {
            posts.add(post(now, 0, title, "http://www.feedsite.example/?p=" + (posts.size() + 1), text));
        }
        return "";
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String rss(List<Post> feed) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n"
                + "<title>www.feedsite.example</title><link>http://www.feedsite.example/</link><description>Posts</description>\n");
        for (Post p : feed)
            xml.append("<item><title>").append(escape(p.title)).append("</title><link>").append(escape(p.link))
                    .append("</link><description>").append(escape(p.description)).append("</description></item>\n");
        return xml.append("</channel></rss>\n").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
