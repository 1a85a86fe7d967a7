// Part of the backend stand-in: circle votes. A vote is a "topics" row (CircleApi's) with objId, its paper: an
// "exams" row of type 5 (ExamApi's) with endTime (ms), whose one "examQuestions" row holds the options
// (questionTypeId 1 single or 2 multiple choice; limitSelect 2 and limitSelectCount: the most one may choose), and
// objType (1 single, 2 multiple choice). A user votes by handing the paper in (ExamApi's, once per user, before the
// end), then /api/vote/submit records it in "voteRecords" (subjectId, userId, time). A vote topic tells the user
// objStage (2 open, 3 ended) and finishFlag (the user has voted). The results of an ended vote are ExamApi's.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static backend.Store.array;
import static backend.Store.text;

public class VoteApi implements Api {

    private Store store;

    @Override
    public void register(BackendServer server) {
        this.store = server.store();
        server.route("/api/vote/post", req -> {
            JsonObject user = req.requireUser();
            JsonObject circle = CircleApi.circle(store, req.required("groupId"), user);
            if (CircleApi.member(store, circle, user.get("userId").getAsString()) == null) {
                throw new ApiError("请先加入该圈子");
            }
            JsonObject vo;
            try {
                vo = JsonParser.parseString(req.required("vote")).getAsJsonObject();
            } catch (RuntimeException bad) {
                throw new ApiError("投票格式错误");
            }
            String title = text(vo, "title").trim();
            if (title.length() < 5) {
                throw new ApiError(title.isEmpty() ? "标题不允许为空" : "标题长度最少要5个字");
            }
            JsonArray items = array(vo, "voteItems");
            if (items.size() < 2 || items.size() > 20) {
                throw new ApiError("选项须为2到20个");
            }
            int type = number(vo, "voteType");
            int most = number(vo, "voteNum");
            if (type != 1 && type != 2 || type == 2 && (most < 2 || most > items.size())) {
                throw new ApiError("投票类型错误");
            }
            long endTime = vo.has("endTime") ? vo.get("endTime").getAsLong() : 0;
            if (endTime <= System.currentTimeMillis()) {
                throw new ApiError("结束时间不能小于当前时间");
            }
            long examId = store.nextId("exams", "examId");
            long questionId = store.nextId("examQuestions", "questionId");
            JsonArray options = new JsonArray();
            for (JsonElement item : items) {
                String content = item.isJsonNull() ? "" : item.getAsString().trim();
                if (content.isEmpty()) {
                    throw new ApiError("选项不能为空");
                }
                JsonObject option = new JsonObject();
                option.addProperty("optionId", questionId * 100 + options.size() + 1);
                option.addProperty("content", content);
                options.add(option);
            }
            JsonObject exam = new JsonObject();
            exam.addProperty("examId", examId);
            exam.add("orgId", user.get("orgId"));
            exam.addProperty("type", 5);
            exam.addProperty("name", title);
            exam.addProperty("endTime", endTime);
            JsonObject question = new JsonObject();
            question.addProperty("questionId", questionId);
            question.addProperty("examId", examId);
            question.addProperty("orderSeq", 1);
            question.addProperty("questionTypeId", type);
            question.addProperty("limitSelect", type);
            question.addProperty("limitSelectCount", type == 2 ? most : 1);
            question.addProperty("content", title);
            question.add("options", options);
            JsonObject topic = new JsonObject();
            topic.addProperty("subjectId", CircleApi.nextSubjectId(store));
            topic.add("orgId", user.get("orgId"));
            topic.add("groupId", circle.get("groupId"));
            topic.add("userId", user.get("userId"));
            topic.addProperty("title", title);
            topic.addProperty("content", "");
            topic.addProperty("anonymousFlag", 0);
            topic.addProperty("createDate", System.currentTimeMillis());
            JsonArray imgs = new JsonArray();
            if (!text(vo, "imgURL").isEmpty()) {
                imgs.add(text(vo, "imgURL"));
            }
            topic.add("imgURLs", imgs);
            topic.add("inviteeUserIds", new JsonArray());
            topic.add("attachCourses", new JsonArray());
            topic.addProperty("objId", examId);
            topic.addProperty("objType", type);
            store.table("exams").add(exam);
            store.table("examQuestions").add(question);
            store.table("topics").add(topic);
            return new Reply(text(topic, "subjectId")).msg("发布成功");
        });
        server.route("/api/vote/submit", req -> {
            JsonObject user = req.requireUser();
            JsonObject topic = store.find("topics", "subjectId", req.required("subjectId"));
            if (topic == null || !topic.get("orgId").equals(user.get("orgId")) || !topic.has("objId")) {
                throw new ApiError("投票不存在");
            }
            JsonObject exam = store.find("exams", "examId", text(topic, "objId"));
            if (exam != null && ended(exam)) {
                throw new ApiError("投票已结束");
            }
            if (voted(store, topic, user)) {
                throw new ApiError("您已经投过票了");
            }
            if (!handedIn(text(topic, "objId"), user)) {
                throw new ApiError("请先选择投票项");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", store.nextId("voteRecords", "id"));
            row.add("subjectId", topic.get("subjectId"));
            row.add("userId", user.get("userId"));
            row.addProperty("time", System.currentTimeMillis());
            store.table("voteRecords").add(row);
            return new Reply("").msg("投票成功");
        });
    }

    /** Adds a vote topic's objStage and finishFlag as the user sees them (CircleApi's TopicVo). */
    static void voteFields(Store store, JsonObject topic, JsonObject user, JsonObject vo) {
        if (!topic.has("objId")) {
            return;
        }
        vo.add("objId", topic.get("objId"));
        vo.add("objType", topic.get("objType"));
        JsonObject exam = store.find("exams", "examId", text(topic, "objId"));
        vo.addProperty("objStage", exam != null && ended(exam) ? 3 : 2);
        vo.addProperty("finishFlag", voted(store, topic, user));
    }

    /** Whether the vote paper's end time has passed. */
    static boolean ended(JsonObject exam) {
        return exam.has("endTime") && exam.get("endTime").getAsLong() <= System.currentTimeMillis();
    }

    private static boolean voted(Store store, JsonObject topic, JsonObject user) {
        for (JsonObject r : store.where("voteRecords", "subjectId", text(topic, "subjectId"))) {
            if (r.get("userId").equals(user.get("userId"))) {
                return true;
            }
        }
        return false;
    }

    private boolean handedIn(String examId, JsonObject user) {
        for (JsonObject r : store.where("examResults", "examId", examId)) {
            if (r.get("userId").equals(user.get("userId")) && r.get("state").getAsInt() == 2) {
                return true;
            }
        }
        return false;
    }

    private static int number(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
    }
}
