/*
 * Runs a background loop that keeps uploading pending registrations. Each pass takes one email
 * registration and then one user-data registration from CDatabase, turns each into XML and posts
 * it, and records the result back in the database. Failed uploads other than a 500 clear
 * Bamboo.networkOnline, and only a successful user-data upload sets it again. Each publish call
 * leads to process, which refreshes the status window on the event thread.
 */
package Bamboo;

import Common.CDatabase;
import Common.CLog;
import Common.CNetwork;
import Common.CXml;
import Common.RequestObject;
import Common.TEPReg;
import Common.TEPUploadString;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

public class RegistrationWorker extends SwingWorker<Void, String>{

	/**
	 * Static, so it is shared by all workers and read at the top of each pass.
	 */
	private static boolean keepgoing = true;
	
	@Override
    protected void done() {
		
    }
	
	@Override
	protected void process(List<String> chunks){
    	StatusWindow.refreshStatus();
	}

	@Override
	protected Void doInBackground() throws Exception{
		CLog.passiveLog("Starting background thread to upload registrations");
		
		while(keepgoing){
			try{
				//Email Registrations
				TEPReg reg = CDatabase.getEmailToUpload();
				
				// Emails of two characters or fewer are never sent. The else branch below marks them
				// uploaded anyway.
				if((reg.email != null) && (reg.email.length() > 2)){
					String uploaddata = CXml.generateRegistrationXml(reg);
					
					TEPUploadString us = new TEPUploadString();
					CLog.passiveLog("Reg Data to Upload: " + uploaddata);
					us.data = uploaddata;
					// Form field and file name under which the XML document is posted.
					us.field = "datafile";
					us.filename = "data.xml";
					
					List<TEPUploadString> lst = new ArrayList<>();
					lst.add(us);
					
					RequestObject sro = new RequestObject();
					sro.url = "https://upload.vendor.example/upload/email/";
					
					RequestObject rro = CNetwork.sendPostRequest(sro, lst);
					int statusCode = rro.statusCode;
					String response = rro.response;
					
					if(statusCode == 200){
						CLog.passiveLog("Email Upload Status: " + statusCode + "; Response: " + response);
						// The result is stored against regid whether the upload succeeded or
						// failed.
						CDatabase.updateEmailUploaded(reg.regid, true);
						publish(" ");
					}else{
						//log the status
						CLog.log("Error Uploading Registration Email.  Status: " + statusCode + "; Response: " + response);
						CDatabase.updateEmailUploaded(reg.regid, false);
						// A 500 leaves networkOnline as it was, and any other failing status, such
						// as 404, marks the network offline.
						if(statusCode != 500){
							Bamboo.networkOnline = false;
						}				
						publish(" ");
						// Backs off 30 seconds before the user-data step of the same pass.
						Thread.sleep(30000);
					}
				}else{
					CDatabase.updateEmailUploaded(reg.regid, true);
				}
				
				//UserData registrations
				reg = CDatabase.getUserDataToUpload();
				
				// A null record or code means nothing is pending, and the 5-second sleep in the
				// else sets the idle polling rate.
				if((reg != null) && (reg.code != null)){
					String uploaddata = CXml.generateUserDataXml(reg);
					
					TEPUploadString us = new TEPUploadString();
					CLog.passiveLog("Reg Data to Upload: " + uploaddata);
					us.data = uploaddata;
					us.field = "datafile";
					us.filename = "data.xml";
					
					List<TEPUploadString> lst = new ArrayList<>();
					lst.add(us);
					
					RequestObject sro = new RequestObject();
					sro.url = "https://secure.vendor.example/api/userdata/";
					
					RequestObject rro = CNetwork.sendPostRequest(sro, lst);
					int statusCode = rro.statusCode;
					String response = rro.response;
					
					if(statusCode == 200){
						CLog.passiveLog("UserData Upload Status: " + statusCode + "; Response: " + response);
						Bamboo.networkOnline = true;
						publish(" ");
						CDatabase.updateUserDataUploaded(reg.regid, true);						
					}else{
						//log the status
						CLog.log("Error Uploading UserData.  Status: " + statusCode + "; Response: " + response);
						CDatabase.updateUserDataUploaded(reg.regid, false);
						if(statusCode != 500){
							Bamboo.networkOnline = false;
						}				
						publish(" ");
						// A failed user-data upload waits 15 seconds before the next pass.
						Thread.sleep(15000);
					}
				}else{
					Thread.sleep(5000);
				}
			}catch(Exception e){
				// Database and network exceptions are logged, and the loop goes straight on to the
				// next pass with no sleep.
				CLog.log("Error: " + e.toString());
				CLog.logStackTrace(e);
			}
		}
		
		CLog.passiveLog("Background thread for upload registrations finished");
		return null;
	}
}
