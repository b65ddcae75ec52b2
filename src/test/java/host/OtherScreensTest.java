/*
 * Runs one script per screen through the host and checks fragments of the printed transcript,
 * covering screens that have no test class of their own. Each test builds its data with data, sql,
 * user, grant and setting lines. It then drives the screen with clicks, selections and confirm
 * answers, and checks both the refusals and the final return value, save or client call. Several
 * tests switch the user or the language partway through, and a later open of the same form shows
 * the effect of that switch.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.lacks;
import static host.Scripts.run;

import org.junit.jupiter.api.Test;

/** Other screens: operation picker, theme list, theme designer, theme editor, about, switch org, login logo, strategy list,
 * default password, cache tool, demo card, card type picker, menu picker, share link, mobile theme, search box. */
class OtherScreensTest {
    /**
     * The first open runs with no version row. After a row is inserted and the language is
     * switched, the version label and the upgrade day come from that row, and the two open panels
     * and the logo change. The licence panels three and four are never made visible.
     */
    @Test
    void aboutShowsInstalledVersionsAndNoLicence() {
        String out = run("""
                open bos_about
                close
                sql insert into t_bas_industry_version (fid, fproductnumber, fversion, fupgradetime) values ('1', 'cosmic_bos', '5.0', '2025-06-01 10:00:00')
                lang en_US
                open bos_about
                """);
        has(out, "version = COSMICV5.0\nvalue: bosversiondate = 2025-06-01\nvisible: bosflexpanelap1,bosflexpanelap2 true\n"
                + "control: imageap url /images/pc/other/logo_ccs_abbr_278_72.png", "control: imageap url /images/pc/other/logo_ccs_cn_242_72.png");
        lacks(out, "licversion", "bosflexpanelap3,bosflexpanelap4 true");
    }

    /**
     * The vector control is hidden in both languages. The sample image URL is only set on the
     * second open, after the switch to en_US.
     */
    @Test
    void demoCardShowsTheSampleImageOutsideChinese() {
        String out = run("""
                open bos_card_demo
                close
                lang en_US
                open bos_card_demo
                """);
        has(out, "showForm: bos_card_demo {}\nvisible: vectorap false\n> close",
                "control: imageap url /images/pc/other/biaoqian_sample.png\nvisible: vectorap false");
    }

    /**
     * Confirming writes the enableMobileTheme parameter, once through an insert and once through
     * an update, and the switch statuses are sent as true and false. Reopening the form shows the
     * checkbox still set, so the confirmed value is kept.
     */
    @Test
    void mobileThemeSwitchesStartOffAndOnAndKeepWhatIsConfirmed() {
        String out = run("""
                open bos_uitheme_setting
                set checkboxfield true
                set enable_mob_design_theme false
                click btnok
                open bos_uitheme_setting
                """);
        has(out, "values('enableMobileTheme', ?, '1'); [false]", "{\"id\":\"enable_mob_design_theme_s\",\"value\":true}",
                "where fparam_key='enableMobileTheme'; [true]", "{\"id\":\"enable_mob_design_theme_s\",\"value\":false}",
                "close: bos_uitheme_setting\n> open bos_uitheme_setting\nshowForm: bos_uitheme_setting {}\nvalue: checkboxfield = true\n");
    }

