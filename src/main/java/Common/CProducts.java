/*
 * Builds one TEProduct for each product folder, taken in sorted path order, from its product.xml.
 * Folders without that file, or whose XML CXml cannot parse (it returns null), are skipped. The
 * helpers children, text and number read direct child elements by tag name, and CRegPackage uses
 * them too.
 */
package Common;

import Bamboo.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultListModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the products: each folder in the products folder that holds a product.xml.
 */
public class CProducts {

	public static DefaultListModel<TEProduct> getProducts(){
		DefaultListModel<TEProduct> products = new DefaultListModel<TEProduct>();
		String folder = CPrefs.getStringPref(Config.PREF_PRODUCTSFOLDER, Config.DEFAULT_PRODUCTS_FOLDER);
		// listFiles returns null when the folder is missing or is not a directory, which gives an
		// empty list.
		File[] dirs = new File(folder).listFiles(File::isDirectory);
		if(dirs == null){
			return products;
		}
		// Sorting gives a stable order, since File compares paths as text.
		Arrays.sort(dirs);
		for(File dir : dirs){
			File xml = new File(dir, "product.xml");
			if(!xml.exists()){
				continue;
			}
			Document doc = CXml.getXMLDocument(CFile.getFileContents(xml.getPath()));
			if(doc == null){
				continue;
			}
			Element e = doc.getDocumentElement();
			TEProduct tp = new TEProduct();
			tp.plucode = text(e, "plucode");
			tp.productid = text(e, "productid");
			tp.name = text(e, "name");
			tp.icon = text(e, "icon");
			tp.digitaldownload = text(e, "digitaldownload");
			tp.notify = text(e, "notify");
			// A missing or empty shipping element reads as 0.
			tp.baseshipping = (float) number(e, "baseshipping");
			tp.itemshipping = (float) number(e, "itemshipping");
			tp.productfolder = dir.getPath();
			tp.price = new ArrayList<TEPrice>();
			for(Element p : children(e, "price")){
				TEPrice price = new TEPrice();
				// Each price element adds one TEPrice. Text that is not a number throws
				// NumberFormatException out of getProducts.
				price.price = Double.parseDouble(p.getTextContent().trim());
				tp.price.add(price);
			}
			tp.landscape = tepar(e, "landscape");
			tp.portrait = tepar(e, "portrait");
			products.addElement(tp);
		}
		return products;
	}

	/**
	 * If several elements share the name, width and height come from the last one, while the
	 * layers of all of them are added to the same list.
	 */
	private static TEPAR tepar(Element parent, String name){
		TEPAR tepar = new TEPAR();
		for(Element e : children(parent, name)){
			tepar.width = (int) number(e, "width");
			tepar.height = (int) number(e, "height");
			for(Element l : children(e, "layer")){
				TEPLayer layer = new TEPLayer();
				layer.type = text(l, "type");
				layer.prompt = text(l, "prompt");
				layer.zindex = (int) number(l, "zindex");
				layer.startx = (int) number(l, "startx");
				layer.starty = (int) number(l, "starty");
				layer.width = (int) number(l, "width");
				layer.height = (int) number(l, "height");
				layer.filename = text(l, "filename");
				tepar.layer.add(layer);
			}
		}
		return tepar;
	}

	/**
	 * Matches only direct children by exact, case-sensitive tag name, in document order. Nested
	 * elements with the same name are not seen.
	 */
	static ArrayList<Element> children(Element parent, String name){
		ArrayList<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++){
			Node n = nodes.item(i);
			if(n instanceof Element && n.getNodeName().equals(name)){
				list.add((Element) n);
			}
		}
		return list;
	}

	/**
	 * The trimmed text of the first child element so named, null when there is none.
	 */
	static String text(Element parent, String name){
		ArrayList<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}

	/**
	 * For example, <price> 4.50 </price> trims to "4.50" and gives 4.5. An absent or empty element
	 * gives 0, and any other text throws NumberFormatException.
	 */
	static double number(Element parent, String name){
		String value = text(parent, name);
		return (value == null || value.isEmpty()) ? 0 : Double.parseDouble(value);
	}
}
