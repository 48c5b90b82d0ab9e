/*
 * Builds a list screen of CopilotThread chats in code: a top bar (close button, count label,
 * delete and toggle icons), an empty-state text and a RecyclerView, fed by ChatViewModel LiveData
 * through a DiffUtil-based submitList. onCreate must obtain the shared view model first;
 * onViewCreated then creates the SelectionManager, the drag-select touch listener and the adapter
 * that the click lambdas from onCreateView use later. A SelectionManager listener drives the top
 * bar: it swaps button visibility, the toggle icon and the count text whenever selection mode
 * turns on or off. The scrollPending flag links onResume, the update signal and the list observer,
 * so a signalled update reloads chats and scrolls back to the top once.
 */
package app.chat2;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.drakeet.multitype.MultiTypeAdapter;
import app.chat.CopilotThread;
import app.di.AppAccessor;
import app.feed.RowItemDiffCallback;
import app.feed.SwitchItemBinder;
import app.fragment.AccessibleHideFragment;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.select.DragSelectTouchListener;
import app.select.SelectionHost;
import app.skin.SkinDrawables;
import app.ui.choice.DialogBuilder;
import app.util.ViewStyles;
import builder.ViewBuilder;
import mark.via.common.widget.ThemedContext;
import ui.TextViewUtils;
import ui.ThemeDrawables;
import ui.list.SelectionManager;

public class FileListFragment extends AccessibleHideFragment {
    private List copyList(List list) {
        return new ArrayList(list);
    }

    /**
     * Assigned in onCreate from the parent fragment's scope, so every lambda below can reach it
     * once the view exists.
     */
    public ChatViewModel viewModel;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public ImageView toggleButton, deleteButton, closeButton;
    public TextView countLabel;
    /**
     * adapter, selection and swipeHelper are set only in onViewCreated; the listeners built in
     * onCreateView read them at click time, after that has run.
     */
    public MultiTypeAdapter adapter;
    public SelectionManager selection;
    public DragSelectTouchListener swipeHelper;
    // Scroll back to the top on the next list update
    public boolean scrollPending = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The vertical root stacks the top bar, the empty-state text and the list in that order.
        LinearLayout layout = new ViewBuilder<>(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .apply(ll -> ll.setOrientation(LinearLayout.VERTICAL))
                .build();

        // The horizontal top bar holds closeButton, countLabel (weight 1, so it takes the leftover
        // width), deleteButton and toggleButton.
        LinearLayout topBar = new ViewBuilder<>(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .setTopMarginDp(TypedValue.COMPLEX_UNIT_DIP, 7)
                .apply(ll -> ll.setOrientation(LinearLayout.HORIZONTAL))
                .build();

        // Close button
        closeButton = new ViewBuilder<>(new ImageView(requireContext()), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .setWidth(ActivityUtils.getDimenPx(requireContext(), DimenRes.e))
                .setHeight(ActivityUtils.getDimenPx(requireContext(), DimenRes.d))
                .setPaddingAll(ActivityUtils.getDimenPx(requireContext(), DimenRes.c))
                .setMarginStartDp(TypedValue.COMPLEX_UNIT_DIP, 3)
                .setBackgroundResource(DrawableRes.d)
                .setContentDescriptionRes(android.R.string.cancel)
                .apply(ViewStyles::applyIconTint)
                .apply(view -> view.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.y, ResourceIds.resje)))
                .apply(view -> view.setOnClickListener(v -> selection.setSelectionMode(false)))
                .apply(view -> view.setVisibility(View.GONE))
                .build();

        // Count label
        countLabel = new ViewBuilder<>(new TextView(requireContext()), new LinearLayout.LayoutParams(0, WRAP_CONTENT))
                .setGravity(Gravity.CENTER_VERTICAL)
                .setMarginStartDp(TypedValue.COMPLEX_UNIT_DIP, 16)
                .setLayoutWeight(1.0f)
                .apply(TextViewUtils::setPrimaryTextColor)
                .apply(tv -> TextViewUtils.setTextSizePx(tv, ThemeDrawables.getLargeSize(requireContext())))
                .apply(TextView::setSingleLine)
                .apply(view -> view.setText(ResourceIds.resag))
                .apply(view -> view.setEllipsize(TextUtils.TruncateAt.END))
                .apply(view -> view.setTypeface(Typeface.DEFAULT_BOLD))
                .apply(TextViewUtils::applyDefaultTypeface)
                .build();

        // Delete button
        deleteButton = new ViewBuilder<>(new ImageView(requireContext()), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .setWidth(ActivityUtils.getDimenPx(requireContext(), DimenRes.e))
                .setHeight(ActivityUtils.getDimenPx(requireContext(), DimenRes.d))
                .setPaddingAll(ActivityUtils.getDimenPx(requireContext(), DimenRes.c))
                .setMarginEndDp(TypedValue.COMPLEX_UNIT_DIP, 3)
                .setBackgroundResource(DrawableRes.d)
                .setContentDescriptionRes(ResourceIds.resU0)
                .apply(ViewStyles::applyIconTint)
                .apply(view -> view.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.j1, ResourceIds.resJf)))
                .apply(view -> view.setOnClickListener(v -> viewModel.setTabIndex(1)))
                .build();

