// Host stand-in: kinds of operation, for logs.
package kd.bos.base.param.constant;

public enum OperationTypeEnum {
    SAVE, ENABLE, DISABLE, DELETE
}
