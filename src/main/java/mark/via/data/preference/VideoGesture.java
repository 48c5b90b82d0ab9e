/*
 * Lists the video gesture options. Each constant carries a distinct single-bit flag (1, 2, 4, 8),
 * so several gestures can be combined into one int with OR, plus a label resource id.
 */
package mark.via.data.preference;

import app.resources.ids.ResourceIds;

public enum VideoGesture {
    SEEK(1, ResourceIds.gesture_seek),
    HOLD(1 << 1, ResourceIds.gesture_hold),
    VOLUME(1 << 2, ResourceIds.gesture_volume),
    BRIGHTNESS(1 << 3, ResourceIds.gesture_brightness);

    public final int flag;
    public final int label;

    VideoGesture(int flag, int label) {
        this.flag = flag;
        this.label = label;
    }

    public static VideoGesture[] allValues() {
        return new VideoGesture[]{SEEK, HOLD, VOLUME, BRIGHTNESS};
    }
}
