/*
 * The data of the replacement shop server (see ShopServer): the seed catalogue read from
 * stubs/data/catalog.json, and the users that requests create. The other state (carts, likes,
 * addresses, orders) lives with the routes of its area.
 */
package shopserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    public final JsonObject catalog;
    public final Map<Long, JsonObject> users = new ConcurrentHashMap<>();

    Store() throws IOException {
        catalog = JsonParser.parseReader(new InputStreamReader(resource("catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static InputStream resource(String name) throws IOException {
        InputStream in = Store.class.getClassLoader().getResourceAsStream(name);
        if (in == null)
            throw new IOException("missing data file " + name);
        return in;
    }
}
