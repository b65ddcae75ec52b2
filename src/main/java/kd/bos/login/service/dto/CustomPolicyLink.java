/*
 * Holds one policy link shown at login: its PolicyLinkType, a localized display text and a target
 * url, returned in groups by ILoginConfigService.getCustomPolicyLink.
 */
package kd.bos.login.service.dto;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.login.emun.PolicyLinkType;

public class CustomPolicyLink {
    private PolicyLinkType type;
    private LocaleString value;
    private String url;

    /**
     * Leaves every field null; fill them through the setters.
     */
    public CustomPolicyLink() {
    }

    public CustomPolicyLink(PolicyLinkType type, LocaleString value, String url) {
        this.type = type;
        this.value = value;
        this.url = url;
    }

    /**
     * Sets only the type; value and url stay null until set.
     */
    public CustomPolicyLink(PolicyLinkType type) {
        this.type = type;
    }

    public PolicyLinkType getType() {
        return type;
    }

    public void setType(PolicyLinkType type) {
        this.type = type;
    }

    public LocaleString getValue() {
        return value;
    }

    public void setValue(LocaleString value) {
        this.value = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
