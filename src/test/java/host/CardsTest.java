/*
 * Drives the home-page portal console through text scripts and checks what happens. Each test
 * builds a script of user, data, grant and action lines and passes it to run. It then checks the
 * returned transcript: has looks for fragments that must appear, and lacks for fragments that must
 * not. HOME seeds a cloud, an app with two menus, a global scheme and two card configs. oneCard
 * builds a smaller seed holding a single card. Tests append their steps to these strings, so the
 * seed lines always run before the actions that rely on them.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.lacks;
import static host.Scripts.run;

import org.junit.jupiter.api.Test;

/** Cards: the card grid and its schemes, card title and template, bill count, quick launch, workflow, user centre. */
class CardsTest {
    /** An app with two menus and a global scheme of the home page with a bill count card (c1) and a quick launch card (c2). */
    private static final String HOME = """
            user 5 alice
            data bos_devportal_bizcloud {"id":"C1","name":{"zh_CN":"财务云"}}
            data bos_devportal_bizapp {"id":"A1","number":"fi","name":{"zh_CN":"财务"},"bizcloud":{"id":"C1"},"homenum":"fi_home","usertype":"1","menus":[{"id":"G1","name":{"zh_CN":"总账"}},{"id":"M1","name":{"zh_CN":"凭证"},"formid":"privacystatement","parentid":"G1"},{"id":"M2","name":{"zh_CN":"报表"},"formid":"gl_report","parentid":"G1"}]}
            data portal_scheme {"id":100,"name":{"zh_CN":"全局"},"schemetype":"1","pagetype":"main","ismultiorg":"1","enable":true,"isedit":true,"modifytime":2,"layout":"[{\\"i\\":\\"c1\\",\\"x\\":0,\\"y\\":0,\\"w\\":4,\\"h\\":2},{\\"i\\":\\"c2\\",\\"x\\":4,\\"y\\":0,\\"w\\":4,\\"h\\":2}]","creator":{"id":1}}
            data bos_mainpagecardconfig {"id":201,"cardid":"c1","cardtype":"bos_card_billstats","mainpagelayout":100,"cardtitle":{"zh_CN":"凭证数"},"config":"{\\"cardType\\":\\"bos_card_billstats\\",\\"entityid\\":\\"privacystatement\\",\\"appnum\\":\\"fi\\",\\"menuid\\":\\"M1\\"}"}
            data bos_mainpagecardconfig {"id":202,"cardid":"c2","cardtype":"bos_card_quicklaunch","mainpagelayout":100,"config":"{\\"cardType\\":\\"bos_card_quicklaunch\\",\\"config\\":{\\"M2\\":{\\"launchType\\":\\"launchType_menu\\",\\"cache_sel_appId\\":\\"A1\\",\\"cache_sel_menuId\\":\\"M2\\"}}}"}
            """;

    /** One card alone on the global scheme of the home page: its type and its config (JSON, quotes escaped). */
    private static String oneCard(String cardType, String config) {
        // The card type fills both the cardtype column and the cardType key of the config. The
        // caller's fragment is appended after a comma, so it must begin with a key and arrive with
        // its quotes already escaped for the outer JSON string. The layout is empty. The script
        // ends by opening pc_main_console and firing showAllCardForm, so the card form is already
        // shown when the caller's steps start. For example, oneCard("bos_card_workflow", ...)
        // yields a config that begins with cardType bos_card_workflow and continues with the
        // wf_status keys.
        return """
                user 5 alice
                data portal_scheme {"id":100,"name":{"zh_CN":"全局"},"schemetype":"1","pagetype":"main","ismultiorg":"1","enable":true,"isedit":true,"layout":"[]","creator":{"id":1}}
                data bos_mainpagecardconfig {"id":201,"cardid":"c1","cardtype":"%s","mainpagelayout":100,"config":"{\\"cardType\\":\\"%s\\",%s}"}
                open pc_main_console
                callback showAllCardForm
                """.formatted(cardType, cardType, config);
    }

