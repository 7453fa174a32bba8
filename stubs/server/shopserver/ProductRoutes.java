/*
 * Paths of the replacement shop server (see ShopServer) for the app's products area (search, product page, SKUs, brands, comments).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ProductRoutes {

    static void register(ShopServer s) {
        Store st = s.store;
        s.route("/product/list", req -> list(st, req));
        s.route("/product/fetch", req -> {
            JsonObject g = st.goods(req.longParam("goods_id", 0));
            if (g == null)
                return Json.fail("商品不存在", "404");
            JsonObject goods = g.deepCopy();
            goods.addProperty("like_status", Store.listOf(st.likes, req.longParam("user_id", 0))
                    .contains(goods.get("goods_id").getAsLong()) ? 1 : 0);
            JsonObject result = new JsonObject();
            result.add("goods", goods);
            return Json.ok(result);
        });
        s.route("/product/sku", req -> {
            JsonObject skus = st.catalog.getAsJsonObject("skus").getAsJsonObject(req.param("goods_id"));
            if (skus == null)
                return Json.fail("商品没有规格", "404");
            // The selected sku is the one asked for, else the first of all.
            long skuId = req.longParam("sku_id", 0);
            List<JsonObject> all = new ArrayList<>();
            if (skus.has("child"))
                for (JsonElement c : skus.getAsJsonArray("child"))
                    all.add(c.getAsJsonObject());
            if (skus.has("options"))
                for (JsonElement o : skus.getAsJsonArray("options"))
                    for (JsonElement c : o.getAsJsonObject().getAsJsonArray("child"))
                        all.add(c.getAsJsonObject());
            JsonObject selected = all.get(0);
            for (JsonObject c : all)
                if (c.get("sku_id").getAsLong() == skuId)
                    selected = c;
            JsonObject result = new JsonObject();
            result.add("skus", skus);
            result.add("select_sku", selected);
            return Json.ok(result);
        });
        s.route("/product/comment", req -> {
            JsonArray list = st.catalog.getAsJsonObject("comments").getAsJsonArray(req.param("goods_id"));
            JsonObject result = new JsonObject();
            result.add("comment_list", list == null ? new JsonArray() : list);
            return Json.ok(result);
        });
        s.route("/brand/get", req -> {
            // Brands grouped by their letter; with a category, only brands that have goods in it.
            String cate = req.param("cate_id");
            boolean all = cate == null || cate.isEmpty() || "0".equals(cate) || "null".equals(cate);
            JsonObject result = new JsonObject();
            for (JsonElement e : st.catalog.getAsJsonArray("brands")) {
                JsonObject b = e.getAsJsonObject();
                boolean has = all;
                for (JsonElement g : st.catalog.getAsJsonArray("goods"))
                    has |= b.get("id").getAsString().equals(g.getAsJsonObject().get("brand_id").getAsString())
                            && inCategory(st, g.getAsJsonObject().get("cate_id").getAsString(), cate);
                if (!has)
                    continue;
                String letter = b.get("letter").getAsString();
                if (!result.has(letter))
                    result.add(letter, new JsonArray());
                JsonObject brand = new JsonObject();
                brand.add("id", b.get("id"));
                brand.add("name", b.get("name"));
                result.getAsJsonArray(letter).add(brand);
            }
            return Json.ok(result);
        });
    }

    /** product/list: filters "0" mean none; order_by 2 hot, 3 price, 4 newest, 5 discount; order_sort 1 descends. */
    private static JsonObject list(Store st, Req req) {
        String cate = req.param("cate_id"), brand = req.param("brand_id"), from = req.param("goods_from");
        String keyword = req.param("keyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : st.catalog.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (!none(cate) && !inCategory(st, g.get("cate_id").getAsString(), cate))
                continue;
            if (!none(brand) && !brand.equals(g.get("brand_id").getAsString()))
                continue;
            if (!none(from) && !from.equals(g.get("goods_from").getAsString()))
                continue;
            if (keyword != null && !keyword.isEmpty() && !g.get("goods_name").getAsString().contains(keyword))
                continue;
            found.add(g);
        }
        Comparator<JsonObject> order = null;
        switch (req.param("order_by") == null ? "0" : req.param("order_by")) {
            case "2": order = Comparator.comparingDouble(g -> g.get("sales").getAsDouble()); break;
            case "3": order = Comparator.comparingDouble(g -> g.get("shop_price").getAsDouble()); break;
            case "4": order = Comparator.comparingDouble(g -> g.get("add_time").getAsDouble()); break;
            case "5": order = Comparator.comparingDouble(g -> g.get("shop_price").getAsDouble() / g.get("market_price").getAsDouble()); break;
        }
        if (order != null)
            found.sort("1".equals(req.param("order_sort")) ? order.reversed() : order);
        int size = (int) req.longParam("page_num", 20);
        int from0 = (int) Math.max(0, (req.longParam("page", 1) - 1) * size);
        JsonArray page = new JsonArray();
        for (int i = from0; i < found.size() && i < from0 + size; i++)
            page.add(found.get(i));
        JsonObject result = new JsonObject();
        result.add("goods_list", page);
        return Json.ok(result);
    }

    private static boolean none(String id) {
        return id == null || id.isEmpty() || "0".equals(id);
    }

    /** Whether the category goodsCate is cate or lies below it in the catalogue's "categories". */
    static boolean inCategory(Store st, String goodsCate, String cate) {
        if (goodsCate.equals(cate))
            return true;
        JsonObject node = Store.node(st.catalog.getAsJsonArray("categories"), "sub", cate);
        return node != null && node.has("sub") && Store.node(node.getAsJsonArray("sub"), "sub", goodsCate) != null;
    }

}
