// Part of the backend stand-in: the study catalogue and the famous teachers. "studyColumns" rows are course columns
// of an org (columnName, orderSeq, courseIds). "series" rows are the labels of the theme (type "1") and album
// (type "2") screens: top-level ones have parentId 0, sub-series name their parent. "topicals" rows are topics
// (type, seriesId, topicalName, description, smallIconUrl, detailIconUrl, teacherId, banner, recommend, stages of
// {stageName, courseIds}). How a theme screen lays its topics out is the CONTENT_FLAG attribute ("CLASS") of the
// org's module item whose code the screen sends as requestCode; SERIES otherwise. "teachers" rows (name, userhead,
// label "a,b", introduction, courseIds) and the "teacherMessages" users leave for them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Store.array;

public class StudyApi implements Api {

    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/api/study/columns", req -> {
            JsonObject user = req.requireUser();
            String showType = req.param("showType", "");
            List<JsonObject> rows = mine(user, "studyColumns");
            rows.removeIf(c -> !showType.isEmpty() && !showType.equals(text(c, "showType")));
            rows.sort(Comparator.comparingInt(c -> c.get("orderSeq").getAsInt()));
            JsonArray list = new JsonArray();
            for (JsonObject c : rows) {
                JsonObject vo = new JsonObject();
                vo.add("columnId", c.get("columnId"));
                vo.add("columnName", c.get("columnName"));
                list.add(vo);
            }
            return list;
        });
        server.route("/api/study/columnCourses", req -> {
            JsonObject user = req.requireUser();
            JsonObject column = inOrg(user, "studyColumns", "columnId", req.required("columnId"), "栏目不存在");
            List<JsonObject> courses = courses(user, column.getAsJsonArray("courseIds"));
            return page(courses, req, this::courseItem);
        });
        server.route("/api/study/searchCourse", req -> {
            JsonObject user = req.requireUser();
            String keyword = req.required("keyword").trim();
            List<JsonObject> courses = mine(user, "courses");
            courses.removeIf(c -> !text(c, "title").contains(keyword));
            courses.sort(Comparator.comparingLong(c -> c.get("courseId").getAsLong()));
            return page(courses, req, this::courseItem);
        });
        server.route("/api/study/classOrSeries", req -> {
            JsonObject user = req.requireUser();
            String type = req.required("type");
            JsonArray labels = new JsonArray();
            for (JsonObject s : series(user, type, "0")) {
                labels.add(seriesVo(s));
            }
            JsonObject vo = new JsonObject();
            vo.addProperty("contentFlag", contentFlag(user, req.param("requestCode", "")));
            vo.add("contentInfo", labels);
            return vo;
        });
        server.route("/api/study/seriesWithTopicals", req -> {
            JsonObject user = req.requireUser();
            JsonObject label = inOrg(user, "series", "seriesId", req.required("seriesId"), "系列不存在");
            List<JsonObject> children = series(user, text(label, "type"), text(label, "seriesId"));
            return page(children, req, s -> {
                JsonObject vo = seriesVo(s);
                JsonArray topicals = new JsonArray();
                for (JsonObject t : mine(user, "topicals")) {
                    if (text(t, "seriesId").equals(text(s, "seriesId"))) {
                        topicals.add(topicalVo(t, user));
                    }
                }
                vo.add("topicals", topicals);
                return vo;
            });
        });
        server.route("/api/study/topicals", req -> {
            JsonObject user = req.requireUser();
            String type = req.param("type", "");
            String seriesId = req.param("seriesId", "");
            String name = req.param("topicalNameLike", "");
            boolean banner = "1".equals(req.param("banner"));
            boolean recommend = "1".equals(req.param("recommend"));
            List<JsonObject> rows = mine(user, "topicals");
            rows.removeIf(t -> !type.isEmpty() && !type.equals(text(t, "type"))
                    || !seriesId.isEmpty() && !inSeries(t, seriesId)
                    || !text(t, "topicalName").contains(name)
                    || banner && !flag(t, "banner") || recommend && !flag(t, "recommend"));
            rows.sort(Comparator.comparingLong(t -> t.get("topicalId").getAsLong()));
            return page(rows, req, t -> topicalVo(t, user));
        });
        server.route("/api/study/topical", req -> {
            JsonObject user = req.requireUser();
            JsonObject t = inOrg(user, "topicals", "topicalId", req.required("topicalId"), "专题不存在");
            JsonObject vo = new JsonObject();
            vo.add("topicalId", t.get("topicalId"));
            vo.addProperty("topicalName", text(t, "topicalName"));
            vo.addProperty("description", text(t, "description"));
            vo.addProperty("detailIconUrl", absolute(text(t, "detailIconUrl")));
            JsonObject teacher = store.find("teachers", "teacherId", text(t, "teacherId"));
            if (teacher != null && teacher.get("orgId").equals(user.get("orgId"))) {
                vo.add("teacherId", teacher.get("teacherId"));
                vo.addProperty("teacherName", text(teacher, "name"));
                vo.addProperty("teacherHead", absolute(text(teacher, "userhead")));
            }
            JsonArray stages = new JsonArray();
            for (JsonElement s : array(t, "stages")) {
                JsonObject stage = new JsonObject();
                stage.addProperty("stageName", text(s.getAsJsonObject(), "stageName"));
                JsonArray courses = new JsonArray();
                for (JsonObject c : courses(user, s.getAsJsonObject().getAsJsonArray("courseIds"))) {
                    JsonObject course = courseItem(c);
                    course.addProperty("courseId", text(c, "courseId"));
                    courses.add(course);
                }
                stage.add("courseLs", courses);
                stages.add(stage);
            }
            vo.add("stageLs", stages);
            return vo;
        });
        server.route("/api/teacher/list", req -> {
            JsonObject user = req.requireUser();
            String name = req.param("name", "").trim();
            List<JsonObject> rows = mine(user, "teachers");
            rows.removeIf(t -> !text(t, "name").contains(name));
            rows.sort(Comparator.comparingLong(t -> t.get("teacherId").getAsLong()));
            return page(rows, req, this::teacherVo);
        });
        server.route("/api/teacher/detail", req -> {
            JsonObject user = req.requireUser();
            return teacherVo(inOrg(user, "teachers", "teacherId", req.required("teacherId"), "老师不存在"));
        });
        server.route("/api/teacher/courses", req -> {
            JsonObject user = req.requireUser();
            JsonObject teacher = inOrg(user, "teachers", "teacherId", req.required("teacherId"), "老师不存在");
            return page(courses(user, teacher.getAsJsonArray("courseIds")), req, this::courseItem);
        });
        server.route("/api/teacher/messages", req -> {
            JsonObject user = req.requireUser();
            JsonObject teacher = inOrg(user, "teachers", "teacherId", req.required("teacherId"), "老师不存在");
            List<JsonObject> rows = store.where("teacherMessages", "teacherId", text(teacher, "teacherId"));
            rows.sort(Comparator.comparingLong((JsonObject m) -> m.get("time").getAsLong())
                    .thenComparingLong(m -> m.get("messageId").getAsLong()).reversed());
            return page(rows, req, this::messageVo);
        });
        server.route("/api/teacher/message/add", req -> {
            JsonObject user = req.requireUser();
            JsonObject teacher = inOrg(user, "teachers", "teacherId", req.required("teacherId"), "老师不存在");
            String content = req.param("content", "").trim();
            if (content.isEmpty()) {
                throw new ApiError("留言内容不能为空");
            }
            JsonObject row = new JsonObject();
            row.addProperty("messageId", store.nextId("teacherMessages", "messageId"));
            row.add("teacherId", teacher.get("teacherId"));
            row.add("userId", user.get("userId"));
            row.addProperty("content", content);
            row.addProperty("time", System.currentTimeMillis());
            store.table("teacherMessages").add(row);
            return new Reply(messageVo(row)).msg("留言成功");
        });
    }

    private interface Vo {
        JsonObject of(JsonObject row);
    }

    // Page pageNo of pageSize rows (all rows without pageSize), with the total as "size" and "totalCount".
    private static Reply page(List<JsonObject> rows, Request req, Vo vo) {
        int pageSize = req.intParam("pageSize", 0);
        List<JsonObject> shown = pageSize > 0 ? Store.page(rows, req.intParam("pageNo", 1), pageSize) : rows;
        JsonArray list = new JsonArray();
        for (JsonObject row : shown) {
            list.add(vo.of(row));
        }
        return new Reply(list).put("size", rows.size()).put("totalCount", rows.size());
    }

    // The rows of the table in the user's org.
    private List<JsonObject> mine(JsonObject user, String table) {
        return store.where(table, "orgId", user.get("orgId").getAsString());
    }

    private JsonObject inOrg(JsonObject user, String table, String field, String value, String missing) {
        JsonObject row = store.find(table, field, value);
        if (row == null || !row.get("orgId").equals(user.get("orgId"))) {
            throw new ApiError(missing);
        }
        return row;
    }

    // The series of a type under a parent ("0": the top-level labels), in order.
    private List<JsonObject> series(JsonObject user, String type, String parentId) {
        List<JsonObject> rows = mine(user, "series");
        rows.removeIf(s -> !type.equals(text(s, "type")) || !parentId.equals(text(s, "parentId")));
        rows.sort(Comparator.comparingLong(s -> s.get("seriesId").getAsLong()));
        return rows;
    }

    // Whether the topic belongs to the series or to one of its sub-series.
    private boolean inSeries(JsonObject topical, String seriesId) {
        if (text(topical, "seriesId").equals(seriesId)) {
            return true;
        }
        JsonObject own = store.find("series", "seriesId", text(topical, "seriesId"));
        return own != null && text(own, "parentId").equals(seriesId);
    }

    // The CONTENT_FLAG attribute of the org's module item with this code; SERIES when none.
    private String contentFlag(JsonObject user, String itemCode) {
        JsonObject org = store.find("orgs", "orgId", user.get("orgId").getAsString());
        if (org != null && org.has("modules") && !itemCode.isEmpty()) {
            for (JsonElement m : org.getAsJsonArray("modules")) {
                for (JsonElement p : array(m.getAsJsonObject(), "modulePageConfgs")) {
                    for (JsonElement i : array(p.getAsJsonObject(), "modulePageItemConfgs")) {
                        if (itemCode.equals(text(i.getAsJsonObject(), "itemCode"))) {
                            for (JsonElement a : array(i.getAsJsonObject(), "attributes")) {
                                if ("CONTENT_FLAG".equals(text(a.getAsJsonObject(), "attrCode"))) {
                                    return text(a.getAsJsonObject(), "attrValue");
                                }
                            }
                        }
                    }
                }
            }
        }
        return "SERIES";
    }

    // The courses of the ids that the user's org has, in the ids' order.
    private List<JsonObject> courses(JsonObject user, JsonArray ids) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement id : ids == null ? new JsonArray() : ids) {
            JsonObject c = store.find("courses", "courseId", id.getAsString());
            if (c != null && c.get("orgId").equals(user.get("orgId"))) {
                found.add(c);
            }
        }
        return found;
    }

    // CourseItemBean: id, title and picture.
    private JsonObject courseItem(JsonObject c) {
        JsonObject vo = new JsonObject();
        vo.add("courseId", c.get("courseId"));
        vo.addProperty("title", text(c, "title"));
        vo.addProperty("smallIcon", absolute(c.has("smallIcon") ? text(c, "smallIcon") : text(c, "middleIcon")));
        return vo;
    }

    private static JsonObject seriesVo(JsonObject s) {
        JsonObject vo = new JsonObject();
        vo.add("seriesId", s.get("seriesId"));
        vo.add("seriesName", s.get("seriesName"));
        return vo;
    }

    // NewTopicalVo: the topic with the number of its courses the user's org has.
    private JsonObject topicalVo(JsonObject t, JsonObject user) {
        JsonObject vo = new JsonObject();
        vo.add("topicalId", t.get("topicalId"));
        vo.addProperty("topicalName", text(t, "topicalName"));
        vo.addProperty("description", text(t, "description"));
        vo.addProperty("smallIconUrl", absolute(text(t, "smallIconUrl")));
        int count = 0;
        for (JsonElement s : array(t, "stages")) {
            count += courses(user, s.getAsJsonObject().getAsJsonArray("courseIds")).size();
        }
        vo.addProperty("courseNum", count);
        return vo;
    }

    private JsonObject teacherVo(JsonObject t) {
        JsonObject vo = new JsonObject();
        vo.add("teacherId", t.get("teacherId"));
        vo.addProperty("name", text(t, "name"));
        vo.addProperty("userhead", absolute(text(t, "userhead")));
        vo.addProperty("label", text(t, "label"));
        vo.addProperty("introduction", text(t, "introduction"));
        return vo;
    }

    private JsonObject messageVo(JsonObject m) {
        JsonObject writer = store.find("users", "userId", text(m, "userId"));
        JsonObject vo = new JsonObject();
        vo.add("messageId", m.get("messageId"));
        vo.addProperty("userName", writer == null ? "" : text(writer, "nickname"));
        vo.addProperty("avatar", writer == null ? "" : absolute(text(writer, "avatar")));
        vo.addProperty("content", text(m, "content"));
        vo.add("createTime", m.get("time"));
        return vo;
    }

    private String absolute(String url) {
        return url.startsWith("/files/") ? server.url() + url : url;
    }

    private static boolean flag(JsonObject row, String field) {
        return row.has(field) && row.get(field).getAsBoolean();
    }

    private static String text(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