    /**
     * OK is refused on the cloud node, on the app node and on the group node G1. Only leaf M1
     * returns the app number, the app id, the form and the menu id. M3, whose form is
     * portal_param, is never added to the menu tree.
     */
    @Test
    void menuPickerReturnsOnlyADetailMenuOfABill() {
        String out = run("""
                user 1 admin admin
                data bos_devportal_bizcloud {"id":"C1","name":{"zh_CN":"财务云"}}
                data bos_devportal_bizapp {"id":"A1","number":"fi","name":{"zh_CN":"财务"},"bizcloud":{"id":"C1"},"usertype":"1","menus":[{"id":"G1","name":{"zh_CN":"凭证管理"}},{"id":"M1","name":{"zh_CN":"隐私"},"formid":"privacystatement","parentid":"G1"},{"id":"M3","name":{"zh_CN":"参数"},"formid":"portal_param","parentid":"G1"}]}
                open bos_portal_selectbill appId=fi
                click btnok
                node tree_cloudappmenu C1
                click btnok
                node tree_cloudappmenu A1
                node tree_menu1 G1
                click btnok
                node tree_menu1 M1
                click btnok
                """);
        has(out, "control: tree_cloudappmenu focus A1:财务\ncontrol: tree_menu1 nodes cleared\ncontrol: tree_menu1 node G1:凭证管理",
                "> click btnok\nerror: 不能添加应用节点， 请选择菜单节点。", "error: 不能添加云节点， 请选择菜单节点。",
                "error: 请选择明细菜单项！",
                "return: {\"cache_sel_appNum\":\"fi\",\"cache_sel_appId\":\"A1\",\"cache_sel_formnum\":\"privacystatement\",\"cache_sel_menuid\":\"M1\"}");
        lacks(out, "M3:参数");
    }

    /**
     * Validity is shown in seconds: the first link carries 86400 (24 × 3600), and setting
     * validtime 2 then refreshing gives 7200 (2 × 3600). Each link takes a new id from the host's
     * generator, 1000000000000000001 and then 1000000000000000002. OK sends the link to the
     * sharing client call, while cancel copies it locally.
     */
    @Test
    void shareLinkIsCopiedSharedAndRefreshedWithItsValidity() {
        String out = run("""
                open bos_share_form shareFormId=privacystatement sharePkId=60 shareBillName=Statement
                click btnok
                set validtime 2
                click refreshurl
                click btncancel
                """);
        has(out, "value: title = Statement的分享链接：", "value: url = http://127.0.0.1:8080/ierp/share.html?formId=privacystatement&pkId=60&valid=86400&id=1000000000000000001",
                "client: shareFormToYZJ {\"data\":{\"content\":\"http://127.0.0.1:8080/ierp/share.html?formId=privacystatement&pkId=60&valid=86400&id=1000000000000000001\"}",
                "value: url = http://127.0.0.1:8080/ierp/share.html?formId=privacystatement&pkId=60&valid=7200&id=1000000000000000002",
                "client: copyLocal {\"data\":{\"content\":\"http://127.0.0.1:8080/ierp/share.html?formId=privacystatement&pkId=60&valid=7200&id=1000000000000000002\"}");
    }

    /**
     * The operates parameter save,close preselects rows 0 and 3. Selecting rows 1 and 2 instead
     * returns saveandnew and submit in the verifyoperate shape. An unknown form number returns an
     * empty list.
     */
    @Test
    void operationPickerPreselectsChosenOperationsAndReturnsTheSelection() {
        String out = run("""
                open bos_operationselect formNumber=privacystatement operates=save,close
                select entryentity 1 2
                click btnok
                open bos_operationselect formNumber=nosuchform
                click btnok
                """);
        has(out, "value: fcode[3] = close\n", "control: entryentity selected [0, 3]",
                "return: {\"verifyoperate\":[{\"_Type_\":\"verifyoperate\",\"OpName\":\"saveandnew\",\"OpCode\":\"saveandnew\",\"OpType\":\"saveandnew\"},"
                        + "{\"_Type_\":\"verifyoperate\",\"OpName\":\"submit\",\"OpCode\":\"submit\",\"OpType\":\"submit\"}]}",
                "return: {\"verifyoperate\":[]}");
    }

