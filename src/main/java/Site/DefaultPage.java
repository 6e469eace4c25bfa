/*
 * Builds the home page by joining the header, home and footer sources, and sends it with status
 * 200.
 */
package Site;

import Common.CNetwork;
import Common.CSource;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class DefaultPage {

    public static void go(Request request, Response response) {
        String data = CSource.getSiteSource("header.html");
        data += CSource.getSiteSource("home.html");
        data += CSource.getFooter();
        CNetwork.send(response, data, 200);
    }
}
