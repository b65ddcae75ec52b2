// Host stand-in: names of files in the file service.
package kd.bos.util;

public class FileNameUtils {
    public static String getAttachmentFileName(String tenantId, String accountId, String uid, String fileName) {
        return tenantId + "/" + accountId + "/" + uid + "/" + fileName;
    }
}
