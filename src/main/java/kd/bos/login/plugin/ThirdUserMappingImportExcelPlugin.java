/*
 * Limits the batch import's override-field options to those whose value is id, user or imtype,
 * dropping every other option inherited from BatchImportPlugin while keeping their original order.
 */
package kd.bos.login.plugin;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;

/**
 * 第三方用户映射关系导入
 */
public class ThirdUserMappingImportExcelPlugin extends BatchImportPlugin {

    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        List<ComboItem> comboItemList = super.getOverrideFieldsConfig();
        List<String> showList = ImmutableList.of("id", "user","imtype");
        return comboItemList.stream().filter(o -> showList.contains(o.getValue())).collect(Collectors.toList());
    }


}
