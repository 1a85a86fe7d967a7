// Part of the backend stand-in: the core part, telling that the server is up.
package backend;

public class CoreApi implements Api {

    @Override
    public void register(BackendServer server) {
        server.route("/api/ping", req -> "ok");
    }
}
