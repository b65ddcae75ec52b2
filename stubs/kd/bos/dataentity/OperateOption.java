// Host stand-in: the options an operation runs with: named variables.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) { variables.put(name, value); }
    public boolean containsVariable(String name) { return variables.containsKey(name); }
    public Map<String, String> getVariables() { return variables; }
}
