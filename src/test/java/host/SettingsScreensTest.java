/*
 * Runs the simple settings screens through the runner as a person would and checks the printed
 * values, visibility changes, tips, errors and saves. The screens are the password strategy,
 * portal and login parameters, third-party user mapping and its import, shortcut settings, privacy
 * statements and templates, app blacklist pickers, app info editing and custom help pages. Each
 * test is one script fed to run, with has and lacks checking its output.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.lacks;
import static host.Scripts.run;

import org.junit.jupiter.api.Test;

/** The simple settings screens, each run through the runner as a person would. */
class SettingsScreensTest {
    @Test
    void passwordStrategyIsForAdminsAndChecksItsRules() {
        // Bob must be refused. The admin then sets a change cycle longer than the validity,
        // enables the lock, and saves once with a minimum length of 4 and once with 8.
        String out = run("""
                user 2 bob
                open perm_pswstrategy
                user 1 admin admin
                open perm_pswstrategy
                set validity 90
                set changecycle 100
                set enable_lock 1
                set number PS01
                set name Strategy
                set minlength 4
                op save
                set minlength 8
                op save
                """);
        // A cycle of 100 against a validity of 90 resets to 0 with an error, and the lock switch
        // falls back to false. A length of 4 lies outside 6 to 20, so the save returns false; 8
        // saves.
        has(out, "message: Only an administrator may open this page.",
                "value: changecycle = 0\nerror: 密码修改周期需小于等于密码有效期。",
                "value: enable_lock = false\nerror: 启用账号锁定",
                "error: 请输入6-20的密码最小长度。\nresult: false",
                "save: perm_pswstrategy", "result: true");
    }

    @Test
    void passwordStrategyLockTermTipStaysShown() {
        // A lock term of 0 must raise the positive-integer tip.
        String out = run("""
                user 1 admin admin
                open perm_pswstrategy
                set lockterm 5
                set lockterm 0
                """);
        has(out, "control: lockterm tip 请填大于0的整数。");
        // Only output after the tip is searched, so an earlier clearing would not count.
        lacks(out.substring(out.indexOf("tip 请填大于0")), "tip cleared");
    }

    @Test
    void portalParametersShowTheFieldsTheirCheckboxesEnable() {
        // The tab key field shows only while its checkbox is ticked, and the update interval shows
        // only while form_save_change_enable is set.
        String out = run("""
                open portal_param
                set checkmainpage_tab_key true
                set mainpage_tab_key home
                set checkmainpage_tab_key false
                set form_save_change_enable 1
                """);
        // Both dependent fields start hidden. Unticking hides the tab key again and blanks its
        // value.
        has(out, "visible: mainpage_tab_key false\nvisible: update_between_time false",
                "value: checkmainpage_tab_key = true\nvisible: mainpage_tab_key true",
                "visible: mainpage_tab_key false\nvalue: mainpage_tab_key = \n",
                "visible: update_between_time true");
    }

    @Test
    void loginParametersSwitchTheLdapPanelAndEncodeThePassword() {
        // The stored parameter row sets the check type to 1 on open.
        String out = run("""
                data bos_login_commonparam {"id":"acct1","identitychecktype":"1"}
                open login_baseparam
                set isenablead true
                set identitychecktype 0
                set adminpassword secret
                """);
        // Enabling AD shows panel 4 and the LDAP fields. Check type 0 hides the search fields, and
        // the typed password is replaced by a value starting with {enc}.
        has(out, "value: identitychecktype = 1",
                "value: isenablead = true\nvisible: flexpanelap4 true\nvisible: identitychecktype,ldapurl,labelap4,domain",
                "visible: domain,labelap5,ldap_search_prefix,flexpanelap5,ldap_search_dn,flexpanelap6 false",
                "value: adminpassword = secret\nvalue: adminpassword = {enc}");
    }

    @Test
    void thirdPartyParametersShowThePanelOfEachSwitch() {
        // Both switch panels start hidden.
        String out = run("""
                open login_thirdparam
                set isenableding true
                set enablefeishu 1
                """);
        has(out, "visible: flexpanelap8 false", "visible: flexpanelap11 false",
                "value: isenableding = true\nvisible: flexpanelap8 true",
                "value: enablefeishu = true\nvisible: flexpanelap11 true");
    }

