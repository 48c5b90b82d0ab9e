/*
 * Shows a full-screen camera preview that decodes QR and Code 39 barcodes, with an overlay holding
 * a title bar, a permission hint, a torch button and a gallery button for decoding a picked image
 * instead. Onboarding in onViewCreated checks for a camera and the CAMERA permission, then either
 * starts scanning, shows the hint, or asks for the permission through permissionLauncher. Live
 * scans and gallery decodes both write the shared result field and call deliverResult, which
 * publishes the text as the "qrcode" fragment result and closes the screen with a back press. The
 * scanState bit flags keep pause and resume calls on the scanner idempotent across lifecycle
 * callbacks and permission grants.
 */
package app.qrscan;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CenterCropStrategy;
import unnamed.QrCodeUtils;

import builder.ViewBuilder;


import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import contract.PickImageContract;

import app.fragment.AccessibleHideFragment;
import app.fragment.BackActionModeCallback;

import io.reactivex.rxjava3.core.Observable;

import app.lifecycle.LifecycleProvider;

import logging.Logger;


import app.resources.ids.ColorRes2;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.rx.android.MainThreadSchedulers;

import app.scheduler.AppSchedulers;

import app.skin.SkinDrawables;

import ui.ThemeDrawables;

import util.CameraUtils;
import app.util.ChannelUtils;
import app.util.ConnectivityUtils;
import app.util.LayoutUtils;
import app.util.PermissionHelper;
import app.util.ToolbarTitle;
import app.util.ViewStyles;

import java.io.InputStream;
import java.util.List;

/**
 * Views are built in code in onCreateView, wired in onViewCreated, and later positioned by
 * applyLayoutForConfiguration, so any method touching the view fields must run after onCreateView.
 */
public class QrScanFragment extends AccessibleHideFragment {

    /**
     * Registered with the back dispatcher only for tablet layouts, and bound to the view lifecycle
     * so it goes away with the view.
     */
    public final BackActionModeCallback backHandler = new BackActionModeCallback(this) {
        @Override
        public void onBackAction() {
            // Disabling first is required: onBackPressed goes through the same dispatcher, and an
            // enabled callback would catch the press again and loop instead of closing the screen.
            setEnabled(false);
            requireActivity().onBackPressed();
        }

        @Override
        public boolean shouldCloseOnBack() {
            return true;
        }
    };

    public FrameLayout overlay;
    public DecoratedBarcodeView barcodeScanner;
    public TextView permissionHint;
    public ImageView flashButton;
    public ImageView galleryButton;

    /**
     * Tracked locally because the torch is only ever switched through toggleTorch; it drives both
     * the scanner call and the button's selected state and tint.
     */
    public boolean torchOn = false;
    /**
     * Last text handed to deliverResult, shared by the live scan callback and the gallery decode;
     * it is also used to drop repeated frames of the same code.
     */
    public String result;
    /**
     * Starts at 0.0 so the first applyLayoutForConfiguration call always runs, since the chosen
     * ratio is either 0.6 or 0.75.
     */
    public double framingRatio = 0.0;

    /**
     * Both flags default to true and are replaced with real device checks in onViewCreated before
     * any scanning starts.
     */
    public boolean hasCamera = true;
    public boolean flashAvailable = true;
    /**
     * Gates the lifecycle pause and resume in onPause and onResume, so the camera is never touched
     * before the permission is known to be granted.
     */
    public boolean hasCameraPermission = false;

    public final BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void possibleResultPoints(List list) {

        }

