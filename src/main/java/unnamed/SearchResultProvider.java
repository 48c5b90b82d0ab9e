/*
 * Answers search queries by merging matches from up to four sources: an in-memory cached history
 * list, history searched by text, bookmarks, and history searched by URL. Bits 4, 1, 2 and 8 of
 * flags pick the sources, and each history or bookmark hit becomes a SearchResult tagged with its
 * bit. The merged list then loses later entries whose URL already appeared. Null stands for no
 * results throughout.
 */
package unnamed;

import app.model.HistoryItem;
import app.bookmarks2.UrlHelper;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SearchResultProvider implements RangeQuery {
    public List cachedList = null;
    public final ItemRepository searchIndex;
    public final FileRepository urlResolver;

    public SearchResultProvider(ItemRepository itemRepository, FileRepository fileRepository) {
        this.searchIndex = itemRepository;
        this.urlResolver = fileRepository;
    }

    @Override
    public List queryRange(String query, int limit, int flags) {
        // A non-positive limit, a null or empty query, or no source bit set returns null before
        // any source is queried.
        if(limit <= 0 || query == null)
            return null;
        if(query.isEmpty())
            return null;
        if((flags & 0xf) == 0)
            return null;
        List urlHistoryResults = null;
        // The limit goes to each source separately and is not applied to the merged list.
        List cachedResults = (flags & 4) == 4 ? searchCached(query, limit) : null;
        List historyResults = (flags & 1) == 1 ? toResultsFromHistory(this.searchIndex.searchHistory(query, limit), 1) : null;
        List bookmarkResults = (flags & 2) == 2 ? toResultsFromBookmarks(this.urlResolver.findBookmarks(query, "", limit), 2) : null;
        if((flags & 8) == 8) {
            urlHistoryResults = toResultsFromHistory(this.searchIndex.searchHistoryByUrl(query, limit), 8);
        }
        // The four lists go to ListMerger in this order; any of them may be null.
        List mergeLists = ListMerger.mergeLists(cachedResults, historyResults, bookmarkResults, urlHistoryResults);
        if(mergeLists != null && mergeLists.size() > 1) {
            // Drop results whose URL already appeared earlier in the list
            HashSet urlSet = new HashSet();
            Iterator it = mergeLists.iterator();
            while(it.hasNext()) {
                SearchResult next = (SearchResult) it.next();
                String url = next.getUrl();
                // Entries without a URL are always kept, and the first entry with a given URL
                // wins.
                if(url != null && !url.isEmpty()) {
                    if(urlSet.contains(url)) {
                        it.remove();
                    } else {
                        urlSet.add(url);
                    }
                }
            }
        }
        return mergeLists;
    }

    public final List toResultsFromBookmarks(List list, int type) {
        if(list == null || list.isEmpty())
            return null;
        List<SearchResult> searchResults = new ArrayList<>();
        Iterator it = list.iterator();
        while(it.hasNext()) {
            BookmarkItem bookmarkItem = (BookmarkItem) it.next();
            searchResults.add(SearchResult.create(bookmarkItem.getUrl(), bookmarkItem.getTitle(), type));
        }
        return searchResults;
    }

    public final List toResultsFromHistory(List list, int type) {
        if(list == null || list.isEmpty())
            return null;
        List<SearchResult> searchResults = new ArrayList<>();
        Iterator it = list.iterator();
        while(it.hasNext()) {
            HistoryItem historyItem = (HistoryItem) it.next();
            searchResults.add(SearchResult.create(historyItem.getUrl(), historyItem.getTitle(), type));
        }
        return searchResults;
    }

    /**
     * Scans cachedList for HTTP-scheme entries whose title contains the query or whose URL
     * contains it, stopping once limit matches are found. Matching is case-sensitive, and an empty
     * result returns null.
     */
    public final List searchCached(String query, int limit) {
        if(limit <= 0)
            return null;
        if(this.cachedList == null || this.cachedList.isEmpty())
            return null;
        if(query == null || query.isEmpty())
            return null;
        List arrayList = new ArrayList();
        // When the query already carries a scheme and more, match URLs from their start
        boolean queryHasScheme = UrlHelper.INSTANCE.isHttpScheme(query) && query.length() > query.indexOf("://") + 3;
        Iterator it = this.cachedList.iterator();
        while(true) {
            if(!it.hasNext()) {
                break;
            }
            HistoryItem historyItem = (HistoryItem) it.next();
            String url = historyItem.getUrl();
            if(UrlHelper.INSTANCE.isHttpScheme(url)) {
                // Otherwise the search starts after the URL's "://", so a query such as "http"
                // cannot match the scheme itself.
                int fromIndex = queryHasScheme ? 0 : url.indexOf("://") + 3;
                if(historyItem.getTitle().contains(query) || url.indexOf(query, fromIndex) >= 0) {
                    arrayList.add(SearchResult.createWithId(historyItem.getId(), url, historyItem.getTitle()));
                    if(arrayList.size() >= limit) {
                        break;
                    }
                }
            }
        }

        if(!arrayList.isEmpty())
            return arrayList;

        return null;
    }

    public void setCachedList(List list) {
        this.cachedList = list;
    }
}
