// Part of the backend stand-in: exams. An "exams" row is an exam of an org (examId; type 2 exam, 3 practice,
// 4 survey, 5 vote; name, description, totalTime in seconds, passScore, totalScore, needRandomOption, analFlag,
// analSymbol, analScore, descImg). "examQuestions" are its questions (examId, orderSeq, questionTypeId 1 single,
// 2 multiple, 3 true/false, 4 short answer, 5 reading, 6 fill-in with "$spaces$" blanks; content, score,
// quesType, url, audioTime, description, refrence: the reference answer, blanks joined by "@sc$ho@"; limitSelect,
// limitSelectCount, suitId; options with optionId, content, correct 1). An "examResults" row is one attempt of a
// user (kind "exam", or "evaluation" for an evaluation's paper taken through the exam screen): handed out open
// (state 0) with the paper, handed in (state 2) with its answers, scored against the right answers. A handed-in
// evaluation is also an "evaluationResults" row (EvaluationApi's), so its report shows. A vote (type 5) is handed
// in once a user and, when it has an endTime (a circle vote, VoteApi's), before then; its results show once it ended.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExamApi implements Api {

    private static final String SEPARATOR = "@sc\\$ho@";

    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/api/exam/prepare", req -> {
            JsonObject user = req.requireUser();
            String examId = req.required("activityId");
            JsonObject exam = exam(user, examId, false);
            if (exam != null) {
                JsonObject vo = new JsonObject();
                vo.add("id", exam.get("examId"));
                for (String f : new String[] {"name", "description", "totalTime", "passScore", "totalScore",
                        "needRandomOption", "analFlag", "analSymbol", "analScore"}) {
                    if (exam.has(f)) {
                        vo.add(f, exam.get(f));
                    }
                }
                vo.addProperty("descImg", absolute(text(exam, "descImg")));
                List<JsonObject> done = finished(examId, "exam");
                vo.addProperty("userJoinedCount", mine(done, user).size());
                vo.addProperty("finishedUserCount", users(done).size());
                return vo;
            }
            JsonObject e = evaluation(user, examId);
            JsonObject vo = new JsonObject();
            vo.add("id", e.get("examId"));
            vo.add("name", e.get("name"));
            vo.add("description", e.get("description"));
            vo.addProperty("totalTime", 0);
            vo.addProperty("passScore", 0);
            vo.addProperty("totalScore", 100);
            vo.addProperty("descImg", absolute(text(e, "imgUrl")));
            List<JsonObject> done = store.where("evaluationResults", "cpqId", e.get("cpqId").getAsString());
            vo.addProperty("userJoinedCount", mine(done, user).size());
            vo.addProperty("finishedUserCount", users(done).size());
            return vo;
        });
        server.route("/api/exam/paper", req -> {
            JsonObject user = req.requireUser();
            String examId = req.required("examId");
            boolean evaluation = "2".equals(req.param("type", "1"));
            List<JsonObject> questions;
            if (evaluation) {
                evaluation(user, examId);
                questions = sorted(store.where("evaluationQuestions", "examId", examId));
            } else {
                exam(user, examId, true);
                questions = sorted(store.where("examQuestions", "examId", examId));
            }
            JsonArray paper = new JsonArray();
            if (questions.isEmpty()) {
                return paper;
            }
            JsonObject attempt = open(user, examId, evaluation ? "evaluation" : "exam");
            for (JsonObject q : questions) {
                paper.add(paperVo(q, attempt.get("examResultId").getAsLong(), null, null));
            }
            return paper;
        });
        server.route("/api/exam/submit", req -> {
            JsonObject user = req.requireUser();
            JsonObject attempt = attempt(user, req.required("examResultId"));
            JsonArray answers;
            try {
                answers = JsonParser.parseString(req.required("answers")).getAsJsonArray();
            } catch (RuntimeException bad) {
                throw new ApiError("答案格式错误");
            }
            attempt.add("answers", new JsonArray());
            for (JsonElement a : answers) {
                keep(attempt, a.getAsJsonObject());
            }
            return finish(attempt);
        });
        server.route("/api/exam/answer", req -> {
            JsonObject user = req.requireUser();
            JsonObject attempt = attempt(user, req.required("examResultId"));
            try {
                keep(attempt, JsonParser.parseString(req.required("answer")).getAsJsonObject());
            } catch (IllegalStateException | com.google.gson.JsonParseException bad) {
                throw new ApiError("答案格式错误");
            }
            return "1".equals(req.param("finish")) ? finish(attempt) : "";
        });
        server.route("/api/exam/results", req -> {
            JsonObject user = req.requireUser();
            String examId = req.required("examId");
            JsonObject exam = exam(user, examId, true);
            List<JsonObject> done = finished(examId, "exam");
            int finishedUsers = users(done).size();
            JsonArray list = new JsonArray();
            for (JsonObject r : mine(done, user)) {
                JsonObject vo = new JsonObject();
                for (String f : new String[] {"examResultId", "state", "score", "passed", "usedTime"}) {
                    vo.add(f, r.get(f));
                }
                for (String f : new String[] {"analFlag", "analSymbol", "analScore"}) {
                    vo.addProperty(f, exam.has(f) ? exam.get(f).getAsInt() : 0);
                }
                vo.addProperty("finishedUserCount", finishedUsers);
                list.add(vo);
            }
            return list;
        });
        server.route("/api/exam/analysis", req -> {
            JsonObject user = req.requireUser();
            String examId = req.required("examId");
            exam(user, examId, true);
            List<JsonObject> mine = mine(finished(examId, "exam"), user);
            return mine.isEmpty() ? new JsonArray() : analysis(examId, mine.get(mine.size() - 1));
        });
        server.route("/api/exam/statistics", req -> {
            JsonObject user = req.requireUser();
            String examId = req.required("examId");
            exam(user, examId, true);
            List<JsonObject> done = finished(examId, "exam");
            if (done.isEmpty()) {
                return new JsonArray();
            }
            List<JsonObject> mine = mine(done, user);
            return analysis(examId, mine.isEmpty() ? null : mine.get(mine.size() - 1));
        });
        server.route("/api/vote/result", req -> {
            JsonObject user = req.requireUser();
            String examId = req.required("examId");
            if (!VoteApi.ended(exam(user, examId, true))) {
                throw new ApiError("投票尚未结束");
            }
            List<JsonObject> mine = mine(finished(examId, "exam"), user);
            return analysis(examId, mine.isEmpty() ? null : mine.get(mine.size() - 1));
        });
        server.route("/api/exam/joined", req -> {
            JsonObject user = req.requireUser();
            String examId = req.required("examId");
            exam(user, examId, true);
            JsonObject vo = new JsonObject();
            vo.addProperty("finishedUserCount", users(finished(examId, "exam")).size());
            JsonArray list = new JsonArray();
            list.add(vo);
            return list;
        });
    }

    // The exam of the user's org; null (or ApiError when required) when there is none.
    private JsonObject exam(JsonObject user, String examId, boolean required) {
        JsonObject exam = store.find("exams", "examId", examId);
        if (exam == null || !exam.get("orgId").equals(user.get("orgId"))) {
            if (required) {
                throw new ApiError("考试不存在");
            }
            return null;
        }
        return exam;
    }

    // The evaluation of the user's org whose paper is examId.
    private JsonObject evaluation(JsonObject user, String examId) {
        for (JsonObject e : store.where("evaluations", "examId", examId)) {
            if (e.get("orgId").equals(user.get("orgId"))) {
                return e;
            }
        }
        throw new ApiError("考试不存在");
    }

    private static List<JsonObject> sorted(List<JsonObject> questions) {
        questions.sort(Comparator.comparingInt(q -> q.has("orderSeq") ? q.get("orderSeq").getAsInt() : 0));
        return questions;
    }

    // The user's open attempt of the exam, handed out anew when there is none.
    private JsonObject open(JsonObject user, String examId, String kind) {
        for (JsonObject r : store.where("examResults", "examId", examId)) {
            if (r.get("userId").equals(user.get("userId")) && kind.equals(text(r, "kind"))
                    && r.get("state").getAsInt() == 0) {
                return r;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("examResultId", store.nextId("examResults", "examResultId"));
        r.add("userId", user.get("userId"));
        r.addProperty("examId", Long.parseLong(examId));
        r.addProperty("kind", kind);
        r.addProperty("state", 0);
        r.addProperty("startTime", System.currentTimeMillis());
        r.add("answers", new JsonArray());
        store.table("examResults").add(r);
        return r;
    }

    // The user's open attempt examResultId.
    private JsonObject attempt(JsonObject user, String examResultId) {
        JsonObject r = store.find("examResults", "examResultId", examResultId);
        if (r == null || !r.get("userId").equals(user.get("userId"))) {
            throw new ApiError("答卷不存在");
        }
        if (r.get("state").getAsInt() != 0) {
            throw new ApiError("本次作答已经提交过了");
        }
        return r;
    }

    private List<JsonObject> questions(JsonObject attempt) {
        String examId = attempt.get("examId").getAsString();
        return sorted(store.where("evaluation".equals(text(attempt, "kind")) ? "evaluationQuestions" : "examQuestions",
                "examId", examId));
    }

    // Keeps one answer {probId, optionIds, probResult, usedTime} of the attempt, in place of an earlier one.
    private void keep(JsonObject attempt, JsonObject given) {
        List<JsonObject> questions = questions(attempt);
        long probId = given.has("probId") ? given.get("probId").getAsLong() : 0;
        JsonObject q = null;
        for (JsonObject candidate : questions) {
            if (candidate.get("questionId").getAsLong() == probId) {
                q = candidate;
            }
        }
        if (q == null) {
            throw new ApiError("题目不存在");
        }
        JsonArray optionIds = new JsonArray();
        if (given.has("optionIds") && given.get("optionIds").isJsonArray()) {
            for (JsonElement id : given.getAsJsonArray("optionIds")) {
                if (id.getAsLong() == 0) {
                    continue; // handed in unanswered at time-out
                }
                if (option(q, id.getAsLong()) == null) {
                    throw new ApiError("第" + (questions.indexOf(q) + 1) + "题的选项不存在");
                }
                optionIds.add(id.getAsLong());
            }
        }
        int type = q.get("questionTypeId").getAsInt();
        if ((type == 1 || type == 3) && optionIds.size() > 1) {
            throw new ApiError("第" + (questions.indexOf(q) + 1) + "题只能选一项");
        }
        int most = q.has("limitSelect") && q.get("limitSelect").getAsInt() == 2 && q.has("limitSelectCount")
                ? q.get("limitSelectCount").getAsInt() : 0;
        if (most > 0 && optionIds.size() > most) {
            throw new ApiError("第" + (questions.indexOf(q) + 1) + "题最多只能选择" + most + "项");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("probId", probId);
        answer.add("optionIds", optionIds);
        answer.addProperty("probResult", given.has("probResult") && !given.get("probResult").isJsonNull()
                ? given.get("probResult").getAsString() : "");
        answer.addProperty("usedTime", given.has("usedTime") ? given.get("usedTime").getAsInt() : 0);
        JsonArray answers = attempt.getAsJsonArray("answers");
        for (int i = answers.size() - 1; i >= 0; i--) {
            if (answers.get(i).getAsJsonObject().get("probId").getAsLong() == probId) {
                answers.remove(i);
            }
        }
        answers.add(answer);
    }

    // Hands the attempt in: scored against the right answers (an evaluation becomes an evaluation result).
    private JsonObject finish(JsonObject attempt) {
        long now = System.currentTimeMillis();
        JsonObject paper = "exam".equals(text(attempt, "kind"))
                ? store.find("exams", "examId", attempt.get("examId").getAsString()) : null;
        if (paper != null && paper.has("type") && paper.get("type").getAsInt() == 5) {
            if (VoteApi.ended(paper)) {
                throw new ApiError("投票已结束");
            }
            for (JsonObject r : finished(attempt.get("examId").getAsString(), "exam")) {
                if (r.get("userId").equals(attempt.get("userId"))) {
                    throw new ApiError("您已经投过票了");
                }
            }
        }
        // The time from the paper's start to the hand-in, in seconds.
        int usedTime = (int) Math.max(1, (now - attempt.get("startTime").getAsLong()) / 1000);
        attempt.addProperty("state", 2);
        attempt.addProperty("finishTime", now);
        attempt.addProperty("usedTime", usedTime);
        if ("evaluation".equals(text(attempt, "kind"))) {
            JsonObject e = store.where("evaluations", "examId", attempt.get("examId").getAsString()).get(0);
            JsonArray answers = new JsonArray();
            for (JsonElement a : attempt.getAsJsonArray("answers")) {
                JsonObject given = a.getAsJsonObject();
                if (given.getAsJsonArray("optionIds").size() > 0) {
                    JsonObject answer = new JsonObject();
                    answer.add("probId", given.get("probId"));
                    answer.add("optionIds", given.get("optionIds"));
                    answers.add(answer);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("resultId", store.nextId("evaluationResults", "resultId"));
            result.add("userId", attempt.get("userId"));
            result.add("cpqId", e.get("cpqId"));
            result.add("examId", e.get("examId"));
            result.addProperty("startTime", attempt.get("startTime").getAsLong());
            result.addProperty("finishTime", now);
            result.add("answers", answers);
            store.table("evaluationResults").add(result);
            attempt.add("evaluationResultId", result.get("resultId"));
            attempt.addProperty("score", 0);
            attempt.addProperty("passed", true);
        } else {
            JsonObject exam = store.find("exams", "examId", attempt.get("examId").getAsString());
            int score = score(attempt, exam);
            attempt.addProperty("score", score);
            attempt.addProperty("passed", score >= (exam.has("passScore") ? exam.get("passScore").getAsInt() : 0));
        }
        JsonObject vo = new JsonObject();
        vo.add("examResultId", attempt.get("examResultId"));
        vo.add("score", attempt.get("score"));
        vo.add("passed", attempt.get("passed"));
        vo.add("usedTime", attempt.get("usedTime"));
        return vo;
    }

    // The points of the questions answered right, scaled to the exam's totalScore when the questions' sum differs.
    private int score(JsonObject attempt, JsonObject exam) {
        Map<Long, JsonObject> answers = answers(attempt);
        int earned = 0;
        int paperTotal = 0;
        for (JsonObject q : questions(attempt)) {
            int points = q.has("score") ? q.get("score").getAsInt() : 0;
            paperTotal += points;
            JsonObject a = answers.get(q.get("questionId").getAsLong());
            if (a != null && right(q, a)) {
                earned += points;
            }
        }
        int total = exam.has("totalScore") ? exam.get("totalScore").getAsInt() : 0;
        if (total > 0 && paperTotal > 0 && paperTotal != total) {
            return Math.round(earned * (float) total / paperTotal);
        }
        return earned;
    }

    private static boolean right(JsonObject q, JsonObject a) {
        int type = q.get("questionTypeId").getAsInt();
        String refrence = text(q, "refrence");
        String given = text(a, "probResult");
        if (type <= 3) {
            Set<Long> right = new HashSet<>();
            for (JsonElement o : q.has("options") ? q.getAsJsonArray("options") : new JsonArray()) {
                if (o.getAsJsonObject().has("correct") && o.getAsJsonObject().get("correct").getAsInt() == 1) {
                    right.add(o.getAsJsonObject().get("optionId").getAsLong());
                }
            }
            Set<Long> chosen = new HashSet<>();
            for (JsonElement id : a.getAsJsonArray("optionIds")) {
                chosen.add(id.getAsLong());
            }
            return !right.isEmpty() && right.equals(chosen);
        }
        if (refrence.isEmpty()) {
            return false;
        }
        if (type == 6) {
            String[] expected = refrence.split(SEPARATOR);
            String[] blanks = given.split(SEPARATOR);
            if (blanks.length != expected.length) {
                return false;
            }
            for (int i = 0; i < expected.length; i++) {
                if (!expected[i].trim().equals(blanks[i].trim())) {
                    return false;
                }
            }
            return true;
        }
        return refrence.trim().equals(given.trim());
    }

    // The questions with the attempt's answers (null: none) and how every user's last hand-in answered them.
    private JsonArray analysis(String examId, JsonObject attempt) {
        List<JsonObject> last = new ArrayList<>();
        Map<String, JsonObject> byUser = new LinkedHashMap<>();
        for (JsonObject r : finished(examId, "exam")) {
            byUser.put(r.get("userId").getAsString(), r);
        }
        last.addAll(byUser.values());
        JsonArray paper = new JsonArray();
        for (JsonObject q : sorted(store.where("examQuestions", "examId", examId))) {
            paper.add(paperVo(q, attempt == null ? 0 : attempt.get("examResultId").getAsLong(),
                    attempt == null ? null : answers(attempt).get(q.get("questionId").getAsLong()), last));
        }
        return paper;
    }

    // A paper question (ExamPaperQuestionsVo) with its question; the user's answer and the statistics when given.
    private JsonObject paperVo(JsonObject q, long examResultId, JsonObject answer, List<JsonObject> everyone) {
        long questionId = q.get("questionId").getAsLong();
        JsonObject vo = new JsonObject();
        vo.addProperty("id", String.valueOf(questionId));
        vo.addProperty("paperId", q.get("examId").getAsString());
        vo.addProperty("groupId", q.has("suitId") ? q.get("suitId").getAsString() : "0");
        vo.addProperty("probId", String.valueOf(questionId));
        vo.addProperty("orderSeq", q.has("orderSeq") ? q.get("orderSeq").getAsString() : "0");
        vo.addProperty("state", "1");
        vo.addProperty("examResultId", examResultId);
        JsonObject question = new JsonObject();
        question.addProperty("id", questionId);
        for (String f : new String[] {"questionTypeId", "content", "score", "quesType", "audioTime", "description",
                "refrence", "limitSelect", "limitSelectCount", "suitId", "orderSeq"}) {
            if (q.has(f)) {
                question.add(f, q.get(f));
            }
        }
        if (q.has("url")) {
            question.addProperty("url", absolute(q.get("url").getAsString()));
        }
        Set<Long> chosen = new HashSet<>();
        if (answer != null) {
            question.addProperty("result", text(answer, "probResult"));
            for (JsonElement id : answer.getAsJsonArray("optionIds")) {
                chosen.add(id.getAsLong());
            }
        }
        int participants = everyone == null ? 0 : everyone.size();
        int answered = 0;
        Map<Long, Integer> counts = new LinkedHashMap<>();
        if (everyone != null) {
            for (JsonObject r : everyone) {
                JsonObject a = answers(r).get(questionId);
                if (a == null) {
                    continue;
                }
                for (JsonElement id : a.getAsJsonArray("optionIds")) {
                    counts.merge(id.getAsLong(), 1, Integer::sum);
                    answered++;
                }
            }
        }
        JsonArray options = new JsonArray();
        int i = 0;
        for (JsonElement e : q.has("options") ? q.getAsJsonArray("options") : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            long optionId = o.get("optionId").getAsLong();
            JsonObject ov = new JsonObject();
            ov.addProperty("id", optionId);
            ov.addProperty("probId", questionId);
            ov.addProperty("name", String.valueOf((char) ('A' + i)));
            ov.add("content", o.get("content"));
            ov.addProperty("correct", o.has("correct") ? o.get("correct").getAsInt() : 0);
            ov.addProperty("orderSeq", ++i);
            if (answer != null) {
                ov.addProperty("result", chosen.contains(optionId) ? "1" : "0");
            }
            if (everyone != null) {
                int count = counts.getOrDefault(optionId, 0);
                ov.addProperty("answerCount", count);
                ov.addProperty("percent", answered == 0 ? 0f : (float) count / answered);
                ov.addProperty("absPercent", participants == 0 ? 0f : (float) count / participants);
            }
            options.add(ov);
        }
        question.add("examQuestionOptionVos", options);
        vo.add("examQuestionVo", question);
        return vo;
    }

    private static Map<Long, JsonObject> answers(JsonObject attempt) {
        Map<Long, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement a : attempt.getAsJsonArray("answers")) {
            map.put(a.getAsJsonObject().get("probId").getAsLong(), a.getAsJsonObject());
        }
        return map;
    }

    // The handed-in attempts of the exam, in the order handed in.
    private List<JsonObject> finished(String examId, String kind) {
        List<JsonObject> done = new ArrayList<>();
        for (JsonObject r : store.where("examResults", "examId", examId)) {
            if (kind.equals(text(r, "kind")) && r.get("state").getAsInt() == 2) {
                done.add(r);
            }
        }
        done.sort(Comparator.comparingLong(r -> r.get("finishTime").getAsLong()));
        return done;
    }

    private static List<JsonObject> mine(List<JsonObject> rows, JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject r : rows) {
            if (r.get("userId").equals(user.get("userId"))) {
                mine.add(r);
            }
        }
        return mine;
    }

    private static Set<String> users(List<JsonObject> rows) {
        Set<String> users = new HashSet<>();
        for (JsonObject r : rows) {
            users.add(r.get("userId").getAsString());
        }
        return users;
    }

    private static JsonObject option(JsonObject q, long optionId) {
        if (!q.has("options")) {
            return null;
        }
        for (JsonElement o : q.getAsJsonArray("options")) {
            if (o.getAsJsonObject().get("optionId").getAsLong() == optionId) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    private String absolute(String url) {
        return url.startsWith("/files/") ? server.url() + url : url;
    }
}
