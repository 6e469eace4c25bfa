/*
 * A registration package: its code, title, price and list of add-ons.
 */
package Common;

import javax.swing.DefaultListModel;

public class TEPRegPackage {
	public String code;
	public String title;
	public double price;
	public DefaultListModel<TEPRegAddon> addons = new DefaultListModel<TEPRegAddon>();
}
