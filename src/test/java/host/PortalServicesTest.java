/*
 * Calls portal services, scheduled tasks and extension points through the host's call, task and
 * extend lines, with no screen in between. Several tests read a value, change the data underneath,
 * and read again to show whether a cache is in the way. The extension tests call the same method
 * before and after an extend line, so the default answer and the extension's answer appear in the
 * same transcript. LoginConfigExtension is the one class defined here, and the host loads it by
 * its binary name.
 */
package host;

import static host.Scripts.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static host.Scripts.run;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.login.service.ILoginConfigService;
import kd.bos.login.service.dto.CustomLoginConfig;

/** Portal services, tasks and extension points, started as the host starts them. */
class PortalServicesTest {
    /**
     * Version 6 is read as false and cached, so inserting its row has no effect until removeCache.
     * Version 7 is first read after its row exists, so it comes back true straight away.
     */
    @Test
    void initialVersionIsReadOnceAndCachedUntilRemoved() {
        String out = run("""
                call kd.bos.portal.service.InitailVersionServiceImpl isInitailVersion [6]
                sql insert into T_BAS_DEFAULT_PARAMS (fid, fparam_key) values (1, 'cosmic_initial_version_6')
                call kd.bos.portal.service.InitailVersionServiceImpl isInitailVersion [6]
                sql insert into T_BAS_DEFAULT_PARAMS (fid, fparam_key) values (2, 'cosmic_initial_version_7')
                call kd.bos.portal.service.InitailVersionServiceImpl isInitailVersion [7]
                call kd.bos.portal.service.InitailVersionServiceImpl removeCache []
                call kd.bos.portal.service.InitailVersionServiceImpl isInitailVersion [6]
                """);
        has(out, "isInitailVersion [6]\nresult: false", "result: false\n> sql insert into T_BAS_DEFAULT_PARAMS (fid, fparam_key) values (2", "isInitailVersion [7]\nresult: true",
                "removeCache []\nresult: done\n> call kd.bos.portal.service.InitailVersionServiceImpl isInitailVersion [6]\nresult: true");
    }

    /**
     * The photo path is prefixed with the host's base URL, the shortcut pairs the key name with
     * the parsed key code under its operation number, and the advanced settings of user 6 give
     * enterToNextField true.
     */
    @Test
    void portalParamsGiveUserShortcutsModeAndEnvironment() {
        String out = run("""
                data bos_user {"id":6,"name":{"zh_CN":"大卫"},"picturefield":"/img/dave.png"}
                user 6 dave
                data bd_shortcuts {"id":1,"operationnum":"save","shortcut":"Ctrl+S","keycode":"{\\"key\\":83}","createdate":2}
                data bd_advancesetting {"id":11,"user":{"id":6},"nextfield":true,"nextfieldentry":false,"autotonext":true,"autoaddentry":false}
                call kd.bos.portal.service.impl.PortalParamServiceImpl getPortalUserInfo []
                call kd.bos.portal.service.impl.PortalParamServiceImpl loadShortcutsBasedata []
                call kd.bos.portal.service.impl.PortalParamServiceImpl getSysModeType []
                call kd.bos.portal.service.impl.PortalParamServiceImpl getSystemEnvInfo []
                """);
        has(out, "result: {\"photoUrl\":\"http://127.0.0.1:8080/ierp/img/dave.png\",\"name\":\"大卫\"}",
                "\"enterToNextField\":true", "{\"shortCut\":{\"name\":\"Ctrl+S\",\"info\":{\"key\":83}},\"opk\":\"save\"}",
                "result: \"0\"", "result: {\"systemEnv\":\"cosmic\"}");
    }

    /**
     * The setting is cached for user 5 after the first call. Saving the common setting through the
     * utility clears that cache, so the next call returns false.
     */
    @Test
    void newPortalSettingIsCachedPerUserAndClearedOnSave() {
        String out = run("""
                user 5 carol
                data bos_user_params_config {"id":9,"userid":5,"usenewportal":true}
                call kd.bos.portal.service.impl.NewPortalSettingServiceImpl isPersonalSettingNewPortal []
                call kd.bos.portal.util.NewPortalUtils saveCommonSetting ["usenewportal", false]
                call kd.bos.portal.service.impl.NewPortalSettingServiceImpl isPersonalSettingNewPortal []
                """);
        has(out, "isPersonalSettingNewPortal []\nresult: true", "\"usenewportal\":false}\nresult: done",
                "isPersonalSettingNewPortal []\nresult: false");
    }

