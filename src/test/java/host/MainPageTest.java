/*
 * Drives the main portal page and the forms it opens through text scripts. Each test builds a
 * script of user, data, grant and extend lines followed by page actions. It hands the script to
 * run and checks fragments of the returned transcript with has and lacks. The shared APPS and ORGS
 * snippets are prefixed to scripts to seed apps, menus and organisations. Where a test first cuts
 * the transcript at a marker such as "> open", only output from that script line onward is
 * checked, so the seeding steps cannot affect the result.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.lacks;
import static host.Scripts.run;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.portal.model.PortalFormShowInfo;
import kd.bos.portal.service.IExtPrivacyStatementService;

/** Main page, personal centre, console, new-portal intro, usage records, messaging-portal page. */
class MainPageTest {
    /**
     * Seeds user 5 and one cloud C1 with two apps: fi, with menus M1 on gl_voucher and M2 on
     * gl_sum, and hr, with menu M3. Only app A1 and the gl_voucher form are granted, so hr and
     * gl_sum serve as the forbidden cases. All three menu names contain 凭证, so a search for that
     * word finds three menus of which one is permitted.
     */
    private static final String APPS = """
            user 5 alice
            data bos_devportal_bizcloud {"id":"C1","number":"fin","name":{"zh_CN":"财务云"}}
            data bos_devportal_bizapp [{"id":"A1","number":"fi","name":{"zh_CN":"财务"},"homenum":"fi_home","usertype":"1","bizcloud":{"id":"C1"},"menus":[{"id":"M1","name":{"zh_CN":"凭证"},"formid":"gl_voucher"},{"id":"M2","name":{"zh_CN":"凭证汇总"},"formid":"gl_sum"}]},{"id":"A2","number":"hr","name":{"zh_CN":"人力"},"homenum":"hr_home","usertype":"1","bizcloud":{"id":"C1"},"menus":[{"id":"M3","name":{"zh_CN":"凭证模板"},"formid":"hr_tpl"}]}]
            grant bizapp A1
            grant 47150e89000000ac gl_voucher
            """;
    /**
     * Two enabled orgs, 100 (number 01) and 200 (number 02), but only 100 is granted; tests that
     * need both add "grant org 200".
     */
    private static final String ORGS = """
            data bos_org [{"id":100,"number":"01","name":"总部","enable":true,"structure":{"id":1,"view":15}},{"id":200,"number":"02","name":"分部","enable":true,"structure":{"id":2,"view":15}}]
            grant org 100
            """;

    /** The customer's own statement, shown after the platform's (extension BOS_SVC_PORTAL_PRIVACYSTATEMENT). */
    public static class ExtStatement implements IExtPrivacyStatementService {
        @Override
        public PortalFormShowInfo getExtPsmtFormShowInfo() {
            // The extend line in the start-up test registers this class, and the expected
            // transcript shows its cus_agreement form, with custom params {"v":"2"}, right after
            // the platform's privacystmtsignpage.
            PortalFormShowInfo info = new PortalFormShowInfo();
            info.setIsShowForm(true);
            info.setFormId("cus_agreement");
            info.setCustomParams(Map.of("v", "2"));
            return info;
        }
    }

