// Part of the backend stand-in: Bluetooth sign-in. The org's beacons, and a sign-in each time the app
// reports one of them.
package backend;

import com.google.gson.JsonObject;

public class SignApi implements Api {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        server.route("/api/sign/devices", req ->
                store.where("devices", "orgId", req.requireUser().get("orgId").getAsString()));
        server.route("/api/sign/bluetooth", req -> {
            JsonObject user = req.requireUser();
            String uuid = req.required("uuid");
            boolean known = false;
            for (JsonObject device : store.where("devices", "orgId", user.get("orgId").getAsString())) {
                known |= uuid.equalsIgnoreCase(device.get("uuid").getAsString());
            }
            if (!known) {
                throw new ApiError("不是本企业的签到设备");
            }
            JsonObject sign = new JsonObject();
            sign.addProperty("signId", store.nextId("signs", "signId"));
            sign.addProperty("userId", user.get("userId").getAsLong());
            sign.addProperty("uuid", uuid);
            sign.addProperty("time", System.currentTimeMillis());
            store.table("signs").add(sign);
            return "签到成功";
        });
    }
}