    /**
     * User bob is refused, and the admin sees the initial value. A weak password breaks the length
     * and character rule, and a differing confirmation is refused. Cancel on the savepwd question
     * saves nothing, while OK saves once. After reopening, a further save is refused, because the
     * initial password may change only once.
     */
    @Test
    void defaultPasswordIsForAdminsAndChangesOnceAfterItsChecksAndConfirm() {
        String out = run("""
                user 2 bob admin 20
                open bos_default_pwd
                user 1 admin admin
                open bos_default_pwd
                item toolbarap btn_edit
                set default_pwd_encrypt weak
                set confirm_pwd_encrypt weak
                item toolbarap btn_save
                set default_pwd_encrypt Str0ng!Pass
                item toolbarap btn_save
                set confirm_pwd_encrypt Str0ng!Pass
                item toolbarap btn_save
                confirm savepwd Cancel
                item toolbarap btn_save
                confirm savepwd OK
                item toolbarap btn_save
                close
                open bos_default_pwd
                item toolbarap btn_edit
                """);
        has(out, "message: 有权虚拟管理员才能使用该功能。", "value: default_pwd_encrypt = 123456",
                "error: 密码要求最小长度8位，且包含数字、大小写字母、特殊字符。", "error: 两次输入的密码不一致，请重新输入！",
                "[savepwd] OKCancel\n> confirm savepwd Cancel\n> item", "confirm savepwd OK\nsuccess: 保存成功。",
                "value: default_pwd_encrypt = Str0ng!Pass\n", "> item toolbarap btn_save\nerror: 初始密码仅允许修改一次，无法再次修改。");
    }

    /**
     * Opening the form asks the browser for one callback. The first answer sets the logo chosen
     * for app wf, and a second answer finds no pending callback, so it ends in an
     * IllegalArgumentException.
     */
    @Test
    void loginLogoIsSetWhenTheBrowserAnswersTheCallback() {
        String out = run("""
                open bos_login_logo appNumber=wf
                callback loginconfiglogo
                callback loginconfiglogo
                """);
        has(out, "client: callback loginconfiglogo 0\n> callback loginconfiglogo\ncontrol: logo url /images/pc/other/logo_lcpt_378_72.png",
                "exception: java.lang.IllegalArgumentException: no client callback loginconfiglogo");
    }

    /**
     * Next shows panel fp1, and two steps back wrap past the first card type. The add item then
     * returns bos_card_custom_config, the type shown at that point, and closes the picker.
     */
    @Test
    void cardTypePickerWrapsAroundAndReturnsTheShownType() {
        String out = run("""
                open bos_card_addnew event_rtn_addcard=8
                click btn_next
                click btn_prev
                click btn_prev
                click baritem_add
                """);
        has(out, "> click btn_next\nvisible: fp1 true", "> click btn_prev\nvisible: fp1 false",
                "control: label_desc7 text", "return: {\"cardType\":\"bos_card_custom_config\"}\nclose: bos_card_addnew");
    }

    @Test
    void themeContentIsCheckedBeforeSaveAndOneDefaultStays() {
        String out = run("""
                data bas_uitheme {"id":10,"number":"blue","isdefault":true,"enable":"1","ispreset":true,"content":"{}","version":"1"}
                data bas_uitheme {"id":11,"number":"green","isdefault":false,"enable":"1","ispreset":false,"content":"{}","version":"2"}
                open bas_uitheme pkId=11
                type jsonedit not json
                item toolbarap bar_save
                type jsonedit {"theme":{"a":1}}
                item toolbarap bar_save
                type jsonedit {"theme":{"@theme-color":"rgb(0, 128, 0)"}}
                item toolbarap bar_save
                close
                open bas_uitheme pkId=10
                set isdefault false
                item toolbarap bar_save
                """);
        has(out, "tip: ‘主题内容’有误，请检查您的‘主题内容’。", "tip: ‘主题内容’里面必须包含主题颜色@theme-color",
                "value: color = rgb(0,128,0)\nsave: bas_uitheme", "client: modifyTheme {\"themeNum\":\"blue\",\"version\":\"1\"}",
                "control: jsonedit metadata {\"l\":-1}", "tip: 请先启用一个默认主题，必须有一个默认主题。");
    }

