/*
 * Shared helpers for the page handlers: replaceContent fills "@"-prefixed placeholders in template
 * text, and redirect returns a script that sends the browser to a URL after a delay.
 */
package Site;

import Common.CLog;

import java.util.regex.Matcher;

public class SiteWorker {
    
    public static String replaceContent(String key, String value, String content) {
        
        
        String returnval = null;
        
        try {
            // Quote the value so that $ and \ are inserted literally instead of as back references
            returnval = content.replaceAll("@"+key, Matcher.quoteReplacement(value));
        } catch (Exception e) {
            CLog.log("Error: "+e.toString());
            CLog.logStackTrace(e);
        }
        
        if (returnval == null) {
            return content;
        } else {
            return returnval;
        }
    }
    
    /**
     * The number becomes the setTimeout delay, which JavaScript reads in milliseconds, so 5000
     * waits five seconds. The url is placed inside single quotes in the script.
     */
    public static String redirect(String url, int seconds) {
        return "<script type=\"text/JavaScript\">\n"
                + "<!--\n"
                + "setTimeout(\"location.href = '"+url+"';\","+seconds+");\n"
                + "-->\n"
                + "</script>";
    }
    
}
