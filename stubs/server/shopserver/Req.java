/*
 * A request to the replacement shop server (see ShopServer): the path (without a trailing "/"),
 * and the parameters from the query, a form body or a JSON body, looked up in that order.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {

    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    public final JsonObject json;
    public final String bodyText;

    Req(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath();
        while (p.length() > 1 && p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        path = p;
        parsePairs(ex.getRequestURI().getRawQuery(), query);
        try (InputStream in = ex.getRequestBody()) {
            bodyText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject body = null;
        if (type != null && type.contains("json") && !bodyText.isEmpty()) {
            JsonElement e = JsonParser.parseString(bodyText);
            if (e.isJsonObject())
                body = e.getAsJsonObject();
        } else if (type != null && type.contains("x-www-form-urlencoded")) {
            parsePairs(bodyText, form);
        }
        json = body == null ? new JsonObject() : body;
    }

    /** A parameter from the query, the form or the JSON body; null when none has it. */
    public String param(String name) {
        if (query.containsKey(name))
            return query.get(name);
        if (form.containsKey(name))
            return form.get(name);
        JsonElement e = json.get(name);
        if (e == null || e.isJsonNull())
            return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public long longParam(String name, long def) {
        String v = param(name);
        try {
            return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void parsePairs(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