    /**
     * On the first privacystmtSearch, statement 60 is still unsigned, so the sign page is expected
     * with its id, name, version and content, followed by the extension form. The userprivacystmt
     * row then records user 5 against statement 60 and the page is reopened. The last expected
     * fragment has cus_agreement directly after the second callback echo. The badge counts tasks 1
     * because only task 1 is both user 5's and toHandle. The login org number 01 resolves to org
     * 100, with loginOrg expected to be emptied first.
     */
    @Test
    void startUpAsksForTheStatementSwitchesToTheLoginOrgAndShowsGuideBadgesAndNotices() {
        String out = run("user 5 alice org=01\n" + ORGS + """
                data privacystatement {"id":60,"name":"隐私声明","version":"v1.0","form":{"id":"home_page","number":"home_page"},"locale":{"id":"zh_CN","number":"zh_CN"},"content_tag":"正文"}
                extend BOS_SVC_PORTAL_PRIVACYSTATEMENT host.MainPageTest$ExtStatement
                data wf_task [{"id":1,"user":"5","type":"toHandle"},{"id":2,"user":"5","type":"handled"},{"id":3,"user":"6","type":"toHandle"}]
                open home_page
                callback privacystmtSearch
                callback switchOrgByLoginOrgNumber
                callback showNewPortalGuide
                callback personalInfo
                callback msgNotice
                data userprivacystmt {"id":1,"user":5,"privacystatement":60}
                close
                open home_page
                callback privacystmtSearch
                """);
        has(out, "client: callback privacystmtSearch 100", "client: callback openFixedApp 100",
                "showForm: privacystmtsignpage {\"data\":\"{\\\"id\\\":\\\"60\\\",\\\"name\\\":\\\"隐私声明\\\",\\\"version\\\":\\\"v1.0\\\",\\\"content\\\":\\\"正文\\\"}\"}\n"
                        + "showForm: cus_agreement {\"data\":\"{\\\"v\\\":\\\"2\\\"}\"}",
                "session: loginOrg = \nsession: orgId = 100", "showForm: bos_newportal_guide {\"imageUrl\":\"/images/pc/other/xsyd_ks_368_96.png\"",
                "sent: badge to 5 tasks 1 unread 0", "sent: notices to 5 {unread=0}\nclient: showActivityMessage {}",
                "> callback privacystmtSearch\nshowForm: cus_agreement");
    }

    /**
     * Org number 09 matches no bos_org row. Number 02 exists as org 200, but ORGS grants only org
     * 100, so each case expects its own failure tip.
     */
    @Test
    void loginOrgThatIsMissingOrNotPermittedIsNotSwitchedTo() {
        String out = run("user 5 alice org=09\n" + ORGS + """
                open home_page
                callback switchOrgByLoginOrgNumber
                close
                user 5 alice org=02
                open home_page
                callback switchOrgByLoginOrgNumber
                """);
        has(out, "tip: 设置用户当前组织失败：[09] 组织不存在", "tip: 设置用户当前组织失败：[分部] 无组织权限");
        // The check covers the whole transcript, which shows that neither attempt ever set an org
        // id in the session.
        lacks(out, "session: orgId");
    }

    /**
     * The pinned rows are 1 for fi, 2 for hr and 3 for fi again. fi_home is expected once. Row 3
     * is deleted as the second fi row and row 2 is deleted because hr is not granted. The reply
     * then marks only the fi page as fixed.
     */
    @Test
    void pinnedAppsOpenOnceAndLoseOnlyTheirDuplicateOrForbiddenRows() {
        String out = run(APPS + """
                data bos_portal_userfixedapp [{"id":1,"user":5,"bizapp":"fi","sortcode":0},{"id":2,"user":5,"bizapp":"hr","sortcode":1},{"id":3,"user":5,"bizapp":"fi","sortcode":2}]
                open home_page
                callback openFixedApp
                """);
        has(out, "showForm: fi_home {\"appname\":\"财务\",\"appid\":\"fi\"}\ndelete: bos_portal_userfixedapp [3]\ndelete: bos_portal_userfixedapp [2]\n"
                + "control: homepagetabap fixed [{\"success\":true,\"fixed\":true,\"pageId\":\"firoothome_page-page2\"}]");
        // The cut at "> open" leaves out the seeding lines, whose JSON also contains hr_home.
        lacks(out.substring(out.indexOf("> open")), "hr_home");
    }

    /**
     * The first call pushes a NewPortal_use event to the root page. The second call on the same
     * day must push nothing.
     */
    @Test
    void usageOfTheNewPortalIsPushedToThePageOnceADay() {
        String out = run("""
                user 5 alice
                open home_page
                callback newPortalDataCollectOneDay
                callback newPortalDataCollectOneDay
                """);
        has(out, "sent: push RootPage roothome_page-page2 {\"action\":\"sendKDBussinessData\",\"data\":{\"data\":[{\"tenant_id\":\"tenant1\",\"uid\":5,");
        // The fragment ends with the echo of the second callback, which shows that the single push
        // belongs to the first call.
        has(out, "\"event_name\":\"NewPortal_use\"", "\"project\":\"cosmic\",\"store\":\"server_beacon\"}}\n> callback newPortalDataCollectOneDay");
        // Cutting at the last "> callback" keeps only the output of the second call.
        lacks(out.substring(out.lastIndexOf("> callback")), "sent: push");
    }

