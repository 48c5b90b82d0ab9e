/*
 * Shows one stored note, looked up by the "id" argument, in a selectable scrolling text view under
 * a toolbar. The view tree is built in code and wrapped in a NestedScrollContainer whose scroll
 * listener can leave the screen. onViewCreated reads the id and takes the repository and renderer
 * from AppServices. loadNote then builds the text on the IO scheduler and delivers it on the main
 * scheduler. The toolbar's two menu items switch between the rendered markdown and the raw text
 * through updateText, which keeps exactly one of the two items visible.
 */
package unnamed;

import app.ui6.DebouncedClickListener;
import app.resources.ids.R;
import builder.ViewBuilder;

import logging.Logger;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valmeno.support.utils.FragmentUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

public class NoteDetailFragment extends BaseFragment {
    /**
     * Generated once per process and shared by all instances, so updateText can find the menu
     * items by id.
     */
    public static final int showButtonId = ViewUtils.generateViewId();
    public static final int hideButtonId = ViewUtils.generateViewId();

    public SuggestionRepository noteRepository;
    public MarkdownRenderer markdownRenderer;
    public TitleBar toolbar;
    public TextView contentView;

    /**
     * Raw markdown text, shown when the rendered form is hidden; null until a note has loaded.
     */
    public String shortText;
    /**
     * Rendered form of shortText produced by MarkdownRenderer.render.
     */
    public CharSequence fullText;

    /**
     * onViewCreated reads the id back from this bundle under the same "id" key.
     */
    public static Bundle createArguments(final String noteId) {
        final Bundle bundle = new Bundle();
        bundle.putString("id", noteId);
        return bundle;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final LinearLayout layout = new ViewBuilder<>(new LinearLayout(requireContext()), new LinearLayout.LayoutParams(-1, -1))
                .setBackgroundColor(ColorUtils2.resolveColor(requireContext(), ThemeAttrs.pageBackground))
                .applyTo(v -> v.setOrientation(LinearLayout.VERTICAL))
                .getView();

        toolbar = new ViewBuilder<>(new TitleBar(requireContext()), new LinearLayout.LayoutParams(-1, -2))
                .applyTo(menuToolbar -> {
                    // A double tap on the toolbar scrolls the page back to the top.
                    menuToolbar.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View view) {
                            ViewUtils.scrollToTop(layout);
                        }
                    });

                    menuToolbar.setTitle(getString(R.string.case_24));
                    menuToolbar.setNavigation(SkinDrawables.getDrawable(menuToolbar.getContext(), R.drawable.lower_versionnav_close_16px, R.string.nav_close_hint),
                            getString(R.string.dlg_31), v -> getParentFragmentManager().popBackStack());
                    // The show item selects the rendered text and the hide item selects the raw
                    // text; both route through updateText.
                    menuToolbar.addMenuItem(new TitleBar.MenuItem2(showButtonId, 0, null,
                            getString(R.string.case_48), false), v -> updateText(true));
                    menuToolbar.addMenuItem(new TitleBar.MenuItem2(hideButtonId, 0, null,
                            getString(R.string.case_6), false), v -> updateText(false));
                }).getView();

        final ScrollView scrollContentView = new ViewBuilder<>(new ScrollView(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .applyTo(scrollView -> {
                    ViewStyles.setOverscrollMode(scrollView);
                    scrollView.setFillViewport(true);
                }).getView();

        contentView = new ViewBuilder<>(new TextView(requireContext()), new FrameLayout.LayoutParams(-1, -2))
                .setPaddingVerticalDp(1, 16)
                .setPaddingHorizontalDp(1, 16)
                .applyTo(v -> {
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getIconSize(requireContext()));
                    TextViewUtils.setPrimaryTextColor(v);
                    v.setTextIsSelectable(true);
                    v.setMovementMethod(LinkMovementHelper.create());
                    TextViewUtils.applyTypefaceStyle(v);
                })
                .getView();

        scrollContentView.addView(contentView);
        layout.addView(toolbar);
        layout.addView(scrollContentView);

        return new ViewBuilder<>(new NestedScrollContainer(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .applyTo(v -> {
                    v.setContent(layout);
                    v.setEdgeSize(-2);
                    v.setScrollThresholdSize(ViewUtils.dpToPx(requireContext(), 200));
                    v.setScrollListener(new NestedScrollContainer.ScrollListener() {
                        @Override
                        public void onScroll(int direction, float ratio) {
                            // A scroll ratio of 1.0 or more leaves the screen unless the h1 check
                            // holds.
                            if (ratio >= 1.0f && !isDetached()) {
                                getParentFragmentManager().popBackStackImmediate();
                            }
                        }

                        @Override
                        public boolean shouldIntercept(int direction) {
                            // Interception stops whenever this fragment is the root fragment.
                            return !FragmentUtils.isRootFragment(NoteDetailFragment.this);
                        }

                        @Override
                        public void onStateChanged(int state) {
                        }
                    });
                }).getView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing arguments bundle and a missing id both show the placeholder text and skip
        // loading.
        final String noteId = getArguments() == null ? null : getArguments().getString("id");

        if (noteId == null) {
            contentView.setText(getString(R.string.note_text_null));
            return;
        }

        // Dependencies are fetched only when there is a note to load, so they stay null otherwise.
        noteRepository = AppServices.getDownloadManager();
        markdownRenderer = AppServices.getProfileManager();

        loadNote(noteId);
    }

    private void loadNote(final String noteId) {
        AsyncRunner.fromSupplier(() -> {
                    final ChatMessage note = noteRepository.findById(noteId);
                    // A missing note or empty content yields a snapshot with null text, which the
                    // subscriber turns into the placeholder.
                    if (note == null || note.getContent() == null || note.getContent().isEmpty()) {
                        return BookmarkSnapshot.create(null, null);
                    }

                    String text;
                    if (note.getReasoningContent() != null && !note.getReasoningContent().isEmpty()) {
                        // Reasoning becomes a quoted block before the answer, with each line
                        // prefixed by "> "; for example, reasoning "a\nb" and content "c" give ">
                        // a\n> b\n\nc".
                        text = "> " + note.getReasoningContent().trim().replace("\n", "\n> ")
                                + "\n\n" + note.getContent().trim();
                    } else {
                        text = note.getContent().trim();
                    }

                    // Rendering runs here on the IO scheduler, together with the repository
                    // lookup.
                    return BookmarkSnapshot.create(text, markdownRenderer.render(text));
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .combine(
                        presentation -> {
                            if (presentation.text == null) {
                                contentView.setText(getString(R.string.note_text_null));
                                return;
                            }

                            // Both forms are kept so the toolbar can switch between them without
                            // reloading; the rendered one is shown first.
                            shortText = (String) presentation.text;
                            fullText = (CharSequence) presentation.rendered;
                            updateText(true);
                        },
                        throwable -> Logger.logError(throwable)
                );
    }

    /**
     * true shows fullText and offers the hide item; false shows shortText and offers the show
     * item.
     */
    public final void updateText(final boolean shown) {
        contentView.setText(shown ? fullText : shortText);
        toolbar.setItemVisible(showButtonId, !shown);
        toolbar.setItemVisible(hideButtonId, shown);
    }
}
