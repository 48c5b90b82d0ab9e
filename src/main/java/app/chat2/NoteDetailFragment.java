/*
 * Shows one chat message as a full-screen page that can be dragged away to close it. onCreateView
 * builds the views in code: a vertical column with a title bar and a scrolling, selectable
 * TextView, wrapped in an EdgeSwipeLayout that pops the parent back stack once the content is
 * swiped fully across. onViewCreated reads the message id from the "id" argument written by
 * createArguments. loadContent then fetches the message and renders its markdown off the main
 * thread, and keeps both the raw and the rendered text. showRendered switches the TextView between
 * the two forms, so it depends on contentView and actionMenu having been set in onCreateView.
 */
package app.chat2;

import android.os.Bundle;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.CopilotMessage;
import app.chat.CopilotStore;
import unnamed.Pair2;
import app.di.AppAccessor;
import app.fragment.AccessibleHideFragment;
import app.lifecycle.LifecycleProvider;
import logging.Logger;
import android.text.method.LinkMovementMethod;
import io.reactivex.rxjava3.core.Single;
import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.skin.SkinDrawables;
import io.noties.markwon.Markwon;
import app.ui6.DebouncedClickListener;
import app.util.ViewStyles;
import builder.ViewBuilder;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.EdgeSwipeLayout;
import com.valmeno.support.widget.TitleBar;

import ui.TextViewUtils;
import ui.ThemeDrawables;

/**
 * Full-screen fragment for displaying a single note with drag-to-dismiss support.
 */
public class NoteDetailFragment extends AccessibleHideFragment {
    /**
     * Both ids are generated once per class load and shared by every instance; onCreateView
     * registers the two menu items under them, and showRendered looks them up again to flip their
     * visibility.
     */
    public static final int firstActionId = ViewUtils.generateId();
    public static final int secondActionId = ViewUtils.generateId();

    /**
     * Set in onViewCreated only when an id argument is present, and read later on the io thread
     * inside loadContent.
     */
    public CopilotStore repository;
    public Markwon markdownRenderer;
    public TitleBar actionMenu;
    public TextView contentView;
    /**
     * rawContent and renderedContent stay null until loadContent delivers a message with content;
     * both are stored together just before showRendered(true) is called.
     */
    public String rawContent;
    public CharSequence renderedContent;

