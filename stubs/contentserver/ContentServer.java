/*
 * Stand-in for the app's own content server (the ServiceCenter.do API, which can't be had here): a small
 * HTTP server on 127.0.0.1 that loads a catalogue (the JSON files in stubs/catalogue/, their top-level keys
 * merged) and answers each action the app calls by working on that data, in the reply envelope
 * {"errcode":"100000","result":[...]}. Each area's actions stand in a class of their own (StartActions,
 * FindActions...). "{host}" in the catalogue stands for this server's address. Station and album logos
 * are served at /logo/ from the plain placeholder pictures in stubs/logo/.
 */
package contentserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentServer implements HttpHandler {

    /** One action of the ServiceCenter API: the "result" array for the request's parameters. */
    public interface Action {
        JSONArray reply(Map<String, String> params);
    }

    /** A web page: its HTML for the request's path and parameters, or null where there is none. */
    public interface Page {
        String html(String path, Map<String, String> params);
    }

    private final HttpServer server;
    public final JSONObject catalogue = new JSONObject(true);
    private final Map<String, Action> handlers = new LinkedHashMap<String, Action>();
    private final Map<String, Page> pages = new LinkedHashMap<String, Page>();
    /** Every action asked, in order. */
    public final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    /** What the app reported (push clicks...), by action. */
    public final Map<String, List<Map<String, String>>> reports = new LinkedHashMap<String, List<Map<String, String>>>();

    public ContentServer(File catalogueDir) throws IOException {
        File[] files = catalogueDir.listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            catalogue.putAll(JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this);
        final File logos = new File(catalogueDir.getParentFile(), "logo");
        server.createContext("/logo/", exchange -> {
            File logo = new File(logos, new File(exchange.getRequestURI().getPath()).getName());
            byte[] body = logo.isFile() ? Files.readAllBytes(logo.toPath()) : null;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        StartActions.register(this);
        FindActions.register(this);
        PlayerActions.register(this);
        AlbumActions.register(this);
        SearchActions.register(this);
        AccountActions.register(this);
        DownloadActions.register(this);
        ChatActions.register(this);
        BackgroundActions.register(this);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts a server on the catalogue in stubs/ of the project in the working directory. */
    public static ContentServer start() throws IOException {
        return new ContentServer(new File("stubs/catalogue"));
    }

    public void on(String action, Action handler) {
        handlers.put(action, handler);
    }

    /** The handler registered for action, or null (to answer some of its requests in another way). */
    public Action handler(String action) {
        return handlers.get(action);
    }

    /** Serves other paths (audio, pictures) with a handler of their own. */
    public void serve(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Answers an action with a web page instead of the reply envelope. */
    public void page(String action, Page page) {
        pages.put(action, page);
    }

    /** Serves the web pages under a path. */
    public void pages(String path, Page page) {
        server.createContext(path, exchange -> send(exchange, page.html(exchange.getRequestURI().getPath(), params(exchange)), "text/html"));
    }

    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String action = params.get("action");
        actions.add(action);
        Page page = pages.get(action);
        send(exchange, page != null ? page.html(exchange.getRequestURI().getPath(), params) : reply(action, params),
                page != null ? "text/html" : "application/json");
    }

    /** Sends the text with "{host}" filled in; no text: 404. */
    void send(HttpExchange exchange, String text, String type) throws IOException {
        if (text == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = text.replace("{host}", getHost()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String reply(String action, Map<String, String> params) {
        Action handler = handlers.get(action);
        JSONArray result = handler == null ? new JSONArray() : handler.reply(params);
        JSONObject envelope = new JSONObject(true);
        envelope.put("errcode", "100000");
        envelope.put("result", result);
        return envelope.toJSONString();
    }

    /** Keeps what the app reported under an action; answers an empty result. */
    public JSONArray report(String action, Map<String, String> params) {
        synchronized (reports) {
            List<Map<String, String>> list = reports.get(action);
            if (list == null) {
                list = new ArrayList<Map<String, String>>();
                reports.put(action, list);
            }
            list.add(params);
        }
        return new JSONArray();
    }

    /** A request's parameters, from its query and its form-encoded body. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseParams(exchange.getRequestURI().getRawQuery(), params);
        parseParams(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseParams(String query, Map<String, String> into) throws IOException {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
