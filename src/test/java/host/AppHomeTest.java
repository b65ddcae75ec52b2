/*
 * Scripted tests of an app's home page. Each test joins the APP fixture, often with extra data and
 * served endpoints, the HOME steps and its own commands into one script, runs it through
 * Scripts.run, and checks the transcript with has and lacks against expected fragments. The
 * transcript echoes each command as "> command" followed by the output it caused. Several checks
 * therefore cut the transcript at an echoed command, using indexOf or lastIndexOf, to test only
 * what came after it.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.lacks;
import static host.Scripts.run;

import org.junit.jupiter.api.Test;

/** An app's home (bizapp_home), opened from the main page. */
class AppHomeTest {
    /** App fi of cloud fin: group G1 with M1 (permitted) and M2 (not), M4 opens voucher 77, M3 at the top. */
    private static final String APP = """
            user 5 alice
            data bos_devportal_bizcloud {"id":"C1","number":"fin"}
            data bos_devportal_bizapp {"id":"A1","number":"fi","name":{"zh_CN":"财务"},"homenum":"bizapp_home","bizcloud":{"id":"C1"},"menus":[{"id":"G1","name":{"zh_CN":"凭证处理"},"menutype":"group"},{"id":"M1","parentid":"G1","name":{"zh_CN":"凭证"},"formid":"gl_voucher"},{"id":"M2","parentid":"G1","name":{"zh_CN":"凭证汇总"},"formid":"gl_sum"},{"id":"M4","name":{"zh_CN":"期初凭证"},"formid":"gl_voucher","params":"{\\"pkId\\":\\"77\\"}"},{"id":"M3","name":{"zh_CN":"科目"},"formid":"gl_account"}]}
            grant bizapp A1
            grant 47150e89000000ac gl_voucher
            grant 47150e89000000ac gl_account
            """;
    /**
     * Opens the main page for app fi and then the bizapp_home child inside it, the state most
     * tests start from.
     */
    private static final String HOME = """
            open home_page appNumber=fi
            child bizapp_home
            """;

    @Test
    void treeShowsThePermittedMenusAndOpensThemOnlyUnderTheMainPage() {
        // Clicks M1 twice: first inside the main page, where it opens the voucher form, then on a
        // bizapp_home opened directly, where only a preview tip appears.
        String out = run(APP + HOME + """
                node navigationbar M1
                open bizapp_home appid=fi
                node navigationbar M1
                """);
        // The first fragment shows the tree: G1 holds only M1, because M2's form gl_sum is not
        // among the grants, while M4 and M3 sit at the top level in fixture order.
        has(out, "control: navigationbar node G1:凭证处理 [M1:凭证]\ncontrol: navigationbar node M4:期初凭证\ncontrol: navigationbar node M3:科目",
                "> node navigationbar M1\ncontrol: navigationbar focus M1:凭证\nclient: showActivityMessage {\"appNumber\":\"fi\"}\nshowForm: gl_voucher",
                "> node navigationbar M1\ncontrol: navigationbar focus M1:凭证\ntip: 只可预览应用菜单信息");
        // Checks only the transcript from the direct open onwards, where the unpermitted M2 must
        // still be hidden.
        lacks(out.substring(out.indexOf("> open")), "凭证汇总");
    }

    @Test
    void menusAreMarkedOnceAndUnmarkedAndTheHelpCentreIsNot() {
        // Marks M1 twice, tries an id ending in #hpce, marks M3, unmarks M1, then reopens the home
        // to see which marks persist.
        String out = run(APP + HOME + """
                click navigationbar {"isMark":true,"menuId":"M1"}
                click navigationbar {"isMark":true,"menuId":"M1"}
                click navigationbar {"isMark":true,"menuId":"K1#hpce"}
                click navigationbar {"isMark":true,"menuId":"M3"}
                click navigationbar {"isMark":false,"menuId":"M1"}
                close
                open bizapp_home appid=fi appId=fi
                """);
        // The second mark of M1 leaves the marked list at [M1] with no further output; unmarking
        // deletes the saved record and leaves only M3.
        has(out, "save: portal_usermarkedmenu {\"user\":5,\"bizapp\":\"fi\",\"menu\":\"M1\"",
                "control: navigationbar marked [M1]\n> click navigationbar {\"isMark\":true,\"menuId\":\"M1\"}\ncontrol: navigationbar marked [M1]\n> ",
                "tip: 帮助中心不支持收藏。\n> ", "delete: portal_usermarkedmenu [1000000000000000001]\nsuccess: 取消收藏。\ncontrol: navigationbar marked [M3]");
        // After the reopen, only M3 is still marked.
        has(out.substring(out.lastIndexOf("> open")), "control: navigationbar marked [M3]");
    }

