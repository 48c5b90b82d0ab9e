/*
 * Builds a chat screen entirely in code and binds it to a ChatViewModel. onCreateView assembles a
 * header (home button, title, menu button), the message list, an empty-state label, a sideways row
 * of prompt chips and an input bar with a send button. onViewCreated then wires adapters, click
 * handlers and listeners, and only at its end subscribes to the view model's live data. View model
 * updates arrive in observeViewModel and are pushed into the two adapters by updateThreadList and
 * updateChipList, which share a version counter to choose between a full rebind and a DiffUtil
 * update. User actions go back as view model calls, dialogs, a file export or a detail fragment
 * placed in this fragment's own root container.
 */
package unnamed;

import app.resources.ids.R;
import builder.ViewBuilder;

import logging.Logger;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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

import com.valmeno.support.dialog.DialogBuilder;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.drakeet.multitype.MultiTypeAdapter;

public class ChatFragment extends BaseFragment {
    /**
     * Generated once per process and set on the root layout, so the detail fragment in
     * openThreadDetail is placed inside this fragment's own view.
     */
    public static final int CONTAINER_ID = ViewUtils.generateViewId();
    /**
     * Assigned in w1. Every observer and click handler below dereferences it, so w1 must have run
     * before onViewCreated.
     */
    public ChatViewModel viewModel;
    public RecyclerView threadList;
    public MultiTypeAdapter threadAdapter;
    public RecyclerView chipList;
    public MultiTypeAdapter chipAdapter;
    public EditText inputField;
    public ImageView sendButton;
    public TextView titleView;
    /**
     * lastListVersion holds the listVersion seen at the previous chip update. Because it starts at
     * 0 against 1, the first chip update sees the version as having moved.
     */
    public int lastListVersion;
    public int listVersion = 1;
    public TextView emptyView;
    private FragmentManager.OnBackStackChangedListener backStackListener;
    /**
     * Created with the fragment itself. exportChat hands it the suggested file name and saveExport
     * as the callback that receives the chosen Uri and that name.
     */
    public final FileDownloader exporter = new FileDownloader(this, "text/plain");