        // Continuous decoding reports the same code on many frames; comparing against result
        // means, for example, that holding one QR code in view delivers once instead of on every
        // frame.
        @Override
        public void barcodeResult(BarcodeResult barcodeResult) {
            if (barcodeResult.getText() != null && !barcodeResult.getText().equals(result)) {
                result = barcodeResult.getText();
                barcodeScanner.setStatusText(barcodeResult.getText());
                deliverResult();
            }
        }
    };

    // Scanner state flags
    private static final int SCAN_PAUSED = 1 << 0;   // scanner currently paused
    private static final int SCAN_RUNNING = 1 << 1;   // scanner currently running
    /**
     * Set only by onPause, so onResume restarts the scanner only when the lifecycle was what
     * stopped it.
     */
    private static final int PAUSE_PENDING = 1 << 2;   // paused by the lifecycle
    public int scanState = 0;


    /**
     * Registered as a field initializer because activity result launchers must be registered while
     * the fragment is being created, before it starts.
     */
    public final ActivityResultLauncher<?> galleryLauncher = registerForActivityResult(new PickImageContract(), uri -> {
        // No URI comes back when the picker is dismissed without a choice, so nothing is decoded.
        if (uri == null) {
            return;
        }

        // The stream read and the decode run on the io scheduler, the result is handled on the
        // main thread, and the chain is tied to the view lifecycle so it is dropped if the view is
        // destroyed first.
        Observable.fromCallable(() -> {
                    // try-with-resources closes the content stream once BitmapFactory has finished
                    // reading it.
                    try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                        return BitmapFactory.decodeStream(in);
                    }
                })
                .map(bitmap -> {
                    String result = QrCodeUtils.decodeQrCode(bitmap);
                    // The bitmap is only needed for decoding, so it is recycled right away to free
                    // its pixel memory before the text moves on.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return result;
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindLifecycle(getViewLifecycleOwner()))
                .subscribe(result -> {
                    // A picked image without a readable code gives a toast-style message and
                    // leaves the scanner running, rather than closing the screen.
                    if (result == null || result.isEmpty()) {
                        UiUtils.showMessageRes(requireContext(), ResourceIds.no_qr_code_found);
                    } else {
                        this.result = result;
                        deliverResult();
                    }
                }, Logger::error);
    });


    /**
     * The callback receives whether CAMERA was granted; on refusal the denied dialog is shown and
     * the scanner stays stopped.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
        if (!result) {
            PermissionHelper.showPermissionDeniedDialog(requireActivity());
            return;
        }

        // Permission was just granted, so we can proceed with resuming the barcode scanner
        permissionHint.setVisibility(View.GONE);
        hasCameraPermission = true;
        Logger.debug("resume bar after granting permission");
        resumeScanning();
        // The flash button was disabled while permission was missing; it is re-enabled only if the
        // device reported a flash.
        ViewStyles.setEnabledWithAlpha(flashButton, flashAvailable);
    });


    /**
     * The root stacks the scanner below the overlay; the order of addView calls sets that z-order,
     * so the overlay controls stay tappable above the preview.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // @formatter:off
        // Root container for scanner + overlay
        FrameLayout root = new ViewBuilder<>(new FrameLayout(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .build();

        // Overlay layout for UI elements on top of the scanner
        overlay = new ViewBuilder<>(new FrameLayout(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .build();

        barcodeScanner = new ViewBuilder<>(new DecoratedBarcodeView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .apply(v -> {
                    BarcodeView barcodeView = v.getBarcodeView();
                    if (barcodeView == null)
                        return;

                    // Center crop fills the whole screen with the preview and trims the overflow
                    // instead of letting it show as bars.
                    barcodeView.setPreviewScalingStrategy(new CenterCropStrategy());

                    // keep the default SurfaceView preview
                    barcodeView.setUseTextureView(false);
                })
                .build();

        TitleBar titleBar = new ViewBuilder<>(new TitleBar(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .apply(v -> {
                    // Transparent title bar with white content
                    ToolbarTitle.bindTitleRes(v, ResourceIds.scan_qr_code);
                    v.setBackgroundColor(Color.TRANSPARENT);
                    v.setContentColor(Color.WHITE);
                    v.setDividerColor(Color.TRANSPARENT);
                })
                .build();

        // Starts hidden; onViewCreated decides whether it appears as a tappable permission prompt
        // or a disabled no-camera notice.
        permissionHint = new ViewBuilder<>(new TextView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // Permission hint centered
                .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16)
                .setPaddingAll(ActivityUtils.getDimensionPx(requireContext(), DimenRes.hint_padding))
                .apply(v -> {
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getLargeSize(requireContext()));
                    v.setTextColor(ActivityUtils.getColor(requireContext(), ColorRes2.scan_hint_text));
                    v.setGravity(Gravity.CENTER);
                    v.setVisibility(View.GONE);
                    v.setText(ResourceIds.camera_permission_hint);
                })
                .build();

        flashButton = new ViewBuilder<>(new ImageView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setWidth(TypedValue.COMPLEX_UNIT_DIP, 48)
                .setHeight(TypedValue.COMPLEX_UNIT_DIP, 48)
                .setContentDescriptionRes(ResourceIds.flashlight)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 10)
                .setBackgroundRes(DrawableRes.icon_button_background)
                .apply(v -> {
                    ViewStyles.setImageTint(v, Color.WHITE);
                    v.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_flashlight, ResourceIds.skin_flashlight));
                })
                .build();

        galleryButton = new ViewBuilder<>(new ImageView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setWidth(TypedValue.COMPLEX_UNIT_DIP, 48)
                .setHeight(TypedValue.COMPLEX_UNIT_DIP, 48)
                .setContentDescriptionRes(ResourceIds.gallery)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 10)
                .setBackgroundRes(DrawableRes.icon_button_background)
                .apply(v ->  {
                    ViewStyles.setImageTint(v, Color.WHITE);
                    v.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_gallery, ResourceIds.skin_gallery));
                })
                .build();
        // @formatter:on

        // Overlay: title bar, hint and buttons
        overlay.addView(titleBar);
        overlay.addView(permissionHint);
        overlay.addView(flashButton);
        overlay.addView(galleryButton);

        // Add views to root: barcode scanner first, then overlay
        root.addView(barcodeScanner);
        root.addView(overlay);

        // The themed wrapper, not root itself, becomes the fragment view passed to onViewCreated.
        return ViewUtils.wrapForTheme(this, root, true, false);
    }

    @Override
    public void onPause() {
        // The superclass call comes first, then the scanner is paused only if it holds permission
        // and is actually running, marking the pause as lifecycle-driven.
        super.onPause();
        if (hasCameraPermission && (scanState & SCAN_RUNNING) != 0) {
            scanState |= PAUSE_PENDING;
            Logger.debug("pause barcode from lifecycle");
            pauseScanning();
        }
    }

    @Override
    public void onResume() {
        // Both PAUSE_PENDING and SCAN_PAUSED must be set, so a scanner that was never started, or
        // was started again since, is not resumed twice.
        super.onResume();
        if (hasCameraPermission && (scanState & PAUSE_PENDING) != 0 && (scanState & SCAN_PAUSED) != 0) {
            scanState &= ~PAUSE_PENDING;
            Logger.debug("resume barcode from lifecycle");
            resumeScanning();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On tablet layouts the screen needs its own back handling, which also closes it through
        // the activity.
        if (LayoutUtils.isTabletLayout(requireContext())) {
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backHandler);
        }

        // Ensure the status bar and navigation bar are black
        view.post(() -> {
            LayoutUtils.setStatusBarColor(requireContext(), 0xFF000000);
            LayoutUtils.setNavigationBarColor(requireContext(), 0xFF000000);
        });

        this.hasCamera = CameraUtils.hasCamera(requireContext());
        this.flashAvailable = CameraUtils.hasFlash(requireContext());

        permissionHint.setVisibility(View.GONE);
        // Tapping re-asks for CAMERA if it is still missing; if it was granted in the meantime the
        // hint simply hides.
        permissionHint.setOnClickListener(v -> {
            if (!ActivityUtils.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
                permissionLauncher.launch(Manifest.permission.CAMERA);
            } else {
                v.setVisibility(View.GONE);
            }
        });

        // 2052: bits 2 and 11 of BarcodeFormat's order, Code 39 and QR codes.
        barcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(java.util.Arrays.asList(BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE)));
        // Continuous mode keeps decoding after each hit, which is why scanCallback filters repeats
        // itself.
        barcodeScanner.decodeContinuous(scanCallback);

        flashButton.setOnClickListener(v -> toggleTorch());
        // Launch can throw when no app can handle the pick request; the error is logged and the
        // screen stays open.
        galleryButton.setOnClickListener(v -> {
            try {
                galleryLauncher.launch(null);
            } catch (ActivityNotFoundException e) {
                Logger.error(e);
            }
        });

        ViewUtils.tintImage(galleryButton, Color.WHITE);

        // The first layout pass reads the system configuration, and later passes use the
        // configuration handed to onConfigurationChanged.
        applyLayoutForConfiguration(Resources.getSystem().getConfiguration());
        LayoutUtils.applyBottomInset(overlay);

        // Focus is requested so hardware key events reach this view, and ACTION_DOWN presses are
        // then handed to the scanner while ACTION_UP is left unhandled.
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // forward key presses to the scanner
                return barcodeScanner.onKeyDown(keyCode, event);
            } else return false;
        });

        // Without a camera the hint becomes a disabled notice and the method returns before
        // permission checks, so resumeScanning is never called.
        if (!hasCamera) {
            ViewStyles.setEnabledWithAlpha(flashButton, false);
            permissionHint.setVisibility(View.VISIBLE);
            permissionHint.setEnabled(false);
            permissionHint.setText(ResourceIds.no_camera);
            return;
        }

        // Permission already held: the scanner starts immediately and no request dialog is shown.
        if (ActivityUtils.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
            hasCameraPermission = true;
            ViewStyles.setEnabledWithAlpha(flashButton, flashAvailable);
            Logger.debug("resume barcode with permission");
            resumeScanning();
            return;
        }

        ViewStyles.setEnabledWithAlpha(flashButton, false);

        // Dev builds show the tappable hint instead of requesting permission on entry, so the
        // request waits for a tap.
        if (ChannelUtils.isDevBuild()) {
            permissionHint.setVisibility(View.VISIBLE);
            return;
        }

        permissionLauncher.launch(Manifest.permission.CAMERA);
    }

    /**
     * A null or empty result is ignored; otherwise the parent fragment manager stores the text
     * under "qrcode" for any listener on that key, and the back press then removes this screen.
     */
    public final void deliverResult() {
        if (this.result != null && !this.result.isEmpty()) {
            barcodeScanner.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

            final Bundle result = new Bundle();
            result.putString("qrcode", this.result);
            getParentFragmentManager().setFragmentResult("qrcode", result);

            final FragmentActivity activity = requireActivity();
            activity.onBackPressed();
        }
    }

    /**
     * The finder square is the smaller screen side times 0.75 in portrait or 0.6 in landscape,
     * capped at 320 dp; for example a 360 by 640 dp portrait screen at density 3 gives min(1080,
     * 1920) times 0.75 = 810 px, under the 960 px cap.
     */
    public final void applyLayoutForConfiguration(@NonNull final Configuration configuration) {
        final int w = ViewUtils.dpToPx(requireContext(), configuration.screenWidthDp);
        final int h = ViewUtils.dpToPx(requireContext(), configuration.screenHeightDp);

        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        double ratio = isLandscape ? 0.6 : 0.75;

        // only re-apply layout when ratio changes
        if (framingRatio == ratio) {
            return;
        }
        framingRatio = ratio;

        // Cast to int truncates, so the side is rounded down to whole pixels before the cap is
        // applied.
        int side = (int) (Math.min(h, w) * ratio);
        final int finderSquare = Math.min(side, ViewUtils.dpToPx(requireContext(), 320.0f));

        // Update barcode view framing rect
        barcodeScanner.getBarcodeView().setFramingRectSize(new Size(finderSquare, finderSquare));

        // Position flash and gallery buttons next to the finder
        FrameLayout.LayoutParams flashLp = (FrameLayout.LayoutParams) flashButton.getLayoutParams();
        FrameLayout.LayoutParams galleryLp = (FrameLayout.LayoutParams) galleryButton.getLayoutParams();

        final int buttonSize = ViewUtils.dpToPx(requireContext(), 48.0f);
        if (isLandscape) {
            int margin = ViewUtils.dpToPx(requireContext(), 32.0f);
            // Half the finder minus half the button: with the 810 px finder and 144 px buttons
            // this is 405 minus 72 = 333, which lines each button's outer edge up with a finder
            // edge.
            final int offset = (finderSquare / 2) - (buttonSize / 2);

            int systemInset = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !LayoutUtils.isLayoutRtl(flashButton)
                    && overlay.getRootWindowInsets() != null) {
                Insets insets = overlay.getRootWindowInsets().getInsets(WindowInsets.Type.systemBars());
                // The right system bar inset is added so the buttons clear a navigation bar on the
                // trailing side.
                margin += insets.right;
                // Half the gap between the top and bottom bar insets. Both buttons shift up by
                // this amount. It applies only on API 30+, in left-to-right layouts and when root
                // window insets are available; otherwise it is 0.
                systemInset = (Math.abs(insets.top - insets.bottom) >> 1);
            }

            flashLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            galleryLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // With vertical centering, a bottom margin moves the flash button up and a top margin
            // moves the gallery button down, putting one beside the top of the finder and one
            // beside its bottom.
            flashLp.setMargins(0, 0, margin, offset + systemInset);
            galleryLp.setMargins(0, offset - systemInset, margin, 0);
        } else {
            final int margin = ViewUtils.dpToPx(requireContext(), 32.0f);
            final int offset = (finderSquare / 2) - (buttonSize / 2);

            // Bottom-centered, a right margin of 333 px moves the flash button 333 px left and a
            // left margin moves the gallery button 333 px right, so they sit under the finder's
            // left and right edges, 32 dp above the bottom.
            flashLp.setMargins(0, 0, offset, margin);
            flashLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            galleryLp.setMargins(offset, 0, 0, margin);
            galleryLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }

        // Setting the params again makes the changed gravity and margins take effect in the next
        // layout pass.
        flashButton.setLayoutParams(flashLp);
        galleryButton.setLayoutParams(galleryLp);
    }

    /**
     * Safe to call repeatedly: the scanner is paused only if it is not already paused, and the
     * running bit is cleared either way.
     */
    public final void pauseScanning() {
        if (hasCamera && barcodeScanner != null) {
            if ((scanState & SCAN_PAUSED) == 0) {
                barcodeScanner.pause();
                scanState |= SCAN_PAUSED;
                Logger.debug("pause barcode");
            }
            scanState &= ~SCAN_RUNNING;
        }
    }

    /**
     * Mirror of pauseScanning: the scanner resumes only if it is not already running, and the
     * paused bit is cleared either way.
     */
    public final void resumeScanning() {
        if (hasCamera && barcodeScanner != null) {
            if ((scanState & SCAN_RUNNING) == 0) {
                barcodeScanner.resume();
                scanState |= SCAN_RUNNING;
                Logger.debug("resume barcode");
            }
            scanState &= ~SCAN_PAUSED;
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation recomputes the finder; a change that keeps the same orientation keeps the same
        // ratio and returns early inside applyLayoutForConfiguration.
        applyLayoutForConfiguration(newConfig);
    }

    public final void toggleTorch() {
        // toggle
        torchOn = !torchOn;

        if (torchOn) {
            barcodeScanner.setTorchOn();
        } else {
            barcodeScanner.setTorchOff();
        }

        // update UI
        flashButton.setSelected(torchOn);

        // A lit torch tints the icon with the theme surface color to mark the on state, and an off
        // torch returns it to white.
        final int color = torchOn ? ThemeDrawables.getSurfaceColor(requireContext()) : ActivityUtils.getColor(requireContext(), android.R.color.white);
        ViewUtils.tintImages(color, flashButton);
    }
}
