// Part of the backend stand-in: a course's page. A "courses" row holds the course (title, description, contents,
// resTypeId or resType, resUrl, resName, pages, middleIcon, columnName, competencies, downloadUrl, courseComment,
// pubTime, modTime, shareUrl, shareFlag, price, audioTime, recommend: ids of other courses). Per user: "appraises"
// (likes), "collects" (objType "3" course, "4" topic, "5" library item), "coursePurchases" paid with the coins of
// "coinAccounts", "studyRecords" (the course studied), "taskItems" (a task's item of a user, state 2 done),
// "classRecords" (class items finished). "activityObjects" link activities to objects (objType "KC" course).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class CourseApi implements Api {

    private static final String[] TEXT_FIELDS = {"title", "contents", "description", "resName", "columnName",
            "courseComment", "resTypeName"};
    private static final String[] URL_FIELDS = {"middleIcon", "resUrl", "downloadUrl", "shareUrl"};

    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/api/course/info", req -> {
            JsonObject user = req.requireUser();
            return vo(course(req.required("courseId"), user), user);
        });
        server.route("/api/course/appraise", req -> {
            JsonObject user = req.requireUser();
            JsonObject course = course(req.required("courseId"), user);
            if (mine(user, "appraises", "courseId", id(course)) != null) {
                throw new ApiError("您已经赞过了");
            }
            JsonObject row = userRow(user, "appraises");
            row.addProperty("courseId", id(course));
            store.table("appraises").add(row);
            return new Reply(String.valueOf(store.where("appraises", "courseId", id(course)).size())).msg("点赞成功");
        });
        server.route("/api/collect/add", req -> {
            JsonObject user = req.requireUser();
            String objType = req.required("objType");
            String objId = collectable(objType, req.required("objId"), user);
            if (collected(user, objType, objId) != null) {
                return new Reply("").msg("已收藏");
            }
            JsonObject row = userRow(user, "collects");
            row.addProperty("objType", objType);
            row.addProperty("objId", objId);
            store.table("collects").add(row);
            return new Reply("").msg("收藏成功");
        });
        server.route("/api/collect/cancel", req -> {
            JsonObject user = req.requireUser();
            String objType = req.required("objType");
            String objId = collectable(objType, req.required("objId"), user);
            JsonObject row = collected(user, objType, objId);
            if (row != null) {
                store.table("collects").remove(row);
            }
            return new Reply("").msg("已取消收藏");
        });
        server.route("/api/course/buy", req -> {
            JsonObject user = req.requireUser();
            if (!"GMKC".equals(req.param("type"))) {
                throw new ApiError("购买类型错误");
            }
            JsonObject course = course(req.required("courseId"), user);
            int price = price(course);
            if (price <= 0) {
                throw new ApiError("此课程无需购买");
            }
            if (!String.valueOf(price).equals(req.param("coinNums"))) {
                throw new ApiError("课程价格已变化，请重新进入");
            }
            if (mine(user, "coursePurchases", "courseId", id(course)) != null) {
                return "SUCCESS";
            }
            JsonObject account = mine(user, "coinAccounts", "userId", user.get("userId").getAsString());
            int coins = account == null ? 0 : account.get("coins").getAsInt();
            if (coins < price) {
                return "NO_ENOUGH_MONEY";
            }
            account.addProperty("coins", coins - price);
            JsonObject row = userRow(user, "coursePurchases");
            row.addProperty("courseId", id(course));
            row.addProperty("coins", price);
            store.table("coursePurchases").add(row);
            return "SUCCESS";
        });
        server.route("/api/course/history", req -> {
            JsonObject user = req.requireUser();
            JsonObject course = course(req.required("courseId"), user);
            JsonObject row = userRow(user, "studyRecords");
            row.addProperty("courseId", id(course));
            row.addProperty("readTime", req.longParam("readTime", System.currentTimeMillis()));
            store.table("studyRecords").add(row);
            return "";
        });
        server.route("/api/task/finish", req -> {
            JsonObject user = req.requireUser();
            JsonObject item = store.find("taskItems", "taskItemId", req.required("taskItemId"));
            if (item == null || !item.get("userId").equals(user.get("userId"))) {
                throw new ApiError("任务不存在");
            }
            item.addProperty("state", 2);
            item.addProperty("finishTime", System.currentTimeMillis());
            return 2;
        });
        server.route("/api/class/recordItem", req -> {
            JsonObject user = req.requireUser();
            String objId = req.required("objId");
            if ("2".equals(req.param("type"))) {
                course(objId, user);
            }
            JsonObject row = userRow(user, "classRecords");
            row.addProperty("courseItemId", req.required("courseItemId"));
            row.addProperty("type", req.param("type", ""));
            row.addProperty("resultId", req.param("resultId", ""));
            row.addProperty("objId", objId);
            store.table("classRecords").add(row);
            return "";
        });
        server.route("/api/activity/ofObject", req -> {
            JsonObject user = req.requireUser();
            String objType = req.required("objType");
            String objId = req.required("objId");
            JsonArray list = new JsonArray();
            for (JsonObject link : store.where("activityObjects", "objType", objType)) {
                JsonObject a = link.get("objId").getAsString().equals(objId)
                        ? store.find("activities", "activityId", link.get("activityId").getAsString()) : null;
                if (a != null && a.get("orgId").equals(user.get("orgId"))) {
                    list.add(activity(a, user));
                }
            }
            if (list.size() == 0) {
                return "";
            }
            JsonObject vo = new JsonObject();
            vo.addProperty("enterObjType", objType);
            vo.addProperty("enterObjId", objId);
            vo.add("objActVoLs", list);
            return vo;
        });
    }

    // The course, when the user's org has it.
    private JsonObject course(String courseId, JsonObject user) {
        JsonObject course = store.find("courses", "courseId", courseId);
        if (course == null || !course.get("orgId").equals(user.get("orgId"))) {
            throw new ApiError("课程不存在");
        }
        return course;
    }

    private static String id(JsonObject row) {
        return row.get("courseId").getAsString();
    }

    private static int price(JsonObject course) {
        return course.has("price") ? course.get("price").getAsInt() : 0;
    }

    // CourseVo: the row's fields, the user's own state, the counts and the recommended courses.
    private JsonObject vo(JsonObject c, JsonObject user) {
        JsonObject vo = new JsonObject();
        vo.addProperty("courseId", id(c));
        for (String field : TEXT_FIELDS) {
            vo.addProperty(field, text(c, field));
        }
        for (String field : URL_FIELDS) {
            String url = text(c, field);
            vo.addProperty(field, url.startsWith("/files/") ? server.url() + url : url);
        }
        vo.addProperty("resTypeId", c.has("resTypeId") ? text(c, "resTypeId") : text(c, "resType"));
        vo.addProperty("pages", text(c, "pages"));
        for (String field : new String[] {"pubTime", "modTime", "shareFlag", "audioTime"}) {
            vo.addProperty(field, c.has(field) ? c.get(field).getAsLong() : 0);
        }
        vo.add("userOrgId", c.get("orgId"));
        JsonArray compy = new JsonArray();
        if (c.has("competencies")) {
            for (JsonElement name : c.getAsJsonArray("competencies")) {
                JsonObject o = new JsonObject();
                o.add("competencyName", name);
                compy.add(o);
            }
        }
        vo.add("compyVoLs", compy);
        int price = price(c);
        boolean bought = mine(user, "coursePurchases", "courseId", id(c)) != null;
        vo.addProperty("price2Str", price > 0 ? String.valueOf(price) : "");
        vo.addProperty("courseShowFlag", price <= 0 ? "NPCR" : bought ? "PBCR" : "PNCR");
        vo.addProperty("appraiseNum", String.valueOf(store.where("appraises", "courseId", id(c)).size()));
        vo.addProperty("commentNum", String.valueOf(comments(c)));
        vo.addProperty("hasAppraised", mine(user, "appraises", "courseId", id(c)) != null);
        vo.addProperty("hasFavrited", collected(user, "3", id(c)) != null);
        vo.addProperty("hasReaded", mine(user, "studyRecords", "courseId", id(c)) != null);
        JsonArray recommend = new JsonArray();
        if (c.has("recommend")) {
            for (JsonElement rid : c.getAsJsonArray("recommend")) {
                JsonObject r = store.find("courses", "courseId", rid.getAsString());
                if (r != null && r.get("orgId").equals(c.get("orgId"))) {
                    JsonObject o = new JsonObject();
                    o.add("courseId", r.get("courseId"));
                    o.addProperty("title", text(r, "title"));
                    String icon = text(r, "middleIcon");
                    o.addProperty("smallIcon", icon.startsWith("/files/") ? server.url() + icon : icon);
                    o.addProperty("columnName", text(r, "columnName"));
                    recommend.add(o);
                }
            }
        }
        vo.add("recommendCourseList", recommend);
        return vo;
    }

    private int comments(JsonObject course) {
        List<JsonObject> rows = store.where("comments", "objType", "1");
        rows.removeIf(r -> !r.get("objId").getAsString().equals(id(course)));
        return rows.size();
    }

    // ActivityInfoOfObjectVo: the activity, isPassed when the user has a passed record of it.
    private JsonObject activity(JsonObject a, JsonObject user) {
        JsonObject vo = new JsonObject();
        for (String field : new String[] {"activityId", "activityName", "activityType", "beginTime", "endTime"}) {
            if (a.has(field)) {
                vo.add(field, a.get(field));
            }
        }
        String img = text(a, "activityImg");
        vo.addProperty("activityImg", img.startsWith("/files/") ? server.url() + img : img);
        int passed = 0;
        for (JsonObject r : store.where("activityRecords", "userId", user.get("userId").getAsString())) {
            if (r.get("activityId").equals(a.get("activityId")) && r.get("passed").getAsBoolean()) {
                passed = 1;
            }
        }
        vo.addProperty("isPassed", passed);
        return vo;
    }

    // The object collected must exist in the user's org: "3" course, "4" circle topic, "5" library item.
    private String collectable(String objType, String objId, JsonObject user) {
        String[] where;
        switch (objType) {
            case "3": where = new String[] {"courses", "courseId"}; break;
            case "4": where = new String[] {"topics", "subjectId"}; break;
            case "5": where = new String[] {"libraries", "libraryId"}; break;
            default: throw new ApiError("收藏类型错误");
        }
        JsonObject row = store.find(where[0], where[1], objId);
        if (row == null || row.has("orgId") && !row.get("orgId").equals(user.get("orgId"))) {
            throw new ApiError("收藏的内容不存在");
        }
        return objId;
    }

    private JsonObject collected(JsonObject user, String objType, String objId) {
        for (JsonObject row : store.where("collects", "userId", user.get("userId").getAsString())) {
            if (row.get("objType").getAsString().equals(objType) && row.get("objId").getAsString().equals(objId)) {
                return row;
            }
        }
        return null;
    }

    // The user's row of the table whose field is value; null when none.
    private JsonObject mine(JsonObject user, String table, String field, String value) {
        for (JsonObject row : store.where(table, field, value)) {
            if (row.get("userId").equals(user.get("userId"))) {
                return row;
            }
        }
        return null;
    }

    // A new row of the table for the user, with its id, the user and the time.
    private JsonObject userRow(JsonObject user, String table) {
        JsonObject row = new JsonObject();
        row.addProperty("id", store.nextId(table, "id"));
        row.add("userId", user.get("userId"));
        row.addProperty("time", System.currentTimeMillis());
        return row;
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
