/*
 * Handles the /products/ actions behind a license check, keeping each kiosk's cart as one print
 * xml file per item in a folder named after the caller's IP address. getPrint turns the query into
 * a TEPrint, and print and addtocart both serialize it with CXml, into the prints folder or the
 * cart folder. getCartItems reads the cart files back in name order, and listCart renders them
 * with a total. checkout copies every cart file into the prints folder under one shared code,
 * writes a cart summary and an optional shipping file, then deletes the cart files.
 */
package Site;

import Bamboo.Config;

import Common.CFile;
import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;
import Common.CProducts;
import Common.CSource;
import Common.CXml;
import Common.TEPCartItem;
import Common.TEPShipping;
import Common.TEPrint;
import Common.TEProduct;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

/**
 * The product tools of the search page. print saves a print in the prints folder; addtocart keeps
 * it in the caller's cart; cart lists the cart; checkout sends the cart to the prints folder. A
 * print is asked for with filename (the photo's path in the search folder), productid, quantity,
 * text and zindex (the product's textbox layer).
 */
public class Products {

    public static void go(Request request, Response response) {
        // Every action first needs the licensevalid preference; without it the caller gets 401
        // before the cart folder is even named.
        if (!CPrefs.getBooleanPref("licensevalid")) {
            ErrorPage.go(401, request, response);
            return;
        }
        // The action is lowercased, so /products/AddToCart/ reaches the same case as addtocart.
        String action = CNetwork.getAction(request.getPath()).toLowerCase();
        // One cart per kiosk, kept under the caller's address so that it lasts across searches.
        File cart = new File(Config.DEFAULT_CART_FOLDER + request.getClientAddress().getAddress().getHostAddress());

        switch (action) {
            case "print":
                TEPrint print = getPrint(request);
                // The body sent back is the new print id, which is also the saved file's name
                // without .xml.
                CXml.saveDataFile(getPrintsFolder() + print.printid + ".xml", CXml.generatePrintXML(print));
                CNetwork.send(response, print.printid, 200);
            break;

            case "addtocart":
                TEPrint item = getPrint(request);
                CXml.saveDataFile(new File(cart, item.printid + ".xml").getPath(), CXml.generatePrintXML(item));
                // The reply is the cart's item count after the add, counted by rereading the
                // folder, for example "1" and then "2" for two adds.
                CNetwork.send(response, String.valueOf(getCartItems(cart).size()), 200);
            break;

            case "cart":
                CNetwork.send(response, listCart(getCartItems(cart)), 200);
            break;

            case "checkout":
                // The release code is checked here, so the page never holds it.
                String releasecode = CPrefs.getStringPref("releasecode");
                // The code is enforced only when the preference holds at least two characters and
                // is not the unset marker. The query's releasecode must then match exactly, case
                // included, or the caller gets 403 and nothing is written.
                if (releasecode.length() > 1 && !releasecode.equalsIgnoreCase(Config.PREF_NOTSET)
                        && !releasecode.equals(CNetwork.getQuery("releasecode", request))) {
                    CNetwork.send(response, "The release code is not correct.", 403);
                    break;
                }
                DefaultListModel<TEPCartItem> items = getCartItems(cart);
                // An empty cart answers 200 with a message and writes no files.
                if (items.size() < 1) {
                    CNetwork.send(response, "Your cart is empty.", 200);
                    break;
                }
                // Every file of one checkout is named with the same new code.
                String prints = getPrintsFolder() + CNetwork.generateUniqueCode();
                // Each item's cart file is copied as-is to CODE-PRINTID.xml in the prints folder,
                // logged as an order, then deleted, so a repeated checkout sees an empty cart.
                for (int i = 0; i < items.size(); i++) {
                    File file = new File(cart, items.get(i).printid + ".xml");
                    CXml.saveDataFile(prints + "-" + items.get(i).printid + ".xml", CFile.getFileContents(file.getPath()));
                    CLog.logOrder(items.get(i));
                    file.delete();
                }
                String name = CNetwork.getQuery("cartname", request);
                // The summary lists all items under the given cart name; a missing cartname
                // becomes an empty name.
                CXml.saveDataFile(prints + "-cart.xml", CXml.generateTEPCartXML(items, (name == null) ? "" : name));
                String shippingname = CNetwork.getQuery("shippingname", request);
                // A shipping file is written only when shippingname has non-blank text; the other
                // shipping fields are stored as sent.
                if (shippingname != null && shippingname.trim().length() > 0) {
                    TEPShipping ship = new TEPShipping();
                    ship.name = shippingname;
                    ship.address = CNetwork.getQuery("shippingstreet", request);
                    ship.city = CNetwork.getQuery("shippingcity", request);
                    ship.state = CNetwork.getQuery("shippingstate", request);
                    ship.zip = CNetwork.getQuery("shippingzip", request);
                    ship.email = CNetwork.getQuery("shippingemail", request);
                    ship.phone = CNetwork.getQuery("shippingphone", request);
                    CXml.saveDataFile(prints + "-shipping.xml", CXml.generateTEPShipXML(ship));
                }
                CNetwork.send(response, "Your order was sent.", 200);
            break;

            default:
                // Any other action, such as an empty one, gets the 404 page.
                ErrorPage.go(404, request, response);
            break;
        }
    }

