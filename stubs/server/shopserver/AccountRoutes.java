/*
 * Paths of the replacement shop server (see ShopServer) for the app's account area.
 */
package shopserver;

class AccountRoutes {

    static void register(ShopServer s) {
    }
}
