package mark.via.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

/**
 * Shows the pages of a PDF document one under another, each rendered to the view's width by the
 * platform's PdfRenderer. Two fingers zoom the whole view (1 to 4 times); while zoomed a drag pans
 * it. Scrolling reports the first shown page through OnPageChangedListener.
 */
public class PdfViewer extends RecyclerView {

    public interface OnPageChangedListener {
        void onPageChanged(int pageIndex, int pageCount);
    }

    public PdfRenderer renderer;
    public ParcelFileDescriptor descriptor;
    public OnPageChangedListener onPageChangedListener;
    public int currentPage = -1;
    public float zoom = 1.0F;
    public float lastX;
    public float lastY;
    public final ScaleGestureDetector scaleDetector;

    public PdfViewer(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new PageAdapter());
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                if (first != NO_POSITION && first != currentPage) {
                    currentPage = first;
                    if (onPageChangedListener != null) {
                        onPageChangedListener.onPageChanged(first, getPageCount());
                    }
                }
            }
        });
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.onPageChangedListener = listener;
    }

    public boolean isZoomed() {
        return zoom > 1.0F;
    }

    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    /**
     * Opens the document (a file or content URI) in place of the one shown; a document that cannot
     * be read leaves the viewer empty.
     */
    public void loadDocument(Uri uri) {
        close();
        try {
            descriptor = getContext().getContentResolver().openFileDescriptor(uri, "r");
            if (descriptor != null) {
                renderer = new PdfRenderer(descriptor);
            }
        } catch (Exception e) {
            Logger.warn(e);
            close();
        }
        currentPage = -1;
        getAdapter().notifyDataSetChanged();
    }

    public void close() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
        renderer = null;
        descriptor = null;
    }

    public final void setZoom(float value, float focusX, float focusY) {
        zoom = Math.max(1.0F, Math.min(4.0F, value));
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(zoom);
        setScaleY(zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
            return true;
        }
        if (isZoomed()) {
            // Panning moves the zoom's pivot against the finger, within the view.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float dx = (event.getX() - lastX) / zoom;
                float dy = (event.getY() - lastY) / zoom;
                setPivotX(Math.max(0, Math.min(getWidth(), getPivotX() - dx)));
                setPivotY(Math.max(0, Math.min(getHeight(), getPivotY() - dy)));
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        lastX = event.getX();
        lastY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        close();
        getAdapter().notifyDataSetChanged();
    }

    public final Bitmap renderPage(int index, int width) {
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    public final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return getPageCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            page.setAdjustViewBounds(true);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            ((ImageView) holder.itemView).setImageBitmap(renderPage(position, width));
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            ((ImageView) holder.itemView).setImageBitmap(null);
        }
    }
}
