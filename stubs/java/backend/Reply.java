// Part of the backend stand-in: a handler's answer when it needs a msg or extra top-level fields (e.g. "size").
package backend;

import com.google.gson.JsonObject;

public class Reply {

    final Object result;
    String msg = "";
    final JsonObject extra = new JsonObject();

    public Reply(Object result) {
        this.result = result;
    }

    public Reply msg(String msg) {
        this.msg = msg;
        return this;
    }

    public Reply put(String field, Object value) {
        extra.add(field, BackendServer.toJson(value));
        return this;
    }
}
