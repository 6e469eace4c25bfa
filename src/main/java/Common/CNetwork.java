package Common;

import Bamboo.Config;
import Site.SiteWorker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import org.simpleframework.http.Part;
import org.simpleframework.http.Path;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

/**
 * Request reading, response writing and outgoing uploads.
 */
public class CNetwork {

	private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * The first path segment, "Default" when there is none.
	 */
	public static String getController(Path path){
		String[] segments = path.getSegments();
		return (segments.length > 0) ? segments[0] : "Default";
	}

	/**
	 * The second path segment, "" when there is none.
	 */
	public static String getAction(Path path){
		String[] segments = path.getSegments();
		return (segments.length > 1) ? segments[1] : "";
	}

	/**
	 * A query or form value, null when absent.
	 */
	public static String getQuery(String name, Request request){
		return request.getParameter(name);
	}

	/**
	 * The text of a multipart part, null when absent.
	 */
	public static String getPart(String name, Request request){
		try{
			Part part = request.getPart(name);
			return (part == null) ? null : part.getContent();
		}catch(Exception e){
			CLog.logStackTrace(e);
			return null;
		}
	}

	public static String getHeader(Request request, String name){
		return request.getValue(name);
	}

	public static void send(Response response, String data, int status){
		write(response, data, "text/html", status);
	}

	/**
	 * Puts returnURL into the scan page's @returnurl and sends it.
	 */
	public static void sendScan(Response response, String data, String returnURL, String contentType, int status){
		write(response, SiteWorker.replaceContent("returnurl", returnURL, data), contentType, status);
	}

	/**
	 * Sends the page and gives the station client the registration in PhotoTouch- headers.
	 */
	public static void sendRegistration(Response response, String data, TEPReg reg, String contentType, int status){
		response.setValue("PhotoTouch-Code", headerValue(reg.code));
		response.setValue("PhotoTouch-Name", headerValue(reg.name));
		response.setValue("PhotoTouch-Email", headerValue(reg.email));
		response.setValue("PhotoTouch-Phone", headerValue(reg.phone));
		write(response, data, contentType, status);
	}

	private static String headerValue(String value){
		return (value == null) ? "" : value;
	}

	private static void write(Response response, String data, String contentType, int status){
		try{
			byte[] body = data.getBytes(StandardCharsets.UTF_8);
			response.setCode(status);
			response.setContentType(contentType + "; charset=UTF-8");
			response.setContentLength(body.length);
			OutputStream out = response.getOutputStream();
			out.write(body);
			out.close();
		}catch(Exception e){
			CLog.logStackTrace(e);
		}
	}

	/**
	 * n random letters and digits.
	 */
	public static String generateCode(int n){
		StringBuilder sb = new StringBuilder(n);
		for(int i = 0; i < n; i++){
			sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * A registration code that no saved registration holds yet.
	 */
	public static String generateUniqueCode(){
		String code;
		do{
			code = generateCode(8);
		}while(CDatabase.getRegistration(code).code != null);
		return code;
	}

	/**
	 * This machine's first non-loopback IPv4 address, the loopback address when there is none.
	 */
	public static String getIPAddress(){
		try{
			for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())){
				for(InetAddress address : Collections.list(ni.getInetAddresses())){
					if(address instanceof Inet4Address && !address.isLoopbackAddress()){
						return address.getHostAddress();
					}
				}
			}
		}catch(Exception e){
			CLog.logStackTrace(e);
		}
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	/**
	 * Posts each upload string as a file part of a multipart/form-data request to sro.url. The
	 * answer carries the status and body; when no connection can be made the status is 0 and the
	 * response the error's text.
	 */
	public static RequestObject sendPostRequest(RequestObject sro, List<TEPUploadString> list){
		RequestObject rro = new RequestObject();
		rro.url = sro.url;
		String boundary = "----Bamboo" + generateCode(16);
		try{
			HttpURLConnection conn = (HttpURLConnection) new URL(sro.url).openConnection();
			conn.setConnectTimeout(Config.HTTP_TIMEOUT);
			conn.setReadTimeout(Config.HTTP_READTIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			String body = "";
			for(TEPUploadString us : list){
				body += "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + us.field + "\"; filename=\"" + us.filename + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n"
					+ us.data + "\r\n";
			}
			body += "--" + boundary + "--\r\n";
			try(OutputStream out = conn.getOutputStream()){
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			rro.statusCode = conn.getResponseCode();
			InputStream in = (rro.statusCode >= 400) ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			if(in != null){
				in.transferTo(buffer);
				in.close();
			}
			rro.response = buffer.toString(StandardCharsets.UTF_8);
		}catch(Exception e){
			rro.statusCode = 0;
			rro.response = e.toString();
		}
		return rro;
	}
}
