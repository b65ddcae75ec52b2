/*
 * Checks each privacy statement being saved. The version must be a lowercase "v" followed by a
 * number, a business object and a language must be chosen, and the version must be higher than
 * every version already stored for the same object and language. Each record gets at most one
 * error, because a failed check skips the rest for that record.
 */
package kd.bos.permission.formplugin.plugin;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

public class PrivacyStatementSaveValidate extends AbstractValidator {

    private final static String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

    @Override
    public void validate() {
        for (ExtendedDataEntity dynamicObject : this.getDataEntities()) {
            Object id = dynamicObject.getBillPkId();
            // 基本信息
            DynamicObject baseData = dynamicObject.getDataEntity();
            String version = baseData.getString("version");
            // Accepts "v", then digits, then at most one dot with digits: "v1" and "v2.3" pass,
            // while "V1.0", "1.0" and "v1.0.1" fail.
            Pattern pattern = Pattern.compile("^v\\d+(\\.\\d+){0,1}?$");
            Matcher matcher = pattern.matcher(version);
            if (!matcher.matches()) {
                this.addErrorMessage(dynamicObject, ResManager.loadKDString("版本格式，以小写字母v开头，正数为版本号，例如：v1.0, v2.3", "PrivacyStatementSaveValidate_0", BOS_PORTAL_PLUGIN));
                continue;
            }

            DynamicObject formObj = baseData.getDynamicObject("form");
            if (formObj == null) {
                this.addErrorMessage(dynamicObject, ResManager.loadKDString("业务对象不存在，请选择业务对象。", "PrivacyStatementSaveValidate_2", BOS_PORTAL_PLUGIN));
                continue;
            }

            DynamicObject localeObj = baseData.getDynamicObject("locale");
            if (localeObj == null) {
                this.addErrorMessage(dynamicObject, ResManager.loadKDString("语种类型不存在，请选择语种。", "PrivacyStatementSaveValidate_3", BOS_PORTAL_PLUGIN));
                continue;
            }
            String locale = localeObj.getString("number");
            String formid = formObj.getString("number");

            QFilter formFilter = new QFilter("form", "=", formid);
            QFilter localeFilter = new QFilter("locale.number", "=", locale);
            // The record's own id is excluded so that re-saving an existing statement is not
            // compared with its stored copy.
            QFilter pkidNotEqFilter = new QFilter("id", "!=", id);
            QFilter[] filter = {formFilter, localeFilter, pkidNotEqFilter};
            DynamicObjectCollection privacystmts = QueryServiceHelper.query("privacystatement",
                    "id, number, name, version, locale, form, content_tag", filter);
            // With no other statement for this object and language, any well-formed version is
            // accepted.
            if (!CollectionUtils.isEmpty(privacystmts)) {
                List<String> list = privacystmts.stream().map(d -> d.getString("version"))
                        .collect(Collectors.toList());
                // Each stored version is parsed as a number after dropping its first character, so
                // "v2.3" becomes 2.3.
                String maxVersion = list.stream().max(Comparator.comparing(v -> Double.valueOf(v.substring(1))))
                        .orElse("v0"); // 对于同一个locale+form组合，查询最大版本号

                Double curVersionNum = Double.valueOf(version.substring(1));
                Double maxVersionNum = Double.valueOf(maxVersion.substring(1));
                int result = maxVersionNum.compareTo(curVersionNum);
                // Equal versions are rejected too: with v2.3 stored, saving v2.3 gives compareTo 0
                // and fails, while v2.4 gives -1 and passes.
                if (result >= 0) {
                    String message = String.format(ResManager.loadKDString("新版本号不能低于历史版本:%s。", "PrivacyStatementSaveValidate_1", BOS_PORTAL_PLUGIN),
                            maxVersion);
                    this.addErrorMessage(dynamicObject, message);
                    continue;
                }
            }

        }

    }
}
