// Stand-in for the two vendor upload servers that RegistrationWorker posts to
// (upload.vendor.example /upload/email/ and secure.vendor.example /api/userdata/), which cannot be
// reached from here. It is not the vendor's code: it keeps the "datafile" part of each POST as a
// file in the folder given as the second argument, prints a line, and answers 200; other paths
// get 404. Started by start-vendor-stub.sh, which makes its key store.
// Usage: java VendorUploadServer.java KEYSTORE OUTFOLDER

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorUploadServer {

    private static final AtomicInteger count = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        Path out = Files.createDirectories(Paths.get(args[1]));

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String data = null;
            if ("POST".equals(exchange.getRequestMethod()) && (path.equals("/upload/email/") || path.equals("/api/userdata/")))
                data = datafile(exchange);
            int status = (data == null) ? 404 : 200;
            if (data != null) {
                String name = count.incrementAndGet() + "-" + path.split("/")[2] + ".xml";
                Files.writeString(out.resolve(name), data);
                System.out.println("Received " + path + " from " + exchange.getRequestHeaders().getFirst("Host") + ": " + name + " " + data);
            }
            byte[] body = (status == 200 ? "OK" : "Not found").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Vendor upload stand-in listening on https://127.0.0.1:443, keeping uploads in " + out);
    }

    /** The content of the multipart part named datafile, null when there is none. */
    private static String datafile(HttpExchange exchange) throws java.io.IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (type == null || !type.contains("boundary="))
            return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split > 0 && part.substring(0, split).contains("name=\"datafile\""))
                return part.substring(split + 4, part.length() - 2);
        }
        return null;
    }
}
