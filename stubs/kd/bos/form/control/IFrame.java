// Host stand-in: an embedded page; holds its address.
package kd.bos.form.control;

public class IFrame extends Control {
    private String src;

    public void setSrc(String src) {
        this.src = src;
        print("src " + src);
    }

    @Override public String state() { return src == null ? null : "src " + src; }
}
