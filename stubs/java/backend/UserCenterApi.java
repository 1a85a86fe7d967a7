// Part of the backend stand-in: the user centre. The signed-in user's profile: the "users" row (nickname, gender
// "男"/"女", avatar), its "profiles" row (realName, remark, email, dept "a/b/c", position) and the org's name;
// profile, avatar, password and mobile changes; the org's "about" and "introduce" HTML pages ("orgPages" row);
// "my comments": the comments the user wrote and the replies to them, newest first, each with the title of what
// it is on. Study statistics and the courses learned by day, from the "studyRecords" CourseApi keeps (a course
// studied at readTime): a course studied on a day counts its length (audioTime, whole minutes, at least one);
// the statistics also count course and topic comments, the likes those got ("commentAppraises": commentId, userId),
// topics started ("topics" userId) and the modules (闯关) played ("questRecords": userId, questId, stars, score; the
// best of each module counts). The statistics are shared as a page written under files/share/.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Store.text;

public class UserCenterApi implements Api {

    private static final int MIN_PASSWORD = 6;
    private static final int MAX_NICKNAME = 20;
    /** Minutes of study a level. */
    private static final int LEVEL_MINUTES = 60;

    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/api/user/info", req -> info(req.requireUser()));
        server.route("/api/user/modify", req -> {
            JsonObject user = req.requireUser();
            String userId = req.param("userId", user.get("userId").getAsString());
            if (!userId.equals(user.get("userId").getAsString())) {
                throw new ApiError("只能修改自己的资料");
            }
            String gender = req.param("gender");
            String nickName = req.param("nickName");
            String remark = req.param("remark");
            if (gender == null && nickName == null && remark == null) {
                throw new ApiError("没有要修改的内容");
            }
            if (gender != null && !gender.equals("男") && !gender.equals("女")) {
                throw new ApiError("性别只能是男或女");
            }
            if (nickName != null && (nickName.trim().isEmpty() || nickName.trim().length() > MAX_NICKNAME)) {
                throw new ApiError("昵称为1到" + MAX_NICKNAME + "个字");
            }
            if (gender != null) {
                user.addProperty("gender", gender);
            }
            if (nickName != null) {
                user.addProperty("nickname", nickName.trim());
            }
            if (remark != null) {
                profile(user).addProperty("remark", remark.trim());
            }
            return "";
        });
        server.route("/api/user/avatar/upload", req -> {
            JsonObject user = req.requireUser();
            Request.Upload file = req.file("file");
            if (file == null || file.bytes.length == 0) {
                throw new ApiError("请选择图片");
            }
            String name = "avatar/" + user.get("userId").getAsString() + "_" + System.nanoTime() + ".png";
            File target = new File(server.filesDir(), name);
            try {
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), file.bytes);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return server.url() + "/files/" + name;
        });
        server.route("/api/user/avatar/save", req -> {
            JsonObject user = req.requireUser();
            String url = req.required("avatarURL");
            user.addProperty("avatar", url.startsWith(server.url()) ? url.substring(server.url().length()) : url);
            return new Reply("").msg("头像已保存");
        });
        server.route("/api/user/password", req -> {
            JsonObject user = req.requireUser();
            String oldPassword = req.required("oldPassword");
            String newPassword = req.required("newPassword");
            if (!user.has("password") || !oldPassword.equals(user.get("password").getAsString())) {
                throw new ApiError("原密码错误");
            }
            if (newPassword.length() < MIN_PASSWORD) {
                throw new ApiError("新密码不能少于" + MIN_PASSWORD + "位");
            }
            user.addProperty("password", newPassword);
            return "";
        });
        server.route("/api/user/mobile", req -> {
            JsonObject user = req.requireUser();
            String mobile = req.required("mobile").trim();
            List<JsonObject> codes = store.where("checkCodes", "mobile", mobile);
            if (codes.isEmpty() || !codes.get(codes.size() - 1).get("code").getAsString()
                    .equals(req.param("checkNum", "").trim())) {
                throw new ApiError("验证码错误");
            }
            for (JsonObject other : store.where("users", "mobile", mobile)) {
                if (other != user && other.get("orgId").equals(user.get("orgId"))) {
                    throw new ApiError("该手机号已被其他账号绑定");
                }
            }
            store.table("checkCodes").removeAll(codes);
            user.addProperty("mobile", mobile);
            return "";
        });
        server.route("/api/about", req -> page(req.requireUser(), "about"));
        server.route("/api/introduce", req -> page(req.requireUser(), "introduce"));
        server.route("/api/comment/mine", req -> {
            String me = req.requireUser().get("userId").getAsString();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : store.table("comments")) {
                JsonObject parent = store.find("comments", "commentId", c.get("parentId").getAsString());
                boolean replyToMe = parent != null && text(parent, "userId").equals(me);
                if (text(c, "userId").equals(me) || replyToMe) {
                    rows.add(c);
                }
            }
            rows.sort(Comparator.comparingLong((JsonObject c) -> c.get("time").getAsLong())
                    .thenComparingLong(c -> c.get("commentId").getAsLong()).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject c : Store.page(rows, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                page.add(comment(c));
            }
            return new Reply(page).put("totalCount", rows.size());
        });
        server.route("/api/study/statistics", req -> statistics(req.requireUser()));
        server.route("/api/study/historyByDay", req -> {
            JsonObject user = req.requireUser();
            List<JsonObject> rows = new ArrayList<>(studied(user).values());
            rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("readTime").getAsLong()).reversed());
            Set<String> courses = new HashSet<>();
            for (JsonObject r : rows) {
                courses.add(r.get("courseId").getAsString());
            }
            JsonArray page = new JsonArray();
            for (JsonObject r : Store.page(rows, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                page.add(r);
            }
            return new Reply(page).put("size", courses.size());
        });
    }

    // ReadingHistoryVo of each course the user studied on each day ("day courseId"), with its last readTime that day.
    private Map<String, JsonObject> studied(JsonObject user) {
        Map<String, JsonObject> byDay = new LinkedHashMap<>();
        for (JsonObject r : store.where("studyRecords", "userId", user.get("userId").getAsString())) {
            JsonObject course = store.find("courses", "courseId", text(r, "courseId"));
            if (course == null || !course.get("orgId").equals(user.get("orgId"))) {
                continue;
            }
            long time = (r.has("readTime") ? r.get("readTime") : r.get("time")).getAsLong();
            String day = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate().toString();
            JsonObject vo = byDay.get(day + " " + text(course, "courseId"));
            if (vo == null) {
                vo = new JsonObject();
                vo.add("courseId", course.get("courseId"));
                vo.addProperty("title", text(course, "title"));
                String icon = text(course, "middleIcon");
                vo.addProperty("smallIcon", icon.startsWith("/files/") ? server.url() + icon : icon);
                vo.addProperty("columnName", text(course, "columnName"));
                vo.addProperty("studyDay", day);
                vo.addProperty("readTime", time);
                vo.addProperty("minutes", Math.max(1, (int) Math.ceil(number(course, "audioTime") / 60.0)));
                byDay.put(day + " " + text(course, "courseId"), vo);
            } else if (time > vo.get("readTime").getAsLong()) {
                vo.addProperty("readTime", time);
            }
        }
        return byDay;
    }

    private int minutes(JsonObject user) {
        int minutes = 0;
        for (JsonObject vo : studied(user).values()) {
            minutes += vo.get("minutes").getAsInt();
        }
        return minutes;
    }

    // StudyStasticVo of the user; writes the page its shareUrl links to.
    private JsonObject statistics(JsonObject user) {
        String me = user.get("userId").getAsString();
        Map<String, JsonObject> studied = studied(user);
        Set<String> days = new HashSet<>();
        Set<String> courses = new HashSet<>();
        for (JsonObject vo : studied.values()) {
            days.add(vo.get("studyDay").getAsString());
            courses.add(vo.get("courseId").getAsString());
        }
        int minutes = minutes(user);
        int others = 0;
        int beaten = 0;
        for (JsonObject other : store.where("users", "orgId", user.get("orgId").getAsString())) {
            if (other != user) {
                others++;
                beaten += minutes(other) < minutes ? 1 : 0;
            }
        }
        int[] course = comments(me, "1");
        int[] topic = comments(me, "topic");
        Set<String> topics = new HashSet<>();
        for (JsonObject c : store.where("comments", "userId", me)) {
            if ("topic".equals(text(c, "objType"))) {
                topics.add(text(c, "objId"));
            }
        }
        for (JsonObject t : store.where("topics", "userId", me)) {
            topics.add(text(t, "subjectId"));
        }
        Map<String, int[]> quests = new HashMap<>();
        for (JsonObject q : store.where("questRecords", "userId", me)) {
            int[] best = quests.computeIfAbsent(text(q, "questId"), k -> new int[2]);
            best[0] = Math.max(best[0], (int) number(q, "stars"));
            best[1] = Math.max(best[1], (int) number(q, "score"));
        }
        int stars = 0;
        int score = 0;
        for (int[] best : quests.values()) {
            stars += best[0];
            score += best[1];
        }
        JsonObject profile = store.find("profiles", "userId", me);
        JsonObject vo = new JsonObject();
        vo.addProperty("userRealName", text(profile, "realName").isEmpty() ? text(user, "nickname")
                : text(profile, "realName"));
        String avatar = text(user, "avatar");
        vo.addProperty("avatarURL", avatar.startsWith("/files/") ? server.url() + avatar : avatar);
        vo.addProperty("gender", "女".equals(text(user, "gender")) ? 2 : 1);
        vo.addProperty("beatingPercent", others == 0 ? 0 : beaten * 100 / others);
        vo.addProperty("daysOnCount", days.size());
        vo.addProperty("minutesOnCount", minutes);
        vo.addProperty("courseOnCount", courses.size());
        vo.addProperty("courseCommentOnCount", course[0]);
        vo.addProperty("courseAwasomedOnCount", course[1]);
        vo.addProperty("questOnCount", quests.size());
        vo.addProperty("questStarOnCount", stars);
        vo.addProperty("questScoreOnCount", score);
        vo.addProperty("subjectOnCount", topics.size());
        vo.addProperty("subjectCommentOnCount", topic[0]);
        vo.addProperty("subjectAwasomedOnCount", topic[1]);
        vo.addProperty("level", 1 + minutes / LEVEL_MINUTES);
        vo.addProperty("shareUrl", sharePage(me, vo));
        return vo;
    }

    // The user's comments on objType and the likes they got.
    private int[] comments(String me, String objType) {
        int[] counts = new int[2];
        for (JsonObject c : store.where("comments", "userId", me)) {
            if (objType.equals(text(c, "objType"))) {
                counts[0]++;
                counts[1] += store.where("commentAppraises", "commentId", text(c, "commentId")).size();
            }
        }
        return counts;
    }

    // Writes the statistics as an HTML page under files/share/ and gives its address.
    private String sharePage(String me, JsonObject vo) {
        String html = "<html><head><meta charset=\"utf-8\"><title>学习统计</title></head><body>"
                + "<h3>" + escape(vo.get("userRealName").getAsString()) + "的学习统计</h3>"
                + "<p>累计学习" + vo.get("daysOnCount") + "天，共" + vo.get("minutesOnCount") + "分钟，击败了"
                + vo.get("beatingPercent") + "%的同事</p>"
                + "<p>学习了" + vo.get("courseOnCount") + "门课程，发表点评" + vo.get("courseCommentOnCount")
                + "条，被赞" + vo.get("courseAwasomedOnCount") + "次</p>"
                + "<p>参与了" + vo.get("questOnCount") + "个模块，获得星星" + vo.get("questStarOnCount")
                + "颗，获得积分" + vo.get("questScoreOnCount") + "</p>"
                + "<p>参与了" + vo.get("subjectOnCount") + "个话题，回复" + vo.get("subjectCommentOnCount")
                + "条，被赞" + vo.get("subjectAwasomedOnCount") + "次</p>"
                + "<p>学习等级：LV" + vo.get("level") + "</p></body></html>";
        String name = "share/study_" + me + ".html";
        File target = new File(server.filesDir(), name);
        try {
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), html.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server.url() + "/files/" + name;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static double number(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
    }

    // UserInfoVo of a "users" row.
    private JsonObject info(JsonObject user) {
        JsonObject org = store.find("orgs", "orgId", user.get("orgId").getAsString());
        JsonObject vo = new JsonObject();
        String avatar = text(user, "avatar");
        vo.addProperty("avasterURL", avatar.startsWith("/files/") ? server.url() + avatar : avatar);
        vo.addProperty("sex", "女".equals(text(user, "gender")) ? 2 : 1);
        vo.addProperty("nickName", text(user, "nickname"));
        vo.addProperty("gender", text(user, "gender"));
        vo.addProperty("username", text(user, "username"));
        JsonObject profile = store.find("profiles", "userId", user.get("userId").getAsString());
        for (String field : new String[] {"realName", "remark", "email", "position"}) {
            vo.addProperty(field, text(profile, field));
        }
        vo.addProperty("deptFullName", text(profile, "dept"));
        vo.addProperty("orgName", org == null ? "" : text(org, "name"));
        return vo;
    }

    // The user's "profiles" row, a new one when there is none.
    private JsonObject profile(JsonObject user) {
        JsonObject profile = store.find("profiles", "userId", user.get("userId").getAsString());
        if (profile == null) {
            profile = new JsonObject();
            profile.add("userId", user.get("userId"));
            store.table("profiles").add(profile);
        }
        return profile;
    }

    private String page(JsonObject user, String field) {
        String html = text(store.find("orgPages", "orgId", user.get("orgId").getAsString()), field);
        if (html.isEmpty()) {
            throw new ApiError("暂无内容");
        }
        return html;
    }

    // UserCommentVo: the comment, its author ("匿名" when anonymous), what it is on and the comment replied to.
    private JsonObject comment(JsonObject c) {
        JsonObject vo = new JsonObject();
        vo.add("commentId", c.get("commentId"));
        vo.add("objType", c.get("objType"));
        vo.add("objId", c.get("objId"));
        vo.addProperty("objName", objName(c.get("objType").getAsString(), c.get("objId").getAsString()));
        vo.addProperty("userId", text(c, "userId"));
        vo.addProperty("userName", author(c));
        vo.add("content", c.get("content"));
        vo.add("createTime", c.get("time"));
        JsonObject parent = store.find("comments", "commentId", c.get("parentId").getAsString());
        if (parent != null) {
            vo.addProperty("parentUserName", author(parent));
            vo.add("parentContent", parent.get("content"));
        }
        return vo;
    }

    private String author(JsonObject c) {
        JsonObject user = store.find("users", "userId", text(c, "userId"));
        return user == null || c.has("anonymousFlag") && c.get("anonymousFlag").getAsInt() == 1
                ? "匿名" : text(user, "nickname");
    }

    private String objName(String objType, String objId) {
        switch (objType) {
            case "1": return text(store.find("courses", "courseId", objId), "title");
            case "6": return text(store.find("activities", "activityId", objId), "activityName");
            case "8": return text(store.find("libraries", "libraryId", objId), "title");
            case "topic": return text(store.find("topics", "subjectId", objId), "title");
            case "classQuestion": return text(store.find("classQuestions", "subjectId", objId), "title");
            default: return "";
        }
    }
}
