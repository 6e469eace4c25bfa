/*
 * Renders an error page for an HTTP status. It picks a message for the status, fills the number
 * and the message into the error template, and sends that between the header and footer with the
 * same status as the response code.
 */
package Site;

import Common.CNetwork;
import Common.CSource;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class ErrorPage {

    public static void go(int status, Request request, Response response) {
        String message;
        switch (status) {
            case 400: message = "Bad request: something the page needs is missing."; break;
            case 401: message = "Not authorized: this station's license is not valid."; break;
            case 404: message = "Page not found."; break;
            case 500: message = "Server error: the request could not be processed."; break;
            // Any other status, such as 403, gets a generic text like "Error 403.".
            default: message = "Error " + status + ".";
        }
        String error = CSource.getSiteSource("error.html");
        error = SiteWorker.replaceContent("status", String.valueOf(status), error);
        error = SiteWorker.replaceContent("message", message, error);
        CNetwork.send(response, CSource.getSiteSource("header.html") + error + CSource.getFooter(), status);
    }
}