        // Toggle button
        toggleButton = new ViewBuilder<>(new ImageView(requireContext()), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                .setWidth(ActivityUtils.getDimenPx(requireContext(), DimenRes.e))
                .setHeight(ActivityUtils.getDimenPx(requireContext(), DimenRes.d))
                .setPaddingAll(ActivityUtils.getDimenPx(requireContext(), DimenRes.c))
                .setMarginEndDp(TypedValue.COMPLEX_UNIT_DIP, 3)
                .setBackgroundResource(DrawableRes.d)
                .setContentDescriptionRes(ResourceIds.resO8)
                .apply(ViewStyles::applyIconTint)
                .apply(view -> view.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.m, ResourceIds.resge)))
                .apply(view -> view.setOnClickListener(v -> {
                    // The same icon does two jobs: in selection mode it starts deleteSelected;
                    // otherwise it clears the selected session and sets scroll target 1.
                    if (selection.isSelectionMode()) {
                        deleteSelected();
                    } else {
                        viewModel.selectSession(null);
                        viewModel.setScrollTarget(1);
                    }
                }))
                .build();

        recyclerView = new ViewBuilder<>(new ThemedContext(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .build();

        // The empty text starts hidden; the chat list observer shows it only when an emitted list
        // is empty.
        emptyView = ViewStyles.createStyledTextView(requireContext());
        TextViewUtils.applyDefaultTypeface(emptyView);
        emptyView.setVisibility(View.GONE);

        topBar.addView(closeButton);
        topBar.addView(countLabel);
        topBar.addView(deleteButton);
        topBar.addView(toggleButton);

        layout.addView(topBar);
        // emptyView and recyclerView share the space below the bar; the list observer keeps
        // exactly one of them visible.
        layout.addView(emptyView);
        layout.addView(recyclerView);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // scrollPending starts true, so the first resume always reloads; after that, only an
        // update signal that has not yet been consumed by a list emission triggers another reload.
        if (scrollPending) {
            viewModel.reloadChats();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here rather than in onCreateView, so it exists before the adapter, binder and
        // touch listener that query it.
        selection = new SelectionManager();
        selection.addListener(new SelectionManager.Listener() {
            @Override
            public void onModeChanged(boolean enabled) {
                // Entering selection mode refreshes online status and shows the current count
                // instead of the default title.
                if (enabled) {
                    viewModel.refreshOnlineStatus();
                    onCountChanged(selection.getSelectedCount());
                } else {
                    // Leaving selection mode rebinds every row with payload false, so rows drop
                    // their selected look without a full rebind.
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount(), false);
                    countLabel.setText(ResourceIds.resag);
                }

                // The list is collapsed while selecting and expanded again when selection ends.
                viewModel.setExpanded(!enabled);

                // While selecting, delete is hidden and close is shown; the reverse applies
                // otherwise.
                deleteButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
                closeButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
                // The countLabel's parent is the top bar, so the whole bar fades in on each mode
                // change.
                ViewUtils.fadeInView((ViewGroup) countLabel.getParent(), true);

                // The toggle icon and its description switch between the delete action (selection
                // mode) and the default action.
                Drawable icon = enabled
                        ? SkinDrawables.getDrawable(requireContext(), DrawableRes.C, ResourceIds.resle)
                        : SkinDrawables.getDrawable(requireContext(), DrawableRes.m, ResourceIds.resge);
                toggleButton.setImageDrawable(icon);
                toggleButton.setContentDescription(getString(enabled ? ResourceIds.resy : ResourceIds.resT8));
            }

            @Override
            public void onCountChanged(int count) {
                countLabel.setText(String.valueOf(count));
            }
        });

        SelectionHost host = new SelectionHost() {
            @Override
            public boolean isSelected(int position) {
                return selection.isSelected(position);
            }

            @Override
            public void setSelected(int position, boolean selected) {
                // A row is redrawn only when setSelected returns true, which skips a redraw when
                // the drag re-reports a row's existing state.
                if (selection.setSelected(position, selected)) {
                    adapter.notifyItemChanged(position, selected);
                }
            }

            @Override
            public boolean canSelect(int position) {
                // Drag selection works only while selection mode is on; outside it the touch
                // listener cannot select any row.
                return selection.isSelectionMode();
            }
        };

        swipeHelper = new DragSelectTouchListener(requireContext(), host);
        // The drag edge zone is 48dp, with the sign flipped to -48dp for right-to-left layouts.
        swipeHelper.setSideEdge(ViewUtils.dpToPx(requireContext(), LayoutUtils.isRtl(requireContext()) ? -48.0F : 48.0F));

        recyclerView.addOnItemTouchListener(swipeHelper);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ViewStyles.disableOverScrollGlow(recyclerView);
        ViewStyles.applyFastScroll(recyclerView);

        // Starts with an empty list, so the first submitList diff reports every item as an
        // insertion.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        SwitchItemBinder binder = new SwitchItemBinder();
        // A row shows as checked only while selection mode is on and its position is selected.
        binder.setChecker(position -> selection.isSelectionMode() && selection.isSelected(position));
        binder.setOnItemClickListener((v, pos, item) -> {
            CopilotThread chat = (CopilotThread) item;
            // In selection mode a tap toggles the row; if that leaves zero selected, the mode
            // ends, and its listener then rebinds all rows, so no single-row notify is needed.
            if (selection.isSelectionMode()) {
                selection.toggle(pos);
                if (selection.getSelectedCount() == 0) {
                    selection.setSelectionMode(false);
                } else {
                    adapter.notifyItemChanged(pos, selection.isSelected(pos));
                }
            } else {
                // Outside selection mode a tap opens the tapped chat by id and sets scroll target
                // 1.
                viewModel.selectSession(chat.getId());
                viewModel.setScrollTarget(1);
            }
        });
        // A long press enters selection mode if needed and starts a drag selection anchored at the
        // pressed row; returning true consumes the event so no click follows.
        binder.setOnItemLongClickListener((v, pos, item) -> {
            if (!selection.isSelectionMode()) {
                selection.setSelectionMode(true);
            }
            swipeHelper.beginSelection(true, pos);
            return true;
        });
        adapter.register(CopilotThread.class, binder);
        recyclerView.setAdapter(adapter);

        observeViewModel();
    }

    public final void deleteSelected() {
        // Stops at once when nothing is selected, so the dialog never opens with an empty message.
        int[] indices = selection.getSelectedIndices(true);
        if (indices.length == 0) return;
        String[] ids = new String[indices.length];
        String[] names = new String[indices.length];
        for (int i = 0; i < indices.length; i++) {
            // Each selected index maps to an adapter item, whose id and name are gathered in index
            // order.
            CopilotThread session = (CopilotThread) adapter.getItems().get(indices[i]);
            ids[i] = session.getId();
            names[i] = session.getName();
        }
        // One selected item gives a message built with its name; for example, three selected items
        // give a message built with the count 3.
        String message = indices.length == 1
                ? getString(ResourceIds.ress3, names[0])
                : getString(ResourceIds.rest3, indices.length);

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.resy)
                .setMessageText(message)
                .setNegativeButtonRes(android.R.string.ok, (d, which) -> {
                    // The button labelled OK is set as the negative button and runs the action,
                    // while the positive button labelled cancel only dismisses. The action ends
                    // selection mode first, then passes the collected ids to checkSessionsExist.
                    selection.setSelectionMode(false);
                    viewModel.checkSessionsExist(ids);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    private void observeViewModel() {
        // The emitted list is copied before it is submitted, so the adapter keeps its own list and
        // the next diff compares two separate objects.
        viewModel.getChatList().observe(getViewLifecycleOwner(), items -> {
            submitList(copyList(items));
            recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            // The scroll to the top happens once per pending request; clearing the flag keeps
            // later emissions at the user's scroll position.
            if (scrollPending) {
                scrollPending = false;
                recyclerView.scrollToPosition(0);
            }
        });

        // Each update signal re-arms scrollPending, so the next resume reloads and the next list
        // emission scrolls to the top.
        viewModel.getUpdateSignal().observe(getViewLifecycleOwner(), signal -> scrollPending = true);

        viewModel.getSelectedTab().observe(getViewLifecycleOwner(), tab -> {
            // Tab 0 first leaves selection mode if it is on; only when already out of selection
            // mode does it request a refresh.
            if (tab == 0) {
                if (selection.isSelectionMode()) {
                    selection.setSelectionMode(false);
                } else {
                    viewModel.requestRefresh();
                }
            }
        });
    }

    private void submitList(List items) {
        // The diff must be computed against the old items before setItems replaces them, and it is
        // dispatched after, so the adapter reads the new list when notified.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new RowItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diffResult.dispatchUpdatesTo(adapter);
    }

    /**
     * Obtained here so it is set before onCreateView and onViewCreated use it; the sheet's scope
     * shares one instance with the sheet and the chat page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireParentFragment throws unless this fragment is hosted inside a parent fragment, so
        // the fragment must be added as a child.
        viewModel = new ViewModelProvider(requireParentFragment(), AppAccessor.getViewModelFactory()).get(ChatViewModel.class);
    }
}
