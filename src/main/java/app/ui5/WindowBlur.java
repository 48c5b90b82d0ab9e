/*
 * Applies cross-window blur to a window on API 31 and later. applyBackground installs a tinted
 * background drawable and registers a listener that follows the system's cross-window blur
 * setting. When blur is available, onBlurChanged sets the blur radii and a lighter dim. When blur
 * is turned off, applyDimming falls back to blurring the owning activity's decor view and making
 * the background more opaque. applyBackground must run first, because the other methods use the
 * drawable it stores.
 */
package app.ui5;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.di.AppAccessor;
import app.resources.ids.ColorRes;
import app.util.BlurHelper;
import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;

import java.util.function.Consumer;

/**
 * 窗口模糊效果管理器，实现毛玻璃模糊和调暗效果
 */
public class WindowBlur {

    public final Window window;
    public boolean dimmed = false;
    public Drawable dimDrawable;
    /**
     * Radii are passed to the window blur APIs in pixels: by default 80 for the window background
     * and 20 for content behind the window.
     */
    public int blurRadius = 80;
    public boolean blurEnabled;
    public int behindBlurRadius = 20;


    public WindowBlur(Window window) {
        this.window = window;
    }


    public void applyBackground() {
        if (!supportsBlur()) {
            return;
        }
        Context context = window.getContext();
        int color = ColorUtils.resolveColor(context, ColorRes.blurBackground);
        dimDrawable = ActivityUtils.getDrawable(context, color);
        if (dimDrawable == null) {
            return;
        }
        window.setBackgroundDrawable(dimDrawable);
        if (blurEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        registerBlurListener();
    }


    public final void applyDimming(boolean dimmed) {
        if (!blurEnabled) {
            return;
        }
        // This method only ever sets the field to true; the parameter, not the field, decides the
        // rest of this call.
        if (dimmed) {
            this.dimmed = true;
        }
        Activity activity = ActivityUtils.findActivity(window.getContext());
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        BlurHelper.setViewBlur(decorView, dimmed);
        // When dimmed, alpha is 0xE5 (229) in the dark theme and 0xD8 (216) in the light theme.
        // Undimming restores full opacity (255) and a 0.4 dim amount.
        int alpha = AppAccessor.getPreferences().isDarkTheme() ? 0xE5 : 0xD8;
        dimDrawable.setAlpha(dimmed ? alpha : 255);
        window.setDimAmount(dimmed ? 0.2f : 0.4f);
    }


    /**
     * 设置窗口背景的模糊半径
     */
    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }


    /**
     * 是否同时模糊并调暗窗口后方的内容
     */
    public void setBlurEnabled(boolean blurEnabled) {
        this.blurEnabled = blurEnabled;
    }


    /**
     * 设置窗口后方内容的模糊半径
     */
    public void setBehindBlurRadius(int behindBlurRadius) {
        this.behindBlurRadius = behindBlurRadius;
    }


    public static boolean supportsBlur() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }


    public final void registerBlurListener() {
        // The listener is kept in one local variable so the same instance is added on attach and
        // removed on detach. A fresh lambda at removal would match nothing.
        Consumer<Boolean> listener = enabled -> onBlurChanged(enabled);
        window.getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                window.getWindowManager().addCrossWindowBlurEnabledListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                window.getWindowManager().removeCrossWindowBlurEnabledListener(listener);
                if (dimmed) {
                    // Undoes the decor-view blur when the window detaches, so the activity
                    // underneath is not left blurred.
                    applyDimming(false);
                }
            }
        });
    }


    public final void onBlurChanged(boolean enabled) {
        if (!enabled) {
            if (blurEnabled) {
                applyDimming(true);
            }
            return;
        }
        int alpha = AppAccessor.getPreferences().isDarkTheme() ? 0xD8 : 0xCC;
        dimDrawable.setAlpha(alpha);
        window.setDimAmount(0.2f);
        if (!supportsBlur()) {
            return;
        }
        window.setBackgroundBlurRadius(blurRadius);
        if (blurEnabled) {
            window.getAttributes().setBlurBehindRadius(behindBlurRadius);
        }
        // setBlurBehindRadius only changes the LayoutParams object. Passing that object back to
        // setAttributes applies the change to the window.
        window.setAttributes(window.getAttributes());
    }


}
