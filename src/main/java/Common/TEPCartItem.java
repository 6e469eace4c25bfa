/*
 * Plain fields describing one cart line: its item, quantity and prices.
 */
package Common;

public class TEPCartItem {
	public String printid;
	public String plucode;
	public String imagepath;
	public int quantity;
	public double unitprice;
	public double shipping;
	public boolean product;
}
