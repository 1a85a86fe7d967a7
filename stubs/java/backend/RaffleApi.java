// Part of the backend stand-in: raffles. A "raffles" row is a raffle of an org (the ActivityInfoVo fields), its
// "offers" (the objects it is offered after: sourceType "HD" activity / "KC" course, and objectId) and
// "blankNums", the tickets that win nothing. "awards" rows are its prizes, "awardNums" the stock left. Each user
// draws a raffle once, while it runs: "raffleDraws" records every draw, "awardResults" every prize won (the
// user's prize history).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class RaffleApi implements Api {

    private static final String[] RAFFLE_FIELDS = {"activityId", "activityName", "activityImg", "activityType",
            "beginTime", "endTime"};
    private static final String[] AWARD_FIELDS = {"awardType", "awardPrice", "awardName", "awardImg", "displayName"};

    private final Random random = new Random();
    private BackendServer server;
    private Store store;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/api/raffle/forAction", req -> {
            JsonObject user = req.requireUser();
            String sourceType = req.param("sourceType", "");
            String objectId = req.param("objectId", "");
            for (JsonObject raffle : store.where("raffles", "orgId", user.get("orgId").getAsString())) {
                if (offered(raffle, sourceType, objectId) && running(raffle) && !drawn(user, raffle)) {
                    return absolute(copy(raffle, RAFFLE_FIELDS, new JsonObject()));
                }
            }
            return null;
        });
        server.route("/api/raffle/draw", req -> {
            JsonObject user = req.requireUser();
            JsonObject raffle = null;
            for (JsonObject r : store.where("raffles", "activityId", req.required("activityId"))) {
                if (r.get("orgId").equals(user.get("orgId"))
                        && offered(r, req.param("sourceType", ""), req.param("objectId", ""))) {
                    raffle = r;
                }
            }
            if (raffle == null) {
                throw new ApiError("没有这个抽奖活动");
            }
            if (!running(raffle)) {
                throw new ApiError("抽奖活动未开始或已结束");
            }
            if (drawn(user, raffle)) {
                throw new ApiError("您已经抽过奖了");
            }
            JsonObject award = pick(raffle);
            JsonObject result = null;
            if (award != null) {
                award.addProperty("awardNums", award.get("awardNums").getAsInt() - 1);
                result = copy(award, AWARD_FIELDS, copy(raffle, RAFFLE_FIELDS, new JsonObject()));
                result.addProperty("awardResultId", store.nextId("awardResults", "awardResultId"));
                result.addProperty("awardNums", 1);
                result.add("userId", user.get("userId"));
                result.addProperty("dateTime", System.currentTimeMillis());
                store.table("awardResults").add(result);
            }
            JsonObject draw = new JsonObject();
            draw.addProperty("drawId", store.nextId("raffleDraws", "drawId"));
            draw.add("userId", user.get("userId"));
            draw.add("activityId", raffle.get("activityId"));
            draw.addProperty("sourceType", req.param("sourceType", ""));
            draw.addProperty("objectId", req.param("objectId", ""));
            draw.addProperty("awardResultId", result == null ? 0 : result.get("awardResultId").getAsLong());
            draw.addProperty("dateTime", System.currentTimeMillis());
            store.table("raffleDraws").add(draw);
            return result == null ? null : absolute(result.deepCopy());
        });
        // The prizes the user has won (issue 18), newest first, a page at a time.
        server.route("/api/raffle/history", req -> {
            JsonObject user = req.requireUser();
            List<JsonObject> won = store.where("awardResults", "userId", user.get("userId").getAsString());
            won.sort(Comparator.comparingLong((JsonObject r) -> r.get("dateTime").getAsLong()).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject r : Store.page(won, req.intParam("pageNo", 1), req.intParam("pageSize", 10))) {
                page.add(absolute(r.deepCopy()));
            }
            return new Reply(page).put("totalCount", won.size());
        });
    }

    private static boolean offered(JsonObject raffle, String sourceType, String objectId) {
        for (JsonElement e : raffle.getAsJsonArray("offers")) {
            JsonObject offer = e.getAsJsonObject();
            if (offer.get("sourceType").getAsString().equals(sourceType)
                    && offer.get("objectId").getAsString().equals(objectId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean running(JsonObject raffle) {
        long now = System.currentTimeMillis();
        return raffle.get("beginTime").getAsLong() <= now && now <= raffle.get("endTime").getAsLong();
    }

    private boolean drawn(JsonObject user, JsonObject raffle) {
        for (JsonObject draw : store.where("raffleDraws", "userId", user.get("userId").getAsString())) {
            if (draw.get("activityId").equals(raffle.get("activityId"))) {
                return true;
            }
        }
        return false;
    }

    // One ticket at random out of the prizes in stock and the blank tickets; null for a blank.
    private JsonObject pick(JsonObject raffle) {
        List<JsonObject> awards = store.where("awards", "activityId", raffle.get("activityId").getAsString());
        int tickets = raffle.has("blankNums") ? raffle.get("blankNums").getAsInt() : 0;
        for (JsonObject award : awards) {
            tickets += award.get("awardNums").getAsInt();
        }
        int ticket = tickets > 0 ? random.nextInt(tickets) : 0;
        for (JsonObject award : awards) {
            ticket -= award.get("awardNums").getAsInt();
            if (ticket < 0) {
                return award;
            }
        }
        return null;
    }

    private JsonObject copy(JsonObject from, String[] fields, JsonObject to) {
        for (String field : fields) {
            if (from.has(field)) {
                to.add(field, from.get(field));
            }
        }
        return to;
    }

    // Image paths "/files/..." are answered as the server's absolute URLs.
    private JsonObject absolute(JsonObject row) {
        for (String field : new String[] {"activityImg", "awardImg"}) {
            if (row.has(field) && row.get(field).getAsString().startsWith("/files/")) {
                row.addProperty(field, server.url() + row.get(field).getAsString());
            }
        }
        return row;
    }
}
