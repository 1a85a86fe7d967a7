// Part of the backend stand-in: evaluations (测评). An "evaluations" row is an evaluation of an org (cpqId, name,
// description, imgUrl, examId of its paper, comType of its report), its "levels" (the level table: a band of
// scores minScore..maxScore out of 100 each, with the courseIds it recommends) and its "models" (each with its
// "components"). "evaluationQuestions" rows are the paper's questions (examId, orderSeq, questionTypeId 1 single /
// 2 multiple, the cpqModelId and cpqComId they measure, options with their scores). Each hand-in is an
// "evaluationResults" row holding the answers; reports are scored from those answers and the levels when read.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class EvaluationApi implements Api {

    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/api/evaluation/list", req -> {
            JsonObject user = req.requireUser();
            boolean mine = "1".equals(req.param("type", "0"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : store.where("evaluations", "orgId", user.get("orgId").getAsString())) {
                if (!mine || latest(user, e) != null) {
                    rows.add(e);
                }
            }
            rows.sort(Comparator.comparingLong(e -> e.get("cpqId").getAsLong()));
            JsonArray page = new JsonArray();
            for (JsonObject e : Store.page(rows, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                page.add(vo(e));
            }
            return new Reply(page).put("totalCount", rows.size());
        });
        server.route("/api/evaluation/paper", req -> {
            JsonObject user = req.requireUser();
            JsonObject e = evaluation(user, "cpqId", req.required("evaluationId"));
            if (!e.get("examId").getAsString().equals(req.required("examId"))) {
                throw new ApiError("测评不存在");
            }
            JsonArray paper = new JsonArray();
            for (JsonObject q : questions(e)) {
                JsonObject vo = new JsonObject();
                vo.add("id", q.get("questionId"));
                vo.add("content", q.get("content"));
                vo.add("questionTypeId", q.get("questionTypeId"));
                JsonArray options = new JsonArray();
                for (JsonElement o : q.getAsJsonArray("options")) {
                    JsonObject option = new JsonObject();
                    option.add("id", o.getAsJsonObject().get("optionId"));
                    option.add("content", o.getAsJsonObject().get("content"));
                    options.add(option);
                }
                vo.add("options", options);
                paper.add(vo);
            }
            return paper;
        });
        server.route("/api/evaluation/submit", req -> {
            JsonObject user = req.requireUser();
            JsonObject e = evaluation(user, "cpqId", req.required("evaluationId"));
            if (!e.get("examId").getAsString().equals(req.required("examId"))) {
                throw new ApiError("测评不存在");
            }
            Map<Long, JsonArray> given = new HashMap<>();
            try {
                for (JsonElement a : JsonParser.parseString(req.required("answers")).getAsJsonArray()) {
                    given.put(a.getAsJsonObject().get("probId").getAsLong(),
                            a.getAsJsonObject().getAsJsonArray("optionIds"));
                }
            } catch (RuntimeException bad) {
                throw new ApiError("答案格式错误");
            }
            JsonArray answers = new JsonArray();
            List<JsonObject> questions = questions(e);
            for (int i = 0; i < questions.size(); i++) {
                JsonObject q = questions.get(i);
                JsonArray ids = given.get(q.get("questionId").getAsLong());
                if (ids == null || ids.size() == 0) {
                    throw new ApiError("第" + (i + 1) + "题未作答");
                }
                Set<Long> chosen = new LinkedHashSet<>();
                for (JsonElement id : ids) {
                    if (option(q, id.getAsLong()) == null) {
                        throw new ApiError("第" + (i + 1) + "题的选项不存在");
                    }
                    chosen.add(id.getAsLong());
                }
                if (q.get("questionTypeId").getAsInt() == 1 && chosen.size() != 1) {
                    throw new ApiError("第" + (i + 1) + "题只能选一项");
                }
                JsonObject answer = new JsonObject();
                answer.add("probId", q.get("questionId"));
                JsonArray optionIds = new JsonArray();
                chosen.forEach(optionIds::add);
                answer.add("optionIds", optionIds);
                answers.add(answer);
            }
            long now = System.currentTimeMillis();
            JsonObject result = new JsonObject();
            result.addProperty("resultId", store.nextId("evaluationResults", "resultId"));
            result.add("userId", user.get("userId"));
            result.add("cpqId", e.get("cpqId"));
            result.add("examId", e.get("examId"));
            result.addProperty("startTime", now - Math.max(0, req.intParam("usedTime", 0)) * 1000L);
            result.addProperty("finishTime", now);
            result.add("answers", answers);
            store.table("evaluationResults").add(result);
            JsonObject vo = new JsonObject();
            vo.add("resultId", result.get("resultId"));
            return vo;
        });
        server.route("/api/evaluation/report", req -> {
            JsonObject user = req.requireUser();
            JsonObject e = evaluation(user, "examId", req.required("id"));
            JsonObject result;
            String resultId = req.param("examUserInfoId", "");
            if (resultId.isEmpty()) {
                result = latest(user, e);
            } else {
                result = store.find("evaluationResults", "resultId", resultId);
                if (result == null || !result.get("userId").equals(user.get("userId"))
                        || !result.get("cpqId").equals(e.get("cpqId"))) {
                    throw new ApiError("测评报告不存在");
                }
            }
            return result == null ? new JsonObject() : report(e, result);
        });
        server.route("/api/evaluation/advise", req -> {
            JsonObject user = req.requireUser();
            JsonObject e = evaluation(user, "cpqId", req.required("id"));
            JsonObject result = latest(user, e);
            JsonArray page = new JsonArray();
            if (result == null) {
                return new Reply(page).put("totalCount", 0);
            }
            // The weakest models' levels first, then the level of the whole evaluation.
            List<JsonObject> models = new ArrayList<>();
            for (JsonElement m : e.getAsJsonArray("models")) {
                models.add(m.getAsJsonObject());
            }
            models.sort(Comparator.comparingInt(m -> score(e, result, q -> q.get("cpqModelId").equals(m.get("cpqModelId")))));
            Set<String> courseIds = new LinkedHashSet<>();
            for (JsonObject m : models) {
                addCourses(courseIds, level(e, score(e, result, q -> q.get("cpqModelId").equals(m.get("cpqModelId")))));
            }
            addCourses(courseIds, level(e, score(e, result, q -> true)));
            List<JsonObject> courses = new ArrayList<>();
            for (String id : courseIds) {
                JsonObject c = store.find("courses", "courseId", id);
                if (c != null && c.get("orgId").equals(user.get("orgId"))) {
                    courses.add(c);
                }
            }
            for (JsonObject c : Store.page(courses, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                JsonObject vo = new JsonObject();
                vo.add("courseId", c.get("courseId"));
                vo.add("title", c.get("title"));
                vo.addProperty("smallIcon", absolute(c.has("smallIcon") ? c.get("smallIcon").getAsString() : ""));
                page.add(vo);
            }
            return new Reply(page).put("totalCount", courses.size());
        });
    }

    // The evaluation whose field has this value, in the user's org.
    private JsonObject evaluation(JsonObject user, String field, String value) {
        for (JsonObject e : store.where("evaluations", field, value)) {
            if (e.get("orgId").equals(user.get("orgId"))) {
                return e;
            }
        }
        throw new ApiError("测评不存在");
    }

    private List<JsonObject> questions(JsonObject e) {
        List<JsonObject> rows = store.where("evaluationQuestions", "examId", e.get("examId").getAsString());
        rows.sort(Comparator.comparingInt(q -> q.get("orderSeq").getAsInt()));
        return rows;
    }

    private static JsonObject option(JsonObject q, long optionId) {
        for (JsonElement o : q.getAsJsonArray("options")) {
            if (o.getAsJsonObject().get("optionId").getAsLong() == optionId) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    // The user's last hand-in of the evaluation, null when none.
    private JsonObject latest(JsonObject user, JsonObject e) {
        JsonObject last = null;
        for (JsonObject r : store.where("evaluationResults", "cpqId", e.get("cpqId").getAsString())) {
            if (r.get("userId").equals(user.get("userId"))
                    && (last == null || r.get("resultId").getAsLong() > last.get("resultId").getAsLong())) {
                last = r;
            }
        }
        return last;
    }

    // What the lists read of an evaluation (CpCpqVo); joinedUserCount counts the users who handed it in.
    private JsonObject vo(JsonObject e) {
        JsonObject vo = new JsonObject();
        vo.add("id", e.get("cpqId"));
        vo.add("name", e.get("name"));
        vo.add("description", e.get("description"));
        vo.addProperty("imgUrl", absolute(e.get("imgUrl").getAsString()));
        vo.add("examId", e.get("examId"));
        Set<String> users = new HashSet<>();
        for (JsonObject r : store.where("evaluationResults", "cpqId", e.get("cpqId").getAsString())) {
            users.add(r.get("userId").getAsString());
        }
        vo.addProperty("joinedUserCount", users.size());
        return vo;
    }

    private String absolute(String url) {
        return url.startsWith("/files/") ? server.url() + url : url;
    }

    /**
     * The hand-in's score out of 100 on the questions picked: the options' scores it earned over the most they
     * could earn (the best option of a single choice, all options worth points of a multiple choice).
     */
    private int score(JsonObject e, JsonObject result, Predicate<JsonObject> picked) {
        Map<Long, JsonArray> answers = new HashMap<>();
        for (JsonElement a : result.getAsJsonArray("answers")) {
            answers.put(a.getAsJsonObject().get("probId").getAsLong(), a.getAsJsonObject().getAsJsonArray("optionIds"));
        }
        double earned = 0;
        double most = 0;
        for (JsonObject q : questions(e)) {
            if (!picked.test(q)) {
                continue;
            }
            double best = 0;
            double sum = 0;
            for (JsonElement o : q.getAsJsonArray("options")) {
                double s = o.getAsJsonObject().get("score").getAsDouble();
                best = Math.max(best, s);
                sum += Math.max(0, s);
            }
            double max = q.get("questionTypeId").getAsInt() == 2 ? sum : best;
            double got = 0;
            JsonArray ids = answers.get(q.get("questionId").getAsLong());
            if (ids != null) {
                for (JsonElement id : ids) {
                    JsonObject o = option(q, id.getAsLong());
                    got += o == null ? 0 : o.get("score").getAsDouble();
                }
            }
            earned += Math.max(0, Math.min(got, max));
            most += max;
        }
        return most == 0 ? 0 : (int) Math.round(earned * 100 / most);
    }

    // The level whose band holds the score; the nearest band when none does.
    private static JsonObject level(JsonObject e, int score) {
        JsonObject nearest = null;
        double distance = Double.MAX_VALUE;
        for (JsonElement l : e.getAsJsonArray("levels")) {
            JsonObject level = l.getAsJsonObject();
            double min = level.get("minScore").getAsDouble();
            double max = level.get("maxScore").getAsDouble();
            double d = score < min ? min - score : score > max ? score - max : 0;
            if (d < distance) {
                distance = d;
                nearest = level;
            }
        }
        return nearest;
    }

    private static void addCourses(Set<String> courseIds, JsonObject level) {
        if (level != null && level.has("courseIds")) {
            for (JsonElement id : level.getAsJsonArray("courseIds")) {
                courseIds.add(id.getAsString());
            }
        }
    }

    // The level table as CpCpqLevelItemVo rows.
    private static JsonArray levelItems(JsonObject e) {
        JsonArray items = new JsonArray();
        for (JsonElement l : e.getAsJsonArray("levels")) {
            JsonObject level = l.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String field : new String[] {"id", "cpqLevelName", "cpqLevelCode", "cpqLevelDesc"}) {
                item.add(field, level.get(field));
            }
            item.addProperty("minScore", level.get("minScore").getAsString());
            item.addProperty("maxScore", level.get("maxScore").getAsString());
            items.add(item);
        }
        return items;
    }

    // Score and level fields of one part of a report.
    private static void scored(JsonObject vo, JsonObject e, int score) {
        vo.addProperty("score", String.valueOf(score));
        vo.addProperty("state", 1);
        vo.add("cpqLevelId", e.get("cpqId"));
        JsonObject level = level(e, score);
        if (level != null) {
            vo.add("cpqLevelItemId", level.get("id"));
            vo.add("cpqLevelName", level.get("cpqLevelName"));
            vo.add("cpqLevelCode", level.get("cpqLevelCode"));
            vo.add("cpqLevelDesc", level.get("cpqLevelDesc"));
        }
    }

    // The report of a hand-in (CpCpqResultVo): the whole, its paper, each model and each model's components.
    private JsonObject report(JsonObject e, JsonObject result) {
        String resultId = result.get("resultId").getAsString();
        JsonObject vo = new JsonObject();
        vo.addProperty("id", resultId);
        vo.addProperty("userId", result.get("userId").getAsString());
        vo.add("cpqId", e.get("cpqId"));
        vo.add("cpqName", e.get("name"));
        vo.add("cpqCode", e.get("code"));
        vo.add("cpqDesc", e.get("description"));
        vo.add("startTime", result.get("startTime"));
        vo.add("finishTime", result.get("finishTime"));
        vo.addProperty("orgId", e.get("orgId").getAsString());
        vo.add("comType", e.get("comType"));
        int total = score(e, result, q -> true);
        scored(vo, e, total);
        vo.addProperty("avgScore", average(e));
        vo.add("cpCpqLevelItemVos", levelItems(e));

        JsonObject paper = new JsonObject();
        paper.addProperty("id", resultId);
        paper.addProperty("cpqResultId", resultId);
        paper.addProperty("cpqExamId", e.get("examId").getAsString());
        paper.addProperty("examResultId", resultId);
        paper.add("startTime", result.get("startTime"));
        paper.add("finishTime", result.get("finishTime"));
        paper.addProperty("orgId", e.get("orgId").getAsString());
        scored(paper, e, total);
        JsonArray models = new JsonArray();
        for (JsonElement m : e.getAsJsonArray("models")) {
            JsonObject model = m.getAsJsonObject();
            JsonObject mv = new JsonObject();
            mv.addProperty("id", resultId + "-" + model.get("cpqModelId").getAsString());
            mv.addProperty("cpqExamResultId", resultId);
            mv.addProperty("cpqModelId", model.get("cpqModelId").getAsString());
            for (String field : new String[] {"cpqModelName", "cpqModelCode", "cpqModelDesc"}) {
                mv.add(field, model.get(field));
            }
            mv.addProperty("orgIdb", e.get("orgId").getAsString());
            scored(mv, e, score(e, result, q -> q.get("cpqModelId").equals(model.get("cpqModelId"))));
            JsonArray components = new JsonArray();
            for (JsonElement c : model.getAsJsonArray("components")) {
                JsonObject com = c.getAsJsonObject();
                JsonObject cv = new JsonObject();
                cv.addProperty("id", mv.get("id").getAsString() + "-" + com.get("cpqComId").getAsString());
                cv.add("cpqComId", com.get("cpqComId"));
                for (String field : new String[] {"cpqComName", "cpqComCode", "cpqComDesc"}) {
                    cv.add(field, com.get(field));
                }
                cv.addProperty("orgId", e.get("orgId").getAsString());
                scored(cv, e, score(e, result, q -> q.has("cpqComId") && q.get("cpqComId").equals(com.get("cpqComId"))));
                cv.add("cpCpqLevelItemVos", levelItems(e));
                components.add(cv);
            }
            mv.add("cpCpqComResultVos", components);
            mv.add("cpCpqLevelItemVos", levelItems(e));
            models.add(mv);
        }
        paper.add("cpCpqModelResultVos", models);
        paper.add("cpCpqLevelItemVos", levelItems(e));
        JsonArray papers = new JsonArray();
        papers.add(paper);
        vo.add("cpCpqExamRelationResultVos", papers);
        return vo;
    }

    // The average score of the evaluation over each user's last hand-in.
    private int average(JsonObject e) {
        Map<String, JsonObject> last = new HashMap<>();
        for (JsonObject r : store.where("evaluationResults", "cpqId", e.get("cpqId").getAsString())) {
            JsonObject before = last.get(r.get("userId").getAsString());
            if (before == null || r.get("resultId").getAsLong() > before.get("resultId").getAsLong()) {
                last.put(r.get("userId").getAsString(), r);
            }
        }
        if (last.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (JsonObject r : last.values()) {
            sum += score(e, r, q -> true);
        }
        return (int) Math.round(sum / last.size());
    }
}
