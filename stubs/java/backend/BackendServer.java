// Part of the backend stand-in: the HTTP server the app talks to in place of its real backend. Every route
// answers with the envelope {"flag","result","msg"(,"errorMsg")}; GET /files/<path> serves the files folder
// beside the seed file. Started in-process by the tests and the start, or alone: main(port, seedFile).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final File filesDir;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    private BackendServer(int port, File seed) throws IOException {
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        store = new Store(data);
        filesDir = new File(seed.getAbsoluteFile().getParentFile(), "files");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
    }

    /** Loads the seed, registers every part's routes and starts serving; port 0 takes a free port. */
    public static BackendServer start(int port, String seedFile) {
        try {
            BackendServer server = new BackendServer(port, new File(seedFile));
            // The parts of the app's backend, one class each.
            Api[] parts = { new CoreApi(), new SignApi(), new LoginApi(), new RaffleApi(), new CommentApi(),
                    new EvaluationApi(), new UserCenterApi(), new CourseApi(), new StudyApi(), new TaskApi(),
                    new ExamApi(), new ClassApi(), new CircleApi(), new ActivityApi(), new StoresWorkApi(),
                    new LibraryApi(), new VoteApi() };
            for (Api part : parts) {
                part.register(server);
            }
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port();
    }

    public Store store() {
        return store;
    }

    /** The folder GET /files/<path> serves. */
    public File filesDir() {
        return filesDir;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    static JsonElement toJson(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Handler handler = routes.get(path);
            if (handler != null) {
                send(ex, 200, JSON, answer(ex, handler).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                sendFile(ex, path.substring("/files/".length()));
            } else {
                send(ex, 404, TEXT, ("没有这个地址: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // Handlers run one at a time, holding the store's lock, so each sees and leaves the data whole.
    private String answer(HttpExchange ex, Handler handler) throws IOException {
        JsonObject envelope = new JsonObject();
        try {
            Object value;
            synchronized (store) {
                value = handler.handle(new Request(ex, store));
            }
            Reply reply = value instanceof Reply ? (Reply) value : new Reply(value);
            envelope.addProperty("flag", true);
            envelope.add("result", reply.result == null ? toJson("") : toJson(reply.result));
            envelope.addProperty("msg", reply.msg);
            for (Map.Entry<String, JsonElement> e : reply.extra.entrySet()) {
                envelope.add(e.getKey(), e.getValue());
            }
        } catch (ApiError e) {
            envelope.addProperty("flag", false);
            envelope.add("result", toJson(e.result));
            envelope.addProperty("msg", e.getMessage());
            envelope.addProperty("errorMsg", e.getMessage());
        }
        return GSON.toJson(envelope);
    }

    private void sendFile(HttpExchange ex, String relative) throws IOException {
        File file = new File(filesDir, relative);
        boolean inside = file.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator);
        if (!inside || !file.isFile()) {
            send(ex, 404, TEXT, ("没有这个文件: " + relative).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName().toLowerCase();
        String type = URLConnection.guessContentTypeFromName(name);
        if (name.endsWith(".mp4")) {
            type = "video/mp4";
        } else if (name.endsWith(".mp3")) {
            type = "audio/mpeg";
        } else if (type == null) {
            type = "application/octet-stream";
        }
        if (type.startsWith("text/")) {
            type += "; charset=utf-8";
        }
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
    }

    /** Runs the stand-in alone: args port (default 8080) and seed file (default stubs/seed.json). */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println(server.url());
        Thread.currentThread().join();
    }
}