    @Test
    void userMappingCopiesTheUserIdAndRequiresTheThirdPartyId() {
        // Picking user 7 copies its id into userid. Type 1 needs an id or an encrypted id, type 2
        // needs the plain id, and the last confirm has it.
        String out = run("""
                data bos_user {"id":7,"number":"E007","name":"Alice"}
                data bos_thirdimtype {"id":1,"number":"WXQYH"}
                data bos_thirdimtype {"id":2,"number":"DING"}
                open bos_thirdusermapping
                f7 user 7
                f7 imtype 1
                click confirm
                set encryopenid enc-77
                f7 imtype 2
                click confirm
                set openid ding-77
                click confirm
                """);
        has(out, "value: user = 7\nvalue: userid = 7", "value: imtype = 1\nvisible: encryopenid true",
                "exception: kd.bos.exception.KDBizException: “第三方用户ID”或“第三方密文用户ID”至少一个不能为空。",
                "visible: encryopenid false", "exception: kd.bos.exception.KDBizException: “第三方用户ID”不能为空。");
        // After openid is set, the confirm prints and raises nothing.
        has(out.substring(out.indexOf("set openid")), "> click confirm\n");
        lacks(out.substring(out.indexOf("set openid")), "exception:");
    }

    @Test
    void userMappingImportMatchesUsersByNumberOrPhone() {
        // Row one matches E008 by number, row two matches a phone rather than a number, and NOPE
        // matches nothing.
        String out = run("""
                data bos_user {"id":7,"number":"E007","phone":"13800000007"}
                data bos_user {"id":8,"number":"E008","phone":"13800000008"}
                open bos_thirdusermapping_import billFormId=bos_thirdusermapping
                import [{"user":{"number":"E008"},"openid":"d8"},{"third_user_phone_num":"13800000007","openid":"d7"},{"user":{"number":"NOPE"},"openid":"x"}]
                """);
        // The phone row gets both user and userid 7; the unmatched row is skipped, so 2 of 3
        // import.
        has(out, "control: overridefields items [id=id, user=user, imtype=imtype]",
                "\"user\":8", "\"userid\":7,\"user\":7", "import: skipped {\"openid\":\"x\"",
                "import: 2 of 3 rows imported");
    }

    @Test
    void shortcutSettingsLoadAndSaveForTheCurrentUser() {
        // Dave (6) has no saved row, carol (5) has row 11, and her autotonext is stored as the
        // string true.
        String out = run("""
                user 5 carol
                data bd_advancesetting {"id":11,"user":{"id":5},"nextfield":true,"nextfieldentry":false,"autotonext":"true","autoaddentry":false}
                user 6 dave
                open bos_advancesetting
                set autotonext true
                click btn_confirm
                user 5 carol
                open bos_advancesetting
                set nextfield false
                click btn_confirm
                """);
        // Dave's confirm saves a new row for user 6 with defaults beside his change. Carol sees
        // her stored values and her save updates row 11.
        has(out, "save: bd_advancesetting {\"user\":6,\"nextfield\":false,\"nextfieldentry\":false,\"autotonext\":true",
                "value: nextfield = true\nvalue: autotonext = true",
                "\"id\":11,\"user\":{\"id\":5},\"nextfield\":false", "success: 保存成功。\nclose: bos_advancesetting");
    }

