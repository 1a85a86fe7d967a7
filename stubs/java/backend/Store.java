// Part of the backend stand-in: the data it serves, held in memory and loaded from a seed JSON object whose
// members are tables (arrays of objects, e.g. "orgs", "users", "courses") or plain values. The server runs
// every handler while holding this store's lock, so a handler may work on the live lists table() returns.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonElement> values = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();

    public Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (isTable(e.getValue())) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(e.getKey(), rows);
            } else {
                values.put(e.getKey(), e.getValue());
            }
        }
    }

    private static boolean isTable(JsonElement e) {
        if (!e.isJsonArray()) {
            return false;
        }
        for (JsonElement row : e.getAsJsonArray()) {
            if (!row.isJsonObject()) {
                return false;
            }
        }
        return true;
    }

    /** The live rows of a table, an empty new table when absent. */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field, as a string, equals value; null when none. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (matches(row, field, value)) {
                return row;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (matches(row, field, value)) {
                found.add(row);
            }
        }
        return found;
    }

    private static boolean matches(JsonObject row, String field, String value) {
        JsonElement e = row.get(field);
        return e != null && e.isJsonPrimitive() && e.getAsString().equals(value);
    }

    /** One more than the largest numeric idField in the table (1 for an empty table). */
    public synchronized long nextId(String table, String idField) {
        long max = 0;
        for (JsonObject row : table(table)) {
            JsonElement e = row.get(idField);
            if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
                max = Math.max(max, e.getAsLong());
            }
        }
        return max + 1;
    }

    /** A seed member that is not a table; null when absent. */
    public synchronized JsonElement value(String name) {
        return values.get(name);
    }

    /** Signs the user in: a new random token standing for the user's "userId". */
    public synchronized String newSession(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.get("userId").getAsString());
        return token;
    }

    /** The "users" row the token stands for; null when the token is unknown. */
    public synchronized JsonObject userOfToken(String token) {
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : find("users", "userId", userId);
    }

    /** Page pageNo (from 1) of pageSize items; empty past the end. */
    public static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** The field of the row as text; "" when the row or the field is missing or null. */
    static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The field of the row as an array; an empty one when it is missing or not an array. */
    static JsonArray array(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
