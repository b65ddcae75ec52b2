// Host stand-in: attachments: a temporary file moves into the attachment file service under
// <tenant>/<account>/<form>/<uid>/<name>.
package kd.bos.servicehelper;

import java.io.InputStream;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;

public class AttachmentServiceHelper {
    public static String saveTempToFileService(String tempUrl, String appId, String formId, String uid, String fileName) {
        InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl);
        if (in == null) throw new IllegalArgumentException("no temporary file " + tempUrl);
        RequestContext rc = RequestContext.get();
        String path = rc.getTenantId() + "/" + rc.getAccountId() + "/" + formId + "/" + uid + "/" + fileName;
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName, path, in));
    }

    /** The url with the current session's access code appended. */
    public static String getEncreptURL(String url) {
        return url + (url.contains("?") ? "&" : "?") + "kdedcba=" + RequestContext.get().getUserId();
    }
}
