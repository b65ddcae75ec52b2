// Host stand-in: extension points. The runner's `extend <point> <class>` registers an extension
// class for a point; getPlugins gives one instance of each, or the default when none is registered.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginProxy<T> {
    private static final Map<String, List<String>> EXTENSIONS = new LinkedHashMap<>();
    private final T defaultPlugin;
    private final Class<T> type;
    private final String point;

    private PluginProxy(T defaultPlugin, Class<T> type, String point) {
        this.defaultPlugin = defaultPlugin;
        this.type = type;
        this.point = point;
    }

    /**
     * This stub ignores the filter argument, while the host uses it to choose which registered
     * extensions apply.
     */
    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String point, Object filter) {
        return new PluginProxy<>(defaultPlugin, type, point);
    }

    public static void register(String point, String className) {
        EXTENSIONS.computeIfAbsent(point, p -> new ArrayList<>()).add(className);
    }

    public static void reset() {
        EXTENSIONS.clear();
    }

    public List<T> getPlugins() {
        List<T> plugins = new ArrayList<>();
        for (String cls : EXTENSIONS.getOrDefault(point, new ArrayList<>())) {
            try {
                plugins.add(type.cast(Class.forName(cls).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("extension " + cls, e);
            }
        }
        if (plugins.isEmpty() && defaultPlugin != null) plugins.add(defaultPlugin);
        return plugins;
    }
}
