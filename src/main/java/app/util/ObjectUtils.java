package app.util;

import java.util.Arrays;

/**
 * 对象工具类
 */
public abstract class ObjectUtils {
    
    /**
     * 安全的 equals 比较
     * 
     * @param a 对象A
     * @param b 对象B
     * @return true 如果两个对象相等（包括都为 null）
     */
    public static boolean equalsSafe(Object a, Object b) {
        // The same reference, including both null, gives true. Otherwise a's equals method
        // decides, so an asymmetric equals in a sets the result.
        return (a == b) || ((a != null) && a.equals(b));
    }
    
    /**
     * 计算多个对象的 hashCode（使用 Arrays.hashCode）
     * 
     * @param objects 对象数组
     * @return hashCode
     */
    public static int hashAll(Object... objects) {
        // Argument order changes the result, and a null array gives 0.
        return Arrays.hashCode(objects);
    }
}
