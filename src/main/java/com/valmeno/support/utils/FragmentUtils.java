package com.valmeno.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleObserver;

import java.util.List;

/**
 * Screens are fragments in one container view of the activity, the view that carries
 * CONTAINER_ID. The activity shows its root screen with showFragment; every other screen is
 * added on top of the current one and put on the back stack, so that back pops it and the screen
 * below shows again.
 */
public abstract class FragmentUtils {

    public static final int CONTAINER_ID = View.generateViewId();

    /**
     * The full-size container the activity sets as its content view.
     */
    public static View createContainer(Context context) {
        FrameLayout container = new FrameLayout(context);
        container.setId(CONTAINER_ID);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    /**
     * Shows the activity's root screen in place of whatever the container held, without a back
     * stack entry.
     */
    public static void showFragment(FragmentActivity activity, Class<? extends Fragment> fragmentClass,
                                    Bundle arguments, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.isStateSaved() || manager.isDestroyed()) {
            return;
        }
        manager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(CONTAINER_ID, fragmentClass, arguments, tag)
                .commit();
    }

    /**
     * Adds a screen on top of the activity's current one, on the back stack.
     */
    public static void show(FragmentActivity activity, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        push(activity.getSupportFragmentManager(), fragmentClass, arguments, null);
    }

    /**
     * Adds a screen on top of the one that hosts the given fragment, on the back stack. Nothing
     * happens while the fragment is unavailable.
     */
    public static void navigate(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle arguments,
                                String tag) {
        if (isUnavailable(fragment)) {
            return;
        }
        push(fragment.requireActivity().getSupportFragmentManager(), fragmentClass, arguments, tag);
    }

    private static void push(FragmentManager manager, Class<? extends Fragment> fragmentClass, Bundle arguments,
                             String tag) {
        if (manager.isStateSaved() || manager.isDestroyed()) {
            return;
        }
        manager.beginTransaction()
                .setReorderingAllowed(true)
                .add(CONTAINER_ID, fragmentClass, arguments, tag)
                .addToBackStack(tag)
                .commit();
    }

    // The callers' names for navigate.

    public static void navigate(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        navigate(fragment, fragmentClass, arguments, null);
    }

    public static void navigateTo(Fragment fragment, Class<? extends Fragment> fragmentClass) {
        navigate(fragment, fragmentClass, null, null);
    }

    public static void showFragment(Fragment fragment, Class<? extends Fragment> fragmentClass) {
        navigate(fragment, fragmentClass, null, null);
    }

    public static void showFragment(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        navigate(fragment, fragmentClass, arguments, null);
    }

    public static void show(Fragment fragment, Class<? extends Fragment> fragmentClass) {
        navigate(fragment, fragmentClass, null, null);
    }

    public static void show(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        navigate(fragment, fragmentClass, arguments, null);
    }

    public static void open(Fragment fragment, Class<? extends Fragment> fragmentClass) {
        navigate(fragment, fragmentClass, null, null);
    }

    public static void open(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        navigate(fragment, fragmentClass, arguments, null);
    }

    public static void open(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle arguments, String tag) {
        navigate(fragment, fragmentClass, arguments, tag);
    }

    public static void openWithArgs(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        navigate(fragment, fragmentClass, arguments, null);
    }

    public static void openWithArguments(Fragment fragment, Class<? extends Fragment> fragmentClass,
                                         Bundle arguments, String tag) {
        navigate(fragment, fragmentClass, arguments, tag);
    }

    public static void openWithOptions(Fragment fragment, Class<? extends Fragment> fragmentClass,
                                       Bundle arguments, String tag) {
        navigate(fragment, fragmentClass, arguments, tag);
    }

    public static void openFragment(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        navigate(fragment, fragmentClass, arguments, null);
    }

    public static void addFragment(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle arguments,
                                   String tag) {
        navigate(fragment, fragmentClass, arguments, tag);
    }

    public static void start(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        navigate(fragment, fragmentClass, arguments, null);
    }

