// Host stand-in: a tip shown at a control.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private String type;
    private LocaleString content;
    private boolean link;
    private boolean showIcon;
    private boolean isConfirm;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public LocaleString getContent() { return content; }
    public void setContent(LocaleString content) { this.content = content; }
    public boolean isLink() { return link; }
    public void setLink(boolean link) { this.link = link; }
    public boolean isShowIcon() { return showIcon; }
    public void setShowIcon(boolean showIcon) { this.showIcon = showIcon; }
    public boolean getIsConfirm() { return isConfirm; }
    public void setIsConfirm(boolean isConfirm) { this.isConfirm = isConfirm; }
}
