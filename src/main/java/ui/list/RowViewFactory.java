/*
 * Builds every list row view in code, one static method per row layout, with createItemView
 * picking the builder from a negative view-type code. Each builder assembles its views through
 * ViewBuilder, tags the children that callers fill with the shared static ids, and applies the
 * same theme colors, text sizes and row background. The returned rows carry only styling and ids,
 * and ItemViewHolder.findView can reach a child by id whatever the row type, since one id marks
 * the same role across builders.
 */
package ui.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.DrawableTextView;

import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;

import app.util.ViewStyles;

import ui.TextViewUtils;
import ui.ThemeDrawables;

public abstract class RowViewFactory 
{
	/**
	 * Generated once when the class initializes and shared by all rows built afterwards: titleId
	 * marks the title in the simple, double-line and icon-with-check rows, and actionId the
	 * DrawableTextView in both compound-icon rows.
	 */
	public static final int titleId = ViewUtils.generateId();
	public static final int subtitleId = ViewUtils.generateId();
	public static final int iconId = ViewUtils.generateId();
	public static final int actionId = ViewUtils.generateId();
	public static final int checkBoxId = ViewUtils.generateId();


	/**
	 * With hasIcon the title and subtitle sit beside a 20dp-wide icon inside a RelativeLayout;
	 * without it they stack in a vertical LinearLayout. Both containers get 16dp horizontal and
	 * 10dp vertical padding plus the row background.
	 */
	public static View buildDoubleLineItem(Context ctx, boolean hasIcon)
	{
		// Both text views are built with FrameLayout params before hasIcon picks the container;
		// the icon branch converts their params below.
		final View titleView = new ViewBuilder<TextView>(new TextView(ctx), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)).setId(titleId).apply(new ViewBuilder.ViewInitializer<TextView>() {
				@Override
				public void configure(TextView view)
				{
					Context context = view.getContext();

					view.setTextColor(ColorUtils.getColor(context, ColorRes.textPrimary));
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizePrimary));
					ViewStyles.setSingleLineFading(view);
					ViewStyles.setRtlTextDirection(view);
					TextViewUtils.applyDefaultTypeface(view);
				}
			})
			.build();
		// A 2dp top margin separates it from the title; unlike the title it skips
		// setSingleLineFading and uses the secondary color and text size.
		final View subtitleView = new ViewBuilder<TextView>(new TextView(ctx), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)).setId(subtitleId).setMarginTop(ViewUtils.dpToPx(ctx, 2.0f)).apply(new ViewBuilder.ViewInitializer<TextView>() {
				@Override
				public void configure(TextView view)
				{
					Context context = view.getContext();

					view.setTextColor(ColorUtils.getColor(context, ColorRes.textSecondary));
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizeSecondary));
					ViewStyles.setRtlTextDirection(view);
					TextViewUtils.applyDefaultTypeface(view);

				}
			})
			.build();

		if (hasIcon)
		{
			// The 0 height does not last: the ALIGN_TOP and ALIGN_BOTTOM rules added below stretch
			// the icon from the title's top edge to the subtitle's bottom edge.
			final View iconView = new ViewBuilder<ImageView>(new ImageView(ctx), new RelativeLayout.LayoutParams(ViewUtils.dpToPx(ctx, 20), 0)).setId(iconId).build();

			final RelativeLayout content = new ViewBuilder<RelativeLayout>(new RelativeLayout(ctx), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
				.setPaddingHorizontal(ViewUtils.dpToPx(ctx, 16.0f))
				.setPaddingVertical(ViewUtils.dpToPx(ctx, 10.0f))
				.setBackground(ActivityUtils.getDrawable(ctx, DrawableRes.rowBackground))
				.build();

			// This overload copies only width and height, which is all the icon's params hold,
			// giving fresh RelativeLayout params to attach rules to.
			RelativeLayout.LayoutParams iconViewLayoutParams = new RelativeLayout.LayoutParams(iconView.getLayoutParams());
			iconViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, titleId);
			iconViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, subtitleId);
			iconView.setLayoutParams(iconViewLayoutParams);

			// FrameLayout params cannot carry RelativeLayout rules, so the title's are rebuilt;
			// END_OF puts it after the icon and the 16dp start margin spaces them.
			RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(titleView.getLayoutParams());
			titleLayoutParams.addRule(RelativeLayout.END_OF, iconId);
			titleLayoutParams.setMarginStart(ViewUtils.dpToPx(ctx, 16));
			titleView.setLayoutParams(titleLayoutParams);

			// The cast selects the MarginLayoutParams overload, which copies margins as well as
			// size, so the 2dp top margin survives; the plain overload used for the title would
			// drop it.
			RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) subtitleView.getLayoutParams());
			// BELOW stacks it under the title, and ALIGN_LEFT with ALIGN_RIGHT give it the title's
			// horizontal span, so it also starts after the icon without its own END_OF rule.
			subtitleLayoutParams.addRule(RelativeLayout.BELOW, titleId);
			subtitleLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, titleId);
			subtitleLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, titleId);
			subtitleView.setLayoutParams(subtitleLayoutParams);

			content.addView(iconView);
			content.addView(titleView);
			content.addView(subtitleView);
			return content;
		}
		else
		{
			final LinearLayout content = new ViewBuilder<LinearLayout>(new LinearLayout(ctx), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
				.setPaddingHorizontal(ViewUtils.dpToPx(ctx, 16.0f))
				.setPaddingVertical(ViewUtils.dpToPx(ctx, 10.0f))
				.setBackground(ActivityUtils.getDrawable(ctx, DrawableRes.rowBackground))
				.build();
			// No icon means no positioning rules; vertical orientation stacks title and subtitle
			// in the order they are added.
			content.setOrientation(LinearLayout.VERTICAL);
			content.addView(titleView);
			content.addView(subtitleView);
			return content;
		}
	}

	/**
	 * A single DrawableTextView under actionId. Its compound drawable is drawn at 20dp and tinted with
	 * iconTint.
	 */
	public static View buildCheckableTextItem(Context ctx)
	{
		// Padding, background and actionId sit on the text view itself because it is the whole
		// row, with no wrapping container.
		View textView = new ViewBuilder<DrawableTextView>(new DrawableTextView(ctx), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
			.setId(actionId)
			.setPadding(ViewUtils.dpToPx(ctx, 16))
			.setBackground(ActivityUtils.getDrawable(ctx, DrawableRes.rowBackground))
			.apply(new ViewBuilder.ViewInitializer<DrawableTextView>() {
				@Override
				public void configure(DrawableTextView view)
				{
					Context context = view.getContext();
					view.setTextColor(ColorUtils.getColor(context, ColorRes.textPrimary));
					view.setGravity(Gravity.CENTER_VERTICAL);
					view.setDrawableTint(ColorUtils.getColor(view.getContext(), ColorRes.iconTint));
					view.setCompoundDrawablePadding(ViewUtils.dpToPx(view.getContext(), 16.0f));
					view.setDrawableSize(ViewUtils.dpToPx(view.getContext(), 20.0f), ViewUtils.dpToPx(view.getContext(), 20.0f));
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizePrimary));
					ViewStyles.setSingleLineFading(view);
					ViewStyles.setRtlTextDirection(view);
				}
			})
			.build();
		return textView;
	}

	public static View buildIconItem(Context ctx)
	{
		// The full-width FrameLayout lets the 48dp icon be centered across the row.
		ViewGroup parentContainer = new ViewBuilder<FrameLayout>(new FrameLayout(ctx), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)).build();

		View iconView = new ViewBuilder<ImageView>(new ImageView(ctx), new FrameLayout.LayoutParams(ViewUtils.dpToPx(ctx, 48), ViewUtils.dpToPx(ctx, 48)))
			.setId(iconId)
			.setPadding(ViewUtils.dpToPx(ctx, 6.0f))
			.setBackground(ActivityUtils.getDrawable(ctx, DrawableRes.iconBackground))
			.build();

		parentContainer.addView(iconView);

		// Gravity is set on a copy made through the MarginLayoutParams overload, which keeps the
		// 48dp size; setLayoutParams then lays out the already-added icon with CENTER gravity.
		FrameLayout.LayoutParams childLayoutParams = new FrameLayout.LayoutParams((FrameLayout.MarginLayoutParams) iconView.getLayoutParams());
		childLayoutParams.gravity = Gravity.CENTER;
		iconView.setLayoutParams(childLayoutParams);
		return parentContainer;
	}

	/**
	 * Unlike buildDoubleLineItem, every child here is created with RelativeLayout params and gets
	 * its rules through the builder, so no params are converted afterwards; padding and background
	 * match the double-line row.
	 */
	public static View buildIconWithCheckItem(Context ctx)
	{
		RelativeLayout container = new ViewBuilder<RelativeLayout>(new RelativeLayout(ctx), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
			.setPaddingHorizontal(ViewUtils.dpToPx(ctx, 16.0f))
			.setPaddingVertical(ViewUtils.dpToPx(ctx, 10.0f))
			.setBackground(ActivityUtils.getDrawable(ctx, DrawableRes.rowBackground))
			.build();

		// rule arguments are the builder's own flag values, not RelativeLayout verbs
		final View leftIcon = new ViewBuilder<ImageView>(new ImageView(ctx), new RelativeLayout.LayoutParams(ViewUtils.dpToPx(ctx, 20), 0))
			.setId(iconId)
			.addRule(16, titleId)
			.addRule(128, subtitleId)
			.build();

		// Its rules name iconId and checkBoxId, so both siblings must be in this container under
		// those ids.
		final TextView titleView = new ViewBuilder<TextView>(new TextView(ctx), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)).setId(titleId)
			.addRule(2, iconId)
			.addRule(4, checkBoxId)
			.setMinimumHeight(ViewUtils.dpToPx(ctx, 16))
			.apply(new ViewBuilder.ViewInitializer<TextView>() {
				@Override
				public void configure(TextView view)
				{
					Context context = view.getContext();
					view.setTextColor(ColorUtils.getColor(context, ColorRes.textPrimary));
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizePrimary));
					ViewStyles.setSingleLineFading(view);
					ViewStyles.setRtlTextDirection(view);
					TextViewUtils.applyDefaultTypeface(view);
				} 
			})
			.build();

		// All three subtitle rules name titleId, so its placement follows the title alone.
		final TextView subtitleView = new ViewBuilder<TextView>(new TextView(ctx), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)).setId(subtitleId)
			.setMarginTop(ViewUtils.dpToPx(ctx, 2.0f))
			.addRule(1, titleId)
			.addRule(8, titleId)
			.addRule(32, titleId)
			.apply(new ViewBuilder.ViewInitializer<TextView>() {
				@Override
				public void configure(TextView view)
				{
					Context context = view.getContext();

					view.setTextColor(ColorUtils.getColor(context, ColorRes.textSecondary));
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizeSecondary));
					ViewStyles.setRtlTextDirection(view);
					TextViewUtils.applyDefaultTypeface(view);
				}
			})
			.build();

		// 16dp tall with wrap-content width; its button drawable is replaced by a tinted one from
		// ThemeDrawables.
		final CheckBox checkBox = new ViewBuilder<CheckBox>(new CheckBox(ctx), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(ctx, 16)))
			.setId(checkBoxId)
			.padding(TypedValue.COMPLEX_UNIT_DIP, 2)
			.setGravity(8)
			.setGravity(144)
			.apply(new ViewBuilder.ViewInitializer<CheckBox>() {
				@Override
				public void configure(CheckBox checkBox)
				{
					checkBox.setButtonDrawable(ThemeDrawables.getTintedDrawable(checkBox.getContext()));
				}
			})
			.build();

		// Add order is also drawing order, so the checkbox, added last, draws above any sibling it
		// overlaps.
		container.addView(leftIcon);
		container.addView(titleView);
		container.addView(subtitleView);
		container.addView(checkBox);
		return container;
	}

	/**
	 * A horizontal LinearLayout, the default orientation, with 16dp padding and the row
	 * background, holding a weighted DrawableTextView under actionId followed by a checkbox under
	 * checkBoxId.
	 */
	public static View buildTextWithCheckItem(Context ctx)
	{
		LinearLayout container = new ViewBuilder<LinearLayout>(new LinearLayout(ctx), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
			.setPaddingAll(ViewUtils.dpToPx(ctx, 16))
			.setBackground(ActivityUtils.getDrawable(ctx, DrawableRes.rowBackground))
			.build();

		// Zero width with weight 1 gives the text all the width the checkbox leaves free, so long
		// text cannot push the checkbox off the row; its 16dp vertical padding adds to the
		// container's 16dp.
		DrawableTextView textView = new ViewBuilder<DrawableTextView>(new DrawableTextView(ctx), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)).setId(actionId)
			.setPaddingVertical(ViewUtils.dpToPx(ctx, 16))
			.setWeight(1)
			.apply(new ViewBuilder.ViewInitializer<DrawableTextView>() {
				@Override
				public void configure(DrawableTextView view)
				{
					Context context = view.getContext();

					view.setTextColor(ColorUtils.getColor(context, ColorRes.textPrimary));
					view.setGravity(Gravity.CENTER_VERTICAL);
					view.setDrawableTint(ColorUtils.getColor(view.getContext(), ColorRes.iconTint));
					view.setCompoundDrawablePadding(ViewUtils.dpToPx(view.getContext(), 16));
					view.setDrawableSize(ViewUtils.dpToPx(view.getContext(),20), ViewUtils.dpToPx(view.getContext(), 20));
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizePrimary));
					ViewStyles.setSingleLineFading(view);
					ViewStyles.setRtlTextDirection(view);
				}
			})
			.build();
		// Same 16dp height and tinted ThemeDrawables button as the icon-with-check row's checkbox,
		// without that one's setGravity calls.
		final CheckBox checkBox = new ViewBuilder<CheckBox>(new CheckBox(ctx), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(ctx, 16)))
			.setId(checkBoxId)
			.padding(TypedValue.COMPLEX_UNIT_DIP, 2)
			.apply(new ViewBuilder.ViewInitializer<CheckBox>() {

				@Override
				public void configure(CheckBox view)
				{
					view.setButtonDrawable(ThemeDrawables.getTintedDrawable(view.getContext()));
				}

			})
			.build();

		container.addView(textView);
		container.addView(checkBox);

		return container;
	}

	/**
	 * One TextView under titleId with 16dp padding and the row background; createItemView falls
	 * back to it.
	 */
	public static View buildSimpleTextItem(Context ctx)
	{
		View textView = new ViewBuilder<TextView>(new TextView(ctx), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
			.setPadding(ViewUtils.dpToPx(ctx, 16))
			.setId(titleId)
			.setBackground(ActivityUtils.getDrawable(ctx, DrawableRes.rowBackground))
			.apply(new ViewBuilder.ViewInitializer<TextView>() {
				@Override
				public void configure(TextView view)
				{
					Context context = view.getContext();
					view.setTextColor(ColorUtils.getColor(context, ColorRes.textPrimary));
					view.setGravity(Gravity.CENTER_VERTICAL);
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizePrimary));
					ViewStyles.setSingleLineFading(view);
					ViewStyles.setRtlTextDirection(view);
					TextViewUtils.applyDefaultTypeface(view);
				}
			})
			.build();
		return textView;
	}



	/**
	 * Returns a new row with no data bound. Any code not listed, including 0 and every positive
	 * value, gets the plain text row exactly like -1.
	 */
	public static View createItemView(Context context, int viewType)
	{
		switch (viewType)
		{
			case -7: // text with checkbox
				return buildTextWithCheckItem(context);
			case -6: // icon, two lines and checkbox
				return buildIconWithCheckItem(context);
			case -5: // centered icon
				return buildIconItem(context);
			case -3: // two lines without icon
			case -4: // two lines with icon
				// -3 and -4 share one builder and differ only in hasIcon: -4 yields the
				// RelativeLayout variant with the stretched icon, -3 the vertical LinearLayout.
				return buildDoubleLineItem(context, viewType == -4);
			case -2: // text with compound icon
				return buildCheckableTextItem(context);
			case -1: // Text
			default: //Text
				return buildSimpleTextItem(context);
		}
	}
}
