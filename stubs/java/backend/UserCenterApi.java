// Part of the backend stand-in: the user centre. The signed-in user's profile: the "users" row (nickname, gender
// "男"/"女", avatar), its "profiles" row (realName, remark, email, dept "a/b/c", position) and the org's name;
// profile, avatar, password and mobile changes; the org's "about" and "introduce" HTML pages ("orgPages" row);
// "my comments": the comments the user wrote and the replies to them, newest first, each with the title of what
// it is on.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class UserCenterApi implements Api {

    private static final int MIN_PASSWORD = 6;
    private static final int MAX_NICKNAME = 20;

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

    private static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
