/*
 * Holds one price of a product; a product keeps a list of these.
 */
package Common;

public class TEPrice {
	public double price;
}
