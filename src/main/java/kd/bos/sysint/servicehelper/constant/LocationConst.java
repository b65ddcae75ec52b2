/*
 * Places a knowledge search can start from, each mapped to the string code() returns; PAGE_HELP
 * gives "pagehelp".
 */
package kd.bos.sysint.servicehelper.constant;

/**
 * 知识搜索的发起位置
 */
public enum LocationConst {
    SEARCH("search"),
    PAGE_HELP("pagehelp");

    private final String code;

    LocationConst(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }
}
