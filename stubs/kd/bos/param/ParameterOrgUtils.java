// Host stand-in: the root organisation of parameters.
package kd.bos.param;

public class ParameterOrgUtils {
    public static Long getParamRootOrgId() { return 100000L; }
}
