/*
 * Gathers search suggestions from three SuggestionSource backends and keeps recent result lists in
 * an LRU cache. The load methods run synchronously and return lists. The create*Task methods wrap
 * them in Observables via fromCallable, so the work runs on subscription, and return an
 * EmptyResultCallable task when a guard fails. Flag bit 16 gates the cache-source and paged loads,
 * bit 32 the local load, and bits 0-3 the remote lookup. setMode changes the pager's page and
 * drops the cache so stale lists aren't reused.
 */
package app.search;

import app.bookmarks2.UrlExtractor;
import app.bookmarks2.UrlHelper;
import app.query.QueryPager;
import app.search2.HistorySearchProvider;
import app.search2.SearchProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import androidx.collection.LruCache;

import io.reactivex.rxjava3.core.Observable;

public class SuggestionManager {
    /**
     * Null until the first cacheResults call and again after clearCache; keys are trimmed queries
     * or "page:query" strings.
     */
    public LruCache resultCache;
    public final SuggestionSource localSource;
    public final SuggestionSource remoteSource;
    public final SuggestionSource cacheSource;
    /**
     * Updated only when cacheSource is a QueryPager.
     */
    public int mode = 0;

    public SuggestionManager(SuggestionSource remoteSource, SuggestionSource cacheSource, SuggestionSource localSource) {
        this.remoteSource = remoteSource;
        this.cacheSource = cacheSource;
        this.localSource = localSource;
        resultCache = null;
    }

    /**
     * Null keys or lists are dropped; the 128-entry cache is created on first use.
     */
    public final void cacheResults(String key, List list) {
        if (key == null || list == null) {
            return;
        }
        if (resultCache == null) {
            resultCache = new LruCache(128);
        }
        resultCache.put(key, list);
    }

    /**
     * Returns null both for a miss and when no cache exists yet.
     */
    public final List getCachedResults(String key) {
        LruCache cache;
        if (key == null || (cache = resultCache) == null) {
            return null;
        }
        return (List) cache.get(key);
    }

    public final List loadCachedSuggestions(String query, int flags) {
        SuggestionSource suggestionSource;
        if (query == null || (query = query.trim()).isEmpty() || (flags & 16) == 0) {
            return Collections.emptyList();
        }
        ArrayList results = new ArrayList();
        List cachedResults = getCachedResults(query);
        // A cache hit is used even when cacheSource is null; otherwise cacheSource is asked with a
        // limit of 5.
        if ((suggestionSource = cacheSource) == null || cachedResults != null) {
            if (cachedResults != null) {
                results.addAll(cachedResults);
            }
            return results;
        }
        List fetched = suggestionSource.querySuggestions(query, 5, flags);
        if (fetched == null) {
            return results;
        }
        results.addAll(fetched);
        // Callers get a copy in results while the cache keeps the fetched list.
        cacheResults(query, fetched);
        return results;
    }

    public final void clearCache() {
        if (resultCache == null) {
            return;
        }
        resultCache.evictAll();
        resultCache = null;
    }

    public final List loadLocalSuggestions(String query, int flags) {
        // Local suggestions run only when bit 32 is set and the query is null or blank after
        // trimming; any non-blank query gets an empty list.
        if ((flags & 32) == 0 || (query != null && !(query = query.trim()).isEmpty())) {
            return Collections.emptyList();
        }
        return localSource.querySuggestions(query, 5, flags);
    }

    public final List loadRemoteSuggestions(String query, int flags, int page) {
        List results;
        if (query == null || (query = query.trim()).isEmpty() || (flags & 16) == 0) {
            return Collections.emptyList();
        }
        // Cached per page, so the key carries the page number
        String key = page + ":" + query;
        // E.g. page 2 and query " cats " give key "2:cats"; the caller always receives a new
        // ArrayList, whether cached or fetched.
        List cachedResults = getCachedResults(key);
        if (cachedResults != null) {
            results = cachedResults;
        } else {
            SuggestionSource suggestionSource = cacheSource;
            List pageResults;
            // The paged fetch needs cacheSource to also be a QueryPager; a null page is not
            // cached.
            if (!(suggestionSource instanceof QueryPager) || (pageResults = ((QueryPager) suggestionSource).queryPage(query, 5, flags, page)) == null) {
                return Collections.emptyList();
            }
            results = pageResults;
            cacheResults(key, pageResults);
        }
        return new ArrayList(results);
    }