    /**
     * Bob is not an admin. The disabled compact theme cannot become the default until it is
     * enabled through the YesNo confirmation. The default then moves from theme 10 to compact, and
     * the update button needs exactly one selected row. Double-clicking row 0 twice produces both
     * an editor opened with pkid "10" and an activation of the editor form.
     */
    @Test
    void themeListIsForAdminsConfirmsTheCompactThemeAndMovesTheDefault() {
        String out = run("""
                user 2 bob
                open bas_uitheme_list
                user 1 admin admin
                data bas_uitheme {"id":10,"number":"blue","isdefault":true,"enable":"1","version":"1"}
                data bas_uitheme {"id":1394191290278625280,"number":"compact","isdefault":false,"enable":"0","version":"1"}
                open bas_uitheme_list
                select billlistap 1
                item toolbarap btn_setdefault
                item toolbarap tblenable
                confirm tblenableCallBack Yes
                item toolbarap btn_setdefault
                select billlistap 0 1
                item toolbarap btnupdate
                dblclick billlistap 0
                dblclick billlistap 0
                """);
        has(out, "message: 当前用户不是管理员，不能使用管理员功能。", "tip: 禁用状态不能设为默认主题。", "client: activate bas_uitheme_editor",
                "[tblenableCallBack] YesNo\n> confirm tblenableCallBack Yes\nsave: bas_uitheme {\"number\":\"compact\",\"enable\":\"1\"",
                "\"id\":10,\"isdefault\":false", "\"id\":1394191290278625280,\"isdefault\":true", "success: 设为默认主题成功。",
                "> item toolbarap btnupdate\ntip: 请选择一条记录修改。", "showForm: bas_uitheme_editor {\"pkid\":\"10\"}");
    }

    /**
     * The first save fails because carol lacks the save right, which the grant line then gives.
     * Saving under blue clashes with theme 10's number. An empty name is refused, and green with a
     * name gets the host's first generated id. Restoring theme 10 copies its defaultvalue back
     * into content.
     */
    @Test
    void themeDesignerSavesWithPermissionAndRestoresTheDefaultLook() {
        String out = run("""
                user 3 carol
                data bas_uitheme {"id":10,"number":"blue","name":{"zh_CN":"蓝"},"version":"1","color":"#1e90ff","content":"{}","defaultvalue":"{\\"a\\":0}"}
                open bas_uitheme_editor pkid=10
                custom saveTheme click {"number":"x"}
                grant 0=KX5+QVF5+R bas_uitheme
                custom saveTheme click {"number":"blue","name":{"zh_CN":"新"},"ver":"1","color":"#00ff00","content":{"a":3}}
                custom saveTheme click {"number":"green","name":{"zh_CN":""},"ver":"1","color":"#00ff00","content":{"a":3}}
                custom saveTheme click {"number":"green","name":{"zh_CN":"绿"},"ver":"1","color":"#00ff00","content":{"a":3}}
                custom restoreTheme click [{"id":10}]
                """);
        has(out, "control: themeoperationbarap theme {\"number\":\"blue\"", "showForm: bas_uitheme_preview {}",
                "error: 无“主题定制”的“保存”权限，请联系管理员。", "tip: 编码不能重复。", "tip: 请填写主题名称。",
                "control: themeoperationbarap themeId 1000000000000000001\nsuccess: 保存成功。",
                "\"content\":\"{\\\"a\\\":0}\"}\ncontrol: themeoperationbarap restored");
    }

    /**
     * OK with nothing selected returns null. Selecting the current org 100000 also returns null,
     * so only a different org counts as a switch. Switching to Branch through the default button
     * returns setDefault true and logs the from and to orgs, while a double-click returns
     * setDefault false with its own log entry.
     */
    @Test
    void switchOrgReturnsAnotherOrgAndLogsTheSwitch() {
        String out = run("""
                data bos_org {"id":100000,"number":"HQ","name":"Head office"}
                data bos_org {"id":200,"number":"BR","name":"Branch"}
                open pc_main_switchorg
                click btnok
                open pc_main_switchorg
                select billlistap 0
                click btnok
                open pc_main_switchorg
                select billlistap 1
                click btnsetdefault
                open pc_main_switchorg
                dblclick billlistap 1
                """);
        has(out, "> click btnok\nreturn: null\nclose: pc_main_switchorg", "selected [100000]\nreturn: [100000]\n> click btnok\nreturn: null",
                "log: pc_main_switchorg 切换并设为默认 从业务单元‘[HQ]Head office’切换到业务单元‘[BR]Branch’。",
                "return: {\"orgName\":\"Branch\",\"setDefault\":true,\"orgId\":200}",
                "log: pc_main_switchorg 双击切换业务单元", "return: {\"orgName\":\"Branch\",\"setDefault\":false,\"orgId\":200}");
    }

