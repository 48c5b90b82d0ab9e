/*
 * Builds its view in code as a vertical layout: an image sized from dialogWidth above a save
 * button. onViewCreated encodes the URL argument on the io scheduler and shows the bitmap on the
 * main thread. saveQrCode writes that bitmap as a PNG, asking for storage permission first on API
 * 23 to 28, then shows a message and dismisses on success. Both background jobs are attached to
 * the view lifecycle owner through LifecycleProvider.
 */
package mark.via.browser;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import app.ui2.BaseDialogFragment;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.IoUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import logging.Logger;

import mark.via.download.DownloadUtils;

import unnamed.QrCodeUtils;

import io.reactivex.rxjava3.core.Single;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.scheduler.AppSchedulers;

import app.lifecycle.LifecycleProvider;

import app.rx.android.MainThreadSchedulers;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import app.util.PermissionHelper;
import app.util.UriFiles;

/**
 * Dialog that renders a QR code of a URL and offers to save it to Downloads.
 */
public class QrCodeDialogFragment extends BaseDialogFragment {
    /**
     * Bundle key written by newInstance and read back in onViewCreated.
     */
    private static final String KEY_URL = "url";

    /**
     * Registered as a field initializer, so registration happens while the fragment is
     * constructed; the helper is given saveQrCode as the action to call back.
     */
    public final ActivityResultLauncher permissionLauncher =
        PermissionHelper.registerPermissionLauncher(this, this::saveQrCode);

    public ImageView imageView;
    /**
     * Stays null until encoding succeeds; saveQrCode returns early while it is null.
     */
    public Bitmap qrBitmap;

    public static QrCodeDialogFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        QrCodeDialogFragment fragment = new QrCodeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The image is as tall as dialogWidth (the 1.0f factor changes nothing), so in a
        // full-width layout its area is roughly square. For example, a 300 px dialog gives a 300
        // px tall image.
        imageView = new ViewBuilder<>(new ImageView(requireContext()),
                                       new FrameLayout.LayoutParams(
                                           ViewGroup.LayoutParams.MATCH_PARENT,
                                           (int) (dialogWidth() * 1.0f)))
            .horizontalPadding(ViewUtils.dpToPx(requireContext(), 6.0f))
            .topPadding(ViewUtils.dpToPx(requireContext(), 6.0f))
            .build();

        TextView saveButton =
            new ViewBuilder<>(new TextView(requireContext()),
                                         new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                      ViewGroup.LayoutParams.WRAP_CONTENT))
            .verticalPadding(ViewUtils.dpToPx(requireContext(), 14.0f))
            .background(ActivityUtils.getAttrDrawable(requireContext(),
                                                                                                  DrawableRes.buttonBackground))
            .apply(saveButton_ -> {
                saveButton_.setText(ResourceIds.saveImage);
                saveButton_.setTextColor(ThemeDrawables.getSurfaceColor(requireContext()));
                saveButton_.setGravity(Gravity.CENTER);
                saveButton_.setTypeface(Typeface.DEFAULT_BOLD);
                saveButton_.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(requireContext()));
                // Tapping the button runs the same save path that the permission launcher calls
                // back into.
                saveButton_.setOnClickListener(v -> saveQrCode());
                TextViewUtils.applyDefaultTypeface(saveButton_);
            }).build();

        LinearLayout container_ = new ViewBuilder<>(
                new LinearLayout(requireContext()),
                                              new FrameLayout.LayoutParams(
                                                  ViewGroup.LayoutParams.MATCH_PARENT,
                                                  ViewGroup.LayoutParams.WRAP_CONTENT))
            .apply(content -> content.setOrientation(LinearLayout.VERTICAL))
            .build();

        container_.addView(imageView);
        container_.addView(saveButton);

        return container_;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is set to dialogWidth on every resume, so its width matches the image height
        // computed in onCreateView.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a non-empty URL there is nothing to encode, so dismiss() is called at once.
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        if (url == null || url.isEmpty()) {
            dismiss();
            return;
        }

        // The bitmap side starts at 512 px and doubles until it is at least the URL length. A
        // 300-character URL stays at 512; a 700-character URL goes to 1024.
        Single.fromCallable(() -> {
            int px = 512;
            int len = url.length();
            while (px < len) {
                px *= 2;
            }
            return QrCodeUtils.encodeQrCode(url, px);
        }).subscribeOn(AppSchedulers.io())
         .observeOn(MainThreadSchedulers.getMainScheduler())
         .to(LifecycleProvider.from(getViewLifecycleOwner()))
         .subscribe(bitmap -> {
             qrBitmap = bitmap;
             imageView.setImageBitmap(bitmap);
         }, Logger::warn);
    }

    public final int dialogWidth() {
        // The width is 72% of the smaller screen side, capped at 420 dp. A 1080 px side at density
        // 3 gives min(777.6, 1260) = 777. A 1600 px side at density 2 gives min(1152, 840) = 840.
        float screenWidth = ViewUtils.getMinScreenSize(requireContext()) * 0.72f;
        int maxDialogWidth = ViewUtils.dpToPx(requireContext(), 420.0f);
        return (int) Math.min(screenWidth, maxDialogWidth);
    }

    public final void saveQrCode() {
        if (qrBitmap == null) {
            return;
        }
        // The runtime check applies only from API 23 up to, but not including, API 29; outside
        // that range the save proceeds directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !ActivityUtils.hasPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                // A failed launch is only logged; either way this call ends, and saving resumes
                // only through the launcher's callback.
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } catch (Exception e) {
                Logger.warn(e);
            }
            return;
        }

        Single.fromCallable(() -> {
            // The file name carries a timestamp to the second in the yyyyMMdd-HHmmss pattern,
            // using the default locale.
            String fileName = "qrcode-" +
                new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(System.currentTimeMillis()) +
                ".png";
            // A null URI or a null stream returns false, which leads to the failure message.
            Uri uri = UriFiles.createFile(requireContext(), Environment.DIRECTORY_DOWNLOADS, fileName, "image/png");
            if (uri == null) {
                return false;
            }
            OutputStream os = UriFiles.openOutputStream(requireContext(), uri);
            if (os == null) {
                return false;
            }
            try {
                // PNG is lossless, so the quality value of 100 does not change the output. After a
                // successful write the file is passed to the media scanner.
                if (qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                    DownloadUtils.scanMediaFile(requireContext(), uri);
                    return true;
                }
                return false;
            } catch (Exception e) {
                Logger.warn(e);
                return false;
            } finally {
                // The stream is closed on every path once it has been opened.
                IoUtils.closeQuietly(os);
            }
        }).subscribeOn(AppSchedulers.io())
         .observeOn(MainThreadSchedulers.getMainScheduler())
         .to(LifecycleProvider.from(getViewLifecycleOwner()))
         .subscribe(saved -> {
             // On success the dialog closes; on failure it stays open so the user can try again.
             // Errors go to Logger.error.
             if (saved) {
                 UiUtils.showMessageRes(requireContext(), ResourceIds.imageSaved);
                 dismiss();
             } else {
                 UiUtils.showMessageRes(requireContext(), ResourceIds.imageSaveFailed);
             }
         }, Logger::error);
    }
}
