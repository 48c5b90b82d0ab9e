package section;

import java.util.ArrayList;
import java.util.List;

import ui.list.SectionHeader;

/**
 * Keeps, beside a list adapter, the section of each row: rows are given with a time each
 * (milliseconds, in list order), and neighbouring rows whose times fall in the same section of the
 * SectionDecoration form one section. Rows are removed or appended by position so that the
 * sections stay aligned with the adapter's rows.
 */
public class GroupedAdapter {

    /**
     * The time, in milliseconds, a row is grouped by.
     */
    public interface TimeSelector<T> {
        long getTime(T item);
    }

    public final List<Long> times = new ArrayList<>();
    public final List<SectionHeader> headers = new ArrayList<>();
    public SectionDecoration decoration;

    public void setDecoration(SectionDecoration decoration) {
        this.decoration = decoration;
        rebuild();
    }

    public void addDecoration(SectionDecoration decoration) {
        setDecoration(decoration);
    }

    public <T> void setItems(List<T> items, TimeSelector<T> selector) {
        times.clear();
        for (T item : items) {
            times.add(selector.getTime(item));
        }
        rebuild();
    }

    public <T> void submit(List<T> items, TimeSelector<T> selector) {
        setItems(items, selector);
    }

    public <T> void setGroups(List<T> items, TimeSelector<T> selector) {
        setItems(items, selector);
    }

    /**
     * Appends one row at the end of the list.
     */
    public void addTimestamp(long time) {
        times.add(time);
        rebuild();
    }

    public void remove(int position) {
        if (position < 0 || position >= times.size()) {
            return;
        }
        times.remove(position);
        rebuild();
    }

    public void removeItem(int position) {
        remove(position);
    }

    public void removeSection(int position) {
        remove(position);
    }

    /**
     * A position outside the rows (a footer, or NO_POSITION while a row animates away) gets a
     * header that is neither first nor last of any section.
     */
    public SectionHeader getSection(int position) {
        if (position < 0 || position >= headers.size()) {
            return new SectionHeader(-1, null, 1, -1);
        }
        return headers.get(position);
    }

    public SectionHeader getHeader(int position) {
        return getSection(position);
    }

    public SectionHeader getHeaderAt(int position) {
        return getSection(position);
    }

    public SectionHeader getSectionHeader(int position) {
        return getSection(position);
    }

    public final void rebuild() {
        headers.clear();
        int size = times.size();
        int start = 0;
        int id = 0;
        while (start < size) {
            long key = keyOf(times.get(start));
            int end = start + 1;
            while (end < size && keyOf(times.get(end)) == key) {
                end++;
            }
            String title = decoration == null ? null : decoration.getTitle(times.get(start));
            for (int i = start; i < end; i++) {
                headers.add(new SectionHeader(id, title, end - start, i - start));
            }
            id++;
            start = end;
        }
    }

    public final long keyOf(long time) {
        return decoration == null ? 0 : decoration.getSectionKey(time);
    }
}
