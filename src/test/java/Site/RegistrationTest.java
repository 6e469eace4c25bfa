/*
 * Runs the registration order pages of a running test server end to end and checks the
 * confirmation page, the registration file and the database records each request leaves behind.
 * start writes two package group XML files into the configured group folder before starting the
 * server, and stop shuts the server down after all tests. Each test posts a form built by form to
 * the save page, using a freshly generated code so its order can be told apart from those of the
 * other tests sharing the same file and database. orderFlow then walks one order through the photo
 * station, POS and cancel pages, checking its status after each.
 */
package Site;

import static org.junit.jupiter.api.Assertions.*;

import Bamboo.Config;
import Bamboo.TestServer;
import Common.CDatabase;
import Common.CNetwork;
import Common.TEPReg;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RegistrationTest {

    @BeforeAll
    static void start() throws Exception {
        // createDirectories returns the path whether or not the folder already exists, so both
        // group files are written into the configured folder either way.
        Path groups = Files.createDirectories(Paths.get(Config.DEFAULT_REGISTRATION_GROUP_PACKAGES_FOLDER));
        // Package P1 costs 10 and its addon A1 costs 5.5, which is where the expected 15.5 total
        // in orderFlow comes from.
        Files.writeString(groups.resolve("prints.xml"), "<group><name>Big Prints</name><package><code>P1</code><title>Prints</title>"
            + "<price>10</price><addon><plucode>A1</plucode><name>Frame</name><price>5.5</price></addon></package></group>");
        Files.writeString(groups.resolve("digital.xml"), "<group><name>Digital</name><package><code>D1</code><title>Files</title>"
            + "<price>20</price></package></group>");
        TestServer.start();
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    /**
     * Addons are sent as package:addon pairs such as "P1:A1", and an empty string means nothing
     * was ordered; LinkedHashMap keeps the fields in the order they are put.
     */
    private static Map<String, String> form(String code, String packages, String addons) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("code", code);
        f.put("firstname", "Ann");
        f.put("email", "ann@example.com");
        f.put("orderedpackages", packages);
        f.put("orderedaddons", addons);
        return f;
    }

    @Test
    void orderFlow() throws Exception {
        String page = TestServer.get("/registrationorders/");
        // The group name shows up with its space turned into a hyphen, and the addon button id
        // joins the package and addon codes.
        assertTrue(page.contains("Big-Prints_group") && page.contains("Digital") && page.contains("P1A1_button"));
        assertTrue(page.contains("action=\"/registrationorders/save/\""));

        String code = CNetwork.generateCode(10);
        page = TestServer.request("/registrationorders/save/", form(code, "P1", "P1:A1"));
        // Traced: 10 for P1 plus 5.5 for Frame gives the expected total of $15.5.
        assertTrue(page.contains("Code: " + code) && page.contains("Prints ($10.0)") && page.contains("Frame ($5.5)"));
        assertTrue(page.contains("Total: $15.5"));
        // The file must start with a header row, and this order's row must follow the same
        // code,email,firstname column order.
        assertTrue(Files.readString(Paths.get(Config.DEFAULT_REGISTRATION_PATH + Config.DEFAULT_REGISTRATION_FILE))
            .startsWith("code,email,firstname"));
        assertTrue(Files.readString(Paths.get(Config.DEFAULT_REGISTRATION_PATH + Config.DEFAULT_REGISTRATION_FILE))
            .contains(code + ",ann@example.com,Ann"));
        TEPReg reg = CDatabase.getRegistration(code);
        assertEquals("Ann", reg.name);
        // Status values expected along the flow: 0 after saving, 1 after the photo station data is
        // fetched, 2 after the POS data, and 9 after cancelling.
        assertEquals(0, CDatabase.getRegistrationOrder(reg.regid).orderstatus);

        assertTrue(TestServer.get("/registrationorders/photostationlist/").contains("?code=" + code));
        // The order only appears in the list; it is fetching its data that is expected to set
        // status 1 and send the code and email back as PhotoTouch response headers.
        TestServer.get("/registrationorders/photostationdata/?code=" + code);
        assertEquals(code, TestServer.last.getHeaderField("PhotoTouch-Code"));
        assertEquals("ann@example.com", TestServer.last.getHeaderField("PhotoTouch-Email"));
        assertEquals(1, CDatabase.getRegistrationOrder(reg.regid).orderstatus);
        assertTrue(TestServer.get("/registrationorders/poslist/").contains("?code=" + code));
        TestServer.get("/registrationorders/posdata/?code=" + code);
        assertEquals(2, CDatabase.getRegistrationOrder(reg.regid).orderstatus);
        // Once the order reaches status 2 it must no longer appear in the POS list.
        assertFalse(TestServer.get("/registrationorders/poslist/").contains("?code=" + code));

        TestServer.get("/registrationorders/cancel/?code=" + code);
        assertEquals(9, CDatabase.getRegistrationOrder(reg.regid).orderstatus);
    }

    @Test
    void orderWithoutAddonIsConfirmed() throws Exception {
        // D1 alone costs 20 with no addons, so the total is $20.0.
        String page = TestServer.request("/registrationorders/save/", form(CNetwork.generateCode(10), "D1", ""));
        assertTrue(page.contains("Total: $20.0"));
        assertFalse(page.contains("There was an error"));
    }

    @Test
    void orderWithoutPackageIsConfirmedAndListed() throws Exception {
        String code = CNetwork.generateCode(10);
        // An order with neither packages nor addons still saves with a $0.0 total, and must still
        // reach the POS list after the photo station steps.
        String page = TestServer.request("/registrationorders/save/", form(code, "", ""));
        assertTrue(page.contains("Total: $0.0"));
        assertFalse(page.contains("There was an error"));
        TestServer.get("/registrationorders/photostationconfirm/?code=" + code);
        assertEquals(200, TestServer.status());
        TestServer.get("/registrationorders/photostationdata/?code=" + code);
        assertTrue(TestServer.get("/registrationorders/poslist/").contains("?code=" + code));
    }

    @Test
    void postWithoutFirstnameShowsTheError() throws Exception {
        Map<String, String> f = form(CNetwork.generateCode(10), "D1", "");
        f.remove("firstname");
        // Dropping the firstname field must bring up the save error page rather than a
        // confirmation.
        assertTrue(TestServer.request("/registrationorders/save/", f).contains("There was an error saving"));
    }
}
