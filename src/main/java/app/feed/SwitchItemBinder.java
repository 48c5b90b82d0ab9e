/*
 * Builds and binds the list row for a CopilotThread: an icon, a one-line title, a relative
 * timestamp and a one-line preview. createViewHolder lays the views out in a RelativeLayout under
 * ids generated once for the class, and bindRow fills them by the same ids. The row background
 * shows a checked state that comes from an optional CheckedPredicate queried by adapter position.
 * bindPartial lets Boolean payloads change only that background, without rebinding the text.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.ViewUtils;

import java.util.Iterator;
import java.util.List;

import app.chat.CopilotThread;

import app.resources.ids.ColorRes2;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.skin.SkinDrawables;

import app.util.RelativeTime;
import app.util.ViewStyles;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import app.adapter.ItemBinder;
import builder.ViewBuilder;
import ui.list.ItemViewHolder;

public class SwitchItemBinder extends ItemBinder {
    /**
     * The ids are generated once when the class loads, so every holder this binder creates shares
     * them, and both the layout rules and the setText calls can refer to them.
     */
    public static final int rootId = ViewUtils.generateId();
    public static final int titleId = ViewUtils.generateId();
    public static final int summaryId = ViewUtils.generateId();
    public static final int valueId = ViewUtils.generateId();
    public static final int iconId = ViewUtils.generateId();
    /**
     * Null until setChecker is called; while it is null, every row is drawn unchecked.
     */
    public CheckedPredicate checker;

    public static abstract interface CheckedPredicate {
        public abstract boolean isChecked(int position);
    }

    @Override // ui.adapter.ItemBinder
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object item) {
        bindRow((ItemViewHolder) viewHolder, (CopilotThread) item);
    }

    @Override // ui.adapter.ItemBinder
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object item, List payloads) {
        bindPartial((ItemViewHolder) viewHolder, (CopilotThread) item, payloads);
    }

    public void bindRow(ItemViewHolder holder, CopilotThread item) {
        bindClickable(holder, item);
        // Empty names and previews fall back to localized placeholder strings, so no text view is
        // left blank.
        String title = StringUtils.defaultIfEmpty(item.getName(), holder.getContext().getString(ResourceIds.untitled));
        String preview = StringUtils.defaultIfEmpty(item.getPreview(), holder.getContext().getString(ResourceIds.emptyPreview));
        String timeText = RelativeTime.formatRelativeTime(holder.getContext(), item.getUpdatedAt());
        holder.setText(titleId, title);
        holder.setText(summaryId, preview);
        holder.setText(valueId, timeText);
        CheckedPredicate checkedPredicate = this.checker;
        // The predicate is keyed by adapter position, not by thread, so it must answer for the
        // position this holder has at bind time.
        updateChecked(holder, checkedPredicate != null && checkedPredicate.isChecked(holder.getAdapterPosition()));
    }

    public void bindPartial(ItemViewHolder holder, CopilotThread item, List payloads) {
        boolean handled = false;
        Iterator<Object> it2 = payloads.iterator();
        while (it2.hasNext()) {
            // Each Boolean payload is applied in order, so when there are several the last one
            // decides; only Boolean.TRUE counts as checked.
            Object payload = it2.next();
            // A Boolean payload only refreshes the checked background
            if (payload instanceof Boolean) {
                updateChecked(holder, payload == Boolean.TRUE);
                handled = true;
            }
        }
        // When there is no Boolean payload, the list is handed to the base class unchanged.
        if (!handled) {
            super.bindViewHolder(holder, item, payloads);
        }
    }

    @Override // ui.adapter.ItemBinder
    public ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        // The root starts with the same itemBackground that updateChecked restores, so unchecking
        // a row returns it to its built look.
        RelativeLayout root2 = (RelativeLayout) new ViewBuilder(new RelativeLayout(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).id(rootId).backgroundResource(DrawableRes.itemBackground).build();
        ImageView icon = (ImageView) new ViewBuilder(new ImageView(context), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).id(iconId).width(TypedValue.COMPLEX_UNIT_DIP, 48).height(TypedValue.COMPLEX_UNIT_DIP, 48).marginStart(TypedValue.COMPLEX_UNIT_DIP, 3).padding(TypedValue.COMPLEX_UNIT_DIP, 13).alignParent(144).configure(view -> {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(SkinDrawables.getDrawable(context, DrawableRes.threadIcon, ResourceIds.threadIconKey));
            ViewStyles.applyIconTint(imageView);
        }).build();
        // The title's placement refers to the time view and the icon by id, so all three must be
        // children of the same root, as they are below.
        TextView title = (TextView) new ViewBuilder(new TextView(context), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).id(titleId).marginTop(TypedValue.COMPLEX_UNIT_DIP, 16).marginBottom(TypedValue.COMPLEX_UNIT_DIP, 2).alignTo(4, valueId).alignTo(2, iconId).configure(view -> {
            TextView textView = (TextView) view;
            TextViewUtils.setPrimaryTextColor(textView);
            TextViewUtils.setTextSizePx(textView, ThemeDrawables.getTitleSize(context));
            TextViewUtils.setSingleLineEllipsis(textView);
            TextViewUtils.applyDefaultTypeface(textView);
        }).build();
        TextView time = (TextView) new ViewBuilder(new TextView(context), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).id(valueId).alignTo(16, titleId).alignParent(8).marginStart(TypedValue.COMPLEX_UNIT_DIP, 2).marginEnd(TypedValue.COMPLEX_UNIT_DIP, 16).configure(view -> {
            TextView textView = (TextView) view;
            textView.setTextColor(ThemeDrawables.getHintTextColor(context));
            TextViewUtils.setTextSizePx(textView, ThemeDrawables.getTinySize(context));
            TextViewUtils.applyDefaultTypeface(textView);
        }).build();
        // The preview is held to one ellipsized line, so a long preview never adds lines to the
        // row.
        TextView summary = (TextView) new ViewBuilder(new TextView(context), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).id(summaryId).alignTo(32, titleId).alignTo(1, titleId).marginBottom(TypedValue.COMPLEX_UNIT_DIP, 16).marginEnd(TypedValue.COMPLEX_UNIT_DIP, 16).configure(view -> {
            TextView textView = (TextView) view;
            textView.setTextColor(ThemeDrawables.getHintTextColor(context));
            TextViewUtils.setTextSizePx(textView, ThemeDrawables.getSmallSize(context));
            textView.setSingleLine();
            textView.setLines(1);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            TextViewUtils.applyDefaultTypeface(textView);
        }).build();
        root2.addView(icon);
        root2.addView(title);
        root2.addView(time);
        root2.addView(summary);
        return new ItemViewHolder(root2);
    }

    public final void updateChecked(ItemViewHolder holder, boolean checked) {
        Context context = holder.getContext();
        if (checked) {
            // Checked rows take the selected drawable, and unchecked rows go back to
            // itemBackground rather than having their background cleared.
            holder.setBackgroundDrawable(rootId, ActivityUtils.getDrawable(context, ColorRes2.selectedBackground));
        } else {
            holder.setBackgroundResource(rootId, DrawableRes.itemBackground);
        }
    }

    /**
     * A new predicate takes effect on the next bind; rows already on screen keep their background
     * until they are rebound or sent a Boolean payload.
     */
    public void setChecker(CheckedPredicate checker) {
        this.checker = checker;
    }
}
