/*
 * Paths of the replacement shop server (see ShopServer) for the app's cart area.
 */
package shopserver;

class CartRoutes {

    static void register(ShopServer s) {
    }
}
