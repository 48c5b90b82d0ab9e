/*
 * Binds history items into tiles that show either a cached site icon or the first letter of the
 * title on a rounded background. The constructor fixes the icon size and corner radius once from
 * an IconStyle. onCreateViewHolder sizes each tile's views to that size, and bindIcon fills them
 * per item and forwards clicks on the M view to the listener with the adapter position.
 */
package unnamed;

import app.model.HistoryItem;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;

public class IconDelegate extends ClickableAdapter {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public final String packageName;
    public final boolean textColored;
    public final boolean hideIcon;
    public final int heightDp;
    public final int iconWidth;
    public final int iconHeight;
    public final int cornerRadius;
    public OnItemClickListener itemClickListener;

    public IconDelegate(String packageName, IconStyle config, Resources resources) {
        this.packageName = packageName;

        // A missing height copies the width and a missing width copies the height; the 48 dp
        // default applies only when both are 0.
        int height = config.getHeight();
        int width = config.getWidth();
        if (height == 0) {
            height = width;
        }
        if (width == 0) {
            width = height;
        }
        if (height == 0) {
            height = 48;
            width = 48;
        }
        float density = resources.getDisplayMetrics().density;

        // heightDp keeps the resolved width in dp, while the two icon fields hold pixels, rounded
        // to the nearest value by adding 0.5.
        heightDp = width;
        iconWidth = (int) (width * density + .5f);
        iconHeight = (int) (height * density + .5f);
        int edge = Math.min(iconHeight, iconWidth);
        // The corner radius is the given percent of half the shorter edge. Example: width 40,
        // height 0 and density 2 give 80 by 80 pixels, and 50 percent yields 0.5 * 80 / 2 = 20
        // pixels.
        cornerRadius = (int) (config.getCornerPercent() / 100f * edge / 2);
        textColored = config.isTextColored();
        hideIcon = config.isIconHidden();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        bindIcon((BaseViewHolder) holder, (HistoryItem) data);
    }

    public int getHeightDp() {
        return heightDp;
    }

    public void bindIcon(BaseViewHolder holder, HistoryItem item) {
        super.bindListeners(holder, item);

        holder.setText(IdRes.p1, item.getTitle());
        // A null drawable selects the letter fallback, whether icons are hidden or no icon is
        // returned for this url.
        Drawable icon = hideIcon ? null : IconCache.getIconDrawable(packageName, item.getUrl(), iconWidth, iconHeight, cornerRadius);
        if (icon == null) {
            if (item.getTitle().length() > 0) {
                holder.setText(IdRes.o1, StringUtils.getInitial(item.getTitle()));
            } else {
                holder.setText(IdRes.o1, "");
            }
            // With coloured text the letter has no background, so an icon left from a recycled row
            // is cleared; otherwise the background is filled with a colour derived from the url.
            ViewUtils.setBackgroundCompat(holder.findView(IdRes.o1), textColored ? null
                    : IconCache.createRoundedBackground(cornerRadius, HomepageAssets.getColorArgb(item.getUrl())));
        } else {
            // The text is cleared so that a letter left over from a recycled row does not sit on
            // top of the icon.
            holder.setText(IdRes.o1, "");
            ViewUtils.setBackgroundCompat(holder.findView(IdRes.o1), icon);
        }

        holder.findView(IdRes.M).setOnClickListener(v -> {
            final int pos = holder.getAdapterPosition();
            // A position of -1 is ignored rather than passed to the listener.
            if (pos == -1) {
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, pos);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View view = ViewFactory.of(LayoutRes.x).inflate(parent);
        final TextView label = view.findViewById(IdRes.o1);
        if (textColored) {
            label.setTextColor(ColorUtils2.resolveColor(view.getContext(), ThemeAttrs.themeAttr13));
        }
        TextViewUtils.applyTypefaceStyle(label);
        TextViewUtils.applyTypefaceStyle(view.findViewById(IdRes.p1));

        ViewGroup.LayoutParams lp = label.getLayoutParams();
        lp.height = iconHeight;
        lp.width = iconWidth;
        label.setLayoutParams(lp);

        final TextView sub = view.findViewById(IdRes.p1);
        lp = sub.getLayoutParams();
        lp.width = iconWidth;
        sub.setLayoutParams(lp);
        return new BaseViewHolder(view);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
