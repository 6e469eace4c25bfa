/*
 * Tests photo search, image serving, marking and the optional search features against the test
 * server, using a temporary folder as the search folder. start writes three photos: one in a
 * subfolder, one at the top and one in the folder named for the current date, then turns the
 * optional features off and starts the server. The server and preferences are shared by all tests,
 * so each test sets licensevalid itself, and any option it switches on is switched back off right
 * after the request that needs it.
 */
package Site;

import static org.junit.jupiter.api.Assertions.*;

import Bamboo.TestServer;
import Common.CFile;
import Common.CPrefs;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchTest {

    @TempDir
    static Path photos;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(photos.resolve("sub"));
        // searchOptions relies on abc_today.jpg being the only match in this date folder.
        Files.createDirectories(photos.resolve(CFile.currentDateFolder()));
        Files.write(photos.resolve("sub/ABC_1.jpg"), new byte[] {1, 2, 3});
        Files.write(photos.resolve("xyz_2.png"), new byte[] {4});
        Files.write(photos.resolve(CFile.currentDateFolder() + "/abc_today.jpg"), new byte[] {5});
        CPrefs.setStringPref("searchfolder", photos.toString());
        CPrefs.setStringPref("searchtoday", "false");
        CPrefs.setStringPref("packages", "false");
        CPrefs.setStringPref("shoppingcart", "false");
        TestServer.start();
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    @Test
    void searchJob() throws Exception {
        CPrefs.setStringPref("licensevalid", "false");
        // With licensevalid false, the search is expected to answer 401.
        TestServer.get("/search/?search=abc");
        assertEquals(401, TestServer.status());

        CPrefs.setStringPref("licensevalid", "true");
        // Terms are comma separated and matched without regard to case: abc finds ABC_1.jpg and
        // abc_today.jpg, XYZ finds xyz_2.png; the subfolder file is linked with its slash encoded
        // as %2F.
        String page = TestServer.get("/search/?search=abc,XYZ");
        assertEquals(200, TestServer.status());
        assertTrue(page.contains("filename=sub%2FABC_1.jpg") && page.contains("xyz_2.png") && page.contains("abc_today.jpg"));
        assertTrue(page.contains("var imagelist = ["));

        // The body must equal the three bytes 1, 2, 3 written in start, and the content type must
        // follow the .jpg extension.
        assertEquals("\1\2\3", TestServer.get("/images/image/ABC_1.jpg?filename=sub%2FABC_1.jpg"));
        assertEquals("image/jpeg", TestServer.last.getContentType());
        TestServer.get("/images/image/none.jpg?filename=none.jpg");
        assertEquals(404, TestServer.status());

        assertTrue(TestServer.get("/search/?search=nobody").contains("No photos found"));
        TestServer.get("/search/");
        // A search request with no search parameter is expected to answer 400.
        assertEquals(400, TestServer.status());
        assertTrue(TestServer.get("/search/scan/?search=abc").contains("'/search/?search=abc,[code]'"));
    }

    @Test
    void concurrentSearchesKeepTheirOwnResults() throws Exception {
        CPrefs.setStringPref("licensevalid", "true");
        // 40 requests run on 8 threads and alternate terms, so even indexes search abc_1 and odd
        // ones search xyz.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<String>> pages = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            URL url = new URL("http://localhost:" + TestServer.port + "/search/?search=" + ((i % 2 == 0) ? "abc_1" : "xyz"));
            pages.add(pool.submit(() -> new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8)));
        }
        for (int i = 0; i < pages.size(); i++) {
            String page = pages.get(i).get();
            // imagelist must hold exactly one quoted number, so each page lists one photo; (?s)
            // lets .* match across newlines.
            assertTrue(page.matches("(?s).*var imagelist = \\[\"\\d+\"\\].*"));
            // An even page must show only ABC_1.jpg and an odd page only xyz_2.png; a page showing
            // the other request's result fails here.
            assertEquals(i % 2 == 0, page.contains("ABC_1.jpg"));
            assertEquals(i % 2 != 0, page.contains("xyz_2.png"));
        }
        pool.shutdown();
    }

    @Test
    void markingAPhoto() throws Exception {
        CPrefs.setStringPref("licensevalid", "true");
        // A data file beside xyz_2.png already holds a crop element; the check further down
        // requires marking to keep it.
        Files.writeString(photos.resolve("xyz_2.xml"), "<data><crop>4x6</crop></data>");
        assertTrue(TestServer.get("/search/?search=abc,xyz").contains("\"markImage('xyz_2.png'"));
        TestServer.get("/images/flag-on.png");
        assertEquals("image/png", TestServer.last.getContentType());

        // The mark page answers "true", and the subfolder file is given with its slash encoded.
        assertEquals("true", TestServer.get("/mark/?filename=sub%2FABC_1.jpg&marked=true"));
        assertEquals("true", TestServer.get("/mark/?filename=xyz_2.png&marked=true"));
        String page = TestServer.get("/search/?search=abc,xyz");
        // Once marked, each photo offers unmarkImage, with the path shown unencoded.
        assertTrue(page.contains("unmarkImage('sub/ABC_1.jpg'") && page.contains("unmarkImage('xyz_2.png'"));
        assertTrue(Files.readString(photos.resolve("xyz_2.xml")).contains("<crop>4x6</crop>"));

        TestServer.get("/mark/?filename=xyz_2.png&marked=false");
        assertTrue(TestServer.get("/search/?search=xyz").contains("\"markImage('xyz_2.png'"));
    }

    @Test
    void searchOptions() throws Exception {
        CPrefs.setStringPref("licensevalid", "true");
        CPrefs.setStringPref("searchtoday", "true");
        // searchtoday is reset before the assertions so a failing check cannot leave it on; only
        // the date folder's match may appear.
        String page = TestServer.get("/search/?search=abc");
        CPrefs.setStringPref("searchtoday", "false");
        assertTrue(page.contains("abc_today.jpg"));
        assertFalse(page.contains("ABC_1.jpg"));

        // resolveSibling places the products folder beside the temporary folder, not inside it.
        Path product = Files.createDirectories(photos.resolveSibling("products").resolve("mug"));
        Files.writeString(product.resolve("product.xml"), "<product><plucode>M1</plucode><productid>7</productid>"
            + "<name>Mug</name><price>12.5</price><icon>mug.png</icon></product>");
        Files.write(product.resolve("mug.png"), new byte[] {9});
        // productsfolder points at the products folder, the parent of mug.
        CPrefs.setStringPref("productsfolder", product.getParent().toString());
        CPrefs.setStringPref("packages", "true");
        CPrefs.setStringPref("shoppingcart", "true");
        CPrefs.setStringPref("releasecode", "staff42");
        page = TestServer.get("/search/?search=xyz");
        CPrefs.setStringPref("releasecode", "");
        CPrefs.setStringPref("packages", "false");
        CPrefs.setStringPref("shoppingcart", "false");
        assertTrue(page.contains("Mug") && page.contains("$12.50"));
        // The page must offer the release code field without showing the configured code itself.
        assertTrue(page.contains("id=\"checkoutform\"") && page.contains("id=\"releasecode\"") && !page.contains("staff42"));
        // The body "\t" is the single byte 9 written to mug.png, and the slashes in the folder
        // path are encoded as %2F.
        assertEquals("\t", TestServer.get("/images/product/?file=mug.png&folder=" + product.toString().replace("/", "%2F")));
    }
}
