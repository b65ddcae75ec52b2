// Host stand-in: share links of a bill: each link names its form, object and how many seconds it
// stays valid.
package kd.bos.share;

import kd.bos.url.UrlService;

public class ShareUrlService {
    public static String createShareUrl(String formId, String pkId, int validSeconds, String userId, String lang, String accountId) {
        return UrlService.getDomainContextUrl() + "share.html?formId=" + formId + "&pkId=" + pkId
                + "&valid=" + validSeconds + "&id=" + kd.bos.id.ID.genLongId();
    }
}
