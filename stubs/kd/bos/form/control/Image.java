// Host stand-in: an image control; holds its url.
package kd.bos.form.control;

public class Image extends Button {
    private String url;

    public String getUrl() { return url; }

    public void setUrl(String url) {
        this.url = url;
        print("url " + url);
    }

    @Override public String state() { return url == null ? null : "url " + url; }
}
