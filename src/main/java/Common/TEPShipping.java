/*
 * Holds one order's shipping name, address and contact fields, filled at checkout.
 */
package Common;

public class TEPShipping {
	public String name;
	public String address;
	public String city;
	public String state;
	public String zip;
	public String email;
	public String phone;
}
