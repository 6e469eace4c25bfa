/*
 * Turns each .xml file in the registration group packages folder, taken in sorted order, into a
 * TEPRegGroupProduct with its packages and their add-ons, using the CProducts child-element
 * helpers. getPackageFromPackageCode rereads and parses every file on each call.
 */
package Common;

import Bamboo.Config;

import java.io.File;
import java.util.Arrays;

import javax.swing.DefaultListModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the registration package groups: one XML file per group in the registration packages
 * folder.
 */
public class CRegPackage {

	public static DefaultListModel<TEPRegGroupProduct> getRegGroupProductContents(){
		DefaultListModel<TEPRegGroupProduct> groups = new DefaultListModel<TEPRegGroupProduct>();
		// The folder comes from Config rather than from a preference. The extension is matched
		// ignoring case, so GROUP.XML counts. A missing folder makes listFiles return null, which
		// gives an empty list.
		File[] files = new File(Config.DEFAULT_REGISTRATION_GROUP_PACKAGES_FOLDER).listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
		if(files == null){
			return groups;
		}
		Arrays.sort(files);
		for(File file : files){
			Document doc = CXml.getXMLDocument(CFile.getFileContents(file.getPath()));
			if(doc == null){
				continue;
			}
			TEPRegGroupProduct group = new TEPRegGroupProduct();
			group.groupname = CProducts.text(doc.getDocumentElement(), "name");
			for(Element p : CProducts.children(doc.getDocumentElement(), "package")){
				TEPRegPackage pack = new TEPRegPackage();
				pack.code = CProducts.text(p, "code");
				pack.title = CProducts.text(p, "title");
				// A missing price reads as 0.
				pack.price = CProducts.number(p, "price");
				for(Element a : CProducts.children(p, "addon")){
					TEPRegAddon addon = new TEPRegAddon();
					addon.plucode = CProducts.text(a, "plucode");
					addon.name = CProducts.text(a, "name");
					addon.price = CProducts.number(a, "price");
					pack.addons.addElement(addon);
				}
				group.packagelist.addElement(pack);
			}
			groups.addElement(group);
		}
		return groups;
	}

	/**
	 * The package with that code among all groups, null when none has it.
	 */
	public static TEPRegPackage getPackageFromPackageCode(String code){
		DefaultListModel<TEPRegGroupProduct> groups = getRegGroupProductContents();
		for(int i = 0; i < groups.size(); i++){
			for(int j = 0; j < groups.get(i).packagelist.size(); j++){
				TEPRegPackage pack = groups.get(i).packagelist.get(j);
				// Codes match ignoring case. When codes are duplicated, the first package in the
				// earliest sorted file wins. A null argument never matches.
				if(pack.code != null && pack.code.equalsIgnoreCase(code)){
					return pack;
				}
			}
		}
		return null;
	}
}
