/*
 * Wraps a single-line EditText in a horizontal scroll view with no scroll bars and no overscroll
 * effect, so text wider than the view can be panned sideways. getEditText exposes the field to
 * callers.
 */
package mark.via.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import ui.TextViewUtils;

import app.util.ViewStyles;

public class EditScrollView extends HorizontalScrollView {
    public EditText editText;

    public EditScrollView(Context context) {
        super(context);
        initView();
    }

    public final void initView() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // fillViewport stretches the field to at least the scroll view's width, so short text
        // still fills it.
        setFillViewport(true);
        ViewStyles.disableOverScroll(this);
        editText = new EditText(getContext());
        EditText editText = this.editText;
        editText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextViewUtils.setSingleLineEllipsis(editText);
        ViewStyles.setRtlTextDirection(editText);
        editText.setBackgroundColor(Color.TRANSPARENT);
        // Transparent background and zero padding let the field blend into whatever surrounds it.
        editText.setPadding(0, 0, 0, 0);
        TextViewUtils.disableLineHeightPadding(editText);
        addView(this.editText);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch tells the parent not to intercept, so enclosing scrolling containers do not
        // take drags that start on this field.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public EditText getEditText() {
        return editText;
    }
}
