/*
 * Starts the whole program through Bamboo.main and checks the terms-of-use gate and the preference
 * rules. When the stored terms preference equals Config.VERSION, the status page is served right
 * after main. When it holds another value, pressing Accept in the terms window stores the version
 * and the server then answers. After each test, Bamboo.ws is stopped if set, every window is
 * disposed and Bamboo.sw is cleared, so the next test starts fresh.
 */
package Bamboo;

import static org.junit.jupiter.api.Assertions.*;

import Common.CPrefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartTest {

    @AfterEach
    void closeWindows() throws Exception {
        // Skips the stop when no server object exists, as in preferenceRules.
        if (Bamboo.ws != null)
            Bamboo.ws.stop();
        // Disposal runs on the event thread, and invokeAndWait waits for it to finish before the
        // next test begins.
        SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
        Bamboo.sw = null;
    }

    @Test
    void acceptedTermsStartTheServer() throws Exception {
        CPrefs.setStringPref(Config.PREF_TERMSOFUSE, Config.VERSION);
        TestServer.usePort();
        Bamboo.main(new String[0]);
        assertTrue(TestServer.get("/status").contains(Config.VERSION));
        assertEquals(200, TestServer.status());
        assertTrue(Bamboo.serverRunning);
    }

    @Test
    void acceptStoresTheVersionAndStarts() throws Exception {
        CPrefs.setStringPref(Config.PREF_TERMSOFUSE, "2.0");
        TestServer.usePort();
        Bamboo.main(new String[0]);
        // Before Accept is pressed, Bamboo.sw is still null.
        assertNull(Bamboo.sw);
        SwingUtilities.invokeAndWait(() -> find(Bamboo.tou, "Accept").doClick());
        assertEquals(Config.VERSION, CPrefs.getStringPref(Config.PREF_TERMSOFUSE));
        assertNotNull(Bamboo.sw);
        TestServer.get("/status");
        assertEquals(200, TestServer.status());
    }

    @Test
    void preferenceRules() throws Exception {
        // Removing the key first makes the unset case independent of earlier runs, since
        // Preferences persist between JVMs.
        Preferences.userRoot().node(Config.PREF_LOC).remove("testflag");
        assertEquals(Config.PREF_NOTSET, CPrefs.getStringPref("testflag"));
        assertFalse(CPrefs.getBooleanPref("testflag"));
        // Only "true" in any case reads as true: TRUE passes, yes does not, and an unset key gives
        // false.
        CPrefs.setStringPref("testflag", "TRUE");
        assertTrue(CPrefs.getBooleanPref("testflag"));
        CPrefs.setStringPref("testflag", "yes");
        assertFalse(CPrefs.getBooleanPref("testflag"));
    }

    /**
     * Searches nested containers depth first and returns the first button whose text matches
     * exactly, or null if there is none.
     */
    private static JButton find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText()))
                return (JButton) child;
            if (child instanceof Container && find((Container) child, text) != null)
                return find((Container) child, text);
        }
        return null;
    }
}