    /**
     * DemoPortalPlugin is registered under BOS_SVC_PORTAL_SCHEME_PERM before the console opens.
     * Its filtering therefore applies to the first render and to the render after the float-menu
     * refresh.
     */
    @Test
    void gridShowsOnlyTheCardsAndTilesThatTheSchemePermissionExtensionLeaves() {
        // The grant on gl_report comes before the refresh, so the refreshed grid is built with the
        // 报表 menu's form allowed.
        String out = run(HOME + """
                extend BOS_SVC_PORTAL_SCHEME_PERM kd.bos.portal.service.impl.DemoPortalPlugin
                open pc_main_console
                callback showAllCardForm
                grant 47150e89000000ac gl_report
                item floatmenu refresh
                callback showAllCardForm
                """);
        // The reset layout lists only c2, still at x 4, y 0, w 4, h 2. The quick launch form is
        // shown with its vector icon hidden and the title 快速发起, and it gets a single tile for menu
        // M2 (报表).
        has(out, "control: gridcontainerap reset [{\"w\":4,\"x\":4,\"h\":2,\"i\":\"c2\",\"y\":0}]\n",
                "> callback showAllCardForm\nshowForm: bos_card_quicklaunch {}\nvisible: vectorap false\ncontrol: title text 快速发起\n",
                "control: cardpanel insert -1 [dflexpanel1[iconap1(), dlabel1(报表)]]");
        // Card c1 is a bill count card in HOME, yet no bos_card_billstats form is ever shown, so
        // it is left out of every render.
        lacks(out, "showForm: bos_card_billstats");
    }

    /**
     * The user has no grant on portal_scheme. Ending design mode therefore saves a new personal
     * scheme (schemetype 3, creator 5) instead of changing global scheme 100. The reset then
     * removes that personal scheme again.
     */
    @Test
    void designModeSavesTheChangedLayoutAsThePersonalScheme() {
        // Between adding the layout cell and editEnd, child and baritem_add pick the card for the
        // new cell. The editEnd layout no longer contains c1, which was deleted a step earlier.
        String out = run(HOME + """
                open pc_main_console
                callback showAllCardForm
                item floatmenu adjustlayout
                item gridcontainerap deleteCard {"cardId":"c1"}
                item gridcontainerap addCard {"layout":"[{\\"i\\":\\"c2\\",\\"x\\":4,\\"y\\":0,\\"w\\":4,\\"h\\":2}]"}
                child
                click baritem_add
                item gridcontainerap editEnd {"layout":"[{\\"i\\":\\"c2\\",\\"x\\":4,\\"y\\":0,\\"w\\":4,\\"h\\":2}]","isSetDefault":false}
                item gridcontainerap deleteScheme {"schemeId":"100"}
                item floatmenu reset
                confirm confirm_reset OK
                """);
        // The new card gets id ...0002 and a cell of w 4, h 1 at x 0, y 2, below the two existing
        // cards. The personal scheme gets id ...0003. The reset deletes card configs ...0004 and
        // ...0005 before deleting scheme ...0003.
        has(out, "control: gridcontainerap designMode true",
                "control: gridcontainerap addCards [{\"formId\":\"\",\"cardId\":\"1000000000000000002\",\"config\":{\"w\":4,\"h\":1,\"x\":0,\"y\":2}}]",
                "save: portal_scheme {\"name\":{\"zh_CN\":\"个性方案\"},\"schemetype\":\"3\",\"creator\":{\"id\":5},\"pagetype\":\"main\"",
                "save: bos_mainpagecardconfig {\"cardid\":\"1000000000000000002\",\"user\":5,\"cardtype\":\"bos_card_quicklaunch\"",
                "\"mainpagelayout\":1000000000000000003,", "success: 保存成功。", "tip: 当前页面只能删除个性方案。",
                "delete: bos_mainpagecardconfig [1000000000000000004, 1000000000000000005]\ndelete: portal_scheme [1000000000000000003]\n");
        // c1 is not saved into the personal scheme because it was deleted in design mode. Global
        // scheme 100 survives both the deleteScheme request and the reset.
        lacks(out, "save: bos_mainpagecardconfig {\"cardid\":\"c1\"", "delete: portal_scheme [100]");
    }

