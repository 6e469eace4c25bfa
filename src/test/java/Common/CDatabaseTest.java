/*
 * Checks the upload queues that CDatabase keeps for registrations. Entries come out in insertion
 * order, and the email and user-data uploads are tracked separately. After HTTP_UPLOADATTEMPTS - 1
 * failed email uploads and then one failed user-data upload, the second registration is in neither
 * queue.
 */
package Common;

import static org.junit.jupiter.api.Assertions.*;

import Bamboo.Config;

import java.io.File;

import org.junit.jupiter.api.Test;

class CDatabaseTest {

    private static int insert(String email) throws Exception {
        TEPReg reg = new TEPReg();
        reg.code = CNetwork.generateCode(10);
        reg.email = email;
        return CDatabase.insertRegistration(reg);
    }

    @Test
    void uploadQueueRules() throws Exception {
        // Deleting the database folder's files first gives each run empty queues.
        File[] old = new File(Config.DEFAULT_DATABASE_DIR).listFiles();
        if (old != null)
            for (File f : old)
                f.delete();
        // An empty email queue still yields an object, with a null email, while the empty
        // user-data queue yields null.
        assertNull(CDatabase.getEmailToUpload().email);
        assertNull(CDatabase.getUserDataToUpload());

        int first = insert("a@example.com");
        int second = insert("b@example.com");
        assertEquals(first, CDatabase.getEmailToUpload().regid);
        // Marking the first email as uploaded moves the email queue on to the second registration,
        // while the user-data queue still starts at the first.
        CDatabase.updateEmailUploaded(first, true);
        assertEquals(second, CDatabase.getEmailToUpload().regid);
        assertEquals(first, CDatabase.getUserDataToUpload().regid);
        CDatabase.updateUserDataUploaded(first, true);
        assertEquals(second, CDatabase.getUserDataToUpload().regid);

        for (int i = 0; i < Config.HTTP_UPLOADATTEMPTS - 1; i++)
            CDatabase.updateEmailUploaded(second, false);
        assertEquals(second, CDatabase.getEmailToUpload().regid);
        CDatabase.updateUserDataUploaded(second, false);
        assertNull(CDatabase.getEmailToUpload().email);
        assertNull(CDatabase.getUserDataToUpload());
    }
}
