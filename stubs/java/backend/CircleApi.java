// Part of the backend stand-in: discussion circles. "circles" (groupId, orgId, groupName, description, icon,
// publishType "ORG" or "PLATFORM", category {id, name}), "circleMembers" (groupId, userId), "topics" (subjectId,
// orgId, groupId, userId, title, content, anonymousFlag, createDate, imgURLs, inviteeUserIds, attachCourses: course
// ids; a vote also has objId and objType, VoteApi's), "topicLikes" (subjectId, userId), "rewards" (objType
// "DSHT" topic or "DSZL" library item, objId, userId, toUserId, coins) paid from "coinAccounts". Topic comments are
// CommentApi's (objType "topic"), topic collects CourseApi's (objType "4"); the collected courses and topics are
// listed here.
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
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static backend.Store.text;
import static backend.Store.array;

public class CircleApi implements Api {

    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/api/circle/topics", req -> {
            JsonObject user = req.requireUser();
            int type = req.intParam("type", 1);
            String groupId = req.param("groupId", "");
            String keyword = req.param("keyword", "");
            Set<String> mine = joined(user);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : store.where("topics", "orgId", user.get("orgId").getAsString())) {
                boolean inGroup = groupId.isEmpty() || text(t, "groupId").equals(groupId);
                boolean matches = keyword.isEmpty() || text(t, "title").contains(keyword)
                        || text(t, "content").contains(keyword);
                if (inGroup && matches && (type != 2 || mine.contains(text(t, "groupId")))) {
                    rows.add(t);
                }
            }
            Comparator<JsonObject> newest = Comparator.comparingLong((JsonObject t) -> t.get("createDate").getAsLong())
                    .reversed();
            rows.sort(type == 0 ? Comparator.comparingInt((JsonObject t) -> -likes(t).size() - comments(t))
                    .thenComparing(newest) : newest);
            JsonArray page = new JsonArray();
            for (JsonObject t : Store.page(rows, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                page.add(topicVo(t, user));
            }
            return new Reply(page).put("size", rows.size());
        });
        server.route("/api/circle/topic/detail", req -> {
            JsonObject user = req.requireUser();
            return topicVo(topic(req.required("subjectId"), user), user);
        });
        server.route("/api/circle/topic/like", req -> {
            JsonObject user = req.requireUser();
            JsonObject topic = topic(req.required("subjectId"), user);
            if (liked(topic, user)) {
                throw new ApiError("您已经赞过了");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", store.nextId("topicLikes", "id"));
            row.add("subjectId", topic.get("subjectId"));
            row.add("userId", user.get("userId"));
            row.addProperty("time", System.currentTimeMillis());
            store.table("topicLikes").add(row);
            return new Reply(String.valueOf(likes(topic).size())).msg("点赞成功");
        });
        server.route("/api/circle/topic/likers", req -> {
            JsonObject user = req.requireUser();
            List<JsonObject> rows = likes(topic(req.required("subjectId"), user));
            rows.sort(Comparator.comparingLong((JsonObject l) -> l.get("time").getAsLong()).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject like : Store.page(rows, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                JsonObject liker = store.find("users", "userId", like.get("userId").getAsString());
                JsonObject vo = new JsonObject();
                vo.addProperty("userId", like.get("userId").getAsString());
                vo.addProperty("nickName", text(liker, "nickname"));
                vo.addProperty("avatarUrl", url(text(liker, "avatar")));
                vo.addProperty("gender", gender(liker));
                vo.add("createDate", like.get("time"));
                page.add(vo);
            }
            return page;
        });
        server.route("/api/circle/upload", req -> {
            JsonObject user = req.requireUser();
            Request.Upload file = req.file("file");
            if (file == null || file.bytes.length == 0) {
                throw new ApiError("请选择图片");
            }
            String name = "circle/" + user.get("userId").getAsString() + "_" + System.nanoTime() + ".jpg";
            File target = new File(server.filesDir(), name);
            try {
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), file.bytes);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return server.url() + "/files/" + name;
        });
        server.route("/api/circle/topic/delete", req -> {
            JsonObject user = req.requireUser();
            JsonObject topic = own(topic(req.required("subjectId"), user), user);
            if (comments(topic) > 0) {
                throw new ApiError("已有评论的话题不能删除");
            }
            store.table("topics").remove(topic);
            store.table("topicLikes").removeAll(likes(topic));
            return "";
        });
        server.route("/api/circle/topic/post", req -> {
            JsonObject user = req.requireUser();
            JsonObject circle = circle(store, req.required("groupId"), user);
            if (!joined(user).contains(text(circle, "groupId"))) {
                throw new ApiError("请先加入该圈子");
            }
            JsonObject topic = new JsonObject();
            topic.addProperty("subjectId", nextSubjectId(store));
            topic.add("orgId", user.get("orgId"));
            topic.add("groupId", circle.get("groupId"));
            topic.add("userId", user.get("userId"));
            topic.addProperty("createDate", System.currentTimeMillis());
            topic.add("inviteeUserIds", new JsonArray());
            write(topic, JsonParser.parseString(req.required("topic")).getAsJsonObject(), user);
            store.table("topics").add(topic);
            return new Reply(topicVo(topic, user)).msg("发布成功");
        });
        server.route("/api/circle/topic/edit", req -> {
            JsonObject user = req.requireUser();
            JsonObject topic = own(topic(req.required("subjectId"), user), user);
            write(topic, JsonParser.parseString(req.required("topic")).getAsJsonObject(), user);
            return new Reply(topicVo(topic, user)).msg("修改成功");
        });
        server.route("/api/circle/info", req -> {
            JsonObject user = req.requireUser();
            return circleVo(circle(store, req.required("groupId"), user), user);
        });
        server.route("/api/circle/mine", req -> {
            JsonObject user = req.requireUser();
            Set<String> mine = joined(user);
            List<JsonObject> rows = store.where("circles", "orgId", user.get("orgId").getAsString());
            rows.removeIf(c -> !mine.contains(text(c, "groupId")));
            int pageSize = req.intParam("pageSize", 0);
            JsonArray list = new JsonArray();
            for (JsonObject c : pageSize <= 0 ? rows : Store.page(rows, req.intParam("pageNo", 1), pageSize)) {
                list.add(circleVo(c, user));
            }
            return list;
        });
        server.route("/api/circle/list", req -> {
            JsonObject user = req.requireUser();
            String keyword = req.param("keyword", "");
            Set<String> mine = joined(user);
            List<JsonObject> rows = store.where("circles", "orgId", user.get("orgId").getAsString());
            rows.removeIf(c -> !text(c, "groupName").contains(keyword) && !text(c, "description").contains(keyword));
            rows.sort(Comparator.comparing((JsonObject c) -> !mine.contains(text(c, "groupId"))));
            JsonArray list = new JsonArray();
            for (JsonObject c : Store.page(rows, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                list.add(circleVo(c, user));
            }
            return new Reply(list).put("size", rows.size());
        });
        server.route("/api/circle/join", req -> {
            JsonObject user = req.requireUser();
            JsonObject circle = circle(store, req.required("groupId"), user);
            if (joined(user).contains(text(circle, "groupId"))) {
                throw new ApiError("已经加入了该圈子");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", store.nextId("circleMembers", "id"));
            row.add("groupId", circle.get("groupId"));
            row.add("userId", user.get("userId"));
            store.table("circleMembers").add(row);
            return new Reply(circleVo(circle, user)).msg("加入成功");
        });
        server.route("/api/circle/quit", req -> {
            JsonObject user = req.requireUser();
            JsonObject circle = circle(store, req.required("groupId"), user);
            JsonObject member = member(store, circle, user.get("userId").getAsString());
            if (member == null) {
                throw new ApiError("尚未加入该圈子");
            }
            store.table("circleMembers").remove(member);
            return new Reply(circleVo(circle, user)).msg("已退出");
        });
        server.route("/api/circle/colleagues", req -> {
            JsonObject user = req.requireUser();
            JsonObject circle = circle(store, req.required("groupId"), user);
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject m : store.where("circleMembers", "groupId", text(circle, "groupId"))) {
                JsonObject u = store.find("users", "userId", m.get("userId").getAsString());
                if (u != null) {
                    users.add(u);
                }
            }
            users.sort(Comparator.comparing((JsonObject u) -> indexKey(u)).thenComparing(u -> text(u, "nickname")));
            JsonArray list = new JsonArray();
            for (JsonObject u : users) {
                list.add(colleague(u));
            }
            return list;
        });
        server.route("/api/collect/courses", req -> {
            JsonObject user = req.requireUser();
            String keyword = req.param("keyword", "");
            List<JsonObject> courses = new ArrayList<>();
            for (JsonObject c : store.where("collects", "userId", user.get("userId").getAsString())) {
                JsonObject course = "3".equals(text(c, "objType"))
                        ? store.find("courses", "courseId", text(c, "objId")) : null;
                if (course != null && text(course, "title").contains(keyword)) {
                    courses.add(course);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject c : Store.page(courses, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                list.add(courseItem(c));
            }
            return new Reply(list).put("size", courses.size());
        });
        // The topics the user has collected (objType "4") whose title or text holds keyword (issue 17).
        server.route("/api/collect/topics", req -> {
            JsonObject user = req.requireUser();
            String keyword = req.param("keyword", "");
            List<JsonObject> topics = new ArrayList<>();
            for (JsonObject c : store.where("collects", "userId", user.get("userId").getAsString())) {
                JsonObject t = "4".equals(text(c, "objType")) ? store.find("topics", "subjectId", text(c, "objId")) : null;
                if (t != null && (text(t, "title").contains(keyword) || text(t, "content").contains(keyword))) {
                    topics.add(t);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject t : Store.page(topics, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                list.add(topicVo(t, user));
            }
            return list;
        });
        server.route("/api/award/coins", req -> {
            JsonObject user = req.requireUser();
            JsonObject vo = new JsonObject();
            vo.addProperty("coins", coins(user.get("userId").getAsString()));
            JsonObject org = store.find("orgs", "orgId", user.get("orgId").getAsString());
            vo.addProperty("coinName", org == null ? "" : text(org, "coinName"));
            return vo;
        });
        server.route("/api/award/give", req -> {
            JsonObject user = req.requireUser();
            String objType = req.required("objType");
            String objId = req.required("objId");
            int coins = req.intParam("coins", 0);
            JsonObject obj;
            if ("DSHT".equals(objType)) {
                obj = topic(objId, user);
            } else if ("DSZL".equals(objType)) {
                obj = store.find("libraries", "libraryId", objId);
                if (obj == null || obj.has("orgId") && !obj.get("orgId").equals(user.get("orgId"))) {
                    throw new ApiError("资料不存在");
                }
            } else {
                throw new ApiError("打赏类型错误");
            }
            String to = text(obj, "userId");
            String me = user.get("userId").getAsString();
            if (to.equals(me)) {
                throw new ApiError("不能打赏自己");
            }
            if (rewarded(objType, objId, me)) {
                throw new ApiError("已经打赏过了");
            }
            if (coins <= 0) {
                throw new ApiError("请选择打赏数量");
            }
            int left = coins(me);
            if (left < coins) {
                throw new ApiError("余额不足");
            }
            account(me).addProperty("coins", left - coins);
            account(to).addProperty("coins", coins(to) + coins);
            JsonObject row = new JsonObject();
            row.addProperty("id", store.nextId("rewards", "id"));
            row.addProperty("objType", objType);
            row.addProperty("objId", objId);
            row.add("userId", user.get("userId"));
            row.addProperty("toUserId", number(to));
            row.addProperty("coins", coins);
            row.addProperty("time", System.currentTimeMillis());
            store.table("rewards").add(row);
            return new Reply(left - coins).msg("打赏成功");
        });
    }

    // The topic, when the user's org has it.
    private JsonObject topic(String subjectId, JsonObject user) {
        JsonObject t = store.find("topics", "subjectId", subjectId);
        if (t == null || !t.get("orgId").equals(user.get("orgId"))) {
            throw new ApiError("话题不存在");
        }
        return t;
    }

    private static JsonObject own(JsonObject topic, JsonObject user) {
        if (!topic.get("userId").equals(user.get("userId"))) {
            throw new ApiError("只能修改自己的话题");
        }
        return topic;
    }

    /** The circle of the user's org; ApiError when there is none. */
    static JsonObject circle(Store store, String groupId, JsonObject user) {
        JsonObject c = store.find("circles", "groupId", groupId);
        if (c == null || !c.get("orgId").equals(user.get("orgId"))) {
            throw new ApiError("圈子不存在");
        }
        return c;
    }

    /** The user's membership row of the circle, null when not a member. */
    static JsonObject member(Store store, JsonObject circle, String userId) {
        for (JsonObject m : store.where("circleMembers", "groupId", text(circle, "groupId"))) {
            if (m.get("userId").getAsString().equals(userId)) {
                return m;
            }
        }
        return null;
    }

    private Set<String> joined(JsonObject user) {
        Set<String> ids = new HashSet<>();
        for (JsonObject m : store.where("circleMembers", "userId", user.get("userId").getAsString())) {
            ids.add(text(m, "groupId"));
        }
        return ids;
    }

    // Title, content, anonymous flag, pictures, mentions (added, then removed) and courses of an ImgUrlVo.
    private void write(JsonObject topic, JsonObject vo, JsonObject user) {
        String title = text(vo, "title").trim();
        String content = text(vo, "content").trim();
        if (title.isEmpty() && content.isEmpty()) {
            throw new ApiError("请输入标题或者内容");
        }
        topic.addProperty("title", title);
        topic.addProperty("content", content);
        topic.addProperty("anonymousFlag", "1".equals(text(vo, "anonymousFlag")) ? 1 : 0);
        topic.add("imgURLs", array(vo, "imgURLs"));
        Set<Long> invitees = new java.util.LinkedHashSet<>();
        for (JsonElement e : array(topic, "inviteeUserIds")) {
            invitees.add(e.getAsLong());
        }
        for (JsonElement e : array(vo, "inviteeUserIds")) {
            JsonObject u = store.find("users", "userId", e.getAsString());
            if (u == null || !u.get("orgId").equals(user.get("orgId"))) {
                throw new ApiError("@的同事不存在");
            }
            invitees.add(e.getAsLong());
        }
        for (JsonElement e : array(vo, "removeInvitee")) {
            invitees.remove(e.getAsLong());
        }
        JsonArray ids = new JsonArray();
        invitees.forEach(ids::add);
        topic.add("inviteeUserIds", ids);
        JsonArray courses = new JsonArray();
        for (JsonElement e : array(vo, "attachCourses")) {
            courses.add(e.getAsJsonObject().get("courseId"));
        }
        topic.add("attachCourses", courses);
    }

    // TopicVo: the row, its author (kept for an anonymous one too), mentions, courses, counts and the user's own state.
    private JsonObject topicVo(JsonObject t, JsonObject user) {
        JsonObject vo = new JsonObject();
        String subjectId = text(t, "subjectId");
        vo.addProperty("subjectId", subjectId);
        vo.addProperty("id", number(subjectId));
        for (String field : new String[] {"title", "content", "groupId"}) {
            vo.addProperty(field, text(t, field));
        }
        vo.add("createDate", t.get("createDate"));
        vo.addProperty("anonymousFlag", t.has("anonymousFlag") ? t.get("anonymousFlag").getAsInt() : 0);
        JsonObject circle = store.find("circles", "groupId", text(t, "groupId"));
        vo.addProperty("groupName", text(circle, "groupName"));
        vo.addProperty("publishType", text(circle, "publishType"));
        JsonObject author = store.find("users", "userId", text(t, "userId"));
        JsonObject u = new JsonObject();
        u.addProperty("userId", text(t, "userId"));
        u.addProperty("nickName", text(author, "nickname"));
        u.addProperty("avasterURL", url(text(author, "avatar")));
        u.addProperty("sex", gender(author));
        vo.add("user", u);
        JsonArray invitees = new JsonArray();
        for (JsonElement id : array(t, "inviteeUserIds")) {
            JsonObject invitee = store.find("users", "userId", id.getAsString());
            if (invitee != null) {
                invitees.add(colleague(invitee));
            }
        }
        vo.add("inviteeUsers", invitees);
        JsonArray imgs = new JsonArray();
        for (JsonElement img : array(t, "imgURLs")) {
            imgs.add(url(img.getAsString()));
        }
        vo.add("imgURLs", imgs);
        JsonArray courses = new JsonArray();
        for (JsonElement id : array(t, "attachCourses")) {
            JsonObject course = store.find("courses", "courseId", id.getAsString());
            if (course != null) {
                courses.add(courseItem(course));
            }
        }
        vo.add("attachCourses", courses);
        vo.addProperty("countOfComments", String.valueOf(comments(t)));
        vo.addProperty("awasomCount", likes(t).size());
        boolean liked = liked(t, user);
        vo.addProperty("doYouAwesomed", liked);
        vo.addProperty("hasAppraised", liked);
        int offered = 0;
        for (JsonObject r : store.where("rewards", "objId", subjectId)) {
            offered += "DSHT".equals(text(r, "objType")) ? r.get("coins").getAsInt() : 0;
        }
        vo.addProperty("offeredCoinNums", String.valueOf(offered));
        vo.addProperty("doYouOffered", rewarded("DSHT", subjectId, user.get("userId").getAsString()));
        boolean collected = false;
        for (JsonObject c : store.where("collects", "userId", user.get("userId").getAsString())) {
            collected |= "4".equals(text(c, "objType")) && text(c, "objId").equals(subjectId);
        }
        vo.addProperty("doYouFavorite", collected);
        VoteApi.voteFields(store, t, user, vo);
        return vo;
    }

    // MyCircleVo: the row, its counts, and joinStatus 1 when the user is a member.
    private JsonObject circleVo(JsonObject c, JsonObject user) {
        JsonObject vo = new JsonObject();
        for (String field : new String[] {"groupId", "groupName", "description", "publishType"}) {
            vo.addProperty(field, text(c, field));
        }
        vo.addProperty("icon", url(text(c, "icon")));
        vo.add("category", c.has("category") ? c.get("category") : new JsonObject());
        String groupId = text(c, "groupId");
        vo.addProperty("memberCount", store.where("circleMembers", "groupId", groupId).size());
        vo.addProperty("topicCount", store.where("topics", "groupId", groupId).size());
        vo.addProperty("joinStatus", member(store, c, user.get("userId").getAsString()) != null ? 1 : 0);
        return vo;
    }

    // UserInfo3rdVo: id, nickname and its index letter (of the pinyin sign-in name).
    private JsonObject colleague(JsonObject u) {
        JsonObject vo = new JsonObject();
        vo.add("userId", u.get("userId"));
        vo.addProperty("nickName", text(u, "nickname"));
        vo.addProperty("nickIndexKey", indexKey(u));
        vo.addProperty("avasterURL", url(text(u, "avatar")));
        vo.addProperty("sex", gender(u));
        return vo;
    }

    private static String indexKey(JsonObject u) {
        String name = text(u, "username");
        char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    private JsonObject courseItem(JsonObject c) {
        JsonObject vo = new JsonObject();
        vo.add("courseId", c.get("courseId"));
        vo.addProperty("title", text(c, "title"));
        vo.addProperty("smallIcon", url(text(c, "middleIcon")));
        return vo;
    }

    private List<JsonObject> likes(JsonObject topic) {
        return store.where("topicLikes", "subjectId", text(topic, "subjectId"));
    }

    private boolean liked(JsonObject topic, JsonObject user) {
        for (JsonObject l : likes(topic)) {
            if (l.get("userId").equals(user.get("userId"))) {
                return true;
            }
        }
        return false;
    }

    private int comments(JsonObject topic) {
        List<JsonObject> rows = store.where("comments", "objType", "topic");
        rows.removeIf(c -> !text(c, "objId").equals(text(topic, "subjectId")));
        return rows.size();
    }

    private boolean rewarded(String objType, String objId, String userId) {
        for (JsonObject r : store.where("rewards", "userId", userId)) {
            if (text(r, "objType").equals(objType) && text(r, "objId").equals(objId)) {
                return true;
            }
        }
        return false;
    }

    private int coins(String userId) {
        JsonObject a = store.find("coinAccounts", "userId", userId);
        return a == null ? 0 : a.get("coins").getAsInt();
    }

    private JsonObject account(String userId) {
        JsonObject a = store.find("coinAccounts", "userId", userId);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("userId", number(userId));
            a.addProperty("coins", 0);
            store.table("coinAccounts").add(a);
        }
        return a;
    }

    // 2 for a woman, else 1 (ImageUtils' default heads).
    private static int gender(JsonObject u) {
        return "女".equals(text(u, "gender")) ? 2 : 1;
    }

    private String url(String path) {
        return path.startsWith("/files/") ? server.url() + path : path;
    }

    /** The subjectId of a new topic (text): one past the greatest so far. */
    static String nextSubjectId(Store store) {
        long id = 0;
        for (JsonObject t : store.table("topics")) {
            id = Math.max(id, number(text(t, "subjectId")));
        }
        return String.valueOf(id + 1);
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return Math.abs((long) s.hashCode());
        }
    }
}