    @Test
    void privacyStatementImportsATemplateAndKeepsVersionsRising() {
        // A template is imported through the picker, then four versions are saved: 1.5, vv2.0,
        // v1.0 against the stored v1.0, and v1.2.
        String out = run("""
                data bos_formmeta {"id":"bos_login","number":"bos_login"}
                data inte_language {"id":1,"number":"zh_CN"}
                data privacystatementtpl {"id":50,"number":"T1","content_tag":"<p>safe</p>"}
                data privacystatement {"id":60,"version":"v1.0","form":"bos_login","locale":{"id":1,"number":"zh_CN"}}
                open privacystatement
                item tbmain importbytpl
                child
                select billlistap 0
                close
                set form bos_login
                set locale 1
                set version 1.5
                item tbmain bar_save
                set version vv2.0
                item tbmain bar_save
                set version v1.0
                item tbmain bar_save
                set version v1.2
                item tbmain bar_save
                """);
        // Formats without a single lowercase v prefix and versions not above v1.0 are refused;
        // v1.2 saves.
        has(out, "close: bos_listf7\ncontrol: htmledit text <p>safe</p>",
                "error: 版本格式，以小写字母v开头", "error: 新版本号不能低于历史版本:v1.0。",
                "value: content_tag = <p>safe</p>", "save: privacystatement");
        lacks(out, "exception:");
    }

    @Test
    void privacyTemplateShowsItsTextAndClearsItOnSaveAndNew() {
        String out = run("""
                data privacystatementtpl {"id":50,"number":"T1","content_tag":"<p>old</p>"}
                open privacystatementtpl pkId=50
                item tbmain bar_saveandnew
                """);
        // Save-and-new empties the editor after success.
        has(out, "control: htmledit text <p>old</p>", "success: saveandnew\ncontrol: htmledit text \n");
    }

    @Test
    void appBlacklistPickersLimitOrgsToAdminScopeAndHideDisabledApps() {
        // A2 is disabled and A1 enabled.
        String out = run("""
                data bos_org {"id":100,"number":"HQ"}
                data bos_devportal_bizapp {"id":"A1","enable":"1"}
                data bos_devportal_bizapp {"id":"A2","enable":"0"}
                open perm_alluserappblacklist
                f7 org
                f7 app A2
                f7 app A1
                """);
        // The org picker is filtered to the admin's scope, and the app picker excludes A2, so
        // picking it fails while A1 is set.
        has(out, "bos_org {\"isOrgBaseAdmin\":true}", "filter [id not in [A2]]",
                "tip: A2 is not in the pick list", "value: app = A1");
    }

    @Test
    void appInfoEditRefusesABlankNameAndReturnsTheEdit() {
        // A blank Chinese name must be refused before a real one is returned.
        String out = run("""
                open bos_devp_runtimeinfoedit appinfo={"appid":"A1","issetdefault":false,"apps":"[]","appname":"{\\"zh_CN\\":\\"财务\\"}"}
                set appname {"zh_CN":" "}
                click btnok
                set appname {"zh_CN":"财务云"}
                click btnok
                """);
        has(out, "value: appname = {\"zh_CN\":\"财务\"}", "tip: 请按要求填写“应用名”。",
                "return: {\"appname\":{\"zh_CN\":\"财务云\"},\"bizappid\":\"A1\"", "close: bos_devp_runtimeinfoedit");
    }

    @Test
    void customHelpIsEditedEnabledListedAndShown() {
        // The new help row is saved, enabled twice and disabled twice from the list, then opened
        // by its generated id. Row 20 is a URL link opened by key.
        String out = run("""
                data bos_devportal_bizapp {"id":"A1","number":"fi"}
                data bos_devp_entity {"id":"E1","bizappid":{"id":"A1"}}
                open custom_help_page_list
                set linktype 0
                f7 application A1
                f7 busobject E1
                op save
                op donothingup
                op donothingup
                close
                open custom_help_page_list_list
                select billlistap 0
                op donothingdown
                op donothingdown
                open custom_help_page key=1000000000000000001
                data custom_help_page_list {"id":20,"linktype":"1","urllink":"http://help.example/u","onstatus":"A"}
                open custom_help_page key=20
                """);
        // Link type 0 shows the rich text editor and hides the URL. The business object picker is
        // rooted at app A1, and a repeated enable or disable only tips.
        has(out, "visible: richtexteditorap true\nvisible: urllink false", "bos_devp_entity {\"treeRootNodeId\":\"A1\"}",
                "value: onstatus = C", "success: 启用成功。", "tip: 数据已启用，无需重复启用。",
                "success: 禁用成功。", "tip: 数据已禁用，无需重复禁用。", "visible: flexpanelap2 true", "control: iframeap src http://help.example/u");
    }
}