    @Test
    void appsArePinnedAndUnpinnedUpToTen() {
        // The opening bracket is here, but the closing "]" is the first line of the script text
        // below, so the two must stay paired.
        StringBuilder nine = new StringBuilder("data bos_portal_userfixedapp [");
        // Each of the nine rows takes id 10+i, bizapp a{i} and sortcode i-1. For example, i=1
        // gives id 11, a1, 0 and i=9 gives id 19, a9, 8. A comma is written only before rows after
        // the first, which keeps the array valid.
        for (int i = 1; i <= 9; i++) nine.append(i > 1 ? "," : "").append("{\"id\":").append(10 + i).append(",\"user\":5,\"bizapp\":\"a").append(i)
                .append("\",\"sortcode\":").append(i - 1).append('}');
        String out = run("user 5 alice\n" + nine + """
                ]
                open home_page
                click homepagetabap {"fixed":true,"pageId":"firoothome_page-page2"}
                click homepagetabap {"fixed":true,"pageId":"hrroothome_page-page2"}
                click homepagetabap {"fixed":false,"pageIds":["firoothome_page-page2","a1roothome_page-page2"]}
                """);
        // Pinning fi adds the tenth row with sortcode 9 and the first generated id. Pinning hr
        // after that is refused with the ten-app message and success false. Unpinning fi and a1
        // deletes rows 11 and that generated id, then reorders the tabs.
        has(out, "save: bos_portal_userfixedapp {\"user\":5,\"bizapp\":\"fi\",\"sortcode\":9,\"id\":1000000000000000001}",
                "message: 最多固定10个应用。\ncontrol: homepagetabap fixed [{\"success\":false,\"fixed\":true,\"pageId\":\"hrroothome_page-page2\"}]",
                "delete: bos_portal_userfixedapp [11, 1000000000000000001]\nclient: homepagetabap.setTabOrder");
    }

    /**
     * Each header click or float-menu item maps to one expected client call, form or tab change,
     * checked together in one has.
     */
    @Test
    void headerClicksOpenSlideOutsDialogsAndTheFloatMenu() {
        String out = run("""
                user 5 alice
                open home_page
                click taskandmsg
                click usericonbrandup
                click logo
                click mymarksapp
                click newusericon
                item floatmenu mbChangeTeam
                item floatmenu mbexit
                """);
        has(out, "client: showSlideBill {\"formId\":\"bos_portal_taskandmsg\"}", "showForm: bos_personalsettings {}", "control: tabap active tabpageap",
                "client: showSlideBill {\"formId\":\"bos_portal_myapp_new\"}", "client: showSlideBill {\"formId\":\"bos_portal_personalcenter\"}",
                "showForm: pc_main_switchtenant {}", "client: openUrl {\"openStyle\":\"0\",\"url\":\"auth/logout.do\"}");
    }

    /**
     * The search is expected to list only M1, under its app fi. Picking M1 opens fi_home and then
     * gl_voucher. M2 and app hr are refused with permission messages, and the unknown menu M9
     * gives the no-menu tip.
     */
    @Test
    void searchListsOnlyPermittedMenusAndOpensThePickedOne() {
        String out = run(APPS + """
                open home_page
                search searchap {"content":"凭证","type":"1","time":1718000000000}
                item searchap r {"type":"form","id":"M1","subId":"fi"}
                item searchap r {"type":"form","id":"M2","subId":"fi"}
                item searchap r {"type":"app","id":"hr"}
                item searchap r {"type":"form","id":"M9","subId":"fi"}
                """);
        has(out, "\"childs\":[{\"name\":\"单据\",\"childs\":[{\"subId\":\"fi\",\"subName\":\"财务\",\"name\":\"凭证\",\"id\":\"M1\",\"type\":\"form\"}]}]",
                "showForm: fi_home {\"appname\":\"财务\",\"appid\":\"fi\"}\nshowForm: gl_voucher", "message: No permission for gl_sum.",
                "message: No permission for the app.", "tip: 没有对应的菜单");
        // The forbidden menu name 凭证模板 and hr's home must not appear after the page opens.
        lacks(out.substring(out.indexOf("> open")), "凭证模板", "showForm: hr_home");
    }

