/*
 * Manages the list of filter subscriptions, shown under an update-interval row, and lets the user
 * add, edit, delete, enable, view and refresh them. onViewCreated sets up the adapter and calls
 * loadSubscriptions, which reads the list off the main thread, fills subscriptions and
 * lastUpdated, renders through buildItems and showSubscriptions, and only then adds the add and
 * update toolbar actions. Each edit changes subscriptions on the main thread, rebuilds the rows
 * and sets dirty; saveIfChanged writes a copy to the ContentFilter store on pause or after a full
 * refresh. Downloads go through fetchSubscription, which copies results back only if the entry is
 * still in the list.
 */
package app.filters.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import autodispose2.ObservableSubscribeProxy;
import autodispose2.SingleSubscribeProxy;

import app.ui3.ListItemBinder;
import app.list.ItemDiffCallback;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import contentfilter.ContentFilter;

import app.di.AppAccessor;

import app.ui.choice.DialogBuilder;

import app.fragment.ListPageFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ListItem;
import app.list.ListItemAdapter;

import b5.DomainUtil;
import loader.SubscriptionLoader;

import logging.Logger;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

import adblock.model.Subscription;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import res.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.lifecycle.LifecycleProvider;

import app.skin.SkinDrawables;

import app.storage.WebViewSettings;

import app.bookmarks2.UrlHelper;

import app.util.DefaultSettings;
import app.util.FileUtils;
import app.util.ThreadUtils;
import app.util.ToolbarTitle;

