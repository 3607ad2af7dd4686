package altarix.com.cosmo.server;

import com.bluelinelabs.logansquare.LoganSquare;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import altarix.com.cosmo.model.User;
import altarix.com.cosmo.model.response.CosmoResponse;

/**
 * Stand-in for the app's REST backend (network/CosmoServices): the JDK's HTTP server on the loopback address, state
 * in memory (Store), seeded from stubs/server/seed.json. Every reply is HTTP 200 with {"code","msg","data"} written by
 * the app's own models through LoganSquare; a missing or unknown token answers code 401.
 */
public class CosmoServer {
    interface Endpoint {
        CosmoResponse handle(Req req) throws IOException;
    }

    static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final int port;
    final Store store;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private HttpServer http;
    private ExecutorService executor;

    /** Port 0 takes a free port. The seed is read from stubs/server/seed.json under the working directory. */
    public CosmoServer(int port) throws IOException {
        this(port, DEFAULT_SEED);
    }

    public CosmoServer(int port, String seedPath) throws IOException {
        this.port = port;
        this.store = new Store(seedPath);
        new Api(this);
    }

    /** Serves METHOD /api/path; an open endpoint needs no token. */
    void route(String method, String path, boolean isOpen, Endpoint endpoint) {
        String key = method + " /api/" + path;
        routes.put(key, endpoint);
        if (isOpen) {
            open.add(key);
        }
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getEndpoint() {
        InetAddress address = http.getAddress().getAddress();
        String host = address instanceof Inet6Address ? "[" + address.getHostAddress() + "]" : address.getHostAddress();
        return "http://" + host + ":" + getPort();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(method) && path.startsWith("/uploads/")) {
                Store.Upload upload;
                synchronized (store) {
                    upload = store.uploads.get(path.substring("/uploads/".length()));
                }
                if (upload == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, upload.contentType, upload.data);
                }
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String language = ex.getRequestHeaders().getFirst("Accept-Language");
            if (language != null) {
                language = language.split("[,;]")[0].trim();
            }
            Req req = new Req(method, path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestHeaders().getFirst("Content-Type"),
                    language, host != null ? "http://" + host : getEndpoint(), readAll(ex.getRequestBody()));
            byte[] json;
            synchronized (store) {
                json = LoganSquare.serialize(dispatch(req)).getBytes(StandardCharsets.UTF_8);
            }
            send(ex, 200, "application/json; charset=utf-8", json);
        } finally {
            ex.close();
        }
    }

    /** Runs the endpoint; the caller holds the store's lock. Errors become replies with their code and message. */
    private CosmoResponse dispatch(Req req) {
        String key = req.method + " " + req.path;
        try {
            Endpoint endpoint = routes.get(key);
            if (endpoint == null) {
                throw new ApiError(404, "Unknown endpoint: " + key);
            }
            if (req.user == null && !open.contains(key)) {
                req.user = req.token == null ? null : store.tokens.get(req.token);
                if (req.user == null) {
                    throw new ApiError(401, "Your session has ended, please log in again");
                }
            }
            return endpoint.handle(req);
        } catch (ApiError e) {
            return reply(new CosmoResponse(), e.code, e.getMessage());
        } catch (IOException e) {
            return reply(new CosmoResponse(), 400, "The request could not be read: " + e.getMessage());
        } catch (RuntimeException e) {
            return reply(new CosmoResponse(), 500, "Server error: " + e);
        }
    }

    static <R extends CosmoResponse> R reply(R response, int code, String msg) {
        response.setCode(code);
        response.setMsg(msg);
        return response;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- for tests: the state behind the endpoints ----

    /** The account whose phone, email or username this is, or null. */
    public Store.Account account(String login) {
        synchronized (store) {
            return store.findAccount(login);
        }
    }

    /** Logs the account in on the server side: a copy of its user carrying a new token (as /api/login answers). */
    public User loginAs(String login) throws IOException {
        synchronized (store) {
            Store.Account account = store.findAccount(login);
            store.issueToken(account);
            return LoganSquare.parse(LoganSquare.serialize(account.user), User.class);
        }
    }

    /** Every order, oldest first. */
    public List<Store.OrderRec> orders() {
        synchronized (store) {
            return new ArrayList<>(store.orders);
        }
    }

    public List<Store.Feedback> feedbacks() {
        synchronized (store) {
            return new ArrayList<>(store.feedbacks);
        }
    }

    /**
     * Calls an endpoint in-process as that account (null = nobody), e.g.
     * call("shipper1", "POST", "/api/notification/shipper_answer", request); body is one of the app's request models.
     */
    public CosmoResponse call(String login, String method, String pathAndQuery, Object body) throws IOException {
        String[] parts = pathAndQuery.split("\\?", 2);
        byte[] json = body == null ? new byte[0] : LoganSquare.serialize(body).getBytes(StandardCharsets.UTF_8);
        synchronized (store) {
            Req req = new Req(method, parts[0], parts.length > 1 ? parts[1] : null, null, "application/json", null,
                    http != null ? getEndpoint() : "http://localhost", json);
            req.user = login == null ? null : store.findAccount(login);
            return dispatch(req);
        }
    }

    /** Starts the server alone: port 8080, or the first argument. */
    public static void main(String[] args) throws IOException {
        CosmoServer server = new CosmoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Cosmo stand-in server listening on " + server.getEndpoint());
    }
}
