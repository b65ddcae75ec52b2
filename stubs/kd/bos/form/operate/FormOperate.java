// Host stand-in: an operation of a form, by key.
package kd.bos.form.operate;

public class FormOperate {
    private String operateKey;
    private String type;

    public FormOperate() {
    }

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
        this.type = operateKey;
    }

    public String getOperateKey() { return operateKey; }
    public void setOperateKey(String operateKey) { this.operateKey = operateKey; }
    public String getType() { return type; }
}
