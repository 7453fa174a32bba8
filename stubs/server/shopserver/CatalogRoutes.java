/*
 * Paths of the replacement shop server (see ShopServer) for the app's catalog area.
 */
package shopserver;

class CatalogRoutes {

    static void register(ShopServer s) {
    }
}
