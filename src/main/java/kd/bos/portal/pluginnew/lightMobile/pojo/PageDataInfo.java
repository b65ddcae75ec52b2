/*
 * An immutable holder whose three fields are set once in the constructor and only read back. The
 * class itself does not record which level a row belongs to.
 */
package kd.bos.portal.pluginnew.lightMobile.pojo;

/**
 * 选择页面时一行数据：云、应用、分组或页面的 id、编码和名称
 */
public class PageDataInfo {
    private final String id;
    private final String number;
    private final String name;

    public PageDataInfo(String id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
