package kd.bos.portal.plugin.yzj;

/**
 * 云之家上下文：当前请求跳转云之家表单时携带的参数
 */
public class YZJContext {

    private static final ThreadLocal<YZJContext> CURRENT = ThreadLocal.withInitial(YZJContext::new);

    private String urlParams;

    public static YZJContext get() {
        return CURRENT.get();
    }

    public String getUrlParams() {
        return urlParams;
    }

    public void setUrlParams(String urlParams) {
        this.urlParams = urlParams;
    }
}
