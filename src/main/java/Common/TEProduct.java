/*
 * Holds a product's codes, name, price list, TEPAR layouts and shipping costs; toString shows only
 * plucode and productid.
 */
package Common;

import java.util.List;

public class TEProduct {
	public String plucode;
	public String productid;
	public String name;
	public List<TEPrice> price;
	
	public TEPAR landscape;
	public TEPAR portrait;
	
	public String icon;
	public String productfolder;
	public String digitaldownload;
	/**
	 * generatePrintXML charges baseshipping once plus itemshipping per unit.
	 */
	public float baseshipping;
	public float itemshipping;
	public String notify;
	

	@Override
	public String toString()
	{
		String s = "plucode: " + plucode + "\n";
		s += "productid: " + productid + "\n";
		return s;
	}
}
