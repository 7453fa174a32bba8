/*
 * Paths of the replacement shop server (see ShopServer) for the app's start area (home page, categories, specials, the home ad, the update, images and pages).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

class CatalogRoutes {

    static void register(ShopServer s) {
        JsonObject c = s.store.catalog;
        // The home page and the specials: BulletBean, with each channel's goods ids expanded into the goods records.
        s.route("/homepage/get", req -> Json.ok(expand(s.store, c.getAsJsonObject("home"))));
        s.route("/special/get", req -> {
            String name = req.param("special_name");
            JsonObject special = name == null ? null : c.getAsJsonObject("specials").getAsJsonObject(name);
            return special == null ? Json.fail("没有这个活动", "404") : Json.ok(expand(s.store, special));
        });
        // The home ad (a GalleryBean) shown by the Android app.
        s.route("/activity/get", req -> "android".equals(req.param("name")) ? Json.ok(c.get("ad")) : Json.fail("没有广告", "404"));
        s.route("/category/get", req -> Json.ok(c.get("categories")));
        // The update check reads the whole body as AppInfo {version}, with no envelope.
        s.route("/api/app", req -> c.get("app"));
        // A payment QR code of the shop names the goods to pay for: answered with its QRCode (goods_id, stock_id).
        s.route("/scan/qrcode", req -> {
            JsonObject g = s.store.goods(req.longParam("goods_id", 0));
            if (g == null)
                return Json.fail("二维码无效", "404");
            JsonObject code = new JsonObject();
            code.addProperty("goods_id", g.get("goods_id").getAsString());
            code.addProperty("stock_id", g.get("stock_id").getAsString());
            return Json.ok(code);
        });
        // Every image the catalogue names is the one placeholder picture.
        s.routePrefix("/images/", req -> Reply.bytes("image/png", data("placeholder.png")));
        s.routePrefix("/download/", req -> {
            String name = req.path.substring("/download/".length());
            InputStream in = Store.class.getClassLoader().getResourceAsStream("download/" + name);
            if (in == null || name.contains(".."))
                return Reply.status(404, "no such file: " + name);
            try (InputStream i = in) {
                return Reply.bytes("application/vnd.android.package-archive", i.readAllBytes());
            }
        });
        // The H5 pages: product details, help and the member pages.
        s.routePrefix("/productdetail/", req -> goodsPage(s.store, req.path));
        s.route("/help", req -> page("帮助中心", "<p>下单后可在 会员 → 全部订单 查看订单状态。</p><p>售后请联系客服。</p>"));
        s.routePrefix("/vuser/", req -> {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> q : req.query.entrySet())
                body.append("<p>").append(html(q.getKey())).append(": ").append(html(q.getValue())).append("</p>");
            return page(userPageTitle(req.path), body.toString());
        });
    }

    /** A copy of a BulletBean whose channels' "goodses" hold the goods records instead of their ids. */
    static JsonObject expand(Store store, JsonObject bullet) {
        JsonObject out = bullet.deepCopy();
        for (JsonElement ch : out.getAsJsonArray("bullet")) {
            JsonArray goods = new JsonArray();
            for (JsonElement id : ch.getAsJsonObject().getAsJsonArray("goodses")) {
                JsonObject g = store.goods(id.getAsLong());
                if (g != null)
                    goods.add(g.deepCopy());
            }
            ch.getAsJsonObject().add("goodses", goods);
        }
        return out;
    }

    private static Reply goodsPage(Store store, String path) {
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        JsonObject g;
        try {
            g = store.goods(Long.parseLong(id));
        } catch (NumberFormatException e) {
            g = null;
        }
        if (g == null)
            return Reply.status(404, "no such goods: " + id);
        return page(g.get("goods_name").getAsString(),
                "<p>" + html(g.get("goods_tips").getAsString()) + "</p>"
                        + "<p>商城价 ￥" + g.get("shop_price").getAsString() + "　市场价 ￥" + g.get("market_price").getAsString() + "</p>"
                        + "<p>编号 " + html(g.get("goods_sn").getAsString()) + "</p>"
                        + "<p><img src=\"" + html(g.get("goods_image").getAsString()) + "\"></p>"
                        + "<p>" + html(g.get("serviceTip").getAsString()) + "</p>");
    }

    private static String userPageTitle(String path) {
        String[][] titles = {{"/vuser/account", "帐户"}, {"/vuser/profile", "我的资料"}, {"/vuser/mycoupon", "优惠券"},
                {"/vuser/refund", "售后"}, {"/vuser/notice", "通知"}, {"/vuser/provision", "帮助"},
                {"/vuser/apply", "退货/换货"}, {"/vuser/order", "物流"}};
        for (String[] t : titles)
            if (path.startsWith(t[0]))
                return t[1];
        return "会员";
    }

    private static Reply page(String title, String body) {
        return Reply.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + html(title) + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] data(String name) throws IOException {
        try (InputStream in = Store.resource(name)) {
            return in.readAllBytes();
        }
    }
}
