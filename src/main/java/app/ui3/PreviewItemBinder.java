package app.ui3;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valmeno.support.utils.ViewUtils;

import app.adapter.ItemBinder;
import app.resources.ids.ResourceIds;
import ui.list.ItemViewHolder;

/**
 * Draws the preview row: a sample page in the colours of the chosen mode (0 light, 1 dark, 2 as
 * the system is) at the chosen text size (index 0, 1 or 2). The page itself turns dark only when
 * the app is dark and dark pages are on.
 */
public class PreviewItemBinder extends ItemBinder<PreviewItem, ItemViewHolder> {

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = ViewUtils.dpToPx(context, 16.0F);
        frame.setPadding(padding, padding, padding, padding);
        TextView page = new TextView(context);
        page.setPadding(padding, padding, padding, padding);
        page.setText(ResourceIds.pageTitle);
        frame.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 120.0F)));
        return new ItemViewHolder(frame);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, PreviewItem item) {
        boolean dark = isDark(holder.getContext(), item.getMode());
        boolean darkPage = dark && item.isDarkPages();
        holder.itemView.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
        TextView page = (TextView) ((ViewGroup) holder.itemView).getChildAt(0);
        page.setBackgroundColor(darkPage ? Color.DKGRAY : Color.LTGRAY);
        page.setTextColor(darkPage ? Color.WHITE : Color.BLACK);
        page.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + 2 * item.getSizeIndex());
    }

    public static boolean isDark(Context context, int mode) {
        if (mode == 2) {
            int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return night == Configuration.UI_MODE_NIGHT_YES;
        }
        return mode == 1;
    }
}
