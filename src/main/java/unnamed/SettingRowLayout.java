/*
 * Builds a settings row in code: a single-line title, a subtitle of up to three lines, an icon and
 * a checkbox, all inside a RelativeLayout. Each child is set up through a ViewBuilder chain that
 * sets the child's id, size, margins and position rules, and then styles the view. The rules refer
 * to sibling ids, so all four views must be added as children for the positions to resolve. The
 * checkbox cannot be clicked or focused, so taps go to the row itself.
 */
package unnamed;

import app.resources.ids.DimenRes;
import app.resources.ids.DrawableIds;
import builder.ViewBuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class SettingRowLayout extends RelativeLayout {

  /**
   * The ids are generated once when the class loads and are shared by every row, so callers can
   * find the children with findViewById.
   */
  public static final int ID_TITLE = ViewUtils.generateViewId();
  public static final int ID_SUBTITLE = ViewUtils.generateViewId();
  public static final int ID_ICON = ViewUtils.generateViewId();
  public static final int ID_CHECKBOX = ViewUtils.generateViewId();

  public SettingRowLayout(Context context) {
    this(context, null);
  }

  public SettingRowLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SettingRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  public final void initViews() {
    Context context = getContext();

    // The padding is 20dp at the top and bottom and 16dp on the left and right, converted to
    // pixels for the current density.
    int padding = ViewUtils.dpToPx(context, 20);
    int paddingStart = ViewUtils.dpToPx(context, 16);
    setPadding(paddingStart, padding, paddingStart, padding);
    ViewUtils.setBackgroundCompat(this, ResourceUtils.getDrawable(context, DrawableIds.resLowerE));

    // Title: full width, one line with an end ellipsis, placed by a rule that refers to the icon's
    // id.
    ViewBuilder titleAnchor = new ViewBuilder(new TextView(context),
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        .setId(ID_TITLE)
        .setAlignment(1)
        .addRules(4, ID_ICON)
        .applyTo(new ViewBuilder.ViewConsumer() {
          @Override
          public void accept(Object view) {
            TextView textView = (TextView) view;
            textView.setTextColor(ColorUtils2.resolveColor(context, ThemeAttrs.themeAttr13));
            textView.setMaxLines(1);
            textView.setLines(1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(context, DimenRes.m));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            ViewStyles.styleText(textView);
            TextViewUtils.applyDefaults(textView);
          }
        });

    // Subtitle: positioned against both the icon and the title, with a 1dp top margin and at most
    // three lines before ellipsizing.
    ViewBuilder subtitleAnchor = new ViewBuilder(new TextView(context),
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        .setId(ID_SUBTITLE)
        .setAlignment(1)
        .addRules(4, ID_ICON)
        .addRules(32, ID_TITLE)
        .setTopMarginDp(TypedValue.COMPLEX_UNIT_DIP, 0)
        .applyTo(new ViewBuilder.ViewConsumer() {
          @Override
          public void accept(Object view) {
            TextView textView = (TextView) view;
            textView.setTextColor(ColorUtils2.resolveColor(context, ThemeAttrs.themeAttr14));
            textView.setMaxLines(3);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(context, DimenRes.n));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            ViewStyles.styleText(textView);
            TextViewUtils.applyDefaults(textView);
          }
        });

    // Icon: 48dp wide with 13dp horizontal padding and 16dp horizontal margins, placed by a rule
    // that refers to the checkbox's id.
    ViewBuilder iconAnchor = new ViewBuilder(new ImageView(context),
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))
        .setId(ID_ICON)
        .setWidthDp(TypedValue.COMPLEX_UNIT_DIP, 48)
        .addRules(4, ID_CHECKBOX)
        .setAlignment(144)
        .setPaddingHorizontalDp(TypedValue.COMPLEX_UNIT_DIP, 13)
        .setHorizontalMarginDp(TypedValue.COMPLEX_UNIT_DIP, 16)
        .applyTo(view -> {
          ImageView imageView = (ImageView) view;
          imageView.setImageDrawable(ResourceUtils.getDrawable(context, DrawableIds.resUpperV));
          ViewStyles.setDefaultTint(imageView);
        });

    // Checkbox: 20dp tall, with a selectable-background drawable in place of the default button.
    ViewBuilder checkBox = new ViewBuilder(new CheckBox(context),
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewUtils.dpToPx(context, 20)))
        .setId(ID_CHECKBOX)
        .setAlignment(8)
        .setAlignment(144)
        .applyTo(new ViewBuilder.ViewConsumer() {
          @Override
          public void accept(Object box) {
            CheckBox view = (CheckBox) box;
            view.setClickable(false);
            view.setFocusable(false);
            view.setButtonDrawable(ThemeDrawables.createSelectableBackground(view.getContext()));
          }
        });

    // The views are added after all four exist. RelativeLayout resolves the rules between siblings
    // by id, so the order of these calls does not affect placement.
    addView(titleAnchor.getView());
    addView(subtitleAnchor.getView());
    addView(iconAnchor.getView());
    addView(checkBox.getView());
  }
}
