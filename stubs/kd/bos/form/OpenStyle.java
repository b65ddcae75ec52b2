// Host stand-in: where and how a form opens.
package kd.bos.form;

import java.io.Serializable;

public class OpenStyle implements Serializable {
    private ShowType showType = ShowType.Default;
    private String targetKey;
    private Object inlineStyleCss;
    private java.util.Map<String, String> custParam;

    private boolean noSwitchFocus;

    public ShowType getShowType() { return showType; }
    public void setNoSwitchFocus(boolean noSwitchFocus) { this.noSwitchFocus = noSwitchFocus; }
    public void setShowType(ShowType showType) { this.showType = showType; }
    public String getTargetKey() { return targetKey; }
    public void setTargetKey(String targetKey) { this.targetKey = targetKey; }
    public Object getInlineStyleCss() { return inlineStyleCss; }
    public void setInlineStyleCss(Object css) { this.inlineStyleCss = css; }
    public java.util.Map<String, String> getCustParam() { return custParam; }
    public void setCustParam(java.util.Map<String, String> custParam) { this.custParam = custParam; }
}