    /**
     * Green is stored as the user theme and read back with an empty version. Asking for CSS
     * without a theme number yields the parameter error text instead of CSS. openInNewWindow
     * reopens home_page for fi with the page id. Closing that virtual tab closes gl_voucher and
     * sends closeWindow with the app id.
     */
    @Test
    void customEventsSetThemesAndAppearanceAndWorkVirtualTabs() {
        String out = run(APPS + """
                data bas_uitheme [{"id":1,"number":"blue","name":"蓝","content":"{}","enable":"1","isdefault":true},{"id":2,"number":"green","name":"绿","content":"{\\"c\\":1}","enable":"1"}]
                open home_page
                custom setUserTheme x green
                custom getUserTheme x
                custom getThemeCSS x green
                custom getThemeCSS x
                custom changeAppearanceMode x dark
                item searchap r {"type":"form","id":"M1","subId":"fi"}
                custom openInNewWindow x {"pageId":"M1roothome_page-page2"}
                custom closeVirtualTab x {"delTabs":[{"pageId":"M1roothome_page-page2"}],"nextFocusTab":""}
                """);
        has(out, "\"theme\":\"green\"}", "client: roothome_page-page2.getUserTheme [{\"themeNum\":\"green\",\"version\":\"\"}]",
                "client: roothome_page-page2.getThemeCSS [\"{\\\"c\\\":1}\"]", "client: roothome_page-page2.getThemeCSS [\"参数解析异常： 不存在参数 themeNum\"]",
                "client: setAppearanceMode \"dark\"",
                "showForm: home_page {\"isOpenPage\":\"true\",\"appNumber\":\"fi\",\"pageId\":\"M1roothome_page-page2\"}",
                "showForm: fi_home {\"appname\":\"财务\",\"appid\":\"fi\"}\nshowForm: gl_voucher",
                "close: gl_voucher\nclient: closeWindow [{\"appId\":\"fi\",\"pageId\":\"M1roothome_page-page2\"}]");
    }

    /**
     * The custom parameter row turns on tile menus and the account and org display.
     * loadCurrentOrgData is expected to list only org 100, while initOrgComboEdit lists both
     * granted orgs. Setting 200 as default saves a bas_userdefaultorg row, and clearing it deletes
     * that same row. A tab reopened while open shows gl_voucher again, but once closed it shows
     * nothing.
     */
    @Test
    void orgComboSwitchesAndSetsTheDefaultOrgAndTabsCloseAndReopen() {
        String out = run(APPS + ORGS + """
                grant org 200
                data bos_customparameter {"id":"kd_svc_customerparam","tile_menu_mode_enable":"true","accountandorg_visible":"true"}
                open home_page
                callback loadCurrentOrgData
                callback initOrgComboEdit
                click orgcombofield {"setDefault":true,"id":"200"}
                set orgcombofield 200
                click orgcombofield {"setDefault":false,"id":"200"}
                item searchap r {"type":"form","id":"M1","subId":"fi"}
                tabreopen tabap M1roothome_page-page2
                tabclose tabap M1roothome_page-page2
                tabreopen tabap M1roothome_page-page2
                """);
        has(out, "control: orgcombofield items [100=01 总部]\nvalue: orgcombofield = 100\nsession: orgId = 100",
                "control: orgcombofield items [100=01 总部, 200=02 分部]\nclient: orgcombofield.updateDefaultValue [{\"id\":\"0\",\"setDefault\":true}]",
                "save: bas_userdefaultorg {\"user\":5,\"org\":200,\"id\":1000000000000000001}", "value: orgcombofield = 200\nsession: orgId = 200",
                "delete: bas_userdefaultorg [1000000000000000001]", "> tabreopen tabap M1roothome_page-page2\nshowForm: gl_voucher",
                "close: gl_voucher\nclient: closeWindow [{\"pageId\":\"M1roothome_page-page2\"}]\n> tabreopen");
        // Cutting at the last tabreopen checks only the reopen that comes after the tab was
        // closed.
        lacks(out.substring(out.lastIndexOf("> tabreopen")), "showForm");
    }

