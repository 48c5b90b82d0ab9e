package app.text3;

/**
 * 颜色透明度处理工具类，提供带透明度的颜色生成
 */
public abstract class ColorAlpha {


    /**
     * 返回一个新的颜色，它是原始颜色的值，但具有给定的 alpha 值
     *
     * @param color 要更改的颜色
     * @param alpha alpha，范围从 0 到 255（0 到 100%）
     * @return 新生成的颜色
     */
    public static int withAlpha(int color, int alpha) {
        // The top byte is replaced and the RGB bits are kept, so withAlpha(0x00123456, 0x80) gives
        // 0x80123456.
        return (color & 0x00ffffff) | (alpha << 24);
    }

}
