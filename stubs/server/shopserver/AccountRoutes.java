/*
 * Paths of the replacement shop server (see ShopServer) for the app's account area: mobile codes,
 * the logins, register, passwords, the profile, the balance (user/info), the points link, the
 * cookie values and the stock (股份) transfer.
 *
 * No SMS can be sent, so each mobile code issued is written to this server's console
 * ("mobile code for <mobile>: <code>") and kept in Store.mobileCodes until it is used.
 */
package shopserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

class AccountRoutes {

    private static final Random RANDOM = new Random();

    static void register(ShopServer s) {
        Store st = s.store;

        // LoginByAccountActivity (SMS login)
        s.route("/mobilecode/loginmob", req -> sendCode(st, find(st, "mobile", req.param("mobile")), "该手机号未注册"));
        s.route("/login/bymobile", req -> {
            JsonObject u = find(st, "mobile", req.param("mobile"));
            if (u == null)
                return Json.fail("该手机号未注册", "10002");
            if (!useCode(st, str(u, "mobile"), req.param("vcode")))
                return Json.fail("验证码错误", "10003");
            return Json.ok(login(u));
        });

        // LoginByNameActivity; LoginUtil's relogin (byname, byaccount): user_name, user_password
        Route byName = req -> {
            JsonObject u = find(st, "user_name", req.param("user_name"));
            if (u == null || !str(u, "password").equals(req.param("user_password")))
                return Json.fail("用户名或密码错误", "10001");
            return Json.ok(login(u));
        };
        s.route("/login/byname", byName);
        s.route("/login/byaccount", byName);

        // LoginByNoActivity: the code goes to the mobile of the employee number
        s.route("/mobilecode/login", req -> sendCode(st, find(st, "user_no", req.param("user_no")), "该员工编号不存在"));
        s.route("/login/byno", req -> {
            JsonObject u = find(st, "user_no", req.param("user_no"));
            if (u == null)
                return Json.fail("该员工编号不存在", "10002");
            if (!useCode(st, str(u, "mobile"), req.param("user_code")))
                return Json.fail("验证码错误", "10003");
            return Json.ok(login(u));
        });

        // UserRegisterActivity
        s.route("/mobilecode/register", req -> {
            String mobile = req.param("mobile");
            if (find(st, "mobile", mobile) != null)
                return Json.fail("该手机号已注册", "10005");
            issueCode(st, mobile);
            return Json.ok(new JsonObject());
        });
        s.route("/user/register", req -> {
            String mobile = req.param("mobile");
            String password = req.param("password");
            if (mobile == null || mobile.isEmpty() || password == null || password.isEmpty())
                return Json.fail("请输入手机号和密码", "10006");
            if (find(st, "mobile", mobile) != null)
                return Json.fail("该手机号已注册", "10005");
            if (!useCode(st, mobile, req.param("vcode")))
                return Json.fail("验证码错误", "10003");
            long id = st.nextId();
            JsonObject u = new JsonObject();
            u.addProperty("user_id", id);
            u.addProperty("user_name", mobile);
            u.addProperty("password", password);
            u.addProperty("real_name", "");
            u.addProperty("nick_name", mobile);
            u.addProperty("mobile", mobile);
            u.addProperty("user_face", "http://m.shop.example/images/avatar_default.png");
            u.addProperty("pay_password", "");
            u.addProperty("user_amount", 0.0);
            u.addProperty("consumption_amount", "0");
            st.users.put(id, u);
            return Json.ok(login(u));
        });

        // ForgetPwdActivity: type 0 (forgotten, with the code) and type 1 (change, with the old one)
        s.route("/mobilecode/forget", req -> {
            JsonObject u = find(st, "mobile", req.param("mobile"));
            if (u == null)
                return Json.fail("该手机号未注册", "10002");
            issueCode(st, str(u, "mobile"));
            JsonObject r = new JsonObject();
            r.add("user_id", u.get("user_id"));
            return Json.ok(r);
        });
        s.route("/user/updatepwd", req -> {
            JsonObject u = st.users.get(req.longParam("user_id", 0));
            if (u == null)
                return Json.fail("请先获取验证码", "10002");
            String vcode = req.param("vcode");
            if (vcode != null && !vcode.isEmpty()) {
                if (!useCode(st, str(u, "mobile"), vcode))
                    return Json.fail("验证码错误", "10003");
            } else if (!str(u, "password").equals(req.param("old_passwd"))) {
                return Json.fail("原密码错误", "10007");
            }
            String pwd = req.param("new_passwd");
            if (pwd == null || pwd.isEmpty())
                return Json.fail("请输入新密码", "10006");
            u.addProperty("password", pwd);
            return Json.ok(userId(u));
        });

        // SetPayPwdActivity: old_passwd is "" when none is set yet
        s.route("/user/updatepaypwd", req -> {
            JsonObject u = session(st, req);
            if (u == null)
                return expired();
            if (!str(u, "pay_password").equals(req.param("old_passwd")))
                return Json.fail("原支付密码错误", "10007");
            String pwd = req.param("new_passwd");
            if (pwd == null || pwd.isEmpty())
                return Json.fail("请输入支付密码", "10006");
            u.addProperty("pay_password", pwd);
            return Json.ok(userId(u));
        });

        // UserProfileActivity (3020, 3021)
        s.route("/user/profile", req -> {
            JsonObject u = session(st, req);
            if (u == null)
                return expired();
            JsonObject r = new JsonObject();
            r.addProperty("nick_name", str(u, "nick_name"));
            r.addProperty("user_mobile", str(u, "mobile"));
            r.addProperty("user_wechat", str(u, "wechat"));
            r.addProperty("province_name", str(u, "province_name"));
            r.addProperty("city_name", str(u, "city_name"));
            r.addProperty("user_gender", u.has("gender") ? str(u, "gender") : "保密");
            return Json.ok(r);
        });
        s.route("/user/updateprofile", req -> {
            JsonObject u = session(st, req);
            if (u == null)
                return expired();
            String[][] fields = {{"nick_name", "nick_name"}, {"user_mobile", "mobile"}, {"user_wechat", "wechat"},
                    {"province_id", "province_id"}, {"province_name", "province_name"}, {"city_id", "city_id"},
                    {"city_name", "city_name"}, {"user_gender", "gender"}};
            for (String[] f : fields)
                if (req.param(f[0]) != null)
                    u.addProperty(f[1], req.param(f[0]));
            return Json.ok(userId(u));
        });

        // MineFragment (7004), OrderPending/OrderUnpay (7001), PayBusinessActivity (User)
        s.route("/user/info", req -> {
            JsonObject u = session(st, req);
            if (u == null)
                return expired();
            JsonObject r = new JsonObject();
            r.addProperty("user_amount", u.get("user_amount").getAsDouble());
            r.addProperty("user_account", u.has("user_account") ? u.get("user_account").getAsDouble()
                    : u.get("user_amount").getAsDouble());
            r.addProperty("user_unaccount", u.has("user_unaccount") ? u.get("user_unaccount").getAsDouble() : 0);
            r.addProperty("paypwd_isempty", str(u, "pay_password").isEmpty() ? "1" : "0");
            return Json.ok(r);
        });

        // MineFragment: the points link, and the cookie values BroswerActivity is given
        s.route("/integralurl/get", req -> {
            JsonObject u = session(st, req);
            if (u == null)
                return expired();
            JsonObject r = new JsonObject();
            r.addProperty("url", "http://m.shop.example/vuser/integral/?user_id=" + u.get("user_id").getAsLong());
            return Json.ok(r);
        });
        s.route("/system/cookieencode", req -> Reply.text("text/plain; charset=utf-8",
                Base64.getEncoder().encodeToString(String.valueOf(req.param("req")).getBytes(StandardCharsets.UTF_8))));

        // MineFragment's stock (股份) row and GufenDialog: from stock_balance to user_amount
        s.route("/stock/index", req -> {
            JsonObject u = st.users.get(req.longParam("user_id", 0));
            if (u == null)
                return Json.fail("用户不存在", "10002");
            JsonObject data = new JsonObject();
            data.addProperty("balance", u.has("stock_balance") ? str(u, "stock_balance") : "0");
            JsonObject r = new JsonObject();
            r.addProperty("status", u.has("stock_balance"));
            r.add("data", data);
            return Json.ok(r);
        });
        s.route("/stock/transfer", req -> {
            JsonObject u = st.users.get(req.longParam("user_id", 0));
            if (u == null)
                return Json.fail("用户不存在", "10002");
            long amount = req.longParam("transfer_money", 0);
            JsonObject r = new JsonObject();
            synchronized (u) {
                double stock = u.has("stock_balance") ? u.get("stock_balance").getAsDouble() : 0;
                r.addProperty("status", amount > 0 && amount <= stock);
                if (amount > 0 && amount <= stock) {
                    u.addProperty("stock_balance", stock - amount);
                    u.addProperty("user_amount", u.get("user_amount").getAsDouble() + amount);
                }
            }
            JsonObject reply = Json.ok(r);
            if (!r.get("status").getAsBoolean())
                reply.addProperty("message", "可划转余额不足");
            return reply;
        });
    }

    /** Issues a code to the user's mobile, or fails with the message when there is no user. */
    static JsonObject sendCode(Store st, JsonObject u, String noUser) {
        if (u == null)
            return Json.fail(noUser, "10002");
        issueCode(st, str(u, "mobile"));
        return Json.ok(new JsonObject());
    }

    /** A new 6-digit code for the mobile; written to the console in place of the SMS. */
    static void issueCode(Store st, String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        st.mobileCodes.put(mobile, code);
        System.out.println("mobile code for " + mobile + ": " + code);
    }

    /** Whether the code is the one issued to the mobile; a right code is used up. */
    static boolean useCode(Store st, String mobile, String code) {
        return mobile != null && code != null && !code.isEmpty() && st.mobileCodes.remove(mobile, code);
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

    /** The reply to a request whose user_id and token don't match a session. */
    static JsonObject expired() {
        return Json.fail("登录已失效，请重新登录", "10004");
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

    static JsonObject userId(JsonObject u) {
        JsonObject r = new JsonObject();
        r.add("user_id", u.get("user_id"));
        return r;
    }

    static String str(JsonObject u, String field) {
        return u.has(field) && !u.get(field).isJsonNull() ? u.get(field).getAsString() : "";
    }
}
