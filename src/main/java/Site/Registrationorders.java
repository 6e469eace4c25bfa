/*
 * Serves the registration-order pages: a form for a registration with chosen packages and add-ons,
 * the saving and confirmation of that order, and two staff queues that move each order through
 * numeric status codes. go takes the action from the request path and switches on it. Every branch
 * starts from the regheader.html template, appends a body and the footer, and sends the page. A
 * saved order starts at status 0; confirming it at the photo station sets 1, confirming it on the
 * pos list sets 2, and cancel sets 9. The photo list passes 0 to recentRegOrders and the pos list
 * passes 1, and private helpers build the HTML fragments and escape values for HTML, JavaScript
 * strings and URLs.
 */
package Site;

import Bamboo.Bamboo;

import Common.CDatabase;
import Common.CLog;
import Common.CNetwork;
import Common.CRegPackage;
import Common.CSource;
import Common.TEPReg;
import Common.TEPRegAddon;
import Common.TEPRegGroupProduct;
import Common.TEPRegOrder;
import Common.TEPRegPackage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.DefaultListModel;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Registrationorders {
    
    public static void go(Request request, Response response) {
        String data = null;
        
        String action = CNetwork.getAction(request.getPath());
        
        String scanheader = CNetwork.getHeader(request, "PhotoTouch-Scan");
        
        // An absent header counts as false, and the value is compared ignoring case, so "YES" also
        // turns scanning on; only the default branch uses this flag.
        boolean scan = (scanheader == null)?false:scanheader.equalsIgnoreCase("yes");
        
        // Lower-casing after the null check lets "/Save/" and "/save/" reach the same branch, and
        // any unrecognised action falls through to default and shows a new form.
        if (action == null) {
            action = "default";
        }
        
        action = action.toLowerCase();
        
        
        // Every branch appends to this header, so the header always comes first in the page that
        // is sent.
        data = CSource.getSiteSource("regheader.html");
        
        switch(action) {
            case "photostationlist":
                data = data + CSource.getSiteSource("photostationlist.html");
                // Every "@reglistcontent" in the template is replaced with one button per order
                // that is waiting at the photo station.
                data = SiteWorker.replaceContent("reglistcontent", displayPhotoListRegs(), data);
                data = data + CSource.getFooter(Bamboo.networkOnline);
                CNetwork.send(response, data, 200);
            break;
            
            case "photostationconfirm":
                data = data + CSource.getSiteSource("photostationlist.html");
                // Here the code comes from the query string, while save reads its fields from the
                // request parts.
                String regcode = CNetwork.getQuery("code", request);
                data = SiteWorker.replaceContent("reglistcontent", displayPhotoListConfirm(regcode), data);
                data = data + CSource.getFooter(Bamboo.networkOnline);
                CNetwork.send(response, data, 200);
            break;
            
            // The order is set to status 1, which the pos list requests, before anything is sent.
            // The body is only the HTML-escaped code between the header and the footer, and
            // sendRegistration also receives the registration record.
            case "photostationdata":
                String dcode = CNetwork.getQuery("code", request);
                TEPReg trr = CDatabase.getRegistration(dcode);
                data = data + escapeHtml(trr.code);
                CDatabase.updateRegOrderStatus(trr.code, 1);
                data = data + CSource.getFooter(Bamboo.networkOnline);
                CNetwork.sendRegistration(response, data, trr, "text/html", 200);
            break;
            
            
            case "poslist":
                data = data + CSource.getSiteSource("poslist.html");
                data = SiteWorker.replaceContent("reglistcontent", displayPOSListRegs(), data);
                data = data + CSource.getFooter(Bamboo.networkOnline);
                CNetwork.send(response, data, 200);
            break;
            
            case "posconfirm":
                data = data + CSource.getSiteSource("poslist.html");
                String pregcode = CNetwork.getQuery("code", request);
                data = SiteWorker.replaceContent("reglistcontent", displayPOSListConfirm(pregcode), data);
                data = data + CSource.getFooter(Bamboo.networkOnline);
                CNetwork.send(response, data, 200);
            break;
            
            // Works the same way as photostationdata, but it writes status 2 instead of 1.
            case "posdata":
                String pcode = CNetwork.getQuery("code", request);
                TEPReg trrp = CDatabase.getRegistration(pcode);
                data = data + escapeHtml(trrp.code);
                CDatabase.updateRegOrderStatus(trrp.code, 2);
                data = data + CSource.getFooter(Bamboo.networkOnline);
                CNetwork.sendRegistration(response, data, trrp, "text/html", 200);
            break;
            
            // Builds a registration from the request parts and hands it to saveRegistrationToCSV
            // and then to insertRegistration. The order is stored under the id that the insert
            // returns, so these steps must keep this order. Any exception shows the error box and
            // a redirect back to the form after 5000 ms, even one thrown after the CSV step
            // already ran.
            case "save":
                try {

                    TEPReg reg = new TEPReg();
                    reg.code = CNetwork.getPart("code", request);
                    reg.email = CNetwork.getPart("email", request);
                    // A firstname part longer than one character is used; otherwise the name part
                    // is used, so firstname "A" with name "Ann" gives "Ann". If getPart returns
                    // null for firstname, length() throws and the catch below handles it.
                    reg.name = (CNetwork.getPart("firstname", request).length() > 1)?
                                CNetwork.getPart("firstname", request):CNetwork.getPart("name", request);
                    reg.lastname = CNetwork.getPart("lastname", request);
                    reg.phone = CNetwork.getPart("phone", request);
                    reg.postalcode = CNetwork.getPart("postalcode", request);
                    // Opt-in is true only when the part is present and equals "yes" ignoring case;
                    // the null check guards the comparison.
                    reg.optin = CNetwork.getPart("optin", request) != null && CNetwork.getPart("optin", request).equalsIgnoreCase("yes");

                    reg.streetAddress = CNetwork.getPart("streetaddress", request);
                    reg.dateOfBirth = CNetwork.getPart("dateofbirth", request);
                    reg.ageRange = CNetwork.getPart("agerange", request);
                    reg.partySize = CNetwork.getPart("partysize", request);

                    Registration.saveRegistrationToCSV(reg);

                    int newregid = CDatabase.insertRegistration(reg);

                    TEPRegOrder tro = new TEPRegOrder();
                    tro.regid = newregid;
                    // The ordered packages and add-ons are stored as the raw submitted strings,
                    // and the confirmation calls populatePackages and populateAddons on this order
                    // before it reads the lists.
                    tro.packagesString = CNetwork.getPart("orderedpackages", request);
                    tro.addonsString = CNetwork.getPart("orderedaddons", request);
                    // Status 0 is the value displayPhotoListRegs passes to recentRegOrders.
                    tro.orderstatus = 0;

                    CDatabase.insertRegistrationOrder(tro);

                    data = data + displayRegOrderConfirmation(reg, tro);

                } catch (Exception ex) {
                    // Both the message and the stack trace are logged before the error box is
                    // built.
                    CLog.log(ex.toString());
                    CLog.logStackTrace(ex);
                    data = data + "<div class=\"formbox\">\n"
                        + "    <div class=\"formrow\">\n"
                        + "        <div class=\"formtitle\">\n"
                        + "            There was an error saving your registration data.  Please try again.\n"
                        + "        </div>\n"
                        + "    </div></div><br>";
                    data = data + SiteWorker.redirect("/registrationorders", 5000);
                }
                data = data + CSource.getFooter(Bamboo.networkOnline);
                CNetwork.send(response, data, 200);
            break;
            
            // Only shows a message and redirects; save has already stored the registration and the
            // order, so nothing is written here.
            case "confirmsave":
                data = data + "<div class=\"formbox\">\n"
                        + "    <div class=\"formrow\">\n"
                        + "        <div class=\"formtitle\">\n"
                        + "            Registration Saved!\n"
                        + "        </div>\n"
                        + "    </div></div><br>";
                data = data + SiteWorker.redirect("/registrationorders", 5000);
                data = data + CSource.getFooter(Bamboo.networkOnline);
                CNetwork.send(response, data, 200);
            break;
            // Status 9 is written for the code in the query, whatever status the order had before.
            case "cancel":
                
                String code = CNetwork.getQuery("code", request);
                
                CDatabase.updateRegOrderStatus(code, 9);
                    
                data = data + "<div class=\"formbox\">\n"
                        + "    <div class=\"formrow\">\n"
                        + "        <div class=\"formtitle\">\n"
                        + "            Registration Cancelled!\n"
                        + "        </div>\n"
                        + "    </div></div><br>";
                data = data + SiteWorker.redirect("/registrationorders", 5000);
                data = data + CSource.getFooter(Bamboo.networkOnline);
                CNetwork.send(response, data, 200);
            break;
            
            // Shows a blank form with a newly generated code. The template's "@" placeholders are
            // then filled so the form submits to /registrationorders/save/ and cancels back to
            // /registrationorders/. The group and package lists both come from the one product
            // list fetched here, so their button targets match.
            default:
                TEPReg reg = new TEPReg();
                reg.code = CNetwork.generateUniqueCode();
                DefaultListModel<TEPRegGroupProduct> regGroupProductList = CRegPackage.getRegGroupProductContents();
                
                
                data = data + Registration.getRegForm(reg, scan, false);

                // Replace package and group list
                data = SiteWorker.replaceContent("registrationaction", "/registrationorders/save/", data);
                data = SiteWorker.replaceContent("packagegrouplist", displayRegGroups(regGroupProductList), data);
                data = SiteWorker.replaceContent("packageslist", displayRegProducts(regGroupProductList), data);
                data = SiteWorker.replaceContent("regorderbool", "true", data);
                data = SiteWorker.replaceContent("cancelaction", "/registrationorders/", data);
                data = data + CSource.getFooter(Bamboo.networkOnline);
                CNetwork.send(response, data, 200);
            break;
            
        }

    }
    
    /**
     * Builds one button per group, and each button calls showPackages with the group name, spaces
     * turned into hyphens, plus "_group". displayRegProducts gives that same class to the group's
     * hidden container, so "Family Pack" maps to "Family-Pack_group" on both sides. Only spaces
     * are replaced.
     */
    private static String displayRegGroups(DefaultListModel<TEPRegGroupProduct> trgp) {
        String gdata = "";
        
        for (int i = 0; i<trgp.size(); i++) {
            TEPRegGroupProduct group = trgp.get(i);
            gdata = gdata + "<div class=\"formrow\">"; 
            gdata = gdata + "<div class=\"packageButton\" onclick='showPackages(\""+group.groupname.replace(" ", "-")+"_group"+"\")'>"+group.groupname+"</div>";
            gdata = gdata + "</div>";
        }

        return gdata;
    }
    
    /**
     * Emits one hidden container per group. Inside it, each package gets a light button and a dark
     * "_selected" button with the same label, toggled by showAddons and hideAddons, followed by a
     * hidden "_package" block of add-on buttons. Add-on ids join the package code and plucode with
     * no separator, so package "P1" with add-on "8x10" gives "P18x10_button".
     */
    private static String displayRegProducts(DefaultListModel<TEPRegGroupProduct> trgp) {
        String gdata = "";
        
        for (int i = 0; i<trgp.size(); i++) {
            TEPRegGroupProduct group = trgp.get(i);
            gdata = gdata + "<div class=\""+group.groupname.replace(" ", "-")+"_group\" style=\"position: relative; display: none;\">"; 
            for (int j = 0; j<group.packagelist.size(); j++) {
                TEPRegPackage tepackage = group.packagelist.get(j);
                gdata = gdata + "<div class=\"formrow\">"; 
                gdata = gdata + "<div class=\"packageButton\" id=\""+tepackage.code+"_button\" onclick='showAddons(\""+tepackage.code+"\")'>"+tepackage.title+" ($"+tepackage.price+")"+"</div>";
                gdata = gdata + "<div class=\"packageButtonDark\" id=\""+tepackage.code+"_selected\" onclick='hideAddons(\""+tepackage.code+"\")' style=\"display: none;\">"+tepackage.title+" ($"+tepackage.price+")"+"</div>";
                gdata = gdata + "<div id=\""+tepackage.code+"_package\" style=\"display: none;\"><div>Additional Items:</div>";
                
                for (int k = 0; k < tepackage.addons.size(); k++) {
                    TEPRegAddon tadd = tepackage.addons.get(k);
                    gdata = gdata + "<div class=\"addonButton\" id=\""+tepackage.code+tadd.plucode+"_button\" onclick='addAddons(\""+tepackage.code+"\",\""+tadd.plucode+"\")'>"+tadd.plucode+" ($"+tadd.price+")"+"</div>";
                    gdata = gdata + "<div class=\"addonButtonDark\" id=\""+tepackage.code+tadd.plucode+"_selected\" onclick='removeAddons(\""+tepackage.code+"\",\""+tadd.plucode+"\")' style=\"display: none\">"+tadd.plucode+" ($"+tadd.price+")"+"</div>";
                }
                
                // Closes the "_package" block; the next close ends the package's formrow, and the
                // close after the loop ends the group container.
                gdata = gdata + "</div>";
                
                gdata = gdata + "</div>";
            }
            gdata = gdata + "</div>";
        }

        return gdata;
    }
    
    /**
     * populatePackages and populateAddons must run before the lists are read, and a null list is
     * skipped. The total is a double printed with Java's default formatting, so 10 plus 5.5 shows
     * "Total: $15.5" and 10 plus 5 shows "$15.0". Confirm goes to confirmsave, and Cancel passes
     * the code, escaped for a JavaScript string, to confirmCancelRegOrder.
     */
    private static String displayRegOrderConfirmation(TEPReg reg, TEPRegOrder tro) {
        String data = "";
        
        // Confirm Purchase (Email) Purchase List, Total, Etc.
        
        data = data + "Confirmation:<br>";
        data = data + "Code: "+escapeHtml(reg.code)+"<br>";
        data = data + "Email: "+escapeHtml(reg.email)+"<br>";
        data = data + "Name: "+escapeHtml(reg.name)+"<br>";
        
        data = data + "<br>Order Information<br>";
        
        tro.populatePackages();
        tro.populateAddons();
        
        double orderTotal = 0;
        
        // Add orders
        data = data + "Photo Order: <br>";
        if (tro.packages != null) {
            for(int i = 0; i<tro.packages.size(); i++) {
                TEPRegPackage tpack = tro.packages.get(i);
                data = data + tpack.title+" ($"+tpack.price+")<br>";
                orderTotal = orderTotal + tpack.price;
            }
        }    
        if (tro.addons != null) {
            for (int j = 0; j<tro.addons.size(); j++) {
                TEPRegAddon tra = tro.addons.get(j);
                data = data + tra.name+" ($"+tra.price+")<br>";
                orderTotal = orderTotal + tra.price;
            }
        }
        data = data + "Total: $"+orderTotal+"<br>";
        data = data + "<div class=\"shoppingToolButton\" onclick=\"window.location='/registrationorders/confirmsave/'\">Confirm</div>";
        data = data + "<div class=\"shoppingToolButton\" onclick=\"confirmCancelRegOrder('"+escapeJs(reg.code)+"')\">Cancel</div>";
        
        
        return data;
    }
    
    /**
     * Fetches orders with status argument 0 and loads each one's registration by regid, which
     * costs one extra lookup per order. Each button leads to photostationconfirm with the
     * URL-encoded code.
     */
    private static String displayPhotoListRegs() {
        DefaultListModel<TEPRegOrder> tros = CDatabase.recentRegOrders(0);
        String rsp = "";
        
        for (int i = 0; i<tros.size(); i++) {
            TEPRegOrder tro = tros.get(i);
            TEPReg tr = CDatabase.getRegistrationFromID(tro.regid);
            rsp = rsp + "<div class=\"formrow\">"; 
            rsp = rsp + "<div class=\"packageButton\" onclick=\"window.location='/registrationorders/photostationconfirm/?code="+encodeUrl(tr.code)+"'\">";
            rsp = rsp + escapeHtml(tr.name)+ " ("+escapeHtml(tr.email)+")";
            rsp = rsp + "</div>";
            rsp = rsp + "</div>";
        }
        
        return rsp;
    }
    /**
     * Same as displayPhotoListRegs, but it passes 1, the status photostationdata writes, and links
     * to posconfirm.
     */
    private static String displayPOSListRegs() {
        DefaultListModel<TEPRegOrder> tros = CDatabase.recentRegOrders(1);
        String rsp = "";
        
        for (int i = 0; i<tros.size(); i++) {
            TEPRegOrder tro = tros.get(i);
            TEPReg tr = CDatabase.getRegistrationFromID(tro.regid);
            rsp = rsp + "<div class=\"formrow\">"; 
            rsp = rsp + "<div class=\"packageButton\" onclick=\"window.location='/registrationorders/posconfirm/?code="+encodeUrl(tr.code)+"'\">";
            rsp = rsp + escapeHtml(tr.name)+ " ("+escapeHtml(tr.email)+")";
            rsp = rsp + "</div>";
            rsp = rsp + "</div>";
        }
        
        return rsp;
    }
    
    /**
     * Loads the registration by code and then its order by regid, and builds the same summary and
     * total as displayRegOrderConfirmation. Confirm goes to photostationdata, which changes the
     * status, and Cancel returns to the photo list without writing anything.
     */
    private static String displayPhotoListConfirm(String code) {
        TEPReg reg = CDatabase.getRegistration(code);
        TEPRegOrder tro = CDatabase.getRegistrationOrder(reg.regid);
        
        String rsp = "";
        
        rsp = rsp + "Code: "+escapeHtml(reg.code)+"<br>";
        rsp = rsp + "Email: "+escapeHtml(reg.email)+"<br>";
        rsp = rsp + "Name: "+escapeHtml(reg.name)+"<br>";
        
        rsp = rsp + "<br>Order Information<br>";
        
        tro.populatePackages();
        tro.populateAddons();
        
        double orderTotal = 0;
        
        // Add orders
        rsp = rsp + "Photo Order: <br>";
        if (tro.packages != null) {
            for(int i = 0; i<tro.packages.size(); i++) {
                TEPRegPackage tpack = tro.packages.get(i);
                rsp = rsp + tpack.title+" ($"+tpack.price+")<br>";
                orderTotal = orderTotal + tpack.price;
            }
        }    
        if (tro.addons != null) {
            for (int j = 0; j<tro.addons.size(); j++) {
                TEPRegAddon tra = tro.addons.get(j);
                rsp = rsp + tra.name+" ($"+tra.price+")<br>";
                orderTotal = orderTotal + tra.price;
            }
        }
        rsp = rsp + "Total: $"+orderTotal+"<br>";
        rsp = rsp + "<div class=\"shoppingToolButton\" onclick=\"window.location='/registrationorders/photostationdata/?code="+encodeUrl(reg.code)+"'\">Confirm</div>";
        rsp = rsp + "<div class=\"shoppingToolButton\" onclick=\"window.location='/registrationorders/photostationlist/'\">Cancel</div>";
        
        return rsp;
    }
    /**
     * Mirrors displayPhotoListConfirm for the pos queue: Confirm goes to posdata, which writes
     * status 2, and Cancel returns to the pos list.
     */
    private static String displayPOSListConfirm(String code) {
        TEPReg reg = CDatabase.getRegistration(code);
        TEPRegOrder tro = CDatabase.getRegistrationOrder(reg.regid);
        
        String rsp = "";
        
        rsp = rsp + "Code: "+escapeHtml(reg.code)+"<br>";
        rsp = rsp + "Email: "+escapeHtml(reg.email)+"<br>";
        rsp = rsp + "Name: "+escapeHtml(reg.name)+"<br>";
        
        rsp = rsp + "<br>Order Information<br>";
        
        tro.populatePackages();
        tro.populateAddons();
        
        double orderTotal = 0;
        
        // Add orders
        rsp = rsp + "Photo Order: <br>";
        if (tro.packages != null) {
            for(int i = 0; i<tro.packages.size(); i++) {
                TEPRegPackage tpack = tro.packages.get(i);
                rsp = rsp + tpack.title+" ($"+tpack.price+")<br>";
                orderTotal = orderTotal + tpack.price;
            }
        }    
        if (tro.addons != null) {
            for (int j = 0; j<tro.addons.size(); j++) {
                TEPRegAddon tra = tro.addons.get(j);
                rsp = rsp + tra.name+" ($"+tra.price+")<br>";
                orderTotal = orderTotal + tra.price;
            }
        }
        rsp = rsp + "Total: $"+orderTotal+"<br>";
        rsp = rsp + "<div class=\"shoppingToolButton\" onclick=\"window.location='/registrationorders/posdata/?code="+encodeUrl(reg.code)+"'\">Confirm</div>";
        rsp = rsp + "<div class=\"shoppingToolButton\" onclick=\"window.location='/registrationorders/poslist/'\">Cancel</div>";
        
        return rsp;
    }
    
    /**
     * Replaces the five HTML-special characters with entities so a value can sit in element text
     * or in a quoted attribute; "Tom & Jo's" becomes "Tom &amp; Jo&#39;s".
     */
    private static String escapeHtml(String s) {
        // Casting to Object selects String.valueOf(Object), which turns null into the text "null"
        // instead of throwing; escapeJs and encodeUrl do the same.
        String in = String.valueOf((Object) s);
        StringBuilder sb = new StringBuilder(in.length());
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    private static String escapeJs(String s) {
        String in = String.valueOf((Object) s);
        StringBuilder sb = new StringBuilder(in.length());
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
    
    /**
     * Form-encodes the value as UTF-8, so a space becomes "+" and "&" becomes "%26". Every Java
     * runtime must support UTF-8, so the empty-string fallback is not reached in practice.
     */
    private static String encodeUrl(String s) {
        try {
            return URLEncoder.encode(String.valueOf((Object) s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
     
}
