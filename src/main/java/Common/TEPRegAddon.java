/*
 * One add-on of a registration package, filled in by CRegPackage.
 */
package Common;

public class TEPRegAddon {
	public String plucode;
	public String name;
	public double price;
}
