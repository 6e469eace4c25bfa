/*
 * Builds, reads and edits small XML strings with the standard Java DOM parser, and writes text
 * files through a temporary file. Each parsing method makes its own DocumentBuilder that rejects
 * DOCTYPE declarations and parses the whole string. On failure it logs through CLog and returns
 * null instead of throwing. updateXMLFile is the basic edit step: the print, shipping and
 * cart-item generators start from a <data> root and call it once per field, reparsing and
 * reserializing each time, so output order follows call order. addNodes grafts another document's
 * top-level nodes under the root, and the cart generators join item XML after stripping its
 * declaration.
 */
package Common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.DefaultListModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CXml {
	
	/**
	 * Writes content to filepath plus .tmp, creating parent directories first, then moves that
	 * file over filepath. The old file is replaced only after the new text has been fully written
	 * and the writer closed. Any exception is logged and swallowed, so callers get no sign of
	 * failure.
	 */
	public static void saveDataFile(String filepath, String content)
	{
		try {
			// Create temp file.
			File destFile = new File(filepath + ".tmp");
			File finalFile = new File(filepath);
			destFile.getAbsoluteFile().getParentFile().mkdirs(); 
			if( destFile.exists() == false )
			{			
				// A false result is only logged; FileWriter below still opens the file and creates
				// it itself if needed.
				boolean didItCreate = destFile.createNewFile();
		    	if(didItCreate == false)
		    	{
		    		CLog.log("Could not create file");
		    	}
		    }
	    	
			// try-with-resources flushes and closes the buffered writer before the move, so the
			// moved file holds all of content.
			try (Writer output = new BufferedWriter(new FileWriter(destFile))) {
				output.write(content);
			}
		    Files.move(destFile.toPath(), finalFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception ex) {CLog.logStackTrace(ex);}
	}
	
	/**
	 * Returns the text of the first child of the itemNum-th element named field, searched among
	 * all descendants of the root in document order, with index 0 as the first. A missing element,
	 * an out-of-range index or an empty element such as <marked/> causes a null dereference. The
	 * general catch logs it quietly and the result stays null.
	 */
	public static String parseXMLString(String rawxml, String field , int itemNum)
	{
		String result = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// This parser feature rejects any input that has a DOCTYPE declaration; such input
			// ends in the SAXException branch.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(new InputSource(new StringReader(rawxml)));
			Element docEle = dom.getDocumentElement();
			
			// Example: rawxml <data><marked>true</marked></data> with field marked and itemNum 0
			// gives "true". If the first child is an element rather than text, as in
			// <a><b>x</b></a>, getNodeValue gives null.
			result = docEle.getElementsByTagName(field).item(itemNum).getFirstChild().getNodeValue();
			
		} catch (SAXException ex) {
			CLog.log("Parsing SAX Error: " + ex.toString());
		} catch(Exception ex)
		{CLog.passiveLog("Unknown Error (" + field + "field missing?): " + ex.toString()); }
		
		return result;
	}
	/**
	 * Unlike parseXMLString, returns the whole matched element with its tags, serialized by
	 * nodeToString (indented, no declaration) and trimmed of outer whitespace.
	 */
	public static String parseXMLNode(String rawxml, String field , int itemNum)
	{
		String result = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(new InputSource(new StringReader(rawxml)));
			Element docEle = dom.getDocumentElement();
			
			Node nd = docEle.getElementsByTagName(field).item(itemNum);
			result = nodeToString(nd).trim();
			
		} catch (SAXException ex) {
			CLog.passiveLog("Parsing SAX Error: " + ex.toString()); CLog.logStackTrace(ex); 
		} 
		catch(Exception ex){CLog.passiveLog("Unknown Error: " + ex.toString()); CLog.logStackTrace(ex); }
		return result;
	}
	
	/**
	 * Parses xmlString into a DOM Document. Any failure is logged and null is returned, and
	 * callers such as generatePrintXML pass that straight on to addNodes.
	 */
	public static Document getXMLDocument(String xmlString)
	{
		Document doc = null;
			DocumentBuilderFactory factory =
					    DocumentBuilderFactory.newInstance();
					DocumentBuilder builder;
					try {
					  factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					  builder = factory.newDocumentBuilder();
					  doc = builder.parse( new InputSource( new StringReader( xmlString) ) );
					} catch (ParserConfigurationException e) {
					  CLog.passiveLog("XML Error: " + e.toString()); CLog.logStackTrace(e);
					}
					catch(   org.xml.sax.SAXException spe)
					{
					  CLog.passiveLog("XML Error: " + spe.toString()); CLog.logStackTrace(spe);
					} catch (IOException e) {
					  CLog.passiveLog("XML Error: " + e.toString());CLog.logStackTrace(e);
					}	catch (TransformerFactoryConfigurationError e) {
						CLog.passiveLog("XML Error: " + e.toString());
					}
					catch (Exception e) {
						CLog.log("Error getting xml adjustment contents: " + e.toString()); CLog.logStackTrace(e);
					}				
		return doc;
	}
	
	/**
	 * Builds a fixed <data> document with one <marked> element whose value is inserted as given,
	 * so it must already be valid XML text. fileMarked reads it back and treats only "true", in
	 * any case, as marked.
	 */
	public static String generateMarkedXML(String marked)
	{
		String data = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>";
		data += "<data>";
		data += "<marked>"+ marked +"</marked>";
		data += "</data>";
		return data;
	}
	
	/**
	 * Parses rawxml, removes the itemNum-th element named field if that many exist, and appends a
	 * new field element holding value as the root's last child. It then returns the pretty-printed
	 * UTF-8 result. Because the new element is appended, a replaced field moves to the end:
	 * <data><a>1</a><b>2</b></data> with field a, index 0 and value 3 becomes
	 * <data><b>2</b><a>3</a></data>. A null or unparsable rawxml gives null, so once one call in a
	 * chain fails, every later call also returns null.
	 */
	public static String updateXMLFile(String rawxml, String field, int itemNum, String value)
	{
		String result = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(new InputSource(new StringReader(rawxml)));
			Element docEle = dom.getDocumentElement();
			
			if( docEle.getElementsByTagName(field) != null )
			{
				// Removal goes through the root's removeChild, so the match must be a direct child
				// of the root; a deeper match makes removeChild throw and the method return null.
				// With fewer than itemNum+1 matches nothing is removed and the element is only
				// added.
				if( docEle.getElementsByTagName(field).getLength() > itemNum )
					docEle.removeChild(docEle.getElementsByTagName(field).item(itemNum));
			}
			Element newNode = dom.createElement(field);
			// value is stored as a text node, so the serializer escapes characters such as < and &
			// on output.
			newNode.appendChild(dom.createTextNode(value));
			docEle.appendChild(newNode);
			
			// The serialized output starts with a declaration naming UTF-8 from lsOutput; the cart
			// generators remove that declaration from this output by exact text match.
			DOMImplementationLS domImplementation = (DOMImplementationLS) dom.getImplementation();
		     LSSerializer lsSerializer = domImplementation.createLSSerializer();
		     lsSerializer.getDomConfig().setParameter("format-pretty-print", true); // Set this to true if the output needs to be beautified.
		     LSOutput lsOutput = domImplementation.createLSOutput();
		     lsOutput.setEncoding("UTF-8");
		     Writer stringWriter = new StringWriter();
		     lsOutput.setCharacterStream(stringWriter);
		     lsSerializer.write(dom, lsOutput);
		     result = stringWriter.toString();
			
		} catch (SAXException ex) {
			CLog.passiveLog("Parsing SAX Error: " + ex.toString()); CLog.logStackTrace(ex); 
		} 
		catch(Exception ex){CLog.passiveLog("Unknown Error: " + ex.toString()); CLog.logStackTrace(ex); }
		return result;
	}
	
	/**
	 * Deep-copies each top-level node of docFrom and appends it after the existing children of the
	 * root parsed from rawxml, then serializes as updateXMLFile does. For a parsed docFrom the
	 * top-level nodes are its root element and any top-level comments or processing instructions.
	 * That root is nested whole: adding <allimages>…</allimages> to <data>…</data> gives
	 * <data>…<allimages>…</allimages></data>. A null docFrom throws inside the try and the result
	 * is null.
	 */
	public static String addNodes(String rawxml, Document docFrom)
	{
		String result = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(new InputSource(new StringReader(rawxml)));
			NodeList list2 = docFrom.getChildNodes();
			// importing the top-level nodes of docFrom under the root of dom.
			for(int j = 0; j < list2.getLength(); j++) {
			    // importNode is required because a node owned by docFrom cannot be appended to a
			    // different document directly.
			    Node newNode = dom.importNode(list2.item(j), true);
			    dom.getDocumentElement().appendChild(newNode);
			}
			
			DOMImplementationLS domImplementation = (DOMImplementationLS) dom.getImplementation();
		     LSSerializer lsSerializer = domImplementation.createLSSerializer();
		     lsSerializer.getDomConfig().setParameter("format-pretty-print", true); // Set this to true if the output needs to be beautified.
		     LSOutput lsOutput = domImplementation.createLSOutput();
		     lsOutput.setEncoding("UTF-8");
		     Writer stringWriter = new StringWriter();
		     lsOutput.setCharacterStream(stringWriter);
		     lsSerializer.write(dom, lsOutput);
		     result = stringWriter.toString();
			
		} catch (SAXException ex) {
			CLog.passiveLog("Parsing SAX Error: " + ex.toString()); CLog.logStackTrace(ex); 
		} 
		catch(Exception ex){CLog.passiveLog("Unknown Error: " + ex.toString()); CLog.logStackTrace(ex); }
		return result;

	}
	
	/**
	 * Reports whether the image's xml file under the searchfolder preference exists and has a
	 * first <marked> element whose text is "true", ignoring case. A missing file, a missing or
	 * empty marked element, or any other value gives false.
	 */
	public static boolean fileMarked(String filepath)
	{
		// Open the image's xml file in its directory
		String xmlname = CSource.getBaseName(filepath) + ".xml";
		String dir = CSource.getFileDirectory(filepath);
		String xmlPath = CPrefs.getStringPref("searchfolder") + "/"+dir + "/"+  xmlname;
		File xmlFile = new File(xmlPath);
		if( xmlFile.exists() )
		{
			String xmlContents = CFile.getFileContents(xmlPath);
			String markedValue = parseXMLString(xmlContents, "marked", 0);
			if( "true".equalsIgnoreCase(markedValue))
				return true;
			else
				return false;
		}
		else
		{ return false; }	
	}
	
	/**
	 * Builds a print's XML: a <data> root with printid, then one updateXMLFile call per field in
	 * call order, then the adjust document's nodes and an <allimages> list. printid is
	 * concatenated unescaped, while the later fields pass through the DOM and are escaped there.
	 */
	public static String generatePrintXML(TEPrint print)
	{
		String data = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>";
		data += "<data>";
		data += "<printid>" + print.printid + "</printid>";
		data += "</data>";
		
		double shipping = 0;
		// Shipping is baseshipping once plus itemshipping per unit, but only when either is
		// positive. For example, base 5, item 1.5 and quantity 3 give 5 + 3 × 1.5 = 9.5; both zero
		// give 0.
		if( print.product.baseshipping > 0 || print.product.itemshipping > 0 )
			shipping = print.product.baseshipping + print.quantity * print.product.itemshipping;
		
		
		data = updateXMLFile(data, "imagepath", 0, print.imagepath); 
		data = updateXMLFile(data, "plucode", 0, print.product.plucode); 
		data = updateXMLFile(data, "quantity", 0, String.valueOf(print.quantity));
		data = updateXMLFile(data, "text", 0, print.text);
		data = updateXMLFile(data, "textlayerzindex", 0, print.textlayerzindex);
		// Only the first entry of the product's price list is used. An empty list throws out of
		// this method, since this line is outside any try.
		data = updateXMLFile(data, "price", 0, Double.toString(print.product.price.get(0).price)); 
		data = updateXMLFile(data, "shipping", 0, Double.toString(shipping)); 
		
		String notifyemail = print.product.notify;
		// When the product has no notify address, the productemail preference is used instead.
		if( notifyemail == null )
		{
			notifyemail = CPrefs.getStringPref("productemail");
		}
		data = updateXMLFile(data, "notify", 0, notifyemail); 
		
		
		// Add all items from print.adjust
		if( print.adjust != null )
			data = addNodes(data, print.adjust);
		
		// Add all file paths.
		if( print.filepaths != null && print.filepaths.size() > 0 )
		{
			// Each pass adds one filepath under <allimages>. At pass i exactly i filepath elements
			// exist, so index i never matches and nothing is replaced; paths ["a.jpg", "b.jpg"]
			// give two filepath elements in that order.
			String rxml = "<allimages></allimages>";
			for(int i = 0; i < print.filepaths.size(); i++ )
			{
				String filepath = print.filepaths.get(i); 
				// searchBase is prefixed by plain concatenation with no separator added. It is
				// used only when it is longer than one character, so a one-character base such as
				// "/" is ignored.
				if( print.searchBase != null && print.searchBase.length() > 1 )
				{
					filepath = print.searchBase + filepath;
				}
				rxml = updateXMLFile(rxml, "filepath", i, filepath);
			}
			// The allimages string is parsed back and grafted under <data>. If parsing fails,
			// getXMLDocument returns null and addNodes then returns null for the whole result.
			data = addNodes(data, CXml.getXMLDocument(rxml) );	
		}
		
		return data;
	}
	
	/**
	 * Builds registration XML with account and locationid taken unescaped from preferences. Then
	 * come email, code, name and phone, each only when non-null and non-empty, trimmed and
	 * escaped. The emptiness test runs before trimming, so a value of only spaces yields an empty
	 * element such as <email></email>.
	 */
	public static String generateRegistrationXml(TEPReg tr)
	{
		String data = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>";
		data += "<data>";
			data += "<account>" + CPrefs.getStringPref("regaccount") + "</account>";
			data += "<locationid>" + CPrefs.getStringPref("reglocationid") + "</locationid>";
			if( tr.email != null && tr.email.length() > 0 )
				data += "<email>" + escapeXml(tr.email.trim()) + "</email>";
			if( tr.code != null && tr.code.length() > 0 )
				data += "<code>" + escapeXml(tr.code.trim()) + "</code>";
			if( tr.name != null && tr.name.length() > 0 )
				data += "<name>" + escapeXml(tr.name.trim()) + "</name>";
			if( tr.phone != null && tr.phone.length() > 0 )
				data += "<phone>" + escapeXml(tr.phone.trim()) + "</phone>";
		data += "</data>";
		return data;
	}
	
	/**
	 * Builds user-data XML: account, locationid and an optional code at top level, then a
	 * <userdata> block. It maps each non-empty field to its tag, for example lastname to
	 * fieldother1, ageRange to fieldother2 and partySize to fieldother3. Values are escaped but,
	 * unlike in generateRegistrationXml, not trimmed.
	 */
	public static String generateUserDataXml(TEPReg tr)
	{
		String data = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>";
		data += "<data>";
			data += "<account>" + CPrefs.getStringPref("regaccount") + "</account>";
			data += "<locationid>" + CPrefs.getStringPref("reglocationid") + "</locationid>";
			if( tr.code != null && tr.code.length() > 0 )
				data += "<code>" + escapeXml(tr.code) + "</code>";
			data += "<userdata>";
					if( tr.email != null && tr.email.length() > 0 )
						data += "<fieldemail>" + escapeXml(tr.email) + "</fieldemail>";
					if( tr.name != null && tr.name.length() > 0 )
						data += "<fieldname>" + escapeXml(tr.name) + "</fieldname>";
					if( tr.lastname != null && tr.lastname.length() > 0 )
						data += "<fieldother1>" + escapeXml(tr.lastname) + "</fieldother1>";
					if( tr.phone != null && tr.phone.length() > 0 )
						data += "<fieldphone>" + escapeXml(tr.phone) + "</fieldphone>";
					if( tr.postalcode != null && tr.postalcode.length() > 0 )
						data += "<fieldzip>" + escapeXml(tr.postalcode) + "</fieldzip>";
					if( tr.streetAddress != null && tr.streetAddress.length() > 0 )
						data += "<fieldaddress>" + escapeXml(tr.streetAddress) + "</fieldaddress>";
					if( tr.dateOfBirth != null && tr.dateOfBirth.length() > 0 )
						data += "<fielddob>" + escapeXml(tr.dateOfBirth) + "</fielddob>";
					if( tr.ageRange != null && tr.ageRange.length() > 0 )
						data += "<fieldother2>" + escapeXml(tr.ageRange) + "</fieldother2>";
					if( tr.partySize != null && tr.partySize.length() > 0 )
						data += "<fieldother3>" + escapeXml(tr.partySize) + "</fieldother3>";
					
					// fieldagree is always written, as yes or no from optin, even when every other
					// field is empty.
					data += "<fieldagree>" + (tr.optin ? "yes" : "no") + "</fieldagree>";

			data += "</userdata>";
		data += "</data>";
		return data;
	}
	
	// Escapes user-entered text for use as XML element content
	private static String escapeXml(String s)
	{
		// The ampersand must be replaced first, or the & in the new entities would be escaped
		// again: "a<b" would become "a&amp;lt;b" instead of "a&lt;b". Quotes are kept as they are.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Same as the two-argument form with an empty name, so no <name> element is written.
	 */
	public static String generateCartXML(DefaultListModel items)
	{
		return generateCartXML(items, "");
	}
	
	/**
	 * Builds a <cart> holding the item count, an escaped <name> when name is non-empty, and each
	 * item's file contents joined under <items>. Each list element's toString is read as a file
	 * path. name must not be null, since its length is read before anything else.
	 */
	public static String generateCartXML(DefaultListModel items, String name)
	{
		String cartXML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n";
		cartXML += "<cart>\n";
			cartXML += "\t<size>" + items.size() + "</size>\n";
			if( name.length() > 0 )
				cartXML += "\t<name>" + escapeXml(name) + "</name>\n";
			if( items.size() > 0 )
			{
				cartXML += "\t<items>";
				for(int i = 0; i < items.size(); i++)
				{
					String fileContents = CFile.getFileContents(items.get(i).toString() ).trim();
					// Only a declaration matching this exact text is removed from the item.
					fileContents = fileContents.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
					// Every later line of the item gets two more tabs so it nests visually under
					// <items>.
					fileContents = fileContents.replace("\n", "\n\t\t");
					
					cartXML += fileContents;
				}
				cartXML += "\n\t</items>\n";
			}
		cartXML += "</cart>";
		return cartXML;
	}
	
	/**
	 * Builds a <data> document holding the shipping name, address, city, state, zip, email and
	 * phone in that order. Each is added by its own updateXMLFile pass, so every value is escaped
	 * by the serializer.
	 */
	public static String generateTEPShipXML(TEPShipping ship)
	{
		String shipXML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n";
		shipXML += "<data></data>";
		shipXML = CXml.updateXMLFile(shipXML, "name", 0, ship.name);
		shipXML = CXml.updateXMLFile(shipXML, "address", 0, ship.address);
		shipXML = CXml.updateXMLFile(shipXML, "city", 0, ship.city);
		shipXML = CXml.updateXMLFile(shipXML, "state", 0, ship.state);
		shipXML = CXml.updateXMLFile(shipXML, "zip", 0, ship.zip);
		shipXML = CXml.updateXMLFile(shipXML, "email", 0, ship.email);
		shipXML = CXml.updateXMLFile(shipXML, "phone", 0, ship.phone);
		return shipXML;
	}
	
	/**
	 * Like generateCartXML, but each item's XML is generated from the TEPCartItem instead of read
	 * from a file, and <productitems> totals the quantity of items flagged product. Two items, one
	 * with quantity 2 and product set and one with quantity 3 without, give size 2 and
	 * productitems 2.
	 */
	public static String generateTEPCartXML(DefaultListModel<TEPCartItem> cartItems, String name)
	{
		int productitems = 0;
		String cartXML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n";
		cartXML += "<cart>";
			cartXML += "\t<size>" + String.valueOf(cartItems.size()) + "</size>\n";
			if( name.length() > 0 )
				cartXML += "\t<name>" + escapeXml(name) + "</name>\n";
			if( cartItems.size() > 0 )
			{
				cartXML += "\t<items>";
				for(int i = 0; i < cartItems.size(); i++)
				{					
					String fileContents = generateTepCartItemXML(cartItems.get(i));
					
					if( cartItems.get(i).product )
						productitems += cartItems.get(i).quantity;
					
					fileContents = fileContents.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
					fileContents = fileContents.replace("\n", "\n\t\t");					
					cartXML += fileContents;
				}
				cartXML += "\n\t</items>\n";
			}
			cartXML += "\t<productitems>" + productitems + "</productitems>";
		cartXML += "</cart>";
		return cartXML;
	}
	
	/**
	 * Builds one item's <data> with printid, plucode, imagepath, quantity, and unitprice written
	 * as price, in that order. generateTEPCartXML strips the declaration the serializer adds.
	 */
	public static String generateTepCartItemXML(TEPCartItem cartItem)
	{
		String itemXML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n";
		itemXML += "<data></data>";
		
		itemXML = CXml.updateXMLFile(itemXML, "printid", 0, cartItem.printid);
		itemXML = CXml.updateXMLFile(itemXML, "plucode", 0, cartItem.plucode);
		itemXML = CXml.updateXMLFile(itemXML, "imagepath", 0, cartItem.imagepath);
		itemXML = CXml.updateXMLFile(itemXML, "quantity", 0, String.valueOf(cartItem.quantity));
		itemXML = CXml.updateXMLFile(itemXML, "price", 0, String.valueOf(cartItem.unitprice));
		
		return itemXML;
	}
	
	/**
	 * Serializes a node through a Transformer, indented and without declaration. On a
	 * TransformerException only a message goes to standard output, and whatever had been written,
	 * possibly nothing, is returned.
	 */
	private static String nodeToString(Node node) {
		StringWriter sw = new StringWriter();
		try {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(node), new StreamResult(sw));
		} catch (TransformerException te) {
		System.out.println("nodeToString Transformer Exception");
		}
		return sw.toString();
		}
	
	/**
	 * Returns the named attribute of the root element. DOM's getAttribute gives an empty string
	 * for an absent attribute, so null here means the input could not be parsed.
	 */
	public static String getXMLRootAttribute(String rawxml, String attribute)
	{
		String result = null;
		try {
		   DocumentBuilderFactory dbf = 
	        DocumentBuilderFactory.newInstance();
	        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        DocumentBuilder db = dbf.newDocumentBuilder();          
	        Document dom = db.parse(new InputSource(new StringReader(rawxml))); 
		Element docEle = dom.getDocumentElement();
		result = docEle.getAttribute(attribute);
		
		} catch (SAXException ex) {
			CLog.logStackTrace(ex);
			CLog.log("Parsing SAX Error: " + ex.toString());		
		} catch (IOException ex) {
			CLog.logStackTrace(ex);
			CLog.log("Parsing IO Error: " + ex.toString());
		} catch (ParserConfigurationException ex) {
			CLog.logStackTrace(ex);
			CLog.log("Parsing Config Error: " + ex.toString());
		} catch (Exception e) {
			CLog.logStackTrace(e);
		}
		return result;
	}
	
	/**
	 * Returns an attribute of the itemNum-th element named field among the root's descendants. A
	 * missing element or attribute causes a null dereference that the last catch logs, and null is
	 * returned.
	 */
	public static String getXMLFieldAttribute(String rawxml, String field , int itemNum, String attribute)
	{
		String result = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(new InputSource(new StringReader(rawxml)));
			Element docEle = dom.getDocumentElement();
			result = docEle.getElementsByTagName(field).item(itemNum).getAttributes().getNamedItem(attribute).getNodeValue();
			
		} catch (SAXException ex) {
			CLog.logStackTrace(ex);
			CLog.log("Parsing SAX Error: " + ex.toString());		
		} catch (IOException ex) {
			CLog.logStackTrace(ex);
			CLog.log("Parsing IO Error: " + ex.toString());
		} catch (ParserConfigurationException ex) {
			CLog.logStackTrace(ex);
			CLog.log("Parsing Config Error: " + ex.toString());
		} catch (Exception e) {
			CLog.logStackTrace(e);
		}
		return result;
	}
	
	/**
	 * Joins the searchfolder preference, the image's directory, and the base name of its file name
	 * with .xml added.
	 */
	public static String getAdjustXMLFilepath(String imagepath)
	{
		// Path of the image's adjustment xml file
		String xmlname = CSource.getBaseName(CSource.getFilename(imagepath)) + ".xml";
		String dir = CSource.getFileDirectory(imagepath);
		return CPrefs.getStringPref("searchfolder") + "/"+dir + "/"+  xmlname;
	}
}
