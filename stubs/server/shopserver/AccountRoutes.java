/*
 * Paths of the replacement shop server (see ShopServer) for the app's account area: logins, the
 * user's balance (user/info).
 */
package shopserver;

import com.google.gson.JsonObject;

import java.util.UUID;

class AccountRoutes {

    static void register(ShopServer s) {
        Store st = s.store;
        // LoginByNameActivity; LoginUtil's relogin (byname, byaccount): user_name, user_password
        Route byName = req -> {
            JsonObject u = find(st, "user_name", req.param("user_name"));
            if (u == null || !u.get("password").getAsString().equals(req.param("user_password")))
                return Json.fail("用户名或密码错误", "10001");
            return Json.ok(login(u));
        };
        s.route("/login/byname", byName);
        s.route("/login/byaccount", byName);

        // MineFragment (7004), OrderPending/OrderUnpay (7001), PayBusinessActivity (User)
        s.route("/user/info", req -> {
            JsonObject u = session(st, req);
            if (u == null)
                return Json.fail("登录已失效，请重新登录", "10004");
            JsonObject r = new JsonObject();
            r.addProperty("user_amount", u.get("user_amount").getAsDouble());
            r.addProperty("user_account", u.has("user_account") ? u.get("user_account").getAsDouble()
                    : u.get("user_amount").getAsDouble());
            r.addProperty("user_unaccount", u.has("user_unaccount") ? u.get("user_unaccount").getAsDouble() : 0);
            r.addProperty("paypwd_isempty", str(u, "pay_password").isEmpty() ? "1" : "0");
            return Json.ok(r);
        });
    }

    /** The user whose field has this value, or null. */
    static JsonObject find(Store st, String field, String value) {
        if (value == null || value.isEmpty())
            return null;
        for (JsonObject u : st.users.values())
            if (value.equals(str(u, field)))
                return u;
        return null;
    }

    /** The user of the request's user_id, when its token is the user's. */
    static JsonObject session(Store st, Req req) {
        JsonObject u = st.users.get(req.longParam("user_id", 0));
        String token = req.param("token");
        return u == null || token == null || !token.equals(str(u, "token")) ? null : u;
    }

    /** The login reply every login path reads; issues the user's token on the first login. */
    static JsonObject login(JsonObject u) {
        if (str(u, "token").isEmpty())
            u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject r = new JsonObject();
        r.add("user_id", u.get("user_id"));
        for (String k : new String[]{"user_name", "real_name", "nick_name", "user_face", "token", "consumption_amount"})
            r.addProperty(k, str(u, k));
        return r;
    }

    static String str(JsonObject u, String field) {
        return u.has(field) && !u.get(field).isJsonNull() ? u.get(field).getAsString() : "";
    }
}
