/*
 * Drives the host through scripted sessions that configure and trigger second confirmation of
 * operations: the scheme list and editor, the orgs bound to a scheme, the password, SMS and email
 * dialogs, and the seal manager. Most tests pass one script to run and check fragments of the
 * printed transcript. The SMS and email tests go through type instead, because their scripts must
 * echo a captcha and a sent code that only appear in output printed earlier in the same session.
 * The APPS fixture is the shared base, and scheme adds the single enabled scheme that the
 * confirmation tests rely on.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.lacks;
import static host.Scripts.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Schemes list, scheme editor, controlled orgs, the confirmation dialogs of an operation that an
 * enabled scheme names, the seal manager.
 */
class OpConfirmTest {
    /**
     * Shared fixture for every test except the seal one: one cloud, three apps and two forms, each
     * form tied to an app. App A3 points at A1 through masterid, so selecting A1 in the list tree
     * also shows A3's schemes. User 5 has a phone, an email and a stored password for the three
     * confirmation modes, and the final line makes that user current.
     */
    private static final String APPS = """
            data bos_devportal_bizcloud {"id":"C1","number":"sys","name":{"zh_CN":"系统云"},"seq":1}
            data bos_devportal_bizapp {"id":"A1","number":"perm","name":{"zh_CN":"权限"},"bizcloud":"C1","seq":1}
            data bos_devportal_bizapp {"id":"A2","number":"base","name":{"zh_CN":"基础"},"bizcloud":"C1","seq":2}
            data bos_devportal_bizapp {"id":"A3","number":"permext","name":{"zh_CN":"权限扩展"},"bizcloud":"C1","masterid":"A1","seq":3}
            data bos_entityobject {"id":"privacystatementtpl","number":"privacystatementtpl","name":{"zh_CN":"隐私声明模板"},"bizappid":"A1"}
            data bos_entityobject {"id":"bos_ec_seal","number":"bos_ec_seal","name":{"zh_CN":"签章"},"bizappid":"A2"}
            data bos_user {"id":5,"number":"zhang","name":{"zh_CN":"张三"},"phone":"13800000001","email":"z@example.com","password":"pw-5"}
            user 5 zhang
            """;

    /** The template's save waits for the dialog of scheme 11 in the given mode. */
    private static String scheme(int mode, int authOnce) {
        // The mode and the authonce flag are spliced in as bare JSON numbers, so scheme(1, 0)
        // yields "verifymode":1,…,"authonce":0. The tests below show mode 0 opening the password
        // dialog, 1 the SMS dialog and 2 the email dialog.
        return APPS + "data operate_scheme {\"id\":11,\"formnumber\":\"privacystatementtpl\",\"verifyoperate\":\"save\",\"verifymode\":"
                + mode + ",\"bizappid\":\"A1\",\"enable\":1,\"authonce\":" + authOnce + "}\n";
    }

