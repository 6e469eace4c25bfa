/*
 * Tests folder scanning and product loading, each test in a fresh temporary folder.
 * searchFolderRules shows how CFile.searchFolder matches comma-separated codes against files in a
 * tree. productsFromFolders shows CProducts.getProducts reading one product.xml per subfolder of
 * the productsfolder preference into TEProduct objects.
 */
package Common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CFileTest {

    @TempDir
    Path dir;

    @Test
    void searchFolderRules() throws Exception {
        Files.createDirectories(dir.resolve("b/c"));
        for (String name : new String[] {"b/c/Code1_x.JPG", "a_code1.mp4", "a_code1.mp4.jpg", "code2.mp4.jpg", "code1.xml", "code1.txt", "code2.png", "other.jpg"})
            Files.write(dir.resolve(name), new byte[] {0});
        DefaultListModel<String> found = CFile.searchFolder(dir.toString(), " CODE1, ,code2");
        // The expected list bears out the rules. Codes are trimmed, blank ones are skipped, and
        // they match in any case anywhere in a name. Subfolders are searched and returned as
        // relative paths in sorted order. .xml, .txt and non-matching files are left out, and a
        // .mp4.jpg appears only when its .mp4 is absent.
        assertEquals(Arrays.asList("a_code1.mp4", "b/c/Code1_x.JPG", "code2.mp4.jpg", "code2.png"), Arrays.asList(found.toArray()));
        // A missing folder and a query of only commas and spaces both give an empty list.
        assertEquals(0, CFile.searchFolder(dir.resolve("missing").toString(), "code1").size());
        assertEquals(0, CFile.searchFolder(dir.toString(), ", ").size());
    }

    @Test
    void productsFromFolders() throws Exception {
        Files.createDirectories(dir.resolve("empty"));
        Files.createDirectories(dir.resolve("b"));
        Files.createDirectories(dir.resolve("a"));
        Files.writeString(dir.resolve("b/product.xml"), "<product><productid>2</productid><price>3</price></product>");
        Files.writeString(dir.resolve("a/product.xml"), "<product><productid>1</productid><price>5.5</price><price>4</price>"
            + "<baseshipping>2</baseshipping><landscape><width>600</width><height>400</height>"
            + "<layer><type>textbox</type><prompt>Name</prompt><zindex>3</zindex><width>90</width></layer></landscape></product>");
        CPrefs.setStringPref("productsfolder", dir.toString());
        DefaultListModel<TEProduct> products = CProducts.getProducts();
        // Products come back in folder-name order, a before b, although b was created first, and
        // the empty folder without a product.xml adds none.
        assertEquals(2, products.size());
        TEProduct a = products.get(0);
        assertEquals("1", a.productid);
        assertEquals(dir.resolve("a").toString(), a.productfolder);
        // Every price element is kept in order, so index 1 is the second price, 4.
        assertEquals(4.0, a.price.get(1).price);
        assertEquals(2.0f, a.baseshipping);
        assertEquals(600, a.landscape.width);
        assertEquals("Name", a.landscape.layer.get(0).prompt);
        assertEquals(90, a.landscape.layer.get(0).width);
        // A product with no portrait element still has one, with width 0, and product b with no
        // layers has an empty layer list rather than null.
        assertEquals(0, a.portrait.width);
        assertEquals("2", products.get(1).productid);
        assertEquals(0, products.get(1).landscape.layer.size());
    }
}
