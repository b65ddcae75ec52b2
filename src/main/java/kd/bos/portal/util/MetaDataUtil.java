/*
 * Checks that a form number names existing form metadata; a blank number is rejected before any
 * lookup.
 */
package kd.bos.portal.util;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

/**
 * 元数据工具
 */
public class MetaDataUtil {

    /**
     * 表单编码是否存在
     */
    public boolean checkNumber(String formNumber) {
        return StringUtils.isNotBlank(formNumber) && MetadataDao.getIdByNumber(formNumber, MetaCategory.Form) != null;
    }
}
