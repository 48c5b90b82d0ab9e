package app.text3;

import android.text.Spanned;

/**
 * Span 跨度边界检查工具类，提供判断 Span 是否在指定位置开始或结束的方法
 */
public abstract class SpanBounds {


    /**
     * 判断span是否在某个位置结束
     *
     * @param location 位置
     * @param text     文本
     * @param tag      标记
     * @return boolean 判断结果
     */
    public static boolean hasSpanEndAt(int location, CharSequence text, Object tag) {
        // Text that is not Spanned always gives false.
        return text instanceof Spanned s && s.getSpanEnd(tag) == location;
    }


    /**
     * 判断span是否在某个位置开始
     *
     * @param location 位置
     * @param text     文本
     * @param tag      标记
     * @return boolean 判断结果
     */
    public static boolean hasSpanStartAt(int location, CharSequence text, Object tag) {
        // Text that is not Spanned always gives false.
        return text instanceof Spanned s && s.getSpanStart(tag) == location;
    }

}