    /**
     * Schemes 300 (user 5's own) and 400 (a group scheme listing user 5, with isedit false) are
     * seeded before the console opens. Scheme 500 belongs to user 9 and is only seeded after the
     * switch.
     */
    @Test
    void schemesAreSwitchedSetAsDefaultDeletedAndLockedSchemesRefuseDesign() {
        // Reopening the console after close and dumping the cache shows which scheme is stored as
        // current once the steps above have run.
        String out = run(HOME + """
                data portal_scheme {"id":300,"name":{"zh_CN":"我的"},"schemetype":"3","pagetype":"main","ismultiorg":"1","enable":true,"isedit":true,"layout":"[]","creator":{"id":5}}
                data portal_scheme {"id":400,"name":{"zh_CN":"销售组"},"schemetype":"2","pagetype":"main","ismultiorg":"1","enable":true,"isedit":false,"layout":"[]","creator":{"id":1},"userids":[{"fbasedataid":{"id":5}}]}
                open pc_main_console
                item floatmenu switch
                child
                dblclick billlistap 0
                item gridcontainerap switchScheme {"schemeId":"400"}
                item floatmenu adjustlayout
                data portal_scheme {"id":500,"name":{"zh_CN":"他人"},"schemetype":"3","pagetype":"main","ismultiorg":"1","enable":true,"layout":"[]","creator":{"id":9}}
                item gridcontainerap setDefaultScheme {"schemeId":"500"}
                item gridcontainerap setDefaultScheme {"schemeId":"400"}
                item gridcontainerap deleteScheme {"schemeId":"300"}
                confirm confirmcallbackid_delete_user Yes
                close
                open pc_main_console
                cache
                """);
        // The switch list holds three rows at that point. Row 0 returns [100]. Entering design
        // mode on locked scheme 400 only gives a tip. Setting user 9's scheme 500 as default is
        // refused with an error, while 400 is accepted. The reopened console remembers 400.
        has(out, "control: billlistap rows 3", "return: [100]\nclose: bos_listf7\n", "control: gridcontainerap reset [{\"i\":\"c1\"",
                "tip: 当前首页方案不允许个性化调整。", "> item gridcontainerap setDefaultScheme {\"schemeId\":\"500\"}\nerror: 首页方案不存在，无法设为默认。", "success: 设置默认方案成功。", "delete: portal_scheme [300]\nsuccess: 删除成功。",
                "\"pgCache_currentScheme\":\"400\"");
    }

    /**
     * The portal_scheme grant lets the user choose, through a Yes/No/Cancel confirm, between
     * changing the global scheme and making a personal one.
     */
    @Test
    void anAdministratorChoosesToChangeTheGlobalSchemeItself() {
        // Answering Yes to confirm_modifyOrNewCustom picks the in-place change of scheme 100.
        String out = run(HOME + """
                grant 4715a0df000000ac portal_scheme
                open pc_main_console
                item floatmenu adjustlayout
                item gridcontainerap editEnd {"layout":"[{\\"i\\":\\"c2\\",\\"x\\":0,\\"y\\":0,\\"w\\":4,\\"h\\":2}]","isSetDefault":false}
                confirm confirm_modifyOrNewCustom Yes
                """);
        // The save-as option is visible in design mode. The saved scheme keeps id 100 and name 全局,
        // with user 5 as modifier. Its old card configs 201 and 202 are deleted so they can be
        // written again from the new layout.
        has(out, "visible: saveas true", "[confirm_modifyOrNewCustom] YesNoCancel",
                "\"enable\":true,\"name\":{\"zh_CN\":\"全局\"},\"id\":100,\"modifier\":{\"id\":5}}",
                "delete: bos_mainpagecardconfig [201, 202]");
        // No record with schemetype 3 is written, so no personal scheme is created on this path.
        lacks(out, "\"schemetype\":\"3\"");
    }

