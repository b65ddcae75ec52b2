// Host stand-in: an organisation field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
    public void setIsOrgBaseAdmin(boolean value) {
        print("orgBaseAdmin " + value);
    }
}
