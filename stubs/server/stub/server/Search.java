/*
 * Part of the backend stand-in (see Backend): Search: recommendations, suggestions, search by type, missing-star reports.
 */
package stub.server;

class Search {

    static void register(Backend b) {
    }
}
