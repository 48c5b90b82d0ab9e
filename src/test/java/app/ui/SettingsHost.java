package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.FragmentUtils;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.function.Predicate;

/**
 * Opens a settings screen in an activity the way the browser's menu and the settings rows open
 * screens (FragmentUtils), and taps the rows of its list.
 */
public final class SettingsHost {
    public final FragmentActivity activity;

    public SettingsHost(Class<? extends Fragment> screen) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        FragmentUtils.showFragment(activity, screen, null, "settings");
        idle();
    }

    /** The settings root, then the screen its row titled titleRes opens. */
    public static SettingsHost fromRoot(int titleRes) {
        SettingsHost host = new SettingsHost(SettingsSearchFragment.class);
        SettingsSearchFragment root = (SettingsSearchFragment) host.current();
        host.tap(root.recyclerView, item -> ((app.list.ListItem) item).getTitle().equals(root.getString(titleRes)));
        return host;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Fragment current() {
        idle();
        return FragmentUtils.getCurrentFragment(activity);
    }

    /** Taps the first row of the list whose item matches, and returns the screen shown after it. */
    public Fragment tap(RecyclerView list, Predicate<Object> row) {
        row(list, row).itemView.performClick();
        return current();
    }

    /** The laid out row of the first item that matches. */
    public static RecyclerView.ViewHolder row(RecyclerView list, Predicate<Object> row) {
        // Lists filled off the main thread get up to two seconds.
        for (int tries = 0; tries < 200 && indexOf(list, row) < 0; tries++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        List<?> items = ((com.drakeet.multitype.MultiTypeAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (row.test(items.get(i))) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no such row");
    }

    private static int indexOf(RecyclerView list, Predicate<Object> row) {
        List<?> items = ((com.drakeet.multitype.MultiTypeAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (row.test(items.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
