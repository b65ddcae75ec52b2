/*
 * Maps a build key to a singleton factory: "bizextplugin" gives the plain plugin factory,
 * "extConfigPlugin" gives the extension one, and any other key, including null, gives null.
 */
package kd.bos.login.service.factory;

public class LoginConfigBuildFactory {

    public static BaseFactory getFactory(String buildKey) {
        if ("bizextplugin".equals(buildKey)) {
            return LoginConfigServiceFactory.getInstance();
        } else if ("extConfigPlugin".equals(buildKey)) {
            return LoginConfigServiceExtFactory.getInstance();
        } else {
            return null;
        }
    }

}
