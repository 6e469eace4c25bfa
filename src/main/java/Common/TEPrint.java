/*
 * Describes one print order, built by Products.getPrint and written out by CXml.generatePrintXML.
 */
package Common;

import java.util.List;

import org.w3c.dom.Document;

public class TEPrint {
	public String printid;
	public TEProduct product;
	public int quantity;
	public String imagepath;
	public String text;
	public String textlayerzindex;
	public Document adjust;
	public List<String> filepaths;
	public String searchBase;
}