    /**
     * The main org is expected to be 总部, the department of the entry whose ispartjob is false.
     * fr_FR has no inte_language row, so its confirm leads to openUrl, but the session language
     * never becomes fr_FR. en_US does switch the session language. The dark mode is saved into
     * config row 9 after an OKCancel confirm. Picking list row 1 in the org switcher sets org 200.
     */
    @Test
    void personalCentreShowsTheUserAndSwitchesLanguageThemeModeAndOrg() {
        String out = run("user 5 alice\n" + ORGS + """
                grant org 200
                data bos_user {"id":5,"number":"alice","name":"Alice","enable":true,"entryentity":[{"ispartjob":true,"dpt":{"id":200,"name":"分部"}},{"ispartjob":false,"dpt":{"id":100,"name":"总部"}}]}
                data bas_uitheme [{"id":1,"number":"blue","name":"蓝","color":"#00f","enable":"1","isdefault":true},{"id":2,"number":"green","name":"绿","color":"#0f0","enable":"1"}]
                data inte_language [{"id":"zh_CN","number":"zh_CN","name":"中文"},{"id":"en_US","number":"en_US","name":"English"}]
                data bos_user_params_config {"id":9,"userid":5,"appearancemode":"light"}
                open home_page
                open bos_portal_personalcenter
                custom afterShowSlideBill x
                custom langcustomcontrol x {"key":"fr_FR"}
                confirm fr_FR Yes
                custom langcustomcontrol x {"key":"en_US"}
                confirm en_US Yes
                custom themecustomcontrol x {"key":"green"}
                custom modecustomcontrol x {"key":"dark"}
                confirm switchAppearanceMode_dark Yes
                click btn_oldportal
                click svg_switchorg
                child
                select billlistap 1
                click btnok
                """);
        has(out, "value: user = Alice\nvalue: mainorg = 总部", "value: account = acct1",
                "control: themecustomcontrol data [{\"isSelected\":true,\"description\":{\"zh_CN\":\"蓝\"},\"colorValue\":\"#00f\",\"id\":\"blue\"},",
                "> confirm fr_FR Yes\nclient: openUrl", "> confirm en_US Yes\nsession: language = en_US",
                "client: modifyTheme {\"themeNum\":\"green\",\"version\":\"\"}", "[switchAppearanceMode_dark] OKCancel",
                "save: bos_user_params_config {\"appearancemode\":\"dark\",\"id\":9,\"userid\":5}",
                "client: openUrl {\"openStyle\":\"0\",\"url\":\"http://127.0.0.1:8080/ierp/?formId=pc_main_console\"}",
                "close: pc_main_switchorg\nsession: orgId = 200\nvalue: org = 分部");
        lacks(out, "session: language = fr_FR", "exception:");
    }

