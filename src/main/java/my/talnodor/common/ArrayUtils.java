package my.talnodor.common;

import com.google.common.collect.ObjectArrays;

public class ArrayUtils {
    /**
     * A new array of a's component type holding a's elements, then b's.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] addAll(T[] a, T[] b) {
        return ObjectArrays.concat(a, b, (Class<T>) a.getClass().getComponentType());
    }
}
