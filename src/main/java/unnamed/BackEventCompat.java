/*
 * Immutable snapshot of a back gesture: touch x and y, progress and swipe edge. The values come
 * either from a framework BackEvent (API 34) read through BackEventApi, or are passed in directly.
 */
package unnamed;

import android.window.BackEvent;

public final class BackEventCompat {

    public final float progress;
    public static final Companion Companion = new Companion(null);
    public final int swipeEdge;
    public final float touchX;
    public final float touchY;

    public final float getProgress() {
        return this.progress;
    }

    public BackEventCompat(BackEvent backEvent) {
        // Delegates to the four-argument constructor, whose argument order is x, y, progress, then
        // edge.
        this(BackEventApi.INSTANCE.getTouchX(backEvent), BackEventApi.INSTANCE.getTouchY(backEvent),
                BackEventApi.INSTANCE.getProgress(backEvent), BackEventApi.INSTANCE.getSwipeEdge(backEvent));
    }

    public String toString() {
        return "BackEventCompat{touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + "}";
    }

    public BackEventCompat(float touchX, float touchY, float progress, int swipeEdge) {
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
    }

    public static final class Companion {
        /**
         * The marker argument is ignored, and both constructors build an empty Companion.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
