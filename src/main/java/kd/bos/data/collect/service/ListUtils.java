/*
 * Static list helper; the private constructor blocks instances.
 */
package kd.bos.data.collect.service;

import java.util.ArrayList;
import java.util.List;

/**
 * 集合工具
 */
public class ListUtils {

    private ListUtils() {
    }

    /**
     * 复制从fromIndex开始的count个元素
     */
    public static <T> List<T> copyList(List<T> src, int fromIndex, int count) {
        // Example: fromIndex 2, count 3 copies indexes 2 to 4 into a new ArrayList; a range past
        // the end makes subList throw.
        return new ArrayList<>(src.subList(fromIndex, fromIndex + count));
    }
}
