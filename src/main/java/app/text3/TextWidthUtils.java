/*
 * Chooses the width available for drawing span content by asking the markwon span helpers for the
 * Layout or View attached to Spanned text.
 */
package app.text3;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spanned;
import android.view.View;

import io.noties.markwon.core.spans.TextLayoutSpan;
import io.noties.markwon.core.spans.TextViewSpan;

public abstract class TextWidthUtils {


    // 优先取文本布局的宽度，其次取所属 View 去掉左右内边距后的宽度，最后退回画布宽度
    public static int measureWidth(Canvas canvas, CharSequence source) {
        if (source instanceof Spanned s) {
            Layout layout = TextLayoutSpan.layoutOf(s);
            if (layout != null) {
                return layout.getWidth();
            }
            View view = TextViewSpan.textViewOf(s);
            if (view != null) {
                // For example, a 1080-pixel-wide view with 32 pixels of padding on each side gives
                // 1080 − 32 − 32 = 1016.
                return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            }
        }
        return canvas.getWidth();
    }

}