    /** A customer's login page extension, registered as the host's loader would. */
    public static class LoginConfigExtension implements ILoginConfigService {
        @Override
        public CustomLoginConfig getCustomLoginConfig(List<String> language) {
            CustomLoginConfig config = new CustomLoginConfig();
            // Sixty characters, thirty times the same two, which lets the test show the service
            // cutting the message: the answer holds the pair only twenty-five times, which is
            // fifty characters.
            config.setWelcomeMsg(new LocaleString("zh_CN", "欢迎".repeat(30)));
            return config;
        }

        @Override
        public String getMainPageCustomLogo(String language) {
            // Builds a path from the language code, for example /logo/zh_CN.png.
            return "/logo/" + language + ".png";
        }
    }

    /**
     * Before any extension, the login config is an empty object and the third-app hook returns
     * null. After the extend lines, the config answer carries the shortened welcome text, and the
     * hook answers with the third-app demo's result.
     */
    @Test
    void loginConfigExtensionsAndThirdAppHookAnswerByExtension() {
        String out = run("""
                call kd.bos.portal.service.ExtLoginConfigService getLoginConfigServiceData [["zh_CN"]]
                call kd.bos.portal.service.ExtLoginConfigService afterLoginApps [1, "wx", "admin"]
                extend kd.bos.login.service.ILoginConfigService host.PortalServicesTest$LoginConfigExtension
                extend BOS_SVC_LOGIN_THIRDAPP kd.bos.portal.demo.ThirdAppDemo
                call kd.bos.portal.service.ExtLoginConfigService getLoginConfigServiceData [["zh_CN"]]
                call kd.bos.portal.service.ExtLoginConfigService afterLoginApps [1, "wx", "admin"]
                """);
        has(out, "result: {}\n", "afterLoginApps [1, \"wx\", \"admin\"]\nresult: null",
                "{\"welcomemsg\":{\"zh_CN\":\"" + "欢迎".repeat(25) + "\"}}",
                "\"temporaryLogin\":true,\"success\":false,\"errorcode\":306");
    }

    /**
     * With no login config, app fi falls back to the default logo. App wf has its own brand logo,
     * which takes precedence, and for fi the tenant's lefttoplogoimg is used once present,
     * prefixed with the base URL.
     */
    @Test
    void customLogoFallsBackFromBrandToLoginConfigToDefault() {
        has(run("call kd.bos.portal.service.UseLoginConfigService getCustomLogo [\"fi\"]\n"),
                "result: \"/images/pc/other/logo_ccs_cn_242_72.png\"");
        String out = run("""
                data bas_loginconfig {"id":1,"accountid":"acct1","key":"_tenant_login_config_values_","localeid":"zh_CN","value":"{\\"lefttoplogoimg\\":\\"/tenant/logo.png\\"}"}
                call kd.bos.portal.service.UseLoginConfigService getCustomLogo ["wf"]
                call kd.bos.portal.service.UseLoginConfigService getCustomLogo ["fi"]
                """);
        has(out, "result: \"/images/pc/other/logo_lcpt_378_72.png\"", "result: \"http://127.0.0.1:8080/ierp/tenant/logo.png\"");
    }

    /**
     * The first run, before enable_privacy is set, saves nothing. The next run marks existing type
     * 1 policies with status 0 and saves both fetched versions. A run with unchanged versions
     * saves nothing, and new versions are saved again.
     */
    @Test
    void privacyPolicyScheduleSavesNewVersionsOnlyWhenEnabled() {
        String out = run("""
                serve /privacy {"errcode":"0","data":{"privacy_agreement":"YS2025","user_agreement":"UA2025"}}
                task kd.bos.portal.schedule.PrivacyPolicySchedule
                data bos_publicparameter {"id":"enable_privacy","value":true}
                data bos_privacy_policy {"id":1,"version":"YS2024","type":"1","status":"1"}
                task kd.bos.portal.schedule.PrivacyPolicySchedule
                task kd.bos.portal.schedule.PrivacyPolicySchedule
                sql select fid, fstatus from t_bas_privacy_policy where fid = 1
                serve /privacy {"errcode":"0","data":{"privacy_agreement":"V3","user_agreement":"V3"}}
                task kd.bos.portal.schedule.PrivacyPolicySchedule
                """);
        has(out, "PrivacyPolicySchedule\nresult: done\n> data",
                "sql: update t_bas_privacy_policy set fstatus  = ? where ftype = ? [0, 1]",
                "save: bos_privacy_policy {\"status\":\"1\",\"type\":\"1\",\"version\":\"YS2025\"",
                "\"version\":\"UA2025\"", "  row: {fid=1, fstatus=0}", "save: bos_privacy_policy {\"status\":\"1\",\"type\":\"2\",\"version\":\"V3\"");
        // Splitting on the marker gives one more piece than the marker occurs, so six pieces means
        // five occurrences in the whole transcript.
        assertEquals(6, out.split("save: bos_privacy_policy").length, "the third run saves nothing");
    }

