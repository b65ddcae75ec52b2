/*
 * Implements the login-page extension service. It resolves a login-config service from the request
 * type, collects custom login text, images and policy links into one map, and forwards
 * extension-data and post-login app requests to registered plugins. getLoginConfigServiceData
 * stores the resolved service in an instance field that getMainPageLogoData and the private
 * helpers read, so it must run on the same instance before them. Each helper catches its own
 * errors, so a failure in one part still returns what the others produced.
 */
package kd.bos.portal.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.emun.LoginConfigEnum;
import kd.bos.login.service.IExtLoginConfigService;
import kd.bos.login.service.ILoginConfigService;
import kd.bos.login.service.IThirdAppExtService;
import kd.bos.login.service.dto.CustomLoginConfig;
import kd.bos.login.service.dto.CustomLoginParams;
import kd.bos.login.service.dto.CustomPolicyLink;
import kd.bos.login.service.factory.BaseFactory;
import kd.bos.login.service.factory.LoginConfigBuildFactory;
import kd.bos.login.utils.StringUtils;
import kd.bos.portal.aggregator.ApiAggregatePostProcessor;
import kd.bos.portal.aggregator.GeneralResponse;

public class ExtLoginConfigService implements IExtLoginConfigService {

    private static Log logger = LogFactory.getLog(ExtLoginConfigService.class);

    /**
     * Set on each getLoginConfigServiceData call and null until then; every later call on this
     * instance shares it.
     */
    private ILoginConfigService configService;

    @Override
    public Map<String, Object> getLoginConfigServiceData(CustomLoginParams params, String others) {
        BaseFactory factory = LoginConfigBuildFactory.getFactory(params.getType());
        configService = factory.getLoginConfigService();

        Map<String, Object> map = new HashMap<>(16);
        // Without a config service the result is an empty map rather than null.
        if (configService == null) {
            return map;
        }
        map.putAll(getCustomLoginConfig(params));
        map.putAll(getCustomPolicyLink(params.getLangList()));
        return map;
    }

    @Override
    public Map<String, Object> getLoginConfigServiceData(List<String> numList) {
        CustomLoginParams loginParams = new CustomLoginParams();
        loginParams.setType("bizextplugin");
        loginParams.setLangList(numList);
        return getLoginConfigServiceData(loginParams, "");
    }

    @Override
    public Map<String, Object> getExtData(String caseName, String type) {
        Map<String, Object> map = new HashMap<>(16);
        PluginProxy<ApiAggregatePostProcessor> pluginProxy = PluginProxy.create(null, ApiAggregatePostProcessor.class,
                caseName, null);
        List<ApiAggregatePostProcessor> plugins = pluginProxy.getPlugins();
        for (ApiAggregatePostProcessor apiAggregatePostProcessor : plugins) {
            GeneralResponse generalResponse = apiAggregatePostProcessor.getData();
            map.put(generalResponse.getKey(), generalResponse.getPlayload());
        }
        return map;
    }

    @Override
    public Map<String, Object> afterLoginApps(Long userId, String appType, String entryRole) {
        PluginProxy<IThirdAppExtService> pluginProxy = PluginProxy.create(null, IThirdAppExtService.class,
                "BOS_SVC_LOGIN_THIRDAPP", null);
        List<IThirdAppExtService> plugins = pluginProxy.getPlugins();
        // Only the first registered plugin is consulted; with none the result is null.
        if (plugins != null && plugins.size() > 0) {
            IThirdAppExtService iThirdAppExtService = plugins.get(0);
            return iThirdAppExtService.afterLoginApps(userId, appType, entryRole);
        }
        return null;
    }

    @Override
    public Map<String, Object> getExtData(String caseName) {
        return getExtData(caseName, "bizextplugin");
    }

    @Override
    public String getMainPageLogoData(String language) {
        if (configService == null) {
            return null;
        }
        // Returns null when no config service has been resolved on this instance yet.
        return configService.getMainPageCustomLogo(language);
    }

