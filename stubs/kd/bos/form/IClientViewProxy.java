// Host stand-in: actions a view sends to the browser.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
    void invokeControlMethod(String key, String method, Object... args);
    void setFieldProperty(String key, String property, Object value);
}
