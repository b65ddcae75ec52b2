// Host stand-in: host services by interface: the host's implementation in this stand-in, named
// "<package>.impl.<Name>Impl" beside the interface, or the one registered by the runner.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public static <T> T getService(Class<T> type) {
        Object s = SERVICES.get(type);
        if (s == null) {
            String name = type.getPackage().getName() + ".impl." + type.getSimpleName().replaceFirst("^I(?=[A-Z])", "") + "Impl";
            try {
                s = Class.forName(name).getDeclaredConstructor().newInstance();
                SERVICES.put(type, s);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service " + type.getName(), e);
            }
        }
        return type.cast(s);
    }

    /** Services by the names the host knows them by, else by their interface's class name. */
    private static final Map<String, String> NAMES = Map.of("IMessageService", "kd.bos.message.api.IMessageService");

    public static Object getService(String name) {
        try {
            return getService(Class.forName(NAMES.getOrDefault(name, name)));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
