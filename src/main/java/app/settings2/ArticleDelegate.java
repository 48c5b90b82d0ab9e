/*
 * Builds and binds an article row: a title, the article URL as a coloured subtitle, and two icon
 * buttons. createViewHolder lays the views out in a RelativeLayout under four static ids, and
 * bindArticle finds them by those ids to fill text, set visibility and attach handlers. One click
 * listener is attached to all four views. Tapping the subtitle toggles it between a collapsed
 * two-line state and an expanded one, while icon taps are forwarded to the ArticleActionListener
 * given to setListener. Long presses on the title and subtitle hand their text to
 * UiUtils.copyTextWithResId.
 */
package app.settings2;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseHeaderAdapter;

import app.bookmarks2.UrlHelper;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.ui6.ViewDebouncedClickListener;
import app.util.ClearHelper;
import app.util.ViewStyles;

import apps.InstalledAppChecker;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;

import ui.ThemeDrawables;
import ui.TextViewUtils;
import ui.list.ItemViewHolder;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ArticleDelegate extends BaseHeaderAdapter
{
    /**
     * Receives icon taps. It stays null until setListener is called, and while it is null, taps
     * only do the local subtitle toggle.
     */
    public ArticleActionListener listener;
    /**
     * Ids are computed once, when the class loads, and every row shares them. createViewHolder
     * assigns them and bindArticle looks views up by them.
     */
    public static final int primaryIconId = ViewUtils.generateId();
    public static final int secondaryIconId = ViewUtils.generateId();
    public static final int titleId = ViewUtils.generateId();
    public static final int subtitleId = ViewUtils.generateId();
    
    public ArticleDelegate() {
        this.listener = null;
    }
    
    /**
     * This is the adapter entry point. The holder must come from createViewHolder and the item
     * must be an ArticleItem, or the casts throw ClassCastException.
     */
    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        this.bindArticle((ItemViewHolder)holder, (ArticleItem)item);
    }
    
    public void bindArticle(final ItemViewHolder holder, final ArticleItem articleItem) {
        final Context context = holder.getContext();
        final String url = articleItem.getUrl();
        final String title = articleItem.getTitle();
        // A null or empty title shows the untitled string resource instead.
        holder.setText(ArticleDelegate.titleId, (title == null || title.isEmpty()) ? context.getString(ResourceIds.untitled) : title);
        // With no URL, or a URL that InstalledAppChecker.isInstalled accepts, the subtitle and
        // both icons are hidden. Otherwise the subtitle shows the URL.
        if (url == null || url.isEmpty() || InstalledAppChecker.isInstalled(context, url)) {
            holder.setVisible(ArticleDelegate.subtitleId, false);
            holder.setVisible(ArticleDelegate.secondaryIconId, false);
            holder.setVisible(ArticleDelegate.primaryIconId, false);
        }
        else {
            // The displayed text is the URL after ClearHelper.stripTracking. The subtitle's long
            // press below still passes the original url.
            final String stripTracking = ClearHelper.stripTracking(url);
            // The SpannableString wraps the stripped URL so colour spans can be laid over parts of
            // it.
            final SpannableString spannableString = new SpannableString((CharSequence)stripTracking);
            // colour the "https" scheme
            if (articleItem.isHighlighted() && UrlHelper.INSTANCE.isHttpsUrl(stripTracking)) {
                // Range 0..5 covers the five letters of "https".
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#238e45")), 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // give the host the title's colour
            final int hostStart = stripTracking.indexOf("://") + 3;
            // Searches for character code 47 from hostStart onward; the result is -1 when there is
            // none. If the URL lacks "://", indexOf gives -1 and hostStart becomes 2.
            final int index = stripTracking.indexOf(47, hostStart);
            if (hostStart < index) {
                // The host takes the title view's default text colour, covering hostStart up to
                // but not including index.
                spannableString.setSpan(new ForegroundColorSpan(((TextView)holder.findView(ArticleDelegate.titleId)).getTextColors().getDefaultColor()), hostStart, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            ((TextView)holder.findView(ArticleDelegate.subtitleId)).setText((CharSequence)spannableString);
            // These views are shown again because a recycled holder may have hidden them during an
            // earlier bind.
            holder.setVisible(ArticleDelegate.subtitleId, true);
            holder.setVisible(ArticleDelegate.primaryIconId, true);
        }
        // The listener built here is attached to all four views and branches on the clicked view's
        // id.
        final ViewDebouncedClickListener viewDebouncedClickListener = new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(final View view) {
                // toggle between the collapsed and the expanded url
                if (ArticleDelegate.subtitleId == view.getId()) {
                    final TextView textView = (TextView)view;
                    // A view with two lines or fewer counts as collapsed, so the tap expands it.
                    // Otherwise it returns to the two-line, 14sp state that createViewHolder set
                    // up.
                    if (textView.getMaxLines() <= 2) {
                        // The expanded line count is the text length divided by 40, rounded up and
                        // clamped to 3..12. A 100-character URL gives ceil(2.5) = 3, a
                        // 300-character URL gives 8, and a 600-character URL gives 15, clamped to
                        // 12.
                        final int min = Math.min(12, Math.max(3, (int)Math.ceil(Double.valueOf(textView.getText().length()) / 40.0)));
                        textView.setMaxLines(min);
                        // Text shrinks as lines grow: 3 or 4 lines use 14sp, 5 to 7 use 13sp, and
                        // 8 to 12 use 12sp.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((min < 8) ? ((min >= 5) ? 13 : 14) : 12));
                    }
                    else {
                        textView.setMaxLines(2);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                    }
                }
                // The field is read at tap time, so a listener set after binding still receives
                // the icon taps.
                if (ArticleDelegate.this.listener != null) {
                    if (ArticleDelegate.primaryIconId == view.getId()) {
                        ArticleDelegate.this.listener.onSecondaryClick();
                    }
                    else if (ArticleDelegate.secondaryIconId == view.getId()) {
                        ArticleDelegate.this.listener.onPrimaryClick();
                    }
                }
            }
        };
        // Listeners are replaced on every bind, so each closure captures the current item's title,
        // url and context rather than those of a recycled row.
        holder.findView(ArticleDelegate.primaryIconId).setOnClickListener((View.OnClickListener)viewDebouncedClickListener);
        holder.findView(ArticleDelegate.secondaryIconId).setOnClickListener((View.OnClickListener)viewDebouncedClickListener);
        holder.findView(ArticleDelegate.titleId).setOnClickListener((View.OnClickListener)viewDebouncedClickListener);
        holder.findView(ArticleDelegate.subtitleId).setOnClickListener((View.OnClickListener)viewDebouncedClickListener);
        // Skips an empty title. Returning true consumes the long press, so no click follows on
        // release.
        holder.findView(ArticleDelegate.titleId).setOnLongClickListener(v -> {
            if (title != null && !title.isEmpty()) {
                UiUtils.copyTextWithResId(context, title, ResourceIds.titleCopied);
            }
            return true;
        });
        // Passes the original url, not the stripped text shown in the subtitle.
        holder.findView(ArticleDelegate.subtitleId).setOnLongClickListener(v -> {
            UiUtils.copyTextWithResId(context, url, ResourceIds.urlCopied);
            return true;
        });
    }
    
    /**
     * Builds the row entirely in code. The ids assigned here make both the RelativeLayout rules
     * and bindArticle's findView calls resolve.
     */
    @Override
    public ItemViewHolder createViewHolder(final Context context, final ViewGroup viewGroup) {
        final RelativeLayout relativeLayout = (RelativeLayout) new ViewBuilder(new RelativeLayout(context), new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)).build();
        // Both icons share this size and padding, which are read from dimension resources.
        final int iconSize = ActivityUtils.getDimension(context, DimenRes.iconSize);
        final int iconPadding = ActivityUtils.getDimension(context, DimenRes.iconPadding);
        final int primaryIconId = ArticleDelegate.primaryIconId;
        // The primary icon is an iconSize square with the shared icon background and tint. Its
        // image comes from SkinDrawables by drawable resource and key.
        final View primaryIcon = (ImageView) new ViewBuilder(new ImageView(context), new RelativeLayout.LayoutParams(iconSize, iconSize)).id(primaryIconId).contentDescription(context.getString(ResourceIds.primaryIconDescription)).padding(iconPadding).background(DrawableRes.iconBackground).parentRules(152).apply(v -> {
            final ImageView imageView = (ImageView) v;
            ViewStyles.applyIconTint(imageView);
            imageView.setImageDrawable(SkinDrawables.getDrawable(context, DrawableRes.primaryIcon, ResourceIds.primaryIconKey));
        }).build();
        final int secondaryIconId = ArticleDelegate.secondaryIconId;
        // The secondary icon is built like the primary one and is placed relative to the primary
        // icon's id, so it depends on that id being set first.
        final View secondaryIcon = (ImageView) new ViewBuilder(new ImageView(context), new RelativeLayout.LayoutParams(iconSize, iconSize)).id(secondaryIconId).contentDescription(context.getString(ResourceIds.secondaryIconDescription)).padding(iconPadding).background(DrawableRes.iconBackground).parentRules(144).relativeTo(4, primaryIcon.getId()).alignWithParent(true).apply(v -> {
            final ImageView imageView = (ImageView) v;
            ViewStyles.applyIconTint(imageView);
            imageView.setImageDrawable(SkinDrawables.getDrawable(context, DrawableRes.secondaryIcon, ResourceIds.secondaryIconKey));
        }).build();
        final int titleId = ArticleDelegate.titleId;
        // Text size is in raw pixels from ThemeDrawables.getLargeSize. The title is capped at two
        // lines with an end ellipsis and is placed relative to the secondary icon.
        final View titleView = (TextView) new ViewBuilder(new TextView(context), new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)).id(titleId).paddingTop(TypedValue.COMPLEX_UNIT_DIP, 12).paddingBottom(TypedValue.COMPLEX_UNIT_DIP, 2).paddingStart(TypedValue.COMPLEX_UNIT_DIP, 16).paddingEnd(TypedValue.COMPLEX_UNIT_DIP, 4).relativeTo(4, secondaryIcon.getId()).apply(v -> {
            final TextView textView = (TextView) v;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getLargeSize(context));
            textView.setLineSpacing(ViewUtils.dpToPx(context, 2.0f), 1.0f);
            textView.setTextColor(ThemeDrawables.getPrimaryTextColor(context));
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            ViewStyles.setRtlTextDirection(textView);
            TextViewUtils.applyDefaultTypeface(textView);
        }).build();
        final int subtitleId = ArticleDelegate.subtitleId;
        // The subtitle sits below the title and beside the secondary icon. Its two-line, 14sp
        // starting state is the collapsed state that the click toggle restores.
        final View subtitleView = (TextView) new ViewBuilder(new TextView(context), new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)).id(subtitleId).paddingTop(TypedValue.COMPLEX_UNIT_DIP, 2).paddingBottom(TypedValue.COMPLEX_UNIT_DIP, 2).paddingStart(TypedValue.COMPLEX_UNIT_DIP, 4).paddingEnd(TypedValue.COMPLEX_UNIT_DIP, 4).marginStart(TypedValue.COMPLEX_UNIT_DIP, 12).marginBottom(TypedValue.COMPLEX_UNIT_DIP, 8).relativeTo(4, secondaryIcon.getId()).relativeTo(32, titleView.getId()).background(DrawableRes.linkBackground).apply(v -> {
            final TextView textView = (TextView) v;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            textView.setLineSpacing(ViewUtils.dpToPx(context, 2.0f), 1.0f);
            textView.setTextColor(ThemeDrawables.getHintTextColor(context));
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            ViewStyles.setRtlTextDirection(textView);
            TextViewUtils.applyDefaultTypeface(textView);
        }).build();
        relativeLayout.addView(primaryIcon);
        relativeLayout.addView(secondaryIcon);
        // The subtitle is added before the title even though its rule refers to the title.
        // RelativeLayout resolves rules by id, not by child order.
        relativeLayout.addView(subtitleView);
        relativeLayout.addView(titleView);
        return new ItemViewHolder((View)relativeLayout);
    }
    
    /**
     * May be called before or after binding, because click closures read the field when a tap
     * happens.
     */
    public void setListener(final ArticleActionListener listener) {
        this.listener = listener;
    }
    
    /**
     * Callbacks for the two icon taps, invoked from the shared click listener in bindArticle.
     */
    public interface ArticleActionListener
    {
        void onPrimaryClick();
        
        void onSecondaryClick();
    }
}
