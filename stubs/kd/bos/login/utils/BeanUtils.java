// Host stand-in: a bean by class name; null when the class is not deployed here.
package kd.bos.login.utils;

public class BeanUtils {
    public static Object getBean(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
