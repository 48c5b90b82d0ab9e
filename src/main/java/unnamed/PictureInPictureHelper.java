/*
 * Wraps the Android picture-in-picture calls behind the static pipSupported flag, which
 * updatePipSupport sets and callers must run first; until then every method that checks the flag
 * returns false or does nothing. enterPictureInPicture and isInPictureInPictureMode find the
 * hosting Activity from a Context through ResourceUtils.findActivity. updatePipActions and
 * updatePipAspectRatio each build new params with PipParamsBuilder and push them to that activity
 * on API 26 and up. isPictureInPictureAllowed reads the app-op on its own, without the flag.
 */
package unnamed;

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
import android.os.Process;
import android.util.Rational;

import java.util.ArrayList;
import java.util.Collections;
import com.valmeno.support.utils.DrawableUtils;

public abstract class PictureInPictureHelper {
    /**
     * Shared by every instance-free caller; false until updatePipSupport runs, and checked by all
     * methods except closestAspectRatio and isPictureInPictureAllowed.
     */
    public static boolean pipSupported;

    public static boolean enterPictureInPicture(Context context) {
        // The API check repeats what the flag implies, so the API 24 calls below stay guarded even
        // if the public flag is set directly.
        if (!pipSupported || Build.VERSION.SDK_INT < 24) {
            return false;
        }
        Activity activity = ResourceUtils.findActivity(context);
        if (activity == null) {
            return false;
        }
        // API 24 and 25 only offer the void no-argument entry, so true is reported without knowing
        // whether the system accepted it.
        if (Build.VERSION.SDK_INT < 26) {
            activity.enterPictureInPictureMode();
            return true;
        }
        // On API 26 and up, the default params from the builder are used and the system's own
        // answer is returned.
        return activity.enterPictureInPictureMode(PipParamsBuilder.create().build());
    }

