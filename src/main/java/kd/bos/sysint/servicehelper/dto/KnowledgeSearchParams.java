/*
 * Request body for knowledge searches: twelve values fixed at construction and a location that may
 * be set afterwards. All are exposed through getters, which fastjson reads when
 * KnowledgeServiceHelper serialises the object.
 */
package kd.bos.sysint.servicehelper.dto;

/**
 * 知识搜索参数
 */
public class KnowledgeSearchParams {
    private final String type;
    private final String domain;
    private final String module;
    private final String bizentity;
    private final String label;
    private final String restrictIn;
    private final String content;
    private final String authcode;
    /**
     * page and pageSize are primitives, so they always carry a number, 0 when not given; highlight
     * is boxed and may be null.
     */
    private final int page;
    private final int pageSize;
    private final Boolean highlight;
    private final String searchScope;
    /**
     * The only mutable field; it stays null until setLocation is called.
     */
    private String location;

    /**
     * Argument order matters: eight strings come before page and pageSize, so swapping two
     * adjacent strings still compiles but sends the wrong values.
     */
    public KnowledgeSearchParams(String type, String domain, String module, String bizentity, String label, String restrictIn,
            String content, String authcode, int page, int pageSize, Boolean highlight, String searchScope) {
        this.type = type;
        this.domain = domain;
        this.module = module;
        this.bizentity = bizentity;
        this.label = label;
        this.restrictIn = restrictIn;
        this.content = content;
        this.authcode = authcode;
        this.page = page;
        this.pageSize = pageSize;
        this.highlight = highlight;
        this.searchScope = searchScope;
    }

    public String getType() {
        return type;
    }

    public String getDomain() {
        return domain;
    }

    public String getModule() {
        return module;
    }

    public String getBizentity() {
        return bizentity;
    }

    public String getLabel() {
        return label;
    }

    public String getRestrictIn() {
        return restrictIn;
    }

    public String getContent() {
        return content;
    }

    public String getAuthcode() {
        return authcode;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Boolean getHighlight() {
        return highlight;
    }

    public String getSearchScope() {
        return searchScope;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
