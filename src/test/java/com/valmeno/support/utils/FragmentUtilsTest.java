package com.valmeno.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentUtilsTest {

    public static class ListScreen extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    public static class DetailScreen extends ListScreen {
    }

    @Test
    public void opensScreenOnTopAndBackReturnsToIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));

        FragmentUtils.showFragment(activity, ListScreen.class, null, "list");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = FragmentUtils.getCurrentFragment(activity);
        assertTrue(list instanceof ListScreen);
        assertTrue(FragmentUtils.isRootFragment(list));
        assertFalse(FragmentUtils.isBusy(list));

        Bundle arguments = new Bundle();
        arguments.putString("id", "7");
        FragmentUtils.open(list, DetailScreen.class, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = FragmentUtils.getCurrentFragment(activity);
        assertTrue(detail instanceof DetailScreen);
        assertEquals("7", detail.requireArguments().getString("id"));
        assertFalse(FragmentUtils.isRootFragment(detail));
        assertTrue(FragmentUtils.isBusy(list));

        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(list, FragmentUtils.getCurrentFragment(activity));
        assertTrue(FragmentUtils.isUnavailable(detail));
        assertFalse(FragmentUtils.isBusy(list));
    }
}
