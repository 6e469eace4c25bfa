/*
 * Runs CNetwork.sendPostRequest against a local JDK HttpServer. The server records the
 * Content-Type and body it receives and answers 500 on /fail/ and 200 elsewhere. The checks cover
 * the multipart encoding of one upload part, the status and body coming back for both outcomes,
 * and the result when nothing listens on the port.
 */
package Common;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class CNetworkTest {

    @Test
    void sendPostRequestStatuses() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Array slots let the handler lambda, which runs on the server's thread, hand values back,
        // since locals captured by a lambda must be effectively final.
        String[] received = new String[2];
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestHeaders().getFirst("Content-Type");
            received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = exchange.getRequestURI().getPath().equals("/fail/") ? 500 : 200;
            byte[] body = ("answer " + status).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        TEPUploadString us = new TEPUploadString();
        us.data = "<data>x</data>";
        us.field = "datafile";
        us.filename = "data.xml";
        RequestObject sro = new RequestObject();
        try {
            sro.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload/";
            RequestObject rro = CNetwork.sendPostRequest(sro, List.of(us));
            assertEquals(200, rro.statusCode);
            assertEquals("answer 200", rro.response);
            // The part must carry both the field name and the filename in its disposition line,
            // with the data between a blank line and the next boundary.
            assertTrue(received[0].startsWith("multipart/form-data; boundary="));
            assertTrue(received[1].contains("name=\"datafile\"; filename=\"data.xml\"\r\n"));
            assertTrue(received[1].contains("\r\n\r\n<data>x</data>\r\n--"));

            sro.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fail/";
            rro = CNetwork.sendPostRequest(sro, List.of(us));
            // A 500 comes back as a status and a body, not as an exception.
            assertEquals(500, rro.statusCode);
            assertEquals("answer 500", rro.response);
        } finally {
            server.stop(0);
        }
        int closed;
        // Binding port 0 and closing the socket gives a port that was free a moment ago, so the
        // request most likely finds no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        sro.url = "http://127.0.0.1:" + closed + "/upload/";
        RequestObject rro = CNetwork.sendPostRequest(sro, List.of(us));
        // Only the status is checked: it must be neither success nor the server's 500, since no
        // server answered.
        assertTrue(rro.statusCode != 200 && rro.statusCode != 500);
    }
}
