/*
 * Provides static view helpers: dp, sp and px conversion, screen and status-bar measurement, color
 * math, focus and key handling, small animations, EditText end icons, and reflection tweaks to
 * framework internals. Most methods stand alone and return early on a null view. Several build on
 * each other: isTablet uses getScreenDiagonalInches, focusItemAt uses focusForAccessibility and
 * AttachFocusListener, and addClearIcon and addPasswordToggle place icons through setEndDrawable.
 * The one shared state is VIEW_ID. wrapInScrollContainer stamps it on each container it builds,
 * and findScrollContainer looks it up. Some screen helpers cast their context straight to
 * Activity, so they need an Activity context.
 */
package unnamed;

import app.resources.ids.DrawableIds;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.valmeno.support.utils.FragmentUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import app.skin.SkinDrawables;
import com.valmeno.support.utils.DrawableUtils;
import ui.ThemeDrawables;

public abstract class ViewUtils {
   /**
    * Generated once when the class loads and shared by every container that wrapInScrollContainer
    * builds, which is how findScrollContainer finds one again. Because all those containers carry
    * this same ID, a findViewById lookup returns whichever one it meets first in the hierarchy.
    */
   public static final int VIEW_ID = generateViewId();

   /**
    * Checks if the RecyclerView is currently running item animations.
    *
    * @param recyclerView the RecyclerView to check (null safe)
    * @return true if animations are in progress, false otherwise
    */
   public static boolean isItemAnimating(RecyclerView recyclerView) {
      if (recyclerView == null) return false;
      RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
      // A RecyclerView with no ItemAnimator set counts as not animating, the same as a null view.
      return itemAnimator != null && itemAnimator.isRunning();
   }

   /**
    * Determines whether the app is running on a tablet based on screen size and density.
    * A device is considered a tablet if it's classified as LARGE or XLARGE screen layout,
    * and the physical screen diagonal is at least 7 inches.
    *
    * @param context the activity context
    * @return true if the device is a tablet, false otherwise
    */
   public static boolean isTablet(Context context) {
      // Get the current screen layout configuration
      int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

      // Check if the layout size is LARGE or XLARGE
      if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
         // Reached only for large and xlarge layouts. The inch check then needs an Activity
         // context, because getScreenDiagonalInches casts it; smaller layouts return false before
         // any cast happens.
         return getScreenDiagonalInches(context) >= 7.0;
      }

