package Site;

import Bamboo.Config;

import Common.CSource;
import Common.TEPReg;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Registration {

    /**
     * The registration form with the code filled in: editable when scan is true, so a scanned
     * card can replace it. With required true, the name and email must be filled before the form
     * is sent.
     */
    public static String getRegForm(TEPReg reg, boolean scan, boolean required) {
        String form = CSource.getSiteSource("regform.html");
        form = SiteWorker.replaceContent("regcode", reg.code, form);
        form = SiteWorker.replaceContent("codeattribute", scan ? "" : "readonly", form);
        form = SiteWorker.replaceContent("requiredattribute", required ? "required" : "", form);
        return form;
    }

    /**
     * Appends one row to the registration CSV file, with a header row when the file is new.
     */
    public static void saveRegistrationToCSV(TEPReg reg) throws IOException {
        File file = new File(Config.DEFAULT_REGISTRATION_PATH + Config.DEFAULT_REGISTRATION_FILE);
        file.getParentFile().mkdirs();
        boolean isNew = !file.exists();
        try (FileWriter out = new FileWriter(file, StandardCharsets.UTF_8, true)) {
            if (isNew)
                out.write("code,email,firstname,lastname,phone,postalcode,streetaddress,dateofbirth,agerange,partysize,optin\r\n");
            String[] values = {reg.code, reg.email, reg.name, reg.lastname, reg.phone, reg.postalcode,
                reg.streetAddress, reg.dateOfBirth, reg.ageRange, reg.partySize, reg.optin ? "yes" : "no"};
            String row = "";
            for (int i = 0; i < values.length; i++) {
                String v = (values[i] == null) ? "" : values[i];
                if (v.contains(",") || v.contains("\"") || v.contains("\n") || v.contains("\r"))
                    v = "\"" + v.replace("\"", "\"\"") + "\"";
                row += (i > 0 ? "," : "") + v;
            }
            out.write(row + "\r\n");
        }
    }
}
