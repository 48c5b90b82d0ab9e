package app.search;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import app.search2.HistorySearchProvider;

public class SuggestionManagerTest {

    // A committed query is kept in the history of the local source.
    @Test
    public void committedQueryIsKeptInHistory() {
        HistorySearchProvider history = new HistorySearchProvider();
        SuggestionManager manager = new SuggestionManager(null, null, history);

        manager.onQueryCommitted("kotlin");

        assertEquals(Collections.singletonList("kotlin"), history.history);
    }
}