      // Not a large screen layout
      return false;
   }

   /**
    * Applies a color tint to the drawable of an ImageView.
    *
    * @param imageView the ImageView whose drawable will be tinted (null safe)
    * @param color     the color to apply (e.g., Color.RED or resolved color int)
    */
   public static void tintImage(ImageView imageView, int color) {
      // Skip if the view is null
      if (imageView == null) return;

      // Get the current drawable from the ImageView
      Drawable drawable = imageView.getDrawable();
      if (drawable == null) return;

      // Mutate the drawable so that it doesn't affect other instances
      drawable = drawable.mutate();
      // SRC_IN keeps the drawable's own alpha and replaces its colors with the given one, so the
      // transparent parts of an icon stay transparent and only its shape takes the color.
      drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

      // Set the tinted drawable back to the ImageView
      imageView.setImageDrawable(drawable);
   }

   /**
    * Blends the RGB channels of two colors using the specified ratio.
    * The result is always fully opaque.
    *
    * @param colorA first color
    * @param colorB second color
    * @param ratio  how much of colorA to include (0.0 - 1.0); 1 - ratio is applied to colorB
    * @return the blended opaque color as ARGB int
    */
   public static int blendColors(int colorA, int colorB, float ratio) {
      // Invert the ratio for the second color
      float inverseRatio = 1f - ratio;

      // Extract RGB channels
      int rA = (colorA >> 16) & 0xFF, gA = (colorA >> 8) & 0xFF, bA = colorA & 0xFF;
      // Both alpha bytes are dropped; only bits 0 to 23 are read. Example: red 0xFF0000 and blue
      // 0x0000FF at ratio 0.25 give r = (int)(255 * 0.25) = 63 and b = (int)(255 * 0.75) = 191, so
      // the result is 0xFF3F00BF. The cast truncates rather than rounds.
      int rB = (colorB >> 16) & 0xFF, gB = (colorB >> 8) & 0xFF, bB = colorB & 0xFF;

      // Blend each channel
      int r = (int) ((rA * ratio) + (rB * inverseRatio)) & 0xFF;
      // Ratios outside 0 to 1 are not clamped, and the & 0xFF keeps only the low byte. For
      // example, channel 255 blended with 0 at ratio 2 yields 510 & 0xFF = 254.
      int g = (int) ((gA * ratio) + (gB * inverseRatio)) & 0xFF;
      int b = (int) ((bA * ratio) + (bB * inverseRatio)) & 0xFF;

      // Merge back into an opaque ARGB int
      return 0xFF000000 | (r << 16) | (g << 8) | b;
   }

   /**
    * Converts pixel dimension to density independent pixel value.
    *
    * @param context Context to get resources and device specific display metrics
    * @param px      A value in px (Pixels) unit
    * @return A int value to represent dp equivalent of px (Pixels) specified
    */
   public static int pxToDp(Context context, float px) {
      // Return 0 if px is zero to avoid unnecessary calculations
      if (px == 0) return 0;

      // Calculate dp from px using device's display density
      return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
   }

   /**
    * Adjusts the alpha (transparency) of an ARGB color while keeping RGB values unchanged.
    * <p>
    * If the alpha is fully opaque (255), it will be reduced slightly; otherwise, it will be increased.
    *
    * @param argb Original color in ARGB format (e.g., 0xAARRGGBB).
    * @return A new color with adjusted alpha value, same RGB.
    */
   public static int nudgeAlpha(int argb) {
      // Extract the current alpha channel and normalize to [0, 255]
      int alpha = (argb >> 24) & 0xFF;

      // Adjust alpha slightly: decrease if fully opaque, otherwise increase
      if (alpha < 255) {
         // Example: 0x80112233 becomes 0x81112233. Alpha is at most 254 here, so adding one never
         // wraps past 255.
         alpha += 1;
      } else {
         // Only fully opaque colors go down, so 0xFF112233 becomes 0xFE112233. The returned alpha
         // therefore always differs from the input alpha by exactly one.
         alpha -= 1;
      }

      // Recombine: new alpha + original RGB (with top byte zeroed)
      return (argb & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
   }

   /**
    * Accesses the private `t` field inside ViewPager2 using reflection,
    * retrieves its RecyclerView, and multiplies the RecyclerView's
    * integer field `h0` by 4.
    * <p>
    * WARNING: This is a fragile hack that relies on internal AndroidX implementation
    * and may break on future versions of the library.
    *
    * @param pager ViewPager2 instance
    */
   public static void increaseFlingVelocity(ViewPager2 pager) {
      // Each call multiplies the current value again, so calling this twice on the same pager
      // scales it by 16, not 4. Any failure along the way, such as a null pager, a missing field
      // or a non-Integer value, is caught before the set and leaves the value untouched.
      try {
         // Access the field "mRecyclerView" within ViewPager2
         Field t = ViewPager2.class.getDeclaredField("mRecyclerView");
         t.setAccessible(true); // Allow access to private field

         // Retrieve the RecyclerView instance held by ViewPager2
         RecyclerView recyclerView = (RecyclerView) t.get(pager);

         // Access the private field "mTouchSlop" inside the RecyclerView instance
         Field hZero = RecyclerView.class.getDeclaredField("mTouchSlop");
         hZero.setAccessible(true); // Allow access to private field

         // Multiply the field value by 4
         hZero.set(recyclerView, 4 * (Integer) hZero.get(recyclerView));
      } catch (Exception ignored) {
         // Silently ignore errors (in case field names or types change)
      }
   }

   /**
    * Helps accessibility-focus a view by requesting regular focus
    * and then performing an ACCESSIBILITY_FOCUS action.
    * <p>
    * Ensures the view is already attached and actually visible to the user.
    *
    * @param view The view to be accessibility-focused.
    */
   public static void focusForAccessibility(View view) {
      // Make sure the view is attached to a window and is visible
      if (view != null && view.isAttachedToWindow() && view.isShown()) {

         // Request input focus (used as an intermediate step for accessibility focus)
         view.requestFocus();

         // Perform ACCESSIBILITY_FOCUS action
         view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
      }
   }

   /**
    * Focuses the item at position 0 in the RecyclerView.
    *
    * @param recyclerView The RecyclerView to focus.
    */
   public static void focusFirstItem(RecyclerView recyclerView) {
      // Behaves like focusItemAt: if the first item has no bound view yet, focus waits until a
      // matching child attaches.
      focusItemAt(recyclerView, 0);
   }

   /**
    * Attempts to accessibility-focus an item in the RecyclerView at the specified position.
    * If the item view isn't available yet, it waits until a matching child gets attached.
    *
    * @param recyclerView the RecyclerView instance (can be null)
    * @param position     the item position to focus
    */
   public static void focusItemAt(RecyclerView recyclerView, int position) {
      // Avoid null reference
      if (recyclerView == null) return;

      // Use WeakReference to avoid memory leaks
      WeakReference<RecyclerView> recyclerRef = new WeakReference<>(recyclerView);

      // Run after pending layout work
      recyclerView.post(() -> {
         // The view may have been collected or detached between posting and running. Either case
         // drops the request without retrying.
         RecyclerView rv = recyclerRef.get();
         if (rv == null || !rv.isAttachedToWindow()) return;

         // Try to get ViewHolder at position
         RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
         // When no holder comes back for the position, target stays null and the code takes the
         // waiting branch instead of failing.
         View target = holder != null ? holder.itemView : null;

         // The fallback hands the same weak reference and position to an AttachFocusListener. Its
         // check also accepts a lone child, so focus can land on a single attached item even if
         // its position differs.
         if (target != null) {
            // ViewHolder is bound, try to focus immediately
            focusForAccessibility(target);
         } else {
            // ViewHolder is not available yet — wait until it gets attached
            rv.addOnChildAttachStateChangeListener(new AttachFocusListener(recyclerRef, position));
         }
      });
   }

   /**
    * Scrolls the content of a container (like RecyclerView or ScrollView)
    * back to the top.
    *
    * @param root The root view that might contain a scrollable component.
    */
   public static void scrollToTop(View root) {
      if (root == null) return;

      // Try to scroll RecyclerView first
      RecyclerView recycler = findFirstOfType(root, RecyclerView.class);
      // The RecyclerView search covers the whole tree before any ScrollView is looked for. So a
      // RecyclerView nested inside a ScrollView is chosen over that outer ScrollView.
      if (recycler != null) {
         recycler.smoothScrollToPosition(0);  // Move to the first position
         return;
      }

      // If no RecyclerView, try ScrollView
      ScrollView scroll = findFirstOfType(root, ScrollView.class);
      if (scroll != null) {
         scroll.smoothScrollTo(0, 0); // Animate scroll to top
      }
   }

   /**
    * Sets the background drawable of the given view in a backward-compatible way.
    *
    * @param view     The target view whose background should be updated.
    * @param drawable The drawable to set as the view's background.
    */
   public static void setBackgroundCompat(View view, Drawable drawable) {
      if (view == null) return;
      // Delegate the background setting to ViewAnimator to handle compatibility
      ViewAnimator.setBackgroundDrawable(view, drawable);
   }

   /**
    * Adds a clear icon to the end (or start, if RTL) of the given EditText.
    * The icon will be displayed only when the EditText is not empty.
    * Tapping the icon clears the text.
    *
    * @param editText      The target EditText to add the clear icon to.
    * @param clearDrawable The drawable to use as the clear icon.
    */
   public static void addClearIcon(final EditText editText, Drawable clearDrawable) {
      if (editText == null || clearDrawable == null) return;

      final Context context = editText.getContext();

      // Set drawable size
      clearDrawable.setBounds(0, 0, dpToPx(context, 18), dpToPx(context, 18));

      // The direction is read once here. Both listeners keep using this value, and the drawable
      // slot it selects, even if the layout direction changes later.
      final boolean isRtl = DeviceUtils.isRtl(context);

      // Listen to text changes to show/hide the clear icon dynamically
      editText.addTextChangedListener(new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Not used
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Not used
         }

         // Runs only on later edits. Text already present when the icon is added does not show the
         // icon until the text changes. Slot 0 is left and slot 2 is right, in the left, top,
         // right, bottom order that getCompoundDrawables returns.
         @Override
         public void afterTextChanged(Editable s) {
            // Get current compound drawables
            Drawable[] drawables = editText.getCompoundDrawables();

            // Check whether the left or right drawable is "null" state
            boolean drawableInStateNull = isRtl ? drawables[0] == null : drawables[2] == null;

            // If the current null state matches the desired state, skip update
            boolean desiredToBeNull = s.length() <= 0;
            // Skipping when the slot already matches avoids resetting the compound drawables on
            // every keystroke. Example: typing a second character finds the icon present and a
            // length of 2, so nothing is set.
            if (drawableInStateNull == desiredToBeNull) return;

            // Update the compound drawable only if changed
            setEndDrawableCompat(editText, desiredToBeNull ? null : clearDrawable, isRtl);
         }
      });

      // Handle touch for clearing the text
      editText.setOnTouchListener(new View.OnTouchListener() {
         // Remembers whether the current gesture began on the icon. The value carries from
         // ACTION_DOWN through any moves to ACTION_UP, and every new DOWN overwrites it.
         public boolean isItDown = false;  // Tracks whether the icon was pressed

         // Returning true consumes the event, so touches that start on the icon never reach the
         // EditText's own touch handling. Other touches return false and edit normally. This
         // replaces any earlier touch listener, so combining this with addPasswordToggle leaves
         // only the one installed last handling touches.
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               // An empty field never counts as an icon press, because the icon is hidden then.
               isItDown = editText.getText().length() > 0;

               if (isItDown) {
                  // The compound padding covers the end drawable plus its padding. Example: in a
                  // 600 px wide field with 60 px of right compound padding, a DOWN at x 540 or
                  // more counts as a press in LTR.
                  if (isRtl) {
                     // For RTL layout, check if the touch is on the left drawable
                     isItDown = event.getX() <= ((EditText) v).getCompoundPaddingLeft();
                  } else {
                     // For LTR layout, check if the touch is on the right drawable
                     isItDown = event.getX() >= (v.getMeasuredWidth() - ((EditText) v).getCompoundPaddingRight());
                  }
               }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
               // Clear the text only if the down event was on the icon and finger lifted up
               if (isItDown) {
                  // Clearing fires the TextWatcher above, which finds the length at 0 and removes
                  // the icon again.
                  editText.setText("");
               }
            }

            // Return consumed status (true if we handled it)
            return isItDown;
         }
      });
   }

   /**
    * Sets the given drawable as the end drawable (right or left, depending on RTL).
    * Keeps existing drawables for the other positions intact.
    *
    * @param editText The EditText to modify.
    * @param drawable The drawable to set as the end icon.
    * @param isRtl    Whether the layout direction is right-to-left.
    */
   public static void setEndDrawable(EditText editText, Drawable drawable, boolean isRtl) {
      // Slots are absolute sides, not start and end, which is why the caller passes isRtl
      // explicitly. setCompoundDrawables uses each drawable's existing bounds, so a new drawable
      // needs its bounds set first, as addClearIcon and addPasswordToggle do.
      Drawable[] drawables = editText.getCompoundDrawables();

      if (isRtl) {
         // Set the new drawable on the left, preserve the rest
         editText.setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
      } else {
         // Set the new drawable on the right, preserve the rest
         editText.setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
      }
   }

   /**
    * Adds a password visibility toggle (eye icon) to the end of the given EditText.
    * This toggles the input type between visible and hidden password mode
    * when the toggle icon is clicked.
    *
    * @param editText The target EditText to apply the password toggle.
    */
   public static void addPasswordToggle(final EditText editText) {
      if (editText == null) return;

      final Context context = editText.getContext();

      // Load the "visible" and "invisible" icons (to be toggled on click)
      final Drawable eyeExposed = SkinDrawables.getDrawable(context, DrawableIds.eyeExposed, ResourceIds7.eyeExposedAlt);
      final Drawable eyeHidden = SkinDrawables.getDrawable(context, DrawableIds.eyeHidden, ResourceIds7.eyeHiddenAlt);

      // Set the icon size
      final int size = dpToPx(context, 22);
      // setCompoundDrawables draws with these bounds, so both icons share the same 22 dp square;
      // at density 3 that is 66 px. Sharing one size keeps the hit area the same when the icon
      // swaps.
      eyeExposed.setBounds(0, 0, size, size);
      eyeHidden.setBounds(0, 0, size, size);

      // Apply tint from a theme color
      int iconTint = ColorUtils2.getAttrColor(context, ThemeAttrs.iconColor);
      DrawableUtils.setTint(eyeExposed, iconTint);
      DrawableUtils.setTint(eyeHidden, iconTint);

      // Determine layout direction
      final boolean isRtl = DeviceUtils.isRtl(context);

      // Set the initial icon based on current input type
      boolean initiallyVisible = (editText.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
      // Unlike the clear icon, this icon is placed right away and stays visible even while the
      // field is empty.
      setEndDrawable(editText, initiallyVisible ? eyeExposed : eyeHidden, isRtl);

      // Handle click on the toggle icon
      editText.setOnTouchListener(new View.OnTouchListener() {
         // Records whether the gesture began over the icon. There is no empty-text check, unlike
         // addClearIcon, so the toggle also works on an empty field.
         public boolean isItDown = false;

         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // The hit test matches addClearIcon's: the left compound padding in RTL, the right
            // compound padding in LTR.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               // Record if the user touched inside the icon bounds

               if (isRtl) {
                  // RTL: icon is on the left
                  isItDown = event.getX() <= ((EditText) v).getCompoundPaddingLeft();
               } else {
                  // LTR: icon is on the right
                  isItDown = event.getX() >= (v.getMeasuredWidth() - ((EditText) v).getCompoundPaddingRight());
               }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
               // Toggle only if the press started inside icon
               if (isItDown) {
                  // The selection is saved before the input type changes because setInputType can
                  // move the cursor. It is put back after the icon swap.
                  int selection = editText.getSelectionStart();
                  int inputType = editText.getInputType();

                  // The visible check needs every bit of TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                  // (0x90). Plain password (0x80) shares one of those bits, so only the full-mask
                  // compare tells the two apart.
                  boolean isVisible = (inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                  // Example: text class plus password is 0x81. It is not visible, so it becomes
                  // (0x81 & ~0x80) | 0x90 = 0x91, and the next tap turns 0x91 into (0x91 & ~0x90)
                  // | 0x80 = 0x81 again. & binds tighter than |, so the clear happens before the
                  // set.
                  if (isVisible) {
                     editText.setInputType(inputType & ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                  } else {
                     editText.setInputType(inputType & ~InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                  }

                  // Change the icon to match the new state
                  Drawable next = isVisible ? eyeHidden : eyeExposed;
                  setEndDrawableCompat(editText, next, isRtl);

                  // Restore cursor position
                  editText.setSelection(selection);
               }
            }

            // True for every event of a gesture that began on the icon, so those events never
            // reach the EditText itself. Other touches fall through to normal editing.
            return isItDown;
         }
      });
   }

   /**
    * Applies the same color filter to all provided ImageViews.
    * Ignores null entries.
    *
    * @param color      The color to apply as a filter.
    * @param imageViews One or more ImageViews to tint. Can be null entries.
    */
   public static void tintImages(int color, ImageView... imageViews) {
      // ImageView.setColorFilter(int) filters at the view level with SRC_ATOP and leaves the
      // drawable untouched. By contrast, tintImage filters a mutated copy of the drawable with
      // SRC_IN.
      for (ImageView imageView : imageViews) {
         if (imageView != null) {
            imageView.setColorFilter(color);
         }
      }
   }

   /**
    * Applies symmetric padding to the given view:
    * the same padding to left and right, and the same padding to top and bottom.
    *
    * @param view         The target view to apply padding to.
    * @param paddingAsDp  Padding in pixels for left and right.
    * @param paddingAsDp1 Padding in pixels for top and bottom.
    */
   public static void setSymmetricPadding(View view, int paddingAsDp, int paddingAsDp1) {
      if (view == null) return;
      // Values are passed to setPadding as pixels with no conversion. Callers holding dp must
      // convert first, e.g. dpToPx(context, 8) for 8 dp.
      view.setPadding(
        paddingAsDp, paddingAsDp1,
        paddingAsDp, paddingAsDp1
      );
   }

   /**
    * Sets individual padding for the view through ViewAnimator.
    *
    * @param view   target view (nullable-safe)
    * @param left   left padding
    * @param top    top padding
    * @param right  right padding
    * @param bottom bottom padding
    */
   public static void setPaddings(View view, int left, int top, int right, int bottom) {
      if (view == null) return;

      ViewAnimator.setPaddingValues(view, left, top, right, bottom);
   }

   /**
    * Sets the scrollbar thumb drawable for both horizontal and vertical scrolling.
    * <p>
    * Supports API 29+ natively. For lower API levels, uses reflection to modify the
    * internal scroll cache (may break in future Android versions).
    *
    * @param view     The view whose scrollbar thumb should be customized.
    * @param drawable The drawable to use as the scrollbar thumb.
    */
   public static void setScrollbarThumb(View view, Drawable drawable) {
      // Q is API 29. From there the public setters cover both axes.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         // API 29+: Use the native method to set both scrollbar thumbs
         view.setHorizontalScrollbarThumbDrawable(drawable);
         view.setVerticalScrollbarThumbDrawable(drawable);
      } else {
         // On older versions the drawable goes through the view's private scroll cache by
         // reflection. If that field is still null, calling getClass on it throws, and the catch
         // leaves the scrollbars unchanged, as it does when any field or method name is missing.
         try {
            // Access the "mScrollCache" field from the view (internal scrollbar storage)
            Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
            scrollCacheField.setAccessible(true);
            Object scrollCache = scrollCacheField.get(view);

            // Access the internal scroll bar object inside the cache ("scrollBar")
            Field internalScrollBarField = scrollCache.getClass().getDeclaredField("scrollBar");
            internalScrollBarField.setAccessible(true);
            Object scrollBar = internalScrollBarField.get(scrollCache);

            // Invoke setVerticalThumbDrawable(drawable)
            Method setVerticalThumbDrawable = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            setVerticalThumbDrawable.setAccessible(true);
            setVerticalThumbDrawable.invoke(scrollBar, drawable);

            // Invoke setHorizontalThumbDrawable(drawable)
            Method setHorizontalThumbDrawable = scrollBar.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
            setHorizontalThumbDrawable.setAccessible(true);
            setHorizontalThumbDrawable.invoke(scrollBar, drawable);
         } catch (Exception ignored) {
            // Reflection failed: silently ignore (non-critical feature)
         }
      }
   }

   /**
    * Scrolls the given RecyclerView to a specific position and briefly
    * highlights the target item using a "shake" animation.
    *
    * @param recycler The RecyclerView to scroll and animate.
    * @param position The position of the item to scroll to and highlight.
    */
   public static void scrollToAndHighlight(RecyclerView recycler, int position) {
      if (recycler == null) return;

      // Use WeakReference to prevent memory leaks from long-lived lambdas
      final WeakReference<RecyclerView> weakRef = new WeakReference<>(recycler);

      // Post to ensure scrolling starts after layout passes
      recycler.post(() -> {
         // Each posted block reads the weak reference again, because the view may be gone by the
         // time the block runs.
         RecyclerView rv = weakRef.get();
         if (rv == null) return;

         // Scroll logic depending on LayoutManager type
         RecyclerView.LayoutManager lm = rv.getLayoutManager();

         if (lm instanceof LinearLayoutManager) {
            // For LinearLayoutManager: scroll to the item with an offset of 20
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 20);
         } else {
            // Otherwise scroll to the position directly
            rv.scrollToPosition(position);
         }

         // Once scrolled, post again to apply shake animation after position is stable
         rv.post(() -> {
            // This second post queues behind the first, so layout work triggered by the scroll has
            // a chance to run first. If no holder comes back for the position even then, there is
            // no shake and no retry.
            RecyclerView rvAgain = weakRef.get();
            if (rvAgain == null) return;

            // Get the ViewHolder of the target position
            RecyclerView.ViewHolder holder = rvAgain.findViewHolderForAdapterPosition(position);
            if (holder != null) {
               // Apply shake animation to the item
               shakeView(holder.itemView);
            }
         });
      });
   }

   /**
    * Applies a horizontal shake animation to the given view.
    * <p>
    * The view moves 24dp to the side and back, three times in total.
    *
    * @param target The view to animate.
    */
   public static void shakeView(View target) {
      // The peak offset is dpToPx of 24, rounded to a whole pixel, e.g. 72 px at density 3.
      if (target == null) return;

      // Animate translationX to simulate horizontal shake
      ObjectAnimator animator = ObjectAnimator.ofFloat(
        target,
        "translationX",
        0f,
        dpToPx(target.getContext(), 24f), // Shake distance
        0f
      );

      // A repeat count of 2 means three runs in total, each 280 ms, about 840 ms overall. RESTART
      // jumps back to 0 each time, which equals the end value, so there is no visible jump between
      // runs.
      animator.setRepeatCount(2);                      // Number of repeats
      animator.setRepeatMode(ObjectAnimator.RESTART);  // Restart each repeat from the beginning
      animator.setDuration(280);                       // Duration of one shake cycle
      animator.setInterpolator(ThemeDrawables.createEaseInterpolator());

      animator.start();
   }

   /**
    * Converts scaled pixel (sp) to pixel (px) based on device font scaling.
    *
    * @param context used to retrieve display metrics
    * @param spValue font size in sp
    * @return font size in pixels (int)
    */
   public static int spToPx(Context context, float spValue) {
      // A zero size returns 0 before the context is touched.
      if (spValue == 0) return 0;
      // scaledDensity includes the user's font scale. Example: 14 sp at density 2 with font scale
      // 1.3 is 14 * 2.6 + 0.5 = 36.9, truncated to 36.
      return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
   }

   /**
    * Sets the window background on the view and optionally wraps it inside a
    * NestedScrollContainer that gets an ID so it can be later found by findScrollContainer().
    * <p>
    * If nestedWrap is false, just sets the background and returns the original view (no wrapping).
    *
    * @param fragment     The Fragment this view belongs to.
    * @param view         The view to wrap.
    * @param nestedWrap   Whether to wrap the view inside a NestedScrollContainer.
    * @return The wrapping container or the original view if wrap flag is false.
    */
   public static View wrapInScrollContainer(Fragment fragment, View view, boolean nestedWrap) {
      Context context = fragment.requireContext();

      // Set window background to prevent transparent backgrounds
      view.setBackgroundResource(getWindowBackgroundId(context));

      // The background is applied in both branches, so even an unwrapped view gets the theme's
      // window background. If the theme gives no resource, getWindowBackgroundId returns 0, and
      // setBackgroundResource(0) clears any existing background.
      if (!nestedWrap) {
         return view;
      }

      // Wrap the view in a NestedScrollContainer
      NestedScrollContainer container = new NestedScrollContainer(context);
      // The container fills its parent in both directions.
      container.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      ));

      // Assign the shared ID for later retrieval (e.g. by findScrollContainer)
      container.setId(VIEW_ID);

      // Attach and configure
      container.attachTo(fragment, view);
      container.setEdgeSize(-2);
      // The threshold is 200 dp converted to pixels, e.g. 600 px at density 3.
      container.setScrollThresholdSize(dpToPx(context, 200));

      return container;
   }

   /**
    * Sets a drawable on the end of the EditText's compound drawables.
    * If isRtl is true, drawable is set on the start (left), otherwise on the end (right).
    * Other drawables remain unchanged.
    *
    * @param editText The EditText to modify.
    * @param drawable The drawable to set (or null to clear).
    * @param isRtl    Whether the layout is RTL (right-to-left).
    */
   public static void setEndDrawableCompat(EditText editText, Drawable drawable, boolean isRtl) {
      // Adds nothing to setEndDrawable; addClearIcon and addPasswordToggle both call this name.
      setEndDrawable(editText, drawable, isRtl);
   }

   /**
    * Converts density-independent pixels (DP) to actual pixels (PX) based on screen density.
    *
    * @param context Context to access display metrics (typically an Activity or Application context).
    * @param value   The value in dp that you want to convert.
    * @return The equivalent size in pixels (px) as an int.
    */
   public static int dpToPx(Context context, float value) {
      // Zero skips the metrics lookup.
      if (value == 0) return 0;
      // Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example: 18
      // dp at density 2.625 is 47.25 + 0.5 = 47.75, giving 47; at density 3 it is exactly 54.
      return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
   }

   /**
    * Expands the touch target area of a given view by informing its parent.
    * This is useful when the actual clickable area is too small, like in buttons or icons.
    *
    * @param target The view whose hit area you want to expand.
    * @param pad    The number of extra pixels to add in each direction (left, top, right, bottom).
    */
   public static void expandTouchArea(final View target, final int pad) {
      // A view without a parent is skipped. The parent is cast to View, so the target must sit
      // inside a View rather than directly under a window root.
      if (target == null || target.getParent() == null) return;

      // Get the parent view to attach the TouchDelegate
      final View parent = (View) target.getParent();

      // Post to ensure the view is fully laid out before accessing hit rect
      parent.post(new Runnable() {
         // A parent holds only one TouchDelegate. Expanding a second child of the same parent
         // replaces the first child's expansion.
         @Override
         public void run() {
            // Get the current hit area of the target view
            Rect hitRect = new Rect();
            // The hit rect is in the parent's coordinates, which is what a TouchDelegate set on
            // that parent expects.
            target.getHitRect(hitRect);

            // Expand the hit rectangle in all directions
            hitRect.left -= pad;
            hitRect.top -= pad;
            // Example with pad 20: the rect (100, 50, 148, 98) becomes (80, 30, 168, 118), so a 48
            // px square grows to 88 px.
            hitRect.right += pad;
            hitRect.bottom += pad;

            // Inform the parent view to delegate this expanded touch area to the target
            parent.setTouchDelegate(new TouchDelegate(hitRect, target));
         }
      });
   }

   /**
    * Fade-in animates the view only if it wasn't already shown or forceAnimate is enabled.
    * <p>
    * This avoids re-animating views that are already visible, unless explicitly forced.
    *
    * @param view           The target view to animate.
    * @param forceAnimate Whether to animate even if the view is already visible.
    */
   public static void fadeIn(View view, boolean forceAnimate) {
      // If the view was not visible OR we're forcing animation again
      if (view != null && (forceAnimate || view.getVisibility() != View.VISIBLE)) {
         // Start view from fully transparent
         view.setAlpha(0f);
         // Alpha is zeroed before VISIBLE so the view never shows a frame at full opacity. With
         // forceAnimate, a view already on screen drops to transparent and fades back over 250 ms.
         view.setVisibility(View.VISIBLE);

         // Animate alpha from 0f to 1f
         ViewAnimator.animate(view)
           .alpha(1f)
           .interpolator(ThemeDrawables.createEaseInterpolator())
           .duration(250)
           .start();
      }
   }

   /**
    * Recursively searches for a descendant view of a specific type within a given view hierarchy.
    *
    * @param root  The root view to start the search.
    * @param klass The class of the view to find.
    * @return The first matching view instance, or null if not found.
    */
   public static <T> T findFirstOfType(View root, Class<T> klass) {
      // A null root ends the branch, which also covers null children met during recursion.
      if (root == null) return null;

      // If the root itself is of the desired type, return it
      if (klass.isInstance(root)) return klass.cast(root);

      // If it's a ViewGroup, search its children recursively
      if (root instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) root;
         // The search is depth-first in child index order, so a match deep in the first child
         // beats a shallower match in a later child.
         for (int i = 0; i < group.getChildCount(); i++) {
            T result = findFirstOfType(group.getChildAt(i), klass);
            if (result != null) {
               return result;
            }
         }
      }

      // Not found in this hierarchy
      return null;
   }

   /**
    * Generates a view ID through ViewAnimator.
    *
    * @return A view ID.
    */
   public static int generateViewId() {
      return ViewAnimator.newViewId();
   }

   /**
    * Walks down the getBaseContext chain until it meets an Activity. For example, a themed wrapper
    * around an Activity returns that Activity, while a chain that reaches a context which is not a
    * ContextWrapper returns null.
    */
   public static Activity unwrapActivity(Context context) {
      if (context == null) return null;

      // Activity is itself a ContextWrapper, so the Activity test has to sit inside this branch.
      if (context instanceof ContextWrapper) {
         // Check if the context is an instance of Activity.
         if (context instanceof Activity) {
            // If so, return the Activity.
            return (Activity) context;
         } else {
            // If not, unwrap the base context of the ContextWrapper.
            return unwrapActivity(((ContextWrapper) context).getBaseContext());
         }
      }

      return null;  // If no Activity is found, return null.
   }

   /**
    * Measures and returns the height of a view given a specific width constraint.
    * <p>
    * If the view is null, returns 0.
    *
    * @param view The view to measure.
    * @param widthToMatch The width (in pixels) to use as a constraint during measurement.
    * @return The measured height of the view, in pixels.
    */
   public static int measureHeight(View view, int widthToMatch) {
      if (view == null) return 0;

      // Measure the size of the view using the provided width and unspecified height
      return measureSize(view, widthToMatch)[1];
   }

   /**
    * Measures a view with a given maximum width and unspecified height,
    * returning its measured width and height.
    * <p>
    * If the view is null, returns an array with both values as 0.
    *
    * @param view The view to measure. Can be null.
    * @param maxWidth The maximum width to apply during measurement, in pixels.
    * @return An array of two integers: [measuredWidth, measuredHeight].
    *         Returns {0, 0} if the view is null.
    */
   public static int[] measureSize(View view, int maxWidth) {
      // Width is capped at maxWidth while height is unbounded. Example: with maxWidth 500, a view
      // wanting 300 px measures 300, and one wanting 800 is held to 500, with its height following
      // from that width. Measuring overwrites the view's current measured size until its parent
      // measures it again.
      if (view == null) return new int[]{0, 0};

      // Create a MeasureSpec constraint for the given width (AT_MOST mode)
      int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);

      // Do not constrain the height (UNSPECIFIED mode)
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

      // Measure the view using the specified constraints
      view.measure(widthSpec, heightSpec);

      // Return the resulting width and height
      return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
   }

   /**
    * Returns the shortest side (width or height) of the screen in pixels.
    *
    * @param context The context used to access display metrics.
    * @return The shortest side of the screen in pixels.
    */
   public static int getShortestSide(Context context) {
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      // The smaller side does not change on rotation: 1080 x 2340 in portrait and 2340 x 1080 in
      // landscape both give 1080.
      return Math.min(metrics.widthPixels, metrics.heightPixels);
   }

   /**
    * Returns the real height of the device screen, including any system UI areas
    * such as the status bar or navigation bar.
    * <p>
    * Uses WindowManager to get the full physical screen height in pixels.
    *
    * @param context A valid context.
    * @return The total screen height in pixels, including system bars.
    */
   public static int getRealHeight(Context context) {
      // Get default display via WindowManager
      WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
      // Reads the default display through the application context, whatever window the caller
      // belongs to.
      Display display = wm.getDefaultDisplay();

      // Get the real screen size including system UI
      Point size = new Point();
      // getRealSize reports the display's full size, including areas such as the system bars.
      display.getRealSize(size);

      // Return the total height
      return size.y;
   }

   /**
    * Calculates the diagonal screen size of the device in inches.
    *
    * @param context Activity context used to get display metrics and dimensions.
    * @return The screen size in inches (diagonal).
    */
   public static double getScreenDiagonalInches(Context context) {
      // The context must be an Activity or the cast below throws; isTablet passes its context
      // straight through.
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      Point displayRealSize = new Point();
      ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(displayRealSize);

      // Calculate width and height in inches
      double widthInches = displayRealSize.x / dm.xdpi;
      // Example: 1600 x 2560 px at 320 dpi on both axes is 5 by 8 inches, so the diagonal is
      // sqrt(25 + 64), about 9.43.
      double heightInches = displayRealSize.y / dm.ydpi;

      // Use Pythagoras to calculate diagonal
      return Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
   }

   /**
    * Returns the real width of the screen in pixels, including system UI areas.
    * <p>
    * Similar to getRealHeight, but for width.
    *
    * @param context The context.
    * @return The full screen width including system bars.
    */
   public static int getRealWidth(Context context) {
      WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      Point size = new Point();
      display.getRealSize(size);
      return size.x;
   }

   /**
    * Returns the height of the status bar in pixels.
    * Handles multiple Android versions by calculating differently based on API level.
    *
    * @param context The context used to get system resources.
    * @return The status bar height in pixels, or a fallback height if not found.
    */
   public static int getStatusBarHeight(Context context) {
      // API 30 is Android 11. From that level the height comes from the current window's top
      // system-bar inset instead of a resource.
      if (Build.VERSION.SDK_INT >= 30) { // Android 11+
         WindowManager windowManager = context.getSystemService(WindowManager.class);
         if (windowManager != null) {
            // Get the top system bar inset of the current window metrics
            int bounds = windowManager
              .getCurrentWindowMetrics()
              .getWindowInsets()
              .getInsets(WindowInsets.Type.systemBars())
              .top;
            return bounds;
         }
      }

      // Fallback for older versions
      // Try to get status bar height from system resources
      int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
      // getIdentifier returns 0 when the dimension is missing, so any positive ID is used.
      // Otherwise 25 dp is assumed, e.g. 69 px at density 2.75 (68.75 + 0.5, truncated).
      if (resourceId > 0) {
         return context.getResources().getDimensionPixelSize(resourceId);
      } else {
         // If not found, fallback to a default value
         return ViewUtils.dpToPx(context, 25);
      }
   }

   /**
    * Gets the effective height of the status bar depending on the current window flags.
    * If the window is in fullscreen mode, returns 0; otherwise, returns the status bar height.
    *
    * @param context The context with the Activity that owns the window.
    * @return The height of the status bar, or 0 if the window is fullscreen.
    */
   public static int getEffectiveStatusBarHeight(Context context) {
      // A plain cast: unlike getWindowOf, a wrapped Activity context is not unwrapped here. So any
      // context that is not itself an Activity throws ClassCastException.
      Activity activity = (Activity) context;
      int flags = activity.getWindow().getAttributes().flags;

      // Check if the window is in fullscreen mode
      if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
         // Fullscreen: no status bar height
         return 0;
      } else {
         // Not fullscreen: return the status bar height
         return getStatusBarHeight(context);
      }
   }

   /**
    * Tries to find a NestedScrollContainer in the view of the fragment found for the context.
    * <p>
    * Returns null if no container is found or if the fragment has no view.
    *
    * @param context The context, typically an activity.
    * @return NestedScrollContainer if found, or null.
    * */
   public static NestedScrollContainer findScrollContainer(Context context) {
      Fragment fragment = FragmentUtils.getFragment(context);
      if (fragment == null) return null;

      View layout = fragment.getView();
      if (layout == null) return null;

      // Only finds a container carrying VIEW_ID, as built by wrapInScrollContainer. A view of
      // another type with that ID gives null.
      View scrollView = layout.findViewById(VIEW_ID);
      if (scrollView instanceof NestedScrollContainer) return (NestedScrollContainer) scrollView;

      // Not found
      return null;
   }

   /**
    * Returns the Window associated with the given Context, if available.
    *
    * @param context The context from which to extract the Window.
    * @return The Window object, or null if not available.
    */
   public static Window getWindowOf(Context context) {
      if (context == null) return null;

      // Wrapped contexts are unwrapped first, so a themed wrapper around an Activity still yields
      // that Activity's window.
      Activity activity = unwrapActivity(context);

      if (activity == null) return null;

      return activity.getWindow();
   }

   /**
    * Gets the resource ID for the window background defined in the current theme.
    *
    * @param context The context used to obtain the theme attributes.
    * @return Resource ID for the window background drawable.
    */
   public static int getWindowBackgroundId(Context context) {
      // Asks the current theme for a single attribute, so index 0 of the array is
      // windowBackground.
      TypedArray array = context.getTheme().obtainStyledAttributes(
        new int[]{android.R.attr.windowBackground}
      );

      // Falls back to 0 when the theme gives no resource reference for the attribute.
      int backgroundId = array.getResourceId(0, 0);

      // After recycle the array must not be read again, which is why the ID is copied out first.
      array.recycle();

      return backgroundId;
   }

   /**
    * Reads the pixel height from this context's DisplayMetrics; getRealHeight instead reads the
    * display's real size through WindowManager.
    */
   public static int getScreenHeight(Context context) {
      return context.getResources().getDisplayMetrics().heightPixels;
   }

   /**
    * Width counterpart of getScreenHeight, also taken from DisplayMetrics.
    */
   public static int getScreenWidth(Context context) {
      return context.getResources().getDisplayMetrics().widthPixels;
   }

   /**
    * Moves focus based on directional key presses (UP, DOWN, LEFT, RIGHT).
    * LEFT and RIGHT are ignored if the focused view is an EditText.
    *
    * @param root     The root ViewGroup to search from.
    * @param keyCode  The key code of the pressed key.
    * @return true if focus was moved or initialized, false otherwise.
    */
   public static boolean moveFocusByKey(ViewGroup root, int keyCode) {
      if (root == null) return false;

      View current = root.findFocus();

      // If no view currently has focus, focus the root
      if (current == null) {
         // Returns true whether or not the root actually took focus, so the key counts as handled
         // either way.
         root.requestFocus();
         return true;
      }

      int direction;

      switch (keyCode) {
         // Left and right are left to an EditText so the cursor can move within its text.
         // Returning false reports the key as not handled here.
         case KeyEvent.KEYCODE_DPAD_LEFT:
         case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Skip if focus is on EditText (arrows may be used for cursor navigation)
            if (current instanceof EditText) return false;
            direction = (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
            break;

         case KeyEvent.KEYCODE_DPAD_UP:
         case KeyEvent.KEYCODE_DPAD_DOWN:
            direction = (keyCode == KeyEvent.KEYCODE_DPAD_UP) ? View.FOCUS_UP : View.FOCUS_DOWN;
            break;

         // Any other key, such as the center button, is not handled.
         default:
            return false;
      }

      // Try to find the next focusable view in the given direction
      View next = current.focusSearch(direction);
      // A null result means nothing is focusable further in that direction, e.g. pressing down on
      // the last item. After a hit, true is returned even if requestFocus is refused.
      if (next != null) {
         next.requestFocus();
         return true;
      }

      return false;
   }

   /**
    * Applies a bounce animation to a view.
    *
    * @param view       The view to animate.
    * @param inOrOut    If true, bounce down; if false, bounce up.
    */
   public static void bounceVertically(View view, boolean inOrOut) {
      // With inOrOut true the translationY is positive, so the view moves down 10 dp and back;
      // with false it moves up. At density 3 that is 30 px.
      if (view == null) return;

      // Convert 10dp to pixel value based on current screen density
      float dpInPx = ViewUtils.dpToPx(view.getContext(), 10);

      // Determine the upward or downward offset depending on direction
      float offset = dpInPx * (inOrOut ? 1 : -1);

      // Animate the view's translationY property
      ObjectAnimator animator = ObjectAnimator.ofFloat(
        view,
        "translationY",
        0f,            // starting value
        offset,        // bounce offset
        0f             // back to original position
      );

      // A single 280 ms pass with the default interpolator and no repeat, unlike shakeView's three
      // eased runs.
      animator.setDuration(280); // duration of the animation in ms
      animator.start();
   }

   /**
    * Determines whether a given color is perceived as light based on its brightness.
    *
    * @param color The color as an ARGB integer.
    * @return true if the color is light (brightness >= 192), false otherwise.
    */
   public static boolean isLightColor(int color) {
      // Extract the red, green, and blue components from the color
      int red = Color.red(color);
      int green = Color.green(color);
      int blue = Color.blue(color);

      // Calculate perceived brightness using the formula:
      // brightness = (0.299 * red) + (0.587 * green) + (0.114 * blue)
      double brightness = (0.299 * red) + (0.587 * green) + (0.114 * blue);
      // Alpha is ignored. Example: gray 0x808080 scores 128 because the weights sum to 1, so it
      // counts as dark. Yellow 0xFFFF00 scores 0.299 * 255 + 0.587 * 255, about 225.9, so it
      // counts as light.
      return brightness >= 192;
   }
}
