/*
 * Shows a PDF full-screen inside a form-style fragment, with a small floating page counter, and
 * decides which of the PDF view and the surrounding gesture container handles each touch gesture.
 * onCreateView builds the view tree. onViewCreated wires the page and touch listeners, then loads
 * the document named by the "pdfPath" argument, and onDestroyView detaches them again. Touch
 * handling also drives the counter: a move fades it in through showIndicator, and lifting or
 * cancelling schedules hideIndicatorTask, which fades it out later. The fields downX, downY and
 * dragging carry one gesture's state from event to event.
 */
package unnamed;

import app.di.AppAccessor;
import app.resources.ids.DimenRes;
import app.resources.ids.ResourceIds;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import mark.via.common.widget.PdfViewer;
import app.util.ToolbarTitle;
import app.util.UriFiles;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.EdgeSwipeLayout;
import com.valmeno.support.widget.TitleBar;

public class PdfViewerFragment extends BaseFormFragment {

    /**
     * Time in milliseconds from the finger lifting until the page counter starts to fade out; each
     * new lift restarts the wait.
     */
    private static final int PageIndicatorHideDelayMs = 2000;

    public TitleBar toolbar;

    public EdgeSwipeLayout gestureView;

    public PdfViewer pdfViewer;

    public TextView pageIndicator;

    /**
     * Set in onViewCreated from the system's scaled touch slop; a move shorter than this on both
     * axes is not yet treated as a drag.
     */
    public int touchSlop;

    /**
     * Becomes true once the current gesture passes the slop, happens while zoomed or uses a second
     * pointer; down, up and cancel reset it.
     */
    public boolean dragging;

    public float downX;

    public float downY;

    /**
     * Held in a field so that this same instance can be removed with removeCallbacks before it is
     * posted again and when the view is destroyed.
     */
    public final Runnable hideIndicatorTask = new Runnable() {
        @Override
        public void run() {
            hideIndicator();
        }
    };

    public PdfViewerFragment() {
    }

