/*
 * Gives each request context its own lazily created holder for URL parameters. The map has weak
 * keys, so an entry goes away once its RequestContext is no longer reachable. get is synchronized
 * because WeakHashMap is not thread-safe.
 */
package kd.bos.portal.plugin.yzj;

import java.util.Map;
import java.util.WeakHashMap;

import kd.bos.context.RequestContext;

/**
 * 云之家上下文：当前请求跳转云之家表单时携带的参数
 */
public class YZJContext {

    private static final Map<RequestContext, YZJContext> CONTEXTS = new WeakHashMap<>();

    private String urlParams;

    public static synchronized YZJContext get() {
        return CONTEXTS.computeIfAbsent(RequestContext.get(), c -> new YZJContext());
    }

    public String getUrlParams() {
        return urlParams;
    }

    public void setUrlParams(String urlParams) {
        this.urlParams = urlParams;
    }
}