    public static void startFragment(Fragment fragment, Class<? extends Fragment> fragmentClass) {
        navigate(fragment, fragmentClass, null, null);
    }

    public static void startFragment(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        navigate(fragment, fragmentClass, arguments, null);
    }

    public static void startFragment(Fragment fragment, Class<? extends Fragment> fragmentClass, Bundle arguments,
                                     String tag) {
        navigate(fragment, fragmentClass, arguments, tag);
    }

    public static void startFragmentWithArgs(Fragment fragment, Class<? extends Fragment> fragmentClass,
                                             Bundle arguments) {
        navigate(fragment, fragmentClass, arguments, null);
    }

    /**
     * True when the fragment can no longer show or change anything: null, not added, being
     * removed, detached, without a view, or its activity finishing.
     */
    public static boolean isUnavailable(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isRemoving() || fragment.isDetached()
                || fragment.getView() == null) {
            return true;
        }
        Activity activity = fragment.getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isInvalid(Fragment fragment) {
        return isUnavailable(fragment);
    }

    public static boolean isDestroyed(Fragment fragment) {
        return isUnavailable(fragment);
    }

    public static boolean isActive(Fragment fragment) {
        return !isUnavailable(fragment);
    }

    /**
     * True while a navigation from this fragment is under way or done: the fragment is
     * unavailable, its activity can commit no transaction, or another screen lies on top of it.
     */
    public static boolean isNavigating(Fragment fragment) {
        if (isUnavailable(fragment)) {
            return true;
        }
        Fragment host = hostOf(fragment);
        FragmentManager manager = host.getParentFragmentManager();
        return manager.isStateSaved() || host != getCurrentFragment(fragment.requireActivity());
    }

    public static boolean isBusy(Fragment fragment) {
        return isNavigating(fragment);
    }

    public static boolean isNavigationBlocked(Fragment fragment) {
        return isNavigating(fragment);
    }

    /**
     * True when the screen that hosts the fragment is the lowest one in the container, so that
     * back has no screen of this activity to return to.
     */
    public static boolean isRootFragment(Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null) {
            return true;
        }
        List<Fragment> screens = screens(fragment.requireActivity().getSupportFragmentManager());
        return screens.isEmpty() || screens.get(0) == hostOf(fragment);
    }

    /**
     * Screen fragments sit directly in the container; a child fragment's screen is its
     * outermost parent.
     */
    private static Fragment hostOf(Fragment fragment) {
        Fragment host = fragment;
        while (host.getParentFragment() != null) {
            host = host.getParentFragment();
        }
        return host;
    }

    private static List<Fragment> screens(FragmentManager manager) {
        List<Fragment> screens = new java.util.ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getId() == CONTAINER_ID && fragment.isAdded() && !fragment.isRemoving()) {
                screens.add(fragment);
            }
        }
        return screens;
    }

    public static void observe(Fragment fragment, LifecycleObserver observer) {
        fragment.getLifecycle().addObserver(observer);
    }

    public static void observeLifecycle(Fragment fragment, LifecycleObserver observer) {
        observe(fragment, observer);
    }

    public static void addObserver(Fragment fragment, LifecycleObserver observer) {
        observe(fragment, observer);
    }

    /**
     * The top visible screen of the activity the context belongs to, or null when the context
     * has no fragment activity or the container holds no screen.
     */
    public static Fragment getCurrentFragment(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof FragmentActivity)) {
            return null;
        }
        List<Fragment> screens = screens(((FragmentActivity) context).getSupportFragmentManager());
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isHidden()) {
                return screens.get(i);
            }
        }
        return null;
    }

    public static Fragment findCurrentFragment(Context context) {
        return getCurrentFragment(context);
    }

    public static Fragment findFragment(Context context) {
        return getCurrentFragment(context);
    }

    public static Fragment getFragment(Context context) {
        return getCurrentFragment(context);
    }

    public static Fragment findHost(Context context) {
        return getCurrentFragment(context);
    }
}
