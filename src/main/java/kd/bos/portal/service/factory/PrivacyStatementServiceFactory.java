/*
 * Looks up the plugins registered for the extension point BOS_SVC_PORTAL_PRIVACYSTATEMENT and
 * returns the first one. Callers must handle null, which comes back when no plugin is registered
 * or the lookup throws.
 */
package kd.bos.portal.service.factory;

import java.util.List;

import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.service.IExtPrivacyStatementService;

import org.apache.commons.collections4.CollectionUtils;

public class PrivacyStatementServiceFactory {
    
    private static Log logger = LogFactory.getLog(PrivacyStatementServiceFactory.class);

    /**
     * 获取扩展服务插件--PrivacyStatement
     * 
     * @return IExtPrivacyStatementService
     */
    public static IExtPrivacyStatementService getExtPrivacyStatementService() {
        IExtPrivacyStatementService privacyStatementService = null;
        try {
            PluginProxy<IExtPrivacyStatementService> pluginProxy =
                PluginProxy.create(null, IExtPrivacyStatementService.class, "BOS_SVC_PORTAL_PRIVACYSTATEMENT", null);
            List<IExtPrivacyStatementService> plugins = pluginProxy.getPlugins();
            if (!CollectionUtils.isEmpty(plugins)) {
                // With several plugins registered, only the first in the proxy's list is used and
                // the rest are ignored.
                privacyStatementService = plugins.get(0);
            }
        } catch (Exception e) {
            // Failures are logged rather than thrown, so the method falls through and returns
            // null.
            logger.error("getExtPrivacyStatementService error", e);
        }

        return privacyStatementService;
    }
    
}
