/*
 * Supplies one shared Spannable.Factory, created when the nested Holder class is first initialized
 * through getInstance.
 */
package app.text3;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * Spannable 工厂类，已是 Spannable 的文本直接返回，不做拷贝
 */
public class SpannableFactory extends Spannable.Factory {

    public abstract static class Holder {
        public static final SpannableFactory INSTANCE = new SpannableFactory();

        public static SpannableFactory getInstance() {
            return INSTANCE;
        }
    }


    public static SpannableFactory getInstance() {
        return Holder.getInstance();
    }


    @Override
    public Spannable newSpannable(CharSequence source) {
        // Because an existing Spannable is returned unchanged, spans set on the result also appear
        // on the caller's object. Plain text is still copied into a new SpannableString.
        return source instanceof Spannable spannable ? spannable : new SpannableString(source);
    }
}