    public final List loadSuggestions(String query, int flags) {
        List results;
        List remoteResults;
        SuggestionSource suggestionSource;
        if (query == null || (query = query.trim()).isEmpty()) {
            // A null query reaches localSource as null and a blank one as "".
            return (flags & 32) != 0 ? localSource.querySuggestions(query, 5, flags) : Collections.emptyList();
        }
        results = new ArrayList();
        // Each URL found in a query under 10000 chars becomes a type-0 suggestion titled with its
        // authority; URLs with an empty authority are skipped.
        if (query.length() < 10000) {
            Iterator it = UrlExtractor.INSTANCE.extractUrls(query).iterator();
            while (it.hasNext()) {
                String url = (String) it.next();
                String authority = UrlHelper.INSTANCE.getAuthority(url);
                if (!authority.isEmpty()) {
                    results.add(new SearchSuggestion(0, authority, url, 0));
                }
            }
        }
        // Remote results are appended after the extracted URLs, only when a low flag bit is set
        // and the query is under 500 chars.
        if ((flags & 15) != 0 && query.length() < 500 && (suggestionSource = remoteSource) != null && (remoteResults = suggestionSource.querySuggestions(query, 5, flags)) != null) {
            results.addAll(remoteResults);
        }
        return results;
    }

    /**
     * Records the query only when localSource is a HistorySearchProvider; otherwise nothing
     * happens.
     */
    public void onQueryChanged(String query) {
        SuggestionSource suggestionSource = localSource;
        if (suggestionSource instanceof HistorySearchProvider) {
            ((HistorySearchProvider) suggestionSource).addHistory(query);
        }
    }

    public void onQueryCommitted(String query) {
        SuggestionSource suggestionSource = localSource;
        if (suggestionSource instanceof HistorySearchProvider) {
            ((HistorySearchProvider) suggestionSource).addHistory(query);
        }
    }

    /**
     * Guards: bit 16, a null query or one of at most 200 chars, and isHttpScheme false.
     */
    public Observable createCachedTask(String query, int flags) {
        return (flags & 16) != 0 && (query == null || query.length() <= 200) && !UrlHelper.INSTANCE.isHttpScheme(query)
               ? Observable.fromCallable(() -> loadCachedSuggestions(query, flags))
               : Observable.fromCallable(new EmptyResultCallable());
    }

    public Observable createRemoteTask(String query, int flags, int page) {
        return (flags & 16) != 0
               && (query == null || query.length() <= 200)
               && !UrlHelper.INSTANCE.isHttpScheme(query)
               ? Observable.fromCallable(() -> loadRemoteSuggestions(query, flags, page))
               : Observable.fromCallable(new EmptyResultCallable());
    }

    /**
     * Queries of 10000 chars or more skip loadSuggestions entirely.
     */
    public Observable createSuggestionTask(String query, int flags) {
        return (query != null && query.length() >= 10000)
               ? Observable.fromCallable(new EmptyResultCallable())
               : Observable.fromCallable(() -> loadSuggestions(query, flags));
    }

    public Observable createLocalTask(String query, int flags) {
        return (flags & 32) == 0
               ? Observable.fromCallable(new EmptyResultCallable())
               : Observable.fromCallable(() -> loadLocalSuggestions(query, flags));
    }

    /**
     * Emits the two loaders' lists as separate items rather than one combined list.
     */
    public Observable submitAll(String query, int flags, int page) {
        return Observable.merge(
                createSuggestionTask(query, flags),
                createRemoteTask(query, flags, page)
        );
    }

    /**
     * Does nothing when the mode is unchanged or cacheSource isn't a QueryPager, leaving mode as
     * it was.
     */
    public void setMode(int newMode) {
        if (mode == newMode) {
            return;
        }
        SuggestionSource suggestionSource = cacheSource;
        if (!(suggestionSource instanceof QueryPager)) {
            return;
        }
        mode = newMode;
        ((QueryPager) suggestionSource).setPage(newMode);
        // Cached lists were fetched for the old page, so they are dropped.
        clearCache();
    }

    /**
     * Forwards the list only when remoteSource is a SearchProvider.
     */
    public void saveHistory(List list) {
        SuggestionSource suggestionSource = remoteSource;
        if (suggestionSource instanceof SearchProvider) {
            ((SearchProvider) suggestionSource).setCachedEntries(list);
        }
    }
}
