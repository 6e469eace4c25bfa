/*
 * Starts one WebServer for the whole class and checks page routing, the status page and path
 * parsing. dispatcherBranches covers the home page, an unknown path answered with 404, and a
 * handler exception shown as the 500 page. statusPage checks what the status page lists, and
 * pathRules pins how CNetwork splits a path into controller and action.
 */
package Site;

import static org.junit.jupiter.api.Assertions.*;

import Bamboo.Config;
import Bamboo.TestServer;
import Common.CNetwork;
import Common.CPrefs;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.simpleframework.http.parse.PathParser;

class PagesTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    @Test
    void dispatcherBranches() throws Exception {
        // The home page is recognised by its search field.
        assertTrue(TestServer.get("/").contains("name=\"search\""));
        assertEquals(200, TestServer.status());
        assertTrue(TestServer.get("/nosuchpage").contains("Page not found"));
        assertEquals(404, TestServer.status());
        // An unknown registration code makes the confirm page throw.
        assertTrue(TestServer.get("/registrationorders/photostationconfirm/?code=none").contains("Server error"));
        assertEquals(500, TestServer.status());
    }

    @Test
    void statusPage() throws Exception {
        CPrefs.setStringPref(Config.PREF_TRANSIT_STARTCODE, "T42");
        String page = TestServer.get("/status");
        assertEquals(200, TestServer.status());
        assertTrue(page.contains("127.0.0.1"));
        assertTrue(page.contains(Config.VERSION));
        // The page must show this machine's address joined to the port the test server uses.
        assertTrue(page.contains(CNetwork.getIPAddress() + ":" + TestServer.port));
        assertTrue(page.contains("T42"));
    }

    @Test
    void pathRules() {
        // An empty path maps to the Default controller, and a path with only a controller has an
        // empty action.
        assertEquals("Default", CNetwork.getController(new PathParser("/")));
        assertEquals("", CNetwork.getAction(new PathParser("/search/")));
        assertEquals("search", CNetwork.getController(new PathParser("/search/scan/")));
        assertEquals("scan", CNetwork.getAction(new PathParser("/search/scan/")));
    }
}
