// Part of the backend stand-in: enterprise tasks and news. A "tasks" row is a task of an org (taskId, taskName,
// remarks, startTime, expiredTime in ms). Its items are "taskItems" rows, one per user (taskItemId, taskId, userId,
// orderSeq, objType 1 course ("KC" too), 2 exam, 3 practice, 4 survey, 5 vote, 12 feedback, 13 form; objId,
// objName, objContent, state 0 new / 1 started / 2 done), holding the user's feedback (completionRate, remarks,
// imageUrlSet, address) or form values (formValues: field id to value). "taskForms" rows define the forms
// (formId = the item's objId, name, remarks, fields: id, type "1" line / "2" text / "3" one choice / "4" several /
// "8" pictures, name, required, readonly, options). "informations" rows are an org's news (infoId, title, summary,
// imgUrl, pubTime, url). Uploaded pictures are kept under files/uploads/.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class TaskApi implements Api {

    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/api/task/list", req -> {
            JsonObject user = req.requireUser();
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonObject t : store.where("tasks", "orgId", user.get("orgId").getAsString())) {
                if (!items(t.get("taskId").getAsString(), user).isEmpty()) {
                    tasks.add(t);
                }
            }
            tasks.sort(Comparator.comparingLong((JsonObject t) -> t.get("startTime").getAsLong()).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject t : Store.page(tasks, req.intParam("page", 1), req.intParam("pageSize", 10))) {
                page.add(taskVo(t, user));
            }
            return new Reply(page).put("totalCount", tasks.size());
        });
        server.route("/api/task/items", req -> {
            JsonObject user = req.requireUser();
            sameUser(req, user);
            JsonObject task = task(req.required("taskId"), user);
            JsonArray page = new JsonArray();
            List<JsonObject> items = items(task.get("taskId").getAsString(), user);
            for (JsonObject item : Store.page(items, req.intParam("page", 1), req.intParam("pageSize", 10))) {
                page.add(itemVo(item));
            }
            return new Reply(page).put("totalCount", items.size());
        });
        server.route("/api/task/saveFinish", req -> {
            JsonObject user = req.requireUser();
            sameUser(req, user);
            JsonObject item = item(req.required("taskItemId"), user);
            item.addProperty("state", 2);
            item.addProperty("finishTime", System.currentTimeMillis());
            return new Reply("").msg("任务已完成");
        });
        server.route("/api/task/start", req -> {
            JsonObject item = item(req.required("taskItemId"), req.requireUser());
            if (item.get("state").getAsInt() == 0) {
                item.addProperty("state", 1);
            }
            return "";
        });
        server.route("/api/task/feedback", req -> {
            JsonObject item = item(req.required("taskItemId"), req.requireUser(), 12);
            return itemVo(item);
        });
        server.route("/api/task/feedback/submit", req -> {
            JsonObject user = req.requireUser();
            JsonObject item = item(req.required("taskItemId"), user, 12);
            open(item);
            int rate;
            try {
                rate = Integer.parseInt(req.required("completionRate").trim());
            } catch (NumberFormatException e) {
                throw new ApiError("完成进度必须是0到100的整数");
            }
            if (rate < 0 || rate > 100) {
                throw new ApiError("完成进度必须是0到100的整数");
            }
            item.addProperty("completionRate", rate);
            item.addProperty("remarks", req.param("remarks", ""));
            item.addProperty("imageUrlSet", req.param("imageUrlSet", ""));
            item.addProperty("address", req.param("address", ""));
            item.addProperty("state", rate == 100 ? 2 : 1);
            return new Reply(itemVo(item)).msg("提交成功");
        });
        server.route("/api/upload", req -> {
            JsonObject user = req.requireUser();
            Request.Upload file = req.file("file");
            if (file == null || file.bytes.length == 0) {
                throw new ApiError("请选择图片");
            }
            String name = "uploads/" + user.get("userId").getAsString() + "_" + System.nanoTime() + "_"
                    + new File(file.filename).getName().replaceAll("[^A-Za-z0-9._-]", "_");
            File target = new File(server.filesDir(), name);
            try {
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), file.bytes);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return server.url() + "/files/" + name;
        });
        server.route("/api/task/form", req -> {
            JsonObject user = req.requireUser();
            JsonObject item = item(req.required("taskItemId"), user, 13);
            JsonObject form = form(item, user);
            JsonObject vo = new JsonObject();
            vo.add("taskId", item.get("taskId"));
            vo.add("taskItemId", item.get("taskItemId"));
            vo.addProperty("objId", form.get("formId").getAsLong());
            vo.add("name", form.get("name"));
            vo.add("remarks", form.get("remarks"));
            JsonObject values = item.has("formValues") ? item.getAsJsonObject("formValues") : new JsonObject();
            JsonArray containers = new JsonArray();
            for (JsonElement f : form.getAsJsonArray("fields")) {
                JsonObject field = f.getAsJsonObject().deepCopy();
                String id = field.get("id").getAsString();
                field.addProperty("value", values.has(id) ? values.get(id).getAsString() : "");
                JsonObject container = new JsonObject();
                container.add("field", field);
                containers.add(container);
            }
            vo.add("containers", containers);
            return vo;
        });
        server.route("/api/task/form/submit", req -> {
            JsonObject user = req.requireUser();
            JsonObject item = item(req.required("taskItemId"), user, 13);
            open(item);
            JsonObject form = form(item, user);
            JsonObject sent;
            try {
                sent = JsonParser.parseString(req.required("form")).getAsJsonObject();
            } catch (RuntimeException bad) {
                throw new ApiError("表单格式错误");
            }
            JsonObject given = new JsonObject();
            if (sent.has("containers")) {
                for (JsonElement c : sent.getAsJsonArray("containers")) {
                    JsonObject field = c.getAsJsonObject().getAsJsonObject("field");
                    if (field != null && field.has("id") && field.has("value") && !field.get("value").isJsonNull()) {
                        given.addProperty(field.get("id").getAsString(), field.get("value").getAsString().trim());
                    }
                }
            }
            JsonObject values = new JsonObject();
            for (JsonElement f : form.getAsJsonArray("fields")) {
                JsonObject field = f.getAsJsonObject();
                String id = field.get("id").getAsString();
                String value = given.has(id) ? given.get(id).getAsString() : "";
                if (value.isEmpty() && "1".equals(text(field, "required"))) {
                    throw new ApiError("请填写" + text(field, "name"));
                }
                String type = text(field, "type");
                if (!value.isEmpty() && ("3".equals(type) || "4".equals(type))) {
                    List<String> options = new ArrayList<>();
                    for (JsonElement o : field.getAsJsonArray("options")) {
                        options.add(o.getAsString());
                    }
                    List<String> chosen = Arrays.asList(value.split(","));
                    if (("3".equals(type) && chosen.size() != 1) || !options.containsAll(chosen)) {
                        throw new ApiError(text(field, "name") + "的选项不存在");
                    }
                }
                values.addProperty(id, value);
            }
            item.add("formValues", values);
            item.addProperty("state", 2);
            item.addProperty("finishTime", System.currentTimeMillis());
            return new Reply("").msg("表单提交成功");
        });
        server.route("/api/information/list", req -> {
            JsonObject user = req.requireUser();
            List<JsonObject> news = store.where("informations", "orgId", user.get("orgId").getAsString());
            news.sort(Comparator.comparingLong((JsonObject n) -> n.get("pubTime").getAsLong()).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject n : Store.page(news, req.intParam("page", 1), req.intParam("pageSize", 10))) {
                JsonObject vo = n.deepCopy();
                vo.remove("orgId");
                vo.addProperty("imgUrl", absolute(text(n, "imgUrl")));
                vo.addProperty("url", absolute(text(n, "url")));
                page.add(vo);
            }
            return new Reply(page).put("totalCount", news.size());
        });
    }

    // A userId sent along must be the signed-in user's.
    private static void sameUser(Request req, JsonObject user) {
        String userId = req.param("userId", "");
        if (!userId.isEmpty() && !userId.equals(user.get("userId").getAsString())) {
            throw new ApiError("用户不匹配");
        }
    }

    private JsonObject task(String taskId, JsonObject user) {
        JsonObject task = store.find("tasks", "taskId", taskId);
        if (task == null || !task.get("orgId").equals(user.get("orgId"))) {
            throw new ApiError("任务不存在");
        }
        return task;
    }

    // The user's items of the task, in order.
    private List<JsonObject> items(String taskId, JsonObject user) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : store.where("taskItems", "taskId", taskId)) {
            if (item.get("userId").equals(user.get("userId"))) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparingInt((JsonObject i) -> i.has("orderSeq") ? i.get("orderSeq").getAsInt() : 0)
                .thenComparingLong(i -> i.get("taskItemId").getAsLong()));
        return items;
    }

    private JsonObject item(String taskItemId, JsonObject user) {
        JsonObject item = store.find("taskItems", "taskItemId", taskItemId);
        if (item == null || !item.get("userId").equals(user.get("userId"))) {
            throw new ApiError("任务不存在");
        }
        return item;
    }

    private JsonObject item(String taskItemId, JsonObject user, int objType) {
        JsonObject item = item(taskItemId, user);
        if (objType(item) != objType) {
            throw new ApiError("任务不存在");
        }
        return item;
    }

    // Feedback and forms can no longer be sent once the task has expired.
    private void open(JsonObject item) {
        JsonObject task = store.find("tasks", "taskId", item.get("taskId").getAsString());
        if (task != null && task.has("expiredTime") && task.get("expiredTime").getAsLong() < System.currentTimeMillis()) {
            throw new ApiError("任务已过期");
        }
    }

    private JsonObject form(JsonObject item, JsonObject user) {
        JsonObject form = store.find("taskForms", "formId", item.get("objId").getAsString());
        if (form == null || !form.get("orgId").equals(user.get("orgId"))) {
            throw new ApiError("表单不存在");
        }
        return form;
    }

    // objType as a number; a course item may be stored as "KC".
    private static int objType(JsonObject item) {
        String type = item.get("objType").getAsString();
        return "KC".equals(type) ? 1 : Integer.parseInt(type);
    }

    // What the task list reads of a task (TaskBean) for the user.
    private JsonObject taskVo(JsonObject t, JsonObject user) {
        List<JsonObject> items = items(t.get("taskId").getAsString(), user);
        int finished = 0;
        int started = 0;
        String next = "";
        for (JsonObject item : items) {
            int state = item.get("state").getAsInt();
            finished += state == 2 ? 1 : 0;
            started += state >= 1 ? 1 : 0;
            if (state != 2 && next.isEmpty()) {
                next = item.get("taskItemId").getAsString();
            }
        }
        long expired = t.has("expiredTime") ? t.get("expiredTime").getAsLong() : 0;
        String state = finished == items.size() ? "2"
                : expired > 0 && expired < System.currentTimeMillis() ? "3" : started > 0 ? "1" : "0";
        JsonObject vo = new JsonObject();
        for (String f : new String[] {"taskId", "taskName", "remarks", "startTime", "expiredTime"}) {
            if (t.has(f)) {
                vo.add(f, t.get(f));
            }
        }
        vo.addProperty("state", state);
        vo.addProperty("startNum", String.valueOf(started));
        vo.addProperty("taskItemId", next);
        vo.addProperty("itemCount", items.size());
        vo.addProperty("finishedCount", finished);
        return vo;
    }

    // What the task screens read of an item (TaskDetailItemVo).
    private static JsonObject itemVo(JsonObject item) {
        JsonObject vo = new JsonObject();
        vo.add("id", item.get("taskItemId"));
        vo.add("taskId", item.get("taskId"));
        vo.addProperty("objId", Long.parseLong(item.get("objId").getAsString()));
        vo.addProperty("objType", objType(item));
        vo.addProperty("objName", text(item, "objName"));
        vo.addProperty("objContent", text(item, "objContent"));
        vo.add("state", item.get("state"));
        JsonObject feedback = new JsonObject();
        feedback.addProperty("completionRate", item.has("completionRate") ? item.get("completionRate").getAsInt() : 0);
        feedback.addProperty("remarks", text(item, "remarks"));
        feedback.addProperty("imageUrlSet", text(item, "imageUrlSet"));
        feedback.addProperty("address", text(item, "address"));
        vo.add("taskItemUserVo", feedback);
        return vo;
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    private String absolute(String url) {
        return url.startsWith("/files/") ? server.url() + url : url;
    }
}