    /**
     * Static accessors through which ClearInputClickListener reaches the input field and the
     * options menu.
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

    public static void openOptionsMenu(ChatFragment fragment, View view) {
        fragment.showOptionsMenu(view);
    }

    /**
     * Subscribes to six live-data streams of the view model, passing getViewLifecycleOwner() as the first argument
     * each time. All callbacks write straight into views and adapters, so this must run after both
     * exist.
     */
    private void observeViewModel() {
        viewModel.getMessageIndexLiveData().observe(getViewLifecycleOwner(), index -> {
            // A null index is skipped, so select is never called without a position.
            if (index == null) {
                return;
            }
            threadAdapter.select(index, "");
        });

        viewModel.getCurrentChatLiveData().observe(getViewLifecycleOwner(), chat -> {
            // A null chat shows the untitled string. Otherwise the name goes through
            // StringUtils.orDefault with that same string as the fallback.
            titleView.setText(chat == null ? this.getString(R.string.untitled) :
                    StringUtils.orDefault(chat.getName(), this.getString(R.string.untitled)));
        });

        viewModel.getChatMessagesLiveData().observe(getViewLifecycleOwner(), messages -> {
            // The adapter is updated first. The call with the last index is then posted so that it
            // runs later on the view's queue, after those updates. On an empty list the index
            // passed is -1.
            updateThreadList(messages);
            threadList.post(() -> {
                threadList.scrollToPosition(threadAdapter.getItemCount() - 1);
            });
        });
        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), loading -> {
            // A null flag is skipped. Otherwise the icon follows the flag, and the button stays
            // visible while loading or while the input has focus, the same rule the focus listener
            // applies.
            if (loading == null) {
                return;
            }
            updateSendButton(loading);
            sendButton.setVisibility(loading || inputField.hasFocus() ? View.VISIBLE : View.GONE);
        });

        viewModel.getPromptsLiveData().observe(getViewLifecycleOwner(), this::updateChipList);
        viewModel.getTabIndexLiveData().observe(getViewLifecycleOwner(), index -> {
            // Only tab index 1 is handled. If getChildFragmentManager().getBackStackEntryCount() is positive, e1 is called and nothing more
            // happens; only otherwise is a scroll to the bottom requested.
            if (index != 1) {
                return;
            }
            if (this.getChildFragmentManager().getBackStackEntryCount() > 0) {
                this.getChildFragmentManager().popBackStackImmediate();
                return;
            }
            viewModel.requestScrollToBottom();
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is made with a ViewBuilder builder. The root RelativeLayout fills its parent
        // and carries CONTAINER_ID.
        RelativeLayout root = new ViewBuilder<>(new RelativeLayout(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .id(CONTAINER_ID)
                .build();
        // Ids are generated up front because siblings refer to each other before they are built.
        // The message list is placed against the header and chip-row ids, and the chip row against
        // the input bar id.
        final int inputBarId = ViewUtils.generateViewId();
        final int headerId = ViewUtils.generateViewId();
        final int promptsId = ViewUtils.generateViewId();
        LinearLayout header = new ViewBuilder<>(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(-1, -2))
                .id(headerId)
                .marginBottom(1, 7)
                .applyTo(v -> {
                    v.setOrientation(LinearLayout.HORIZONTAL);
                })
                .build();
        // Home button. Its click sets the template index back to 0 on the view model.
        ImageView home = new ViewBuilder<>(new ImageView(requireContext()), new FrameLayout.LayoutParams(-2, -2))
                .widthPx(ResourceUtils.getDimensionPx(requireContext(), R.dimen.popup_elevation))
                .heightPx(ResourceUtils.getDimensionPx(requireContext(), R.dimen.popup_item_padding_h))
                .paddingStartPx(ResourceUtils.getDimensionPx(requireContext(), R.dimen.popup_item_padding_v))
                .marginStart(1, 3)
                .backgroundResource(R.drawable.icon_button_background)
                .contentDescription(R.string.templates)
                .applyTo(view -> {
                    ViewStyles.setDefaultTint(view);
                    view.setImageDrawable(SkinDrawables.getDrawable(requireContext(), R.drawable.round_home_24,
                            R.string.home));
                    view.setOnClickListener(v -> {
                        viewModel.setTemplateIndex(0);
                    });
                })
                .build();
        titleView = new ViewBuilder<>(new TextView(requireContext()), new LinearLayout.LayoutParams(0, -2))
                .layoutGravity(Gravity.CENTER_VERTICAL)
                .marginEnd(1, 16)
                .weight(1)
                .applyTo(toolbarButton -> {
                    TextViewUtils.setPrimaryTextColor(toolbarButton);
                    TextViewUtils.setTextSizePx(toolbarButton, ThemeDrawables.getTouchTargetSize(requireContext()));
                    toolbarButton.setSingleLine();
                    toolbarButton.setEllipsize(TextUtils.TruncateAt.END);
                    toolbarButton.setText(R.string.untitled);
                    toolbarButton.setTypeface(Typeface.DEFAULT_BOLD);
                    TextViewUtils.applyTypefaceStyle(toolbarButton);
                })
                .build();
        // Its click goes through ClearInputClickListener, which hides the keyboard and then opens
        // showOptionsMenu anchored to this button.
        ImageView clear = new ViewBuilder<>(new ImageView(requireContext()), new FrameLayout.LayoutParams(-2, -2))
                .widthPx(ResourceUtils.getDimensionPx(requireContext(), R.dimen.popup_elevation))
                .heightPx(ResourceUtils.getDimensionPx(requireContext(), R.dimen.popup_item_padding_h))
                .paddingEndPx(ResourceUtils.getDimensionPx(requireContext(), R.dimen.popup_item_padding_v))
                .marginEnd(1, 3)
                .backgroundResource(R.drawable.icon_button_background)
                .contentDescription(R.string.delete)
                .applyTo(view -> {
                    ViewStyles.setDefaultTint(view);
                    view.setImageDrawable(SkinDrawables.getDrawable(requireContext(), R.drawable.twotone_delete_forever_24, R.string.delete_forever));
                    view.setOnClickListener(new ClearInputClickListener(this));
                })
                .build();
        // Message list, placed by alignment rules against the header and chip-row ids generated
        // above.
        threadList = new ViewBuilder<>(new RecyclerView(requireContext()), new RelativeLayout.LayoutParams(-1, -1))
                .alignTo(32, headerId)
                .alignTo(64, promptsId)
                .applyTo(view -> {
                    ViewStyles.setOverscrollMode(view);
                    ViewStyles.disableOverscroll(view);
                })
                .build();
        // Empty-state label. updateThreadList shows it only while the message list is empty.
        emptyView = new ViewBuilder<>(new TextView(requireContext()), new RelativeLayout.LayoutParams(-2, -2))
                .align(144)
                .align(9)
                .applyTo(emptyButton -> {
                    emptyButton.setTextColor(ThemeDrawables.getErrorColor(requireContext()));
                    TextViewUtils.setTextSizePx(emptyButton, ThemeDrawables.getHeaderHeight(requireContext()));
                    ViewStyles.setPlaceholderText(emptyButton);
                    TextViewUtils.applyTypefaceStyle(emptyButton);
                })
                .build();
        // The chip row scrolls sideways, so the parent must not intercept its touches.
        RecyclerView promptRecycler = new RecyclerView(requireContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // This runs on every event, including the first down event of a gesture. The
                // parent and its ancestors therefore never take over a gesture that starts on the
                // chip row.
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(ev);
            }
        };
        // Chip row with a fixed height, placed against the input bar id. Clipping to padding is
        // off, so chips scroll into the horizontal padding instead of being cut at its edge.
        chipList = new ViewBuilder<>(promptRecycler, new RelativeLayout.LayoutParams(-1, -2))
                .id(promptsId)
                .height(1, 32)
                .alignTo(64, inputBarId)
                .paddingHorizontal(1, 12)
                .marginBottom(1, 8)
                .applyTo(view -> {
                    view.setClipToPadding(false);
                })
                .build();
        // Input bar: a horizontal row holding the text field and the send button. It is drawn with
        // a stroked, rounded outline from ShapeBuilder.
        LinearLayout inputLayout = new ViewBuilder<>(new LinearLayout(requireContext()), new RelativeLayout.LayoutParams(-1, -2))
                .id(inputBarId)
                .marginHorizontal(1, 16)
                .marginVertical(1, 8)
                .align(128)
                .background(new ShapeBuilder().strokeWidth(ViewUtils.dpToPx(requireContext(), 2))
                        .strokeColor(ResourceUtils.getColor(requireContext(), R.color.border))
                        .cornerRadius(ThemeDrawables.getCornerRadius(requireContext()))
                        .build())
                .applyTo(layout -> {
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                })
                .build();
        // Multi-line field that grows from one to five lines. Its own background is set to color 0
        // (transparent), so only the bar's outline shows.
        inputField = new ViewBuilder<>(new InputEditText(requireContext()), new LinearLayout.LayoutParams(0, -2))
                .backgroundColor(0)
                .paddingHorizontal(1, 12)
                .paddingTop(1, 9)
                .paddingBottom(1, 9)
                .layoutGravity(Gravity.CENTER_VERTICAL)
                .weight(1)
                .applyTo(editText -> {
                    TextViewUtils.disableLocalePreferredLineHeight(editText);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    editText.setMaxLines(5);
                    editText.setMinLines(1);
                    editText.setGravity(Gravity.TOP);
                    editText.setHint(R.string.ask_anything);
                    TextViewUtils.setPrimaryTextColor(editText);
                    TextViewUtils.setTextSizePx(editText, ThemeDrawables.getIconSize(requireContext()));
                })
                .build();
        // Starts hidden. It becomes visible only through the loading observer or the focus
        // listener, and both show it while loading or while the input has focus.
        sendButton = new ViewBuilder<>(new ImageView(requireContext()), new LinearLayout.LayoutParams(-2, -2))
                .width(1, 32)
                .height(1, 32)
                .paddingHorizontal(1, 6)
                .layoutGravity(Gravity.BOTTOM)
                .marginEnd(1, 4)
                .marginBottom(1, 4)
                .marginTop(1, 4)
                .applyTo(view -> {
                    view.setVisibility(View.GONE);
                    ViewStyles.setTint(view, Color.WHITE);
                })
                .build();
        header.addView(home);
        header.addView(titleView);
        header.addView(clear);
        inputLayout.addView(inputField);
        inputLayout.addView(sendButton);
        // Later children draw above earlier ones, so the empty label is drawn over the message
        // list.
        root.addView(header);
        root.addView(threadList);
        root.addView(emptyView);
        root.addView(chipList);
        root.addView(inputLayout);
        // Gives the button its loading == false look before the first loading value arrives.
        updateSendButton(false);
        return root;
    }

    /**
     * Shows a one-item list anchored at the given view. Choosing that item calls touchSession on
     * the view model.
     */
    public final void confirmClear(View rootView) {
        DialogBuilder.create(requireContext())
                .setTitleRes(R.string.confirm_clear_history)
                .setList(Collections.singletonList(new DialogBuilder.ListItem(0, getString(R.string.clear), true)), (adapterView, which, id) -> {
                    viewModel.touchSession();
                })
                .showAtViewBottom(rootView);
    }

    public final void showThreadDetails(Labeled message) {
        // Loads the text for this message id, runs it through the IO and then the main scheduler,
        // and ties disposal to the lifecycle adapter. The result is shown in a message dialog;
        // failures are only logged.
        viewModel.loadMessageText(message.getId())
                .subscribeOn(AppSchedulers.io())
                .schedule(AndroidSchedulers.mainThread())
                .autoDispose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .subscribe(text -> {
                    MessageUtils.showMessage(requireContext(), text, R.string.comments);
                }, Logger::logError);
    }

    public final void showThreadPreview(View rootView, Labeled message) {
        // StringUtils.truncate with a limit of 50, then newlines become spaces so the preview
        // stays on one line. A null result is replaced before display. Confirming the dialog
        // deletes the session with this message's id.
        CharSequence tab = StringUtils.truncate(message.getLabel(), 50);
        String decoded = tab != null ? tab.toString().replace("\n", " ") : "";
        ConfirmDialog.showPreview(rootView, decoded,
                () -> viewModel.deleteSession(message.getId()));
    }

    public final void exportChat() {
        // The name is the title text (through StringUtils.orDefault with model_title), an
        // underscore, DateUtils2's timestamp and ".txt". For example, a title of Notes gives
        // Notes_<timestamp>.txt.
        String title = StringUtils.orDefault(titleView.getText().toString(), getString(R.string.model_title));
        String fileName = title + "_" + DateUtils2.getTimestamp() + ".txt";
        exporter.download(fileName, this::saveExport);
    }


    /**
     * A null Uri ends the export without writing anything. Otherwise the markdown text is written
     * on the IO scheduler, the outcome is observed on the main scheduler, and the subscription is
     * disposed at ON_DESTROY.
     */
    public final void saveExport(Uri uri, String fileName) {
        if (uri == null) {
            return;
        }
        viewModel.exportChatMarkdown()
                .map(content -> {
                    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(UriStreams.openOutputStream(requireContext(), uri)))) {
                        writer.write(content);
                        return true;
                    } catch (Exception error) {
                        Logger.logException(error);
                        return false;
                    }
                })
                .subscribeOn(AppSchedulers.io())
                .schedule(AndroidSchedulers.mainThread())
                .autoDispose(LifecycleFlowAdapters.fromLifecycleEvent(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(success -> {
                    // A failed write shows the export-failed toast and stops here; only a
                    // successful write reaches the message branches below.
                    if (!success) {
                        viewModel.postToast(getString(R.string.export_failed), R.drawable.ic_close);
                        return;
                    }
                    if (fileName != null) {
                        MessageUtils.showTitledMessage(requireContext(), R.string.chat_exported, requireContext().getString(R.string.file_export_message, fileName));
                    } else {
                        viewModel.postToast(getString(R.string.export_failed), R.drawable.ic_close);
                    }
                }, Logger::logError);
    }

    public final void openThreadDetail(Labeled message) {
        // Search is switched off before the transaction. The back-stack listener in onViewCreated
        // turns it back on once getChildFragmentManager().getBackStackEntryCount() returns 0. The chain passes NoteDetailFragment,
        // arguments built from the message id, and CONTAINER_ID.
        viewModel.setSearchEnabled(false);
        this.getChildFragmentManager().beginTransaction()
                .v(TransitionAnims.ENTER, TransitionAnims.EXIT, TransitionAnims.EXIT, TransitionAnims.POP_EXIT)
                .c(CONTAINER_ID, NoteDetailFragment.class, NoteDetailFragment.createArguments(message.getId()), null)
                .g(null)
                .i();
    }

    public final void showOptionsMenu(View rootView) {
        // With no messages, the menu is skipped and the model picker opens directly.
        if (threadAdapter.getItemCount() <= 0) {
            showModelPicker(rootView);
            return;
        }
        // Local ids for the three entries. The click callback dispatches on the id argument, not
        // on the list position, so the entries can be reordered without changing behavior.
        final int clearId = 1;
        final int CHAT_EXPORT_CHECK = 2;
        final int history = 3;
        List<DialogBuilder.ListItem> items = new ArrayList<>();
        String currentModel = viewModel.getCurrentModel();
        // The first entry shows the current model name, with the generic model label as the
        // StringUtils.orDefault fallback.
        items.add(new DialogBuilder.ListItem(history, StringUtils.orDefault(currentModel, getString(R.string.model))));
        items.add(new DialogBuilder.ListItem(CHAT_EXPORT_CHECK, getString(R.string.export)));
        items.add(new DialogBuilder.ListItem(clearId, getString(R.string.confirm_clear_history), true));
        DialogBuilder.create(requireContext())
                .setList(items, (adapterView, which, id) -> {
                    if (id == clearId) {
                        confirmClear(rootView);
                    } else if (id == history) {
                        showModelPicker(rootView);
                    } else if (id == CHAT_EXPORT_CHECK) {
                        exportChat();
                    }
                })
                .showAtViewBottom(rootView);
    }

    public final void showModelPicker(View rootView) {
        // No model names: setProgress(1) is called and no dialog is shown. Exactly one name:
        // nothing happens. Two or more: a single-choice dialog with the current model checked, or
        // nothing checked when it is null or absent, since indexOf gives -1.
        List<String> history = viewModel.getModelNames();
        if (history == null || history.isEmpty()) {
            viewModel.setProgress(1);
            return;
        }
        if (history.size() == 1) {
            return;
        }
        String currentModel = viewModel.getCurrentModel();
        int selectedModelIndex = currentModel == null ? -1 : history.indexOf(currentModel);
        DialogBuilder.create(requireContext())
                .setTitleRes(R.string.model)
                .setSingleChoiceItems(history.toArray(new String[0]), selectedModelIndex, (view, index, id) -> {
                    // Picking the entry that is already checked does nothing. Any other entry is
                    // passed to setBaseUrl and shown in a toast.
                    if (index == selectedModelIndex) {
                        return;
                    }
                    String selectedModel = history.get(index);
                    viewModel.setBaseUrl(selectedModel);
                    viewModel.postToast(selectedModel, R.drawable.ic_people);
                })
                .showAtViewBottom(rootView);

    }

    public final void showThreadMenu(final Labeled message,
                                     final View rootView) {
        // The three popup entries lead to the same actions as the item delegates' action ids:
        // details, open and preview.
        PopupMenuBuilder.create(requireContext())
                .addItem(new PopupMenuBuilder.PopupMenuItem(getString(R.string.flashlight_on), v -> {
                    showThreadDetails(message);
                }))
                .addItem(new PopupMenuBuilder.PopupMenuItem(getString(R.string.open), v -> {
                    openThreadDetail(message);
                }))
                .addItem(new PopupMenuBuilder.PopupMenuItem(getString(R.string.history), v -> {
                    showThreadPreview(rootView, message);
                }))
                .showAt(rootView);
    }

    public final void updateThreadList(List<Labeled> messages) {
        // Because > binds tighter than ==, this is true exactly when the list switches between
        // empty and non-empty. For example, 3 shown and 0 new gives true == true, so true; 0 shown
        // and 2 new gives false == false, so true; 3 shown and 4 new gives false == true, so
        // false.
        boolean layoutChanged = messages.isEmpty() == threadAdapter.getItemCount() > 0;
        // When both lists have items, a different first id counts as a different conversation and
        // forces a full rebind. The same first id keeps the DiffUtil path and bumps listVersion.
        if (!layoutChanged && !messages.isEmpty() && threadAdapter.getItemCount() > 0) {
            String firstId = messages.get(0).getId();
            String oldFirstId = ((Labeled) threadAdapter.getItems().get(0)).getId();
            layoutChanged = !firstId.equals(oldFirstId);
            // Counts updates of the same conversation; the chip row compares against it.
            if (!layoutChanged) {
                listVersion++;
            }
        }
        // A full rebind replaces everything at once. In the other branch the diff must be computed
        // before setItems, while getItems still returns the old list.
        if (layoutChanged) {
            threadAdapter.setItems(messages);
            threadAdapter.notifyDataSetChanged();
        } else {
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ListDiffCallback(
                    threadAdapter.getItems(), messages)
            );
            threadAdapter.setItems(messages);
            result.dispatchUpdatesTo(threadAdapter);
        }
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the chip list: first a webpage chip, added only while there are no messages and the
     * view model has a webpage, then the prompts. A full rebind happens when the list flips
     * between empty and non-empty, or when listVersion has not changed since the previous call;
     * otherwise DiffUtil updates the chips. Example: on the first call 1 differs from 0, so it
     * diffs; a second call with no thread update in between sees equal versions and rebinds.
     */
    public final void updateChipList(List<ChipModel> prompts) {
        List<Object> result = new ArrayList<>();
        if (threadAdapter.getItemCount() <= 0 && viewModel.hasWebpage()) {
            result.add(viewModel.getWebpageChip().toChipModel());
        }
        result.addAll(prompts);
        boolean layoutChanged = (result.isEmpty() != (chipAdapter.getItemCount() == 0));
        if (!layoutChanged) {
            layoutChanged = listVersion == lastListVersion;
        }
        // Recorded on every call, so the next call compares against the version seen now.
        lastListVersion = listVersion;
        if (layoutChanged) {
            chipAdapter.setItems(result);
            chipAdapter.notifyDataSetChanged();
        } else {
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ChipAdapter(chipAdapter.getItems(), result));
            chipAdapter.setItems(result);
            diff.dispatchUpdatesTo(chipAdapter);
        }
        // The row is hidden whenever there are no chips at all.
        chipList.setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The observer passes the loading flag here. false sets the send icon on an oval that uses the
     * surface color for both normal and pressed. true sets the close icon on an oval using the
     * foreground color, with pressedColor set to the secondary color.
     */
    public final void updateSendButton(boolean send) {
        if (!send) {
            sendButton.setImageDrawable(SkinDrawables.getDrawable(requireContext(), R.drawable.twotone_send_24, R.string.regenerate));
            sendButton.setContentDescription(getString(R.string.send));
            int secondary = ThemeDrawables.getSurfaceColor(requireContext());
            ViewUtils.setBackgroundCompat(sendButton,
                    new ShapeBuilder()
                            .shape(GradientDrawable.OVAL)
                            .color(secondary)
                            .pressedColor(secondary)
                            .build());
            return;
        }
        sendButton.setImageDrawable(SkinDrawables.getDrawable(requireContext(), R.drawable.twotone_close_24, R.string.close));
        sendButton.setContentDescription(getString(R.string.stop));
        ViewUtils.setBackgroundCompat(sendButton,
                new ShapeBuilder()
                        .shape(GradientDrawable.OVAL)
                        .color(ThemeDrawables.getForegroundColor(requireContext()))
                        .pressedColor(ThemeDrawables.getSecondaryColor(requireContext()))
                        .build());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adapters are built here, after onCreateView has made the views. observeViewModel is
        // called last, so no update can reach a null adapter.
        chipAdapter = new MultiTypeAdapter(Collections.emptyList());
        ItemViewFactory loadingDelegate = new ItemViewFactory();
        // Tapping the ItemKey chip clears the webpage and reloads the prompts.
        loadingDelegate.setClickListener((buttonView, adapterView, which) -> {
            viewModel.setWebpage(null);
            viewModel.loadPrompts();
        });
        this.chipAdapter.register(ItemKey.class, loadingDelegate);
        ClickableAdapter itemAdapter = new TextChipAdapter();
        itemAdapter.setClickListener((listView, index, item) -> {
            ChipModel modelItem = (ChipModel) item;
            // Disabled chips ignore taps; any other chip selects its prompt by title.
            if (modelItem.isDisabled()) {
                return;
            }
            viewModel.selectPrompt(modelItem.getPrompt().getTitle());
        });
        this.chipAdapter.register(ChipModel.class, itemAdapter);
        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        this.chipList.setLayoutManager(itemLayoutManager);
        this.chipList.setItemAnimator(new DefaultItemAnimator());
        ViewStyles.disableOverscroll(chipList);
        this.chipList.addItemDecoration(new SpaceItemDecoration(0, ViewUtils.dpToPx(requireContext(), 4)));
        this.chipList.setAdapter(this.chipAdapter);
        // Both message delegates route their three action ids to showThreadDetails,
        // openThreadDetail and showThreadPreview. The callback's last argument is passed on as the
        // Labeled item.
        this.threadAdapter = new MultiTypeAdapter(Collections.emptyList());
        SelectableTextAdapter textAdapter = new SelectableTextAdapter();
        textAdapter.setListener((view1, selectable, adapterView, position) -> {
            int actionId = selectable.getActionId();
            if (actionId == SelectableTextAdapter.COPY_ACTION_ID) {
                showThreadDetails(position);
            } else if (actionId == SelectableTextAdapter.SELECT_ALL_ID) {
                openThreadDetail(position);
            } else if (actionId == SelectableTextAdapter.SHARE_ID) {
                showThreadPreview(view1, position);
            }
        });
        threadAdapter.register(LabeledItem.class, textAdapter);
        ThreadItemDelegateV2 messageAdapter = new ThreadItemDelegateV2();
        messageAdapter.setListener((view1, selectable, adapterView, position) -> {
            int actionId = selectable.getActionId();
            if (actionId == ThreadItemDelegateV2.DETAILS_ACTION_ID) {
                showThreadDetails(position);
            } else if (actionId == ThreadItemDelegateV2.OPEN_ACTION_ID) {
                openThreadDetail(position);
            } else if (actionId == ThreadItemDelegateV2.PREVIEW_ACTION_ID) {
                showThreadPreview(view1, position);
            }
        });
        messageAdapter.setLongClickListener((view1, position, item) -> {
            // The cast assumes only ThreadItemModel items reach this delegate, which matches the
            // type it is registered for below.
            showThreadMenu((ThreadItemModel) item, view1);
            return true;
        });
        this.threadAdapter.register(ThreadItemModel.class, messageAdapter);
        // Focus changes inside the list must not scroll it.
        LinearLayoutManager layout = new LinearLayoutManager(requireContext()) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
                return false;
            }

            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
                return false;
            }
        };
        layout.setStackFromEnd(true);
        this.threadList.setLayoutManager(layout);
        this.threadList.setItemAnimator(new DefaultItemAnimator());
        this.threadList.setAdapter(this.threadAdapter);
        sendButton.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                // While loading, a click calls refreshModels. Otherwise the current text is sent
                // and the field is cleared. H() is wrapped in a WeakReference, so holding that
                // reference does not keep the object reachable.
                if (viewModel.isLoading()) {
                    viewModel.refreshModels();
                } else {
                    String input = inputField.getText().toString();
                    viewModel.sendMessage(input, new WeakReference<>(requireContext()));
                    inputField.setText("");
                }
            }
        });
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The same visibility rule as the loading observer, so neither path hides the
                // button while the other would show it.
                sendButton.setVisibility(hasFocus || viewModel.isLoading() ? View.VISIBLE : View.GONE);
            }
        });
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Search is enabled only when getChildFragmentManager().getBackStackEntryCount() is 0, which pairs with openThreadDetail
                // switching it off.
                int backStackSize = ChatFragment.this.getChildFragmentManager().getBackStackEntryCount();
                viewModel.setSearchEnabled(backStackSize == 0);
            }
        };
        this.getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
        observeViewModel();
    }

    @Override
    public void onDestroyView() {
        if (backStackListener != null) {
            this.getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider returns the existing instance for the owner from requireParentFragment() or creates one
        // through the app's factory. This must happen before onViewCreated uses viewModel.
        this.viewModel = new ViewModelProvider(this.requireParentFragment(), AppServices.getViewModelFactory()).get(ChatViewModel.class);
    }

}
