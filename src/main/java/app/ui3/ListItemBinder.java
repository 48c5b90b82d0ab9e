/*
 * Binds Subscription items into CheckableItemView rows for a RecyclerView, showing a title, a
 * summary of rule count and last update, and an enabled checkbox. Update times come from the map
 * given at construction, looked up by the subscription's file and read as Long.
 */
package app.ui3;

import app.resources.ids.PluralsRes;
import app.resources.ids.ResourceIds;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

import adblock.model.Subscription;
import app.adapter.ItemBinder;
import app.list.CheckableItemView;
import app.util.RelativeTime;
import ui.list.ItemViewHolder;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ListItemBinder extends ItemBinder<Subscription, ItemViewHolder> {
    public final Map map;

    public ListItemBinder(Map map) {
        this.map = map;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, Subscription rule) {
        // Listeners are attached through the base class before any text is set.
        super.bindItem(holder, rule);
        Context context = holder.getContext();
        ((TextView) holder.findView(CheckableItemView.titleId)).setEllipsize(TextUtils.TruncateAt.MIDDLE);

        String name = rule.getName();
        // A missing or empty title falls back to the URL with everything up to and including the
        // first "://" removed; a URL without that marker is shown whole.
        if (name == null || name.isEmpty()) {
            name = rule.getUrl();
            int last = name.indexOf("://");
            if (last >= 0) {
                name = name.substring(last + 3);
            }
        }
        holder.setText(CheckableItemView.titleId, name);

        Long time = (Long) map.get(rule.getFileName());
        String count = context.getResources().getQuantityString(PluralsRes.rules_count, rule.getRuleCount(), rule.getRuleCount());
        // An absent or zero time shows the never-updated text; otherwise the relative time fills
        // the last-updated text.
        String recent = time == null || time == 0L ? context.getString(ResourceIds.never_updated) :
                context.getString(ResourceIds.last_updated, RelativeTime.formatRelativeTime(context, time));

        // Rule count and update status are joined into one subtitle through the rules_summary
        // string.
        holder.setText(CheckableItemView.subtitleId, context.getString(ResourceIds.rules_summary, count, recent));

        holder.setChecked(CheckableItemView.checkboxId, rule.isEnabled());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // Each holder gets a new CheckableItemView; bindItem finds its title, subtitle and
        // checkbox through the CheckableItemView constants.
        View view = new CheckableItemView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return new ItemViewHolder(view);
    }
}
