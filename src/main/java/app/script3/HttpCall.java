package app.script3;

import java.util.Objects;

/**
 * A URL pattern row of the script detail: an include or exclude pattern. The script's own
 * patterns come from its header and are not editable; the user's added ones are.
 */
public class HttpCall {
    public final String title;
    /** True for an include pattern (its dialog shows the include hint), false for an exclude. */
    public final boolean include;
    public final boolean editable;

    public HttpCall(String title, boolean include, boolean editable) {
        this.title = title;
        this.include = include;
        this.editable = editable;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNew() {
        return include;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HttpCall)) return false;
        HttpCall other = (HttpCall) o;
        return include == other.include && editable == other.editable && Objects.equals(title, other.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, include, editable);
    }
}
