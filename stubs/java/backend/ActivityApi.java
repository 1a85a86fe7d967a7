// Part of the backend stand-in: the activities list and whether the user has passed one (issue 18). An
// "activities" row is an activity of an org (the ActivityInfoVo fields, "activitydesc", and what taking part
// opens: objType "KC" course / "KS" exam (with examType) / "H5" page (linkUrl), objId); "activityRecords" rows
// (written by /api/activity/finish) are the user's takings part, passed or not.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

public class ActivityApi implements Api {

    private static final String[] FIELDS = {"activityId", "activityName", "activityImg", "activityType",
            "beginTime", "endTime"};

    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/api/activity/list", req -> {
            JsonObject user = req.requireUser();
            List<JsonObject> rows = store.where("activities", "orgId", user.get("orgId").getAsString());
            rows.sort(Comparator.comparingLong((JsonObject a) -> a.get("beginTime").getAsLong()).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject a : Store.page(rows, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                page.add(vo(a, user));
            }
            return new Reply(page).put("totalCount", rows.size());
        });
        server.route("/api/activity/passed", req -> {
            JsonObject user = req.requireUser();
            JsonObject activity = store.find("activities", "activityId", req.required("activityId"));
            if (activity == null || !activity.get("orgId").equals(user.get("orgId"))) {
                throw new ApiError("活动不存在");
            }
            int passed = 0;
            for (JsonObject r : records(user, activity)) {
                passed += r.get("passed").getAsBoolean() ? 1 : 0;
            }
            return String.valueOf(passed);
        });
    }

    // ActivityInfoVo: the activity, when the user first took part (0 never) and whether any time passed.
    private JsonObject vo(JsonObject a, JsonObject user) {
        JsonObject vo = new JsonObject();
        for (String field : FIELDS) {
            if (a.has(field)) {
                vo.add(field, a.get(field));
            }
        }
        String img = a.has("activityImg") ? a.get("activityImg").getAsString() : "";
        vo.addProperty("activityImg", img.startsWith("/files/") ? server.url() + img : img);
        long attendTime = 0;
        int isPassed = 0;
        for (JsonObject r : records(user, a)) {
            attendTime = attendTime == 0 ? r.get("time").getAsLong() : attendTime;
            isPassed = r.get("passed").getAsBoolean() ? 1 : isPassed;
        }
        vo.addProperty("attendTime", attendTime);
        vo.addProperty("isPassed", isPassed);
        return vo;
    }

    private List<JsonObject> records(JsonObject user, JsonObject activity) {
        List<JsonObject> rows = store.where("activityRecords", "userId", user.get("userId").getAsString());
        rows.removeIf(r -> !r.get("activityId").getAsString().equals(activity.get("activityId").getAsString()));
        return rows;
    }
}
