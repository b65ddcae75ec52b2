/*
 * Thin wrappers that forward each call unchanged to the platform's dataentity SerializationUtils,
 * so portal code uses the same JSON format through one local class.
 */
package kd.bos.portal.util;

import java.util.List;

/**
 * 序列化工具，与平台的序列化工具一致
 */
public class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object obj) {
        return kd.bos.dataentity.serialization.SerializationUtils.toJsonString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return kd.bos.dataentity.serialization.SerializationUtils.fromJsonString(json, cls);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> cls) {
        return kd.bos.dataentity.serialization.SerializationUtils.fromJsonStringToList(json, cls);
    }
}
