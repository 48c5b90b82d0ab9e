package app.calc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.di.AppAccessor;
import app.lifecycle.LifecycleProvider;
import app.resources.ids.R;
import app.scheduler.AppSchedulers;
import app.search.SearchSuggestion;
import app.search.SuggestionManager;
import app.storage.WebViewSettings;
import app.ui2.BaseDialogFragment;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import logging.Logger;
import reactive.TextChangeObservable;

/**
 * The address input the address bar's title opens: a field with the current URL, the result of
 * a typed calculation, the suggestions for the typed words and Go. Go or a tapped suggestion hands
 * the text to the browser screen as the "address" result ("text"). Members injected by the app
 * component (AppComponent.injectBrowserService, through Binder): the settings and the suggestion
 * manager that answers the typed words.
 */
public class BrowserService extends BaseDialogFragment {
    /**
     * The cached entries, typed words, bookmarks and visited pages (SearchProvider), as the home
     * page's search box asks.
     */
    public static final int FLAGS = 15;

    public WebViewSettings session;
    public SuggestionManager callback;
    public EditText input;
    public TextView result;
    public ListView list;
    public final List<SearchSuggestion> rows = new ArrayList<>();

    public static BrowserService newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        BrowserService fragment = new BrowserService();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppAccessor.getAppFromContext(context).injectBrowserService(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.address_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        input = view.findViewById(R.id.addressInput);
        result = view.findViewById(R.id.addressResult);
        list = view.findViewById(R.id.addressSuggestions);
        input.setText(requireArguments().getString("url"));
        list.setAdapter(new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1));
        list.setOnItemClickListener((parent, row, position, id) -> {
            SearchSuggestion item = rows.get(position);
            open(item.getUrl() == null || item.getUrl().isEmpty() ? item.getTitle() : item.getUrl());
        });
        view.findViewById(R.id.addressGo).setOnClickListener(v -> open(input.getText().toString()));
        // The text as it was opened is not asked about; each change is.
        TextChangeObservable.textChanges(input).skip(1L).map(CharSequence::toString)
                .doOnNext(this::onTyped)
                .switchMap(text -> ((Observable<List<SearchSuggestion>>) callback.submitAll(text, FLAGS, callback.mode))
                        .subscribeOn(AppSchedulers.io())
                        .flatMapIterable(found -> found)
                        .toList().toObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleProvider.from(getViewLifecycleOwner()))
                .subscribe(this::showSuggestions, Logger::error);
    }

    /**
     * An expression's result shows above the list; other text hides it.
     */
    public void onTyped(String text) {
        String value = Calculator.evaluate(text);
        result.setText(value);
        result.setVisibility(value == null ? View.GONE : View.VISIBLE);
    }

    public void showSuggestions(List<SearchSuggestion> found) {
        rows.clear();
        rows.addAll(found);
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) list.getAdapter();
        adapter.clear();
        for (SearchSuggestion item : found) {
            adapter.add(item.getDisplayTitle());
        }
    }

    public void open(String text) {
        callback.onQueryCommitted(text);
        Bundle args = new Bundle();
        args.putString("text", text);
        getParentFragmentManager().setFragmentResult("address", args);
        dismiss();
    }
}
