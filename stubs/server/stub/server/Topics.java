/*
 * Part of the backend stand-in (see Backend): Topics, posts, their comments and likes, editorial pages and hot events.
 */
package stub.server;

class Topics {

    static void register(Backend b) {
    }
}
