// Host stand-in: a field of several basedata values; a click opens its pick list (the runner's
// `f7 <field> <pk>...` picks), limited to the organisations of the function that was set.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
    private String orgFuncId;

    public void setOrgFuncId(String orgFuncId) { this.orgFuncId = orgFuncId; }

    public void click() { print("pick list opened" + (orgFuncId == null ? "" : " (org function " + orgFuncId + ")")); }
}
