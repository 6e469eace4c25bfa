package Common;

import Bamboo.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.stream.Stream;

import javax.swing.DefaultListModel;

/**
 * File helpers for the search pages.
 */
public class CFile {

	private static final Random random = new Random();

	/**
	 * Today's folder name in the datefolderformat preference.
	 */
	public static String currentDateFolder(){
		return new SimpleDateFormat(CPrefs.getStringPref(Config.PREF_DATEFOLDERFORMAT, Config.DEFAULT_DATEFOLDERFORMAT)).format(new Date());
	}

	public static String getFileContents(String path){
		try{
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		}catch(Exception e){
			CLog.log("Unable to read " + path + ": " + e.toString());
			return "";
		}
	}

	public static int getRandomNumber(){
		return random.nextInt(Integer.MAX_VALUE);
	}

	/**
	 * Whether the copy kept before edits exists, in the originals folder beside the photo.
	 */
	public static boolean hasOriginal(String path){
		File file = new File(path);
		return new File(new File(file.getParentFile(), "originals"), file.getName()).exists();
	}

	/**
	 * The photos and videos under searchPath whose file name holds any of the comma-separated
	 * codes, ignoring case, as sorted paths relative to searchPath with '/' between folders. A
	 * video's poster (the video's name plus ".jpg") is shown with its video, so it is left out.
	 */
	public static DefaultListModel<String> searchFolder(String searchPath, String search){
		DefaultListModel<String> found = new DefaultListModel<String>();
		Path root = Paths.get(searchPath);
		if(!Files.isDirectory(root)){
			return found;
		}
		String[] codes = search.toLowerCase().split(",");
		try(Stream<Path> files = Files.walk(root)){
			files.filter(Files::isRegularFile)
				.filter(p -> !isPoster(p.toString()))
				.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
				.filter(rel -> matches(rel, codes))
				.sorted()
				.forEach(found::addElement);
		}catch(Exception e){
			CLog.logStackTrace(e);
		}
		return found;
	}

	private static boolean isPoster(String path){
		if(!path.endsWith(".jpg")){
			return false;
		}
		String video = path.substring(0, path.length() - 4);
		return CSource.getContentType(video).startsWith("video") && new File(video).isFile();
	}

	private static boolean matches(String rel, String[] codes){
		String name = CSource.getFilename(rel).toLowerCase();
		String type = CSource.getContentType(rel);
		if(name.endsWith(".xml") || !(type.startsWith("image") || type.startsWith("video"))){
			return false;
		}
		for(String code : codes){
			if(code.trim().length() > 0 && name.contains(code.trim())){
				return true;
			}
		}
		return false;
	}
}
