/*
 * Part of the backend stand-in (see Backend): Account: signing up, signing in (password, QQ, Weibo, WeChat), SMS codes, passwords, phone binding, profiles.
 */
package stub.server;

class Account {

    static void register(Backend b) {
    }
}