    /**
     * Opening home_page before pc_main_console makes the console send its scheme list through the
     * portalScheme control and handle edit and save calls on the grid. Scheme 300 holds only a
     * bos_card_qing card, c9.
     */
    @Test
    void newPortalOffersItsSchemesAndTellsTheQingAppOfRemovedAnalysisCards() {
        // The tab switch comes between the two saves, so its client refresh of the grid is checked
        // apart from the scheme calls.
        String out = run("""
                user 5 alice
                data portal_scheme {"id":100,"name":{"zh_CN":"全局"},"schemetype":"1","pagetype":"main","ismultiorg":"1","enable":true,"isedit":true,"layout":"[]","creator":{"id":1}}
                data portal_scheme {"id":300,"name":{"zh_CN":"我的"},"schemetype":"3","pagetype":"main","ismultiorg":"1","enable":true,"isedit":true,"layout":"[{\\"i\\":\\"c9\\",\\"x\\":0,\\"y\\":0,\\"w\\":4,\\"h\\":2}]","creator":{"id":5}}
                data bos_mainpagecardconfig {"id":209,"cardid":"c9","cardtype":"bos_card_qing","mainpagelayout":300,"config":"{\\"cardType\\":\\"bos_card_qing\\"}"}
                open home_page
                open pc_main_console
                item gridcontainerap edit
                item gridcontainerap deleteCard {"cardId":"c9"}
                item gridcontainerap save {"layout":"[]"}
                tab tabap tabpageap
                item gridcontainerap switchScheme {"schemeId":"100"}
                item gridcontainerap save {"layout":"[]"}
                """);
        // defaultSchemeId is the string null because no default is set, and the user's own scheme
        // 300 is the one selected. The global scheme cannot be deleted, while the personal one
        // can. Both can be set as default.
        has(out, "control: gridcontainerap portalScheme {\"defaultSchemeId\":\"null\",\"editable\":true,\"canSave\":true,\"selectedSchemeId\":\"300\",\"saveSTList\":[],"
                        + "\"schemeGroup\":[{\"name\":\"全局方案\",\"type\":1,\"items\":[{\"canSetAsDefault\":true,\"name\":\"全局\",\"canDelete\":false,\"id\":\"100\"}]},"
                        + "{\"name\":\"个性方案\",\"type\":3,\"items\":[{\"canSetAsDefault\":true,\"name\":\"我的\",\"canDelete\":true,\"id\":\"300\"}]}]}",
                "delete: bos_mainpagecardconfig [209]", "success: 保存成功。\nqing: removed home-page cards [c9]",
                "> tab tabap tabpageap\ncontrol: tabap active tabpageap\nclient: gridcontainerap.refresh [{}]\n",
                "\"canSave\":false,\"selectedSchemeId\":\"100\"", "tip: 无当前方案修改权限。");
    }

    /**
     * Scheme 101 has an older modifytime (1) than scheme 100 from HOME (2). Scheme 100 is
     * re-seeded as disabled only after the console is open, so the refresh is what finds it
     * disabled.
     */
    @Test
    void refreshLeavesADisabledSchemeForAnother() {
        // The refresh shows a tip saying the scheme was disabled and moves to the remaining
        // enabled global scheme 101, which the cache then names as current.
        String out = run(HOME + """
                data portal_scheme {"id":101,"name":{"zh_CN":"全局二"},"schemetype":"1","pagetype":"main","ismultiorg":"1","enable":true,"layout":"[]","creator":{"id":1},"modifytime":1}
                open pc_main_console
                data portal_scheme {"id":100,"name":{"zh_CN":"全局"},"schemetype":"1","pagetype":"main","ismultiorg":"1","enable":false,"layout":"[]","creator":{"id":1}}
                item floatmenu refresh
                cache
                """);
        has(out, "tip: 您读取的首页方案已被禁用，已为您跳转其他方案。", "\"pgCache_currentScheme\":\"101\"");
    }

