/*
 * Paths of the replacement shop server (see ShopServer) for the app's order area.
 */
package shopserver;

class OrderRoutes {

    static void register(ShopServer s) {
    }
}
