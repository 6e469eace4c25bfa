/*
 * Streams a requested image or video file to the browser. go turns the path's action into a
 * bundled icon, a file under the search folder, or a file named by folder and name. Anything it
 * cannot resolve, or that is not a regular file, gets the 404 page. send writes the status,
 * content type and length, then copies the stream and closes the output.
 */
package Site;

import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;
import Common.CSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

/**
 * Sends the files that the search page links: /images/image/NAME?filename=REL and
 * /images/video/NAME?filename=REL from the search folder, /images/product/?file=F&folder=D, and
 * the flag icons /images/flag-on.png and /images/flag-off.png, shipped as resources.
 */
public class Images {

    public static void go(Request request, Response response) throws Exception {
        String action = CNetwork.getAction(request.getPath());
        File file = null;
        // The icons are answered before any file lookup, so they need no query parameters.
        if (action.equals("flag-on.png") || action.equals("flag-off.png")) {
            // Reading the whole resource first gives send its exact length.
            byte[] icon = Images.class.getResourceAsStream("/images/" + action).readAllBytes();
            send(response, "image/png", icon.length, new ByteArrayInputStream(icon));
            return;
        }
        // These actions match in any case, unlike the exact match used for the icons.
        if (action.equalsIgnoreCase("image") || action.equalsIgnoreCase("video")) {
            String filename = CNetwork.getQuery("filename", request);
            if (filename != null)
                file = new File(CPrefs.getStringPref("searchfolder"), filename);
        } else if (action.equalsIgnoreCase("product")) {
            String name = CNetwork.getQuery("file", request);
            String folder = CNetwork.getQuery("folder", request);
            if (name != null && folder != null)
                file = new File(folder, name);
        }
        // file stays null when the action is unknown or a required query value is absent, so both
        // share the 404 path with a missing file.
        if (file == null || !file.isFile()) {
            CLog.passiveLog("Image not found: " + request.getPath());
            ErrorPage.go(404, request, response);
            return;
        }
        // try-with-resources closes the file stream even if send throws.
        try (InputStream in = new FileInputStream(file)) {
            send(response, CSource.getContentType(file.getName()), file.length(), in);
        }
    }

    private static void send(Response response, String contentType, long length, InputStream in) throws Exception {
        response.setCode(200);
        response.setContentType(contentType);
        response.setContentLength(length);
        OutputStream out = response.getOutputStream();
        in.transferTo(out);
        out.close();
    }
}