public class SubscriptionFragment extends ListPageFragment {
	/**
	 * Raw list of Subscription, null until loadSubscriptions succeeds; the rows and toolbar
	 * actions that read it exist only after that load.
	 */
	public List subscriptions;
	/**
	 * File name to last-modified time; the row binder holds this same instance, so it is cleared
	 * and refilled in place, never replaced.
	 */
	public final Map lastUpdated = new HashMap();
	/**
	 * Unsaved changes exist; each mutation sets it and saveIfChanged clears it.
	 */
	public boolean dirty = false;
	public ContentFilter subscriptionStore;
	public WebViewSettings preferences;
	public MultiTypeAdapter adapter;
	/**
	 * Keeps refreshAll from starting a second run; cleared in its doFinally.
	 */
	public boolean refreshing = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		AppAccessor.getAppFromContext(context).inject(this);
	}

    public static List buildSearchItems(Context context) {
        int[] titleIds = {ResourceIds.settings, ResourceIds.content_block, ResourceIds.subscriptions};
        SearchItemBuilder builder =
            new SearchItemBuilder(context, SubscriptionFragment.class, titleIds);
        // Same id as the interval row that buildItems creates, so a search hit lands on it.
        builder.addWithKeywords(SubscriptionFragment.MENU_UPDATE_INTERVAL, ResourceIds.update_interval);
        return builder.getItems();
    }

	@Override
	public void onHeaderActionCreated(TitleBar titleBar) {
		super.onHeaderActionCreated(titleBar);
		ToolbarTitle.bindTitleRes(titleBar, ResourceIds.subscriptions);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Cleared rather than reassigned because the binder created below keeps a reference to
		// this map.
		lastUpdated.clear();
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Starts empty, so the first showSubscriptions diffs from zero rows and reports every row
		// as inserted.
		adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);

		ItemBinder listItemAdapter = new ListItemAdapter();
		listItemAdapter.setOnItemClickListener((view1, position, item) -> {
			int itemid = ((ListItem)item).getId();
			// Any plain row other than MENU_UPDATE opens the interval picker; buildItems only ever
			// creates the interval row.
			if (itemid == SubscriptionFragment.MENU_UPDATE)
			{
				SubscriptionFragment.this.refreshAll();
			}
			else
			{
				SubscriptionFragment.this.showFilterPicker((ListItem)item, position);
			}
		});

        adapter.register(ListItem.class, listItemAdapter);
        adapter.register(HeaderItem.class, new HeaderItemAdapter());

        ItemBinder subscriptionAdapter = new ListItemBinder(lastUpdated);
		subscriptionAdapter.setOnItemClickListener((v, position, item) -> {
			toggleEnabled(v, position, (Subscription)item);
		});
		subscriptionAdapter.setOnItemLongClickListener((v, position, item) -> {
			// The long-click result is showItemMenu's return value, which is always true.
			return showItemMenu(v, position, (Subscription) item);
		});
        adapter.register(Subscription.class, subscriptionAdapter);

        recyclerView.setAdapter(adapter);

		// 处理从搜索跳转过来的页面高亮问题
		SettingsSearchLocator.highlightPending(this, recyclerView);

		// Runs after the adapter is set because its success callback calls showSubscriptions,
		// which reads adapter.getItems().
		loadSubscriptions();
	}

	public final List buildItems() {
		List list = new ArrayList();
		// An empty list gives no rows, so the placeholder shows; otherwise the interval row and
		// header come first, e.g. 3 subscriptions give 5 rows and a subscription at list index i
		// sits at position i + 2.
		if (subscriptions.size() > 0) {
			list.add(0,
				new ListItem(MENU_UPDATE_INTERVAL,
					getString(ResourceIds.update_interval),
					ColorUtils.formatLabel(getContext(), ColorRes.update_intervals, getFilterIndex())));
			list.add(1, new HeaderItem(getString(ResourceIds.subscriptions)));
		}

		list.addAll(subscriptions);
		return list;
	}

	private void loadSubscriptions() {
		final Context context = getContext();
		// Filled on the I/O thread and merged on the main thread, so the map shared with the row
		// binder is written only on the main thread.
		final Map lastUpdated = new HashMap();
		((SingleSubscribeProxy)Single.fromCallable(() -> {
			List subscribed;
			// When the store's file is missing, the list comes from SubscriptionLoader with
			// default settings; nothing is saved until an edit marks dirty.
			if (subscriptionStore.isFileMissing()) {
				subscribed = SubscriptionLoader.load(FileUtils.getSubscribedFile(context), DefaultSettings.getSettings(context));
			} else {
				subscribed = subscriptionStore.getSubscriptions();
			}

			for (Subscription subscription : (List<Subscription>)subscribed) {
				String filename = subscription.getFileName();
				long lastModified = FileUtils.getLastModified(filename);
				lastUpdated.put(filename, lastModified);
			}
			return subscribed;

		})
		.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
		.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
		.to(LifecycleProvider.untilEvent(getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
		.subscribe(result -> {
			SubscriptionFragment.this.subscriptions = (List)result;
			SubscriptionFragment.this.lastUpdated.putAll(lastUpdated);
			showSubscriptions(buildItems());

			// The add and update actions are added only after a successful load, so they never run
			// against a null list.
			final TitleBar titleBar = rootLayout.findViewById(ToolbarTitle.toolbarId);
			titleBar.addMenuItem(TitleBar.MenuItem2.of(SkinDrawables.getDrawable(getContext(), DrawableRes.ic_add, ResourceIds.add_icon), getString(ResourceIds.add)),
				(v) -> {showSuggestions();});
			titleBar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateId(), 0, null, getString(ResourceIds.update)),
				(v) -> {refreshAll();});

		}, error -> {
			Logger.error((Throwable)error);
		});
	}

	private void showSubscriptions(final List items) {
        // The diff is computed against the old items before setItems replaces them, then
        // dispatched, so the reported changes match the adapter's new count.
        final List<Object> oldItems = adapter.getItems();
        DiffUtil.DiffResult result =
            DiffUtil.calculateDiff(new ItemDiffCallback(oldItems, items));

        adapter.setItems(items);

        result.dispatchUpdatesTo(adapter);
        if (items.isEmpty()) {
            setPlaceholderShown(true);
        } else {
            setPlaceholderShown(false);
        }
	}

	private static final int MENU_UPDATE = 1;
	private static final int MENU_UPDATE_INTERVAL = 2;

	public final void showEditDialog(int index, Subscription subscription) {
		boolean newItem = index < 0 || subscription == null;
		DialogBuilder builder = DialogBuilder.create(getContext())
			.setTitleRes(newItem ? ResourceIds.add_subscription : ResourceIds.edit_subscription);

		String url = newItem ? "https://" : subscription.getUrl();
		builder.addEditTextRes(1, url, ResourceIds.subscription_url, 3)
			.setCanceledOnTouchOutside(false)
			.setNegativeButtonRes(android.R.string.ok, (dlg, result) -> {
				String url1 = result.edits[0];
				if (!UrlHelper.INSTANCE.isParsable(url1)) {
					UiUtils.showMessageRes(getContext(), ResourceIds.invalid_url);
					return;
				}

				final Subscription subscription1 = subscription;
				String oldUrl = subscription1 == null ? null : subscription1.getUrl();
				url1 = UrlHelper.INSTANCE.sanitizeUrl(url1, null);
				// The check runs after sanitizing and ignores case, so an entry that differs only
				// in case also counts as existing; the entry being edited does not count.
				int existing = indexOfUrl(url1);
				if (existing >= 0 && (subscription1 == null || subscriptions.get(existing) != subscription1)) {
					UiUtils.showMessageRes(getContext(), ResourceIds.subscription_exists);
					return;
				}

				// For a new item oldUrl is null, so oldIndex is -1 and the entry is appended; an
				// edit replaces the entry at its old URL's position, or is appended if that URL is
				// no longer listed.
				int oldIndex = indexOfUrl(oldUrl);
				Subscription target = newItem ? new Subscription() : subscription1;
				if (newItem) {
					// Each new entry gets its own random .txt file from FileUtils.getFiltersFile.
					String uuid = UUID.randomUUID() + ".txt";
					target.setFile(FileUtils.getFiltersFile(getContext(), uuid));
				}
				target.setUrl(url1);
				if (oldIndex < 0) {
					subscriptions.add(target);
				} else {
					subscriptions.set(oldIndex, target);
				}
				showSubscriptions(buildItems());
				dirty = true;
			})
			.setPositiveButtonRes(android.R.string.cancel, null)
			.show();
	}

	/**
	 * Update intervals in days, in the same order as the picker entries and the interval label;
	 * index i is stored as days times 86,400,000 ms.
	 */
	private static final int[] FILTER_INTERVAL_VALUES = {0, 1, 3, 7, 15};

	/**
	 * Picks the last index whose interval does not exceed the stored value: 3 days (259,200,000
	 * ms) passes 0, 1 and 3 and gives index 2, 2 days gives 1, anything under one day gives 0.
	 */
	public final int getFilterIndex() {
		long interval = preferences.getLong("filter_subscriptions");
		int index = 0;
		int[] values = FILTER_INTERVAL_VALUES;
		for (int i = 0; i < values.length; ++i) {
            // The product is computed in int; the largest, 15 days, is 1,296,000,000 and fits.
            if (interval >= 86400000 * values[i]) {
                index = i;
            }
		}
		return index;
	}

	/**
	 * Matching ignores case and the first hit wins; a null or empty url returns -1 without
	 * scanning.
	 */
	public final int indexOfUrl(String url) {
		List subscriptions = this.subscriptions;
		if (!(url != null && !url.isEmpty())) {
			return -1;
		}
		int size = subscriptions.size();
		for (int i = 0; i < size; ++i) {
			String url1 = ((Subscription)subscriptions.get(i)).getUrl();

			if (url.equalsIgnoreCase(url1)) {
				return i;
			}
		}
		return -1;
	}

	public final void toggleEnabled(View itemView, int position, Subscription item) {
		// Only marks dirty and redraws the row; the store sees the change at the next save.
		dirty = true;
		item.setEnabled(!item.isEnabled());
		adapter.notifyItemChanged(position);
	}

	public final boolean showItemMenu(View itemView, final int position, final Subscription item) {
		DialogBuilder.create(getContext())
			.setSimpleItems(new String[] { getString(ResourceIds.view_rules), getString(ResourceIds.update), getString(ResourceIds.edit), getString(ResourceIds.copy_url), getString(ResourceIds.delete) },
				(dialog, view, which, id) -> {
				// which indexes the five entries above: 0 view rules, 1 update, 2 edit, 3 copy
				// URL, 4 delete; any other value returns.
				if (which != 0) {
					if (which != 1) {
						if (which != 2) {
							if (which != 3) {
								if (which != 4) {
									return;
								}
								String displayName = item.getName() != null ? item.getName() : UrlHelper.INSTANCE.getHostname(item.getUrl());
								String message = getString(ResourceIds.delete_subscription_confirm, displayName);
								UiUtils.showConfirmDialogResTitle(getContext(), ResourceIds.delete, message,
									(dlg, result) -> {
										// The index is looked up again on confirmation, since the
										// list may have changed while the dialog was open; if the
										// URL is gone nothing happens. The rule file is deleted at
										// once, while the list change waits for a save.
										int index = indexOfUrl(item.getUrl());
										if (index < 0) {
											return;
										}
										subscriptions.remove(index);
										FileUtils.deletePath(item.getFileName());
										dirty = true;
										showSubscriptions(buildItems());
									});
							} else {
								UiUtils.copyTextWithResId(getContext(), item.getUrl(), ResourceIds.url_copied);
							}
						} else {
							showEditDialog(position, item);
						}
					} else {
						// Updates just this subscription; the stream is disposed when the view
						// lifecycle detaches, and a kept result marks dirty and rebuilds the rows.
						UiUtils.showMessageRes(getContext(), ResourceIds.updating);
						((ObservableSubscribeProxy)fetchSubscription(item)
							.to(LifecycleProvider.untilDetach(getViewLifecycleOwner())))
							.subscribe(result -> {
								dirty = true;
								showSubscriptions(buildItems());
							}, error -> {
								Logger.error((Throwable)error);
							});
					}
				} else {
					String name = item.getName();
					String subscriptionFileName = item.getFileName();
					FragmentUtils.openWithArgs(this, FilterListFragment.class, FilterListFragment.createArgs(subscriptionFileName, name));
				}
			}).showAtAnchor(itemView);
		return true;
	}

	@Override
	public void onPause() {
		saveIfChanged();
		super.onPause();
	}

	public final void saveIfChanged() {
		// dirty is cleared before the write is queued, so edits made while it runs set it again
		// and are saved next time.
		if (dirty) {
			dirty = false;
			// The worker gets its own list of new Subscription objects, so later changes to the
			// live objects do not alter what is being written.
			List subscriptionsCopy = new ArrayList(subscriptions.size());

			for (Object original : subscriptions) {
				subscriptionsCopy.add(new Subscription((Subscription)original));
			}

			ThreadUtils.execute(() -> {
				subscriptionStore.saveSubscriptions(subscriptionsCopy);
			});
		}
	}

	public final void showFilterPicker(ListItem item, int position) {
		DialogBuilder.create(getContext())
			.setTitleRes(ResourceIds.update_interval)
			.setSingleChoiceItemsRes(ColorRes.update_intervals, getFilterIndex(), (dlg, view, i, id) -> {
                // i indexes the same table getFilterIndex reads, e.g. index 3 stores 7 days =
                // 604,800,000 ms; the rebuild refreshes the interval row's label.
                long days = FILTER_INTERVAL_VALUES[i];
                preferences.putLong("filter_subscriptions", days * 86400000L);
                showSubscriptions(buildItems());
			})
			.show();
	}

    public final void refreshAll() {
        // A call while a refresh runs is ignored; with no enabled subscriptions it returns before
        // setting the flag or the timestamp.
        if (this.refreshing) {
            return;
        }

        List list = new ArrayList();
        for (Subscription subscription : (List<Subscription>)subscriptions) {
            if (subscription.isEnabled()) {
                list.add(subscription);
            }
        }

        if (list.size() == 0) {
            return;
        }

        this.refreshing = true;
        preferences.setTimestamp("filter_subscriptions", System.currentTimeMillis());

        // flatMap subscribes to every fetch at once and each runs on the I/O scheduler, so
        // downloads overlap and results arrive in completion order.
        UiUtils.showMessageRes(getContext(), ResourceIds.updating_subscriptions);
        ((ObservableSubscribeProxy)
        Observable.fromIterable(list)
        .flatMap(subscription ->
          fetchSubscription((Subscription)subscription)
        )
        .doFinally(() -> {
          // doFinally runs on completion, error or disposal, so the guard is released on each of
          // these.
          refreshing = false;
        })
        .to(LifecycleProvider.untilDetach(getViewLifecycleOwner())))
        .subscribe(result -> {
            // Any fetch error ends the whole stream and skips the completion step below; dirty
            // then stays set and is saved on pause.
            dirty = true;
            showSubscriptions(buildItems());
        }, error -> {
            Logger.error((Throwable)error);
        }, () -> {
          // dirty may also come from edits made before the refresh, so the message shows whenever
          // anything is unsaved.
          if (dirty) {
              UiUtils.showMessageRes(getContext(), ResourceIds.subscriptions_updated);
          }

          saveIfChanged();
        });
    }

	/**
	 * The fetch works on newSubscription, a separate object. Name, update time, etag,
	 * last-modified header and rule count are set back onto subscription only when the result is
	 * kept, and its row is redrawn (the list's diff sees the same object, so no change).
	 */
	public final Observable fetchSubscription(Subscription subscription) {
		final String filename = subscription.getFileName();
		final Subscription newSubscription = new Subscription(subscription);
		return Observable.fromCallable(() -> {
			// -1 marks a failed download, and the filter below drops it.
			if (!DomainUtil.download(newSubscription.getUrl(), filename)) {
				return Long.valueOf(-1L);
			}

			DomainUtil.prepareUpdate(newSubscription);
			long lastModified = FileUtils.getLastModified(filename);
			return Long.valueOf(lastModified);
		})
		.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
		.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
		.filter(time -> {
			if (time.longValue() >= 0L) {
				// Keeps the result only if this exact object is still listed at its URL; if it was
				// deleted or replaced by an edit during the download, the result is dropped.
				int index = indexOfUrl(newSubscription.getUrl());
				if (index >= 0) {
					Object subscriptionInPlace = subscriptions.get(index);
					if (subscriptionInPlace == subscription) {
						return true;
					}
				}
			}
			return false;
		})
		.doOnNext(time -> {
			subscription.setName(newSubscription.getName());
			subscription.setLastUpdated(newSubscription.getLastUpdated());
			subscription.setEtag(newSubscription.getEtag());
			subscription.setLastModifiedHeader(newSubscription.getLastModifiedHeader());
			subscription.setRuleCount(newSubscription.getRuleCount());
			lastUpdated.put(filename, time);
			// The position comes from the adapter's items, which include the two leading rows,
			// e.g. list index 0 is position 2.
			adapter.notifyItemChanged(adapter.getItems().indexOf(subscription));
		});
	}

	/**
	 * SubscriptionLoader.load runs when this method is called, on the calling thread, not inside
	 * the stream; entries already listed are removed using List.contains.
	 */
	public final void showSuggestions() {
		((SingleSubscribeProxy)Observable.fromIterable(SubscriptionLoader.load(
			FileUtils.getSubscribedFile(getContext()),
			DefaultSettings.getSettings(getContext())))
		.filter(subscription ->
			!subscriptions.contains(subscription))
		.toList()
		.to(LifecycleProvider.untilDetach(getViewLifecycleOwner())))
		.subscribe(result -> {
			List candidates = (List)result;
			// With no candidates left, the custom URL dialog opens directly.
			int size = candidates.size();
			if (size == 0) {
				showEditDialog(-1, null);
				return;
			}

			// Names come first and the custom entry last: with 2 candidates, indexes 0 and 1 add
			// them and index 2 opens the edit dialog.
			String[] items = new String[size + 1];
			for (int i = 0; i < size; ++i) {
				items[i] = ((Subscription)candidates.get(i)).getName();
			}
			items[size] = getString(ResourceIds.custom_subscription);

			DialogBuilder.create(getContext())
				.setTitleRes(ResourceIds.add_subscription)
				.setSimpleItems(items, (dlg, view, i, id) -> {
					if (i >= size) {
						showEditDialog(-1, null);
						return;
					}
					// The candidate object itself is appended, keeping the file it was loaded
					// with.
					subscriptions.add((Subscription)candidates.get(i));
					showSubscriptions(buildItems());
					dirty = true;
				})
				.show();
		}, error -> {
			Logger.error((Throwable)error);
		});
	}
}