    @Test
    void pageHelpListsCustomHelpAndTheKnowledgeOfThePageAndTheExtensionsMenus() {
        // Help H1 belongs to the app, H2 to the voucher form, and H3 is disabled. Among the served
        // articles, one is bound to gl_voucher, one is from another domain and one is a Special
        // entry.
        String out = run(APP + """
                data custom_help_page_list [{"id":11,"number":"H1","mulititle":{"zh_CN":"财务入门"},"helptype":"1","linktype":"1","urllink":"http://help.example/fi","label":"0","weight":5,"pageview":3,"onstatus":"A","application":{"id":"A1"}},{"id":12,"number":"H2","mulititle":{"zh_CN":"凭证录入"},"helptype":"2","linktype":"0","weight":1,"onstatus":"A","busobject":{"id":"gl_voucher"}},{"id":13,"number":"H3","mulititle":{"zh_CN":"停用的帮助"},"helptype":"0","onstatus":"C","application":{"id":"A1"}}]
                serve /knowledge/articles [{"title":"如何结账","entity-type":"Article","entityUrl":"http://kb.example/a1","domain":"fin","module":"fi"},{"title":"凭证问答","entity-type":"Question","entityUrl":"http://kb.example/q1","domain":"fin","module":"fi","bizentity":"gl_voucher"},{"title":"人力课程","entity-type":"LearningCourse","entityUrl":"http://kb.example/c1","domain":"hr","module":"hr"},{"title":"财务图谱","entity-type":"Special","entityUrl":"http://kb.example/s1","domain":"fin","module":"fi"}]
                """ + HOME + """
                click _submaintab_ {"controlKey":"pageHelp"}
                extend BOS_SVC_PORTAL_PAGEHELP_CUSTOMMENU kd.bos.portal.demo.PageHelpCustomMenuDemoService
                extend BOS_SVC_PORTAL_PAGEHELP_CUSTOMMENU kd.bos.portal.demo.PageHelpCustomMenuDemoService1
                node navigationbar M4
                tab _submaintab_ M4roothome_page-page2
                click _submaintab_ {"controlKey":"pageHelp"}
                click _submaintab_ {"controlKey":"testMenuKey"}
                click _submaintab_ {"controlKey":"shequmenu"}
                click _submaintab_ {"controlKey":"helpArticle","number":"H1"}
                setting sysint.knowledge.url
                tab _submaintab_ appmiantab
                click _submaintab_ {"controlKey":"pageHelp"}
                """);
        // app covers the output of the first pageHelp click on the app tab, before any extension
        // is registered.
        String app = out.substring(out.indexOf("> click"), out.indexOf("> extend"));
        // The more link carries productId=29 together with the app's domain and module.
        has(app, "\"title\":\"财务入门\"", "\"title\":\"如何结账\"", "\"title\":\"凭证问答\"", "/knowledge/list?productId=29&domain=fin&module=fi\"}",
                "\"entityUrl\":\"http://kb.example/s1\"");
        // On the app tab, the disabled help, the form-bound help, the other domain's course and
        // the custom menus are all absent.
        lacks(app, "停用的帮助", "凭证录入", "人力课程", "pageHelpCustomMenus");
        // bill spans the pageHelp click after the switch to the M4 voucher tab, up to the
        // testMenuKey click.
        String bill = out.substring(out.indexOf("> click", out.indexOf("> tab")), out.indexOf("> click _submaintab_ {\"controlKey\":\"testMenuKey\"}"));
        // On the form tab, the form-bound help and the extension menus appear, and newGuide and
        // community are listed as hidden.
        has(bill, "\"title\":\"财务入门\"", "\"title\":\"凭证录入\"", "\"title\":\"凭证问答\"", "\"bizentity\":\"gl_voucher\"",
                "client: pageHelpCustomMenus {\"data\":[{\"icon\":\"kdfont kdfont-xietongyun\",\"key\":\"testMenuKey\"",
                "\"key\":\"testtonzhiKey\",\"name\":\"自定义铃铛侧滑面板\"}],\"hiddenitem\":[\"newGuide\",\"community\"]");
        // The app-level article, the knowledge links and the community menu do not appear on the
        // form tab.
        lacks(bill, "如何结账", "\"entityUrl\":\"http", "shequmenu");
        // testMenuKey opens a slide bill, shequmenu produces no output, and opening H1 goes to its
        // link and records a view, raising pageview from 3 to 4.
        has(out, "client: showSlideBill {\"formId\":\"bos_portal_about_new\"}\n> click _submaintab_ {\"controlKey\":\"shequmenu\"}\n> ",
                "openUrl: http://help.example/fi\nsave: custom_help_page_list", "\"pageview\":4",
                "> click _submaintab_ {\"controlKey\":\"pageHelp\"}\nclient: showHotQuestion {\"data\":{\"errcode\":\"0\",\"description\":\"\",\"list\":[{\"number\":\"H1\"");
        // After the setting line for sysint.knowledge.url, the last pageHelp click on the app tab
        // receives no served knowledge.
        lacks(out.substring(out.lastIndexOf("> click")), "received:", "如何结账");
    }

