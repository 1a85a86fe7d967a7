// Part of the backend stand-in: the data library. "libraries" (libraryId, orgId, userId: the author, title,
// minDescription, description, contents, resTypeId: 1 video, 2-5 documents, 6 picture, 7 SCORM, 8 text, 9 audio,
// resUrl, resName, pages, audioTime, smallIcon, middleIcon, isShare 1 shared, ossState 1 ready / 2 refused
// (displayReason) / 3 converting / 4 waiting, pubTime, createDate, classifyIds: ids of "libraryClassifies" (id,
// orgId, name)); per user "libraryAppraises" (likes) and "libraryReads" (reading history, readTime). Uploads: a
// signature ("uploadSigns": signature, dir, userId, expire) lets one file be written under files/library/, then
// create publishes the item. Comments are CommentApi's (objType "8"), collects CourseApi's (objType "5"), rewards
// CircleApi's (objType "DSZL"); this part lists the collected items.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.Store.text;
import static backend.Store.array;

public class LibraryApi implements Api {

    private static final int MAX_TITLE = 15;
    private static final int MAX_INTRODUCTION = 30;
    private static final int MAX_LABELS = 3;
    /** How long an upload signature is good for (ms). */
    private static final long SIGN_LIFE = 10 * 60 * 1000L;

    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/api/library/list", req -> {
            JsonObject user = req.requireUser();
            String creator = req.param("creator", "");
            boolean shared = req.intParam("isShare", -1) == 1;
            int resTypeId = req.intParam("resTypeId", -1);
            String search = req.param("search", "");
            String classify = req.param("classify", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : store.where("libraries", "orgId", user.get("orgId").getAsString())) {
                if ((!shared || "1".equals(text(l, "isShare")) && "1".equals(text(l, "ossState")))
                        && (creator.isEmpty() || creator.equals(text(l, "userId")))
                        && (resTypeId == -1 || String.valueOf(resTypeId).equals(text(l, "resTypeId")))
                        && text(l, "title").contains(search)
                        && (classify.isEmpty() || labelIds(l).contains(classify))) {
                    rows.add(l);
                }
            }
            Comparator<JsonObject> newest = Comparator.comparingLong((JsonObject l) -> number(l, "createDate"))
                    .thenComparingLong(l -> number(l, "libraryId")).reversed();
            if ("hot".equals(req.param("orderBy"))) {
                rows.sort(Comparator.comparingInt((JsonObject l) -> -likes(l).size()).thenComparing(newest));
            } else {
                rows.sort(newest);
            }
            return listVos(Store.page(rows, req.intParam("pageNo", 1), req.intParam("pageSize", 10)));
        });
        server.route("/api/library/detail", req -> {
            JsonObject user = req.requireUser();
            return detail(library(req.required("libraryId"), user), user);
        });
        server.route("/api/library/appraise", req -> {
            JsonObject user = req.requireUser();
            JsonObject l = library(req.required("libraryId"), user);
            if (mine(likes(l), user)) {
                throw new ApiError("您已经赞过了");
            }
            JsonObject row = userRow(user, "libraryAppraises");
            row.add("libraryId", l.get("libraryId"));
            store.table("libraryAppraises").add(row);
            return new Reply(likes(l).size()).msg("点赞成功");
        });
        server.route("/api/library/labels", req -> {
            JsonObject user = req.requireUser();
            JsonArray list = new JsonArray();
            for (JsonObject c : store.where("libraryClassifies", "orgId", user.get("orgId").getAsString())) {
                list.add(label(c));
            }
            return list;
        });
        server.route("/api/library/uploadSign", req -> {
            JsonObject user = req.requireUser();
            String name = new File(req.required("fileName")).getName().replaceAll("[^\\w.\\-]", "_");
            JsonObject sign = new JsonObject();
            sign.addProperty("signature", UUID.randomUUID().toString().replace("-", ""));
            sign.addProperty("dir", "/files/library/" + user.get("userId").getAsString() + "_" + System.nanoTime()
                    + "_" + name);
            sign.add("userId", user.get("userId"));
            sign.addProperty("expire", System.currentTimeMillis() + SIGN_LIFE);
            store.table("uploadSigns").add(sign);
            JsonObject vo = sign.deepCopy();
            vo.remove("userId");
            vo.addProperty("host", server.url());
            return vo;
        });
        server.route("/api/library/upload", req -> {
            JsonObject sign = store.find("uploadSigns", "signature", req.required("signature"));
            if (sign == null || !text(sign, "dir").equals(req.param("dir"))
                    || number(sign, "expire") < System.currentTimeMillis()) {
                throw new ApiError("上传签名无效");
            }
            Request.Upload file = req.file("file");
            if (file == null || file.bytes.length == 0) {
                throw new ApiError("请选择文件");
            }
            store.table("uploadSigns").remove(sign);
            File target = new File(server.filesDir(), text(sign, "dir").substring("/files/".length()));
            try {
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), file.bytes);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return text(sign, "dir");
        });
        server.route("/api/library/create", req -> {
            JsonObject user = req.requireUser();
            JsonObject data = JsonParser.parseString(req.required("data")).getAsJsonObject();
            String title = text(data, "title").trim();
            if (title.isEmpty()) {
                throw new ApiError("请输入资料标题");
            }
            if (title.length() > MAX_TITLE || text(data, "minDescription").length() > MAX_INTRODUCTION) {
                throw new ApiError("资料标题或简介过长");
            }
            String resUrl = uploaded(text(data, "resUrl"));
            if (resUrl == null) {
                throw new ApiError("请先上传资料文件");
            }
            String smallIcon = uploaded(text(data, "smallIcon"));
            JsonArray labels = new JsonArray();
            for (JsonElement id : array(data, "classifyIds")) {
                JsonObject c = store.find("libraryClassifies", "id", id.getAsString());
                if (c == null || !c.get("orgId").equals(user.get("orgId"))) {
                    throw new ApiError("资料标签不存在");
                }
                labels.add(id.getAsString());
            }
            if (labels.size() > MAX_LABELS) {
                throw new ApiError("最多只能选择3个标签");
            }
            int type = resType(resUrl);
            long now = System.currentTimeMillis();
            JsonObject row = new JsonObject();
            row.addProperty("libraryId", store.nextId("libraries", "libraryId"));
            row.add("orgId", user.get("orgId"));
            row.add("userId", user.get("userId"));
            row.addProperty("title", title);
            row.addProperty("minDescription", text(data, "minDescription"));
            row.addProperty("description", text(data, "description"));
            row.addProperty("resTypeId", type);
            row.addProperty("resUrl", resUrl);
            row.addProperty("resName", resUrl.substring(resUrl.lastIndexOf('/') + 1));
            row.addProperty("smallIcon", smallIcon == null ? (type == 6 ? resUrl : "") : smallIcon);
            row.addProperty("middleIcon", text(row, "smallIcon"));
            row.addProperty("isShare", 1);
            row.addProperty("ossState", 1);
            row.addProperty("pubTime", now);
            row.addProperty("createDate", now);
            row.add("classifyIds", labels);
            store.table("libraries").add(row);
            return text(row, "libraryId");
        });
        server.route("/api/library/history", req -> {
            JsonObject user = req.requireUser();
            JsonObject l = library(req.required("libraryId"), user);
            JsonObject row = userRow(user, "libraryReads");
            row.add("libraryId", l.get("libraryId"));
            row.addProperty("readTime", req.longParam("readTime", System.currentTimeMillis()));
            store.table("libraryReads").add(row);
            return "";
        });
        server.route("/api/library/stars", req -> {
            JsonObject user = req.requireUser();
            Map<String, JsonObject> stars = new LinkedHashMap<>();
            for (JsonObject l : store.where("libraries", "orgId", user.get("orgId").getAsString())) {
                if (!"1".equals(text(l, "isShare")) || !"1".equals(text(l, "ossState"))) {
                    continue;
                }
                JsonObject star = stars.get(text(l, "userId"));
                if (star == null) {
                    star = new JsonObject();
                    star.add("id", l.get("userId"));
                    star.add("orgId", l.get("orgId"));
                    star.add("user", author(text(l, "userId")));
                    star.addProperty("libraryCount", 0);
                    star.addProperty("appraiseCount", 0);
                    stars.put(text(l, "userId"), star);
                }
                star.addProperty("libraryCount", number(star, "libraryCount") + 1);
                star.addProperty("appraiseCount", number(star, "appraiseCount") + likes(l).size());
            }
            List<JsonObject> list = new ArrayList<>(stars.values());
            for (JsonObject star : list) {
                star.addProperty("shareCount", number(star, "libraryCount"));
                int coins = 0;
                for (JsonObject r : store.where("rewards", "toUserId", text(star, "id"))) {
                    coins += "DSZL".equals(text(r, "objType")) ? r.get("coins").getAsInt() : 0;
                }
                star.addProperty("coinCount", String.valueOf(coins));
            }
            list.sort(Comparator.comparingLong((JsonObject s) -> -number(s, "appraiseCount"))
                    .thenComparingLong(s -> -number(s, "libraryCount")).thenComparingLong(s -> number(s, "id")));
            for (int i = 0; i < list.size(); i++) {
                list.get(i).addProperty("topFlag", i == 0 ? 1 : 0);
            }
            JsonArray page = new JsonArray();
            for (JsonObject s : Store.page(list, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                page.add(s);
            }
            return page;
        });
        server.route("/api/collect/libraries", req -> {
            JsonObject user = req.requireUser();
            String keyword = req.param("keyword", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : store.where("collects", "userId", user.get("userId").getAsString())) {
                JsonObject l = "5".equals(text(c, "objType")) ? store.find("libraries", "libraryId", text(c, "objId")) : null;
                if (l != null && text(l, "title").contains(keyword)) {
                    rows.add(l);
                }
            }
            return listVos(Store.page(rows, req.intParam("pageNo", 1), req.intParam("pageSize", 10)));
        });
    }

    // The library item, when the user's org has it.
    private JsonObject library(String libraryId, JsonObject user) {
        JsonObject l = store.find("libraries", "libraryId", libraryId);
        if (l == null || !l.get("orgId").equals(user.get("orgId"))) {
            throw new ApiError("资料不存在");
        }
        return l;
    }

    // UserLibraryVo of each row.
    private JsonArray listVos(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject l : rows) {
            JsonObject vo = new JsonObject();
            vo.add("libraryId", l.get("libraryId"));
            vo.addProperty("title", text(l, "title"));
            vo.addProperty("resTypeId", number(l, "resTypeId"));
            String icon = text(l, "smallIcon").isEmpty() ? text(l, "middleIcon") : text(l, "smallIcon");
            vo.addProperty("smallIcon", url(icon));
            vo.addProperty("appraiseNum", likes(l).size());
            vo.addProperty("viewNum", store.where("libraryReads", "libraryId", text(l, "libraryId")).size());
            vo.addProperty("coinNum", coins(l));
            vo.addProperty("pubTime", number(l, "pubTime"));
            vo.addProperty("createDate", number(l, "createDate"));
            vo.add("creator", author(text(l, "userId")));
            JsonArray labels = new JsonArray();
            for (String id : labelIds(l)) {
                JsonObject c = store.find("libraryClassifies", "id", id);
                if (c != null) {
                    labels.add(label(c));
                }
            }
            vo.add("classifyList", labels);
            vo.addProperty("state", number(l, "ossState"));
            list.add(vo);
        }
        return list;
    }

    // UserLibraryDetailVo: the row, its author and counts, and the user's own like, reward, collect and read.
    private JsonObject detail(JsonObject l, JsonObject user) {
        JsonObject vo = new JsonObject();
        String id = text(l, "libraryId");
        String me = user.get("userId").getAsString();
        vo.add("libraryId", l.get("libraryId"));
        for (String field : new String[] {"title", "contents", "description", "minDescription", "resName",
                "displayReason"}) {
            vo.addProperty(field, text(l, field));
        }
        for (String field : new String[] {"resUrl", "smallIcon", "middleIcon"}) {
            if (!text(l, field).isEmpty()) {
                vo.addProperty(field, url(text(l, field)));
            }
        }
        for (String field : new String[] {"resTypeId", "pages", "audioTime", "ossState", "pubTime", "createDate"}) {
            vo.addProperty(field, number(l, field));
        }
        vo.add("creator", author(text(l, "userId")));
        vo.addProperty("appraiseNum", likes(l).size());
        List<JsonObject> reads = store.where("libraryReads", "libraryId", id);
        vo.addProperty("readNumber", reads.size());
        int collects = 0;
        boolean collected = false;
        for (JsonObject c : store.where("collects", "objId", id)) {
            if ("5".equals(text(c, "objType"))) {
                collects++;
                collected |= text(c, "userId").equals(me);
            }
        }
        vo.addProperty("collectNumber", collects);
        vo.addProperty("obtainCoin", String.valueOf(coins(l)));
        vo.addProperty("appraiseFlag", mine(likes(l), user));
        boolean rewarded = false;
        for (JsonObject r : store.where("rewards", "objId", id)) {
            rewarded |= "DSZL".equals(text(r, "objType")) && text(r, "userId").equals(me);
        }
        vo.addProperty("rewardFlag", rewarded);
        vo.addProperty("collectFlag", collected);
        vo.addProperty("readFlag", mine(reads, user));
        JsonArray labels = new JsonArray();
        for (String labelId : labelIds(l)) {
            labels.add(labelId);
        }
        vo.add("classifyIds", labels);
        return vo;
    }

    // The author as User: userId (text), nickName, avasterURL, sex (2 a woman, else 1).
    private JsonObject author(String userId) {
        JsonObject u = store.find("users", "userId", userId);
        JsonObject vo = new JsonObject();
        vo.addProperty("userId", userId);
        vo.addProperty("nickName", text(u, "nickname"));
        vo.addProperty("avasterURL", url(text(u, "avatar")));
        vo.addProperty("sex", "女".equals(text(u, "gender")) ? 2 : 1);
        return vo;
    }

    private static JsonObject label(JsonObject c) {
        JsonObject vo = new JsonObject();
        vo.addProperty("id", text(c, "id"));
        vo.addProperty("name", text(c, "name"));
        return vo;
    }

    private static List<String> labelIds(JsonObject l) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : array(l, "classifyIds")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    private List<JsonObject> likes(JsonObject l) {
        return store.where("libraryAppraises", "libraryId", text(l, "libraryId"));
    }

    private static boolean mine(List<JsonObject> rows, JsonObject user) {
        for (JsonObject row : rows) {
            if (row.get("userId").equals(user.get("userId"))) {
                return true;
            }
        }
        return false;
    }

    // The coins the item's author was given for it.
    private int coins(JsonObject l) {
        int coins = 0;
        for (JsonObject r : store.where("rewards", "objId", text(l, "libraryId"))) {
            coins += "DSZL".equals(text(r, "objType")) ? r.get("coins").getAsInt() : 0;
        }
        return coins;
    }

    // The path under /files/ of an uploaded file given by its address; null when empty or not there.
    private String uploaded(String address) {
        String path = address.startsWith(server.url()) ? address.substring(server.url().length()) : address;
        if (!path.startsWith("/files/library/") || !new File(server.filesDir(), path.substring(7)).isFile()) {
            return null;
        }
        return path;
    }

    // The kind of a file by its name: 6 picture, 9 audio, 1 video, else 8 text.
    private static int resType(String path) {
        String name = path.toLowerCase();
        if (name.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
            return 6;
        }
        if (name.matches(".*\\.(3gp|amr|mp3|wav|m4a|aac)")) {
            return 9;
        }
        return name.matches(".*\\.(mp4|mov|avi)") ? 1 : 8;
    }

    // A new row of the table for the user, with its id and the time.
    private JsonObject userRow(JsonObject user, String table) {
        JsonObject row = new JsonObject();
        row.addProperty("id", store.nextId(table, "id"));
        row.add("userId", user.get("userId"));
        row.addProperty("time", System.currentTimeMillis());
        return row;
    }

    private String url(String path) {
        return path.startsWith("/files/") ? server.url() + path : path;
    }

    private static long number(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
