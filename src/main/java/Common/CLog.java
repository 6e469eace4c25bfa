/*
 * Provides static logging helpers that write to files, the console and an in-memory list.
 * writeToLog appends a timestamped line to a per-day log file under log_folder. passiveLog writes
 * only to that file, while log also prints to the console and adds to the bounded list shown by
 * the status window. logOrder appends one comma-separated line per cart item to a separate per-day
 * Orders file.
 */
package Common;

import Bamboo.Bamboo;
import Bamboo.Config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

public class CLog {

	/**
	 * Joined directly to the file name, so it must end with a separator, and setLogFolder replaces
	 * it.
	 */
	public static String log_folder = "/log/";
	public static DefaultListModel recentLog = new DefaultListModel();

	public CLog(){
	  
	}
	
	public static void setLogFolder(String folderPath){
		log_folder = folderPath;
	}
	
	/**
	 * Keeps only the newest Config.RECENT_LOG_SIZE entries by dropping the oldest at index 0. The
	 * list is changed on the event thread, which the status window reads it on.
	 */
	public static void addToRecentLog(String msg){
		// The timestamp is taken when the call is made, not when the event thread later adds the
		// entry.
		String entry = logTime() + ": " + msg;
		SwingUtilities.invokeLater(() -> {
			recentLog.addElement(entry);
			if(recentLog.size() > Config.RECENT_LOG_SIZE){
				recentLog.remove(0);
			}
		});
		
		// refreshLog runs on the calling thread and may run before the queued add has happened.
		if(Bamboo.sw != null){
			Bamboo.sw.refreshLog();
		}
	}
	
	public static void log(String msg){
		writeToLog(msg);
		System.out.println(msg);
		addToRecentLog(msg);
	}
	
	public static void passiveLog(String msg){
		writeToLog(msg);
	}
	
	public static void logStackTrace(Exception e){
		log(e.toString());
		String toLog = Arrays.toString(e.getStackTrace());
		// Arrays.toString separates frames with commas, so replacing them puts each frame on its
		// own line.
		passiveLog("Stack Trace: " + toLog.replace(",","\n"));
	}
	
	public static void logOrder(TEPCartItem tci){
		try{
			String fileDateString = logFileDateString();
			String dateString = logTime();
			
			// For example, the folder "/log/" gives "/log/<yyyy-MM-dd> Orders.txt", so a new file
			// starts each day.
			String filePath = log_folder + fileDateString + " Orders.txt";
			
			File destFile = new File(filePath);
			destFile.getParentFile().mkdirs();
			
			FileWriter fstream = new FileWriter(filePath, true);
			BufferedWriter out = new BufferedWriter(fstream);
			
			out.write(dateString + "," + tci.imagepath + "," + tci.plucode + "," + tci.quantity + "," + tci.unitprice + "," + tci.shipping + "\r\n");
			
			out.close();
			fstream.close();
		}catch(IOException ex){
			// Write failures only go to the console, so a failing log write never calls back into
			// the logger.
			System.out.println(Arrays.toString(ex.getStackTrace()));
		}
	}
	
	public static void writeToLog(String msg){
		try{
			String fileDateString = logFileDateString();
			String dateString = logTime();
			
			String filePath = log_folder + fileDateString + " log.txt";
			
			File destFile = new File(filePath);
			destFile.getParentFile().mkdirs();
			
			FileWriter fstream = new FileWriter(filePath, true);
			BufferedWriter out = new BufferedWriter(fstream);
			
			out.write(dateString + ": " + msg + "\r\n");
			
			out.close();
			fstream.close();
		}catch(IOException ex){
			System.out.println(Arrays.toString(ex.getStackTrace()));
		}
	}
	
	public static String logTime(){
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return sdf.format(new Date());
	}
	
	public static String logFileDateString(){
		SimpleDateFormat fileSDF = new SimpleDateFormat("yyyy-MM-dd");
		return fileSDF.format(new Date());
	}
}
