/*
 * Renders the status page. status.html gets its placeholders filled with the client address, the
 * application version, the server port and transit start code preferences, and the server IP. The
 * result is wrapped between header.html and the footer and sent with code 200.
 */
package Site;

import Bamboo.Config;

import Common.CNetwork;
import Common.CPrefs;
import Common.CSource;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Status {
    
    public static void go(Request request, Response response) {
        String data = null;
        
        data = CSource.getSiteSource("header.html");
        
        String status = CSource.getSiteSource("status.html");
        
        // getAddress().getHostAddress() gives the client's numeric address as text without a
        // reverse DNS lookup.
        status = SiteWorker.replaceContent("clientip", request.getClientAddress().getAddress().getHostAddress(), status);
        status = SiteWorker.replaceContent("appversion", Config.VERSION, status);
        status = SiteWorker.replaceContent("serverport", CPrefs.getStringPref("serverport"), status);
        status = SiteWorker.replaceContent("serverip", CNetwork.getIPAddress(), status);
        status = SiteWorker.replaceContent("transitstartcode", CPrefs.getStringPref("transitstartcode"), status);
        
        data = data + status;
        data = data + CSource.getFooter();
        
        CNetwork.send(response, data, 200);
    }
    
    
}