    /**
     * Builds a TEPrint from the query with a fresh unique id, looking the product up by productid
     * among CProducts.getProducts. When no product matches, product stays null.
     */
    private static TEPrint getPrint(Request request) {
        String filename = CNetwork.getQuery("filename", request);
        String productid = CNetwork.getQuery("productid", request);
        TEPrint print = new TEPrint();
        print.printid = CNetwork.generateUniqueCode();
        DefaultListModel<TEProduct> products = CProducts.getProducts();
        for (int i = 0; i < products.size(); i++) {
            // There is no break, so if two products share an id, the later one wins.
            if (productid.equals(products.get(i).productid))
                print.product = products.get(i);
        }
        // Integer.parseInt throws on a missing or non-numeric quantity.
        print.quantity = Integer.parseInt(CNetwork.getQuery("quantity", request));
        print.imagepath = filename;
        print.text = CNetwork.getQuery("text", request);
        print.textlayerzindex = CNetwork.getQuery("zindex", request);
        // A print from this page names a single file. searchBase is the search folder with a
        // trailing separator, and generatePrintXML prefixes it to each path, as CXmlTest shows.
        print.filepaths = List.of(filename);
        print.searchBase = CPrefs.getStringPref("searchfolder") + File.separator;
        // This is the same adjust xml path that Mark writes to, so a photo's mark and adjustments
        // are carried into the print.
        String adjust = CXml.getAdjustXMLFilepath(filename);
        if (new File(adjust).exists())
            print.adjust = CXml.getXMLDocument(CFile.getFileContents(adjust));
        return print;
    }

    private static String getPrintsFolder() {
        // Uses the prints-folder preference, or the default when it is unset, and always ends in a
        // separator so callers can append a file name.
        return CPrefs.getStringPref(Config.PREF_PRINTSFOLDER, Config.DEFAULT_PRINTS_FOLDER) + File.separator;
    }

    /**
     * The cart's items, read back from the print xml that addtocart kept for each.
     */
    private static DefaultListModel<TEPCartItem> getCartItems(File cart) {
        DefaultListModel<TEPCartItem> items = new DefaultListModel<TEPCartItem>();
        // listFiles returns null when the cart folder does not exist yet, that is before the first
        // add, and that gives an empty list.
        File[] files = cart.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null)
            return items;
        // Sorting by file name fixes the item order, since listFiles guarantees none.
        Arrays.sort(files);
        for (File file : files) {
            String xml = CFile.getFileContents(file.getPath());
            TEPCartItem item = new TEPCartItem();
            item.printid = CXml.parseXMLString(xml, "printid", 0);
            item.plucode = CXml.parseXMLString(xml, "plucode", 0);
            item.imagepath = CXml.parseXMLString(xml, "imagepath", 0);
            // Each cart file must hold numeric quantity, price and shipping elements, or parsing
            // throws. product is set true because every cart entry here is a product print.
            item.quantity = Integer.parseInt(CXml.parseXMLString(xml, "quantity", 0));
            item.unitprice = Double.parseDouble(CXml.parseXMLString(xml, "price", 0));
            item.shipping = Double.parseDouble(CXml.parseXMLString(xml, "shipping", 0));
            item.product = true;
            items.addElement(item);
        }
        return items;
    }

    /**
     * The cart's items and total for the Checkout panel; a "cartshipping" element tells the page
     * to ask for the shipping address.
     */
    private static String listCart(DefaultListModel<TEPCartItem> items) {
        if (items.size() < 1)
            return "<div class=\"productInfo\">Your cart is empty.</div>";
        // "#0.00" gives two decimals and at least one integer digit, for example 12.5 as 12.50 and
        // 0.5 as 0.50.
        NumberFormat priceFormatter = new DecimalFormat("#0.00");
        String s = "";
        double total = 0;
        boolean shipping = false;
        for (int i = 0; i < items.size(); i++) {
            TEPCartItem item = items.get(i);
            s += "<div class=\"productInfo\">" + item.plucode + " x " + item.quantity + " @ $" + priceFormatter.format(item.unitprice);
            if (item.shipping > 0)
                s += " + $" + priceFormatter.format(item.shipping) + " shipping";
            s += " (" + CSource.getFilename(item.imagepath) + ")</div>";
            // Each line adds quantity times unit price plus that item's shipping. For example,
            // ProductsTest's mug at 12.5 has shipping 8.0 for quantity 2 and 6.5 for quantity 1,
            // giving 25 + 8 + 12.5 + 6.5 = 52.00.
            total += item.quantity * item.unitprice + item.shipping;
            // One item with shipping above zero is enough to add the cartshipping marker.
            shipping = shipping || item.shipping > 0;
        }
        s += "<div class=\"productToolTitle\">Total: $" + priceFormatter.format(total) + "</div>";
        if (shipping)
            s += "<div id=\"cartshipping\"></div>";
        return s;
    }
}
