/*
 * Replacement for the app's shop server, which can't be had: a small working server over the data
 * in stubs/data (the seed catalogue) and what requests create (users, carts, addresses, orders).
 * It answers every host name the app's URLs name, on http (port 80) and https (port 443); the
 * hosts file stubs/hosts, named by -Djdk.net.hosts.file, points those names at this machine, and
 * its certificate (made with keytool into target/shop-tls.p12) is the client's trust store.
 * Each area of the app has its routes in its own class (CatalogRoutes, ProductRoutes, AccountRoutes,
 * CartRoutes, OrderRoutes); they answer in the JSON shapes the app's parsers read.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {

    /** The host names the app's URLs name; all of them reach this server. */
    public static final String[] HOSTS = {"api.shop.example", "m.shop.example", "api.welfare.example",
            "m.welfare.example", "api.welfare-shop.example", "api.benefit.example", "api.payapp.example",
            "api.goodsmall.example", "m.goodsmall.example", "api.welfare-mall.example", "m.welfare-mall.example",
            "app-service.example", "m.mall.example"};
    static final String STORE_PASSWORD = "changeit";

    private static ShopServer running;

    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Route> prefixRoutes = new HashMap<>();
    public final Store store;
    /** Each request that came over plain http, as its path, query and body. */
    public final List<String> plain = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    private ShopServer() throws IOException {
        store = new Store();
        CatalogRoutes.register(this);
        ProductRoutes.register(this);
        AccountRoutes.register(this);
        CartRoutes.register(this);
        OrderRoutes.register(this);
    }

    /** Starts the server once for this JVM and returns it; later calls return the running one. */
    public static synchronized ShopServer start() {
        if (running != null)
            return running;
        try {
            ShopServer server = new ShopServer();
            server.listen(80, 443);
            running = server;
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("the replacement shop server did not start", e);
        }
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A route for every path under the prefix (e.g. "/images/") that has no route of its own. */
    void routePrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    private Route find(String path) {
        Route route = routes.get(path);
        String best = null;
        for (String prefix : prefixRoutes.keySet())
            if (route == null && path.startsWith(prefix) && (best == null || prefix.length() > best.length()))
                best = prefix;
        return best == null ? route : prefixRoutes.get(best);
    }

    private void listen(int httpPort, int httpsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            if (!(ex instanceof HttpsExchange))
                plain.add(req.path + "?" + ex.getRequestURI().getRawQuery() + " " + req.bodyText);
            Route route = find(req.path);
            if (route == null) {
                reply = Reply.status(404, "no such path: " + req.path);
            } else {
                Object out = route.handle(req);
                reply = out instanceof Reply ? (Reply) out : Reply.json(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The TLS certificate for all HOSTS, made once with the JDK's keytool. */
    private static SSLContext sslContext() throws Exception {
        File store = new File(System.getProperty("javax.net.ssl.trustStore", "target/shop-tls.p12"));
        if (!store.exists()) {
            store.getParentFile().mkdirs();
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : HOSTS)
                san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "shop", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=shop.example", "-ext", san.toString(),
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", STORE_PASSWORD,
                    "-keypass", STORE_PASSWORD).inheritIO().start();
            if (p.waitFor() != 0)
                throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
