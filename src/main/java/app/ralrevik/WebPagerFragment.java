/*
 * Dialog that shows a two-page ViewPager2, a site scripts page and a site info page, driven by a
 * SiteViewModel. The caller builds it with newInstance, and the url argument is handed to the view
 * model once the view exists. onCreate must run before onViewCreated or loadUrl, because both use
 * viewModel. Page changes come only from the view model's tabIdLive. Menu actions arrive through
 * pendingItemLive, where the item id chooses between returning a selection to the
 * OnSelectListener, opening the script editor, detail or list screens, toggling the selected rule,
 * or allowing the current host.
 */
package app.ralrevik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.bookmarks2.UrlHelper;

import logging.Logger;

import app.lifecycle.LifecycleProvider;

import app.resources.ids.ResourceIds;

import io.reactivex.rxjava3.core.Single;

import app.rx.android.MainThreadSchedulers;

import app.scheduler.AppSchedulers;

import app.script3.ScriptDetailFragment;

import app.ui2.BaseDialogFragment;

import app.util.DialogKeyNavigation;

import builder.ViewBuilder;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;

import userscripts.ScriptEditorFragment;
import userscripts.ScriptListFragment;

public class WebPagerFragment extends BaseDialogFragment {

    public SiteViewModel viewModel;
    public TabsAdapter adapter;
    public ViewPager2 viewPager;
    public OnSelectListener listener;

    /**
     * The url travels in the arguments bundle so it is still there when the system recreates the
     * fragment.
     */
    public static WebPagerFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);

        WebPagerFragment fragment = new WebPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle args) {
        viewPager = new ViewPager2(requireContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The pager is wrapped by ViewBuilder with match-parent layout params, and the built view
        // replaces the field, so later code uses the returned instance.
        ViewPager2 viewPager2 = (ViewPager2) new ViewBuilder(viewPager, layoutParams)
                .build();
        viewPager = viewPager2;
        return viewPager2;
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogKeyNavigation.bindKeyNavigation(this);
    }

    @Override
    public void onViewCreated(View view, Bundle args) {
        super.onViewCreated(view, args);

        // Swiping is off, so only tabIdLive changes the visible page, with tabId used as the page
        // index.
        viewPager.setUserInputEnabled(false);
        // Pages belong to the child fragment manager and to this fragment's lifecycle, so they
        // live and die with the dialog.
        adapter = new TabsAdapter(getChildFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);

        var arguments = getArguments();
        // An absent or empty arguments bundle gives a null url.
        var url = arguments == null || arguments.isEmpty() ? null : arguments.getString("url");
        // viewModel is assigned in onCreate and must be set before this line runs.
        viewModel.setUrl(url);

        // Both observers use the view lifecycle owner, so they stop delivering once the view is
        // destroyed.
        viewModel.tabIdLive.observe(getViewLifecycleOwner(), tabId -> {
            viewPager.setCurrentItem(tabId, true);
        });

        viewModel.pendingItemLive.observe(getViewLifecycleOwner(), item -> {
            // Ids outside -1 to 4 fall through the switch and do nothing.
            switch (item.getId()) {
                case -1 -> {
                    var script = viewModel.getHost();
                    var id = item.getTitle();
                    // If any of the three is null, the item is ignored and dismiss() is not called.
                    if (listener != null && script != null && id != null) {
                        dismiss();
                        listener.onSelect(script, id);
                    }
                }
                case 0, 1 -> {
                    var fragment = FragmentUtils.findCurrentFragment(getActivity());
                    // With no current fragment to start from, nothing happens and dismiss() is not
                    // called.
                    if (fragment != null) {
                        dismiss();
                        // Id 0 opens the editor for the current page url, and id 1 opens the
                        // detail screen for the current tab id.
                        if (item.getId() == 0) {
                            var pageUrl = viewModel.getUrl();
                            var newArguments = ScriptEditorFragment.argsWithUrl(pageUrl);
                            FragmentUtils.startFragment(fragment, ScriptEditorFragment.class, newArguments);
                        } else {
                            FragmentUtils.startFragment(
                                    fragment,
                                    ScriptDetailFragment.class,
                                    ScriptDetailFragment.argsWithId(viewModel.getTabId())
                            );
                        }
                    }
                }
                case 2 -> {
                    viewModel.toggleSelectedRule();
                }
                case 3 -> {
                    var fragment = FragmentUtils.findCurrentFragment(getActivity());
                    if (fragment != null) {
                        dismiss();
                        FragmentUtils.startFragment(
                                fragment,
                                ScriptListFragment.class,
                                ScriptListFragment.newArguments(viewModel.getTabId())
                        );
                    }
                }
                case 4 -> {
                    // allowCurrentHost runs on the io scheduler and its result is handled on the
                    // main thread, bound to the view lifecycle. A false result leaves the dialog
                    // open, and errors are only logged.
                    var display = Single.fromCallable(viewModel::allowCurrentHost)
                            .subscribeOn(AppSchedulers.io())
                            .observeOn(MainThreadSchedulers.getMainScheduler())
                            .to(LifecycleProvider.from(getViewLifecycleOwner()));
                    display.subscribe(allowed -> {
                        if (!allowed) return;

                        dismiss();
                        var host = UrlHelper.INSTANCE.getHostname(viewModel.getUrl());
                        // When no rule is selected, the null rule name is passed into the message
                        // as is.
                        var rule = viewModel.getSelectedRule() == null ? null : viewModel.getSelectedRule().getName();
                        UiUtils.showMessage(requireContext(), getString(ResourceIds.allowed_host_message, rule, host));
                    }, throwable -> {
                        Logger.error(throwable);
                    });
                }
            }
        });
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Needs viewModel, so it must not be called before onCreate.
     */
    public void loadUrl(String url) {
        viewModel.loadHostScripts(url);
    }

    /**
     * onSelect gets the view model's host as url and the picked item's title as id.
     */
    public interface OnSelectListener {
        void onSelect(String url, String id);
    }

    public static class TabsAdapter extends FragmentStateAdapter {

        public TabsAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // getItemCount returns 2, so the pager only asks for positions 0 and 1.
            if (position == 0) return new SiteScriptsFragment();
            if (position == 1) return new SiteInfoFragment();

            return new Fragment();
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(SiteViewModel.class);
    }
}
