package Common;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Site files (shipped as resources under /site/) and file-name and content-type helpers.
 */
public class CSource {

	/**
	 * Gives the named site file, or "" (with a log line) when it is missing.
	 */
	public static String getSiteSource(String name){
		try(InputStream in = CSource.class.getResourceAsStream("/site/" + name)){
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}catch(Exception e){
			CLog.log("Missing site file: " + name);
			return "";
		}
	}

	public static String getFooter(){
		return getSiteSource("footer.html");
	}

	public static String getFooter(boolean online){
		if(online){
			return getFooter();
		}
		return "<div class=\"offline\">Offline: registrations are kept and sent when the network returns.</div>" + getFooter();
	}

	/**
	 * The name after the last folder separator.
	 */
	public static String getFilename(String path){
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/**
	 * The file name without its folder or extension.
	 */
	public static String getBaseName(String path){
		String name = getFilename(path);
		int dot = name.lastIndexOf('.');
		return (dot > 0) ? name.substring(0, dot) : name;
	}

	/**
	 * The folder part of a relative path, "" when there is none.
	 */
	public static String getFileDirectory(String path){
		int end = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return (end < 0) ? "" : path.substring(0, end);
	}

	/**
	 * The content type by extension, never null.
	 */
	public static String getContentType(String path){
		String type = getFileTypeFromExtension(path);
		return (type == null) ? "application/octet-stream" : type;
	}

	/**
	 * The content type from the file's first bytes, null when unknown or unreadable.
	 */
	public static String getFileType(String path){
		try(InputStream in = new BufferedInputStream(new FileInputStream(path))){
			return URLConnection.guessContentTypeFromStream(in);
		}catch(Exception e){
			return null;
		}
	}

	public static String getFileTypeFromExtension(String path){
		return URLConnection.guessContentTypeFromName(path);
	}
}
