/*
 * Sets or clears a photo's mark flag over HTTP and echoes the stored value. It refuses with 401
 * when the licensevalid preference is off and with 400 when no filename is given. Otherwise it
 * updates the existing adjust xml in place, or creates a new one holding only the mark.
 */
package Site;

import Common.CFile;
import Common.CNetwork;
import Common.CPrefs;
import Common.CXml;

import java.io.File;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

/**
 * /mark/?filename=REL&marked=true|false: writes "marked" into the photo's xml file, the one that
 * CXml.fileMarked reads, keeping the file's other elements.
 */
public class Mark {

    public static void go(Request request, Response response) {
        if (!CPrefs.getBooleanPref("licensevalid")) {
            ErrorPage.go(401, request, response);
            return;
        }
        String filename = CNetwork.getQuery("filename", request);
        if (filename == null) {
            ErrorPage.go(400, request, response);
            return;
        }
        // Only "true" in any case stores true; anything else, including a missing value, stores
        // false. For example, marked=TRUE gives "true" and marked=1 gives "false".
        String marked = String.valueOf("true".equalsIgnoreCase(CNetwork.getQuery("marked", request)));
        String xmlPath = CXml.getAdjustXMLFilepath(filename);
        if (new File(xmlPath).exists())
            CXml.saveDataFile(xmlPath, CXml.updateXMLFile(CFile.getFileContents(xmlPath), "marked", 0, marked));
        else
            CXml.saveDataFile(xmlPath, CXml.generateMarkedXML(marked));
        CNetwork.send(response, marked, 200);
    }
}
