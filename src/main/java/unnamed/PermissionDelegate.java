/*
 * Answers WebView requests for camera, microphone, protected media and geolocation by merging
 * per-site stored choices with global prompt defaults. A request is granted outright, denied, or
 * shown to the user in a dialog whose remember checkbox writes the answer back into the site
 * settings. Granted web resources are then mapped to Android runtime permissions and asked for
 * through the PermissionRequester; any resource whose Android permission is refused is dropped
 * before the final grant. The PERMISSION_ constants are the values stored in site settings and
 * returned by the get*Setting lookups.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import app.storage.WebViewSettings;
import app.resources.ids.ResourceIds;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PermissionDelegate extends WebChromeClientAdapter {
    private static final String PROTECTED_MEDIA_ID = "android.webkit.resource.PROTECTED_MEDIA_ID";
    private static final String AUDIO_CAPTURE = "android.webkit.resource.AUDIO_CAPTURE";
    private static final String VIDEO_CAPTURE = "android.webkit.resource.VIDEO_CAPTURE";
    private static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    /**
     * PERMISSION_DEFAULT means no stored choice, so the lookups fall back to the global defaults.
     */
    private static final int PERMISSION_DEFAULT = 0;
    private static final int PERMISSION_ALLOWED = 1;
    private static final int PERMISSION_DENIED = 2;
    private static final int PERMISSION_PROMPT = 3;

    public final Context context;
    public final DataRepository siteSettings;
    public final WebViewSettings settingsProvider;
    public final PermissionRequester permissionRequester;

    public PermissionDelegate(
            Context context,
            DataRepository siteSettings,
            WebViewSettings settingsProvider,
            PermissionRequester permissionRequester) {
        this.context = context;
        this.siteSettings = siteSettings;
        this.settingsProvider = settingsProvider;
        this.permissionRequester = permissionRequester;
    }

    @Override
    public boolean onPermissionRequest(PermissionRequest request) {
        if(request == null){
            // Returning false leaves a null request unhandled; every other path returns true
            // because it grants or denies the request itself.
            return false;
        }

        String[] resources = request.getResources();

        if(resources == null || resources.length == 0){
            request.deny();
            return true;
        }

        Set<String> allow = new HashSet<>();
        Set<String> prompt = new HashSet<>();
        Uri uri = request.getOrigin();

        // The key is the host with the port appended only when one is given: host h on port 8080
        // gives h:8080, on no port just h, and a missing or empty host gives the empty string.
        String origin = uri ==  null || uri.getHost() ==null || uri.getHost().isEmpty() ? "" :
                uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":"  + uri.getPort();

        for(String resource : resources){
            // Protected media needs no site lookup and is always allowed; resource types other
            // than the three known ones go into neither set and are left out of any grant.
            if (PROTECTED_MEDIA_ID.equals(resource)) {
                allow.add(resource);
            }
            else if (AUDIO_CAPTURE.equals(resource)) {

                int result = getAudioSetting(origin);
                if( result == PERMISSION_ALLOWED) {
                    allow.add(resource);
                } else if(result == PERMISSION_PROMPT) {
                    prompt.add(resource);
                }
            }
            else if (VIDEO_CAPTURE.equals(resource)) {
                int result = getVideoSetting(origin);
                if( result == PERMISSION_ALLOWED) {
                    allow.add(resource);
                } else if(result == PERMISSION_PROMPT) {
                    prompt.add(resource);
                }
            }
        }

        // Every resource was denied or unknown, so the whole request is denied.
        if(allow.isEmpty() && prompt.isEmpty()) {
            request.deny();
            return true;
        }

        // Nothing needs asking, so only the Android runtime permission step is left.
        if(prompt.isEmpty()) {
            handleMediaRequest(request, allow);
            return true;
        }

        String[] promptResources = prompt.toArray(new String[0]);

        showPermissionRationale(origin, promptResources, (results, doNotAskAgain) -> {
            // With remember checked, each prompted resource is stored as allowed if the user
            // granted it and denied otherwise; resources that were already allowed are not
            // written.
            if(doNotAskAgain) {
                SitePermissionSettings settings = siteSettings.getOrCreate(origin);

                settings.setCustomized(true);
                Set<String> granted = new HashSet<>(Arrays.asList(results));

                if(prompt.contains(AUDIO_CAPTURE)) {
                    int audio = granted.contains(AUDIO_CAPTURE) ? PERMISSION_ALLOWED : PERMISSION_DENIED;
                    settings.setAudioPermission(audio);
                }

                if(prompt.contains(VIDEO_CAPTURE)) {
                    int video = granted.contains(VIDEO_CAPTURE) ? PERMISSION_ALLOWED : PERMISSION_DENIED;
                    settings.setCameraPermission(video);
                }

                // A read-only settings object is updated in memory but not saved.
                if(!settings.isReadOnly()) {
                    siteSettings.save(origin, settings);
                }
            }

            // Resources the user granted are merged into those already allowed; denying the dialog
            // adds nothing and the request can still go on with the allowed set.
            allow.addAll(Arrays.asList(results));
            handleMediaRequest(request, allow);
        });

        return true;
    }

    /**
     * A stored camera choice wins only for a non-empty origin whose settings are customized and
     * hold a non-default value; otherwise the global camera default gives PROMPT or DENIED, never
     * ALLOWED.
     */
    public final int getVideoSetting(String origin) {
        boolean defaultVideoPermission = settingsProvider.getPermissionDefaults().isCameraPromptEnabled();
        AbstractDBFragment settings = siteSettings.find(origin);

        if(!(origin == null || origin.isEmpty()) && settings != null && settings.isCustomized()
                && settings.getCameraPermission() != PERMISSION_DEFAULT) {
            return settings.getCameraPermission();
        }

        return defaultVideoPermission ? PERMISSION_PROMPT : PERMISSION_DENIED;
    }

    /**
     * Same lookup as the camera one, reading the stored audio choice and the global microphone
     * default.
     */
    public final int getAudioSetting(String origin) {
        boolean defaultAudioPermission = settingsProvider.getPermissionDefaults().isMicrophonePromptEnabled();
        AbstractDBFragment settings = siteSettings.find(origin);

        if(!(origin == null || origin.isEmpty() ) && settings != null && settings.isCustomized()
                && settings.getAudioPermission() != PERMISSION_DEFAULT) {
            return settings.getAudioPermission();
        }

        return defaultAudioPermission ? PERMISSION_PROMPT : PERMISSION_DENIED;
    }

    public final void handleMediaRequest(PermissionRequest request, Set<String> resources) {
        if(request == null) {
            return;
        }

        if(resources == null || resources.isEmpty()) {
            request.deny();
            return;
        }

        Set<String> androidPermissionsToRequest = toAndroidPermissions(resources.toArray(new String[0]));

        String[] arrayToRequest = androidPermissionsToRequest.toArray(new String[0]);

        // Only protected media is left, which has no Android permission, so it is granted straight
        // away.
        if(arrayToRequest.length == 0) {
            // No Android permission is needed for these resources
            request.grant(resources.toArray(new String[0]));
            return;
        }

        permissionRequester.requestPermissions(arrayToRequest, (String[] results, boolean doNotAskAgain) -> {
            // Goal here is to transform results (Android permissions) to web resources
            Set<String> grantedPermissions = new HashSet<>(Arrays.asList(results));

            // The && only removes audio capture from the set when RECORD_AUDIO was refused; the
            // flag is true only if the resource was actually requested, so no toast is shown for a
            // resource that was never asked for.
            boolean shouldShowMicrophonePermissionToast = !grantedPermissions.contains(RECORD_AUDIO) &&
                    resources.remove(AUDIO_CAPTURE);

            // Camera handling mirrors the microphone check just above, with CAMERA and video
            // capture.
            boolean shouldShowCameraPermissionToast = !grantedPermissions.contains(CAMERA) &&
                    resources.remove(VIDEO_CAPTURE);

            if(shouldShowCameraPermissionToast || shouldShowMicrophonePermissionToast) {
                // One toast covers both failures: both refused picks the combined message,
                // otherwise the one that failed.
                int message = shouldShowCameraPermissionToast && shouldShowMicrophonePermissionToast ?
                        ResourceIds.camera_and_microphone : shouldShowCameraPermissionToast ?
                        ResourceIds.camera : ResourceIds.microphone;
                FragmentLauncherFactory.showToast(context, message);
            }

            // resources is the set the caller passed in and has been changed by the removals
            // above.
            if(resources.isEmpty()) {
                // All resources were removed, so deny the whole request
                request.deny();
            } else {
                request.grant(resources.toArray(new String[0]));
            }
        });
    }

    /**
     * Maps audio capture to RECORD_AUDIO and video capture to CAMERA; other resources add nothing,
     * and the set drops duplicates.
     */
    public final Set<String> toAndroidPermissions(String[] webPermissionsToRequest) {
        HashSet<String> androidPermissionSet = new HashSet<>();

        for(String permission : webPermissionsToRequest) {
            if(AUDIO_CAPTURE.equals(permission)) {
                androidPermissionSet.add(RECORD_AUDIO);

            } else if(VIDEO_CAPTURE.equals(permission)) {
                androidPermissionSet.add(CAMERA);

            }
        }

        return androidPermissionSet;
    }

    @Override
    public boolean onGeolocationPermissionsShowPrompt(String url, GeolocationPermissions.Callback callback) {
        // The origin here is the URL authority, which is both the lookup key and the text shown in
        // the prompt.
        UrlHelper helper = UrlHelper.INSTANCE;
        String origin = helper.getAuthority(url);

        if(origin == null || origin.isEmpty()) {
            // Reject invalid strings
            callback.invoke(url, false, false);
            return true;
        }

        int setting = getLocationSetting(origin);

        if(setting == PERMISSION_DENIED) {
            callback.invoke(url, false, false);
            return true;

        } else if(setting == PERMISSION_ALLOWED) {
            // An allowed site is granted with retain set to true and the Android location
            // permission is then requested.
            callback.invoke(url, true, true);
            requestLocationPermission(origin);
            return true;
        }

        // Prompt the user
        DialogBuilder builder = DialogBuilder.create(context)
                .setTitleRes(ResourceIds.location_request_title)
                .setMessage(
                        context.getString(ResourceIds.location_request_message, origin))
                .setCheckboxRes(ResourceIds.remember_choice, false)
                .setOnCancelListener((DialogInterface dialog)
                        -> callback.invoke(url, false, false))
                .setCheckButtonRes(ResourceIds.allow, (v, p) -> {

                    // The remember checkbox sets both the retain flag passed to the WebView and
                    // whether the choice is saved.
                    callback.invoke(url, true, p.checked);

                    if (p.checked) {
                        saveSiteSetting(origin, PERMISSION_ALLOWED);
                    }

                    requestLocationPermission(origin);
                }).setNegativeButtonRes(ResourceIds.deny, (v, p) -> {

                    callback.invoke(url, false, p.checked);
                    if (p.checked) {
                        saveSiteSetting(origin, PERMISSION_DENIED);
                    }
                });
        builder.show();

        return true;
    }

    /**
     * Stores a location choice under origin, the same key the lookup uses, skipping an empty host and
     * skipping the save when the same customized value is already stored.
     */
    public final void saveSiteSetting(String origin, int setting) {
        String host = UrlUtils.toHost(origin);

        if(host == null || host.isEmpty() ) {
            return;
        }

        SitePermissionSettings geolocationSettings = siteSettings.getOrCreate(origin);
        if(geolocationSettings.isCustomized() && geolocationSettings.getLocationPermission() == setting) {
            return;
        }

        geolocationSettings.setCustomized(true);
        geolocationSettings.setLocationPermission(setting);
        siteSettings.save(origin, geolocationSettings);
    }

    public final void requestLocationPermission(String origin) {
        String[] permissionsToRequest = new String[] { ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION };

        permissionRequester.requestPermissions(permissionsToRequest, (String[] results, boolean doNotAskAgain) -> {
            // Any non-empty result counts as success, since either fine or coarse location is
            // enough.
            if(results.length > 0) {
                // We don't care what location permission the user selected, as long as one is selected
                MessageUtils.showMessage(context, context.getString(ResourceIds.location_permission_granted, origin));
            } else {
                FragmentLauncherFactory.showToast(context, ResourceIds.location_permission_denied);
            }
        });
    }

    /**
     * A stored location choice wins only for a non-empty origin with customized settings and a
     * non-default value; otherwise the global location default gives PROMPT or DENIED.
     */
    public final int getLocationSetting(String origin) {
        boolean defaultLocationPermission = settingsProvider.getPermissionDefaults().isLocationPromptEnabled();
        AbstractDBFragment settings = siteSettings.find(origin);
        if(!(origin == null || origin.isEmpty()) && settings != null && settings.isCustomized() &&
                settings.getLocationPermission() != PERMISSION_DEFAULT) {
            return settings.getLocationPermission();
        }

        return defaultLocationPermission ? PERMISSION_PROMPT : PERMISSION_DENIED;
    }

    public final void showPermissionRationale(String origin, String[] permissions, PermissionResultCallback callback) {
        StringBuilder message = new StringBuilder();
        // One line per permission, joined with newlines and built from each permission's label.
        for(String permission : permissions) {
            if (message.length() > 0) {
                message.append("\n");
            }
            message.append(context.getString(ResourceIds.permission_request_item, getPermissionLabel(permission)));
        }

        // The dialog is built and shown on the UI thread of the activity the context resolves to.
        ResourceUtils.getActivity(context).runOnUiThread(() -> {
            DialogBuilder dialog = DialogBuilder.create(context)
                    .setTitle(context.getString(ResourceIds.permission_request_title,
                            StringUtils.orDefault(
                                    origin, context.getString(ResourceIds.default_site_name))))
                    .setMessage(message.toString())
                    .setCheckboxRes(ResourceIds.remember_choice, false)
                    .setCheckButtonRes(ResourceIds.allow, (v, p) -> {
                        // Allow grants every permission listed in the dialog; deny passes an empty
                        // array, and cancel passes an empty array with remember false.
                        callback.onResult(permissions, p.checked);
                    })
                    .setNegativeButtonRes(ResourceIds.deny, (v, p) -> {
                        callback.onResult(new String[0], p.checked);
                    })
                    .setOnCancelListener((DialogInterface dialog1) -> {
                        callback.onResult(new String[0], false);
                    });
            dialog.show();
        });
    }

    /**
     * Known resources get a localized name and detail; any other value is shown as its raw string.
     */
    public final String getPermissionLabel(String permission) {
        if (AUDIO_CAPTURE.equals(permission)) {
            return context.getString(
                    ResourceIds.permission_label_format, context.getString(ResourceIds.microphone),
                    context.getString(ResourceIds.microphone_detail));
        }
        if (VIDEO_CAPTURE.equals(permission)) {
            return context.getString(
                    ResourceIds.permission_label_format,
                    context.getString(ResourceIds.camera),
                    context.getString(ResourceIds.camera_detail));
        }

        return permission;
    }

    public interface PermissionResultCallback {
        void onResult(String[] permissions, boolean doNotAskAgain);
    }

    public interface PermissionRequester {
        void requestPermissions(String[] permissions, PermissionResultCallback callback);

    }
}
