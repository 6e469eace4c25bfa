/*
 * Checks two CXml writers by parsing their output back with parseXMLString. printXmlRules builds a
 * TEPrint by hand and shows how generatePrintXML derives the price, shipping, notify address,
 * copied adjust elements and file paths. cartCountsProductItems shows what generateTEPCartXML
 * counts.
 */
package Common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.Test;

class CXmlTest {

    @Test
    void printXmlRules() {
        CPrefs.setStringPref("productemail", "orders@example.com");
        TEPrint print = new TEPrint();
        print.product = new TEProduct();
        print.product.plucode = "P4X6";
        print.product.price = Arrays.asList(new TEPrice(), new TEPrice());
        print.product.price.get(0).price = 7.5;
        print.product.price.get(1).price = 9;
        print.product.baseshipping = 5;
        print.product.itemshipping = 1.5f;
        print.quantity = 3;
        print.printid = "42";
        print.imagepath = "a.jpg";
        print.text = "Hi";
        print.textlayerzindex = "2";
        print.adjust = CXml.getXMLDocument("<adjust><rotate>90</rotate></adjust>");
        print.filepaths = Arrays.asList("a.jpg", "b.jpg");
        print.searchBase = "20261217/";
        String xml = CXml.generatePrintXML(print);
        // The price read at index 0 is the list's first entry, 7.5.
        assertEquals("7.5", CXml.parseXMLString(xml, "price", 0));
        // This matches base shipping plus per-item shipping times quantity: 5 + 1.5 × 3 = 9.5.
        assertEquals("9.5", CXml.parseXMLString(xml, "shipping", 0));
        // notify comes from the productemail preference set above.
        assertEquals("orders@example.com", CXml.parseXMLString(xml, "notify", 0));
        // The adjust document's elements, here rotate, are carried into the print xml.
        assertEquals("90", CXml.parseXMLString(xml, "rotate", 0));
        // Each file path is written as searchBase followed by the path, in list order.
        assertEquals("20261217/a.jpg", CXml.parseXMLString(xml, "filepath", 0));
        assertEquals("20261217/b.jpg", CXml.parseXMLString(xml, "filepath", 1));
    }

    @Test
    void cartCountsProductItems() {
        DefaultListModel<TEPCartItem> items = new DefaultListModel<>();
        for (int q = 2; q <= 3; q++) {
            TEPCartItem item = new TEPCartItem();
            item.printid = "p" + q;
            item.plucode = "P" + q;
            item.imagepath = "i.jpg";
            item.quantity = q;
            item.product = q == 2;
            items.addElement(item);
        }
        String xml = CXml.generateTEPCartXML(items, "Ann");
        assertEquals("2", CXml.parseXMLString(xml, "size", 0));
        // size counts both items, but productitems sums quantities of product items only. The
        // first item, quantity 2, is the only product, so the result is 2.
        assertEquals("2", CXml.parseXMLString(xml, "productitems", 0));
        assertEquals("p3", CXml.parseXMLString(xml, "printid", 1));
    }
}
