/*
 * Dialog listing the apps that can open a downloaded file. newInstance stores the path and MIME
 * type as arguments, and onCreate reads them back. onViewCreated builds a grid whose column count
 * follows the screen width, then builds the options off the main thread, tied to the view
 * lifecycle. Choosing an option stores an open action and dismisses; onDismiss then runs that
 * action against the parent fragment.
 */
package mark.via.download;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.MultiTypeAdapter;
import autodispose2.SingleSubscribeProxy;
import logging.Logger;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.ResourceIds;
import app.lifecycle.LifecycleProvider;
import ui.TextViewUtils;
import app.ui2.BaseDialogFragment;
import app.util.ViewStyles;

import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.SpacingItemDecoration;

import java.util.Collections;
import java.util.List;

import mark.via.common.widget.SizedGridLayoutManager;

import io.reactivex.rxjava3.core.Single;

public class OpenWithFragment extends BaseDialogFragment {

    private static final String ARG_PATH = "file_path";
    private static final String ARG_MIME = "mime_type";

    public RecyclerView recyclerView;
    public TextView emptyView;
    public MultiTypeAdapter adapter;
    public SizedGridLayoutManager layoutManager;
    public String filePath;
    public String mimeType;
    /**
     * Set by onItemSelected and consumed once in onDismiss.
     */
    public Runnable pendingDismissAction;

    public static OpenWithFragment newInstance(String filePath, String mimeType) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, filePath);
        args.putString(ARG_MIME, mimeType);
        OpenWithFragment fragment = new OpenWithFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragmentOpenWith, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextViewUtils.applyFontToViews(view);

        view.findViewById(IdRes.closeButton).setOnClickListener(v -> dismiss());

        recyclerView = view.findViewById(android.R.id.list);
        emptyView = view.findViewById(IdRes.emptyText);
        ViewStyles.setEmptyPlaceholder(emptyView);

        // Starts with one span; updateGridLayout sets the real count before any items arrive.
        layoutManager = new SizedGridLayoutManager(requireContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        int spacing = ViewUtils.dpToPx(requireContext(), 4);
        recyclerView.setClipToPadding(false);
        // Padding on both sides at twice the spacing, with clipToPadding off, gives the edge cells
        // a margin while content can still scroll into the padding.
        recyclerView.setPadding(spacing * 2, 0, spacing * 2, 0);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, spacing));
        ViewStyles.disableOverScrollGlow(recyclerView);

        adapter = new MultiTypeAdapter(Collections.emptyList());
        OpenWithAdapter binder = new OpenWithAdapter((v, position, item)
                -> onItemSelected((OpenWithItem) item));
        adapter.register(OpenWithItem.class, binder);
        // Stable ids rely on OpenWithAdapter.getItemId returning OpenWithItem ids.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        loadItems();
    }

    public final void showItems(List<OpenWithItem> items) {
        // An empty result shows the placeholder and leaves the adapter's items unchanged.
        if (items.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The action is read and cleared before super.onDismiss, so it runs at most once even if
        // dismissal is reported again.
        Runnable action = pendingDismissAction;
        pendingDismissAction = null;
        super.onDismiss(dialog);
        if (action != null) {
            action.run();
        }
    }

    public final void onItemSelected(OpenWithItem item) {
        pendingDismissAction = () -> {
            Fragment target = getParentFragment();
            // The open is attempted only while the parent fragment is attached and its state is
            // not saved; otherwise the action does nothing. A failed open shows a message in the
            // parent's context.
            if (target != null && target.isAdded() && !target.isStateSaved()
                    && !FileIntents.openDownloadedFile(target, item, filePath)) {
                UiUtils.showMessageRes(target.requireContext(), ResourceIds.openFileFailed);
            }
        };
        dismiss();
    }

    public final void loadItems() {
        updateGridLayout();
        // The options are built on the io scheduler and delivered on the main thread. Binding to
        // the view lifecycle ends the subscription with the view, and an error is only logged,
        // leaving the list empty.
        Context context = requireContext();
        ((SingleSubscribeProxy<List<OpenWithItem>>) Single.<List<OpenWithItem>>fromCallable(() ->
                        FileIntents.buildOpenOptions(context, filePath, mimeType))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.bind(getViewLifecycleOwner())))
                .subscribe(this::showItems, Logger::logError);
    }

    public final void updateGridLayout() {
        Context context = requireContext();
        int screenWidth = ViewUtils.getScreenWidth(context);
        int screenHeight = ViewUtils.getScreenHeight(context);
        // Each column is at least 95 dp wide. For example, a 1080 px screen at density 3 gives 285
        // px cells and 1080/285 = 3 columns. The grid's height is capped at two thirds of the
        // screen.
        int itemWidth = Math.max(1, ViewUtils.dpToPx(context, 95));
        layoutManager.setSpanCount(Math.max(1, screenWidth / itemWidth));
        layoutManager.setMaxHeight(screenHeight * 2 / 3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, both fields stay null.
        filePath = args == null ? null : args.getString(ARG_PATH);
        mimeType = args == null ? null : args.getString(ARG_MIME);
    }
}
