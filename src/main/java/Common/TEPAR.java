/*
 * Holds a width, height and an ordered TEPLayer list starting empty.
 */
package Common;

import java.util.ArrayList;
import java.util.List;

public class TEPAR {
	public int width;
	public int height;
	public List<TEPLayer> layer = new ArrayList<TEPLayer>();
}
