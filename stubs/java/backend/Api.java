// Part of the backend stand-in: one part of the app's backend (e.g. CoreApi), registering its routes.
package backend;

public interface Api {

    void register(BackendServer server);
}