    /**
     * The card title starts as Notes inside the card's config. Editing it in design mode moves it
     * into the cardtitle column with every language the caption form returns.
     */
    @Test
    void cardTitleIsChangedInDesignModeAndSavedWithItsLanguages() {
        // The first caption form is closed without a result, so the title stays Notes. The second
        // one returns two languages after btnok, and child pc_main_console goes back to the
        // console to end design mode.
        String out = run(oneCard("bos_card_custom", "\\\"cardformnum\\\":\\\"bos_card_templete\\\",\\\"cardtitle\\\":\\\"Notes\\\"") + """
                item floatmenu adjustlayout
                child bos_card_templete
                click vectorap
                child
                close
                click vectorap
                child
                set caption {"zh_CN":"便签","en_US":"Memo"}
                click btnok
                child pc_main_console
                item gridcontainerap editEnd {"layout":"[]","isSetDefault":false}
                """);
        // The caption form opens with only the zh_CN entry built from Notes. After saving, the
        // config keeps cardformnum and cardType but drops cardtitle, and the title column holds
        // both en_US and zh_CN.
        has(out, "showForm: bos_card_templete {}\nvisible: vectorap false\ncontrol: title text Notes",
                "showForm: bos_card_modifycaption {\"caption\":\"[zh_CN=Notes]\"}",
                "close: bos_card_modifycaption\n> click vectorap", "return: [en_US=Memo, zh_CN=便签]\nclose: bos_card_modifycaption\ncontrol: title text 便签",
                "\"cardtype\":\"bos_card_custom\",\"cardtitle\":{\"en_US\":\"Memo\",\"zh_CN\":\"便签\"},\"config\":\"{\\\"cardformnum\\\":\\\"bos_card_templete\\\",\\\"cardType\\\":\\\"bos_card_custom\\\"}\"");
    }

    /**
     * Filter scheme S1 is inserted straight into T_BAS_FILTERSCHEME with the filter status = C.
     * The card counts privacystatement bills that match it and is refreshed through the reFresh
     * callbacks.
     */
    @Test
    void billCountCardCountsByItsFilterSchemeAndRefreshesWhenTheBillsChange() {
        // Bill 3 (status C) is added after the first count. Later, the filter scheme row is
        // deleted before refreshcount, so the last refresh runs against a missing scheme.
        String out = run("""
                user 5 alice
                grant 47150e89000000ac privacystatement
                grant bizapp A1
                data bos_devportal_bizapp {"id":"A1","number":"fi","name":{"zh_CN":"财务"},"homenum":"fi_home","usertype":"1","menus":[{"id":"M1","name":{"zh_CN":"声明"},"formid":"privacystatement"}]}
                sql insert into T_BAS_FILTERSCHEME (FSCHEMEID, FUSERID, FISFIXED, FFILTER) values ('S1', 5, '1', 'status = C')
                data privacystatement [{"id":1,"status":"C"},{"id":2,"status":"A"}]
                """ + oneCard("bos_card_billstats", "\\\"entityid\\\":\\\"privacystatement\\\",\\\"appnum\\\":\\\"fi\\\",\\\"filterschema\\\":\\\"S1\\\",\\\"numcolor\\\":\\\"#1b9\\\"") + """
                child bos_card_billstats
                callback reFresh_false
                data privacystatement {"id":3,"status":"C"}
                custom refreshFromGridContainer refresh
                callback reFresh_false
                callback reFresh_true
                click label_num
                sql delete from T_BAS_FILTERSCHEME
                click refreshcount
                callback reFresh_true
                """);
        // The first count is 1 because only bill 1 of the two seeds has status C, and it uses the
        // numcolor #1b9 at 60px. After bill 3 is added, the count becomes 2. The list opened from
        // the number shows rows 1 and 3. Once S1 is gone, the number label shows a reconfigure
        // message in grey at 18px.
        has(out, "> callback reFresh_false\n", "control: label_num text 1\ncontrol: label_num metadata {\"fc\":\"#1b9\",\"fs\":\"60px\"}",
                "control: label_num text 1\ncontrol: label_num metadata {\"fc\":\"#1b9\",\"fs\":\"60px\"}\ncontrol: loadingimg metadata {\"vi\":false}",
                "client: addClientCallBack {\"duration\":0,\"async\":true,\"name\":\"reFresh_true\"}\n> callback reFresh_true",
                "control: label_num text 2\n", "showForm: bos_list {\"billFormId\":\"privacystatement\",\"appid\":\"fi\",\"type\":\"list\",\"filterSchemeId\":\"S1\"}\ncontrol: billlistap rows 2\n  row 0: {\"id\":1,\"status\":\"C\"}\n  row 1: {\"id\":3,",
                "control: label_num text 过滤方案已被删除，请重新配置卡片。\ncontrol: label_num metadata {\"fc\":\"#bbbbbb\",\"fs\":\"18px\"}");
    }

