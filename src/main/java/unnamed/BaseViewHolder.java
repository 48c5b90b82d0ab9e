/*
 * RecyclerView view holder that caches child views by id and offers chained setters. Each setter
 * looks up its view through findView and returns this, so several can be applied in one
 * expression.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public SparseArray<View> views;

    public BaseViewHolder(View view) {
        super(view);
        this.views = null;
    }

    public Context getContext() {
        return this.itemView.getContext();
    }

    /**
     * The cache is created on first use. A lookup result is stored even when findViewById returns
     * null, but a stored null reads as a miss, so a missing id is searched again on every call.
     */
    public View findView(int viewId) {
        SparseArray<View> sparseArray = this.views;
        if (sparseArray == null) {
            sparseArray = new SparseArray<>();
            this.views = sparseArray;
        }
        View view = sparseArray.get(viewId);
        if (view == null) {
            View it = this.itemView.findViewById(viewId);
            this.views.put(viewId, it);
            return it;
        }
        return view;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        // false hides with GONE, so the view also gives up its layout space.
        findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * The view must be a TextView or the cast throws ClassCastException; an id with no view gives
     * a NullPointerException.
     */
    public BaseViewHolder setText(int textViewId, CharSequence value) {
        ((TextView) findView(textViewId)).setText(value);
        return this;
    }

    public BaseViewHolder setContentDescription(int viewId, CharSequence value) {
        findView(viewId).setContentDescription(value);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) findView(viewId)).setImageResource(resId);
        return this;
    }

    public BaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) findView(viewId)).setImageDrawable(drawable);
        return this;
    }

    public BaseViewHolder setBackgroundResource(int viewId, int resId) {
        findView(viewId).setBackgroundResource(resId);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int viewId, int colorInt) {
        findView(viewId).setBackgroundColor(colorInt);
        return this;
    }

    /**
     * Works only on views that implement Checkable; any other view makes the cast fail.
     */
    public BaseViewHolder setChecked(int viewId, boolean checked) {
        ((Checkable) findView(viewId)).setChecked(checked);
        return this;
    }

    public BaseViewHolder setAlpha(int viewId, float value) {
        findView(viewId).setAlpha(value);
        return this;
    }
}
