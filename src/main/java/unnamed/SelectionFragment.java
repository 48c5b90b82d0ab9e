/*
 * Shows the thread list under a toolbar and lets the user select several threads for deletion, by
 * tapping after a long press or by dragging across rows. w1 obtains the ChatViewModel and A1
 * builds the views. V1 then wires the selection set, drag listener, adapter and observers, so it
 * depends on both having run. Lists from the view model reach the adapter through submitList. The
 * SelectionSet holds selected positions, and its listener switches the toolbar between normal and
 * selection modes.
 */
package unnamed;

import app.chat.CopilotThread;

import mark.via.common.widget.ThemedContext;
import app.resources.ids.DimenRes;
import app.resources.ids.PluralsRes;
import builder.ViewBuilder;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.drakeet.multitype.MultiTypeAdapter;

/** Lists threads and lets the user select several of them for deletion. */
public class SelectionFragment extends BaseFragment {

    public ChatViewModel viewModel;
    public SelectionSet selection;
    public RecyclerView recyclerView;
    public DragSelectTouchListener touchHelper;
    public TextView emptyView;
    public TextView titleView;
    public MultiTypeAdapter adapter;
    /**
     * Starts true so that the first list delivered triggers q1(0). It is cleared after that and
     * set again by the scroll trigger, and R1 reloads sessions only while it is set.
     */
    public boolean scrollPending = true;
    public ImageView cancelButton;
    public ImageView deleteButton;
    public ImageView moreButton;

    /** Creates a list that is guaranteed to be mutable. */
    private List copyList(List list) {
        return new ArrayList<>(list);
    }