    /**
     * The amounts 12000 and 345 sum to 12345. Divided by the unit 10000 this is 1.2345, and the
     * 0.00 scale shows it as 1.23 with the unit label 万.
     */
    @Test
    void summedBillCountIsShownInItsUnit() {
        // The config has no appnum. Clicking the number outside design mode therefore reports an
        // empty app id, while clicking it in design mode opens the card's config form.
        String out = run("data privacystatement [{\"id\":1,\"amount\":12000},{\"id\":2,\"amount\":345}]\n"
                + oneCard("bos_card_billstats", "\\\"entityid\\\":\\\"privacystatement\\\",\\\"datatype\\\":\\\"amount\\\",\\\"unit\\\":\\\"10000\\\",\\\"scale\\\":\\\"0.00\\\"") + """
                child bos_card_billstats
                callback reFresh_false
                click label_num
                child pc_main_console
                item floatmenu adjustlayout
                child bos_card_billstats
                click label_num
                """);
        // In design mode the config form gets the card's config JSON, with edit true and source
        // billstats.
        has(out, "visible: label_unit true\ncontrol: label_unit text 万\ncontrol: label_num text 1.23",
                "error: 当前卡片的应用ID为空，建议重新添加卡片", "showForm: bos_card_billstatsconfig {\"configJson\":\"{", "\"edit\":\"true\",\"source\":\"billstats\"}");
    }

    /**
     * The user is an admin. Card c2 is re-seeded with a second tile M3 from app A2, which has
     * visible false, so that tile never appears.
     */
    @Test
    void quickLaunchOpensItsTilesAddsOnesAndSavesThemAsThePersonalScheme() {
        // The new menu tile comes from walking the tree from app A1 through group G1 to menu M1.
        // Answering No to confirmcallback_default_or_custom saves the tiles into a personal
        // scheme. A second add creates a URL tile titled 帮助.
        String out = run(HOME.replace("user 5 alice", "user 5 alice admin") + """
                data bos_devportal_bizapp {"id":"A2","number":"hr","name":{"zh_CN":"人事"},"usertype":"1","visible":false,"menus":[{"id":"M3","name":{"zh_CN":"员工"},"formid":"hr_emp"}]}
                data bos_mainpagecardconfig {"id":202,"cardid":"c2","cardtype":"bos_card_quicklaunch","mainpagelayout":100,"config":"{\\"cardType\\":\\"bos_card_quicklaunch\\",\\"config\\":{\\"M2\\":{\\"launchType\\":\\"launchType_menu\\",\\"cache_sel_appId\\":\\"A1\\",\\"cache_sel_menuId\\":\\"M2\\"},\\"M3\\":{\\"launchType\\":\\"launchType_menu\\",\\"cache_sel_appId\\":\\"A2\\",\\"cache_sel_menuId\\":\\"M3\\"}}}"}
                open pc_main_console
                callback showAllCardForm
                child bos_card_quicklaunch
                click iconap1
                click addbtn
                child
                click icon_menu
                child
                node tree_cloudappmenu A1
                node tree_menu1 G1
                node tree_menu1 M1
                click btnok
                click btnok
                confirm confirmcallback_default_or_custom No
                click addbtn
                child
                set url https://example.com/help
                set title 帮助
                click btnok
                child pc_main_console
                item floatmenu adjustlayout
                child bos_card_quicklaunch
                click icon_del2
                """);
        // Clicking tile iconap1 opens gl_report under app fi. The picker returns the existing M2
        // tile first and appends M1. The URL tile becomes dflexpanel3. In design mode each tile
        // gets a delete icon, and clicking icon_del2 removes dflexpanel2.
        has(out, "showForm: gl_report {\"formId\":\"gl_report\",\"appid\":\"fi\"}",
                "return: [{\"cache_sel_appId\":\"A1\",\"cache_sel_menuId\":\"M2\",\"launchType\":\"launchType_menu\"}, {\"cache_sel_appId\":\"A1\",\"cache_sel_menuId\":\"M1\",\"launchType\":\"launchType_menu\"}]",
                "control: cardpanel insert -1 [dflexpanel2[iconap2(), dlabel2(凭证)]]", "save: portal_scheme {\"name\":{\"zh_CN\":\"个性方案\"},\"schemetype\":\"3\"",
                "client: callback refreshSchemeList 0", "control: cardpanel insert -1 [dflexpanel3[iconap3(), dlabel3(帮助)]]",
                "control: cardpanel insert -1 [dflexpanel2[icon_del2(删除), iconap2(), dlabel2(报表)]]", "> click icon_del2\ncontrol: cardpanel delete dflexpanel2");
        // No tile labelled 员工 appears, because its app A2 is not visible.
        lacks(out, "(员工)");
    }

