/*
 * Handles WebView geolocation and media-capture requests per site. It combines the stored per-host
 * GalvoBex entry in permissionStore with global switches in settings to get a policy: 1 allows, 2
 * denies and 3 asks the user. Asking shows a dialog; if "remember" is checked, the answer is
 * written back to the store as level 1 or 2. Media resources that survive are then checked against
 * Android runtime permissions through the injected permissionRequester before the WebView request
 * is granted. A single request can therefore pass through a site dialog and then an asynchronous
 * runtime permission step.
 */
package app.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import app.bookmarks2.UrlHelper;
import app.ui.choice.DialogBuilder;
import webclient.ChromeEventHandler;
import app.resources.ids.ResourceIds;
import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;
import app.storage.WebViewSettings;
import app.store2.ItemStore;
import app.urlstore.UrlNormalizer;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PermissionChromeClient extends ChromeEventHandler {

    public final Context context;
    public final WebViewSettings settings;
    public final ItemStore permissionStore;
    /**
     * Delivers Android runtime permission results asynchronously through a PermissionCallback;
     * both the location and the media paths depend on it.
     */
    public final PermissionRequester permissionRequester;

    public PermissionChromeClient(
            final Context context,
            final ItemStore permissionStore,
            final WebViewSettings settings,
            final PermissionRequester permissionRequester
    ) {
        this.context = context;
        this.permissionStore = permissionStore;
        this.settings = settings;
        this.permissionRequester = permissionRequester;
    }

    /**
     * Returns the host's stored camera level. If the host is empty, has no entry, has JavaScript
     * off in its entry, or has level 0, it falls back to 3 when the global camera switch is on and
     * 2 otherwise. Example: an entry with level 1 gives 1, and no entry with the camera switched
     * off globally gives 2.
     */
    public final int getVideoPolicy(final String hostAndPort) {
        final boolean globalSetting = settings.getSettings().isCameraEnabled();
        final GalvoBex galvoBex = permissionStore.get(hostAndPort);
        if (hostAndPort == null || hostAndPort.isEmpty() || galvoBex == null
                || !galvoBex.isJavascriptEnabled() || galvoBex.getCameraLevel() == 0) {
            return (globalSetting ? 3 : 2); // ui, deny
        }
        return galvoBex.getCameraLevel();
    }

    /**
     * Same fallback rule as getVideoPolicy, using the entry's geo level and the global location
     * switch.
     */
    public final int getLocationPolicy(final String hostAndPort) {
        final boolean globalSetting = settings.getSettings().isLocationAccess();
        final GalvoBex galvoBex = permissionStore.get(hostAndPort);
        if (hostAndPort == null || hostAndPort.isEmpty() || galvoBex == null
                || !galvoBex.isJavascriptEnabled() || galvoBex.getGeoLevel() == 0) {
            return (globalSetting ? 3 : 2); // ui, deny
        }
        return galvoBex.getGeoLevel();
    }

    /**
     * Same fallback rule, using the entry's mixed level as the audio level and the global
     * microphone switch.
     */
    public final int getAudioPolicy(final String hostAndPort) {
        final boolean globalSetting = settings.getSettings().isMicrophoneEnabled();
        final GalvoBex galvoBex = permissionStore.get(hostAndPort);
        if (hostAndPort == null || hostAndPort.isEmpty() || galvoBex == null
                || !galvoBex.isJavascriptEnabled() || galvoBex.getMixedLevel() == 0) {
            return (globalSetting ? 3 : 2); // ui, deny
        }
        return galvoBex.getMixedLevel();
    }

    /**
     * Audio and video capture get a formatted name-and-description line. Any other resource string
     * is shown as is.
     */
    public final String toResourceLabel(final String resourceName) {
        if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resourceName)) {
            return context.getString(ResourceIds.resourceLabelFormat,
                    context.getString(ResourceIds.audioCaptureName),
                    context.getString(ResourceIds.audioCaptureDescription));
        }
        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resourceName)) {
            return context.getString(ResourceIds.resourceLabelFormat,
                    context.getString(ResourceIds.videoCaptureName),
                    context.getString(ResourceIds.videoCaptureDescription));
        }
        return resourceName;
    }

    /**
     * Audio maps to two Android permissions and video to one. Other resources such as protected
     * media add nothing, so a protected-media-only list yields an empty set.
     */
    public final Set<String> toAndroidPermissions(final String[] resources) {
        final Set<String> permissions = new HashSet<>();
        for (String resource : resources) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.CAMERA);
            }
        }
        return permissions;
    }

    public final void requestLocationPermission(final String hostAndPort) {
        // Requests both fine and coarse location. The granted message appears when at least one
        // permission comes back, and nothing happens on denial; the WebView callback is answered
        // before this runs.
        permissionRequester.requestPermissions(
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                (grantedPermissions, denyForever) -> {
                    if (grantedPermissions.length > 0) {
                        UiUtils.showMessage(context, context.getString(ResourceIds.locationAccessGranted, hostAndPort));
                    }
                }
        );
    }

    @TargetApi(21)
    public final void grantOrDenyRequest(final PermissionRequest request, final Set<String> resources) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || request == null) {
            return;
        }
        // An empty set denies the request rather than granting nothing.
        if (resources == null || resources.isEmpty()) {
            request.deny();
            return;
        }
        final Set<String> androidPermissions = toAndroidPermissions(resources.toArray(new String[0]));
        final String[] androidPermissionsArray = androidPermissions.toArray(new String[0]);
        // Example: when only protected media is allowed, no Android permission maps to it, so the
        // request is granted directly without a runtime request.
        if (androidPermissionsArray.length == 0) {
            request.grant(resources.toArray(new String[0]));
            return;
        }
        // The result may arrive later; request and resources are captured here and settled inside
        // the callback.
        permissionRequester.requestPermissions(androidPermissionsArray,
                (grantedPermissions, denyForever) -> {
                    // Audio survives only if the record-audio permission was granted. The caller's set is
                    // modified in place.
                    final Set<String> set = new HashSet<>(Arrays.asList(grantedPermissions));
                    if (!set.contains(Manifest.permission.RECORD_AUDIO)) {
                        resources.remove(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
                    }
                    // Video likewise needs CAMERA. Only RECORD_AUDIO and CAMERA are checked,
                    // although MODIFY_AUDIO_SETTINGS is also requested.
                    if (!set.contains(Manifest.permission.CAMERA)) {
                        resources.remove(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
                    }
                    // When both capture types were refused and nothing else remains in the set,
                    // the whole request is denied.
                    if (resources.isEmpty()) {
                        request.deny();
                        return;
                    }
                    request.grant(resources.toArray(new String[0]));
                }
        );
    }

    /**
     * Used both for runtime permission results, where the array holds granted Android permissions,
     * and for the site dialog, where it holds allowed WebView resources. The boolean comes from
     * the requester or from the dialog's checkbox.
     */
    public interface PermissionCallback {
        void onResult(String[] allowedResources, boolean neverAskAgain);
    }

    public interface PermissionRequester {
        void requestPermissions(final String[] androidPermissions, final PermissionCallback callback);
    }

    /**
     * Lists each resource on its own line and shows the dialog on the UI thread of the activity
     * behind context. Allow reports every listed resource and Deny an empty array, each with the
     * checkbox state. Cancelling reports an empty array with false, so nothing is remembered.
     */
    public final void showPermissionDialog(
            final String hostname,
            final String[] resources,
            final PermissionCallback callback
    ) {
        final StringBuilder msg = new StringBuilder();
        for (final String resource : resources) {
            if (msg.length() > 0) {
                msg.append("\n");
            }
            msg.append(context.getString(ResourceIds.requestedResourceLine, toResourceLabel(resource)));
        }
        ActivityUtils.getActivity(context).runOnUiThread(() -> DialogBuilder.create(context)
                .setTitle(context.getString(ResourceIds.permissionRequestTitle,
                        StringUtils.defaultIfEmpty(hostname, context.getString(ResourceIds.thisSite))))
                .setMessageText(msg.toString())
                .setCheckBoxRes(ResourceIds.rememberChoice, false)
                .setNegativeButtonRes(ResourceIds.allow, (w, p) -> callback.onResult(resources, p.checked))
                .setNeutralButtonRes(ResourceIds.deny, (w, p) -> callback.onResult(new String[]{}, p.checked))
                .setOnCancelListener(di -> callback.onResult(new String[]{}, false))
                .show());
    }

    /**
     * Writes only the geolocation level, keyed by the normalized host. It also turns JavaScript on
     * in the entry, since the policy getters ignore entries where it is off.
     */
    public final void savePermissionDecision(final String hostname, final int state) {
        final String hostAndPort = UrlNormalizer.normalize(hostname);
        if (hostAndPort == null || hostAndPort.isEmpty()) {
            return;
        }
        final EditableGalvoBex galvoBex = permissionStore.getResult(hostAndPort);
        // Skips the store write when the entry already holds this level with JavaScript enabled.
        if (galvoBex.isJavascriptEnabled() && galvoBex.getGeoLevel() == state) {
            // already stored
            return;
        }
        galvoBex.setJavascriptEnabled(true);
        galvoBex.setGeoLevel(state);
        permissionStore.put(hostAndPort, galvoBex);
    }

    @Override
    public boolean onShowGeolocationPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // An origin without an authority is denied, and the denial is not retained.
        final String hostAndPort = UrlHelper.INSTANCE.getAuthority(origin);
        if (hostAndPort == null || hostAndPort.isEmpty()) {
            callback.invoke(origin, false, false);
            return true;
        }
        final int state = getLocationPolicy(hostAndPort);
        if (state == 2) {
            callback.invoke(origin, false, false);
            return true;
        }
        // Policy 1 grants and asks the callback to retain the grant, then requests the Android
        // location permission.
        if (state == 1) {
            callback.invoke(origin, true, true);
            requestLocationPermission(hostAndPort);
            return true;
        }
        // Policy 3, or any other stored value, asks the user. The checkbox becomes the callback's
        // retain flag and also decides whether the level is saved.
        DialogBuilder.create(context)
                .setTitleRes(ResourceIds.locationRequestTitle)
                .setMessageText(context.getString(ResourceIds.locationRequestMessage, hostAndPort))
                .setCheckBoxRes(ResourceIds.rememberChoice, false)
                .setOnCancelListener(di -> callback.invoke(origin, false, false))
                .setNegativeButtonRes(ResourceIds.allow, (w, p) -> {
                    callback.invoke(origin, true, p.checked);
                    if (p.checked) {
                        savePermissionDecision(hostAndPort, 1);
                    }
                    // The Android location permission is requested whether or not the choice was
                    // remembered.
                    requestLocationPermission(hostAndPort);
                })
                .setNeutralButtonRes(ResourceIds.deny, (w, p) -> {
                    callback.invoke(origin, false, p.checked);
                    if (p.checked) {
                        savePermissionDecision(hostAndPort, 2);
                    }
                })
                .show();
        return true;
    }

    @TargetApi(21)
    @Override
    public boolean onPermissionRequest(final PermissionRequest request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || request == null) {
            return false;
        }
        final String[] resources = request.getResources();
        if (resources == null || resources.length == 0) {
            request.deny();
            return true;
        }
        final Set<String> allowedResources = new HashSet<>();
        final Set<String> askedResources = new HashSet<>();
        final Uri originUri = request.getOrigin();
        final String hostAndPort;
        if (originUri == null || originUri.getHost() == null || originUri.getHost().isEmpty()) {
            hostAndPort = "";
        } else if (originUri.getPort() == -1) {
            hostAndPort = originUri.getHost();
        } else {
            hostAndPort = originUri.getHost() + ":" + originUri.getPort();
        }
        for (final String resource : resources) {
            // Protected media is allowed without consulting any policy.
            if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource)) {
                allowedResources.add(resource);
                continue;
            }
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                final int state = getAudioPolicy(hostAndPort);
                // Policy 1 allows and 3 queues the resource for the dialog. A policy of 2 or any
                // other value drops it, so it is neither granted nor asked.
                if (state == 1) {
                    allowedResources.add(resource);
                } else if (state == 3) {
                    askedResources.add(resource);
                }
                continue;
            }
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                final int state = getVideoPolicy(hostAndPort);
                if (state == 1) {
                    allowedResources.add(resource);
                } else if (state == 3) {
                    askedResources.add(resource);
                }
                continue;
            }
            // RESOURCE_MIDI_SYSEX ignored
        }
        // Reached, for example, when only MIDI sysex was requested or every capture resource was
        // denied by policy.
        if (allowedResources.isEmpty() && askedResources.isEmpty()) {
            request.deny();
            return true;
        }
        // With nothing to ask, the allowed set goes straight to the runtime permission step.
        if (askedResources.isEmpty()) {
            grantOrDenyRequest(request, allowedResources);
            return true;
        }
        showPermissionDialog(hostAndPort,
                askedResources.toArray(new String[0]),
                (grantedResources, neverAskAgain) -> {
                    // With remember checked, each asked type is stored as 1 if granted and 2 if
                    // refused. Types already allowed by policy were not asked and are not
                    // rewritten.
                    if (neverAskAgain) {
                        final EditableGalvoBex galvoBex = permissionStore.getResult(hostAndPort);
                        galvoBex.setJavascriptEnabled(true);
                        final Set<String> grantedResourcesSet = new HashSet<>(Arrays.asList(grantedResources));
                        if (askedResources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                            galvoBex.setMixedLevel(grantedResourcesSet.contains(
                                    PermissionRequest.RESOURCE_AUDIO_CAPTURE) ? 1 : 2);
                        }
                        if (askedResources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                            galvoBex.setCameraLevel(grantedResourcesSet.contains(
                                    PermissionRequest.RESOURCE_VIDEO_CAPTURE) ? 1 : 2);
                        }
                        // The entry is written only when isBlank() reports it as not blank.
                        if (!galvoBex.isBlank()) {
                            permissionStore.put(hostAndPort, galvoBex);
                        }
                    }
                    // Example: audio policy 1 and video policy 3, with the user pressing Deny,
                    // leaves allowed as {audio}, which then goes through the RECORD_AUDIO runtime
                    // request.
                    allowedResources.addAll(Arrays.asList(grantedResources));
                    grantOrDenyRequest(request, allowedResources);
                }
        );
        return true;
    }

}
