package com.hh.welfares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The rules of the products paths of the replacement server that the jobs rest on. */
public class ProductsServerTest extends ShopTestBase {

    static JsonObject get(String pathAndQuery) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL("http://api.shop.example" + pathAndQuery).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    static List<Long> ids(String filters) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (JsonElement g : get("/product/list?" + filters).getAsJsonObject("result").getAsJsonArray("goods_list"))
            ids.add(g.getAsJsonObject().get("goods_id").getAsLong());
        return ids;
    }

    @Test
    public void listFiltersSortsAndPages() throws Exception {
        // a middle category holds the goods of its leaves; discount ascending is shop/market price
        assertEquals(List.of(1003L, 1001L, 1008L), ids("cate_id=11&brand_id=0&goods_from=0&order_by=5&order_sort=0&page=1&page_num=20"));
        assertEquals(List.of(1002L), ids("cate_id=1&brand_id=3&goods_from=3&order_by=0&order_sort=0&page=1&page_num=20"));
        assertEquals(List.of(1007L, 1004L, 1002L), ids("cate_id=0&brand_id=0&goods_from=0&order_by=2&order_sort=1&page=1&page_num=3"));
        assertEquals(List.of(), ids("cate_id=0&brand_id=0&goods_from=0&order_by=0&order_sort=0&page=3&page_num=20"));
    }

    @Test
    public void brandsByCategoryFetchAndSkus() throws Exception {
        assertEquals("[l, s]", new java.util.TreeSet<>(get("/brand/get/?cate_id=2").getAsJsonObject("result").keySet()).toString());
        assertEquals("[a, h, l, m, s, z]", new java.util.TreeSet<>(get("/brand/get/?cate_id=null").getAsJsonObject("result").keySet()).toString());

        JsonObject u = newUser();
        server.store.likes.put(u.get("user_id").getAsLong(), new java.util.concurrent.CopyOnWriteArrayList<>(List.of(1005L)));
        String me = "&user_id=" + u.get("user_id").getAsString();
        assertEquals(1, get("/product/fetch/?goods_id=1005" + me).getAsJsonObject("result").getAsJsonObject("goods").get("like_status").getAsInt());
        assertEquals(0, get("/product/fetch/?goods_id=1004" + me).getAsJsonObject("result").getAsJsonObject("goods").get("like_status").getAsInt());
        assertFalse(get("/product/fetch/?goods_id=9999").get("success").getAsBoolean());

        JsonObject sku = get("/product/sku?goods_id=1003&sku_id=100321").getAsJsonObject("result");
        assertEquals(3099.0, sku.getAsJsonObject("select_sku").get("shop_price").getAsDouble(), 0);
        assertEquals(2, sku.getAsJsonObject("skus").getAsJsonArray("options").size());
    }
}
