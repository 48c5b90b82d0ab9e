package app.filters.ui;

import contentfilter.ContentFilter;

/**
 * Sets the presenter that FilterEditorFragment reads in onViewCreated and saveRules.
 */
public abstract class FilterEditorInjector {
    public static void injectPresenter(FilterEditorFragment target, ContentFilter presenter) {
        target.presenter = presenter;
    }
}
