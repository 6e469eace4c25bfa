/*
 * Answers a search request by building one HTML page as a growing string and sending it with
 * status 200. After the license check, the scan action gets the scan page, and a missing search
 * gets a 400. Otherwise go appends, in order: the header, the product markup when packages are on,
 * one box per matching file, a script array of box ids, and then the cart, timeout and code-tab
 * extras. Every other method returns a fragment that go or imageBox appends. The static fields
 * products and productList are set in go before any box is built, are read by getImageContent and
 * getPackages, and are shared by every call, since they are static.
 */
package Site;

import Common.CFile;
import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;
import Common.CProducts;
import Common.CSource;
import Common.CXml;
import Common.TEPAR;
import Common.TEPLayer;
import Common.TEProduct;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.DefaultListModel;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Search {
    /**
     * Set from the packages preference on each call to go. When true, the full-screen view of each
     * image gets the product panel from getPackages.
     */
    private static boolean products = false;
    /**
     * Product catalog loaded in go only when products is true, so otherwise it keeps whatever an
     * earlier call left. productInfo and getPackages both treat null or empty as no products.
     */
    private static DefaultListModel <TEProduct> productList;
    
    public static void go (Request request, Response response)
    {
        String data;
        // Random 8-character code appended as v= to the image URLs of files that have an original
        // copy, so those URLs differ from one page load to the next.
        String viewCode = CNetwork.generateCode(8);
        String action = CNetwork.getAction(request.getPath());
        String search = CNetwork.getQuery("search", request);
        // Compared later with each file path, ignoring case, to open one image full-screen on
        // load.
        String view = CNetwork.getQuery("view", request);

        // license is not valid.
        if (!CPrefs.getBooleanPref("licensevalid")) {
            // The license check comes before every other branch, including scan, so an unlicensed
            // install only ever answers 401.
            ErrorPage.go(401, request, response);
            return;
        }
        
        // Scan
        if (action.equalsIgnoreCase("scan")) {
            data = CSource.getSiteSource("header.html");
            data += CSource.getSiteSource("scan.html");
            String returnURL;
            // The return URL keeps any existing search and adds the placeholder after a comma,
            // e.g. search=abc gives /search/?search=abc,[code]; with no search it is just [code].
            if (search == null)
                returnURL = "/search/?search=[code]";
            else
                returnURL = "/search/?search=" + search + ",[code]";
            // The scan page is sent here and go returns, so none of the results markup is built
            // for a scan request.
            CNetwork.sendScan(response, data, returnURL, "text/html", 200);
            return;
        }
        
        // No search, exit with error 400.
        if (search == null) {
            // Checked only after the scan branch, because a scan can start with no search yet.
            ErrorPage.go(400, request, response);
            return;
        }
        // Trimmed so surrounding spaces take no part in the folder search or in the search value
        // echoed into EDIT, REVERT, Add to Cart and Add Code.
        search = search.trim();
        
        // Get the data 
        data = CSource.getSiteSource("header.html");
        data += CSource.getSiteSource("working.html");
        
        // Search Folder
        String searchFolder = CPrefs.getStringPref("searchfolder") + File.separator;
        // The date-folder prefix, or empty when searching the whole folder; it is prepended to
        // every hit so paths handed to imageBox include the date folder.
        String searchbase = "";
        String searchPath = null;

        // Search Today Only
        if (CPrefs.getStringPref("searchtoday").equalsIgnoreCase("true")) {
            // Only the string true, in any case, limits the search to today's folder; any other
            // value searches the whole search folder.
            searchbase = CFile.currentDateFolder() + File.separator;
            searchPath = searchFolder + CFile.currentDateFolder() + File.separator;
        } else {
            searchPath = searchFolder;
        }

        // Package data
        products = CPrefs.getStringPref("packages").equalsIgnoreCase("true");

        // Build the product boxes and product file info.
        if (products) {
            // The catalog is reloaded from CProducts on every request with packages on.
            productList = CProducts.getProducts();

            data += "<div id=\"fsproductpreview\" class=\"preview\" style=\"display: none;\" onclick=\"closeProductPreview();\"></div>";
            data += Search.productInfo();
            
            // get teparlayer info, and set up the layers..
            for (int i = 0; i < productList.size(); i++) {
                // Each product gets two hidden divs, landscape and portrait, whose ids end in the
                // product id, e.g. landscapebaseproductdata7 for product 7.
                TEProduct tp = productList.getElementAt(i);
                data += "<div style=\"display: none; position: relative;\" id=\"landscapebaseproductdata" + tp.productid + "\">";
                data += getTeparLayers(tp.landscape, tp.productfolder, tp.productid);
                data += "</div>";
                data += "<div style=\"display: none; position: relative;\" id=\"portraitbaseproductdata" + tp.productid + "\">";
                data += getTeparLayers(tp.portrait, tp.productfolder, tp.productid);
                data += "</div>";
            }
        }
        
        // Scan the search path
        CLog.log("Searching for " + search + " in " + searchPath);
        DefaultListModel<String> images = CFile.searchFolder(searchPath, search);
        // Collects each box's random id in page order; imageBox appends to it, and scrollImages
        // writes it out as the script array used for stepping between images.
        DefaultListModel <String> imagelist = new DefaultListModel <String> ();
        // With no hits, no boxes or id array are written, and the no-results page takes the place
        // of search.html.
        if (images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                data += imageBox(searchbase + images.getElementAt(i), viewCode, searchFolder, search, view, imagelist);
                }
            data += scrollImages(imagelist);
            imagelist.clear();
            data += CSource.getSiteSource("search.html");
        } else
            data += CSource.getSiteSource("search-no-results.html");

        // Add the cart option
        if (CPrefs.getStringPref("shoppingcart").equalsIgnoreCase("true")) {
            // The cart is added whether or not there were hits.
            data += getCart();
        }

        // Set a timeout, if enabled
        String timeout = CPrefs.getStringPref("timeout");
        // Empty, 0 and Not Set! all mean no timeout; any other value is passed to setTimeout as
        // written.
        if (!timeout.equalsIgnoreCase("0") && timeout.length() > 0 && !timeout.equalsIgnoreCase("Not Set!"))
            data += setTimeout(timeout);

        // Add the code tab if the scanner is used
        String scanner = CNetwork.getHeader(request, "PhotoTouch-Scan");
        // The tab is added only when the header value is yes, in any case. A missing header leaves
        // scanner null and skips it.
        if (scanner != null && scanner.equalsIgnoreCase("yes")) {
            data += addCode(search);
        }

        // Finish the page
        data += CSource.getFooter();
        CNetwork.send(response, data, 200);
    }

    /**
     * Gives each file a fresh random id that ties together its thumbnail, flag, full-screen view,
     * preview and hidden filepath div in the page. The id is added to imagelist only after the
     * markup is built, so imagelist order matches box order.
     */
    private static String imageBox (String filepath, String viewCode, 
                                    String searchFolder, String search,
                                    String view, DefaultListModel <String> imagelist) {
        int id = CFile.getRandomNumber();
        // Read once and reused for both the thumbnail flag and the full-screen flag.
        boolean marked = CXml.fileMarked(filepath);

        String s = "<div class=\"imgBox\">";
        
        String contentType = CSource.getContentType(filepath);
        // Only types starting with video take the video path; everything else, including any type
        // not recognised as video, is built as an image.
        if (contentType.startsWith("video"))
            s+= getVideoContent(filepath, id, contentType, marked);
        else
            s+= getImageContent(filepath, id, contentType, marked, 
                                viewCode, searchFolder, search, view);
        
        // Closes the full-screen div the video builder leaves open, since the builders already
        // close the imgBox opened above.
        s += "</div>";
               
        imagelist.addElement(String.valueOf(id));
        return s;
    }
    
    /**
     * Builds a thumbnail video, its flag row and a full-screen player, all keyed by id. The poster
     * URL adds .jpg to both the name and the filename query, e.g. clip.mp4 gives
     * /images/image/clip.mp4.jpg?filename=clip.mp4.jpg. If encoding throws, the exception is
     * logged and the markup built so far is returned.
     */
    private static String getVideoContent (String filepath, int id, 
                                           String contentType, boolean marked) {
        String s = "";
        
        try {
            // Video
            s += "<video class=\"videoIcon\" onclick=\"";
            // The preference picks the opening function: showvideo when videofullscreen is true,
            // showimage otherwise. setVideo runs after either one.
            if (CPrefs.getStringPref("videofullscreen").equalsIgnoreCase("true"))
                s += "showvideo";
            else
                s += "showimage";
            s += "(" + id + ");setVideo(" + id + ")\" poster=\"/images/image/" + 
                  URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + 
                  ".jpg?filename=" + URLEncoder.encode(filepath, "UTF-8") + 
                  ".jpg\">";
            s += "<source src=\"/images/video/" + 
                    URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + 
                    "?filename=";
            s += URLEncoder.encode(filepath, "UTF-8");
            s += "\" type=\"" + contentType + "\">";
            s += "</video>";
            
            // Video Flag
            s += "<div class=\"imagedata\"><div class=\"flaglabel\" id=\"icon" + id + "\">";
            if (marked)    
                s += "<img src=\"/images/flag-on.png\" class=\"flagimg\" onclick=\"unmarkImage('" + filepath + "','" + id + "')\">";
            else
                s += "<img src=\"/images/flag-off.png\" class=\"flagimg\" onclick=\"markImage('" + filepath + "','" + id + "')\">";
            // The flag's container id is icon plus id, so markImage and unmarkImage can swap the
            // thumbnail flag; the full-screen flag uses full plus id from getMarked.
            s += "</div>";    
            s += CSource.getFilename(filepath);
            // The second closing div ends the imgBox opened in imageBox, so the full-screen markup
            // that follows sits beside the box, not inside it.
            s += "</div></div>";
            
            // Video Fullscreen
            s += "<div class=\"fullscreen\" id=\"" + id + "\">";
            // The full-screen div opened just above is left open here and closed by imageBox.
            s += " <div class=\"fullscreenbutton\">\n" +
                 "     <button class=\"buttonSmallLight\" onclick=\"pausevid(" + id + ");hideimage(" + id + ");\">CLOSE</button>\n" +
                 " </div>";
            s += "<video class=\"fullscreenvideo\" id=\"video" + id + "\" controls poster=\"/images/image/" + 
                    URLEncoder.encode(CSource.getFilename(filepath), "UTF-8")
                    + ".jpg?filename=" + 
                 URLEncoder.encode(filepath, "UTF-8") + ".jpg\">";
            s += "<source src=\"/images/video/" + 
                    URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + 
                    "?filename=";
            s += URLEncoder.encode(filepath, "UTF-8");
            s += "\" type=\"" + contentType + "\">";
            s += "</video>";

            s += getMarked(filepath, id, marked);            

        } catch (UnsupportedEncodingException ex) {
            CLog.logStackTrace(ex);
        }
        return s;
    }
    
    /**
     * Builds the thumbnail, its flag row, a full-screen view (with the product panel when products
     * is true), a click-to-close preview and a hidden div holding the URL-encoded path. Every
     * image URL of a file with an original copy gets &v=viewCode. When filepath equals the view
     * query, ignoring case, a script is appended that opens this image at once.
     */
    private static String getImageContent (String filepath, int id, 
                                           String contentType, boolean marked,
                                           String viewCode, 
                                           String searchFolder, String search,
                                           String view) {
        String s = "";
        
        try { 
            // Image
            s += "<img class=\"imgIcon\" style=\"image-orientation: from-image\" src=\"/images/image/" + 
                URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + 
                "?filename=";
            s += URLEncoder.encode(filepath, "UTF-8");
            // Originals are looked up at searchFolder + filepath, so filepath must be relative to
            // the search folder; the same check repeats for each URL below.
            if (CFile.hasOriginal(searchFolder + filepath))
                s += "&v=" + viewCode;
            s += "\" onclick=\"showimage(" + id + ")\">";
            
            // Image flag
            s += "<div class=\"imagedata\"><div class=\"flaglabel\" id=\"icon" + id + "\">";
            if (marked)    
                s += "<img src=\"/images/flag-on.png\" class=\"flagimg\" onclick=\"unmarkImage('" + filepath + "','" + id + "')\">";
            else
                s += "<img src=\"/images/flag-off.png\" class=\"flagimg\" onclick=\"markImage('" + filepath + "','" + id + "')\">";
            s += "</div>";
            s += CSource.getFilename(filepath);
            // As in the video path, the second closing div ends the imgBox, so the full-screen
            // view is a sibling of the box.
            s += "</div></div>";
            
            // Image in full screen
            if (products) {
                // if using packages, build div's for the product boxes.
                s += "<div class=\"fullscreen\" id=\"" + id + "\">";
                
                // Box on the left side (for selecting products)
                s += "<div class=\"fullscreenleft\">";
                // EDIT appears only with editenabled, and REVERT only when an original exists.
                // Both pass the search through jsString because it lands inside a single-quoted
                // script argument.
                s += " <div class=\"fullscreenbutton\">\n" +
                     "     <button class=\"buttonSmallLight\" onclick=\"hideimage(" + id + ")\">CLOSE</button>\n";
                if (CPrefs.getBooleanPref("editenabled")) 
                    s += "     <button class=\"buttonSmallLight\" onclick=\"editimage(" + id + ",'" + jsString(search) + "')\">EDIT</button>\n";
                if (CFile.hasOriginal(searchFolder + filepath)) 
                    s += "<button class=\"buttonSmallLight\" onclick=\"revertimage(" + id + ",'" + jsString(search) + "')\">REVERT</button>";
                s += " </div>";
                
                s += "<div class=\"leftbutton\" onclick=\"previousimage(" + id + ")\" >&nbsp;</div>";
                s += "<div class=\"rightbutton\" onclick=\"nextimage(" + id + ")\">&nbsp;</div>";
                // Only the product layout gives the full-screen image the id src plus id.
                s += "<img id=\"src" + id + "\" class=\"fullscreenimage\" src=\"/images/image/" + 
                        URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + 
                        "?filename=";
                s += URLEncoder.encode(filepath, "UTF-8");
                if (CFile.hasOriginal(searchFolder + filepath))
                    s += "&v=" + viewCode;
                s += "\" onclick=\"showpreview(" + id + ")\">";         
                s += getMarked(filepath, id, marked);
                // Closes the left column; the product panel from getPackages forms the right
                // column inside the same full-screen div.
                s += "</div>";
               
                // Box on the right side (For selecting quantities)
                s += getPackages(id, search);
               
                s += "</div>";

            } else {
                // Not building the product boxes, just create info to display a simple full screen view.
                s += "<div class=\"fullscreen\" id=\"" + id + "\">";
                // Same close, edit, revert and arrow controls as the product layout, but without
                // the left and right columns.
                s += " <div class=\"fullscreenbutton\">\n" +
                     "     <button class=\"buttonSmallLight\" onclick=\"hideimage(" + id + ")\">CLOSE</button>\n";
                if (CPrefs.getBooleanPref("editenabled")) 
                    s += "     <button class=\"buttonSmallLight\" onclick=\"editimage(" + id + ",'" + jsString(search) + "')\">EDIT</button>\n";
                if (CFile.hasOriginal(searchFolder + filepath)) 
                    s += "<button class=\"buttonSmallLight\" onclick=\"revertimage(" + id + ",'" + jsString(search) + "')\">REVERT</button>";
                s += " </div>";

                s += "<div class=\"leftbutton\" onclick=\"previousimage(" + id + ")\" >&nbsp;</div>";
                s += "<div class=\"rightbutton\" onclick=\"nextimage(" + id + ")\">&nbsp;</div>";

                s += "<img class=\"fullscreenimage\" src=\"/images/image/" + 
                        URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + 
                        "?filename=";
                s += URLEncoder.encode(filepath, "UTF-8");
                if (CFile.hasOriginal(searchFolder + filepath))
                    s += "&v=" + viewCode;
                s += "\" onclick=\"showpreview(" + id + ")\">";         
                s += getMarked(filepath, id, marked);
                s += "</div>";
            }        

            // In full screen, a preview view of the item
            s += "<div class=\"preview\" id=\"preview" + id + "\">";
            // The preview shown by showpreview reuses the same image URL, including the v code
            // when an original exists.
            s += "<img class=\"previewImg\" src=\"/images/image/" + 
                    URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + 
                    "?filename=";
            s += URLEncoder.encode(filepath, "UTF-8");
            if (CFile.hasOriginal(searchFolder + filepath))
                s += "&v=" + viewCode;
            s += "\" onclick=\"hidepreview(" + id + ")\">";
            s += "</div>";
            
            //Cart Preview
            s += "<div class=\"preview\" id=\"cartpreview\">";
            // The cart preview img starts with an empty src.
            s += "<img class=\"previewImg\" id=\"cartpreviewimg\" src=\"\" onclick=\"hidecartpreview()\">";
            s += "</div>";
            
            // Save the filepath for use on the server side    
            s += "<div style=\"display: none;\" id=\"filepath" + id + "\">" + URLEncoder.encode(filepath, "UTF-8") + "</div>";

            // Just view this item
            if (filepath.equalsIgnoreCase(view)) 
                s += addView(id);
                    
        } catch (UnsupportedEncodingException ex) {   
            CLog.logStackTrace(ex);
        }
        return s;
    }

    private static String getMarked(String filepath, int id, boolean marked) {
        String s = "";
        // If fullscreen marked.
        s += "<div class=\"fullscreenimagedata\"><div class=\"flaglabel\" id=\"full" + id + "\">";
        if (marked)    
            s += "<img src=\"/images/flag-on.png\" class=\"fullscreenflagimg\" onclick=\"unmarkImage('" + filepath + "','" + id + "')\">";
        else
            s += "<img src=\"/images/flag-off.png\" class=\"fullscreenflagimg\" onclick=\"markImage('" + filepath + "','" + id + "')\">";
        s += "</div>";
        s += CSource.getFilename(filepath);
        s += "</div>";
        return s;
    }
    
    /**
     * Builds the right-hand product panel for one image: a row of product buttons, then one hidden
     * tools box per product. Element ids join the image id and product id, e.g. image 42 and
     * product 7 give producttools427. With the shoppingcart preference true, buttons show the
     * first price and the tools add price, subtotal, optional shipping and Add to Cart; otherwise
     * the tools offer Print. Any exception is logged, and the markup built before it is returned.
     */
    private static String getPackages (int id, String search) {
        // #0.00 always gives two decimals and at least one integer digit, e.g. 5 gives 5.00 and
        // 0.5 gives 0.50.
        NumberFormat priceFormatter = new DecimalFormat("#0.00");
        String s = "";

        try {
            // Product Box for the right side of the image page.
            s += "<div class=\"fullscreenright\">";
            // With no catalog, the panel holds only a text message.
            if (productList != null && productList.size() > 0) {

                s += "<div class=\"packagesBox\" id=\"productsbox" + id + "\">";
                for (int i = 0; i < productList.size(); i++) {
                    TEProduct tp = productList.getElementAt(i);
                    
                    // make a button for shopping cart.
                    if (CPrefs.getStringPref("shoppingcart").equalsIgnoreCase("true")) {
                        s += "<div class=\"shoppingButton\" onclick=\"displayProductTools('" + id + "','" + tp.productid + "');\">";
                        s += "<img class=\"productButtonIcon\" src=\"/images/product/?file=" + URLEncoder.encode(tp.icon, "UTF-8") + "&folder=" + URLEncoder.encode(tp.productfolder, "UTF-8") + "\">";
                        s += "<div class=\"shoppingButtonName\">" + tp.name + "</div>";
                        // Buttons show only the first entry of the product's price list.
                        s += "<div class=\"shoppingButtonPrice\">$" + priceFormatter.format(tp.price.get(0).price) + "</div>";
                        s += "</div>";
                    } else {
                        // make a button for non cart.
                        s += "<div class=\"productButton\" onclick=\"displayProductTools('" + id + "','" + tp.productid + "');\">";
                        s += "<img class=\"productButtonIcon\" src=\"/images/product/?file=" + URLEncoder.encode(tp.icon, "UTF-8") + "&folder=" + URLEncoder.encode(tp.productfolder, "UTF-8") + "\">";
                        s += "<div class=\"productName\">" + tp.name + "</div>";
                        s += "</div>";
                    }
                }
                s += "</div>";

                // A tools box is made for each button, but hidden.
                // When the product is selected, we'll display the toolbox for that product below.
                for (int i = 0; i < productList.size(); i++) {
                    // A second pass over the same list builds the hidden tools boxes that
                    // displayProductTools reveals for the chosen product.
                    TEProduct tp = productList.getElementAt(i);

                    // Container (must start hidden).
                    s += "<div class=\"packagesBox\" style=\"display: none;\" id=\"producttools" + id + tp.productid + "\">";

                    // Title row
                    s += "<div class=\"productToolTitle\">";
                    s += "<img class=\"productButtonIcon\" src=\"/images/product/?file=" + URLEncoder.encode(tp.icon, "UTF-8") + "&folder=" + URLEncoder.encode(tp.productfolder, "UTF-8") + "\">";
                    s += tp.name;
                    s += "</div>";

                    // space for any options the product may have. (like size)
                    s += "<div style=\"position: relative;\" id=\"productoptions" + id + tp.productid + "\"></div>";

                    // Qty row (hide quantity buttons if digital download is used).
                    s += "<div>";
                    // Digital-download products get no minus or plus buttons, so the page offers
                    // no control to change their starting quantity of 1.
                    if (tp.digitaldownload == null)
                    s += "<div class=\"buttonRound\" onclick=\"decqty('" + id + tp.productid + "')\">-</div>";
                    s += "<div class=\"quantityBox\" id=\"quantity" + id + tp.productid + "\">1</div>";
                    if (tp.digitaldownload == null)
                    s += "<div class=\"buttonRound\" onclick=\"incqty('" + id + tp.productid + "')\">+</div>";

                    // if using cart, display price (with subtotal and shipping amounts)
                    if (CPrefs.getStringPref("shoppingcart").equalsIgnoreCase("true")) {
                        s += "<span class=\"productInfo\">";
                        s +=" @ $<span id=\"price" + id + tp.productid + "\">";
                        s += priceFormatter.format(tp.price.get(0).price) + "</span></span>";
                        s += "</div>";

                        // Cart mode only. The form asks for a mobile number when digitaldownload
                        // is phone (any case) and for an email for any other value, and it carries
                        // the type in a hidden input.
                        if (tp.digitaldownload != null) {
                            s += "<div class=\"productInfo\">";
                            {
                                //Get mobile or email
                                s += "<form name=\"ddform" + id + tp.productid + "\" id=\"ddform" + id + tp.productid + "\" action=\"#\" onsubmit=\"return false\">";
                                if (tp.digitaldownload.equalsIgnoreCase("phone"))
                                    s += "Mobile Number: ";
                                else
                                    s += "Email: ";
                                s += "<input type=\"hidden\" name=\"ddtype" + id + tp.productid + "\" id=\"ddtypeid" + id + tp.productid + "\" value=\"" + tp.digitaldownload + "\">";
                                s += "<input  class=\"searchField\" type=\"text\" name=\"digitaldownload\" id=\"digitaldownloadid" + id + tp.productid + "\">";
                                s += "</form>";
                            }
                            s += "</div>";
                        }

                        
                        // next row is subtotal.  This value will change when the quantity changes.
                        s += "<div class=\"productToolTitle\">";
                        // The subtotal span is left empty here for script to fill.
                        s += "Subtotal: $";
                        s += "<span id=\"subtotal" + id + tp.productid + "\"></span>";

                        // next row is shipping, but only if shipping info not 0.0
                        if (tp.baseshipping > 0.0f || tp.itemshipping > 0.0f) {
                            // Written only when either shipping amount is above zero. The raw
                            // float values sit in hidden divs for script to use, and the visible
                            // total starts at 0.00.
                            s += "<div>";
                            s += "<div style=\"display: none;\" " +
                                    "id=\"baseshipping" + id + tp.productid + "\">"+ 
                                    tp.baseshipping + "</div>";
                            s += "<div style=\"display: none;\" " +
                                    "id=\"itemshipping" + id + tp.productid + "\">"+ 
                                    tp.itemshipping + "</div>";
                            s += "Shipping: $";
                            s += "<span id=\"shipping" + id + tp.productid + "\">0.00</span>";
                            s += "</div>";
                        }

                        s += "</div>";

                        // NOW, make the completion buttons for adding to cart and for canceling the tool box.
                        s += "<div class=\"shoppingToolButton\" onclick=\"addProductToCart('" + id + "','" + tp.productid + "','" + jsString(search) + "')\">Add to Cart</div>";
                        s += "<div class=\"productToolButton\" onclick=\"closeProductTools('" + id + "','" + tp.productid + "')\">Cancel</div>";
                        // The inline script written right after this close calls decqty for this
                        // product's key as soon as the browser parses it, not on a click.
                        s += "</div>";

                        // now set the price and subtotal (and default size variables) for this product - (hack)
                        s += "<script type=\"text/JavaScript\">decqty('" + id + tp.productid + "')</script>";
                    } else {
                        // non cart view, for printng and such.  next row is print / cancel buttons
                        s += "</div>";
                        // Outside cart mode, the tools box ends with Print and Cancel instead of a
                        // price and Add to Cart.
                        s += "<div class=\"productToolButton\" onclick=\"printProduct('" + id + "','" + tp.productid + "')\">Print</div>";
                        s += "<div class=\"productToolButton\" onclick=\"closeProductTools('" + id + "','" + tp.productid + "')\">Cancel</div>";
                        s += "</div>";
                    }
                }
            } else {
                s += "There are no packages available";
            }
            s += "</div>";

        } catch (Exception e) {
            CLog.logStackTrace(e);
        }
    return s;
    }

    private static String setTimeout (String timeout) {
        return "<script type=\"text/JavaScript\">startTimeout(" + timeout + ");</script>";
    }

    /**
     * Lays out one orientation of a product as a relatively positioned box sized from tepar width
     * and height, with one child per layer in list order. Textbox layers become a prompt plus a
     * textarea named layer plus zindex. Graphic layers are absolutely placed images from the
     * product's assets folder. Image layers are absolutely placed, clipped boxes. Layers of any
     * other type are skipped.
     */
    private static String getTeparLayers(TEPAR tepar, String folder, String productid) {
        String data = "";
        //Create layer boxes
        data += "<div class=\"playersid-" + productid + "\" style=\"position: relative; width: " + tepar.width + "px; height: " + tepar.height + "px; margin: 0px auto 0px auto;\">";
        for (int j = 0; j < tepar.layer.size(); j++) {
            TEPLayer teplayer = tepar.layer.get(j);

            if (teplayer.type.equalsIgnoreCase("textbox")) {
                // Textbox layers, unlike graphics and images, are not absolutely positioned, so
                // they flow inside the box.
                data += "<div class=\"productlayer\">";
                data += "<div class=\"layertitle\">" + teplayer.prompt + "</div>";
                data += "<textarea class=\"layertextarea\" name=\"layer" + teplayer.zindex + "\"></textarea>";
                data += "</div>";
            } else if (teplayer.type.equalsIgnoreCase("graphic")) {
                data += "<div style=\"position: absolute; top: " + teplayer.starty + "px; left: " + teplayer.startx + "px; width: " + teplayer.width + "px; height: " + teplayer.height + "px;\">";
                // An encoding failure drops only the img tag; the empty positioned div is still
                // written.
                try {
                    data += "<img src=\"/images/product/?file=" + URLEncoder.encode(teplayer.filename, "UTF-8") + "&folder=" + URLEncoder.encode(folder + File.separator + "assets", "UTF-8") + "\" width=\"100%\">";
                } catch (Exception e) {
                }
                data += "</div>";
            } else if (teplayer.type.equalsIgnoreCase("image")) {
                data += "<div style=\"position: absolute; top: " + teplayer.starty + "px; left: " + teplayer.startx + "px; width: " + teplayer.width + "px; height: " + teplayer.height + "px; overflow: hidden;\">";
                // The src is a literal marker string, not a URL; the class keyed by product id
                // lets script find these imgs per product.
                data += "<img class=\"playersimgid-" + productid + "\" src=\"###IMAGEGOESHERE###\">";
                data += "</div>";
            }
        }
        data += "</div>";
        return data;
    }
    
    /**
     * Loads the cart template and replaces its CHECKOUTCONFIRMATION marker with the checkout form:
     * the confirmation line or name field, the shoppingcartenabled flag, a hidden shipping form
     * and, when configured, a release-code field.
     */
    private static String getCart() {
        String data = CSource.getSiteSource("cart.html");
        String content = "Are sure you want to checkout?" +
                         "<input type=\"hidden\" name=\"cartname\" id=\"cartname\" value=\"\">"; 

        // With collectname set, this replaces the confirmation text entirely; both branches still
        // provide an element with id cartname.
        if (CPrefs.getBooleanPref("collectname"))
            content = "Please enter your name to complete the checkout process:<br>&nbsp;<br>\n" +
                      "            <input type=\"text\" class=\"searchField\" name=\"cartname\" id=\"cartname\" placeholder=\"Name\">";
  
        content += "<input type=\"hidden\" name=\"shoppingcartenabled\" id=\"shoppingcartenabled\" value=\"yes\" >";
        
        // Shipping address.
        content += "<div id=\"shippinginformationform\" style=\"display: none;\">";
        // The shipping block starts hidden, and nothing in this method shows it.
        content += "<div class=\"messageTextSmall\">Shipping Address:</div>\n";
        content += "<input type=\"text\" class=\"textFieldSmall\" name=\"shippingname\" id=\"shippingname\" placeholder=\"Shipping Name\"><br>\n";
        content += "<input type=\"text\" class=\"textFieldSmall\" name=\"shippingstreet\" id=\"shippingstreet\" placeholder=\"Street Address\"><br>\n";
        content += "<input type=\"text\" class=\"textFieldSmall\" name=\"shippingcity\" id=\"shippingcity\" placeholder=\"City\"><br>\n";
        content += "<input type=\"text\" class=\"textFieldSmall\" name=\"shippingstate\" id=\"shippingstate\" placeholder=\"State\"><br>\n";
        content += "<input type=\"text\" class=\"textFieldSmall\" name=\"shippingzip\" id=\"shippingzip\" placeholder=\"Zip Code\"><br>\n";
        content += "<input type=\"text\" class=\"textFieldSmall\" name=\"shippingemail\" id=\"shippingemail\" placeholder=\"Email\"><br>\n";
        content += "<input type=\"text\" class=\"textFieldSmall\" name=\"shippingphone\" id=\"shippingphone\" placeholder=\"Phone\"><br>\n";
        content += "</div>";

        // Release code.
        if (CPrefs.getStringPref("releasecode").length() > 1 &&
            !CPrefs.getStringPref("releasecode").equalsIgnoreCase("Not Set!")) {
            // Added only when the releasecode preference is longer than one character and is not
            // Not Set!, so a one-character code adds no field.
            content += "<div class=\"messageTextSmall\">Release Code Required (Please see staff for assistance):</div>\n";
            content += "<input type=\"password\" class=\"textFieldSmall\" name=\"releasecode\" id=\"releasecode\">";
        }

        data = SiteWorker.replaceContent("CHECKOUTCONFIRMATION", content, data);
        return data;
    }
    
    /**
     * Emits one hidden div per product, keyed by plucode rather than productid, holding its id,
     * name and first price in custom tags for script to read. Returns an empty string with no
     * catalog. The price here is the raw value, not the two-decimal form.
     */
    private static String productInfo() {
        String s = "";

        if (productList != null && productList.size() > 0) {
            for (int i = 0; i < productList.size(); i++) {
                TEProduct tp = productList.getElementAt(i);
                s += "<div style=\"display: none;\" id=\"productinfo" + tp.plucode + "\">";
                s += "<productid>" + tp.productid + "</productid>";
                s += "<productname>" + tp.name + "</productname>";
                s += "<productprice>" + tp.price.get(0).price + "</productprice>";
                s += "</div>";
            }
        }
        return s;
}

    /**
     * Script that opens the given image full-screen as soon as the page is parsed.
     */
    private static String addView(int id) {
        String s = "<script language=\"javascript\">";
        s += "showimage(" + id + ");";
        s += "</script>";
        return s;
    }

    /**
     * Writes the collected ids as a global script array in page order, each quoted as a string,
     * e.g. ids 12 and 7 give var imagelist = ["12","7"];. Nothing is written for a null or empty
     * list.
     */
    private static String scrollImages (DefaultListModel <String> imagelist) {
        String s = "";
        if (imagelist != null && imagelist.size() > 0) {
            s += "<script>\n";
            s += "var imagelist = [";
            for (int i = 0; i < imagelist.size(); i++) {
                s += "\"" + imagelist.elementAt(i) + "\"";
                // A comma goes only between items, so the last one has none.
                if (i < imagelist.size()-1)
                    s += ",";
            }
            s += "];\n";
            s += "</script>\n";
        }
        return s;
    }

    /**
     * The tab sends the browser to the scan action with the current search, so go's scan branch
     * builds a return URL of search=<code>,[code] and a new code is appended to it.
     */
    private static String addCode(String code) {
        String s = "";
        s += "<div class=\"addCodeTab\" onclick=\"window.location='/search/scan/?search=" + jsString(code) + "'\">";
        s += "Add Code";
        s += "</div>";
        return s;
    }

    private static String jsString(String value) {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Character.isLetterOrDigit accepts any Unicode letter, so accented and non-Latin
            // letters pass through unescaped.
            if (Character.isLetterOrDigit(c) || c == ' ' || c == ',' || c == '-' || c == '_' || c == '.')
                sb.append(c);
            else
                sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }
}
