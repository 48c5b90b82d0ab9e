/*
 * Shows a dialog with a QR code for the URL passed through newInstance and lets the user save it
 * as a PNG in Downloads. onViewCreated encodes the code on the I/O scheduler and sets the bitmap
 * on the main thread, bound to the view lifecycle; saveQrCode does nothing until that bitmap
 * exists. On API 23 to 28, saving first asks for write-storage permission, and the launcher
 * registered in the constructor calls saveQrCode again once it is granted.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;

import app.resources.ids.ResourceIds;
import app.resources.ids.DrawableIds;
import builder.ViewBuilder;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import app.scheduler.AppSchedulers;
import logging.Logger;
import com.valmeno.support.utils.ViewUtils;

public class QrCodeDialogFragment extends AdaptiveDialogFragment {
    public final ImagePickerLauncher permissionLauncher;
    public ImageView qrImage;
    public Bitmap qrBitmap;

    public QrCodeDialogFragment() {
        QrCodeDialogFragment self = this;
        // The callback re-enters saveQrCode, so a granted permission resumes the save without
        // another tap.
        this.permissionLauncher = FragmentLauncherFactory.registerPermission(this, ResourceIds.storagePermissionRationale, () -> self.saveQrCode());
    }

    public static QrCodeDialogFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        QrCodeDialogFragment fragment = new QrCodeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int margin = ViewUtils.dpToPx(requireContext(), 6.0f);
        int radius = ViewUtils.dpToPx(requireContext(), 16.0f);
        this.qrImage = new RoundedImageView(requireContext(), radius);
        TextView saveLabel = (TextView) new ViewBuilder(new TextView(requireContext()), new FrameLayout.LayoutParams(-1, -2))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 14.0f))
                .setBackgroundDrawable(ActivityResolver.getDrawable(requireContext(), DrawableIds.saveButtonBackground))
                .applyTo(view -> {
                    TextView tv = (TextView) view;
                    tv.setText(ResourceIds.saveLabel);
                    tv.setTextColor(ColorUtils.getForegroundColor(requireContext()));
                    // Gravity 17 is Gravity.CENTER, which centres the label text both horizontally
                    // and vertically.
                    tv.setGravity(17);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setTextSize(0, ColorUtils.getIconSize(requireContext()));
                    tv.setOnClickListener(v -> saveQrCode());
                    TextStyler.apply(tv);
                })
                .getView();
        LinearLayout container = (LinearLayout) new ViewBuilder(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(-1, -2))
                .applyTo(view -> ((LinearLayout) view).setOrientation(1))
                .getView();
        // Width -1 fills the dialog, and the height is the dialog width minus both margins, so
        // once the margins are applied the image area is square.
        ViewGroup.MarginLayoutParams imgParams = new LinearLayout.LayoutParams(-1, getDialogWidth() - (margin * 2));
        imgParams.setMargins(margin, margin, margin, margin);
        container.addView(this.qrImage, imgParams);
        container.addView(saveLabel);
        return container;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        // Sets the window to the computed width with height -2, which wraps content, so the square
        // image and the label decide the height.
        getDialog().getWindow().setLayout(getDialogWidth(), -2);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        String url = getArguments() == null ? null : getArguments().getString("url");
        // Without a URL there is nothing to encode, so the dialog closes at once.
        if (url == null || url.isEmpty()) {
            dismiss();
            return;
        }
        String finalUrl = url;
        ((Promise) SingleTask.fromCallable(() -> {
            // For a 1500-character URL the loop goes 512, 1024, 2048; any URL of 512 characters or
            // fewer keeps 512.
            int length = finalUrl.length();
            // Grow the bitmap size in powers of two until it covers the text length
            int size = 512;
            while (length > size) {
                size *= 2;
            }
            return QrCodeUtils.encodeQrCode(finalUrl, size);
        }).subscribeOn(AppSchedulers.io()).observeOn(MainThreadSchedulers.getMainScheduler()).bindTo(LifecycleTransformer.from(getViewLifecycleOwner())))
                .subscribe(result -> {
                    Bitmap bitmap = (Bitmap) result;
                    this.qrBitmap = bitmap;
                    this.qrImage.setImageBitmap(bitmap);
                }, exception -> Logger.log((Throwable) exception));
    }

    public final int getDialogWidth() {
        // The width is 72% of the screen's shortest side, capped at 420dp; for a 1080-pixel side
        // that gives 777 pixels unless 420dp is smaller.
        return (int) Math.min(ViewUtils.getShortestSide(requireContext()) * 0.72f, ViewUtils.dpToPx(requireContext(), 420.0f));
    }

    public final void saveQrCode() {
        if (qrBitmap == null) {
            return;
        }
        // The check applies only from API 23, where runtime permissions exist, up to 28; from 29
        // onward it is skipped.
        if (Build.VERSION.SDK_INT < 29 && Build.VERSION.SDK_INT >= 23 && !ActivityResolver.hasPermission(requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            try {
                permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
                return;
            } catch (Exception ex) {
                Logger.log(ex);
                return;
            }
        }
        QrCodeDialogFragment self = this;
        ((LifecycleSubscriber) Single.fromCallable(() -> {
            // The file is named qrcode- plus the local date and time in yyyyMMdd-HHmmss form, with
            // a .png suffix.
            String fileName = "qrcode-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(System.currentTimeMillis()) + ".png";
            Uri outputUri = UriStreams.createDownloadUri(self.requireContext(), Environment.DIRECTORY_DOWNLOADS, fileName, "image/png");
            if (outputUri != null) {
                OutputStream outStream = UriStreams.openOutputStream(self.requireContext(), outputUri);
                if (outStream != null) {
                    boolean compressed = false;
                    try {
                        // compressed becomes true only when PNG encoding succeeds, with the media
                        // store update following it; the stream is always closed in finally.
                        if (self.qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                            DownloadUtils.updateMediaStore(self.requireContext(), outputUri);
                            compressed = true;
                        }
                    } catch (Exception ex) {
                        Logger.log(ex);
                    } finally {
                        StreamUtils.closeQuietly(outStream);
                    }
                    return compressed;
                }
            }
            return false;
        }).subscribeOn(AppSchedulers.io()).observeOn(MainThreadSchedulers.getMainScheduler()).bindTo(LifecycleTransformer.from(getViewLifecycleOwner())))
                .subscribe(result -> {
                    Boolean saved = (Boolean) result;
                    // On success a toast is shown and the dialog closes; on failure the dialog
                    // stays open so the user can try again.
                    if (saved) {
                        InputFocus.showToast(requireContext(), ResourceIds.saveSuccessMessage, DrawableIds.successIcon);
                        dismiss();
                    } else {
                        InputFocus.showToast(requireContext(), ResourceIds.saveFailedMessage, DrawableIds.errorIcon);
                    }
                }, ex -> Logger.report((Throwable) ex));
    }

}
