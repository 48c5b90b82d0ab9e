package app.tabs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import app.selection.FolderSelection;
import app.selection.FolderSelectionBundle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabsViewModelTest {

    // Pages chosen in the bookmark list are collected as tabs: a page chosen again keeps one tab
    // and takes the new tab type, and the tabs go out in the Bundle the tabs screen sends back.
    @Test
    public void choosingAPageAgainChangesOnlyItsTabType() {
        TabsViewModel viewModel = new TabsViewModel(null, null, null);
        int[] events = new int[2];
        viewModel.tabsChanged.observeForever(none -> events[0]++);
        viewModel.restored.observeForever(none -> events[1]++);

        viewModel.addTabs(Arrays.asList(new FolderSelection("https://a.example/", 3),
                new FolderSelection("https://b.example/", 3)));
        viewModel.addTab("https://a.example/", 1);

        assertEquals(2, viewModel.getTabs().size());
        assertEquals(1, ((FolderSelection) viewModel.getTabs().get(0)).getType());
        assertEquals(1, events[0]);
        assertEquals(1, events[1]);
        Bundle result = FolderSelectionBundle.toBundle(viewModel.getTabs());
        assertEquals("https://b.example/", result.getStringArray("urls")[1]);
        assertEquals(1, result.getIntArray("types")[0]);
    }
}
