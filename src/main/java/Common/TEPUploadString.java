/*
 * Holds one multipart upload part: its content, form field name and filename.
 */
package Common;

public class TEPUploadString {
	public String data;
	public String field;
	public String filename;
}
