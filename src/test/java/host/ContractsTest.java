/*
 * Runs scripted e-contract subject operations on the contractsubject list and checks the
 * transcript. The operations have to run in order. Registering needs the kdappid that an earlier
 * apply stored. Authorising needs a registered company, and sealing needs an authorised one.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.run;

import org.junit.jupiter.api.Test;

/** E-contract subjects (apply, register, authorise, seals, SMS) and adding a seal. */
class ContractsTest {
    /**
     * Subject 2 has status A, so it is refused as not audited. Subject 3 repeats subject 1's firm
     * name Acme, so its apply fails as taken.
     */
    private static final String SUBJECTS = """
            data contractsubject {"id":1,"status":"C","enable":"1","phone":"138","appid":"APP1","fiorg":{"id":100,"ffirmname":"Acme","uniformsocialcreditcode":"911"}}
            data contractsubject {"id":2,"status":"A","enable":"1","fiorg":{"id":101,"ffirmname":"Beta"}}
            data contractsubject {"id":3,"status":"C","enable":"1","fiorg":{"id":102,"ffirmname":"Acme"}}
            open contractsubject_list
            """;

    /**
     * Each refusal is set up in turn: an operation with no selection, an unaudited row, a register
     * before any apply, a second apply of the same name, and an auth before registering.
     */
    @Test
    void subjectAppliesRegistersAndAuthorisesInOrder() {
        String out = run(SUBJECTS + """
                op applykdappid
                select billlistap 1
                op applykdappid
                select billlistap 0
                op companyregister
                op applykdappid
                select billlistap 2
                op applykdappid
                select billlistap 0
                op companyauth
                op companyregister
                op companyauth
                op uploadseal
                op sendsms
                """);
        // The apply request sends only the firm name. Later calls reuse the returned kdappid KA1
        // and the company id CU1, up to the SMS request.
        has(out, "tip: 请选择要执行的数据。", "tip: 数据状态需要为已审核。", "op companyregister\ntip: Kdappid不能为空，请先执行商户申请操作。",
                "received: /econtract/kdappid/apply {\"name\":\"Acme\"}", "\"kdappid\":\"KA1\",\"uuid\":\"43c2a6a5-2638-308f-8cfb-d932a88d0d50\"}",
                "success: 商户申请成功。", "tip: 商户申请失败，名称已被占用。。", "tip: 注册状态需为已注册才可执行企业认证操作。",
                "\"verifyNotifyUrl\":\"http://127.0.0.1:8080/ierp/kapi/app/base/verifyNotify?accountId=acct1&\"",
                "/econtract/auth/CU1\",\"companyid\":\"CU1\",\"isauthed\":1}", "tip: 企业未认证，请先认证。",
                "/econtract/auth/CU1\",\"phone\":\"138\",\"kdappid\":\"KA1\",\"userId\":\"CU1\"");
    }

    /**
     * Subject 1 already has default seal 50 of type 2. A new seal is refused while its image is
     * empty, while its type is 2, and while the user id CU9 is unregistered. Under CU1 it is saved
     * as the new default.
     */
    @Test
    void sealIsUniquePerTypeUploadedAndMadeTheOnlyDefault() {
        // Seal type 2 is picked once before it exists and once after it is seeded. The save that
        // follows is then refused as a duplicate of seal 50's type.
        String out = run(SUBJECTS + """
                select billlistap 0
                op applykdappid
                op companyregister
                data bos_ec_sealtype {"id":1,"number":"contract"}
                data bos_ec_seal {"id":50,"subjectid":1,"subjecttype":1,"sealtype":{"id":2},"companyseal":"/old.png","isdefault":true}
                open bos_ec_seal entityName=contractsubject subjectid=1 kdappid=KA1 key=43c2a6a5-2638-308f-8cfb-d932a88d0d50 userId=CU9
                click btn_ok
                set companyseal /seal/new.png
                f7 sealtype 2
                data bos_ec_sealtype {"id":2,"number":"finance"}
                f7 sealtype 2
                click btn_ok
                f7 sealtype 1
                set isdefault true
                click btn_ok
                confirm seal_setDefault OK
                open bos_ec_seal entityName=contractsubject subjectid=1 kdappid=KA1 key=43c2a6a5-2638-308f-8cfb-d932a88d0d50 userId=CU1
                set companyseal /seal/new.png
                f7 sealtype 1
                set isdefault true
                click btn_ok
                confirm seal_setDefault OK
                """);
        // After the successful save, signatureid SIG1 is set and seal 50 loses its default flag.
        // The form returns the signature, the image path and isdefault true.
        has(out, "tip: 签章不能为空。", "tip: 当前合同主体已存在同类型的签章，请修改签章类型后再保存。",
                "[seal_setDefault] OKCancel\n> confirm seal_setDefault OK\ntip: seal refused，company CU9 is not registered",
                "value: signatureid = SIG1", "\"id\":50,\"isdefault\":false",
                "return: {\"signatureid\":\"SIG1\",\"companyseal\":\"/seal/new.png\",\"isdefault\":true}");
    }

    /**
     * Row 3 is subject 4, which points through contractsub at subject 1 and through bizpartner at
     * partner 7. Subject 1 must have applied first so its KA1 exists.
     */
    @Test
    void partnerRowRegistersWithItsSubjectsAppIdAndKey() {
        String out = run(SUBJECTS + """
                data bd_bizpartner {"id":7,"name":"Partner Co","societycreditcode":"922"}
                data contractsubject {"id":4,"status":"C","enable":"1","phone":"139","contractsub":1,"bizpartner":{"id":7}}
                select billlistap 0
                op applykdappid
                select billlistap 3
                op bizpartnerregister
                """);
        // The register request takes kdAppId and key from subject 1, and the name and icCode 922
        // from the partner record.
        has(out, "received: /econtract/company/register {\"kdAppId\":\"KA1\"", "\"name\":\"Partner Co\"", "\"icCode\":\"922\"",
                "\"key\":\"43c2a6a5-2638-308f-8cfb-d932a88d0d50\"}", "success: 企业注册成功。");
    }
}
