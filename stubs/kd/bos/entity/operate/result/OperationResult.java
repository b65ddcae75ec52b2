// Host stand-in: the result of an operation: success, the saved keys and the error messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult implements kd.bos.entity.operate.IOperationResult {
    private boolean success = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public List<Object> getSuccessPkIds() { return successPkIds; }

    public List<String> getErrors() { return errors; }

    public void addError(String message) {
        errors.add(message);
        success = false;
    }
}
