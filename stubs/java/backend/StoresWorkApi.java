// Part of the backend stand-in: store work (issue 18), the clock-in records and the work reports. Clock-in
// records are the user's "signs" rows (the Bluetooth sign-ins of SignApi, and seeded ones) with "state" 1 normal
// (the default), 2 late, 3 left early; the filter type is -1 all, 1 normal, 999 abnormal. A "workReports" row is
// a report a user sent (sendUser): type 18 day / 19 week / 20 month, itemDesc, content, sendTime, the users it
// went to (feedbackUserIds), state 1 sent / 4 recalled, and its task ids (objId, taskItemId, taskItemUserId).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

public class StoresWorkApi implements Api {

    private static final String[] REPORT_FIELDS = {"taskItemId", "taskItemUserId", "objId", "sendUser", "type",
            "itemDesc", "sendTime", "state"};

    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/api/clock/records", req -> {
            JsonObject user = req.requireUser();
            int type = req.intParam("type", -1);
            List<JsonObject> rows = store.where("signs", "userId", user.get("userId").getAsString());
            rows.removeIf(s -> type == 1 && state(s) != 1 || type == 999 && state(s) == 1);
            rows.sort(Comparator.comparingLong((JsonObject s) -> s.get("time").getAsLong()).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject s : Store.page(rows, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                page.add(clockRecord(s, user));
            }
            return new Reply(page).put("totalCount", rows.size());
        });
        server.route("/api/workReport/mine", req -> {
            JsonObject user = req.requireUser();
            List<JsonObject> rows = store.where("workReports", "sendUser", user.get("userId").getAsString());
            rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("sendTime").getAsLong()).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject r : Store.page(rows, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                page.add(report(r));
            }
            return new Reply(page).put("totalCount", rows.size());
        });
        server.route("/api/workReport/detail", req -> {
            JsonObject user = req.requireUser();
            JsonObject r = readable(req.required("taskItemId"), user);
            JsonObject vo = report(r);
            vo.add("content", r.get("content"));
            JsonObject sender = store.find("users", "userId", r.get("sendUser").getAsString());
            vo.addProperty("sendUserName", sender == null ? "" : sender.get("nickname").getAsString());
            String avatar = sender == null || !sender.has("avatar") ? "" : sender.get("avatar").getAsString();
            vo.addProperty("avatar", avatar.startsWith("/files/") ? server.url() + avatar : avatar);
            return vo;
        });
        server.route("/api/workReport/recall", req -> {
            JsonObject user = req.requireUser();
            JsonObject r = readable(req.required("taskItemId"), user);
            if (!r.get("sendUser").equals(user.get("userId"))) {
                throw new ApiError("只能撤回自己的汇报");
            }
            if (r.get("state").getAsInt() == 4) {
                throw new ApiError("汇报已撤回");
            }
            r.addProperty("state", 4);
            return new Reply("").msg("撤回成功");
        });
    }

    private static int state(JsonObject sign) {
        return sign.has("state") ? sign.get("state").getAsInt() : 1;
    }

    // ClockRecordVo: when, at which of the org's devices, and how it counts.
    private JsonObject clockRecord(JsonObject s, JsonObject user) {
        JsonObject vo = new JsonObject();
        vo.add("signId", s.get("signId"));
        vo.add("signTime", s.get("time"));
        String deviceName = "";
        for (JsonObject d : store.where("devices", "orgId", user.get("orgId").getAsString())) {
            if (d.get("uuid").getAsString().equalsIgnoreCase(s.get("uuid").getAsString()) && d.has("name")) {
                deviceName = d.get("name").getAsString();
            }
        }
        vo.addProperty("deviceName", deviceName);
        vo.addProperty("state", state(s));
        String[] names = {"异常", "正常", "迟到", "早退"};
        vo.addProperty("stateName", names[state(s) >= 1 && state(s) <= 3 ? state(s) : 0]);
        return vo;
    }

    // The report as the sender's list shows it (TaskItemExtVo): the receivers' names and the sender's sex.
    private JsonObject report(JsonObject r) {
        JsonObject vo = new JsonObject();
        for (String field : REPORT_FIELDS) {
            vo.add(field, r.get(field));
        }
        StringBuilder names = new StringBuilder();
        for (JsonElement id : r.getAsJsonArray("feedbackUserIds")) {
            JsonObject u = store.find("users", "userId", id.getAsString());
            if (u != null) {
                names.append(names.length() == 0 ? "" : "、").append(u.get("nickname").getAsString());
            }
        }
        vo.addProperty("feedbackUsernames", names.toString());
        JsonObject sender = store.find("users", "userId", r.get("sendUser").getAsString());
        vo.addProperty("sex", sender != null && sender.has("gender") && "女".equals(sender.get("gender").getAsString())
                ? 2 : 1);
        return vo;
    }

    // The report, which only its sender and the users it went to may read.
    private JsonObject readable(String taskItemId, JsonObject user) {
        JsonObject r = store.find("workReports", "taskItemId", taskItemId);
        boolean mine = r != null && r.get("sendUser").equals(user.get("userId"));
        if (r != null && !mine) {
            for (JsonElement id : r.getAsJsonArray("feedbackUserIds")) {
                mine |= id.getAsString().equals(user.get("userId").getAsString());
            }
        }
        if (!mine) {
            throw new ApiError("汇报不存在");
        }
        return r;
    }
}
