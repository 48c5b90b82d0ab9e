package ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the item view of a list row: one of the row layouts RowViewFactory builds, or a layout
 * resource. The id constants name the views those rows share, so a holder finds its title,
 * subtitle, icon, text or checkbox by one id whatever row it has.
 */
public final class ItemLayout {
    public static final int TITLE = RowViewFactory.titleId;
    public static final int titleId = RowViewFactory.titleId;
    public static final int SUBTITLE = RowViewFactory.subtitleId;
    public static final int SUMMARY = RowViewFactory.subtitleId;
    public static final int ICON = RowViewFactory.iconId;
    /** The text of the rows with a compound icon (text item, checkable item). */
    public static final int TEXT_ID = RowViewFactory.actionId;
    public static final int textId = RowViewFactory.actionId;
    public static final int CHECKBOX = RowViewFactory.checkBoxId;
    public static final int CHECK_BOX = RowViewFactory.checkBoxId;
    public static final int checkBoxId = RowViewFactory.checkBoxId;

    /** A RowViewFactory view type, used when layoutRes is 0. */
    public final int viewType;
    public final int layoutRes;

    public ItemLayout(int viewType, int layoutRes) {
        this.viewType = viewType;
        this.layoutRes = layoutRes;
    }

    /** Text with a compound icon (textId). */
    public static ItemLayout getInstance() {
        return new ItemLayout(-2, 0);
    }

    public static ItemLayout textItem() {
        return getInstance();
    }

    /** A plain text row (titleId). */
    public static ItemLayout getDefault() {
        return new ItemLayout(-1, 0);
    }

    /** A centered icon (ICON). */
    public static ItemLayout iconOnly() {
        return new ItemLayout(-5, 0);
    }

    /** Text with a compound icon and a checkbox (textId, checkBoxId). */
    public static ItemLayout checkableItem() {
        return new ItemLayout(-7, 0);
    }

    /** Icon, title and subtitle. */
    public static ItemLayout twoLineWithIcon() {
        return new ItemLayout(-4, 0);
    }

    /** Icon, title, subtitle and checkbox. */
    public static ItemLayout builder() {
        return new ItemLayout(-6, 0);
    }

    public static ItemLayout factory() {
        return builder();
    }

    public static ItemLayout of(int layoutRes) {
        return new ItemLayout(0, layoutRes);
    }

    public View inflate(ViewGroup parent) {
        if (layoutRes != 0) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        }
        return RowViewFactory.createItemView(parent.getContext(), viewType);
    }

    public View create(ViewGroup parent) {
        return inflate(parent);
    }
}
