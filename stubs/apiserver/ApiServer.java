/*
 * Replacement of the app's API server, for running and testing here (the real one cannot be had).
 * It answers the app's "/CCW/....do" calls on loopback from the records it holds in memory (see
 * Store), serves the images it holds under "/images/" and the web pages of pages/ (Store.page),
 * and is pointed at by the system property "chop.server" (ApiClient and AppConstants use it as
 * their base). Each controller class adds its paths to the dispatch table; a handler returns the
 * "data" of a success or throws Failure.
 *
 * Run alone: java apiserver.ApiServer [port [seed folder]]   (defaults: 8080, stubs/apiserver)
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApiServer {

    /** The system property that points the app at a server, e.g. "http://127.0.0.1:8080". */
    public static final String PROPERTY = "chop.server";

    /** One API path: returns the "data" of a success (null for none), or throws Failure. */
    interface Endpoint {
        JsonElement handle(ApiRequest request) throws Failure;
    }

    /** A refused request: its text and errno go to the app. */
    static class Failure extends Exception {
        final int errno;

        Failure(int errno, String text) {
            super(text);
            this.errno = errno;
        }
    }

    /** Errnos that the app tells apart (ErrnoHandler, UserAuthHelper, WechatLoginHelper). */
    static final int ERR_BAD_REQUEST = -1;
    static final int ERR_NOT_LOGGED_IN = -401;
    static final int ERR_SESSION_EXPIRED = -407;
    static final int ERR_ACCOUNT_EXISTS = -430;
    static final int ERR_NO_ACCOUNT = -431;
    static final int ERR_WRONG_PASSWORD = -432;
    static final int ERR_WRONG_CODE = -433;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Store store;
    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
    private volatile Headers lastHeaders = new Headers();

    private ApiServer(int port, File seedDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try {
            store = new Store(seedDir, "http://127.0.0.1:" + server.getAddress().getPort());
        } catch (IOException e) {
            server.stop(0);
            throw e;
        }
        new SystemControl(store).register(routes);
        new MessageControl(store).register(routes);
        new DataDictionary(store).register(routes);
        new MallUser(store).register(routes);
        new MallUserCart(store).register(routes);
        new MallUserOrder(store).register(routes);
        new OrderComment(store).register(routes);
        new StoreComment(store).register(routes);
        new MallUserAddress(store).register(routes);
        new FeedbackControl(store).register(routes);
        new ProductManage(store).register(routes);
        new StoreManage(store).register(routes);
        new ActivityControl(store).register(routes);
        new ProductBidManage(store).register(routes);
        new CcwBalance(store).register(routes);
        new CcwStoreManage(store).register(routes);
        new MallStoreManage(store).register(routes);
        new CcwComment(store).register(routes);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the seed in stubs/apiserver. */
    public static ApiServer start(int port) throws IOException {
        return start(port, new File("stubs/apiserver"));
    }

    public static ApiServer start(int port, File seedDir) throws IOException {
        return new ApiServer(port, seedDir);
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the "chop.server" property: the API, image and web base of this server. */
    public String getBaseUrl() {
        return store.baseUrl;
    }

    /** The last SMS code made for a phone number (what the user would read on the phone). */
    public String getSmsCode(String telnumber) {
        return store.smsCode(telnumber);
    }

    /** Forgets what the app posted since the start: the tables go back to the seed. */
    public void reset() {
        store.reset();
    }

    /** Ends the session of a token, as when it expires on the server. */
    public void expireSession(String authToken) {
        store.closeSession(authToken);
    }

    /** The rows that a table of the server holds, as JSON text (e.g. "products"). */
    public String getTable(String name) {
        return store.table(name).toString();
    }

    /** A header of the last API request, e.g. "authtoken". */
    public String getLastHeader(String name) {
        return lastHeaders.getFirst(name);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            byte[] image = store.image(path);
            if (image == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, Store.contentType(path), image);
            }
            return;
        }
        byte[] page = store.page(path, exchange.getRequestURI().getQuery());
        if (page != null) {
            send(exchange, 200, "text/html; charset=utf-8", page);
            return;
        }
        Endpoint endpoint = routes.get(path);
        if (endpoint == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        lastHeaders = exchange.getRequestHeaders();
        JsonObject answer = new JsonObject();
        try {
            ApiRequest request = ApiRequest.read(exchange);
            JsonElement data = endpoint.handle(request);
            answer.addProperty("result", "success");
            answer.addProperty("text", request.replyText);
            answer.addProperty("errno", 0);
            if (data != null) {
                answer.add("data", data);
            }
        } catch (Failure f) {
            answer.addProperty("result", "failed");
            answer.addProperty("text", f.getMessage());
            answer.addProperty("errno", f.errno);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.addProperty("result", "failed");
            answer.addProperty("text", "bad request");
            answer.addProperty("errno", ERR_BAD_REQUEST);
        }
        send(exchange, 200, "application/json; charset=utf-8",
                GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seedDir = new File(args.length > 1 ? args[1] : "stubs/apiserver");
        ApiServer server = start(port, seedDir);
        System.out.println("API server on " + server.getBaseUrl() + "  (run the app with -D"
                + PROPERTY + "=" + server.getBaseUrl() + ")");
    }
}
