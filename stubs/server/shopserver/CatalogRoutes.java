/*
 * Paths of the replacement shop server (see ShopServer) for the app's start area (home page, categories, specials, the home ad, the update, images and pages).
 */
package shopserver;

class CatalogRoutes {

    static void register(ShopServer s) {
    }
}
