package Common;

import Bamboo.Config;

import java.util.prefs.Preferences;

/**
 * The program's preferences, kept in the Java user preferences under the node given to startPref.
 * A key never set reads as Config.PREF_NOTSET.
 */
public class CPrefs {

	private static Preferences prefs = Preferences.userRoot().node(Config.PREF_LOC);

	public static void startPref(String location){
		prefs = Preferences.userRoot().node(location);
	}

	public static String getStringPref(String key){
		return prefs.get(key, Config.PREF_NOTSET);
	}

	/**
	 * The preference, or fallback when it is Config.PREF_NOTSET.
	 */
	public static String getStringPref(String key, String fallback){
		String value = getStringPref(key);
		return value.equalsIgnoreCase(Config.PREF_NOTSET) ? fallback : value;
	}

	public static void setStringPref(String key, String value){
		prefs.put(key, value);
		try{
			prefs.flush();
		}catch(Exception e){
			CLog.logStackTrace(e);
		}
	}

	/**
	 * True only for "true" in any case.
	 */
	public static boolean getBooleanPref(String key){
		return getStringPref(key).equalsIgnoreCase("true");
	}
}
