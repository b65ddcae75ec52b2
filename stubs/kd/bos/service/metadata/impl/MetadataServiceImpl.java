// Host stand-in: client metadata from the forms' files: the form and its controls as items.
package kd.bos.service.metadata.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.alibaba.fastjson.JSON;
import kd.bos.mvc.form.FormMeta;
import kd.bos.service.metadata.MetadataService;

public class MetadataServiceImpl implements MetadataService {
    /**
     * In this stub the metadata holds only the form id and each control's id and type.
     */
    public String loadClientFormMeta(String formId) {
        List<Map<String, Object>> items = new ArrayList<>();
        FormMeta.load(formId).controls.forEach((key, type) -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", key);
            item.put("type", type);
            items.add(item);
        });
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("id", formId);
        meta.put("items", items);
        return JSON.toJSONString(meta);
    }
}
