/*
 * Runs a bar with previous, next, open, copy, a select toggle and an arrow that moves the bar
 * between top and bottom, all reporting to one Listener. A single click handler dispatches by view
 * id. The title text decides whether the toggle is usable, and setTitleText clears the toggle
 * whenever a title is set while it is selected. applySelected keeps the toggle's selected state
 * and the listener in step.
 */
package app.popup;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.view.ViewCompat;

import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.ResourceIds;

import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;

import ui.ThemeDrawables;

public class BottomBarFragment extends BasePopupFragment {
    public static final String tag = "q";

    public Listener listener;
    public TextView titleView;
    public TextView toggleView;

    @Override
    public void onDestroyView() {
        // On view teardown the listener gets one final onCopy and is then dropped, so later clicks
        // are ignored.
        if (listener != null) {
            listener.onCopy();
            listener = null;
        }
        super.onDestroyView();
    }

    @Override
    public CharSequence getTitle() {
        return getString(ResourceIds.resM);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        var clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener turns every button, including the toggle, into a no-op.
                if (null == listener) {
                    return;
                }

                var id = v.getId();
                if (id == IdRes.l1) {
                    listener.onOpen();
                } else if (id == IdRes.A1) {
                    listener.onPrevious();
                } else if (id == IdRes.x1) {
                    // The toggle inverts its own selected state; applySelected both updates the
                    // view and tells the listener.
                    applySelected(!v.isSelected());
                } else if (id == IdRes.y1) {
                    listener.onNext();
                } else if (id == IdRes.d1) {
                    listener.onCopy();
                } else if (id == IdRes.g0) {
                    flipGravity();
                }
            }
        };

        view.findViewById(IdRes.l1).setOnClickListener(clickListener);
        view.findViewById(IdRes.A1).setOnClickListener(clickListener);
        toggleView = view.findViewById(IdRes.x1);
        toggleView.setTextColor(ThemeDrawables.createColorStateList(requireContext(), ThemeDrawables.getPrimaryTextColor(requireContext())));
        toggleView.setOnClickListener(clickListener);
        view.findViewById(IdRes.y1).setOnClickListener(clickListener);
        view.findViewById(IdRes.d1).setOnClickListener(clickListener);
        view.findViewById(IdRes.g0).setOnClickListener(clickListener);
        // Initial arrow angle follows the current gravity without animation: 0 degrees at the
        // bottom, 180 otherwise.
        view.findViewById(IdRes.g0)
                .setRotation((gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? 0f : 180f);

        titleView = view.findViewById(IdRes.j1);
        // A null title disables the toggle and dims it until a real title arrives.
        setTitleText(null);
        titleView.setOnLongClickListener(v -> {
            var content = titleView.getText().toString();
            // An empty title is not copied, but the long press is still consumed.
            if (!content.isEmpty()) {
                UiUtils.copyTextWithResId(requireContext(), content, ResourceIds.resEg);
            }
            return true;
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.b, parent, false);
    }

    @Override
    public void focusContent() {
        ViewUtils.focusIfShown(getView() == null ? null : getView().findViewById(IdRes.g0));
    }

    // Moves the bar between top and bottom and rotates the toggle arrow accordingly
    public final void flipGravity() {
        // TOP is tested first; if gravity holds neither TOP nor BOTTOM in full, the same value is
        // set back and the arrow turns to 180 degrees.
        var newGravity = gravity;
        if ((newGravity & Gravity.TOP) == Gravity.TOP) {
            newGravity &= ~Gravity.TOP;
            newGravity |= Gravity.BOTTOM;
        } else if ((newGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            newGravity &= ~Gravity.BOTTOM;
            newGravity |= Gravity.TOP;
        }
        setGravity(newGravity);

        // If getView() is null there is nothing to animate. onViewCreated sets the rotation from
        // gravity when the view is created.
        if (getView() != null) {
            ViewCompat.animate(getView().findViewById(IdRes.g0))
                    .rotation((newGravity & Gravity.BOTTOM) == Gravity.BOTTOM ? 0f : 180f)
                    .setDuration(240L)
                    .start();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void applySelected(boolean selected) {
        // Needs onViewCreated to have run and a listener set.
        toggleView.setSelected(selected);
        listener.onSelectedChanged(selected);
    }

    /**
     * 设置标题文本
     *
     * @param title 标题
     */
    public void setTitleText(@Nullable String title) {
        titleView.setText(title);

        // Example: title "abc" enables the toggle at full alpha; null or "" disables it at half
        // alpha.
        toggleView.setEnabled(title != null && !title.isEmpty());
        if (toggleView.isSelected()) {
            applySelected(false);
        }
        toggleView.setAlpha(toggleView.isEnabled() ? 1f : 0.5f);
    }

    public interface Listener {
        void onPrevious();

        void onNext();

        void onSelectedChanged(boolean selected);

        void onCopy();

        void onOpen();
    }
}
