/*
 * Keeps the port and the last connection in static fields, so status() reports the code of the
 * most recent request. usePort takes a port the OS reported free and stores it in the port
 * preference before start creates and starts the WebServer. request sends fields as multipart
 * parts with a fixed boundary, and reads the error stream for 4xx and 5xx codes so their bodies
 * are returned too.
 */
package Bamboo;

import Common.CPrefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Test helper: runs the program's WebServer on a free port and makes requests to it.
 */
public class TestServer {

    public static int port;
    public static HttpURLConnection last;

    /** Points the "serverport" preference at a free port. */
    public static void usePort() throws Exception {
        // Opening port 0 asks the OS for a free port, which is read and then released when the
        // socket closes.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        CPrefs.setStringPref(Config.PREF_PORT, String.valueOf(port));
    }

    public static void start() throws Exception {
        usePort();
        Bamboo.ws = new WebServer();
        Bamboo.ws.start();
    }

    public static void stop() {
        Bamboo.ws.stop();
    }

    /** GET (or a multipart POST when fields is given); returns the status, the body in body(). */
    public static String request(String path, Map<String, String> fields) throws Exception {
        // Returns the response body as UTF-8 text; the code comes from status().
        last = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        if (fields != null) {
            String body = "";
            for (Map.Entry<String, String> f : fields.entrySet())
                body += "--XB\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"\r\n\r\n" + f.getValue() + "\r\n";
            last.setDoOutput(true);
            last.setRequestProperty("Content-Type", "multipart/form-data; boundary=XB");
            try (OutputStream out = last.getOutputStream()) {
                out.write((body + "--XB--\r\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for codes of 400 and above, so those bodies are read from the
        // error stream instead.
        InputStream in = last.getResponseCode() >= 400 ? last.getErrorStream() : last.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    public static String get(String path) throws Exception {
        return request(path, null);
    }

    public static int status() throws Exception {
        return last.getResponseCode();
    }
}
