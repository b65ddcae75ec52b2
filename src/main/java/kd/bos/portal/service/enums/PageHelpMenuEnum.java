/*
 * Lists three page help menu entries, each tied to a fixed string number that getNumber returns.
 */
package kd.bos.portal.service.enums;

public enum PageHelpMenuEnum {
    NEWGUIDE("newGuide"),
    SHORTCUTS("shortcuts"),
    COMMUNTITY("community");

    private String number;

    PageHelpMenuEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
