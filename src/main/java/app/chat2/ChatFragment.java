/*
 * Builds a chat screen in code (a title bar, a message list, a horizontal shortcut strip and an
 * input row) and connects it to a ChatViewModel obtained from the parent fragment. onCreate
 * fetches the view model, onCreateView builds the views, and onViewCreated creates the adapters
 * and listeners before bindViewModel attaches the LiveData observers, so every adapter exists
 * before data arrives. Each new message list is applied either as a full reset or as a DiffUtil
 * update, and a version counter ties those updates to how the shortcut strip refreshes. Menus and
 * popups lead to copying, detail, delete, clear, model choice and text export, while detail pages
 * are pushed as child fragments whose back stack drives the view model's expanded flag.
 */
package app.chat2;

import com.drakeet.multitype.MultiTypeAdapter;
import app.ui6.ViewDebouncedClickListener;
import app.di.AppAccessor;
import app.ui5.DownloadHelper;
import app.feed.ArticleBinder;
import app.feed.ChoiceItemDiffCallback;
import app.feed.EditableTextBinder;
import app.feed.EditableTextItem;
import app.feed.ItemDiffCallback;
import app.feed.LinkItem;
import app.chat.CopilotSuggestion;
import app.feed.SelectableItem;
import app.feed.TextItemBinder2;
import app.feed.SimpleTextItem;
import app.feed.TextItem;
import app.feed.TextItemBinder;
import app.fragment.AccessibleHideFragment;
import app.lifecycle.LifecycleProvider;
import logging.Logger;
import app.resources.ids.Animations;
import app.resources.ids.ColorRes2;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.skin.SkinDrawables;
import app.ui.choice.ChatEditText;
import app.ui.choice.DialogBuilder;
import app.util.DefaultSettings;
import app.util.BuildConfig;
import app.util.UriFiles;
import app.util.ViewStyles;
import builder.ViewBuilder;
import popup.ActionPopup;
import ui.TextViewUtils;
import ui.ThemeDrawables;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ShapeBuilder;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.SpacingItemDecoration;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ChatFragment extends AccessibleHideFragment {
    /**
     * Generated once when the class loads, so every instance of this fragment gives its root
     * layout the same id; openDetail adds child fragments into this id, which places them on top
     * of the chat views inside the same RelativeLayout.
     */
    public static final int fragmentContainerId = ViewUtils.generateId();
    public ChatViewModel viewModel;
    public RecyclerView messageList;
    public MultiTypeAdapter messageAdapter;
    public RecyclerView shortcutList;
    public MultiTypeAdapter shortcutAdapter;
    public EditText inputField;
    public ImageView sendButton;
    public TextView titleView;
    public TextView emptyView;
    /**
     * Value of listVersion at the last updateShortcuts call; updateShortcuts compares the two
     * counters to decide between a full refresh and a diff.
     */
    public int lastVersion;
    /**
     * Bumped by updateMessages only when a new list keeps the same first item id as the shown one,
     * so it counts in-place message updates. It starts one above lastVersion so that the first
     * shortcut update is not mistaken for an unchanged one.
     */
    public int listVersion = 1;
    /**
     * Created with the fragment and given the plain-text MIME type used for exports; exportChat
     * asks it for a destination and gets back a Uri and an optional path.
     */
    public final DownloadHelper fileSaver = new DownloadHelper(this, "text/plain");

    /**
     * Static accessors used by the anonymous listener classes below to reach this instance's
     * fields and methods through ChatFragment.this.
     */
    public static ChatViewModel getViewModel(ChatFragment fragment) {
        return fragment.viewModel;
    }

    public static EditText getInputField(ChatFragment fragment) {
        return fragment.inputField;
    }

    public static ImageView getSendButton(ChatFragment fragment) {
        return fragment.sendButton;
    }

    public static void openMenu(ChatFragment fragment, View anchor) {
        fragment.showMenu(anchor);
    }

    /**
     * Every observer is tied to the view lifecycle owner, so it stops when the view is destroyed
     * and is attached again on the next onViewCreated. It must run after the adapters and views
     * are set up, because the callbacks use them right away.
     */
    private void bindViewModel() {
        viewModel.getMessageCount().observe(getViewLifecycleOwner(), count -> {
            if (count == null) {
                return;
            }
            // The observed number is used directly as an adapter position. Passing a non-null
            // payload rebinds only that row with the payload, e.g. a value of 4 refreshes the
            // fifth row. A null value is skipped because it cannot be unboxed.
            messageAdapter.notifyItemChanged(count, "");
        });
        viewModel.getCurrentSessionLive().observe(getViewLifecycleOwner(), chat -> {
            // Falls back to the default title both when there is no session and when its name is
            // empty.
            titleView.setText(chat == null ? getString(ResourceIds.defaultTitle)
                    : StringUtils.defaultIfEmpty(chat.getName(), getString(ResourceIds.defaultTitle)));
        });
        viewModel.getMessages().observe(getViewLifecycleOwner(), messages -> {
            updateMessages(messages);
            // Posted so the scroll runs after the adapter updates have been laid out; it targets
            // the last row, which is the newest given the bottom-stacked layout.
            messageList.post(() -> messageList.scrollToPosition(messageAdapter.getItemCount() - 1));
        });
        viewModel.getLoading().observe(getViewLifecycleOwner(), loading -> {
            if (loading == null) {
                return;
            }
            setSendMode(loading);
            // The send button shows while a reply is loading or while the input has focus, and
            // hides otherwise. The focus listener in onViewCreated applies the same rule, so both
            // places must change together.
            sendButton.setVisibility(!loading && !inputField.hasFocus() ? View.GONE : View.VISIBLE);
        });
        viewModel.getPromptOptions().observe(getViewLifecycleOwner(), this::updateShortcuts);
        viewModel.getSelectedTab().observe(getViewLifecycleOwner(), tab -> {
            // Only tab 1 is acted on. Selecting it again first closes an open detail page by
            // popping the child back stack, and asks for a refresh only when no detail page is
            // open.
            if (tab != 1) {
                return;
            }
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                return;
            }
            viewModel.requestRefresh();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout;
        // The root is a RelativeLayout because its children are placed relative to each other by
        // id; the ids below are generated first so that the rules can refer to views that are
        // added later.
        layout = new ViewBuilder<>(new RelativeLayout(getContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .setId(fragmentContainerId)
                .build();
        LinearLayout titleLayout;
        ImageView backView;
        ImageView moreView;
        int inputLayoutId = ViewUtils.generateId();
        int titleId = ViewUtils.generateId();
        int shortcutListId = ViewUtils.generateId();
        // title
        titleLayout = new ViewBuilder<>(new LinearLayout(getContext()), new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .setId(titleId)
                .setMarginBottom(TypedValue.COMPLEX_UNIT_DIP, 7)
                .apply(view -> view.setOrientation(LinearLayout.HORIZONTAL))
                .build();
        // back
        backView = new ViewBuilder<>(new ImageView(getContext()), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .setWidthPx(ActivityUtils.getDimenPx(getContext(), DimenRes.iconWidth))
                .setHeightPx(ActivityUtils.getDimenPx(getContext(), DimenRes.iconHeight))
                .setMarginStartPx(ActivityUtils.getDimenPx(getContext(), DimenRes.iconMargin))
                .setMarginEnd(TypedValue.COMPLEX_UNIT_DIP, 3)
                .setBackgroundResource(DrawableRes.selectableBackground)
                .setContentDescriptionRes(ResourceIds.navigationLabel)
                .apply(view -> {
                    ViewStyles.applyIconTint(view);
                    view.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.navigationIcon, ResourceIds.navigationIconLabel));
                    // The back icon does not navigate; it only asks the view model to scroll to
                    // target 0.
                    view.setOnClickListener(v -> viewModel.setScrollTarget(0));
                })
                .build();
        // title
        titleView = new ViewBuilder<>(new TextView(getContext()), new LinearLayout.LayoutParams(0, WRAP_CONTENT))
                .setGravity(Gravity.CENTER_VERTICAL)
                .setMarginStart(TypedValue.COMPLEX_UNIT_DIP, 16)
                .setWeight(1.0F)
                .apply(view -> {
                    TextViewUtils.setPrimaryTextColor(view);
                    TextViewUtils.setTextSizePx(view, ThemeDrawables.getLargeSize(getContext()));
                    view.setSingleLine();
                    view.setEllipsize(TextUtils.TruncateAt.END);
                    view.setText(ResourceIds.defaultTitle);
                    view.setTypeface(Typeface.DEFAULT_BOLD);
                    TextViewUtils.applyDefaultTypeface(view);
                })
                .build();
        // more
        moreView = new ViewBuilder<>(new ImageView(getContext()), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .setWidthPx(ActivityUtils.getDimenPx(getContext(), DimenRes.iconWidth))
                .setHeightPx(ActivityUtils.getDimenPx(getContext(), DimenRes.iconHeight))
                .setMarginEndPx(ActivityUtils.getDimenPx(getContext(), DimenRes.iconMargin))
                .setMarginStart(TypedValue.COMPLEX_UNIT_DIP, 3)
                .setBackgroundResource(DrawableRes.selectableBackground)
                .setContentDescriptionRes(ResourceIds.moreLabel)
                .apply(view -> {
                    ViewStyles.applyIconTint(view);
                    view.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.moreIcon, ResourceIds.moreIconLabel));
                    view.setOnClickListener(new ViewDebouncedClickListener() {

                        @Override
                        public void onDebouncedClick(View view) {
                            // The keyboard is hidden first, and the menu opens 30 ms later in a
                            // posted callback rather than in the same click.
                            BuildConfig.hideKeyboard(getInputField(ChatFragment.this));
                            // The clicked view is held weakly so that the delayed callback does
                            // not keep a detached view alive; if it has been collected by then, no
                            // menu opens.
                            WeakReference weakReference = new WeakReference(view);
                            view.postDelayed(() -> {
                                View view1 = (View) weakReference.get();
                                if (view1 == null) {
                                    return;
                                }
                                openMenu(ChatFragment.this, view1);
                            }, 30L);
                        }
                    });
                })
                .build();
        // list
        messageList = new ViewBuilder<>(new RecyclerView(getContext()), new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .addRule(32, titleId)
                .addRule(64, shortcutListId)
                .apply(view -> {
                    ViewStyles.disableOverScroll(view);
                    ViewStyles.disableOverScrollGlow(view);
                })
                .build();
        // empty
        emptyView = new ViewBuilder<>(new TextView(getContext()), new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .addRules(144)
                .addRules(9)
                .apply(view -> {
                    view.setTextColor(ThemeDrawables.getHintTextColor(getContext()));
                    TextViewUtils.setTextSizePx(view, ThemeDrawables.getXLargeSize(getContext()));
                    ViewStyles.setEmptyPlaceholder(view);
                    TextViewUtils.applyDefaultTypeface(view);
                })
                .build();
        // shortcut
        shortcutList = new ViewBuilder<>(new RecyclerView(getContext()) {
            // On every touch event the list asks its parent and all further ancestors not to
            // intercept, so horizontal drags on the strip stay with the strip instead of being
            // taken by an enclosing scrolling container.
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(ev);
            }
        }, new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .setId(shortcutListId)
                .setHeight(TypedValue.COMPLEX_UNIT_DIP, 32)
                .addRule(64, inputLayoutId)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 12)
                .setMarginBottom(TypedValue.COMPLEX_UNIT_DIP, 8)
                .apply(view -> view.setClipToPadding(false))
                .build();
        // input
        LinearLayout inputLayout;
        inputLayout = new ViewBuilder<>(new LinearLayout(getContext()), new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .setId(inputLayoutId)
                .setMarginHorizontal(TypedValue.COMPLEX_UNIT_DIP, 16)
                .setMarginVertical(TypedValue.COMPLEX_UNIT_DIP, 8)
                .addRules(128)
                .setBackground(new ShapeBuilder()
                        .setCornerRadius(ViewUtils.dpToPx(getContext(), 2.0F))
                        .setBorderColor(ActivityUtils.getColor(getContext(), ColorRes2.border))
                        .setColor(ThemeDrawables.getInputBackgroundColor(getContext()))
                        .build())
                .apply(view -> view.setOrientation(LinearLayout.HORIZONTAL))
                .build();
        inputField = new ViewBuilder<>(new ChatEditText(getContext()), new LinearLayout.LayoutParams(0, WRAP_CONTENT))
                .setMinimumWidth(0)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 12)
                .setPaddingTop(TypedValue.COMPLEX_UNIT_DIP, 9)
                .setPaddingBottom(TypedValue.COMPLEX_UNIT_DIP, 9)
                .setGravity(Gravity.CENTER_VERTICAL)
                .setWeight(1.0F)
                .apply(view -> {
                    TextViewUtils.disableLineHeightPadding(view);
                    view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    view.setMaxLines(5);
                    view.setMinLines(1);
                    view.setGravity(Gravity.TOP);
                    view.setHint(ResourceIds.inputHint);
                    TextViewUtils.setPrimaryTextColor(view);
                    TextViewUtils.setTextSizePx(view, ThemeDrawables.getMediumTextSize(getContext()));
                })
                .build();
        // send
        sendButton = new ViewBuilder<>(new ImageView(getContext()), new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .setWidth(TypedValue.COMPLEX_UNIT_DIP, 32)
                .setHeight(TypedValue.COMPLEX_UNIT_DIP, 32)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 6)
                .setGravity(Gravity.BOTTOM)
                .setMarginStart(TypedValue.COMPLEX_UNIT_DIP, 4)
                .setMarginBottom(TypedValue.COMPLEX_UNIT_DIP, 4)
                .setMarginTop(TypedValue.COMPLEX_UNIT_DIP, 4)
                .apply(view -> {
                    // Hidden until the input gains focus or a reply starts loading.
                    view.setVisibility(View.GONE);
                    ViewStyles.setImageTint(view, Color.WHITE);
                })
                .build();
        titleLayout.addView(backView);
        titleLayout.addView(titleView);
        titleLayout.addView(moreView);
        inputLayout.addView(inputField);
        inputLayout.addView(sendButton);
        layout.addView(titleLayout);
        layout.addView(messageList);
        layout.addView(emptyView);
        layout.addView(shortcutList);
        layout.addView(inputLayout);
        // Sets the idle send icon and background before any loading value is observed.
        setSendMode(false);
        return layout;
    }

    public final void confirmClear(View anchor) {
        // A one-item list acts as the confirmation: picking its only entry calls markSessionRead,
        // and dismissing the dialog does nothing.
        DialogBuilder.create(getContext())
                .setTitleRes(ResourceIds.clearLabel)
                .setSimpleItems(new String[] { getString(ResourceIds.clearConfirmLabel) }, (dialog, list, which, model) -> {
                    viewModel.markSessionRead();
                }).showAtAnchor(anchor);
    }

    public final void translateMessage(TextItem item) {
        // The text is loaded on the IO scheduler and handled on the main thread; binding to the
        // view lifecycle drops the result if the view is destroyed first. A successful result goes
        // to the clipboard with the copied toast, and errors are only logged.
        viewModel.loadMessageText(item.getId())
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindTo(getViewLifecycleOwner()))
                .subscribe(text -> {
                    UiUtils.copyTextWithResId(getContext(), text, ResourceIds.copiedToast);
                }, error -> {
                    Logger.logError(error);
                });
    }

    public final void confirmDelete(TextItem item) {
        // The preview is cut to 50 characters and its newlines turned into spaces, so a long or
        // multi-line message shows as one short line inside the confirmation text.
        CharSequence preview = StringUtils.ellipsize(item.getText(), 50);
        String previewText = preview != null ? preview.toString().replace("\n", " ") : "";
        DialogBuilder.create(getContext())
                .setTitleRes(ResourceIds.deleteLabel)
                .setMessageText(getString(ResourceIds.deleteConfirmMessage, previewText))
                .setNegativeButtonRes(android.R.string.ok, (dialog, which) -> {
                    viewModel.deleteSession(item.getId());
                }).setPositiveButtonRes(android.R.string.cancel, null).show();
    }

    public final void exportChat() {
        String titleText;
        titleText = titleView.getText().toString();
        titleText = StringUtils.defaultIfEmpty(titleText, getString(ResourceIds.defaultExportName));
        // The file name is the shown title, or the default export name when the title is empty,
        // plus an underscore, a timestamp and ".txt", e.g. "Notes_<timestamp>.txt".
        String fileName = titleText + "_" + DefaultSettings.timestamp() + ".txt";
        fileSaver.download(fileName, (uri, path) -> {
                writeExport(uri, path);
        });
    }

    public final void writeExport(Uri uri, String path) {
        // A null Uri means no destination was supplied, so nothing is written and no message is
        // shown.
        if (uri == null) {
            return;
        }
        viewModel.buildExportText()
                .map(text -> {
                    // The writer is opened inside map, so the stream is opened and written on the
                    // IO scheduler; try-with-resources closes it on success and on failure, and
                    // any exception becomes a false result instead of an error signal.
                    try (BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(UriFiles.openOutputStream(getContext(), uri)))) {
                        writer.write(text);
                        return true;
                    } catch (Exception error) {
                        Logger.logException(error);
                        return false;
                    }
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(success -> {
                    // A failed write says so through the same tip as the done message.
                    if (!success) {
                        viewModel.setQuery(getString(ResourceIds.exportFailedMessage));
                        return;
                    }
                    // When the saver returned a file path, an alert shows where the file went;
                    // without a path only the short done message is posted through setQuery.
                    if (path != null) {
                        UiUtils.showAlertResTitle(getContext(), ResourceIds.exportTitle,
                                getContext().getString(ResourceIds.exportSavedMessage, path));
                        return;
                    }
                    viewModel.setQuery(getString(ResourceIds.exportDoneMessage));
                }, Logger::logError);
    }

    public final void openDetail(TextItem item) {
        // Collapses the expanded state before the detail page is added; the back stack listener
        // sets it back to true once the stack is empty again.
        viewModel.setExpanded(false);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(Animations.enter, Animations.exit, Animations.exit, Animations.popExit)
                .add(fragmentContainerId, NoteDetailFragment.class, NoteDetailFragment.createArguments(item.getId()), null)
                .addToBackStack(null)
                .commit();
    }

    public final void showMenu(View anchor) {
        // With no messages there is nothing to export or clear, so the menu goes straight to the
        // model picker.
        if (messageAdapter.getItemCount() <= 0) {
            pickOption(anchor);
            return;
        }
        List<DialogBuilder.ListItem> items = new ArrayList<>();
        String modelName = viewModel.resolveModelName();
        // Each entry carries a numeric id that the listener below dispatches on: 3 picks a model,
        // 2 exports and 1 clears. The model entry shows the resolved model name, or the generic
        // model label when that name is empty.
        items.add(new DialogBuilder.ListItem(3, StringUtils.defaultIfEmpty(modelName, getString(ResourceIds.modelLabel))));
        items.add(new DialogBuilder.ListItem(2, getString(ResourceIds.exportLabel)));
        items.add(new DialogBuilder.ListItem(1, getString(ResourceIds.clearLabel)));
        DialogBuilder.create(getContext())
                .setListItems(items, (dialog, list, which, id) -> {
                    if (id == 1) {
                        confirmClear(anchor);
                        return;
                    }
                    if (id == 3) {
                        pickOption(anchor);
                        return;
                    }
                    if (id == 2) {
                        exportChat();
                        return;
                    }
                }).showAtAnchor(anchor);
    }

    public final void pickOption(View anchor) {
        List<String> totalModel = viewModel.getAvailableModels();
        // No models at all switches to tab 1 instead of opening a picker; exactly one model leaves
        // nothing to choose, so nothing happens.
        if (totalModel == null || totalModel.isEmpty()) {
            viewModel.setTabIndex(1);
            return;
        }
        if (totalModel.size() == 1) {
            return;
        }
        String modelName = viewModel.resolveModelName();
        // indexOf gives -1 when the current name is missing from the list, and a null name also
        // maps to -1, so the dialog then opens with no row checked.
        int index = modelName == null ? -1 : totalModel.indexOf(modelName);
        DialogBuilder.create(getContext())
                .setTitleRes(ResourceIds.modelLabel)
                .setSingleChoiceItems(totalModel.toArray(new String[0]), index,
                        (dialog, list, which, id) -> {
                            // Tapping the row that is already checked changes nothing; any other
                            // row saves that model name and posts it through setQuery.
                            if (which == index) {
                                return;
                            }
                            String targetView = totalModel.get(which);
                            viewModel.saveModelName(targetView);
                            viewModel.setQuery(targetView);
                        })
                .showAtAnchor(anchor);
    }

    public final void showActions(TextItem item, View anchor) {
        // The same three actions that the message binders expose, offered as a popup for a
        // long-pressed message.
        ActionPopup.create(getContext())
                .addItem(new ActionPopup.ActionItem(getString(ResourceIds.translateLabel), v -> translateMessage(item)))
                .addItem(new ActionPopup.ActionItem(getString(ResourceIds.detailLabel), v -> openDetail(item)))
                .addItem(new ActionPopup.ActionItem(getString(ResourceIds.deleteLabel), v -> confirmDelete(item)))
                .show(anchor);
    }

    public final void updateMessages(List<?> messages) {
        // Relational > binds tighter than ==, so this is true exactly when one of the old and new
        // lists is empty and the other is not: old 3 rows and new 0 gives true == true, while old
        // 0 and new 0 gives true == false, which is false.
        boolean sessionChanged = messages.isEmpty() == messageAdapter.getItemCount() > 0;
        if (!sessionChanged && !messages.isEmpty() && messageAdapter.getItemCount() > 0) {
            // When both lists have rows, the first item ids are compared, and a different first id
            // counts as a different conversation. Both lists must hold TextItem at index 0 for
            // these casts to succeed.
            sessionChanged = !((TextItem) messages.get(0)).getId().equals(((TextItem) messageAdapter.getItems().get(0)).getId());
            if (!sessionChanged) {
                // Only a same-conversation update bumps the counter; the both-empty case skips
                // this block, so it takes the diff path without a bump.
                listVersion++;
            }
        }
        if (sessionChanged) {
            messageAdapter.setItems(messages);
            // A conversation switch replaces everything at once instead of animating a diff
            // between two unrelated lists.
            messageAdapter.notifyDataSetChanged();
        } else {
            // The diff is computed against the old items before setItems replaces them, and it is
            // dispatched only after the new list is set, so the notified positions match what the
            // adapter then returns.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(messageAdapter.getItems(), messages));
            messageAdapter.setItems(messages);
            result.dispatchUpdatesTo(messageAdapter);
        }
        // The placeholder shows only while the list is empty.
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void updateShortcuts(List<?> options) {
        List<Object> data = new ArrayList<>();
        // The shared webpage entry leads the strip only while the message list is empty. Because
        // this reads the message adapter's count, the result depends on whether the messages
        // observer has already run for the same change.
        if (messageAdapter.getItemCount() <= 0 && viewModel.hasWebpage()) {
            data.add(viewModel.getWebpage().getValue());
        }
        data.addAll(options);
        // True when the strip goes from empty to non-empty or back again, e.g. from 0 shown items
        // to 2 new ones.
        boolean sessionChanged = data.isEmpty() != (shortcutAdapter.getItemCount() == 0);
        if (!sessionChanged) {
            // full refresh when the messages have not changed since the last update
            sessionChanged = listVersion == lastVersion;
        }
        // Set on every call, so the next call can tell whether any same-conversation message
        // update happened in between. Trace: the counters start at 1 and 0, and a first call
        // taking the strip from empty to some items refreshes fully and sets lastVersion to 1. A
        // second call with no message update finds 1 == 1 and refreshes fully again. After one
        // in-place message update listVersion is 2, which differs from 1, so that call uses the
        // diff.
        lastVersion = listVersion;
        if (sessionChanged) {
            shortcutAdapter.setItems(data);
            shortcutAdapter.notifyDataSetChanged();
        } else {
            // As with messages, the old items are captured for the diff before they are replaced.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ChoiceItemDiffCallback(shortcutAdapter.getItems(), data));
            shortcutAdapter.setItems(data);
            result.dispatchUpdatesTo(shortcutAdapter);
        }
        // The strip takes no space when there is neither a webpage entry nor any options.
        shortcutList.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public final void setSendMode(boolean loading) {
        if (loading) {
            sendButton.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.stopIcon, ResourceIds.stopIconLabel));
            sendButton.setContentDescription(getString(ResourceIds.stopLabel));
            int color = ActivityUtils.getColor(getContext(), ColorRes2.accent);
            // OR-ing with 0x80000000 sets the top alpha bit of the accent color for the stroke: an
            // opaque 0xFF123456 stays the same, while 0x00123456 becomes 0x80123456.
            ViewUtils.setBackgroundDrawable(sendButton, new ShapeBuilder().setStrokeWidth(1)
                    .setSolidColor(color)
                    .setStrokeColor(color | 0x80000000).build());
            return;
        }
        // Idle mode shows the send icon on the theme surface color with a border-colored stroke;
        // the loading branch returns early, so only one style is applied.
        sendButton.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.sendIcon, ResourceIds.sendIconLabel));
        sendButton.setContentDescription(getString(ResourceIds.sendLabel));
        ViewUtils.setBackgroundDrawable(sendButton, new ShapeBuilder().setStrokeWidth(1)
                .setSolidColor(ThemeDrawables.getSurfaceColor(getContext()))
                .setStrokeColor(ThemeDrawables.getBorderColor(getContext())).build());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager;
        // shortcut
        shortcutAdapter = new MultiTypeAdapter(Collections.emptyList());
        ArticleBinder articleBinder = new ArticleBinder();
        // Tapping the webpage entry clears the shared webpage and reloads the prompts, which
        // reaches the strip again through the prompt options observer.
        articleBinder.setListener((itemView, item, position) -> {
            viewModel.setWebpage(null);
            viewModel.reloadPrompts();
        });
        shortcutAdapter.register(LinkItem.class, articleBinder);
        TextItemBinder2 itemBinder = new TextItemBinder2();
        itemBinder.setOnItemClickListener((itemView, position, item) -> {
            // This listener is registered only for SelectableItem rows, which is what makes the
            // cast hold. An option that is already selected is ignored, and otherwise its
            // suggestion content is sent to selectPrompt.
            SelectableItem<CopilotSuggestion> choice = (SelectableItem<CopilotSuggestion>) item;
            if (choice.isSelected()) {
                return;
            }
            viewModel.selectPrompt(choice.getItem().getContent());
        });
        shortcutAdapter.register(SelectableItem.class, itemBinder);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        shortcutList.setLayoutManager(layoutManager);
        shortcutList.setItemAnimator(new DefaultItemAnimator());
        ViewStyles.disableOverScrollGlow(shortcutList);
        shortcutList.addItemDecoration(new SpacingItemDecoration(0, ViewUtils.dpToPx(getContext(), 4.0F)));
        shortcutList.setAdapter(shortcutAdapter);
        // messages
        messageAdapter = new MultiTypeAdapter(Collections.emptyList());
        TextItemBinder textItemBinder = new TextItemBinder();
        // Plain message rows map their three action ids to copy, detail and delete, in the same
        // order as the long-press popup.
        textItemBinder.setActionListener((itemView, action, text, message) -> {
            int actionId;
            actionId = action.getId();
            if (actionId == TextItemBinder.firstActionId) {
                translateMessage(message);
                return;
            }
            if (actionId == TextItemBinder.secondActionId) {
                openDetail(message);
                return;
            }
            if (actionId == TextItemBinder.thirdActionId) {
                confirmDelete(message);
                return;
            }
        });
        messageAdapter.register(SimpleTextItem.class, textItemBinder);
        EditableTextBinder editableTextBinder = new EditableTextBinder();
        editableTextBinder.setActionListener((itemView, action, text, message) -> {
            int actionId;
            actionId = action.getId();
            if (actionId == EditableTextBinder.firstActionId) {
                translateMessage(message);
                return;
            }
            if (actionId == EditableTextBinder.secondActionId) {
                openDetail(message);
                return;
            }
            if (actionId == EditableTextBinder.thirdActionId) {
                confirmDelete(message);
                return;
            }
        });
        // Only editable rows get the long-press popup; returning true consumes the long press.
        editableTextBinder.setOnItemLongClickListener((itemView, position, message) -> {
            showActions((TextItem) message, itemView);
            return true;
        });
        messageAdapter.register(EditableTextItem.class, editableTextBinder);
        // Both overloads refuse to scroll a child into view, so focus moving inside a row, such as
        // an editable message, does not make the list jump.
        layoutManager = new LinearLayoutManager(getContext()) {

            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView recyclerView, View child, Rect rect, boolean immediate) {
                return false;
            }

            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focused) {
                return false;
            }
        };
        // Stacking from the end keeps a short conversation pinned to the bottom, next to the
        // input.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setAdapter(messageAdapter);
        // button
        sendButton.setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                String text;
                // While a reply is loading the button shows the stop icon; a tap then calls
                // refreshOnlineStatus and sends nothing.
                if (getViewModel(ChatFragment.this).isLoading()) {
                    getViewModel(ChatFragment.this).refreshOnlineStatus();
                    return;
                }
                text = getInputField(ChatFragment.this).getText().toString();
                // The context is passed weakly so that the send request does not keep the
                // fragment's context alive; the input is cleared right after the text has been
                // handed over.
                getViewModel(ChatFragment.this).sendMessage(text, new WeakReference<>(ChatFragment.this.getContext()));
                getInputField(ChatFragment.this).setText("");
            }
        });
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Mirrors the rule in the loading observer: focused or loading shows the button,
                // otherwise it is gone.
                getSendButton(ChatFragment.this).setVisibility(!hasFocus && !getViewModel(ChatFragment.this).isLoading() ? View.GONE : View.VISIBLE);
            }
        });
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                boolean expanded;
                int chatIndex;
                chatIndex = ChatFragment.this.getChildFragmentManager().getBackStackEntryCount();
                // Expanded only when no detail page is on the child back stack, e.g. popping the
                // last of 1 entries gives a count of 0 and so true.
                expanded = (chatIndex == 0);
                getViewModel(ChatFragment.this).setExpanded(expanded);
            }
        });
        bindViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requireParentFragment throws IllegalStateException when this fragment is not hosted as a
        // child of another fragment.
        super.onCreate(savedInstanceState);
        // Scoped to the sheet (PagerSheetFragment), so the sheet and both its pages share one
        // instance. It is created in onCreate, before any view code reads it.
        viewModel = new ViewModelProvider(requireParentFragment(), AppAccessor.getViewModelFactory()).get(ChatViewModel.class);
    }
}
