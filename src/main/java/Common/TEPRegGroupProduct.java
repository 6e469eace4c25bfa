/*
 * A named group of registration packages, one for each group XML file.
 */
package Common;

import javax.swing.DefaultListModel;

public class TEPRegGroupProduct {
	public String groupname;
	public DefaultListModel<TEPRegPackage> packagelist = new DefaultListModel<TEPRegPackage>();
}