    /**
     * With nothing selected, assigning prints nothing. Two selected strategies give a tip, and one
     * opens the user tree with that strategy's id, 2, as selectedPsw.
     */
    @Test
    void strategyMembersAreAssignedForOneStrategyAtATime() {
        String out = run("""
                data perm_pswstrategy {"id":1,"number":"PS1"}
                data perm_pswstrategy {"id":2,"number":"PS2"}
                open perm_pswstrategy_list
                item toolbar tb_assign
                select billlistap 0 1
                item toolbar tb_assign
                select billlistap 1
                item toolbar tb_assign
                """);
        has(out, "row 1: {\"number\":\"PS2\",\"id\":2}\n> item toolbar tb_assign\n> select", "tip: 只能选择一条密码策略分配成员。",
                "showForm: bos_assign_user_tree {\"formId\":\"bos_assign_user_tree\",\"externalUserType\":\"all\",\"billFormId\":\"bos_user_assign\",\"selectedPsw\":2}");
    }

    /**
     * The first open, with no ais.usable setting, hides the same part as false does. The flex
     * ending in u is hidden when the service is unusable, and the one ending in d is hidden when
     * it is usable.
     */
    @Test
    void searchBoxShowsByTheSearchServiceAnswer() {
        String out = run("open bos_homepage_nlpsearch\nsetting ais.usable false\nopen bos_homepage_nlpsearch\n"
                + "setting ais.usable true\nopen bos_homepage_nlpsearch\n");
        has(out, "nlpsearch\nshowForm: bos_homepage_nlpsearch {}\nvisible: nlp_searching_ctrl_flex_u false\n> setting ais.usable false\n",
                "false\n> open bos_homepage_nlpsearch\nshowForm: bos_homepage_nlpsearch {}\nvisible: nlp_searching_ctrl_flex_u false\n",
                "true\n> open bos_homepage_nlpsearch\nshowForm: bos_homepage_nlpsearch {}\nvisible: nlp_searching_ctrl_flex_d false");
    }

    /**
     * Both values are read once and cached: after the user row and the parameter row change, the
     * second pair of reads prints no value at all. Only after both clear items do the reads report
     * the new portal setting as false and the initial version as true.
     */
    @Test
    void cachedAnswersStayUntilCleared() {
        String out = run("""
                user 5 carol
                data bos_user_params_config {"id":9,"userid":5,"usenewportal":true}
                open clear_newportal_cache
                item toolbarap get_newportal_cache
                item toolbarap get_iniversion_cache
                data bos_user_params_config {"id":9,"userid":5,"usenewportal":false}
                sql insert into T_BAS_DEFAULT_PARAMS (fid, fparam_key) values (1, 'cosmic_initial_version_6')
                item toolbarap get_newportal_cache
                item toolbarap get_iniversion_cache
                item toolbarap clear_newportal_cache
                item toolbarap clear_iniversion_cache
                item toolbarap get_newportal_cache
                item toolbarap get_iniversion_cache
                """);
        has(out, "get_newportal_cache\nvalue: user_newportal_cache = true",
                "get_newportal_cache\n> item toolbarap get_iniversion_cache\n> item toolbarap clear_newportal_cache",
                "success: clear newportal cache success.", "success: clear initail version success.",
                "get_newportal_cache\nvalue: user_newportal_cache = false", "value: iniversion_cache = true");
    }
}
