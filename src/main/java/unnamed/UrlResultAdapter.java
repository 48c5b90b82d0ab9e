/*
 * Binds URL result items to rows built in code: two icon buttons, a title and a URL line inside a
 * RelativeLayout, found again through generated view ids. Binding fills in the title and a colored
 * URL, and hides the URL and icons when there is nothing to show. It also installs one shared
 * click handler that expands or collapses the URL text and forwards icon taps to the optional
 * ItemActionListener. The static style helpers and id getters are what createViewHolder and the
 * click handler use.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import app.resources.ids.DimenRes;
import app.adapter.ItemBinder;

import builder.ViewBuilder;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class UrlResultAdapter extends ItemBinder {
    /**
     * Stays null until setListener is called. Until then, icon taps do nothing, while URL
     * expansion still works.
     */
    public ItemActionListener listener = null;

    public interface ItemActionListener {
        void onFirstAction();

        void onSecondAction();
    }

    /**
     * Ids are generated once, when the class loads, and shared by all rows, so findView can look
     * them up in any holder.
     */
    public static final int topIconId = ViewUtils.generateViewId();
    public static final int bottomIconId = ViewUtils.generateViewId();
    public static final int titleId = ViewUtils.generateViewId();
    public static final int urlId = ViewUtils.generateViewId();

    public static void styleBottomIcon(Context context, ImageView view) {
        ViewStyles.applyIconStyle(view);
        view.setImageDrawable(
                SkinDrawables.getDrawable(context, ResourceIds10.bottomIcon, ResourceIds7.bottomIconText));
    }

    public static void styleUrl(Context context, TextView view) {
        // Unit 2 is scaled pixels, so this is 14 sp. The click handler returns to this same size
        // when it collapses the text.
        view.setTextSize(2, 14.0f);
        view.setLineSpacing(ViewUtils.dpToPx(context, 2.0f), 1.0f);
        view.setTextColor(ThemeDrawables.getSubtitleColor(context));
        // Two lines is the collapsed state; the click handler treats a maximum of 2 or fewer lines
        // as collapsed.
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        ViewStyles.applyTextStyle(view);
        TextViewUtils.applyTypeface(view);
    }

    public static void styleTopIcon(Context context, ImageView view) {
        ViewStyles.applyIconStyle(view);
        view.setImageDrawable(
                SkinDrawables.getDrawable(context, ResourceIds10.topIcon, ResourceIds7.topIconText));
    }

    public static void styleTitle(Context context, TextView view) {
        // Unit 0 is raw pixels, so the themed title size is applied without conversion.
        view.setTextSize(0, ThemeDrawables.getTitleTextSize(context));
        view.setLineSpacing(ViewUtils.dpToPx(context, 2.0f), 1.0f);
        view.setTextColor(ThemeDrawables.getTitleColor(context));
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        ViewStyles.applyTextStyle(view);
        TextViewUtils.applyTypeface(view);
    }

    public static int getUrlId() {
        return urlId;
    }

    public static ItemActionListener getListener(UrlResultAdapter adapter) {
        return adapter.listener;
    }

    public static int getTopIconId() {
        return topIconId;
    }

    public static int getBottomIconId() {
        return bottomIconId;
    }

    @Override
    public BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
        // The row is full width (-1) with wrap-content height (-2).
        RelativeLayout layout = (RelativeLayout) new ViewBuilder(new RelativeLayout(context),
                new FrameLayout.LayoutParams(-1, -2)).build();
        int iconSize = ResourceUtils.getDimension(context, DimenRes.iconSize);
        int iconPadding = ResourceUtils.getDimension(context, DimenRes.iconPadding);

        final ImageView icon1 = (ImageView) new ViewBuilder(new ImageView(context),
                new RelativeLayout.LayoutParams(iconSize, iconSize)).withId(topIconId).withContentDescription(
                context.getString(ResourceIds7.topIconDescription)).withPadding(iconPadding).
                withBackground(ResourceIds10.iconBackground).withAlignment(152)
                .apply(view -> styleTopIcon(context, (ImageView) view)).build();
        // This view is built after icon1 because its rule reads icon1.getId(). The title and URL
        // views likewise read the ids of views built before them.
        final ImageView icon2 = (ImageView) new ViewBuilder(new ImageView(context),
                new RelativeLayout.LayoutParams(iconSize, iconSize)).withId(bottomIconId).withContentDescription(
                context.getString(ResourceIds7.bottomIconDescription)).withPadding(iconPadding).withBackground(ResourceIds10.iconBackground).withAlignment(144).
                withRule(4, icon1.getId()).withClickable(true)
                .apply(view -> styleBottomIcon(context, (ImageView) view)).build();
        final TextView textView = (TextView) new ViewBuilder(new TextView(context),
                new RelativeLayout.LayoutParams(-1, -2)).withId(titleId).withPaddingStart(1, 12).withPaddingTop(1, 2).withPaddingEnd(1,
                16).withPaddingBottom(1, 4).withRule(4, icon2.getId())
                .apply(view -> styleTitle(context, (TextView) view)).build();
        final TextView textView2 = (TextView) new ViewBuilder(new TextView(context),
                new RelativeLayout.LayoutParams(-1, -2)).withId(urlId).withPaddingStart(1, 2).withPaddingTop(1, 2).withPaddingEnd(1,
                4).withPaddingBottom(1, 4).withMarginStart(1, 12).withMarginTop(1, 8).withRule(4, icon2.getId()).withRule(32, textView.getId()).withBackground(
                ResourceIds10.itemBackground).apply(view -> styleUrl(context, (TextView) view)).build();
        layout.addView(icon1);
        layout.addView(icon2);
        layout.addView(textView2);
        layout.addView(textView);
        return new BaseViewHolder(layout);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, Object obj) {
        bindItem((BaseViewHolder) viewHolder, (UrlResult) obj);
    }

    public void bindItem(BaseViewHolder holder, UrlResult urlResult) {
        Context context = holder.getContext();
        String url = urlResult.getUrl();
        String title = urlResult.getTitle();
        // A null or empty title falls back to the untitled string, so the title row always shows
        // text.
        holder.setText(titleId,
                title != null && !title.isEmpty() ? title : context.getString(ResourceIds7.untitled));
        // When the URL is missing or filtered out, the URL line and both icons are hidden. The
        // else branch shows the URL and both icons again, because a recycled row may still carry
        // the hidden state.
        if (url == null || url.isEmpty() || UrlFilters.shouldHideUrl(context, url)) {
            holder.setVisible(urlId, false);
            holder.setVisible(bottomIconId, false);
            holder.setVisible(topIconId, false);
        } else {
            String displayUrl = IntentUtils.formatUrl(url);
            SpannableString spannableString = new SpannableString(displayUrl);
            // When highlighting is requested and the URL is HTTPS, the first five characters, the
            // "https" scheme, are colored green.
            if (urlResult.shouldHighlight() && UrlHelper.INSTANCE.isHttpsUrl(displayUrl)) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#238e45")), 0, 5, 34);
            }
            int i = displayUrl.indexOf("://") + 3;
            int indexOf2 = displayUrl.indexOf(47, i);
            if (i < indexOf2) {
                spannableString.setSpan(new ForegroundColorSpan(
                        ((TextView) holder.findView(titleId)).getTextColors().getDefaultColor()),
                        i, indexOf2, 34);
            }
            ((TextView) holder.findView(urlId)).setText(spannableString);
            holder.setVisible(urlId, true);
            holder.setVisible(topIconId, true);
            holder.setVisible(bottomIconId, true);
        }
        // One listener serves all four views and branches on the id of the clicked view.
        ViewClickListener clickListener = new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Tapping the URL toggles between the collapsed and the expanded text.
                if (getUrlId() == view.getId()) {
                    TextView view2 = (TextView) view;
                    if (view2.getMaxLines() <= 2) {
                        // When expanding, the line count is one per 40 characters, clamped to
                        // 3..12, and longer URLs get smaller text. For example, 100 characters
                        // gives ceil(2.5) = 3 lines at 14 sp, 200 gives 5 lines at 13 sp, and 400
                        // gives 10 lines at 12 sp.
                        int min = Math.min(12,
                                Math.max(3, (int) Math.ceil(view2.getText().length() / 40.0d)));
                        int i = 14;
                        if (min >= 8) {
                            i = 12;
                        } else if (min >= 5) {
                            i = 13;
                        }
                        view2.setMaxLines(min);
                        view2.setTextSize(2, i);
                    } else {
                        view2.setMaxLines(2);
                        view2.setTextSize(2, 14.0f);
                    }
                }
                if (getListener(UrlResultAdapter.this) != null) {
                    // The top icon triggers onSecondAction and the bottom icon triggers
                    // onFirstAction. Taps on the title or URL reach no listener method.
                    if (UrlResultAdapter.getTopIconId() == view.getId()) {
                        getListener(UrlResultAdapter.this).onSecondAction();
                    } else if (UrlResultAdapter.getBottomIconId() == view.getId()) {
                        getListener(UrlResultAdapter.this).onFirstAction();
                    }
                }
            }
        };
        // Listeners are replaced on every bind so the closures capture this item's title and URL,
        // not those of an earlier item bound to the same row.
        holder.findView(topIconId).setOnClickListener(clickListener);
        holder.findView(bottomIconId).setOnClickListener(clickListener);
        holder.findView(titleId).setOnClickListener(clickListener);
        holder.findView(urlId).setOnClickListener(clickListener);
        // A long press copies the title only when it is non-empty, but it always consumes the
        // event.
        holder.findView(titleId).setOnLongClickListener(view -> {
            if (title != null && !title.isEmpty()) {
                MessageUtils.copyText(context, title, ResourceIds7.copied);
            }
            return true;
        });
        holder.findView(urlId).setOnLongClickListener(view -> {
            // Passes the raw url, not the formatted display string.
            MessageUtils.showTextActions(context, url);
            return true;
        });
    }

    public void setListener(ItemActionListener itemActionListener) {
        this.listener = itemActionListener;
    }
}
