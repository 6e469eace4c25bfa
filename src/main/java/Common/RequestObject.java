/*
 * Holds a request's URL and the status code and body answered for it.
 */
package Common;

public class RequestObject {
	public String url;
	public int statusCode;
	public String response;
}