    /**
     * The property is set only around run and cleared in finally, so other tests never see it. hr
     * is not granted, so opening it gives the ask-the-admin message. fi opens its home. Once
     * MainPortalDemo is registered, the page opens sysext and its ext_board menu.
     */
    @Test
    void consoleOpensAPermittedAppOrTheExtensionsMenuAndAsksAboutLittleK() {
        System.setProperty("ai.cbp.CbpService.isLittleKInit", "true");
        String out;
        try {
            out = run(APPS + """
                    data bos_publicparameter {"id":"card_use_cache_enable_gpt","value":true}
                    data bos_devportal_bizapp [{"id":"A9","number":"sysext","name":{"zh_CN":"扩展"},"homenum":"sysext_home","menus":[{"id":"1723817277406713856","name":{"zh_CN":"看板"},"formid":"ext_board"}]},{"id":"A8","number":"nohome","name":{"zh_CN":"无首页"}}]
                    grant bizapp A9
                    grant 47150e89000000ac ext_board
                    open home_page appNumber=hr
                    open home_page appNumber=fi
                    close
                    extend BOS_SVC_MAIN_PORTAL_MENU kd.bos.portal.demo.MainPortalDemo
                    open home_page
                    """);
        } finally {
            System.clearProperty("ai.cbp.CbpService.isLittleKInit");
        }
        has(out, "showForm: home_page {\"appNumber\":\"hr\"}\nmessage: 请通知管理员对该应用授权。",
                "showForm: fi_home {\"appname\":\"财务\",\"appid\":\"fi\"}\n> close", "control: customcontrolap data {\"isShowMessageTab\":true}",
                "showForm: sysext_home {\"appname\":\"扩展\",\"appid\":\"sysext\"}\nshowForm: ext_board");
    }

    /**
     * The admin opens a page whose extension names sysext, an app with no homenum. The run is
     * expected to end at the unconfigured-home tip without an exception or a message tab.
     */
    @Test
    void extensionNamingAnAppWithoutHomeStopsAtTheTip() {
        String out = run("""
                user 5 alice admin
                data bos_devportal_bizapp {"id":"A9","number":"sysext","name":{"zh_CN":"扩展"},"menus":[{"id":"1723817277406713856","name":{"zh_CN":"看板"},"formid":"ext_board"}]}
                extend BOS_SVC_MAIN_PORTAL_MENU kd.bos.portal.demo.MainPortalDemo
                open home_page
                """);
        has(out, "tip: 应用首页没有配置，请配置后再试！");
        lacks(out, "exception:", "isShowMessageTab");
    }

    /**
     * Both later and close set the session flag tempnewportal. Only later is also expected to save
     * bos_user with isfirstlogin false and show the guide. Use now saves usenewportal true for
     * user 5 and opens the home_page URL.
     */
    @Test
    void newPortalIntroRecordsTheAnswerAndShowsTheGuideOnFirstLoginOnly() {
        String out = run("""
                user 5 alice
                open home_page
                open bos_newportal_tips
                click bar_later
                open bos_newportal_tips
                click bar_close
                open bos_newportal_tips
                click bar_usenow
                """);
        has(out, "value: title = 新体验，更贴心", "> click bar_later\nsession: tempnewportal = ok\nsave: bos_user", "\"isfirstlogin\":false}\nclient: showGuide {",
                "> click bar_close\nsession: tempnewportal = ok\nclose: bos_newportal_tips", "> click bar_usenow\nsave: bos_user_params_config {\"userid\":5,\"usenewportal\":true",
                "\"url\":\"http://127.0.0.1:8080/ierp/?formId=home_page\"}");
    }

    /**
     * Clicking contact opens bos_yzjportal, with the iframe's src left empty. An ok status from
     * the iframe is only echoed, while an error status shows the activity message for wklw_t and
     * opens wklw_home.
     */
    @Test
    void messagingPortalPageStopsAtTheLicence() {
        String out = run("""
                user 5 alice
                data bos_devportal_bizapp {"id":"W1","number":"wklw_t","name":{"zh_CN":"工作流"},"homenum":"wklw_home"}
                grant bizapp W1
                open home_page
                click contact
                child
                custom iframeap showTRDForm {"status":"ok"}
                custom iframeap showTRDForm {"status":"error"}
                """);
        has(out, "showForm: bos_yzjportal {\"appImageUrl\":\"icons/pc/entrance/devops_khxx_48_48.png\",\"yzjurl\":\"?systemEnv=cosmic\"}\ncontrol: iframeap src \n",
                "{\"status\":\"ok\"}\n> custom iframeap showTRDForm {\"status\":\"error\"}\nclient: showActivityMessage {\"appNumber\":\"wklw_t\"}\nshowForm: wklw_home");
    }
}
