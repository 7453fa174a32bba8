/*
 * Paths of the replacement shop server (see ShopServer) for the app's products area (search, product page, SKUs, brands, comments).
 */
package shopserver;

class ProductRoutes {

    static void register(ShopServer s) {
    }
}