    @Test
    void newFeaturePanelShowsUntilTheUserClosesOrViewsIt() {
        // Serves feature F1 for app fi. The first user sees the panel and closes it, and sees
        // nothing on reopening; user 6 then sees it and views it.
        String out = run(APP + """
                serve /knowledge/appfeature/fi {"id":"F1","url":"http://kb.example/f1","title":"新版凭证","updatetime":"2024-06-01 00:00:00"}
                """ + HOME + """
                callback handleAppFeature
                click closeappfeature
                close
                open bizapp_home appid=fi
                callback handleAppFeature
                user 6 bob
                open bizapp_home appid=fi
                callback handleAppFeature
                click viewfeature
                """);
        // Each show or click also sends a push with tracking fields. The bare callback followed
        // straight by the user switch shows that the closed panel stayed hidden.
        has(out, "> callback handleAppFeature\ncontrol: featuretitle text 新版凭证\nvisible: appfeatureflexpanel true\nsent: push RootPage",
                "\"event_name\":\"NewFeatures_view\",\"cloud_id\":\"fin\"", "> click closeappfeature\nvisible: appfeatureflexpanel false\nsent: push RootPage",
                "\"var\":{\"NewFeatures_id\":\"F1\",\"clicked_content\":\"closeappfeature\"}", "> callback handleAppFeature\n> user 6 bob",
                "\"clicked_content\":\"viewfeature\"", "openUrl: http://kb.example/f1");
    }

    @Test
    void subTabButtonsShareTheOpenRecordAndItsTabsCloseAndReopen() {
        // Share before any record tab is open gives an invalid-bill tip. After voucher 77 opens
        // through M4, share builds the bill name from its number and a link from its id.
        String out = run(APP + """
                data bos_entityobject {"id":"gl_voucher","number":"gl_voucher","name":{"zh_CN":"凭证"}}
                data gl_voucher {"id":77,"billno":"V-001","createtime":1717208430000,"creator":{"id":5,"masterid":5,"name":{"zh_CN":"alice"}}}
                """ + HOME + """
                click _submaintab_ {"controlKey":"clickShare"}
                click _submaintab_ {"controlKey":"newGuide"}
                click _submaintab_ {"controlKey":"shortcutsSetting"}
                node navigationbar M4
                tab _submaintab_ M4roothome_page-page2
                click _submaintab_ {"controlKey":"pageTeamWork"}
                click _submaintab_ {"controlKey":"clickShare"}
                tabreopen _submaintab_ M4roothome_page-page2
                tabclose _submaintab_ M4roothome_page-page2
                close
                cache
                """);
        // Reopening the tab shows the form again, closing it closes both form and window, and the
        // final cache dump holds homepage_tabap_count 3.
        has(out, "tip: 无效的单据", "client: showGuide {\"guideItems\":[", "showForm: bos_advancesetting {}",
                "\"billLink\":\"http://127.0.0.1:8080/ierp/index.html?pkId=77&formId=gl_voucher&appId=null\"", "\"billName\":\"凭证-V-001\"",
                "showForm: bos_share_form {\"shareBillName\":\"凭证-V-001\",\"sharePkId\":\"77\",\"shareFormId\":\"gl_voucher\"}",
                "> tabreopen _submaintab_ M4roothome_page-page2\nshowForm: gl_voucher",
                "> tabclose _submaintab_ M4roothome_page-page2\nclose: gl_voucher\nclient: closeWindow [{\"pageId\":\"M4roothome_page-page2\"}]",
                "\"homepage_tabap_count\":\"3\"");
    }
}
