// Part of the backend stand-in: sign-in (password, SMS code, trial), the org's config, module config and advert,
// the app version, and activities. An org row holds its config ("config", "modules", "advert"); image paths
// "/files/..." in the data are answered as absolute URLs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class LoginApi implements Api {

    private final Random random = new Random();
    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/api/login", req -> {
            JsonObject org = org(req.param("svcCode", ""));
            String password = req.param("password", "");
            JsonObject user = null;
            for (JsonObject u : store.where("users", "orgId", org.get("orgId").getAsString())) {
                if (u.get("username").getAsString().equals(req.param("username", ""))) {
                    user = u;
                    break;
                }
            }
            if (user == null || password.isEmpty() || !user.has("password")
                    || !password.equals(user.get("password").getAsString())) {
                throw new ApiError("用户名或密码错误");
            }
            return loginResult(user, org);
        });
        server.route("/api/login/sendCheckNum", req -> {
            String mobile = req.param("mobile", "");
            if (mobile.isEmpty()) {
                throw new ApiError("手机号不能为空");
            }
            JsonObject row = new JsonObject();
            row.addProperty("mobile", mobile);
            row.addProperty("code", String.format("%04d", random.nextInt(10000)));
            row.addProperty("time", System.currentTimeMillis());
            store.table("checkCodes").add(row);
            System.out.println("SMS to " + mobile + ": " + row.get("code").getAsString());
            return "";
        });
        server.route("/api/login/quickMnc", req -> {
            String mobile = req.param("mobile", "");
            List<JsonObject> codes = store.where("checkCodes", "mobile", mobile);
            if (codes.isEmpty() || !codes.get(codes.size() - 1).get("code").getAsString()
                    .equals(req.param("checkNum", ""))) {
                throw new ApiError("验证码错误");
            }
            String svcCode = req.param("svcCode", "");
            JsonObject org = "0".equals(svcCode) ? store.find("orgs", "trial", "true") : org(svcCode);
            JsonObject user = null;
            for (JsonObject u : store.where("users", "mobile", mobile)) {
                if (u.get("orgId").getAsLong() == org.get("orgId").getAsLong()) {
                    user = u;
                    break;
                }
            }
            if (user == null && "0".equals(svcCode)) {
                user = new JsonObject();
                user.addProperty("userId", store.nextId("users", "userId"));
                user.addProperty("orgId", org.get("orgId").getAsLong());
                user.addProperty("username", mobile);
                user.addProperty("nickname", mobile);
                user.addProperty("mobile", mobile);
                user.addProperty("avatar", "");
                store.table("users").add(user);
            } else if (user == null) {
                throw new ApiError("该手机号未注册");
            }
            return loginResult(user, org);
        });
        server.route("/api/config/modules", req -> absolute(orgOf(req.requireUser()).get("modules")));
        server.route("/api/config/company", req -> config(org(req.param("svcCode", ""))));
        server.route("/api/config/firstShow", req -> config(org(req.param("discriminationStr", ""))));
        server.route("/api/advert", req -> {
            JsonObject org = orgOf(req.requireUser());
            if (!org.has("advert")) {
                JsonObject none = new JsonObject();
                none.addProperty("activityImg", "");
                return none;
            }
            return absolute(org.get("advert"));
        });
        server.route("/api/version", req -> absolute(store.value("version")));
        server.route("/api/activity/detail", req -> {
            JsonObject user = req.requireUser();
            JsonObject found = activity(req.param("activityId", ""), user);
            JsonObject activity = absolute(found).getAsJsonObject();
            long attendTime = 0;
            int isPassed = 0;
            for (JsonObject r : records(user, found)) {
                attendTime = attendTime == 0 ? r.get("time").getAsLong() : attendTime;
                isPassed = r.get("passed").getAsBoolean() ? 1 : isPassed;
            }
            activity.addProperty("attendTime", attendTime);
            activity.addProperty("isPassed", isPassed);
            return activity;
        });
        server.route("/api/activity/finish", req -> {
            JsonObject user = req.requireUser();
            JsonObject activity = activity(req.param("activityId", ""), user);
            JsonObject row = new JsonObject();
            row.addProperty("recordId", store.nextId("activityRecords", "recordId"));
            row.addProperty("userId", user.get("userId").getAsLong());
            row.add("activityId", activity.get("activityId"));
            row.addProperty("enterObjType", req.param("enterObjType", ""));
            row.addProperty("enterObjId", req.param("enterObjId", ""));
            row.addProperty("resultId", req.param("resultId", ""));
            row.addProperty("passed", Boolean.parseBoolean(req.param("passed")));
            row.addProperty("time", System.currentTimeMillis());
            store.table("activityRecords").add(row);
            return "";
        });
    }

    private JsonObject org(String svcCode) {
        JsonObject org = store.find("orgs", "svcCode", svcCode);
        if (org == null) {
            throw new ApiError("企业号不存在");
        }
        return org;
    }

    private JsonObject orgOf(JsonObject user) {
        return store.find("orgs", "orgId", user.get("orgId").getAsString());
    }

    private JsonObject loginResult(JsonObject user, JsonObject org) {
        String token = store.newSession(user);
        JsonObject vo = new JsonObject();
        vo.addProperty("userId", user.get("userId").getAsLong());
        vo.addProperty("orgId", org.get("orgId").getAsLong());
        vo.addProperty("svcCode", org.get("svcCode").getAsString());
        for (String field : new String[] {"nickname", "username", "mobile"}) {
            vo.addProperty(field, user.get(field).getAsString());
        }
        vo.addProperty("authToken", token);
        vo.addProperty("accessToken", token);
        vo.add("avatar", absolute(user.get("avatar")));
        return vo;
    }

    // AppSpecialConfigVo: the org's "config" with its company code and newOrgInfoVo from the org row.
    private JsonElement config(JsonObject org) {
        JsonObject config = absolute(org.get("config")).getAsJsonObject();
        config.addProperty("svcCode", org.get("svcCode").getAsString());
        JsonObject info = new JsonObject();
        info.add("orgId", org.get("orgId"));
        info.add("coinIcon", absolute(org.get("coinIcon")));
        info.add("coinName", org.get("coinName"));
        config.add("newOrgInfoVo", info);
        return config;
    }

    private JsonObject activity(String activityId, JsonObject user) {
        for (JsonObject a : store.where("activities", "activityId", activityId)) {
            if (a.get("orgId").getAsLong() == user.get("orgId").getAsLong()) {
                return a;
            }
        }
        throw new ApiError("活动不存在");
    }

    private List<JsonObject> records(JsonObject user, JsonObject activity) {
        List<JsonObject> rows = store.where("activityRecords", "userId", user.get("userId").getAsString());
        rows.removeIf(r -> !r.get("activityId").equals(activity.get("activityId")));
        return rows;
    }

    // A copy in which every "/files/..." string is the server's absolute URL.
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(server.url() + e.getAsString());
        } else if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(absolute(item));
            }
            return copy;
        } else if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                copy.add(m.getKey(), absolute(m.getValue()));
            }
            return copy;
        }
        return e;
    }
}
