package userscripts;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import app.adapter.ItemBinder;
import app.list.CheckableItemView;
import app.script2.ScriptMeta;
import ui.list.ItemViewHolder;

/**
 * A script's row: its name, version and a check box that turns the script on or off. Rows are
 * dimmed while scripts are off altogether.
 */
public class ScriptItemBinder extends ItemBinder<ScriptItem, ItemViewHolder> {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(android.view.View view, int position, boolean checked, ScriptItem item);
    }

    public OnCheckedChangeListener checkedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public long getItemId(ScriptItem item) {
        return item.getScript().getId();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, ScriptItem item) {
        super.bindItem(holder, item);
        ScriptMeta script = item.getScript();
        holder.setText(CheckableItemView.titleId, script.getName());
        holder.setText(CheckableItemView.subtitleId, script.getVersion());
        holder.setVisible(CheckableItemView.subtitleId, !TextUtils.isEmpty(script.getVersion()));
        float alpha = item.isScriptsEnabled() ? 1.0f : 0.5f;
        holder.findView(CheckableItemView.titleId).setAlpha(alpha);
        holder.findView(CheckableItemView.subtitleId).setAlpha(alpha);
        CheckBox box = holder.findView(CheckableItemView.checkboxId);
        box.setAlpha(alpha);
        box.setChecked(script.isEnabled());
        box.setOnClickListener(v -> {
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(v, holder.getBindingAdapterPosition(), box.isChecked(), item);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        CheckableItemView view = new CheckableItemView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(view);
    }
}
