/*
 * The data of the replacement shop server (see ShopServer): the seed catalogue read from
 * stubs/data/catalog.json (categories, brands, goods with their SKUs and comments, the home page,
 * specials, the home ad, the region tree, seed users, the app version), and what requests create:
 * users, carts, likes, addresses and orders, each kept per user id.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    public final JsonObject catalog;
    /** user_id to the user record (see catalog.json "users" for its fields). */
    public final Map<Long, JsonObject> users = new ConcurrentHashMap<>();
    /**
     * user_id to the cart items of that user, each in the shape the app's CartItemBean reads:
     * rec_id, goods_id, sku_id, goods_name, goods_sn, goods_image, goods_attr, shop_price,
     * market_price, goods_from, goods_number.
     */
    public final Map<Long, List<JsonObject>> carts = new ConcurrentHashMap<>();
    /** user_id to the liked goods ids, in the order they were liked. */
    public final Map<Long, List<Long>> likes = new ConcurrentHashMap<>();
    /**
     * user_id to the addresses of that user, each in the shape the app's AddressBean reads:
     * address_id, user_id, province_id/_name, city_id/_name, district_id/_name, town_id/_name,
     * consignee, address, zip_code, telephone, mobile, region_type, is_default.
     */
    public final Map<Long, List<JsonObject>> addresses = new ConcurrentHashMap<>();
    /** user_id to the orders of that user. */
    public final Map<Long, List<JsonObject>> orders = new ConcurrentHashMap<>();
    /**
     * user_id to the coupons of that user (a copy of catalog.json "coupons" on first use), each in
     * the shape the app's CouponBean reads (times in ms), plus "used": true once an order took it.
     */
    public final Map<Long, List<JsonObject>> coupons = new ConcurrentHashMap<>();
    /** mobile number to the last mobile code issued for it and not used yet (see AccountRoutes). */
    public final Map<String, String> mobileCodes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);

    Store() throws IOException {
        catalog = JsonParser.parseReader(new InputStreamReader(resource("catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement u : catalog.getAsJsonArray("users"))
            users.put(u.getAsJsonObject().get("user_id").getAsLong(), u.getAsJsonObject().deepCopy());
    }

    /** A new id, unique over all records of this server. */
    public long nextId() {
        return ids.incrementAndGet();
    }

    /** The goods of the catalogue with this id, or null. */
    public JsonObject goods(long goodsId) {
        for (JsonElement g : catalog.getAsJsonArray("goods"))
            if (g.getAsJsonObject().get("goods_id").getAsLong() == goodsId)
                return g.getAsJsonObject();
        return null;
    }

    static <T> List<T> listOf(Map<Long, List<T>> map, long userId) {
        return map.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
    }

    /** The first record of the list whose key has this value (compared as text), or null. */
    static JsonObject find(List<JsonObject> list, String key, Object value) {
        for (JsonObject o : list)
            if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(value)))
                return o;
        return null;
    }

    /** The node of a tree (children under the given key) with this id, at any depth, or null. */
    static JsonObject node(JsonArray tree, String children, Object id) {
        for (JsonElement e : tree) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("id").getAsString().equals(String.valueOf(id)))
                return n;
            JsonObject sub = n.has(children) ? node(n.getAsJsonArray(children), children, id) : null;
            if (sub != null)
                return sub;
        }
        return null;
    }

    static InputStream resource(String name) throws IOException {
        InputStream in = Store.class.getClassLoader().getResourceAsStream(name);
        if (in == null)
            throw new IOException("missing data file " + name);
        return in;
    }
}