    /** Runs a script typed line by line: {captcha} and {code} become the captcha shown and the code sent last. */
    private static String type(String script) {
        // Bytes written by the host are collected here, and the reader below reads them back as it
        // goes, so each script line can refer to what earlier lines printed.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Iterator<String> lines = script.lines().iterator();
        // The reader fetches the next script line only when the previous one has been fully handed
        // out. Placeholders are therefore replaced just in time, after the host has printed
        // everything caused by the preceding lines.
        Reader in = new Reader() {
            // Holds the rest of the current line when the host asks for fewer characters than the
            // line has; an empty value means the next line must be fetched.
            private String pending = "";

            @Override
            public int read(char[] buf, int off, int len) {
                // Returning -1 once the script runs out is what ends the host's input loop.
                if (pending.isEmpty()) {
                    if (!lines.hasNext()) return -1;
                    String printed = bytes.toString(StandardCharsets.UTF_8);
                    // The captcha is the word after the last data:text/plain URL, and the code is
                    // the six digits after the full-width colon of the last sent message. For
                    // example, "sent: … 验证码：123456" turns {code} into 123456.
                    pending = lines.next().replace("{captcha}", last(printed, "url data:text/plain,(\\w+)"))
                            .replace("{code}", last(printed, "sent: .*：(\\d{6})")) + "\n";
                }
                // Hands out at most len characters and keeps the rest pending, so a long line may
                // be spread over several reads.
                int n = Math.min(len, pending.length());
                pending.getChars(0, n, buf, off);
                pending = pending.substring(n);
                return n;
            }

            // Nothing is held open, so close has nothing to release.
            @Override
            public void close() {
            }
        };
        // Autoflush pushes each printed line into bytes right away; without it, a placeholder
        // could be resolved against output that has not yet reached the buffer.
        try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            Host.run(in, out);
        } catch (IOException e) {
            // Wrapping the checked exception lets the test methods stay free of throws clauses.
            throw new IllegalStateException(e);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * Scans every match and keeps the last one, so a re-sent code or a refreshed captcha replaces
     * earlier ones.
     */
    private static String last(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // With no match the placeholder becomes the literal word none, which the host then rejects
        // as a wrong captcha or code.
        String found = "none";
        while (m.find()) found = m.group(1);
        return found;
    }

    /**
     * Picking node A1 lists scheme 11 under the display name of app A3, and hides scheme 12 of app
     * A2. Enabling with no row selected only gives a tip. Opening the scheme by hyperlink is
     * refused until the grant line gives the modify right. Deleting needs the Yes answer, and the
     * tree search reports both the last match and no match.
     */
    @Test
    void schemesListFiltersByAppSearchesAndGatesModify() {
        String out = run(APPS + """
                data operate_scheme {"id":11,"formnumber":"privacystatementtpl","verifyoperate":"save","verifymode":0,"bizappid":"A3","enable":1,"authonce":0}
                data operate_scheme {"id":12,"formnumber":"bos_ec_seal","verifyoperate":"save","verifymode":1,"bizappid":"A2","enable":0,"authonce":1}
                open operate_scheme_list
                node treeviewap A1
                show
                node treeviewap 0
                search searchap 签
                search searchap
                op enable
                select entryentity 1
                op enable
                hyperlink formname 0
                grant 4715a0df000000ac operate_scheme_list
                hyperlink formname 0
                child
                close
                op delete
                confirm delete Yes
                search treenodesearch 权限
                search treenodesearch 财务
                """);
        has(out, "focus A1:权限\ntip: This is the last match.\n> search treenodesearch 财务\ncontrol: treenodesearch suggestions []\ntip: Nothing found.",
                "\"entryentity\":[{\"bizappid\":\"权限扩展\",\"fid\":11,", "control: searchap suggestions [签章]",
                "> op enable\ntip: 请选择要执行的数据。", "\"enable\":1,\"formnumber\":\"bos_ec_seal\",\"id\":12}",
                "success: 启用成功。", "error: 无\"operate_scheme_list\"的\"修改\"权限，请联系管理员。",
                "showForm: bos_secondopconfirm {\"fid\":11,", "delete: operate_scheme [11]", "success: 删除成功。");
        // Confirms the app filter: no row of the base app appears while A1 is the selected node.
        lacks(out, "\"entryentity\":[{\"bizappid\":\"基础\"");
    }

    /**
     * Covers the editor's checks and the save. OK without a form gives a tip. Rows 0 and 2 of the
     * operation picker become save,submit, and the first new scheme takes the host's first
     * generated id. A second scheme for the same form is rejected, closing with unsaved changes
     * asks continue_close, and the modify path saves again.
     */
    @Test
    void editorPicksOperationsAndTheListSavesTheScheme() {
        String out = run(APPS + """
                user 1 admin admin
                open operate_scheme_list
                op new
                child
                click btnok
                f7 bizobj privacystatementtpl
                click verifyoperate
                child
                select entryentity 0 2
                click btnok
                set status true
                click btnok
                op new
                child
                f7 bizobj privacystatementtpl
                click btnok
                close
                confirm continue_close Yes
                select entryentity 0
                op modify
                child
                click btnok
                """);
        has(out, "tip: 请选择业务对象。", "value: verifyoperate = save,submit",
                "save: operate_scheme {\"authonce\":0,\"bizappid\":\"A1\",\"enable\":1,\"formnumber\":\"privacystatementtpl\",\"id\":1000000000000000001,"
                        + "\"verifymode\":0,\"verifyoperate\":\"save,submit\"}",
                "tip: 当前单据已存在方案。");
        // Compares positions in the transcript: the last scheme save must come after the editor
        // opened in modify mode, which shows that the modify path also saves.
        assertTrue(out.lastIndexOf("save: operate_scheme") > out.indexOf("\"opentype\":\"modify\""), "a modified scheme is saved");
        lacks(out, "操作不能为空");
    }

    /**
     * Scheme 11 starts with org 101 bound and sub-orgs included. The org form gets the scheme id
     * as a string. Two orgs are picked, row 0 is deleted, and savedata first deletes every row of
     * the scheme and then writes what remains. The final SQL therefore shows only org 102, with
     * the sub-org flag 0.
     */
    @Test
    void orgsOfASchemeAreAddedDeletedAndSaved() {
        String out = run(APPS + """
                data operate_scheme {"id":11,"formnumber":"privacystatementtpl","verifyoperate":"save","verifymode":0,"bizappid":"A1","enable":1,"authonce":0}
                data bos_org {"id":101,"number":"HQ","name":"总部"}
                data bos_org {"id":102,"number":"SH","name":"上海"}
                data bos_confirm_orgentity {"id":900,"schemeid":11,"orgid":{"id":101},"isincludesuborg":true}
                open operate_scheme_list
                op addorg
                select entryentity 0
                op addorg
                child
                op addline
                f7 orgf7 101 102
                select orgentity 0
                op btndeleteline
                op savedata
                sql select forgid, fisincludesuborg from t_bd_signconfirmorg where fschemeid = 11
                """);
        has(out, "> op addorg\ntip: 请选择要执行的数据。", "showForm: bos_confirmscheme_org {\"signSchemeId\":\"11\"}",
                "control: orgf7 pick list opened (org function 15)", "sql: delete from t_bd_signconfirmorg where fschemeid = ?; [11]",
                "success: 保存成功。", "  row: {forgid=102, fisincludesuborg=0}");
        lacks(out, "forgid=101");
    }

    /**
     * Runs the SMS mode through every refusal before the success. A wrong captcha is refused, the
     * right captcha with no SMS channel asks for the channel, and once the channel row exists the
     * code goes to user 5's phone. A wrong code is refused, and the right one performs the waiting
     * save and logs it. With authonce 0, the second save asks again, and an old code sent with no
     * new request gets "please fetch a code first".
     */
    @Test
    void smsCodeConfirmsTheWaitingOperationOnce() {
        String out = type(scheme(1, 0) + """
                open privacystatementtpl
                set number T01
                op save
                child
                set imagecode WRONG
                click btn_getcode
                set imagecode {captcha}
                click btn_getcode
                data msg_channel {"id":1,"number":"sms","enable":true}
                click btn_getcode
                set verifycode 000000
                click btnok
                set verifycode {code}
                click btnok
                op save
                child
                set verifycode {code}
                click btnok
                """);
        has(out, "error: 输入图形验证码错误，请重新输入。", "tip: 请联系管理员启用短信通知。", "sent: sms +86 [13800000001] 验证码：",
                "tip: 短信验证码认证失败，请重新输入。", "save: privacystatementtpl {\"id\":1000000000000000001,\"number\":\"T01\"",
                "close: bos_verifycode\nlog: confirm privacystatementtpl save mode 1 user 5 session session-5 认证成功",
                "> click btnok\ntip: 请先获取验证码。");
    }

    /**
     * An address typed into the email field is ignored, and the code goes to the stored email of
     * user 5. Because authonce is 1, the second save runs straight away with no dialog, as the
     * last checked fragment shows.
     */
    @Test
    void emailCodeConfirmsAndIsAskedOnlyOnceWhenTheSchemeSaysSo() {
        String out = type(scheme(2, 1) + """
                data msg_channel {"id":2,"number":"email","enable":true}
                open privacystatementtpl
                op save
                child
                set email other@example.com
                set imagecode {captcha}
                click btn_getcode
                set verifycode {code}
                click btnok
                op save
                """);
        lacks(out, "other@example.com]");
        has(out, "sent: email [z@example.com] 身份认证: 验证码：",
                "close: bos_verifyemail\nlog: confirm privacystatementtpl save mode 2", "> op save\ncurrent: privacystatementtpl\nsave: privacystatementtpl");
    }

    /**
     * The first password differs from user 5's stored one and gives an error. The stored one
     * closes the dialog, runs the save and logs success for mode 0.
     */
    @Test
    void passwordIsCheckedAgainstTheStoredOne() {
        String out = run(scheme(0, 0) + """
                open privacystatementtpl
                op save
                child
                set userpd pw-1
                click btnok
                set userpd pw-5
                click btnok
                """);
        has(out, "value: user = 张三", "error: 密码认证失败，请重新输入。", "save: privacystatementtpl",
                "close: bos_userpdconfirm\nlog: confirm privacystatementtpl save mode 0 user 5 session session-5 认证成功");
    }

    /**
     * Admin user 1 has no phone, so SMS mode opens the binding form with the settings path instead
     * of the code dialog, and the save never runs.
     */
    @Test
    void userWithoutPhoneIsShownWhereToBindOne() {
        String out = run(scheme(1, 0) + """
                user 1 admin admin
                open privacystatementtpl
                op save
                """);
        has(out, "showForm: bos_confirm_binduserinfo", "control: labelpath text Personal settings > Account security > phone");
        lacks(out, "save: privacystatementtpl");
    }

    /**
     * Subject 1 has two seals, with seal 50 as the default. Seal 52 belongs to subject 9 and must
     * not be listed. Row 0 is seal 51; making it the default after the OK confirmation clears the
     * default flag of seal 50. The toolbar's new button opens an empty seal form that carries the
     * entity name.
     */
    @Test
    void sealManagerSetsTheSubjectsDefaultSealAndNewOpensABlankSeal() {
        String out = run("""
                data contractsubject {"id":1,"signprovider":"2"}
                data bos_ec_seal {"id":1000000000000000050,"subjectid":1,"subjecttype":1,"sealtype":{"id":1,"name":"合同章"},"companyseal":"/a.png","signatureid":"SIG1","isdefault":true}
                data bos_ec_seal {"id":1000000000000000051,"subjectid":1,"subjecttype":1,"sealtype":{"id":2,"name":"财务章"},"companyseal":"/b.png","signatureid":"SIG2"}
                data bos_ec_seal {"id":52,"subjectid":9,"subjecttype":1,"sealtype":{"id":1},"companyseal":"/c.png","signatureid":"SIG9"}
                open bos_sealmanager name=Acme icCode=911 signprovider=2 subjectid=1 entityName=contractsubject
                hyperlink signatureid 0
                child
                close
                hyperlink signatureid 0
                child
                set isdefault true
                click btn_ok
                confirm seal_setDefault OK
                close
                item toolbarap btn_new
                """);
        has(out, "value: sealtype[0] = 财务章", "\"sealPkid\":1000000000000000051,\"signatureid\":\"SIG2\"",
                "> close\nclose: bos_ec_seal\n> hyperlink", "\"signatureid\":\"SIG2\",\"companyseal\":\"/b.png\"}",
                "\"id\":1000000000000000050,\"isdefault\":false", "> item toolbarap btn_new\nshowForm: bos_ec_seal {\"entityName\":\"contractsubject\"");
        // SIG9 belongs to the other subject, so it must never be shown as a field value.
        lacks(out, "= SIG9");
    }
}
