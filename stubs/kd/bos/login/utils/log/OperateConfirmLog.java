// Host stand-in: one entry of the log of operation confirmations.
package kd.bos.login.utils.log;

import java.util.Date;

public class OperateConfirmLog {
    private String formNumber;
    private String verifyOperate;
    private String opUser;
    private Date opDate;
    private int logType;
    private int verifyMode;
    private String opResult;

    public String getFormNumber() { return formNumber; }
    public void setFormNumber(String formNumber) { this.formNumber = formNumber; }
    public String getVerifyOperate() { return verifyOperate; }
    public void setVerifyOperate(String verifyOperate) { this.verifyOperate = verifyOperate; }
    public String getOpUser() { return opUser; }
    public void setOpUser(String opUser) { this.opUser = opUser; }
    public void setOpDate(Date opDate) { this.opDate = opDate; }
    public void setLogType(int logType) { this.logType = logType; }
    public int getVerifyMode() { return verifyMode; }
    public void setVerifyMode(int verifyMode) { this.verifyMode = verifyMode; }
    public String getOpResult() { return opResult; }
    public void setOpResult(String opResult) { this.opResult = opResult; }
}
