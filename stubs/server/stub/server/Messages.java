/*
 * Part of the backend stand-in (see Backend): Messages and notices, the IM token and black list, push settings, share statistics.
 */
package stub.server;

class Messages {

    static void register(Backend b) {
    }
}
