/*
 * Holds an in-memory, newest-first list of offline pages from a DownloadSource. reload rescans the
 * source unless reuse is asked for and a list already exists. remove deletes through the source
 * before dropping the entry, and search filters by name, loading the list first if needed.
 */
package download;

import app.model.OfflinePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DownloadCache implements DownloadCacheApi {

    /**
     * This is null until the first reload. After that the same list object is cleared and
     * refilled, so anyone holding it sees each reload.
     */
    public List items;

    public final DownloadSource source;

    public DownloadCache(DownloadSource source) {
        this.source = source;
    }

    @Override
    public List reload(boolean reuse) {
        if (reuse && items != null) {
            return items;
        }

        if (items == null) {
            items = new ArrayList();
        } else {
            items.clear();
        }

        items.addAll(source.listAll());
        sortByDate();
        return items;
    }

    @Override
    public boolean remove(OfflinePage file) {
        if (!source.delete(file)) {
            return false;
        }

        if (items != null) {
            // Entries are matched by file URI string, scanning from the end, and only the first
            // match found is removed. A page without a URI string removes nothing from the list
            // but still yields true.
            for (int i = items.size() - 1; i >= 0; i--) {
                String name = file.getFileUriString();
                if (name != null
                        && name.equals(((OfflinePage) items.get(i)).getFileUriString())) {
                    items.remove(i);
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public List search(String name) {
        List searchList = new ArrayList();
        String lowerName = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (items == null) {
            reload(false);
        }
        if (items != null) {
            for (Object item : items) {
                OfflinePage file = (OfflinePage) item;
                String fileName = file.getName();
                // Both sides are lowercased with Locale.ROOT, so "Rec" matches "My recipe"
                // whatever the device locale. Entries without a name never match.
                if (fileName != null && fileName.toLowerCase(Locale.ROOT).contains(lowerName)) {
                    searchList.add(file);
                }
            }
        }
        return searchList;
    }

    // Newest first.
    public final void sortByDate() {
        if (items != null && items.size() > 1) {
            Collections.sort((List<OfflinePage>) items, (o1, o2) -> {
                long time1 = o1.getLastModified();
                long time2 = o2.getLastModified();
                if (time1 == time2) {
                    return 0;
                } else if (time1 > time2) {
                    return -1;
                } else {
                    return 1;
                }
            });
        }
    }
}
