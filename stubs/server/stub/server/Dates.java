/*
 * Part of the backend stand-in (see Backend): calendar days as the stand-in stores them.
 */
package stub.server;

import java.time.LocalDate;

class Dates {
    static String today() {
        return LocalDate.now().toString();
    }
}
