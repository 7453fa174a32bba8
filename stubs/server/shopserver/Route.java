/*
 * One path of the replacement shop server (see ShopServer): returns a JSON element (a Gson
 * JsonElement or any object Gson can write) or a Reply.
 */
package shopserver;

public interface Route {

    Object handle(Req req) throws Exception;
}