    private void observeViewModel() {
        viewModel.getMessagesLiveData().observe(getViewLifecycleOwner(), threads -> {
            // The adapter gets its own copy, so the list that submitList later diffs against does
            // not change if the observed list does.
            submitList(copyList(threads));
            // An empty list hides the recycler and shows the placeholder, so exactly one of the
            // two is visible after each update.
            recyclerView.setVisibility(threads.isEmpty() ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(threads.isEmpty() ? View.VISIBLE : View.GONE);
            if (scrollPending) {
                scrollPending = false;
                recyclerView.scrollToPosition(0);
            }
        });
        viewModel.getScrollTriggerLiveData().observe(getViewLifecycleOwner(), i -> scrollPending = true);

        // Only tab 0 is acted on. If selection mode is on it is left, otherwise the view model is
        // asked to scroll to the bottom.
        viewModel.getTabIndexLiveData().observe(getViewLifecycleOwner(), index -> {
            if (index != 0) {
                return;
            }
            if (selection.isActive()) {
                selection.setActive(false);
            } else {
                viewModel.requestScrollToBottom();
            }
        });
    }

    private void submitList(List list) {
        // The diff must be computed before setItems, while getItems still returns the old list.
        // Reversing the order would compare the new list with itself and dispatch no changes.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ListDiffCallback3(adapter.getItems(), list));
        adapter.setItems(list);
        diff.dispatchUpdatesTo(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new ViewBuilder<>(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .applyTo(thisObj -> {
                    thisObj.setOrientation(LinearLayout.VERTICAL);
                })
                .getView();

        LinearLayout toolbar = new ViewBuilder<>(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .setTopMarginDp(1, 7)
                .applyTo(thisObj -> {
                    thisObj.setOrientation(LinearLayout.HORIZONTAL);
                })
                .getView();

        // Hidden until selection mode starts. A click ends selection mode, and the selection
        // listener then restores the title and toolbar.
        cancelButton = new ViewBuilder<>(new ImageView(requireContext()), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .setWidth(ResourceUtils.getDimensionPixelSize(requireContext(), DimenRes.buttonWidth))
                .setHeight(ResourceUtils.getDimensionPixelSize(requireContext(), DimenRes.buttonHeight))
                .setPaddingAll(ResourceUtils.getDimensionPixelSize(requireContext(), DimenRes.buttonPadding))
                .marginStart(1, 3)
                .setBackgroundResource(ResourceIds10.buttonBackground)
                .setContentDescriptionRes(android.R.string.cancel)
                .applyTo(thisObj -> {
                    ViewStyles.setDefaultTint(thisObj);
                    thisObj.setImageDrawable(SkinDrawables.getDrawable(requireContext(), ResourceIds10.icClose, ResourceIds7.closeLabel));
                    thisObj.setOnClickListener(v -> selection.setActive(false));
                    thisObj.setVisibility(View.GONE);
                })
                .getView();

        // Zero width with weight 1 lets the title take all toolbar space the buttons leave,
        // pushing the more and delete buttons to the end. Long text is cut to one line with an
        // ellipsis.
        titleView = new ViewBuilder<>(new TextView(requireContext()), new LinearLayout.LayoutParams(0, WRAP_CONTENT))
                .setGravity(Gravity.CENTER_VERTICAL)
                .marginStart(1, 16)
                .setLayoutWeight(1.0F)
                .applyTo(thisObj -> {
                    TextViewUtils.setPrimaryTextColor(thisObj);
                    TextViewUtils.setTextSizePx(thisObj, ThemeDrawables.getTouchTargetSize(requireContext()));
                    thisObj.setSingleLine();
                    thisObj.setText(ResourceIds7.threadsTitle);
                    thisObj.setEllipsize(TextUtils.TruncateAt.END);
                    thisObj.setTypeface(Typeface.DEFAULT_BOLD);
                    TextViewUtils.applyTypefaceStyle(thisObj);
                })
                .getView();

        moreButton = new ViewBuilder<>(new ImageView(requireContext()), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .setWidth(ResourceUtils.getDimensionPixelSize(requireContext(), DimenRes.buttonWidth))
                .setHeight(ResourceUtils.getDimensionPixelSize(requireContext(), DimenRes.buttonHeight))
                .setPaddingAll(ResourceUtils.getDimensionPixelSize(requireContext(), DimenRes.buttonPadding))
                .setMarginEndDp(1, 3)
                .setBackgroundResource(ResourceIds10.buttonBackground)
                .setContentDescriptionRes(ResourceIds7.moreOptions)
                .applyTo(thisObj -> {
                    ViewStyles.setDefaultTint(thisObj);
                    thisObj.setImageDrawable(SkinDrawables.getDrawable(requireContext(), ResourceIds10.icMore, ResourceIds7.moreLabel));
                    thisObj.setOnClickListener(v -> viewModel.setProgress(1));
                })
                .getView();

        deleteButton = new ViewBuilder<>(new ImageView(requireContext()), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .setWidth(ResourceUtils.getDimensionPixelSize(requireContext(), DimenRes.buttonWidth))
                .setHeight(ResourceUtils.getDimensionPixelSize(requireContext(), DimenRes.buttonHeight))
                .setPaddingAll(ResourceUtils.getDimensionPixelSize(requireContext(), DimenRes.buttonPadding))
                .setMarginEndDp(1, 3)
                .setBackgroundResource(ResourceIds10.buttonBackground)
                .setContentDescriptionRes(ResourceIds7.actionDescription)
                .applyTo(thisObj -> {
                    ViewStyles.setDefaultTint(thisObj);
                    thisObj.setImageDrawable(SkinDrawables.getDrawable(requireContext(), ResourceIds10.icAdd, ResourceIds7.addLabel));
                    // The same button starts a new thread outside selection mode and deletes the
                    // selected threads inside it. onActiveChanged swaps its icon and description
                    // to match.
                    thisObj.setOnClickListener(v -> {
                        if (selection.isActive()) {
                            confirmDelete();
                        } else {
                            viewModel.openSession(null);
                            viewModel.setTemplateIndex(1);
                        }
                    });
                })
                .getView();

        recyclerView = new ViewBuilder<>(new ThemedContext(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .getView();

        emptyView = ViewStyles.createPlaceholderView(requireContext());
        TextViewUtils.applyTypefaceStyle(emptyView);
        emptyView.setVisibility(View.GONE);

        toolbar.addView(cancelButton);
        toolbar.addView(titleView);
        toolbar.addView(moreButton);
        toolbar.addView(deleteButton);

        layout.addView(toolbar);
        layout.addView(emptyView);
        layout.addView(recyclerView);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scrollPending) viewModel.loadSessions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selection = new SelectionSet();
        selection.setListener(new SelectionSet.Listener() {
            @Override
            public void onCountChanged(int count) {
                // In selection mode the title shows the number of selected threads, such as "3",
                // instead of the threads title.
                titleView.setText(String.valueOf(count));
            }

            @Override
            public void onActiveChanged(boolean active) {
                if (active) {
                    viewModel.refreshModels();
                    onCountChanged(selection.getSize());
                } else {
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount(), false);
                    titleView.setText(ResourceIds7.threadsTitle);
                }
                // Search is enabled only outside selection mode, and the more and cancel buttons
                // swap visibility so exactly one of them shows.
                viewModel.setSearchEnabled(!active);
                moreButton.setVisibility(active ? View.GONE : View.VISIBLE);
                cancelButton.setVisibility(active ? View.VISIBLE : View.GONE);

                ViewGroup animRoot = (ViewGroup) titleView.getParent();
                ViewUtils.fadeIn(animRoot, true);

                final Drawable icon;
                if (active) {
                    icon = SkinDrawables.getDrawable(requireContext(), ResourceIds10.icDelete, ResourceIds7.deleteLabel);
                } else {
                    icon = SkinDrawables.getDrawable(requireContext(), ResourceIds10.icAdd, ResourceIds7.addLabel);
                }
                deleteButton.setImageDrawable(icon);
                deleteButton.setContentDescription(getString(active ? ResourceIds7.delete : ResourceIds7.newThread));
            }
        });

        // Connects the selection set to the drag-select listener. isFlagSet and setFlag map to
        // contains and setSelected, and getFlag reports whether selection mode is on for any
        // position.
        FlagStore flagStore = new FlagStore() {
            @Override
            public boolean isFlagSet(int pos) {
                return selection.contains(pos);
            }

            @Override
            public void setFlag(int pos, boolean value) {
                // The adapter's n is called only when setSelected returns true; a false result
                // leaves that row untouched.
                if (selection.setSelected(pos, value)) adapter.notifyItemChanged(pos, value);
            }

            @Override
            public boolean getFlag(int i) {
                return selection.isActive();
            }
        };
        touchHelper = new DragSelectTouchListener(requireContext(), flagStore);
        // The 48dp edge width is negated for right-to-left layouts, so the listener gets -48dp in
        // pixels there and +48dp otherwise.
        touchHelper.setEdgeWidth(ViewUtils.dpToPx(requireContext(), DeviceUtils.isRtl(requireContext()) ? -48.0F : 48.0F));

        recyclerView.addOnItemTouchListener(touchHelper);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ViewStyles.disableOverscroll(recyclerView);
        ViewStyles.applyFastScrollDefault(recyclerView);

        // The adapter starts empty, and rows arrive only through submitList once the messages
        // observer fires.
        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        ItemBinder itemBinder = new ItemBinder();

        // Both conditions are required, so no row is drawn as selected outside selection mode even
        // if contains(pos) is true.
        itemBinder.setSelectedChecker((pos) -> selection.isActive() && selection.contains(pos));

        itemBinder.setOnItemClickListener((v, i, item) -> {
            CopilotThread thread = (CopilotThread) item;
            if (selection.isActive()) {
                selection.toggle(i);
                // Deselecting the last thread ends selection mode, and the listener then resets
                // the toolbar; otherwise only that row is refreshed with its new state. For
                // example, toggling off the only selected row makes getSize 0 and ends the mode.
                if (selection.getSize() == 0) {
                    selection.setActive(false);
                } else {
                    adapter.notifyItemChanged(i, selection.contains(i));
                }
            } else {
                viewModel.openSession(thread.getId());
                viewModel.setTemplateIndex(1);
            }
        });

        itemBinder.setOnItemLongClickListener((v, i, item) -> {
            // Enters selection mode if it is not already on, then starts the drag at row i in the
            // touch listener.
            if (!selection.isActive()) selection.setActive(true);
            touchHelper.setDragActive(true, i);
            return true;
        });

        adapter.register(CopilotThread.class, itemBinder);
        recyclerView.setAdapter(adapter);

        observeViewModel();
    }

    /** Asks the user to confirm deleting the selected threads. */
    public final void confirmDelete() {
        // Positions index adapter.getItems(), so they are turned into thread ids before the dialog
        // opens. The ids captured by the callback stay the same even if the list changes while the
        // dialog is shown. An empty selection shows no dialog.
        int[] ids = selection.toArray(true);
        if (ids.length == 0) return;

        // ids of the selected threads, handed to the view model once confirmed
        String[] threadIds = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            threadIds[i] = ((CopilotThread) adapter.getItems().get(ids[i])).getId();
        }

        String title;
        // A single thread is named in the prompt, falling back to the untitled label when its name
        // is empty. Several threads use the plural resource with the count as both quantity and
        // argument, so 4 selected gives getQuantityString(..., 4, 4).
        if (ids.length == 1) {
            CopilotThread thread = (CopilotThread) adapter.getItems().get(ids[0]);
            title = getString(ResourceIds7.deleteThreadPrompt, StringUtils.defaultIfEmpty(thread.getName(), getString(ResourceIds7.untitled)));
        } else {
            title = getResources().getQuantityString(PluralsRes.deleteThreadsPrompt, ids.length, ids.length);
        }
        ConfirmDialog.create(deleteButton.getContext(), title, ResourceIds7.delete, () -> {
            // threadIds was built before the dialog opened, so ending selection mode first cannot
            // change which threads are sent.
            selection.setActive(false);
            viewModel.checkSelectedSessions(threadIds);
        }).showAt(deleteButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider returns the same ChatViewModel for the same store owner, so everything
        // using requireParentFragment() as owner shares one instance. It must be set before V1 and R1 read viewModel.
        ViewModelStoreOwner owner = requireParentFragment();
        ViewModelProvider.Factory factory = AppServices.getViewModelFactory();
        viewModel = new ViewModelProvider(owner, factory).get(ChatViewModel.class);
    }
}
