/*
 * Looks up business partner data: a partner's name through the cached data service, and the user's
 * default settings row that records the default partner.
 */
package kd.bos.portal.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 门户用户工具：商务伙伴
 */
public class PortalUserUtils {

    private PortalUserUtils() {
    }

    /**
     * 商务伙伴名称，不存在时为null
     */
    public static String getBusPartnerName(Long busPartnerId) {
        if (busPartnerId == null) {
            return null;
        }
        DynamicObject busPartner = BusinessDataServiceHelper.loadSingleFromCache(busPartnerId, "bd_bizpartner", "name");
        return busPartner == null ? null : busPartner.getString("name");
    }

    /**
     * 用户的默认设置(bas_userdefaultorg)，其中记录默认商务伙伴
     */
    public static DynamicObject loadUserDefaultBusPartner(long userId) {
        // Only id, user and bizpartner are loaded, so other fields of the row are not available on
        // the result.
        return BusinessDataServiceHelper.loadSingle("bas_userdefaultorg", "id, user, bizpartner",
                new QFilter[]{new QFilter("user", "=", userId)});
    }
}
