package app.resources.ids;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ThemeAttrs;

// The themes the activities apply, layouts the screens inflate and a format string, read
// through the id holders the code uses.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    private final Context app = ApplicationProvider.getApplicationContext();

    @Test
    public void darkAndLightThemesApplyWithTheirOwnColours() {
        assertNotEquals(resolveColor(StyleIds.DARK, ThemeAttrs.textColorPrimary),
                resolveColor(StyleIds.LIGHT, ThemeAttrs.textColorPrimary));
        assertNotEquals(resolveColor(StyleIds.DARK, ThemeAttrs.pageBackground),
                resolveColor(StyleIds.LIGHT, ThemeAttrs.pageBackground));
    }

    @Test
    public void highlightColourStandsOutOnThePageAndTheProgressTrack() {
        int highlight = ui.ThemeDrawables.getSurfaceColor(new ContextThemeWrapper(app, StyleIds.LIGHT));
        assertNotEquals(resolveColor(StyleIds.LIGHT, ThemeAttrs.pageBackground), highlight);
        assertNotEquals(app.getColor(ColorRes2.progressColor), highlight);
    }

    @Test
    public void layoutsInflateWithTheViewsTheCodeLooksUp() {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, StyleIds.LIGHT));
        View advanced = inflater.inflate(mark.via.gp.R.layout.q, null);
        assertTrue(advanced.findViewById(mark.via.gp.R.id.x) instanceof CheckBox);
        View login = inflater.inflate(LayoutRes.dialog_login, null);
        assertTrue(login.findViewById(IdRes.password_input) instanceof EditText);
        assertTrue(inflater.inflate(LayoutRes.fragment_search, null).findViewById(IdRes.search_input) != null);
    }

    @Test
    public void formatStringsTakeTheirArguments() {
        String text = app.getString(ResourceIds.download_size_of_total, "1 MB", "2 MB");
        assertTrue(text, text.contains("1 MB") && text.contains("2 MB"));
    }

    private int resolveColor(int theme, int attr) {
        TypedValue value = new TypedValue();
        assertTrue(new ContextThemeWrapper(app, theme).getTheme().resolveAttribute(attr, value, true));
        return value.data;
    }
}
