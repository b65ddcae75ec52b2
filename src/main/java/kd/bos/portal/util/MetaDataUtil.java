package kd.bos.portal.util;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.util.StringUtils;

/**
 * 元数据工具类
 */
public class MetaDataUtil {

    /**
     * 表单编码是否存在
     */
    public boolean checkNumber(String formId) {
        return StringUtils.isNotEmpty(formId) && MetadataDao.getIdByNumber(formId, MetaCategory.Form) != null;
    }
}