    /**
     * The wf_task seeds give user 5 one task to handle and one handled task, and user 6 one task
     * to handle. Under wf_status 1 (待办) the card counts 1.
     */
    @Test
    void workflowCardCountsTheUsersTasksAndOpensTheTaskApp() {
        // The config holds wf_status 1 with its display name 待办.
        String card = oneCard("bos_card_workflow", "\\\"wf_status\\\":\\\"1\\\",\\\"wf_status_name\\\":\\\"待办\\\"");
        // The first click on the number comes before app W1 is granted and seeded, so opening the
        // task app fails with a tip. The second click succeeds.
        String out = run("""
                data wf_task [{"id":1,"user":"5","type":"toHandle"},{"id":2,"user":"5","type":"handled"},{"id":3,"user":"6","type":"toHandle"}]
                """ + card + """
                child bos_card_workflow
                click label_num
                grant bizapp W1
                data bos_devportal_bizapp {"id":"W1","number":"wftask","name":{"zh_CN":"任务"},"homenum":"wf_home","usertype":"1"}
                click label_num
                """);
        // The task app opens at its home form wf_home. Its appid is passed as the app number
        // wftask, not the id W1, and openPage is toHandle for status 1.
        has(out, "control: label_wf_status text 待办\ncontrol: label_num text 1\ncontrol: title text 流程信息",
                "> click label_num\ntip: 跳转失败，请联系管理员", "showForm: wf_home {\"openPage\":\"toHandle\",\"appname\":\"任务\",\"appid\":\"wftask\"}");
    }

    /**
     * Two messages have cardtype notice and one has other. An extra card config c0 of the same
     * type, with no pucardtype, is also seeded on scheme 100.
     */
    @Test
    void userCentreCardShowsTheNewestMessagesOfItsTypeAndOpensOne() {
        // The user-centre card is configured with pucardtype notice and pubname 公告. Row 0 of its
        // list is clicked, and then the title icon is clicked in design mode.
        String out = run("""
                data bos_usercenter_msg [{"id":1,"cardtype":"notice","title":"旧消息","url":"https://uc.example/m/1","sendtime":"2025-01-01 09:00:00"},{"id":2,"cardtype":"notice","title":"新消息","url":"https://uc.example/m/2","sendtime":"2025-03-01 09:00:00"},{"id":3,"cardtype":"other","title":"别的","url":"https://uc.example/m/3","sendtime":"2025-03-02 09:00:00"}]
                data bos_mainpagecardconfig {"id":202,"cardid":"c0","cardtype":"bos_card_usercenter","mainpagelayout":100,"config":"{\\"cardType\\":\\"bos_card_usercenter\\",\\"pubname\\":\\"无类型\\"}"}
                """ + oneCard("bos_card_usercenter", "\\\"pucardtype\\\":\\\"notice\\\",\\\"pubname\\\":\\\"公告\\\"") + """
                child bos_card_usercenter
                item lbtap lbtap {"rowKey":0}
                child pc_main_console
                item floatmenu adjustlayout
                child bos_card_usercenter
                click vectorap
                """);
        // The list shows message 2 before message 1, since it has the later sendtime, and row 0
        // opens message 2's URL. Card c0 renders under its pubname 无类型. In design mode, clicking
        // the vector icon opens the caption form.
        has(out, "control: title text 公告\nclient: u {\"data\":[{\"urlap\":{\"text\":\"https://uc.example/m/2\"},\"caption\":{\"text\":\"新消息\"}",
                "{\"urlap\":{\"text\":\"https://uc.example/m/1\"},\"caption\":{\"text\":\"旧消息\"}", "control: title text 无类型\nshowForm",
                "openUrl: https://uc.example/m/2", "> click vectorap\nshowForm: bos_card_modifycaption");
        // The message with cardtype other is never listed on the notice card.
        lacks(out, "\"text\":\"别的\"");
    }
}
