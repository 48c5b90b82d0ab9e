/*
 * Builds and runs the "open with" choices for a downloaded file. buildOpenOptions turns a stored
 * URI string into a file or content Uri and fills in a MIME type if none was given. It returns a
 * list of OpenWithItem: an in-app PDF viewer entry first for application/pdf, then one entry per
 * activity that handles the view intent, sorted by label. openDownloadedFile takes the chosen item
 * and either opens the PDF fragment or starts the item's intent.
 */
package mark.via.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.ui6.BundleBuilder;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableUtils;
import com.valmeno.support.utils.FragmentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mime.MimeTypes;

import unnamed.PdfViewerFragment;

import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.skin.SkinDrawables;

import app.util.IntentUtils;
import app.util.UriFiles;

public abstract class FileIntents {
    /**
     * Returns the immutable empty list when the string is empty or null, or when the file does not
     * exist.
     */
    public static List buildOpenOptions(Context c, String uriString, String mimeType) {
        Uri uriFileUri = parseFileUri(uriString);
        if (!Uri.EMPTY.equals(uriFileUri) && UriFiles.exists(c, uriFileUri)) {
            String displayName = UriFiles.getDisplayName(c, uriFileUri);
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = resolveMimeType(c, uriFileUri, displayName);
            }
            ArrayList arrayList = new ArrayList();
            addPdfOption(c, arrayList, mimeType);
            addOpenActivities(c, arrayList, uriFileUri, mimeType);
            return arrayList;
        }
        return Collections.EMPTY_LIST;
    }

    public static boolean openDownloadedFile(Fragment fragment, OpenWithItem openWithItem, String uriString) {
        Uri uriParseFileUri = parseFileUri(uriString);
        if (Uri.EMPTY.equals(uriParseFileUri)) {
            return false;
        }
        // Flags value 2 marks the PDF entry from addPdfOption, which carries no intent. The
        // fragment receives the URI string and the display name in its bundle.
        if (openWithItem.getFlags() == 2) {
            FragmentUtils.startFragment(fragment, PdfViewerFragment.class, BundleBuilder.create().putString("pdfPath", uriParseFileUri.toString()).putString("pdfName", UriFiles.getDisplayName(fragment.requireContext(), uriParseFileUri)).getBundle());
            return true;
        }
        // Other items return whether IntentUtils started the activity; an item with a null intent
        // gives false.
        return openWithItem.getIntent() != null && IntentUtils.startActivitySafely(fragment.requireContext(), openWithItem.getIntent());
    }

    /**
     * Each resolved activity gets its own copy of the base intent, pinned to that component, so
     * the entry launches exactly that app with the same action, data, type and grant flag. Labels
     * are compared ignoring case, with a null label treated as an empty string.
     */
    public static void addOpenActivities(Context c, List output, Uri uri, String mimeType) {
        Intent baseIntent = createViewIntent(c, uri, mimeType);
        PackageManager pm = c.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(baseIntent, 0);
        resolveInfos.sort(Comparator.comparing(r -> {
            CharSequence label = r.loadLabel(pm);
            return label == null ? "" : label.toString();
        }, String::compareToIgnoreCase));
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo != null) {
                Intent intent = new Intent(baseIntent);
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                output.add(new OpenWithItem(resolveInfo.loadLabel(pm), resolveInfo.loadIcon(pm), intent));
            }
        }
    }

    public static void addPdfOption(Context c, List output, String mimeType) {
        if (!"application/pdf".equals(mimeType)) {
            return;
        }
        Drawable drawable = SkinDrawables.getDrawable(c, DrawableRes.ic_pdf, ResourceIds.pdf_icon_description);
        DrawableUtils.tint(drawable, ColorUtils.resolveColor(c, ColorRes.icon_tint));
        // The inset is 4 dp converted to pixels with the display density, for example 12 px at
        // density 3.
        output.add(new OpenWithItem(c.getString(ResourceIds.open_in_pdf_viewer), new InsetDrawable(drawable, (int) (4.0f * c.getResources().getDisplayMetrics().density)), 2, null));
    }

    /**
     * The extension is taken after the last dot, which must be neither the first nor the last
     * character: "a.PDF" gives "PDF", while ".pdf" and "a." give none. A content URI then asks the
     * ContentResolver, and if both fail the result is application/octet-stream.
     */
    public static String resolveMimeType(Context c, Uri uri, String fileName) {
        int dotIndex;
        String mime = null;
        if (fileName != null && (dotIndex = fileName.lastIndexOf(46)) > 0 && dotIndex < fileName.length() - 1) {
            String ext = fileName.substring(dotIndex + 1);
            mime = MimeTypes.getMimeTypeFromExtension(ext, null);
        }
        if (mime == null && UriFiles.isContentUri(uri)) {
            mime = c.getContentResolver().getType(uri);
        }
        if (mime == null) {
            return "application/octet-stream";
        }
        return mime;
    }

    public static Intent createViewIntent(Context c, Uri uri, String mimeType) {
        Intent intent = IntentUtils.createViewUriIntent(c, uri, mimeType);
        // APK files get the install-package action instead of view, so the resolved list holds
        // apps that handle that action.
        if ("application/vnd.android.package-archive".equals(mimeType)) {
            intent.setAction("android.intent.action.INSTALL_PACKAGE");
        } else {
            intent.setAction("android.intent.action.VIEW");
        }
        // Lets the chosen app read the URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Added only from Android N; older versions skip the grant flag.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Strings that already parse as file or content URIs are kept as they are. Any other string,
     * such as a bare path like /sdcard/x.pdf, is wrapped as a file URI. An empty or null string
     * gives Uri.EMPTY, which callers check for.
     */
    public static Uri parseFileUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return Uri.EMPTY;
        }
        Uri uri = Uri.parse(uriString);
        if (UriFiles.isFileUri(uri) || UriFiles.isContentUri(uri)) {
            return uri;
        }
        return Uri.fromFile(new File(uriString));
    }
}
