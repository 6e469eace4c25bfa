/*
 * Drives the /products/ actions end to end through a running WebServer. The search, products,
 * prints and log folders all sit in one temporary folder shared by the class. The only product is
 * a mug with id 7, price 12.5, base shipping 5 and per-item shipping 1.5. printIsSaved reads back
 * the saved print, and cartAddAndCheckout fills the cart, checks the release-code gate and
 * inspects each file that checkout writes.
 */
package Site;

import static org.junit.jupiter.api.Assertions.*;

import Bamboo.TestServer;
import Common.CLog;
import Common.CPrefs;
import Common.CXml;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProductsTest {

    @TempDir
    static Path dir;

    /**
     * %2F and + decode to sub/a b.jpg and Happy day, so the results show that the query is decoded
     * before use.
     */
    static final String MUG = "?filename=sub%2Fa+b.jpg&productid=7&quantity=2&text=Happy+day&zindex=2";

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("photos/sub"));
        Files.write(dir.resolve("photos/sub/a b.jpg"), new byte[] {1});
        Path mug = Files.createDirectories(dir.resolve("products/mug"));
        Files.writeString(mug.resolve("product.xml"), "<product><plucode>M1</plucode><productid>7</productid><name>Mug</name>"
            + "<price>12.5</price><baseshipping>5</baseshipping><itemshipping>1.5</itemshipping></product>");
        CPrefs.setStringPref("searchfolder", dir.resolve("photos").toString());
        CPrefs.setStringPref("productsfolder", dir.resolve("products").toString());
        CPrefs.setStringPref("printsfolder", dir.resolve("prints").toString());
        // licensevalid must be true, or every /products/ call answers 401.
        CPrefs.setStringPref("licensevalid", "true");
        CLog.setLogFolder(dir.resolve("log") + File.separator);
        TestServer.start();
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    @Test
    void printIsSaved() throws Exception {
        // The response body is the print id, which names the file in the prints folder.
        String xml = Files.readString(dir.resolve("prints/" + TestServer.get("/products/print/" + MUG) + ".xml"));
        assertEquals("M1", CXml.parseXMLString(xml, "plucode", 0));
        assertEquals("2", CXml.parseXMLString(xml, "quantity", 0));
        assertEquals("Happy day", CXml.parseXMLString(xml, "text", 0));
        assertEquals("2", CXml.parseXMLString(xml, "textlayerzindex", 0));
        assertEquals("12.5", CXml.parseXMLString(xml, "price", 0));
        // Shipping for two mugs is 5 + 1.5 × 2 = 8.0.
        assertEquals("8.0", CXml.parseXMLString(xml, "shipping", 0));
        // filepath joins the search folder and the decoded relative path.
        assertEquals(dir.resolve("photos/sub/a b.jpg").toString(), CXml.parseXMLString(xml, "filepath", 0));
    }

    @Test
    void cartAddAndCheckout() throws Exception {
        CPrefs.setStringPref("releasecode", "staff42");
        // The cart lives in Config's cart folder, not the temporary folder, so it must be empty
        // when this starts; each add answers with the new cart size.
        assertEquals("1", TestServer.get("/products/addtocart/" + MUG));
        assertEquals("2", TestServer.get("/products/addtocart/?filename=sub%2Fa+b.jpg&productid=7&quantity=1&text=&zindex="));
        String cart = TestServer.get("/products/cart/");
        // The total is 2 × 12.5 + 8.0 + 1 × 12.5 + 6.5 = 52.00, and any item with shipping adds
        // the cartshipping marker.
        assertTrue(cart.contains("Total: $52.00") && cart.contains("id=\"cartshipping\""));

        // A wrong code is rejected with 403 before the cart is read, so both items are still there
        // for the next call.
        TestServer.get("/products/checkout/?cartname=Ann&releasecode=wrong");
        assertEquals(403, TestServer.status());
        // %26 decodes to &, so the cart name Ann & Lee must survive XML encoding, as the read-back
        // below shows.
        assertEquals("Your order was sent.", TestServer.get("/products/checkout/?cartname=Ann+%26+Lee&releasecode=staff42&shippingname=Ann+Lee"
            + "&shippingstreet=1+Main+St&shippingcity=Town&shippingstate=ST&shippingzip=12345&shippingemail=&shippingphone="));
        File cartFile = dir.resolve("prints").toFile().listFiles((d, name) -> name.endsWith("-cart.xml"))[0];
        String code = cartFile.getName().replace("-cart.xml", "");
        String cartXml = Files.readString(cartFile.toPath());
        assertEquals("2", CXml.parseXMLString(cartXml, "size", 0));
        // productitems sums the quantities of the product items: 2 + 1 = 3.
        assertEquals("3", CXml.parseXMLString(cartXml, "productitems", 0));
        assertEquals("Ann & Lee", CXml.parseXMLString(cartXml, "name", 0));
        assertEquals("1 Main St", CXml.parseXMLString(Files.readString(dir.resolve("prints/" + code + "-shipping.xml")), "address", 0));
        // Four files share the code: two print copies, the cart summary and the shipping file.
        assertEquals(4, dir.resolve("prints").toFile().list((d, name) -> name.startsWith(code + "-")).length);
        // One order line is logged per cart item, two here, in the log folder's dated Orders file.
        assertEquals(2, Files.readAllLines(dir.resolve("log/" + CLog.logFileDateString() + " Orders.txt")).size());
        assertTrue(TestServer.get("/products/cart/").contains("Your cart is empty."));
        // An empty release code turns the check off again, since the preference persists after the
        // test.
        CPrefs.setStringPref("releasecode", "");
    }
}
