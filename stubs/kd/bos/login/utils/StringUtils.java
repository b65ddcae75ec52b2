// Host stand-in: string helpers of the host's login library.
package kd.bos.login.utils;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
