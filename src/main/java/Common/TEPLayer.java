/*
 * Plain fields for one layer of a product layout, read from product.xml.
 */
package Common;

public class TEPLayer {
	public String type;
	public String prompt;
	public int zindex;
	public int startx;
	public int starty;
	public int width;
	public int height;
	public String filename;
}
