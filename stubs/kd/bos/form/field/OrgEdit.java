// Host stand-in: an organisation field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
    private boolean orgBaseAdmin;

    public void setIsOrgBaseAdmin(boolean value) { this.orgBaseAdmin = value; }
    public boolean isOrgBaseAdmin() { return orgBaseAdmin; }
}
