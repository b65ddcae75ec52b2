// Host stand-in: what an operation reports: success and the keys it handled.
package kd.bos.entity.operate;

import java.util.List;

public interface IOperationResult {
    boolean isSuccess();

    List<Object> getSuccessPkIds();
}
