/*
 * ArrayAdapter over DialogBuilder.ListItem values that renders each item in an inflated text row
 * and reports the item's own index as its row id. Text colour and centring are read from the two
 * flags only when a row is first inflated, so they take effect for rows created after they are
 * set. Recycled rows keep the styling they were created with. replaceItems swaps the contents in
 * place.
 */
package app.ui.choice;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;

import ui.TextViewUtils;
import ui.ThemeDrawables;

/**
 * Shows each item's getText() in a one-line text row.
 */
public class TextItemAdapter extends ArrayAdapter<DialogBuilder.ListItem> {

    public boolean useAltTextColor = false;
    public boolean centerText = false;

    public TextItemAdapter(Context context, List<DialogBuilder.ListItem> items) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default view.
        super(context, 0, items);
    }

    public void setCenterText(boolean centerText) {
        this.centerText = centerText;
    }

    public void setAltTextColor(boolean useAltTextColor) {
        this.useAltTextColor = useAltTextColor;
    }

    @Override
    public long getItemId(int position) {
        DialogBuilder.ListItem item = getItem(position);
        // The id comes from the item's index rather than its position, and is -1 when getItem
        // returns null.
        return (item != null) ? item.getIndex() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DialogBuilder.ListItem item = getItem(position);
        TextItemViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new TextItemViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(LayoutRes.text_item, parent, false);
            viewHolder.label = (TextView) convertView.findViewById(IdRes.item_text);
            // Uses the surface colour when useAltTextColor is true and the primary text colour
            // otherwise, chosen only at inflation time.
            viewHolder.label.setTextColor((useAltTextColor)
                    ? ThemeDrawables.getSurfaceColor(getContext())
                    : ThemeDrawables.getPrimaryTextColor(getContext()));
            if (centerText) {
                viewHolder.label.setGravity(Gravity.CENTER);
            }
            convertView.setTag(viewHolder);
            TextViewUtils.applyDefaultTypeface(viewHolder.label);
        } else {
            viewHolder = (TextItemViewHolder) convertView.getTag();
        }

        viewHolder.label.setText(item.getText());
        return convertView;
    }

    public void replaceItems(List<DialogBuilder.ListItem> items) {
        clear();
        // The final notify tells the list about the new contents even if notifyOnChange has been
        // turned off.
        addAll(items);
        notifyDataSetChanged();
    }

    public static class TextItemViewHolder {

        public TextView label;
    }
}
