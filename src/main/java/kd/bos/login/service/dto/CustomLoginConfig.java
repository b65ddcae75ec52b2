/*
 * Plain holder for the login-page customization returned by ILoginConfigService: background, logo
 * and tab images, tab text, account-type description and welcome message, each a LocaleString so
 * it can carry per-language values. Every field is null until its setter is called, and getters
 * return the stored reference unchanged.
 */
package kd.bos.login.service.dto;

import kd.bos.dataentity.entity.LocaleString;

public class CustomLoginConfig {
    private LocaleString bgImg;
    private LocaleString logoImg;
    private LocaleString tabImg;
    private LocaleString tabWord;
    private LocaleString accountTypeDesc;
    private LocaleString welcomeMsg;

    public LocaleString getBgImg() {
        return bgImg;
    }

    public void setBgImg(LocaleString bgImg) {
        this.bgImg = bgImg;
    }

    public LocaleString getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(LocaleString logoImg) {
        this.logoImg = logoImg;
    }

    public LocaleString getTabImg() {
        return tabImg;
    }

    public void setTabImg(LocaleString tabImg) {
        this.tabImg = tabImg;
    }

    public LocaleString getTabWord() {
        return tabWord;
    }

    public void setTabWord(LocaleString tabWord) {
        this.tabWord = tabWord;
    }

    public LocaleString getAccountTypeDesc() {
        return accountTypeDesc;
    }

    public void setAccountTypeDesc(LocaleString accountTypeDesc) {
        this.accountTypeDesc = accountTypeDesc;
    }

    public LocaleString getWelcomeMsg() {
        return welcomeMsg;
    }

    public void setWelcomeMsg(LocaleString welcomeMsg) {
        this.welcomeMsg = welcomeMsg;
    }

    @Override
    public String toString() {
        // Prints all six fields, showing null for any field that was never set.
        return "CustomLoginConfig{" +
                "bgImg=" + bgImg +
                ", logoImg=" + logoImg +
                ", tabImg=" + tabImg +
                ", tabWord=" + tabWord +
                ", accountTypeDesc=" + accountTypeDesc +
                ", welcomeMsg=" + welcomeMsg +
                '}';
    }
}
