/*
 * Part of the backend stand-in (see Backend): The main screen: start-up calls, the square, liked-stars and friends feeds, the lick home, god picks, the profile, sign-in.
 */
package stub.server;

class Home {

    static void register(Backend b) {
    }
}
