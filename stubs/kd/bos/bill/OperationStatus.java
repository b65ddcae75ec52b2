// Host stand-in: the status a bill opens in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW;

    public static OperationStatus forValue(int value) {
        return values()[value];
    }

    public static OperationStatus forValue(String value) {
        switch (value == null ? "" : value.trim()) {
            case "0": return ADDNEW;
            case "1": return EDIT;
            case "2": return VIEW;
            default: return valueOf(value.trim().toUpperCase());
        }
    }
}
