/*
 * Binds menu action items into icon-and-text rows. Each row shows the action's title and subtitle,
 * an icon tinted to match the title text, a checked or normal background, and reduced opacity when
 * the action is disabled. Stable item ids come from the action's id.
 */
package unnamed;

import binder.AdapterConfig;

import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.skin.SkinDrawables;
import com.valmeno.support.utils.DrawableUtils;
import com.valmeno.support.utils.ViewUtils;

public class FaviconAdapter extends ClickableAdapter {

  public FaviconAdapter() {}

  public FaviconAdapter(AdapterConfig factory) {
    super(factory);
  }

  @Override
  public long getItemId(Object item) {
    // Stable ids come straight from the action id, so two actions with the same id would share
    // one.
    return getItemId((ActionItem3)item);
  }

  public long getItemId(ActionItem3 item) {
    return (long)item.getId();
  }

  /**
   * An icon id of 0 means no icon and returns null. mutate gives this row its own drawable state,
   * so tinting it to the title color does not change other users of the same resource.
   */
  public static Drawable createIconDrawable(TextView textView, ActionItem3 action) {
    if (action.getIcon() != 0) {
      Drawable icon = SkinDrawables.getDrawable(
          textView.getContext(), action.getIcon(), action.getIconTint())
          .mutate();
      DrawableUtils.tint(icon, textView.getCurrentTextColor());
      return icon;
    }
    return null;
  }

  @Override
  public void bindItem(RecyclerView.ViewHolder holder, Object item) {
    bindItem((BaseViewHolder)holder, (ActionItem3)item);
  }

  public void bindItem(BaseViewHolder holder, ActionItem3 action) {
    super.bindListeners(holder, action);

    // Used only for its context and current text color when the icon is built.
    TextView textView = (TextView)holder.findView(IconTextRow.titleId);

    IconTextRow row = (IconTextRow)holder.itemView;
    row.setTitleAndSubtitle(action.getTitle(), action.getSubtitle());

    ImageView iconView = row.getIconView();
    iconView.setImageDrawable(createIconDrawable(textView, action));
    // GONE rather than INVISIBLE, so a row without an icon gives that space back to the text.
    iconView.setVisibility(action.getIcon() != 0 ? View.VISIBLE : View.GONE);

    // A checked action gets a flat color fill in place of the normal item background.
    ViewUtils.setBackgroundCompat(holder.itemView,
        action.isChecked()
        ? new ColorDrawable(ResourceUtils.getColor(holder.getContext(), ColorIds.checkedBackground))
        : ResourceUtils.getDrawable(holder.getContext(), DrawableIds.itemBackground));

    // Disabling both dims the row to half opacity and turns off its enabled state.
    row.setAlpha(action.isDisabled() ? 0.5F : 1.0F);
    holder.itemView.setEnabled(!action.isDisabled());
  }

  @Override
  public BaseViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
    View view = new IconTextRow(context);
    // Rows fill the width and size to their content.
    view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return new BaseViewHolder(view);
  }

}
