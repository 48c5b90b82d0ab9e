/*
 * Builds, in code, a row for editing a name: a text field that takes the free width, a secondary
 * text label, and delete, save and cancel buttons, all coloured from theme attributes. Every child
 * is created and added once by initViews, which every constructor reaches through the
 * three-argument one. The row sets no listeners itself, so callers use the static ids to find the
 * children, such as the inner EditText, and attach their own handlers.
 */
package unnamed;

import app.resources.ids.R;
import builder.ViewBuilder;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import com.valmeno.support.utils.ViewUtils;

public class InputRowView extends BlurLayout {
    /**
     * The ids are generated once when the class loads and are shared by every instance, so lookups
     * must be made within a given row.
     */
    public static final int editTextId = ViewUtils.generateViewId();
    public static final int titleViewId = ViewUtils.generateViewId();
    public static final int saveButtonId = ViewUtils.generateViewId();
    public static final int deleteButtonId = ViewUtils.generateViewId();
    public static final int cancelButtonId = ViewUtils.generateViewId();

    public InputRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        Context context = getContext();
        // 16 dp of horizontal padding on both sides and none vertically; the children are centred
        // vertically.
        setPadding(ViewUtils.dpToPx(context, 16.0F), 0, ViewUtils.dpToPx(context, 16.0F), 0);
        setGravity(Gravity.CENTER_VERTICAL);

        // Width 0 with weight 1 lets the field fill whatever width the label and the fixed-size
        // buttons leave.
        EditTextField editField = (EditTextField) new ViewBuilder<>(
                new EditTextField(context),
                new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        )
                .setLayoutWeight(1.0F)
                .setBackgroundDrawable(ResourceUtils.getDrawable(context, R.drawable.md_dark_bg_invert_h))
                .setPaddingVertical(ViewUtils.dpToPx(context, 8.0F))
                .setPaddingHorizontal(ViewUtils.dpToPx(context, 4.0F))
                .applyTo(v -> {
                    EditText editText = (EditText) v.getEditText();
                    editText.setHint(R.string.name);
                    // Autofill is turned off where the platform supports the call (API 26 and up).
                    // Select-all on focus lets typing replace the current name at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    editText.setSelectAllOnFocus(true);
                    // The text uses the background colour attribute because the field is drawn on
                    // the inverted background drawable set above.
                    editText.setTextColor(ColorUtils2.resolveColor(context, R.attr.attr_bg));
                    editText.setHintTextColor(ColorUtils2.resolveColor(context, R.attr.attr_text_secondary));
                    editText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            ThemeDrawables.getIconSize(context)
                    );
                })
                .getView();
        // The id goes on the inner EditText, not on the wrapper, so a lookup with editTextId
        // returns the editable view.
        editField.getEditText().setId(editTextId);

        TextView titleView = (TextView) new ViewBuilder<>(
                new TextView(context),
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        )
                .setId(titleViewId)
                .setPaddingAll(ViewUtils.dpToPx(context, 4.0F))
                .applyTo(v -> {
                    TextView textView = (TextView) v;
                    textView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            ThemeDrawables.getItemPadding(context)
                    );
                    textView.setTextColor(ColorUtils2.resolveColor(context, R.attr.attr_text_secondary));
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                })
                .getView();

        // The 20 dp dimension is the icon area of each button; the width and the height add 16 dp
        // of padding on each side of the icon.
        int padding = ResourceUtils.getDimen(context, R.dimen.md_dimen_16dp);
        int radius = ResourceUtils.getDimen(context, R.dimen.md_dimen_20dp) + 2 * padding;

        // The three buttons share their size, ripple background, padding and tint. Each one is
        // clickable and focusable and has a content description for accessibility.
        ImageView deleteButton = (ImageView) new ViewBuilder<>(
                new ImageView(context),
                new LinearLayout.LayoutParams(radius, radius)
        )
                .setId(deleteButtonId)
                .setBackgroundDrawable(ResourceUtils.getDrawable(context, R.drawable.md_dark_bg_ripple_h))
                .setPaddingAll(padding)
                .applyTo(v -> {
                    ImageView imageView = (ImageView) v;
                    imageView.setClickable(true);
                    imageView.setFocusable(true);
                    imageView.setContentDescription(context.getString(R.string.del));
                    imageView.setImageDrawable(SkinDrawables.getDrawable(
                            context,
                            R.drawable.md_outline_close_24,
                            R.string.md_outline_close_20
                    ));
                    imageView.setColorFilter(ColorUtils2.resolveColor(context, R.attr.attr_text));
                })
                .getView();

        ImageView saveButton = (ImageView) new ViewBuilder<>(
                new ImageView(context),
                new LinearLayout.LayoutParams(radius, radius)
        )
                .setId(saveButtonId)
                .setBackgroundDrawable(ResourceUtils.getDrawable(context, R.drawable.md_dark_bg_ripple_h))
                .setPaddingAll(padding)
                .applyTo(v -> {
                    ImageView imageView = (ImageView) v;
                    imageView.setClickable(true);
                    imageView.setFocusable(true);
                    imageView.setContentDescription(context.getString(R.string.save));
                    imageView.setImageDrawable(SkinDrawables.getDrawable(
                            context,
                            R.drawable.ic_save,
                            R.string.save_icon
                    ));
                    imageView.setColorFilter(ColorUtils2.resolveColor(context, R.attr.attr_text));
                })
                .getView();

        ImageView cancelButton = (ImageView) new ViewBuilder<>(
                new ImageView(context),
                new LinearLayout.LayoutParams(radius, radius)
        )
                .setId(cancelButtonId)
                .setBackgroundDrawable(ResourceUtils.getDrawable(context, R.drawable.md_dark_bg_ripple_h))
                .setPaddingAll(padding)
                .applyTo(v -> {
                    ImageView imageView = (ImageView) v;
                    imageView.setClickable(true);
                    imageView.setFocusable(true);
                    imageView.setContentDescription(context.getString(android.R.string.cancel));
                    imageView.setImageDrawable(SkinDrawables.getDrawable(
                            context,
                            R.drawable.ic_cancel,
                            R.string.md_deny
                    ));
                    imageView.setColorFilter(ColorUtils2.resolveColor(context, R.attr.attr_text));
                })
                .getView();

        // Children are added in row order: field, label, delete, save, cancel.
        addView(editField);
        addView(titleView);
        addView(deleteButton);
        addView(saveButton);
        addView(cancelButton);
    }

    /**
     * Chains to the three-argument constructor with a default style of 0, so initViews runs
     * exactly once.
     */
    public InputRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputRowView(Context context) {
        this(context, null);
    }
}