    @Override
    public void onCreateToolbar(TitleBar toolbar) {
        super.onCreateToolbar(toolbar);
        this.toolbar = toolbar;
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds.pdfTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group) {
        // The root is a FrameLayout that fills its parent, so the counter
        // overlays a corner of the viewer instead of taking space beside it.
        FrameLayout root = new FrameLayout(requireContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pdfViewer = new PdfViewer(requireContext());
        pdfViewer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewStyles.applyFastScrollStyle(pdfViewer, -2134061876);
        // In night mode on API 23 and later, a foreground colour of Integer.MIN_VALUE (ARGB
        // 0x80000000, half-transparent black) dims the rendered pages.
        if (AppAccessor.getSettings().isNightMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pdfViewer.setForeground(new ColorDrawable(Integer.MIN_VALUE));
        }

        // The counter wraps its text, uses a 12sp size and gets a rounded, theme-coloured background.
        pageIndicator = new TextView(requireContext());
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.TOP | Gravity.START;
        int indicatorMargin = ViewUtils.dpToPx(requireContext(), 12.0f);
        indicatorParams.leftMargin = indicatorMargin;
        indicatorParams.topMargin = indicatorMargin;
        pageIndicator.setLayoutParams(indicatorParams);
        pageIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        pageIndicator.setTextColor(ColorUtils2.getColor(requireContext(), ThemeAttrs.themeAttr14));
        GradientDrawable indicatorBackground = new GradientDrawable();
        indicatorBackground.setColor(ColorUtils2.getColor(requireContext(), ThemeAttrs.themeAttr02));
        indicatorBackground.setCornerRadius(ResourceUtils.getDimension(requireContext(), DimenRes.cornerRadius));
        pageIndicator.setBackground(indicatorBackground);
        int padH = ViewUtils.dpToPx(requireContext(), 8.0f);
        int padV = ViewUtils.dpToPx(requireContext(), 4.0f);
        pageIndicator.setPadding(padH, padV, padH, padV);
        // Starts fully transparent and INVISIBLE, so it shows nothing until the first drag;
        // showIndicator checks both values to decide whether to animate.
        pageIndicator.setAlpha(0.0f);
        pageIndicator.setVisibility(View.INVISIBLE);

        // The counter is added last so that it draws above the PDF.
        root.addView(pdfViewer);
        root.addView(pageIndicator);
        return root;
    }

    @Override
    public boolean shouldShowToolbar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The touch listener and onDestroyView use gestureView directly, so the host view must
        // contain a NestedScrollContainer with this id.
        gestureView = (EdgeSwipeLayout) view.findViewById(ViewUtils.containerId);
        touchSlop = ViewConfiguration.get(requireContext()).getScaledTouchSlop();

        // Page indices arrive zero-based and are shown one-based, so index 0 of 12 reads "1 / 12".
        // The null check skips updates that arrive after the counter is gone.
        pdfViewer.setOnPageChangedListener((pageIndex, pageCount) -> {
            TextView indicator = pageIndicator;
            if (indicator == null) {
                return;
            }
            indicator.setText((pageIndex + 1) + " / " + pageCount);
        });
        // Every branch returns false, so the PdfViewer still gets each event for its own scrolling
        // and zooming; the listener only decides whether the container and the parent may react.
        pdfViewer.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                // A new gesture records its origin and switches the container's gesture off. If
                // the page is zoomed, the parent is also told not to intercept, so panning a
                // zoomed page stays in the viewer.
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    dragging = false;
                    gestureView.setGestureEnabled(false);
                    if (pdfViewer.isZoomed() && v.getParent() != null) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    showIndicator();
                    // While zoomed, or with more than one finger down, every move belongs to the
                    // viewer: container gestures stay off and the parent may not intercept.
                    if (pdfViewer.isZoomed()) {
                        dragging = true;
                        gestureView.setGestureEnabled(false);
                        if (v.getParent() != null) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }
                    if (event.getPointerCount() > 1) {
                        dragging = true;
                        gestureView.setGestureEnabled(false);
                        if (v.getParent() != null) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // The gesture stays undecided until the finger travels at least touchSlop on
                    // one axis. With a slop of 16, dx 10 and dy 12 stays undecided, while dx 10
                    // and dy 20 becomes a drag.
                    if (!dragging) {
                        if (Math.abs(dx) < (float) touchSlop &&
                                Math.abs(dy) < (float) touchSlop) {
                            return false;
                        }
                        dragging = true;
                    }
                    // Once dragging, the direction is checked again on every move. A mostly
                    // horizontal drag hands the gesture to the container and lets the parent
                    // intercept, while a vertical one stays in the viewer. dx 30 with dy 10 counts
                    // as horizontal; equal sizes count as vertical.
                    boolean horizontal = Math.abs(dx) > Math.abs(dy);
                    gestureView.setGestureEnabled(horizontal);
                    if (v.getParent() != null) {
                        v.getParent().requestDisallowInterceptTouchEvent(!horizontal);
                    }
                    return false;
                case MotionEvent.ACTION_POINTER_DOWN:
                    dragging = true;
                    gestureView.setGestureEnabled(false);
                    if (v.getParent() != null) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                // The end of a gesture always switches the container back on, so a disabled state
                // never outlives the touch, and starts the hide countdown.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    gestureView.setGestureEnabled(true);
                    scheduleHideIndicator();
                    return false;
                default:
                    return false;
            }
        });

        // Without a "pdfPath" argument the viewer stays empty. A missing "pdfName" is replaced by
        // the display name read from the URI.
        String path = getArguments() == null ? null : getArguments().getString("pdfPath");
        String name = getArguments() == null ? null : getArguments().getString("pdfName");
        if (path == null) {
            return;
        }
        Uri uri = Uri.parse(path);
        if (name == null) {
            name = UriFiles.getDisplayName(requireContext(), uri);
        }
        toolbar.setTitle(name);
        pdfViewer.loadDocument(uri);
    }

    @Override
    public void onDestroyView() {
        // The listeners are replaced with no-ops and any pending hide is removed, so nothing calls
        // into the view after teardown. The container is switched back on in case a gesture was in
        // progress.
        if (pdfViewer != null) {
            pdfViewer.setOnTouchListener(null);
            pdfViewer.setOnPageChangedListener((pageIndex, pageCount) -> {
            });
        }
        if (pageIndicator != null) {
            pageIndicator.removeCallbacks(hideIndicatorTask);
        }
        gestureView.setGestureEnabled(true);
        super.onDestroyView();
    }

    public final void showIndicator() {
        TextView indicator = pageIndicator;
        if (indicator == null) {
            return;
        }
        // A pending hide is cancelled first, so a move during the two-second wait keeps the
        // counter showing.
        indicator.removeCallbacks(hideIndicatorTask);
        // Alpha is compared with 0.99 instead of 1, so a fade-in that has nearly finished is not
        // restarted on every move event.
        if (indicator.getVisibility() == View.VISIBLE && indicator.getAlpha() >= 0.99f) {
            return;
        }
        // A running fade-out is cancelled so that it does not keep lowering alpha while the
        // counter is being shown.
        indicator.animate().cancel();
        if (indicator.getVisibility() != View.VISIBLE) {
            indicator.setVisibility(View.VISIBLE);
        }
        indicator.animate().alpha(1.0f).setDuration(120L).start();
    }

    public final void scheduleHideIndicator() {
        TextView indicator = pageIndicator;
        if (indicator == null) {
            return;
        }
        indicator.removeCallbacks(hideIndicatorTask);
        // Removing before posting keeps at most one hide pending, so the delay always counts from
        // the latest lift.
        indicator.postDelayed(hideIndicatorTask, PageIndicatorHideDelayMs);
    }

    public final void hideIndicator() {
        TextView indicator = pageIndicator;
        if (indicator == null) {
            return;
        }
        indicator.animate().cancel();
        indicator.animate()
                .alpha(0.0f)
                .setDuration(220L)
                .withEndAction(() -> {
                    TextView view = pageIndicator;
                    if (view != null && view.getAlpha() == 0.0f) {
                        view.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }
}
