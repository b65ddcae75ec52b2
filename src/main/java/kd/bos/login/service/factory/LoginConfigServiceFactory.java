/*
 * Singleton factory that gets the login configuration service from plugins registered under the
 * interface's fully qualified name rather than a service key. Each call creates a fresh proxy and
 * uses the first plugin found. It returns null when no plugin exists or the lookup fails.
 */
package kd.bos.login.service.factory;

import java.util.List;

import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.ILoginConfigService;
import kd.bos.util.CollectionUtils;

public class LoginConfigServiceFactory implements BaseFactory{

    private static Log logger = LogFactory.getLog(LoginConfigServiceFactory.class);

    private static LoginConfigServiceFactory instance = new LoginConfigServiceFactory();

    public static LoginConfigServiceFactory getInstance(){
        return instance;
    }

    @Override
    public ILoginConfigService getLoginConfigService() {
        ILoginConfigService loginConfigService = null ;
        try {
            PluginProxy<ILoginConfigService> pluginProxy = PluginProxy.create(null, ILoginConfigService.class, "kd.bos.login.service.ILoginConfigService", null);
            List<ILoginConfigService> plugins = pluginProxy.getPlugins();
            if(CollectionUtils.isNotEmpty(plugins)){
                loginConfigService =  plugins.get(0);
            }
        } catch (Exception e) {
            // The exception is only logged, and the null result is the caller's only sign of the
            // failure.
            logger.error("getLoginConfigService error",e);
        }
        return loginConfigService ;
    }
}
