/*
 * Starts and stops an embedded Simple framework HTTP server whose requests are handled by
 * AsynchronousService with Config.THREAD_POOL_SIZE threads. start reads the port from preferences,
 * binds it and connects. stop closes it. The connection, server and address are held in static
 * fields, so stop acts on whatever the last start created.
 */
package Bamboo;

import Common.CLog;
import Common.CPrefs;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.simpleframework.http.core.Container;
import org.simpleframework.http.core.ContainerServer;
import org.simpleframework.transport.Server;
import org.simpleframework.transport.connect.Connection;
import org.simpleframework.transport.connect.SocketConnection;

public class WebServer {
private static Connection connection;
	
	private static Container container;
	
	private static Server server;
	
	private static SocketAddress address;
	
	public WebServer(){
		
	}
	
	public void start(){
		try{
			CLog.log("Starting server...");
			
			String portString = CPrefs.getStringPref("serverport");
			int port;
			
			// The literal "Not Set!", in any case, selects Config.SERVER_PORT, which is saved so
			// later starts read it.
			if(portString.equalsIgnoreCase("Not Set!")){
				CPrefs.setStringPref("serverport", Integer.toString(Config.SERVER_PORT));
				port = Config.SERVER_PORT;
			}else{
				// A non-numeric value throws NumberFormatException, which is caught below, so the
				// server is not started.
				port = Integer.parseInt(portString);
			}
			
			// Only a port is given, so the server listens on all local interfaces.
			address = new InetSocketAddress(port);
			
			container = new AsynchronousService(Config.THREAD_POOL_SIZE);
			server = new ContainerServer(container);
			connection = new SocketConnection(server);
			
			connection.connect(address);
			
			CLog.log("Server started!");
		}catch (Exception e){
			CLog.logStackTrace(e);
		}
		
	}
	
	public void stop(){
		CLog.log("Stopping server...");
		
		try{
			// The fields are cleared only if both close and stop succeed.
			connection.close();
			server.stop();
			
			container = null;
			server = null;
			connection = null;
			address = null;
		}catch(Exception e){
			CLog.logStackTrace(e);
		}
		
		CLog.log("Server stopped!");
	}
}
