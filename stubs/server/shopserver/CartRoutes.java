/*
 * Paths of the replacement shop server (see ShopServer) for the app's cart area: the cart, the liked
 * goods, the delivery addresses and the region tree.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class CartRoutes {

    /** The cart/get keys, by goods_from: 3 京东, 4 苏宁, 5 图书, any other (1) 自营. */
    static String group(int goodsFrom) {
        return goodsFrom == 3 ? "jdcarts" : goodsFrom == 4 ? "sncarts" : goodsFrom == 5 ? "bookcarts" : "zycarts";
    }

    /** The refusal of a user or goods the store doesn't know (the user's code given), or null. */
    static JsonObject unknownUserOrGoods(Store st, long uid, JsonObject g, String loginCode) {
        if (!st.users.containsKey(uid))
            return Json.fail("请先登录", loginCode);
        return g == null ? Json.fail("商品不存在", "404") : null;
    }

    static void register(ShopServer s) {
        Store st = s.store;

        // body {user_id, goods_id, sku_id, goods_number}; the same goods and sku adds to its record
        s.route("/cart/addgoods", req -> {
            long uid = req.longParam("user_id", 0);
            JsonObject g = st.goods(req.longParam("goods_id", 0));
            JsonObject refused = unknownUserOrGoods(st, uid, g, "401");
            if (refused != null)
                return refused;
            long skuId = req.longParam("sku_id", g.get("sku_id").getAsLong());
            int n = (int) req.longParam("goods_number", 1);
            if (n < 1)
                return Json.fail("商品数量必须大于0", "400");
            List<JsonObject> cart = Store.listOf(st.carts, uid);
            JsonObject rec = null;
            for (JsonObject c : cart)
                if (c.get("goods_id").getAsLong() == g.get("goods_id").getAsLong() && c.get("sku_id").getAsLong() == skuId)
                    rec = c;
            if (rec == null) {
                rec = cartItem(st, g, skuId);
                if (rec == null)
                    return Json.fail("该规格不存在", "404");
                rec.addProperty("goods_number", 0);
                cart.add(rec);
            }
            rec.addProperty("goods_number", rec.get("goods_number").getAsInt() + n);
            JsonObject r = new JsonObject();
            r.addProperty("total_carts", total(cart));
            r.addProperty("rec_id", rec.get("rec_id").getAsLong());
            return Json.ok(r);
        });

        // ?user_id: the cart grouped by source, every key present (ProductsActivity reads all four)
        s.route("/cart/get", req -> {
            JsonObject r = new JsonObject();
            for (String k : new String[]{"jdcarts", "sncarts", "zycarts", "bookcarts"})
                r.add(k, new JsonArray());
            for (JsonObject c : Store.listOf(st.carts, req.longParam("user_id", 0)))
                r.getAsJsonArray(group(c.get("goods_from").getAsInt())).add(c.deepCopy());
            return Json.ok(r);
        });

        // body {user_id, rec_id, goods_number}
        s.route("/cart/modify", req -> {
            List<JsonObject> cart = Store.listOf(st.carts, req.longParam("user_id", 0));
            JsonObject rec = Store.find(cart, "rec_id", req.longParam("rec_id", 0));
            int n = (int) req.longParam("goods_number", 0);
            if (rec == null)
                return Json.fail("购物车中没有该商品", "404");
            if (n < 1)
                return Json.fail("商品数量必须大于0", "400");
            rec.addProperty("goods_number", n);
            JsonObject r = new JsonObject();
            r.addProperty("total_carts", total(cart));
            return Json.ok(r);
        });

        // body {user_id, rec_id}
        s.route("/cart/delete", req -> {
            List<JsonObject> cart = Store.listOf(st.carts, req.longParam("user_id", 0));
            JsonObject rec = Store.find(cart, "rec_id", req.longParam("rec_id", 0));
            if (rec == null)
                return Json.fail("购物车中没有该商品", "404");
            cart.remove(rec);
            JsonObject r = new JsonObject();
            r.addProperty("total_carts", total(cart));
            return Json.ok(r);
        });

        // body {user_id, goods_id, token}
        s.route("/like/add", req -> {
            long uid = req.longParam("user_id", 0);
            JsonObject g = st.goods(req.longParam("goods_id", 0));
            JsonObject refused = unknownUserOrGoods(st, uid, g, "401");
            if (refused != null)
                return refused;
            List<Long> likes = Store.listOf(st.likes, uid);
            if (!likes.contains(g.get("goods_id").getAsLong()))
                likes.add(g.get("goods_id").getAsLong());
            return Json.ok(new JsonObject());
        });

        s.route("/like/delete", req -> {
            if (!Store.listOf(st.likes, req.longParam("user_id", 0)).remove((Long) req.longParam("goods_id", 0)))
                return Json.fail("没有收藏该商品", "404");
            return Json.ok(new JsonObject());
        });

        // ?user_id: all liked goods, the latest first
        s.route("/like/get", req -> likedGoods(st, req.longParam("user_id", 0)));

        // ?user_id&page (from 1)&page_num: {goods_list}
        s.route("/like/list", req -> {
            JsonArray all = likedGoods(st, req.longParam("user_id", 0)).getAsJsonArray("result");
            int size = (int) Math.max(1, req.longParam("page_num", 10));
            int from = (int) Math.max(0, (req.longParam("page", 1) - 1) * size);
            JsonArray page = new JsonArray();
            for (int i = from; i < all.size() && i < from + size; i++)
                page.add(all.get(i));
            JsonObject r = new JsonObject();
            r.add("goods_list", page);
            return Json.ok(r);
        });

        // ?user_id&token&region_type: {address_list}, all of the user's; region_type filters none, as the
        // app makes every address with type 3 while the checkout passes the goods' source (3, 4 or 5)
        s.route("/address/list", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : Store.listOf(st.addresses, req.longParam("user_id", 0)))
                list.add(a.deepCopy());
            JsonObject r = new JsonObject();
            r.add("address_list", list);
            return Json.ok(r);
        });

        // body: the AddressBean fields but the names, which come from the region ids; {address}
        s.route("/address/add", req -> {
            long uid = req.longParam("user_id", 0);
            if (!st.users.containsKey(uid))
                return Json.fail("请先登录", "401");
            JsonObject a = new JsonObject();
            a.addProperty("address_id", st.nextId());
            a.addProperty("user_id", uid);
            a.addProperty("zip_code", "");
            a.addProperty("region_type", 3);
            a.addProperty("is_default", 0);
            return saveAddress(st, req, a, null);
        });

        // body: address_id and the fields to change (set default sends is_default 1); {address}
        s.route("/address/update", req -> {
            JsonObject a = Store.find(Store.listOf(st.addresses, req.longParam("user_id", 0)), "address_id", req.longParam("address_id", 0));
            if (a == null)
                return Json.fail("地址不存在", "404");
            return saveAddress(st, req, a.deepCopy(), a);
        });

        // body {address_id, user_id, token}
        s.route("/address/delete", req -> {
            List<JsonObject> list = Store.listOf(st.addresses, req.longParam("user_id", 0));
            JsonObject a = Store.find(list, "address_id", req.longParam("address_id", 0));
            if (a == null)
                return Json.fail("地址不存在", "404");
            list.remove(a);
            return Json.ok(new JsonObject());
        });

        // ?region_id (0: provinces)&region_type (the seed has one tree for all types): {region_list} of the
        // children, [] under a leaf
        s.route("/region/getitem", req -> {
            JsonArray children = st.catalog.getAsJsonArray("regions");
            long parent = req.longParam("region_id", 0);
            if (parent != 0) {
                JsonObject r = Store.node(children, "children", parent);
                children = r == null || !r.has("children") ? new JsonArray() : r.getAsJsonArray("children");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : children) {
                JsonObject o = new JsonObject();
                o.add("reg_id", e.getAsJsonObject().get("id"));
                o.add("reg_name", e.getAsJsonObject().get("name"));
                list.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("region_list", list);
            return Json.ok(r);
        });
    }

    /**
     * Writes the request's fields into the address, the region names found by their ids (a town
     * may be 0 where a district has none), and stores it in place of old (null: as a new one);
     * is_default 1 clears it on the user's other addresses.
     */
    static JsonObject saveAddress(Store st, Req req, JsonObject a, JsonObject old) {
        for (String k : new String[]{"consignee", "address", "telephone", "mobile", "zip_code"})
            if (req.param(k) != null)
                a.addProperty(k, req.param(k).trim());
        for (String k : new String[]{"region_type", "is_default"})
            if (req.param(k) != null)
                a.addProperty(k, (int) req.longParam(k, 0));
        String[] levels = {"province", "city", "district", "town"};
        JsonArray under = st.catalog.getAsJsonArray("regions");
        for (String level : levels) {
            long id = req.param(level + "_id") != null ? req.longParam(level + "_id", 0)
                    : a.has(level + "_id") ? a.get(level + "_id").getAsLong() : 0;
            JsonObject r = null;
            for (JsonElement e : under)
                if (e.getAsJsonObject().get("id").getAsLong() == id)
                    r = e.getAsJsonObject();
            if (r == null && !(level.equals("town") && id == 0 && under.size() == 0))
                return Json.fail("请选择所属地区", "400");
            a.addProperty(level + "_id", id);
            a.addProperty(level + "_name", r == null ? "" : r.get("name").getAsString());
            under = r != null && r.has("children") ? r.getAsJsonArray("children") : new JsonArray();
        }
        for (String k : new String[]{"consignee", "address", "mobile"})
            if (!a.has(k) || a.get(k).getAsString().isEmpty())
                return Json.fail("请填写完整的收货信息", "400");
        List<JsonObject> list = Store.listOf(st.addresses, a.get("user_id").getAsLong());
        if (a.get("is_default").getAsInt() == 1)
            for (JsonObject o : list)
                o.addProperty("is_default", 0);
        if (old == null)
            list.add(a);
        else
            list.set(list.indexOf(old), a);
        JsonObject r = new JsonObject();
        r.add("address", a.deepCopy());
        return Json.ok(r);
    }

    /** A new cart record of the goods in the CartItemBean shape, priced by its sku; null for an unknown sku. */
    static JsonObject cartItem(Store st, JsonObject g, long skuId) {
        JsonObject c = new JsonObject();
        c.addProperty("rec_id", st.nextId());
        c.addProperty("goods_id", g.get("goods_id").getAsLong());
        c.addProperty("sku_id", skuId);
        for (String k : new String[]{"goods_name", "goods_sn", "goods_image"})
            c.add(k, g.get(k));
        c.addProperty("goods_attr", "");
        c.add("shop_price", g.get("shop_price"));
        c.add("market_price", g.get("market_price"));
        c.add("goods_from", g.get("goods_from"));
        JsonElement skus = st.catalog.getAsJsonObject("skus").get(g.get("goods_id").getAsString());
        if (skus == null || g.get("multiSKU").getAsInt() == 0)
            return skuId == g.get("sku_id").getAsLong() ? c : null;
        JsonObject sk = skus.getAsJsonObject();
        List<JsonObject[]> choices = new ArrayList<>(); // {option or null, child}
        if (sk.has("options"))
            for (JsonElement o : sk.getAsJsonArray("options"))
                for (JsonElement ch : o.getAsJsonObject().getAsJsonArray("child"))
                    choices.add(new JsonObject[]{o.getAsJsonObject(), ch.getAsJsonObject()});
        else
            for (JsonElement ch : sk.getAsJsonArray("child"))
                choices.add(new JsonObject[]{null, ch.getAsJsonObject()});
        for (JsonObject[] ch : choices)
            if (ch[1].get("sku_id").getAsLong() == skuId) {
                String name = ch[0] == null ? ch[1].get("name").getAsString()
                        : ch[0].get("name").getAsString() + " " + ch[1].get("name").getAsString();
                c.addProperty("goods_attr", sk.get("name").getAsString() + ":" + name);
                c.add("shop_price", ch[1].get("shop_price"));
                c.add("market_price", ch[1].get("market_price"));
                return c;
            }
        return null;
    }

    static JsonObject likedGoods(Store st, long uid) {
        List<Long> likes = new ArrayList<>(Store.listOf(st.likes, uid));
        JsonArray out = new JsonArray();
        for (int i = likes.size() - 1; i >= 0; i--) {
            JsonObject g = st.goods(likes.get(i));
            if (g == null)
                continue;
            JsonObject l = new JsonObject();
            for (String k : new String[]{"stock_id", "goods_id", "goods_name", "goods_sn", "goods_image", "goods_tips", "shop_price", "market_price"})
                l.add(k, g.get(k));
            out.add(l);
        }
        return Json.ok(out);
    }

    static int total(List<JsonObject> cart) {
        int n = 0;
        for (JsonObject c : cart)
            n += c.get("goods_number").getAsInt();
        return n;
    }
}