    /**
     * Compares width/height with each table quotient and keeps the smallest absolute difference;
     * strict < means a tie keeps the earlier row. Example: 1280x720 gives 1.777…, an exact match
     * for {16, 9}; 1000x500 gives 2.0 and returns {2, 1}. Non-positive sizes return 16:9 before
     * any division by zero.
     */
    public static int[] closestAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            return new int[]{16, 9};
        }

        final int[][] ASPECT_RATIOS = {
                { 4,  3}, { 3,  4}, {16,  9},
                { 9, 16}, { 1,  1}, {21,  9},
                { 2,  1}
        };

        int[] closestRatio = new int[2];
        // Starting at MAX_VALUE lets the first row always win, so the {0, 0} start value is never
        // returned for positive sizes.
        double closestDiff = Double.MAX_VALUE;
        double fraction = (double) width / (double) height;
        for (int[] ratio: ASPECT_RATIOS) {
            double diff = Math.abs(fraction - ((double) ratio[0]) / ((double) ratio[1]));
            if (diff < closestDiff) {
                closestRatio = ratio;
                closestDiff = diff;
            }
        }
        return closestRatio;
    }

    /**
     * Below API 26 this always returns true. Only MODE_ALLOWED counts, so any other mode,
     * including the default one, reads as not allowed.
     */
    public static boolean isPictureInPictureAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode;
            // API 29 added unsafeCheckOpNoThrow for the same string-based check; older releases
            // only have checkOpNoThrow.
            if (Build.VERSION.SDK_INT >= 29) {
                mode = manager.unsafeCheckOpNoThrow("android:picture_in_picture",
                        Process.myUid() , context.getPackageName());
            } else {
                mode = manager.checkOpNoThrow("android:picture_in_picture", Process.myUid(), context.getPackageName());
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        }
        return true;
    }

    public static boolean isInPictureInPictureMode(Context context) {
        if (!pipSupported || Build.VERSION.SDK_INT < 24) {
            return false;
        }
        Activity activity = ResourceUtils.findActivity(context);
        if (activity == null) {
            return false;
        }
        return activity.isInPictureInPictureMode();
    }

    /**
     * Needs API 24 and the system PiP feature; the result is stored for the other methods and also
     * returned.
     */
    public static boolean updatePipSupport(Context context) {
        pipSupported =
                Build.VERSION.SDK_INT >= 24 &&
                        context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        return pipSupported;
    }

    /**
     * playbackState 0 or below clears the buttons, 1 shows play, and any other positive value
     * shows pause. Rewind and fast-forward appear for every positive state.
     */
    public static void updatePipActions(Context context, int playbackState) {
        if (!pipSupported || Build.VERSION.SDK_INT < 26 || context == null
                || ResourceUtils.findActivity(context) == null) {
            return;
        }
        if (playbackState <= 0) {
            // empty actions
            PictureInPictureParams params = PipParamsBuilder.create()
                    .setActions(Collections.emptyList())
                    .build();
            // An empty list removes any buttons set by an earlier call.
            ResourceUtils.findActivity(context).setPictureInPictureParams(params);
        } else {
            // prev
            Icon resIconPrev = DrawableUtils.createIcon(context, ResourceIds10.icRewind);
            // setPackage keeps the broadcast inside this app. All three PendingIntents use request
            // code 0 but differ by action, so they stay distinct; FLAG_UPDATE_CURRENT reuses a
            // matching one and FLAG_IMMUTABLE blocks changes by the sender.
            Intent intentPrev = new Intent("mark.via.gp.MEDIA_REWIND");
            intentPrev.setPackage(context.getPackageName());
            PendingIntent pendingIntentPrev =
                    PendingIntent.getBroadcast(context, 0, intentPrev, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            RemoteAction actionPrev = RemoteActions.createRemoteAction(
                    resIconPrev,
                    context.getString(ResourceIds7.mediaRewind),
                    context.getString(ResourceIds7.mediaRewind),
                    pendingIntentPrev);

            // play-stop
            RemoteAction actionPlayStop;
            Intent intentPlayStop = new Intent("mark.via.gp.MEDIA_PLAY");
            intentPlayStop.setPackage(context.getPackageName());
            PendingIntent pendingIntentPlayStop =
                    PendingIntent.getBroadcast(context, 0, intentPlayStop, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // State 1 offers play; both states send the same MEDIA_PLAY broadcast, and only the
            // icon and label change.
            if (playbackState == 1) {
                Icon resIconPlay = DrawableUtils.createIcon(context, ResourceIds10.icPlay);
                actionPlayStop = RemoteActions.createRemoteAction(
                        resIconPlay,
                        context.getString(ResourceIds7.mediaPlay),
                        context.getString(ResourceIds7.mediaPlay),
                        pendingIntentPlayStop);
            } else {
                // The pause icon comes straight from the resource, not through
                // DrawableUtils.createIcon like the other buttons.
                Icon resIconPause = Icon.createWithResource(context, ResourceIds10.icPause);
                actionPlayStop = RemoteActions.createRemoteAction(
                        resIconPause,
                        context.getString(ResourceIds7.mediaPause),
                        context.getString(ResourceIds7.mediaPause),
                        pendingIntentPlayStop);
            }

            // next
            Icon resIconNext =
                    DrawableUtils.createIcon(context, ResourceIds10.icFastForward);
            Intent intent = new Intent("mark.via.gp.MEDIA_FASTFORWARD");
            intent.setPackage(context.getPackageName());
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            RemoteAction actionNext = RemoteActions.createRemoteAction(
                    resIconNext,
                    context.getString(ResourceIds7.mediaFastForward),
                    context.getString(ResourceIds7.mediaFastForward),
                    pendingIntent);

            // set actions
            ArrayList<RemoteAction> actions = new ArrayList<>();
            // Insertion order sets the button order: rewind, play or pause, fast-forward.
            actions.add(actionPrev);
            actions.add(actionPlayStop);
            actions.add(actionNext);
            PictureInPictureParams params = PipParamsBuilder.create().setActions(actions).build();
            ResourceUtils.findActivity(context).setPictureInPictureParams(params);
        }
    }

    /**
     * The ratio is snapped to the closestAspectRatio table, so 0x0 input sets 16:9.
     */
    public static void updatePipAspectRatio(Context context, int width, int height) {
        if (!pipSupported || Build.VERSION.SDK_INT < 26 || ResourceUtils.findActivity(context) == null) {
            return;
        }
        int[] bestRatio = closestAspectRatio(width, height);
        PictureInPictureParams params = PipParamsBuilder
                .create()
                .setAspectRatio(new Rational(bestRatio[0], bestRatio[1]))
                .build();
        ResourceUtils.findActivity(context).setPictureInPictureParams(params);
    }
}