    /**
     * The "id" key must match the key onViewCreated reads, or the page falls back to the
     * no-content text.
     */
    public static Bundle createArguments(final String messageId) {
        final Bundle bundle = new Bundle();
        bundle.putString("id", messageId);
        return bundle;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // The wrapper column is captured by the title-bar click listener below, so it must exist
        // before actionMenu is built.
        LinearLayout wrapper = new ViewBuilder<>(
                new LinearLayout(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .background(ColorUtils.resolveColor(requireContext(), ColorRes.pageBackground))
                .apply(v -> v.setOrientation(LinearLayout.VERTICAL))
                .build();
        actionMenu = new ViewBuilder<>(
                new TitleBar(requireContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .apply(v -> {
                    // A debounced tap on the title bar passes the wrapper to
                    // ViewUtils.scrollToTop.
                    v.setOnClickListener(
                            new DebouncedClickListener() {
                                @Override
                                public void onDebouncedClick(final View v) {
                                    ViewUtils.scrollToTop(wrapper);
                                }
                            });
                    v.setTitle(getString(ResourceIds.detailTitle));
                    // The navigation icon pops the parent fragment manager's back stack, the same
                    // exit the swipe gesture takes.
                    v.setNavigation(
                            SkinDrawables.getDrawable(requireContext(),
                                    DrawableRes.navigationIcon,
                                    ResourceIds.navigationTint),
                            requireContext().getString(ResourceIds.back),
                            s -> getParentFragmentManager().popBackStack());
                    // Each item calls showRendered with the mode it names, so the item that is
                    // visible always switches to the form not currently shown.
                    v.addMenuItem(new TitleBar.MenuItem2(
                            firstActionId,
                            0,
                            null,
                            getString(ResourceIds.renderedView),
                            false), s -> showRendered(true));
                    v.addMenuItem(new TitleBar.MenuItem2(
                            secondActionId,
                            0,
                            null,
                            getString(ResourceIds.rawView),
                            false), s -> showRendered(false));
                })
                .build();
        wrapper.addView(actionMenu);
        // fillViewport stretches contentView to at least the viewport height even when the text is
        // short.
        final ScrollView scrollView = new ViewBuilder<>(
                new ScrollView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .apply(v -> {
                    ViewStyles.disableOverScroll(v);
                    v.setFillViewport(true);
                })
                .build();
        contentView = new ViewBuilder<>(
                new TextView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .horizontalPadding(TypedValue.COMPLEX_UNIT_DIP, 16)
                .verticalPadding(TypedValue.COMPLEX_UNIT_DIP, 16)
                .apply(v -> {
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getTitleSize(requireContext()));
                    TextViewUtils.setPrimaryTextColor(v);
                    v.setTextIsSelectable(true);
                    // LinkMovementMethod lets tappable link spans produced by the markdown
                    // rendering respond to taps, while text selection stays enabled.
                    v.setMovementMethod(LinkMovementMethod.getInstance());
                    TextViewUtils.applyDefaultTypeface(v);
                })
                .build();
        scrollView.addView(contentView);
        wrapper.addView(scrollView);
        return new ViewBuilder<>(
                new EdgeSwipeLayout(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .apply(v -> {
                    v.attachContent(wrapper);
                    v.setEdgeSize(-2);
                    // The scroll threshold is 200 dp converted to pixels for the current display.
                    v.setScrollThresholdSize(ViewUtils.dpToPx(requireContext(), 200.0f));
                    v.setSwipeListener(new EdgeSwipeLayout.SwipeListener() {
                        @Override
                        public void onStateChanged(final int state) {
                        }

                        @Override
                        public void onPageScrolled(final int position, final float positionOffset) {
                            // This acts only once the content has been swiped fully across (offset
                            // 1) and isDetached() is false.
                            if (positionOffset >= 1f && !isDetached()) {
                                // popBackStackImmediate performs the pop synchronously, inside the
                                // scroll callback, rather than scheduling it.
                                getParentFragmentManager().popBackStackImmediate();
                            }
                        }

                        @Override
                        public boolean canDrag(final int dx) {
                            // The dx argument is ignored; dragging is allowed only when
                            // FragmentUtils does not report this fragment as the root.
                            return !FragmentUtils.isRootFragment(NoteDetailFragment.this);
                        }
                    });
                })
                .build();
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing arguments bundle or a missing id shows the no-content text and returns early,
        // so repository and markdownRenderer stay null and nothing is loaded.
        final String messageId = getArguments() == null ? null : getArguments().getString("id");
        if (messageId == null) {
            contentView.setText(getString(ResourceIds.noContent));
            return;
        }
        // Both dependencies must be assigned before loadContent, because its callable reads them
        // on the io thread.
        repository = AppAccessor.getAppState();
        markdownRenderer = AppAccessor.getThemeResolver();
        loadContent(messageId);
    }

    /**
     * For example, showRendered(true) shows renderedContent, hides firstActionId and shows
     * secondActionId, which offers the raw view; false does the reverse.
     */
    public final void showRendered(final boolean rendered) {
        contentView.setText(rendered ? renderedContent : rawContent);
        actionMenu.setMenuItemVisible(firstActionId, !rendered);
        actionMenu.setMenuItemVisible(secondActionId, rendered);
    }

    private void loadContent(final String messageId) {
        // The message lookup and the markdown rendering run on the io scheduler. The result
        // arrives on the main thread, bound to getViewLifecycleOwner() through LifecycleProvider.
        Single.fromCallable(() -> {
            final CopilotMessage message = repository.getMessage(messageId);
            final String text;
            final Spanned rendered;
            // A missing message, or null or empty content, yields a (null, null) pair, which the
            // subscriber turns into the no-content text. Reasoning content on its own is therefore
            // never shown.
            if (message == null ||
                    message.getContent() == null ||
                    message.getContent().isEmpty()) {
                text = null;
                rendered = null;
            } else if (message.getReasoningContent() != null &&
                    !message.getReasoningContent().isEmpty()) {
                final String thinking = message.getReasoningContent().trim();
                final String body = message.getContent().trim();
                // Each reasoning line becomes a markdown blockquote line above the body. For
                // example, a thinking of "a\nb" and a body of "c" give "> a\n> b\n\nc". Trimming
                // first stops a trailing newline from adding an empty "> " line, and the blank
                // line ends the quote before the body.
                text = "> " + thinking.replace("\n", "\n> ") + "\n\n" + body;
                rendered = markdownRenderer.toMarkdown(text);
            } else {
                text = message.getContent().trim();
                rendered = markdownRenderer.toMarkdown(text);
            }
            // first holds the raw markdown source and second the rendered Spanned; both are null
            // in the no-content case.
            return Pair2.of(text, rendered);
        }).subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bind(getViewLifecycleOwner())).subscribe(data -> {
                    // The subscriber runs on the main thread only while the view lifecycle binding
                    // allows it, so touching contentView here is tied to the view being present.
                    if (data.first == null) {
                        contentView.setText(getString(ResourceIds.noContent));
                        return;
                    }
                    rawContent = data.first;
                    renderedContent = data.second;
                    // The rendered form is shown first, which leaves only the raw-view menu item
                    // visible.
                    showRendered(true);
                }, t -> Logger.error(t));
    }
}
