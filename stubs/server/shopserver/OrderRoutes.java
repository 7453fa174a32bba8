/*
 * Paths of the replacement shop server (see ShopServer) for the app's order area: orders made from
 * the cart (order/*), the user's coupons, balance payment checked against the pay password, the
 * WeChat and Alipay sign requests and their pay notices, and the scan-to-pay orders (scan/*).
 * An order is kept in Store.orders in the shape the app's OrderBean reads: payment_status "0"
 * unpaid or "2" paid, shipping_status "0" not shipped, "1" shipped, "2" received (the replacement
 * has no shipping side: a shipped order is one whose shipping_status was set in the Store),
 * goods_amount + shipping_fee - offer_fee - balance_fee = order_amount (what is left to pay by
 * WeChat or Alipay), add_time and payment_time in seconds, and "cancelled": true once cancelled
 * (cancelled orders are listed no more; their balance and coupon are given back).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class OrderRoutes {

    static final String ALIPAY = "alipaymob";
    static final String WXPAY = "weipay_v3_3_7";

    static void register(ShopServer s) {
        Store st = s.store;

        // body {user_id, token, address_id, remark, check_offer, check_balance, pay_password, payment_name, rec_ids "12,13"}
        s.route("/order/add", req -> {
            JsonObject u = user(st, req);
            if (u == null)
                return Json.fail("请先登录", "10004");
            long uid = u.get("user_id").getAsLong();
            List<JsonObject> cart = Store.listOf(st.carts, uid);
            List<JsonObject> items = new ArrayList<>();
            for (String id : String.valueOf(req.param("rec_ids")).split(",")) {
                JsonObject c = Store.find(cart, "rec_id", parseLong(id));
                if (c == null)
                    return Json.fail("购物车中没有该商品", "404");
                items.add(c);
            }
            JsonObject addr = Store.find(Store.listOf(st.addresses, uid), "address_id", req.longParam("address_id", 0));
            if (addr == null)
                return Json.fail("请选择收货地址", "400");
            for (JsonObject c : items) {
                JsonObject g = st.goods(c.get("goods_id").getAsLong());
                if (g != null && c.get("goods_number").getAsInt() > parseLong(g.get("stock_number").getAsString()))
                    return Json.fail("商品" + c.get("goods_sn").getAsString() + "库存不足", "400");
            }
            JsonObject o = newOrder(st, uid, "0");
            for (String k : new String[]{"consignee", "telephone", "mobile", "address", "province_id", "province_name",
                    "city_id", "city_name", "district_id", "district_name", "town_id", "town_name"})
                if (addr.has(k))
                    o.add(k, addr.get(k));
            o.addProperty("remark", req.param("remark"));
            double amount = 0;
            int number = 0;
            for (JsonObject c : items) {
                JsonObject og = new JsonObject();
                og.add("order_id", o.get("order_id"));
                for (String k : new String[]{"goods_id", "goods_name", "goods_sn", "goods_attr", "goods_image",
                        "shop_price", "market_price", "goods_number"})
                    og.add(k, c.get(k));
                og.add("stock_id", c.get("sku_id"));
                o.getAsJsonArray("order_goods").add(og);
                amount += c.get("shop_price").getAsDouble() * c.get("goods_number").getAsInt();
                number += c.get("goods_number").getAsInt();
            }
            o.addProperty("goods_amount", money(amount));
            o.addProperty("goods_number", number);
            String[] err = pay(st, u, o, req, false);
            if (err != null)
                return Json.fail(err[0], err[1]);
            cart.removeAll(items);
            Store.listOf(st.orders, uid).add(o);
            return Json.ok(one("order", o));
        });

        // ?user_id&page (from 1)&perpage&order_status: "0" all, "1" unpaid, "2" to ship, "3" to receive, "4" done; newest first
        s.route("/order/list", req -> {
            List<JsonObject> all = new ArrayList<>(Store.listOf(st.orders, req.longParam("user_id", 0)));
            String state = req.param("order_status");
            JsonArray list = new JsonArray();
            for (int i = all.size() - 1; i >= 0; i--)
                if (inState(all.get(i), state == null ? "0" : state))
                    list.add(all.get(i));
            int size = (int) Math.max(1, req.longParam("perpage", 20));
            int from = (int) Math.max(0, (req.longParam("page", 1) - 1) * size);
            JsonArray page = new JsonArray();
            for (int i = from; i < list.size() && i < from + size; i++)
                page.add(list.get(i));
            return Json.ok(one("order_list", page));
        });

        // ?user_id&token&order_sn
        s.route("/order/fetch", req -> {
            JsonObject u = user(st, req);
            JsonObject o = u == null ? null : Store.find(Store.listOf(st.orders, u.get("user_id").getAsLong()), "order_sn", req.param("order_sn"));
            if (o == null)
                return Json.fail("订单不存在", "404");
            return Json.ok(one("order", o));
        });

        // body {user_id, token, order_id}: only an unpaid order; its balance and coupon are given back
        s.route("/order/cancel", req -> {
            JsonObject u = user(st, req);
            JsonObject o = u == null ? null : order(st, u, req);
            if (o == null)
                return Json.fail("订单不存在", "404");
            if (!"0".equals(o.get("payment_status").getAsString()))
                return Json.fail("订单已付款，不能取消", "400");
            synchronized (st) {
                u.addProperty("user_amount", money(u.get("user_amount").getAsDouble() + o.get("balance_fee").getAsDouble()));
                JsonObject c = o.has("offer_id") ? Store.find(coupons(st, u), "offer_id", o.get("offer_id").getAsLong()) : null;
                if (c != null)
                    c.addProperty("used", false);
                o.addProperty("cancelled", true);
            }
            return Json.ok(one("order", o));
        });

        // body {user_id, token, order_id}: only a paid order that was shipped
        s.route("/order/receive", req -> {
            JsonObject u = user(st, req);
            JsonObject o = u == null ? null : order(st, u, req);
            if (o == null)
                return Json.fail("订单不存在", "404");
            if (!"1".equals(o.get("shipping_status").getAsString()))
                return Json.fail("2".equals(o.get("shipping_status").getAsString()) ? "订单已确认收货" : "订单尚未发货", "400");
            o.addProperty("shipping_status", "2");
            return Json.ok(one("order", o));
        });

        // body {user_id, token, order_id, check_offer, check_balance, pay_password, payment_name}
        s.route("/order/updatepayment", req -> {
            JsonObject u = user(st, req);
            JsonObject o = u == null ? null : order(st, u, req);
            if (o == null)
                return Json.fail("订单不存在", "404");
            if (!"0".equals(o.get("payment_status").getAsString()))
                return Json.fail("订单已付款", "400");
            String[] err = pay(st, u, o, req, false);
            return err != null ? Json.fail(err[0], err[1]) : Json.ok(one("order", o));
        });

        // ?user_id&order_amount: {offercodes: the user's unused coupons, valid now, that the amount reaches}
        s.route("/coupon/list", req -> {
            JsonObject u = st.users.get(req.longParam("user_id", 0));
            JsonArray list = new JsonArray();
            double amount = Double.parseDouble(req.param("order_amount") == null ? "0" : req.param("order_amount"));
            if (u != null)
                for (JsonObject c : coupons(st, u))
                    if (couponError(c, amount) == null)
                        list.add(c);
            return Json.ok(one("offercodes", list));
        });

        // ?no=order_sn&fee (fen): the WeChat pay request for what is left to pay on the order
        s.route("/wxpay.php", req -> {
            JsonObject o = bySn(st, req.param("no"));
            if (o == null || !"0".equals(o.get("payment_status").getAsString()))
                return Json.fail("订单不存在或已支付", "400");
            if (req.longParam("fee", -1) != Math.round(o.get("order_amount").getAsDouble() * 100))
                return Json.fail("支付金额与订单不符", "400");
            // The WeChat pay request is made here with no call to WeChat Pay's unified order: the
            // prepayid is "wx" plus order_sn plus fee, and the sign is the upper-case hex of the
            // String hashCode of the JSON built so far. WeChat Pay instead returns the prepay id
            // itself and signs the sorted fields with MD5 or HMAC-SHA256 under the merchant key.
            JsonObject r = new JsonObject();
            r.addProperty("appid", "YOUR_WECHAT_APP_ID");
            r.addProperty("partnerid", "1230000109");
            r.addProperty("prepayid", "wx" + o.get("order_sn").getAsString() + req.param("fee"));
            r.addProperty("package", "Sign=WXPay");
            r.addProperty("noncestr", Long.toHexString(st.nextId()));
            r.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            r.addProperty("sign", Integer.toHexString(r.toString().hashCode()).toUpperCase());
            return r;
        });

        // ?no=order_sn&fee (yuan): the Alipay order string, as text
        s.route("/alipay/index.php", req -> {
            JsonObject o = bySn(st, req.param("no"));
            if (o == null || !"0".equals(o.get("payment_status").getAsString()))
                return Reply.status(400, "订单不存在或已支付");
            if (Math.abs(Double.parseDouble(String.valueOf(req.param("fee"))) - o.get("order_amount").getAsDouble()) > 0.005)
                return Reply.status(400, "支付金额与订单不符");
            // The Alipay order string is joined here with its values unencoded and out_trade_no,
            // total_amount and subject at the top level, and its sign is the hex of the String
            // hashCode. Alipay's app pay instead carries those fields inside biz_content and signs
            // the string with RSA.
            String info = "app_id=2016000000000000&method=alipay.trade.app.pay&out_trade_no=" + o.get("order_sn").getAsString()
                    + "&total_amount=" + req.param("fee") + "&subject=" + o.get("order_sn").getAsString();
            return Reply.text("text/plain; charset=utf-8", info + "&sign=" + Integer.toHexString(info.hashCode()));
        });

        // body {user_id, token, order_id, order_sn}: the pay service's answer was "paid"
        s.route("/paynotify/weipay", req -> payNotify(st, req, WXPAY));
        s.route("/paynotify/alipay", req -> payNotify(st, req, ALIPAY));

        // form {user_id, goods_id, stock_id}: the scanned goods into the cart, as one piece
        s.route("/scan/addgoods", req -> {
            long uid = req.longParam("user_id", 0);
            JsonObject g = st.goods(req.longParam("goods_id", 0));
            JsonObject refused = CartRoutes.unknownUserOrGoods(st, uid, g, "10004");
            if (refused != null)
                return refused;
            JsonObject c = new JsonObject();
            c.addProperty("rec_id", st.nextId());
            for (String k : new String[]{"goods_id", "goods_name", "goods_sn", "goods_image", "shop_price", "market_price", "goods_from"})
                c.add(k, g.get(k));
            c.addProperty("sku_id", req.longParam("stock_id", g.get("sku_id").getAsLong()));
            c.addProperty("goods_attr", "");
            c.addProperty("goods_number", 1);
            List<JsonObject> cart = Store.listOf(st.carts, uid);
            cart.add(c);
            JsonObject r = new JsonObject();
            r.addProperty("rec_id", c.get("rec_id").getAsString());
            r.addProperty("total_carts", String.valueOf(cart.size()));
            return Json.ok(r);
        });

        // form {user_id, token, rec_ids, payment_name, order_amount, check_balance, pay_password, ...}: an order of the
        // amount typed at the merchant; balance pays it only when it covers all of it
        s.route("/scan/add", req -> {
            JsonObject u = user(st, req);
            if (u == null)
                return Json.fail("请先登录", "10004");
            long uid = u.get("user_id").getAsLong();
            List<JsonObject> cart = Store.listOf(st.carts, uid);
            JsonObject c = Store.find(cart, "rec_id", req.longParam("rec_ids", 0));
            if (c == null)
                return Json.fail("购物车中没有该商品", "404");
            cart.remove(c); // paid or refused, the scanned goods leave the cart
            double amount;
            try {
                amount = money(Double.parseDouble(req.param("order_amount")));
            } catch (RuntimeException e) {
                amount = 0;
            }
            if (amount <= 0)
                return Json.fail("请输入正确的支付金额", "400");
            JsonObject o = newOrder(st, uid, "1");
            JsonObject og = new JsonObject();
            og.add("order_id", o.get("order_id"));
            for (String k : new String[]{"goods_id", "goods_name", "goods_sn", "goods_attr", "goods_image"})
                og.add(k, c.get(k));
            og.add("stock_id", c.get("sku_id"));
            og.addProperty("shop_price", amount);
            og.addProperty("goods_number", 1);
            o.getAsJsonArray("order_goods").add(og);
            o.addProperty("goods_amount", amount);
            o.addProperty("goods_number", 1);
            String[] err = pay(st, u, o, req, true);
            if (err != null)
                return Json.fail(err[0], err[1]);
            Store.listOf(st.orders, uid).add(o);
            return Json.ok(one("order", o));
        });
    }

    /** The user named by user_id whose token matches the one sent (when one is sent); null otherwise. */
    static JsonObject user(Store st, Req req) {
        JsonObject u = st.users.get(req.longParam("user_id", 0));
        String token = req.param("token");
        if (u == null || (token != null && u.has("token") && !token.equals(u.get("token").getAsString())))
            return null;
        return u;
    }

    static JsonObject newOrder(Store st, long uid, String goodsType) {
        JsonObject o = new JsonObject();
        long id = st.nextId();
        o.addProperty("order_id", id);
        o.addProperty("order_sn", "FLH" + id);
        o.addProperty("user_id", uid);
        o.addProperty("goods_type", goodsType);
        o.addProperty("payment_status", "0");
        o.addProperty("shipping_status", "0");
        o.addProperty("refund_status", "0");
        o.addProperty("shipping_fee", 0.0);
        o.addProperty("offer_fee", 0.0);
        o.addProperty("balance_fee", 0.0);
        o.addProperty("add_time", System.currentTimeMillis() / 1000);
        o.addProperty("payment_time", 0);
        o.add("order_goods", new JsonArray());
        return o;
    }

    /**
     * Applies the coupon (check_offer, only to an order without one), the balance (check_balance with
     * pay_password) and payment_name to the order, and marks it paid when nothing is left to pay.
     * Returns {message, code} and changes nothing when the request can't be met. For a scan order
     * (whole), a balance short of the whole amount is not taken and the order stays unpaid.
     */
    static String[] pay(Store st, JsonObject u, JsonObject o, Req req, boolean whole) {
        synchronized (st) {
            double due = o.get("goods_amount").getAsDouble() + o.get("shipping_fee").getAsDouble()
                    - o.get("offer_fee").getAsDouble() - o.get("balance_fee").getAsDouble();
            JsonObject coupon = null;
            long offerId = req.longParam("check_offer", 0);
            if (offerId > 0 && o.get("offer_fee").getAsDouble() == 0) {
                coupon = Store.find(coupons(st, u), "offer_id", offerId);
                String err = coupon == null ? "优惠券不可用" : couponError(coupon, o.get("goods_amount").getAsDouble());
                if (err != null)
                    return new String[]{err, "400"};
                due -= couponAmount(coupon);
            }
            double balance = money(Double.parseDouble(nonEmpty(req.param("check_balance"), "0")));
            double userAmount = u.get("user_amount").getAsDouble();
            if (balance > 0) {
                String pwd = u.has("pay_password") ? u.get("pay_password").getAsString() : "";
                if (pwd.isEmpty())
                    return new String[]{"请先设置支付密码", "70010"};
                if (!pwd.equals(req.param("pay_password")))
                    return new String[]{"支付密码错误", "400"};
                if (balance > money(due) + 0.005)
                    return new String[]{"使用余额超过订单金额", "400"};
                if (balance > userAmount + 0.005) {
                    if (!whole)
                        return new String[]{"余额不足", "400"};
                    balance = 0;
                }
            }
            if (coupon != null) {
                coupon.addProperty("used", true);
                o.addProperty("offer_id", coupon.get("offer_id").getAsLong());
                o.addProperty("offer_fee", couponAmount(coupon));
            }
            u.addProperty("user_amount", money(userAmount - balance));
            o.addProperty("balance_fee", money(o.get("balance_fee").getAsDouble() + balance));
            o.addProperty("order_amount", money(due - balance));
            if (req.param("payment_name") != null)
                o.addProperty("payment_name", req.param("payment_name"));
            if (money(due - balance) <= 0)
                paid(o);
            return null;
        }
    }

    static Object payNotify(Store st, Req req, String paymentName) {
        JsonObject u = user(st, req);
        JsonObject o = u == null ? null : order(st, u, req);
        if (o == null || !o.get("order_sn").getAsString().equals(req.param("order_sn")))
            return Json.fail("订单不存在", "404");
        if (!"0".equals(o.get("payment_status").getAsString()) || o.has("cancelled"))
            return Json.fail("订单已支付或已取消", "400");
        o.addProperty("payment_name", paymentName);
        paid(o);
        return Json.ok(one("order", o));
    }

    static void paid(JsonObject o) {
        o.addProperty("payment_status", "2");
        o.addProperty("payment_time", System.currentTimeMillis() / 1000);
    }

    /** Why the coupon can't be taken for an order of this goods amount; null when it can. */
    static String couponError(JsonObject c, double amount) {
        long now = System.currentTimeMillis();
        if (c.has("used") && c.get("used").getAsBoolean())
            return "优惠券已使用";
        if (now < c.get("begin_time").getAsLong() || now > c.get("end_time").getAsLong())
            return "优惠券不在有效期内";
        if (amount < c.get("min_amount").getAsDouble())
            return "订单金额未达到优惠券使用条件";
        return null;
    }

    /** As the app reckons it: discount_type 0 takes discount off, any other discount percent of min_amount. */
    static double couponAmount(JsonObject c) {
        double d = c.get("discount").getAsDouble();
        return money(c.get("discount_type").getAsInt() == 0 ? d : c.get("min_amount").getAsDouble() * d / 100.0);
    }

    static List<JsonObject> coupons(Store st, JsonObject u) {
        return st.coupons.computeIfAbsent(u.get("user_id").getAsLong(), k -> {
            List<JsonObject> list = new CopyOnWriteArrayList<>();
            for (JsonElement c : st.catalog.getAsJsonArray("coupons"))
                list.add(c.getAsJsonObject().deepCopy());
            return list;
        });
    }

    static boolean inState(JsonObject o, String state) {
        if (o.has("cancelled"))
            return false;
        boolean paid = "2".equals(o.get("payment_status").getAsString());
        String ship = o.get("shipping_status").getAsString();
        switch (state) {
            case "1": return !paid;
            case "2": return paid && "0".equals(ship);
            case "3": return paid && "1".equals(ship);
            case "4": return paid && "2".equals(ship);
            default: return true;
        }
    }

    static JsonObject order(Store st, JsonObject u, Req req) {
        JsonObject o = Store.find(Store.listOf(st.orders, u.get("user_id").getAsLong()), "order_id", req.longParam("order_id", 0));
        return o == null || o.has("cancelled") ? null : o;
    }

    static JsonObject bySn(Store st, String sn) {
        for (List<JsonObject> list : st.orders.values()) {
            JsonObject o = Store.find(list, "order_sn", sn);
            if (o != null && !o.has("cancelled"))
                return o;
        }
        return null;
    }

    static JsonObject one(String key, JsonElement value) {
        JsonObject r = new JsonObject();
        r.add(key, value);
        return r;
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String nonEmpty(String s, String def) {
        return s == null || s.isEmpty() ? def : s;
    }
}
