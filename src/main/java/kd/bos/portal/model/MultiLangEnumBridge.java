/*
 * Keeps the default text, resource ID and resource group of an enum label. It resolves them
 * through ResManager.loadKDString on every call, so the result follows the language in effect when
 * it is read, not when the bridge was created.
 */
package kd.bos.portal.model;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举多语言文本桥接：枚举中保存文本、资源标识与资源组，取值时按当前语言加载
 */
public class MultiLangEnumBridge implements Serializable {

    private final String description;
    private final String resourceID;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
