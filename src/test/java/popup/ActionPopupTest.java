package popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionPopupTest {

    // A message row at the foot of the screen: the row of actions opens above it (bottom gravity),
    // and tapping one runs its action and closes the popup.
    @Test
    public void entryAtTheFootOpensUpwardAndRunsItsActionThenCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(100, 50, Gravity.BOTTOM));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ran = new ArrayList<>();

        ActionPopup popup = ActionPopup.create(activity)
                .addItem(new ActionPopup.ActionItem("Copy", v -> ran.add("copy")))
                .addItem(new ActionPopup.ActionItem("Delete", v -> ran.add("delete")));
        popup.show(anchor);

        assertTrue(popup.dialog.isShowing());
        assertEquals(Gravity.BOTTOM, popup.dialog.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK);
        ViewGroup row = (ViewGroup) ((ViewGroup) popup.dialog.findViewById(android.R.id.content)).getChildAt(0);
        TextView delete = (TextView) row.getChildAt(1);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("delete"), ran);
        assertFalse(popup.dialog.isShowing());
    }
}
