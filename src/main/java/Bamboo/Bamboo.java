package Bamboo;

import Common.CLog;
import Common.CPrefs;

public class Bamboo {
    
    /**
     * The overall state of the server
     */
    public static boolean serverRunning = false;
    
    /**
     * The state of the Bamboo server having Internet 
     * connection to allow for validation and features requiring an
     * Internet connection
     */
    public static boolean networkOnline = true;//optimistically start true
    public static WebServer ws;
    public static StatusWindow sw;
    public static TOUDialog tou;
    
    public static void main(String list[]) throws Exception {
        // Must be set before any Swing component is created, or the macOS menu bar setting has no
        // effect.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        CLog.setLogFolder(Config.DEFAULT_LOG_FOLDER);
        CPrefs.startPref(Config.PREF_LOC);
        // Acceptance is stored as the version string, so any new VERSION shows the terms dialog
        // again.
        if ( CPrefs.getStringPref(Config.PREF_TERMSOFUSE).equalsIgnoreCase(Config.VERSION)) {
            start();
        }else{
            tou = new TOUDialog();
        }

    }
    /**
     * Starts the Bamboo Web Server and Status Window
     */
    protected static void start(){
        ws = new WebServer();
        sw = new StatusWindow();
    }
}
