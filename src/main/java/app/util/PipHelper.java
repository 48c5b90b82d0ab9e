/*
 * Wraps the platform picture-in-picture calls for the current activity: checkPipSupport fills the
 * static pipSupported flag, and enterPip, isInPip, setPipActions and setPipAspectRatio return
 * early while it is false, so it has to run first. Each of those looks up the activity through
 * ActivityUtils.getActivity and does nothing, or returns false, when none is found. Video size is
 * snapped to a common ratio before being passed on, and the three media buttons send broadcasts
 * limited to this app's package.
 */
package app.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Rational;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import com.valmeno.support.utils.ActivityUtils;

public abstract class PipHelper {
    /**
     * Written only by checkPipSupport; false until that runs.
     */
    public static boolean pipSupported;

    /**
     * API 24 and 25 only have the no-argument form, which returns nothing, so success is reported
     * as true; from API 26 the result of the params form is returned.
     */
    public static boolean enterPip(Context context) {
        int sdkInt;
        Activity activity;
        if (!pipSupported || (sdkInt = Build.VERSION.SDK_INT) < 24 || (activity = ActivityUtils.getActivity(context)) == null) {
            return false;
        }
        if (sdkInt < 26) {
            activity.enterPictureInPictureMode();
            return true;
        }
        PictureInPictureParams params = new PictureInPictureParams.Builder().build();
        return activity.enterPictureInPictureMode(params);
    }

    /**
     * Picks the candidate with the smallest absolute difference from width / height; ties keep the
     * earlier entry because the test is strict. For 1280 × 720 (1.78) it returns {16, 9}; for 2560
     * × 1080 (2.37) the nearest is 21:9 at 2.33. A zero or negative side returns {16, 9}. The
     * returned array is one of the local candidates, created fresh on each call.
     */
    public static int[] closestAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            return new int[]{16, 9};
        }
        int[][] commonRatios = {
                {4, 3}, {3, 4},     // 标准4:3
                {16, 9}, {9, 16},   // 现代16:9
                {1, 1},             // 正方形1:1
                {21, 9},            // 超宽屏
                {2, 1}              // 2:1
        };
        int[] newRatios = new int[2];
        double currentRatio = (double) width / height;
        double minDiff = Double.MAX_VALUE;
        for (int[] ratio : commonRatios) {
            double ratioValue = (double) ratio[0] / ratio[1];
            double diff = Math.abs(currentRatio - ratioValue);
            if (diff < minDiff) {
                minDiff = diff;
                newRatios = ratio;
            }
        }
        return newRatios;
    }

    /**
     * Reads whether the picture-in-picture app-op is allowed for this app; mode 0 is
     * AppOpsManager.MODE_ALLOWED, so any other mode counts as denied. API 29 onward uses
     * unsafeCheckOpNoThrow and earlier levels checkOpNoThrow; below API 26 the check is skipped
     * and true is returned. Unlike the other methods it does not look at pipSupported.
     */
    public static boolean isPipPermitted(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 26) {
            AppOpsManager appOps = (AppOpsManager)
                    context.getSystemService(Context.APP_OPS_SERVICE);
            int mode;
            if (sdkInt >= 29) {
                mode = appOps.unsafeCheckOpNoThrow(
                        AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        android.os.Process.myUid(),
                        context.getPackageName());
            } else {
                mode = appOps.checkOpNoThrow(
                        AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        android.os.Process.myUid(),
                        context.getPackageName());
            }
            return mode == 0;
        }
        return true;
    }

    public static boolean isInPip(Context context) {
        int sdkInt;
        if (!pipSupported || (sdkInt = Build.VERSION.SDK_INT) < 24) {
            return false;
        }
        Activity activity = ActivityUtils.getActivity(context);
        if (activity == null) {
            return false;
        }
        if (sdkInt >= 26) {
            return activity.isInPictureInPictureMode();
        }
        return activity.isInPictureInPictureMode();
    }

    /**
     * Build.VERSION_CODES.N is API 24, the first level with picture-in-picture; below it the flag
     * is forced to false.
     */
    public static boolean checkPipSupport(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pipSupported = context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        } else {
            pipSupported = false;
        }
        return pipSupported;
    }

    /**
     * A state of zero or less clears the buttons. Any positive state sets rewind, play and
     * fast-forward in that order, and state 1 swaps the play icon and label for the loop-one ones.
     */
    public static void setPipActions(Context context, int state) {
        if (!pipSupported || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        if (context == null || ActivityUtils.getActivity(context) == null) return;
        PictureInPictureParams params;
        if (state <= 0) {
            params = new PictureInPictureParams.Builder()
                    .setActions(Collections.emptyList())
                    .build();
            ActivityUtils.getActivity(context).setPictureInPictureParams(params);
            return;
        }
        Icon icon = Icon.createWithResource(context, DrawableRes.notification_toolbar_back);
        Intent intent = new Intent("mark.via.gp.MEDIA_REWIND");
        intent.setPackage(context.getPackageName());
        // All three PendingIntents share request code 0; they stay separate because their intent
        // actions differ, and FLAG_UPDATE_CURRENT refreshes an existing one with the same action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteAction actionRewind = new RemoteAction(icon,
                context.getString(ResourceIds.media_rewind), context.getString(ResourceIds.media_rewind), pendingIntent);
        intent = new Intent("mark.via.gp.MEDIA_PLAY");
        intent.setPackage(context.getPackageName());
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteAction actionPlay;
        if (state == 1) {
            icon = Icon.createWithResource(context, DrawableRes.ic_loop_one);
            actionPlay = new RemoteAction(icon,
                    context.getString(ResourceIds.media_loop_one), context.getString(ResourceIds.media_loop_one), pendingIntent);
        } else {
            icon = Icon.createWithResource(context, DrawableRes.notification_toolbar_play);
            actionPlay = new RemoteAction(icon,
                    context.getString(ResourceIds.media_play), context.getString(ResourceIds.media_play), pendingIntent);
        }
        icon = Icon.createWithResource(context, DrawableRes.notification_toolbar_forward);
        intent = new Intent("mark.via.gp.MEDIA_FASTFORWARD");
        intent.setPackage(context.getPackageName());
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteAction actionFastforward = new RemoteAction(icon,
                context.getString(ResourceIds.media_fastforward), context.getString(ResourceIds.media_fastforward), pendingIntent);

        List<RemoteAction> actions = new ArrayList<>();
        actions.add(actionRewind);
        actions.add(actionPlay);
        actions.add(actionFastforward);

        params = new PictureInPictureParams.Builder()
                .setActions(actions)
                .build();
        ActivityUtils.getActivity(context).setPictureInPictureParams(params);
    }

    /**
     * Every candidate ratio lies between 9:16 and 21:9, so even a very tall or very wide video is
     * given a ratio inside that span.
     */
    public static void setPipAspectRatio(Context context, int w, int h) {
        if (!pipSupported || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        if (ActivityUtils.getActivity(context) == null) return;
        PictureInPictureParams params;
        int[] newRatios = closestAspectRatio(w, h);
        params = new PictureInPictureParams.Builder()
                .setAspectRatio(new Rational(newRatios[0], newRatios[1]))
                .build();
        ActivityUtils.getActivity(context).setPictureInPictureParams(params);
    }
}