    /**
     * Each collector reports its own count under its business scene: one new-portal user, one
     * password strategy and the buy-app parameter. The whole result is posted to the served
     * ladderlog path.
     */
    @Test
    void dataCollectSchedulePostsWhatTheCollectorsCount() {
        String out = run("""
                data perm_pswstrategy {"id":1,"number":"PS1"}
                data bos_user_params_config {"id":9,"userid":5,"usenewportal":true}
                data bos_publicparameter {"id":"only_show_buy_app","value":"true"}
                serve /laddercs/ladderlog {"errcode":"0"}
                task kd.bos.portal.schedule.DataCollectSchedule
                """);
        has(out, "\"cusData\":{\"business_scene\":\"new_portal\",\"statisticNumExt1\":1",
                "\"business_scene\":\"perm_pswstrategy\",\"statisticNumExt1\":1",
                "\"business_scene\":\"only_show_buy_app\",\"numExt1\":1", "result: done");
    }

    /**
     * Without the menu extension the hidden ids are null, and once the extension is registered the
     * same call returns a map. Marking M1 and M2 as favourites still lists only M1, and the search
     * and the filtered menu data return only M1, the menu with form gl_voucher on which user 5 was
     * granted a permission.
     */
    @Test
    void menuExtensionsHideMenusAndFavouritesLeaveHiddenMenusOut() {
        String out = run("""
                user 5 carol
                grant bizapp A1
                grant 47150e89000000ac gl_voucher
                data bos_devportal_bizapp {"id":"A1","number":"fi","menus":[{"id":"M1","formid":"gl_voucher","name":{"zh_CN":"V"}},{"id":"M2","formid":"gl_book","productblack":true}]}
                call kd.bos.portal.service.PortalMenuService getHideMenuIdsByBizAppIds [5, ["A1"]]
                extend BOS_SVC_PORTAL_MENU_PERM kd.bos.portal.demo.PortalAppMenuExtDemoService1
                call kd.bos.portal.service.PortalMenuService getHideMenuIdsByBizAppIds [5, ["A1"]]
                call kd.bos.portal.service.PortalMenuService addMarkMenu [5, "M1", "A1"]
                call kd.bos.portal.service.PortalMenuService addMarkMenu [5, "M2", "A1"]
                sql insert into T_META_MENURUNTIME (fid) values ('M1'), ('M2')
                sql insert into T_META_MENURUNTIME_L (fid, flocaleid, fname) values ('M1', 'zh_CN', 'V'), ('M2', 'zh_CN', 'B')
                call kd.bos.portal.service.PortalMenuService getFavoriteDatas [5, ["A1"]]
                call kd.bos.portal.service.PortalMenuService getFilterMenuData [5, "A1"]
                call kd.bos.portal.service.PortalMenuService getSearchResult ["V", {"fi":"A1"}]
                """);
        has(out, "getHideMenuIdsByBizAppIds [5, [\"A1\"]]\nresult: null", "\"menuId\":\"M1\",\"isFavorite\":true",
                "{\"menuItemList\":[{\"appId\":\"A1\",\"menuId\":\"M1\",\"menuName\":\"V\"}]}",
                "result: {\"3CB4=UTSOT52\":[\"1715114359279212544\"]}",
                "result: [{\"appId\":\"A1\",\"name\":\"V\",\"id\":\"M1\"}]");
    }

    /**
     * Tile menu mode stays off until the custom parameter sets it. The filter scheme S1 belongs to
     * user 5, so only user 5 passes the ownership check.
     */
    @Test
    void pageOpeningGatesFollowMenuModeAndFilterSchemeOwnership() {
        String out = run("""
                call kd.bos.portal.service.factory.MenuModeFactory tileMenuModeEnable []
                data bos_customparameter {"id":"kd_svc_customerparam","tile_menu_mode_enable":"true"}
                call kd.bos.portal.service.factory.MenuModeFactory tileMenuModeEnable []
                sql insert into T_BAS_FILTERSCHEME (FSCHEMEID, FUSERID, FISFIXED) values ('S1', 5, '0')
                call kd.bos.portal.util.OpenPageUtils isHaveSchemeAuth ["S1", 5]
                call kd.bos.portal.util.OpenPageUtils isHaveSchemeAuth ["S1", 6]
                """);
        has(out, "tileMenuModeEnable []\nresult: false", "tileMenuModeEnable []\nresult: true",
                "isHaveSchemeAuth [\"S1\", 5]\nresult: true", "isHaveSchemeAuth [\"S1\", 6]\nresult: false");
    }
}