    private Map<String, Object> getCustomLoginConfig(CustomLoginParams params) {
        Map<String, Object> map = new HashMap<>(16);
        try {
            CustomLoginConfig customLoginConfig = null;
            // The "extConfigPlugin" type gets the full parameter object; other types pass only the
            // language list.
            if ("extConfigPlugin".equals(params.getType())) {
                customLoginConfig = configService.getCustomLoginConfig(params);
            } else {
                customLoginConfig = configService.getCustomLoginConfig(params.getLangList());
            }

            if (customLoginConfig != null) {
                logger.info("getLoginConfigServiceData:" + customLoginConfig);
                LocaleString accountTypeDesc = customLoginConfig.getAccountTypeDesc();
                // Text fields are cut to 50 characters per language before being added, while
                // image fields are added untouched. Each field is added only if at least one
                // language has text.
                if (isNotEmptyValue(accountTypeDesc)) {
                    subLengthStr(accountTypeDesc);
                    map.put(LoginConfigEnum.ACCOUNT_TYPE_DESC.getKey(), accountTypeDesc);
                }
                LocaleString tabWord = customLoginConfig.getTabWord();
                if (isNotEmptyValue(tabWord)) {
                    subLengthStr(tabWord);
                    map.put(LoginConfigEnum.TAB_WORD.getKey(), tabWord);
                }
                LocaleString welcomeMsg = customLoginConfig.getWelcomeMsg();
                if (isNotEmptyValue(welcomeMsg)) {
                    subLengthStr(welcomeMsg);
                    map.put(LoginConfigEnum.WELCOME_MSG.getKey(), welcomeMsg);
                }
                LocaleString bgImg = customLoginConfig.getBgImg();
                if (isNotEmptyValue(bgImg)) {
                    map.put(LoginConfigEnum.BG_IMG.getKey(), bgImg);
                }
                LocaleString logoImg = customLoginConfig.getLogoImg();
                if (isNotEmptyValue(logoImg)) {
                    map.put(LoginConfigEnum.LOGO_IMG.getKey(), logoImg);
                }
                LocaleString tabImg = customLoginConfig.getTabImg();
                if (isNotEmptyValue(tabImg)) {
                    map.put(LoginConfigEnum.TAB_IMG.getKey(), tabImg);
                }
            }

        } catch (Exception e) {
            // Entries put before the failure stay in the returned map.
            logger.error("getLoginConfigServiceData--getCustomLoginConfig error", e);
        }
        return map;
    }

    private Map<String, Object> getCustomPolicyLink(List<String> numList) {
        Map<String, Object> map = new HashMap<>(16);
        try {
            List<List<CustomPolicyLink>> policylink = configService.getCustomPolicyLink(numList);

            if (policylink != null) {
                // The round trip through JSON turns the link DTOs into plain lists and maps for
                // the response.
                String data = SerializationUtils.toJsonString(policylink);
                logger.info("getLoginConfigServiceData:" + data);
                map.put(LoginConfigEnum.POLICY_LINK.getKey(), SerializationUtils.fromJsonString(data, List.class));
            }
        } catch (Exception e) {
            logger.error("getLoginConfigServiceData--getCustomPolicyLink error", e);
        }
        return map;
    }

    /**
     * True as soon as any language entry holds a non-empty string; null or all-empty values are
     * left out.
     */
    private boolean isNotEmptyValue(LocaleString value) {
        if (value == null) {
            return false;
        }
        for (Map.Entry<String, String> entry : value.entrySet()) {
            String v = entry.getValue();
            if (StringUtils.isNotEmpty(v)) {
                return true;
            }
        }
        return false;
    }

    private void subLengthStr(LocaleString value) {
        // Truncates in place: a 60-character welcome text keeps its first 50 characters, while
        // shorter or null entries stay as they are.
        int length = 50;
        for (Map.Entry<String, String> entry : value.entrySet()) {
            String v = entry.getValue();
            if (v != null && v.length() > length) {
                value.setItem(entry.getKey(), v.substring(0, length));
            }
        }
    }
}
