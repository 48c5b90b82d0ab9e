package com.valmeno.support.widget;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import mark.via.BrowserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class TabBarTest {

    // Right tabs of equal order keep the order they were added in, after the spacer.
    @Test
    public void rightTabsKeepInsertionOrder() {
        TabBar bar = new TabBar(ApplicationProvider.getApplicationContext());
        bar.addRightTab(new TabBar.Tab(101, "Select"));
        bar.addRightTab(new TabBar.Tab(102, "Clear"));

        assertEquals(1, bar.indexOfChild(bar.findTab(101)));
        assertEquals(2, bar.indexOfChild(bar.findTab(102)));
    }
}
