/*
 * Backs a bookmark browser screen: it loads a folder's subfolders and bookmarks, or search
 * results, on the io scheduler, sorts them on the main thread and publishes them through items,
 * emptyState and currentDirectory. Every load takes a fresh requestId and drops its result if a
 * newer load started meanwhile, so only the latest request updates the list. Create, delete, paste
 * and import run in the background and then call refresh, which repeats the current search or
 * reloads the current folder. Folder rows are built before bookmark rows, and itemCount records
 * how many rows precede the first bookmark.
 */
package unnamed;

import logging.Logger;
import androidx.lifecycle.LiveData;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.via.common.rx.AutoDisposeViewModel;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import java.util.Objects;

public class FileManagerViewModel extends AutoDisposeViewModel
{
	public final FileRepository repository;
	public final LayoutSettings settings;
	public final SettableLiveData items = new SettableLiveData();
	public final SettableLiveData currentDirectory = new SettableLiveData();
	public final SettableLiveData emptyState = new SettableLiveData();
	/**
	 * Comparator used to sort every loaded list; its mode is restored from settings in the
	 * constructor and persisted by setSortMode.
	 */
	public final ItemComparator sortMode = ItemComparator.ofMode(0);
	public final EventLiveData selectionCount = new EventLiveData();
	public final EventLiveData title = new EventLiveData();
	/**
	 * Non-null and non-empty only while a search is active; refresh uses it to choose between
	 * searching again and reloading the folder, and loadDirectory clears it.
	 */
	public String searchText = null;
	/**
	 * Number of rows before the first bookmark row: the '..' row plus the subfolders, or the
	 * matching folders in a search. updateOrder treats indices below it as folder rows.
	 */
	public int itemCount;
	/**
	 * Incremented by every load; each async result carries the value taken when it started and is
	 * filtered out unless that value still matches.
	 */
	public long requestId;

	public FileManagerViewModel(FileRepository repository, LayoutSettings settings)
	{
		this.repository = repository;
		this.settings = settings;
		this.sortMode.setSortMode(settings.getSortMode());
	}

	/**
	 * Receives the number of exported items: zero clears the title, a positive count posts the
	 * title (an empty string when title is null), and a negative count leaves it unchanged.
	 */
	private static void updateTitle(FileManagerViewModel viewModel, String title, Integer count)
	{
		if (count == 0)
		{
			viewModel.title.setValue(null);
			return;
		}
		if (count > 0)
		{
			EventLiveData eventLiveData = viewModel.title;

			if (title == null)
			{
				eventLiveData.setValue("");
				return;
			}
			eventLiveData.setValue(title);
		}
	}

	private static void onFileCreated(FileManagerViewModel viewModel, Boolean created)
	{
		if (created)
			viewModel.refresh();
	}

	private static void onPathInfoLoaded(FileManagerViewModel viewModel, OptionalValue optional)
	{
		viewModel.loadDirectory(optional.isPresent() ? (BookmarkEditEvent) optional.get() : null);
	}

	private static void onFolderCreated(FileManagerViewModel viewModel, Boolean created)
	{
		if (created)
			viewModel.refresh();
	}

	private static void onItemsDeleted(FileManagerViewModel viewModel, Boolean deleted)
	{
		if (deleted)
			viewModel.refresh();
	}

	/**
	 * Filter predicate: passes a result only when no load started after the one that captured
	 * requestId.
	 */
	private static boolean isCurrentList(FileManagerViewModel viewModel, long requestId, List list)
	{
		return requestId == viewModel.requestId;
	}

	private static boolean isCurrentPair(FileManagerViewModel viewModel, long requestId, BookmarkSnapshot snapshot)
	{
		return requestId == viewModel.requestId;
	}

	/**
	 * Reloads only when something was imported, but always publishes the count, including 0 after
	 * a failed read.
	 */
	private static void onItemsImported(FileManagerViewModel viewModel, Integer count)
	{
		if (count > 0)
			viewModel.refresh();
		viewModel.selectionCount.setValue(count);
	}

	private static void onItemsPasted(FileManagerViewModel viewModel, Boolean pasted)
	{
		if (pasted)
			viewModel.refresh();
	}

	/**
	 * Sorts the list in place before publishing, so observers receive the sorted list object.
	 */
	private static void onListLoaded(FileManagerViewModel viewModel, List list)
	{
		Collections.sort(list, viewModel.sortMode);
		viewModel.emptyState.setValue(list.isEmpty());
		viewModel.items.setValue(list);
	}

	private static boolean isCurrentPathInfo(FileManagerViewModel viewModel, long requestId, OptionalValue optional)
	{
		return requestId == viewModel.requestId;
	}

	/**
	 * s.first is the folder actually shown (root when the requested one no longer exists) and
	 * s.second its rows; currentDirectory is set only when it differs, so observers are not
	 * notified again for the same folder.
	 */
	private static void onDirectoryLoaded(FileManagerViewModel viewModel, BookmarkSnapshot s)
	{
		if (!Objects.equals(viewModel.currentDirectory.getValue(), s.first))
			viewModel.currentDirectory.setValue((BookmarkEditEvent) s.first);
		Collections.sort((List) s.second, viewModel.sortMode);
		viewModel.emptyState.setValue(((List) s.second).isEmpty());
		viewModel.items.setValue((List) s.second);
	}

	private static boolean isCurrentSearchPath(FileManagerViewModel viewModel, long requestId, OptionalValue optional)
	{
		return requestId == viewModel.requestId;
	}

	private static void onSearchPathLoaded(FileManagerViewModel viewModel, String query, OptionalValue optional)
	{
		viewModel.searchInDirectory(query, optional.isPresent() ? (BookmarkEditEvent) optional.get() : null);
	}

	/**
	 * The repository call runs on io, the result arrives on the main thread, and the subscription
	 * is converted through this view model's lifecycle adapter; the list is refreshed only when
	 * the repository reports true.
	 */
	public void createFolder(String title)
	{
		AsyncSingle.call(() -> this.repository.createFolder(title))
			.subscribeOn(AppSchedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.convertTo(LifecycleFlowAdapters.wrapPublisher(this))
			.subscribe((object) -> onFolderCreated(this, (Boolean) object));
	}

	public void createFile(String path)
	{
		AsyncSingle.call(() -> this.repository.createFile(path))
			.subscribeOn(AppSchedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.convertTo(LifecycleFlowAdapters.wrapPublisher(this))
			.subscribe((object) -> onFileCreated(this, (Boolean) object));
	}

	/**
	 * Positions are resolved against the current items before going async, so later list changes
	 * do not affect which rows are deleted. Folders and bookmarks are deleted by id in two
	 * repository calls; the result is true when at least one non-empty group was sent.
	 */
	public void deleteItems(int[] positions)
	{
		final BookmarkSnapshot s = this.getSelectedItems(positions);
		if (((List) s.first).isEmpty() && ((List) s.second).isEmpty())
			return;
		AsyncSingle.call(() -> {
			boolean flag = false;
			int count = 0;
			if (((List) s.first).size() > 0)
			{
				String[] names = new String[((List) s.first).size()];
				int idx = 0;

				for (Iterator iterator = ((List) s.first).iterator(); iterator.hasNext(); ++idx)
				{
					BookmarkEditEvent folder = (BookmarkEditEvent) iterator.next();

					names[idx] = folder.getId();
				}
				this.repository.deleteFolders(names);
				count = 1;
			}
			if (((List) s.second).size() > 0)
			{
				String[] ids = new String[((List) s.second).size()];
				int idx = 0;

				for (Iterator iterator = ((List) s.second).iterator(); iterator.hasNext(); ++idx)
				{
					BookmarkItem item = (BookmarkItem) iterator.next();

					ids[idx] = item.getId();
				}
				this.repository.deleteItems(ids);
				++count;
			}
			if (count > 0)
				flag = true;
			return flag;
		})
			.subscribeOn(AppSchedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.convertTo(LifecycleFlowAdapters.wrapPublisher(this))
			.subscribe((object) -> onItemsDeleted(this, (Boolean) object),
				(object) -> Logger.warn((Throwable) object));
	}

	/**
	 * Writes every folder and bookmark to output and always closes it; a write failure is logged
	 * and reported as count 0, which makes updateTitle clear the title.
	 */
	public void exportTo(OutputStream output, final String title)
	{
		AsyncSingle.call(() -> {
			int count = 0;
			try
			{
				count = StreamCopier.write(output, BookmarkSnapshot.of(this.repository.getAllFolders(), this.repository.getAllItems()));
			}
			catch (Exception e)
			{
				Logger.warn(e);
			}
			finally
			{
				StreamUtils.closeQuietly(output);
			}
			return count;
		})
			.subscribeOn(AppSchedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.convertTo(LifecycleFlowAdapters.wrapPublisher(this))
			.subscribe((object) -> updateTitle(this, title, (Integer) object),
				(object) -> Logger.warn((Throwable) object));
	}

	/**
	 * For each mutable folder row, looks up a value keyed by the row's title in one batched
	 * getItemCounts call and stores it with setIndex. The first pass counts matching rows so both
	 * arrays are sized exactly; the immutable '..' row is skipped.
	 */
	public final void fillItemIds(List items)
	{
		if (items != null && !items.isEmpty())
		{
			int count = 0;
			Iterator iterator = items.iterator();

			while (iterator.hasNext())
			{
				BookmarkData item = (BookmarkData) iterator.next();

				if (!item.isImmutable() && item.isFolder())
					++count;
			}
			if (count != 0)
			{
				String[] names = new String[count];
				int[] orders = new int[count];
				// Arrays are filled from the end, so they hold the folders in reverse list order
				// and the loop stops once slot 0 is filled. Example: folders at positions 1 and 3
				// give orders = [3, 1].
				int index = count;
				int order = items.size();

				// remember key and list position of every folder entry
				for (int idx = 0; idx < order; ++idx)
				{
					BookmarkData item = (BookmarkData) items.get(idx);

					if (!item.isImmutable() && item.isFolder())
					{
						--index;
						names[index] = item.getTitle();
						orders[index] = idx;
						if (index == 0)
							break;
					}
				}
				Map map = this.repository.getItemCounts(names);

				for (int idx = 0; idx < count; ++idx)
				{
					BookmarkData item = (BookmarkData) items.get(orders[idx]);
					// Rows sharing a title receive the same value; a title missing from the map
					// leaves the row's index unchanged.
					Integer val = (Integer) map.get(item.getTitle());

					if (val != null)
						item.setIndex(val);
				}
			}
		}
	}

	public LiveData getItems()
	{
		return this.items;
	}

	public LiveData getTitle()
	{
		return this.title;
	}

	public LiveData getSelectionCount()
	{
		return this.selectionCount;
	}

	public SettableLiveData getCurrentDirectory()
	{
		return this.currentDirectory;
	}

	public int getItemCount()
	{
		return this.itemCount;
	}

	/**
	 * Splits the selected rows into folders and bookmarks, each sorted by stored order rather than
	 * by selection order; a row with neither is ignored. An out-of-range position throws from
	 * List.get. With no positions or no loaded list both halves are the empty list.
	 */
	public final BookmarkSnapshot getSelectedItems(int[] positions)
	{
		List list = (List) this.items.getValue();
		if (positions != null && positions.length != 0 && list != null)
		{
			List<BookmarkEditEvent> folders = new ArrayList<>();
			List<BookmarkItem> items = new ArrayList<>();
			int[] arr = positions;
			int len = positions.length;

			for (int idx = 0; idx < len; ++idx)
			{
				int position = arr[idx];
				BookmarkData item = (BookmarkData) list.get(position);

				if (item.getBookmarkFolder() != null)
					folders.add(item.getBookmarkFolder());
				else if (item.getBookmarkItem() != null)
					items.add(item.getBookmarkItem());
			}
			Collections.sort(folders, (left, right) -> Integer.compare(left.getOrder(), right.getOrder()));
			Collections.sort(items, (left, right) -> Integer.compare(left.getOrder(), right.getOrder()));
			return BookmarkSnapshot.of(folders, items);
		}
		else
		{
			List lhs = Collections.EMPTY_LIST;

			return BookmarkSnapshot.of(lhs, lhs);
		}
	}

	/**
	 * Collects the URLs of bookmarks returned by getItemsIn for each selected folder, then those
	 * of the selected bookmarks, and emits null instead of an empty list. Only scheduling is set
	 * here; the caller subscribes.
	 */
	public SingleTask getSelectedPaths(int[] positions)
	{
		return SingleTask.call(() -> {
			BookmarkSnapshot s = this.getSelectedItems(positions);
			if (((List) s.first).isEmpty() && ((List) s.second).isEmpty())
				return null;
			List items = new ArrayList();
			Iterator iterator = ((List) s.first).iterator();

			while (iterator.hasNext())
			{
				BookmarkEditEvent folder = (BookmarkEditEvent) iterator.next();
				List folderItems = this.repository.getItemsIn(folder.getId());
				Iterator folderIterator = folderItems.iterator();

				while (folderIterator.hasNext())
				{
					BookmarkItem item = (BookmarkItem) folderIterator.next();

					items.add(item.getUrl());
				}
			}
			iterator = ((List) s.second).iterator();
			while (iterator.hasNext())
			{
				BookmarkItem item = (BookmarkItem) iterator.next();
				items.add(item.getUrl());
			}
			return items.isEmpty() ? null : items;
		}).subscribeOn(AppSchedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}

	public int getSortMode()
	{
		return this.sortMode.getSortMode();
	}

	/**
	 * Maps the bookmarks in the folder whose id is title to their URLs, emitting null when there
	 * are none.
	 */
	public SingleTask getFilesIn(final String title)
	{
		return SingleTask.call(() -> {
			List items = this.repository.getItemsIn(title);
			Iterator iterator;

			if (items != null && !items.isEmpty())
			{
				List paths = new ArrayList();

				iterator = items.iterator();
				while (iterator.hasNext())
				{
					BookmarkItem item = (BookmarkItem) iterator.next();
					paths.add(item.getUrl());
				}
				return paths.isEmpty() ? null : paths;
			}
			else
				return null;
		}).subscribeOn(AppSchedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}

	public int getDisplayMode()
	{
		return this.settings.getDisplayMode();
	}

	/**
	 * Reads a snapshot from input and hands it to the repository, always closing the stream; a
	 * read or import failure is logged and yields 0, so nothing is refreshed but selectionCount
	 * still fires with 0.
	 */
	public void importFrom(InputStream input)
	{
		AsyncSingle.call(() -> {
			try
			{
				BookmarkSnapshot s = StreamCopier.read(input);
				return this.repository.importAll(s);
			}
			catch (Exception e)
			{
				Logger.warn(e);
			}
			finally
			{
				StreamUtils.closeQuietly(input);
			}
			return 0;
		})
			.subscribeOn(AppSchedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.convertTo(LifecycleFlowAdapters.wrapPublisher(this))
			.subscribe((object) -> onItemsImported(this, (Integer) object),
				(object) -> Logger.error((Throwable) object));
	}

	public void incrementRequestId()
	{
		++this.requestId;
	}

	public LiveData getEmptyState()
	{
		return this.emptyState;
	}

	/**
	 * Out-of-range indices and an unloaded list count as disabled, as does the '..' row that
	 * loadDirectory marks immutable.
	 */
	public boolean isItemDisabled(int index)
	{
		List list = (List) this.items.getValue();
		if (list == null || index < 0 || index >= list.size())
			return true;
		return ((BookmarkData) list.get(index)).isImmutable();
	}

	/**
	 * Leaves search mode and shows the folder in currentDirectory at once, then loads its contents
	 * on io. Example: if the folder was deleted, getFolder returns null, root is loaded instead,
	 * and onDirectoryLoaded switches currentDirectory to root.
	 */
	public void loadDirectory(BookmarkEditEvent folder)
	{
		this.searchText = null;
		if (folder == null)
			folder = BookmarkEditEvent.root();
		if (!Objects.equals(this.currentDirectory.getValue(), folder))
			this.currentDirectory.setValue(folder);
		// Captured before going async; a later load, search or incrementRequestId makes this
		// result stale and it is discarded.
		final long localId = ++this.requestId;
		final BookmarkEditEvent finalDirectory = folder;
		final int[] folderCount = new int[1];
		AsyncSingle.call(() -> {
			BookmarkEditEvent currentFolder = this.repository.getFolder(finalDirectory.getId());
			if (currentFolder == null)
				currentFolder = BookmarkEditEvent.root();
			String currentPath = currentFolder.getId();
			List items = new ArrayList();
			// outside the root, the first entry leads back to the parent folder
			if (!BookmarkEditEvent.isRoot(currentPath))
			{
				BookmarkEditEvent parentFolder = BookmarkEditEvent.copyOf(this.repository.getFolder(currentFolder.getParentId()));
				if (parentFolder == null)
					parentFolder = BookmarkEditEvent.create("", null);
				// The parent row is retitled '..' and marked immutable so fillItemIds skips it and
				// isItemDisabled reports it; a missing parent is replaced by a placeholder from
				// create.
				parentFolder.setTitle("..");
				BookmarkData parentItem = new BookmarkData(parentFolder);
				parentItem.setImmutable(true);
				items.add(parentItem);
			}
			Iterator iterator = this.repository.getSubfolders(currentPath).iterator();
			while (iterator.hasNext())
			{
				BookmarkEditEvent child = (BookmarkEditEvent) iterator.next();
				items.add(new BookmarkData(child));
			}
			// Values are filled and the row count taken after the folders are added but before the
			// bookmarks, so itemCount counts only the leading non-bookmark rows.
			this.fillItemIds(items);
			folderCount[0] = items.size();
			iterator = this.repository.getItemsIn(currentPath).iterator();
			while (iterator.hasNext())
			{
				BookmarkItem bookmark = (BookmarkItem) iterator.next();
				items.add(new BookmarkData(bookmark));
			}
			return BookmarkSnapshot.of(currentFolder, items);
		})
			.subscribeOn(AppSchedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.filter((snapshot) -> isCurrentPair(this, localId, (BookmarkSnapshot) snapshot))
			.convertTo(LifecycleFlowAdapters.wrapPublisher(this))
			.subscribe((snapshot) -> {
				this.itemCount = folderCount[0];
				onDirectoryLoaded(this, (BookmarkSnapshot) snapshot);
			},
				(object) -> Logger.error((Throwable) object));
	}

	/**
	 * Resolves the folder by id first; onPathInfoLoaded then calls loadDirectory, which takes
	 * another requestId, so this id only guards the lookup. An unknown path loads root.
	 */
	public void loadPathInfo(final String path)
	{
		final long localId = ++this.requestId;
		AsyncSingle.call(() -> OptionalValue.ofNullable(this.repository.getFolder(path)))
			.subscribeOn(AppSchedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.filter((optional) -> isCurrentPathInfo(this, localId, (OptionalValue) optional))
			.convertTo(LifecycleFlowAdapters.wrapPublisher(this))
			.subscribe((optional) -> onPathInfoLoaded(this, (OptionalValue) optional),
				(object) -> Logger.warn((Throwable) object));
	}

	/**
	 * Persists the order after a drag already applied to items by moveItem: mode 2 ignores drags,
	 * mode 1 numbers rows descending, other modes ascending from 1. Only one section is
	 * renumbered: bookmarks when from is at or past itemCount, otherwise folders.
	 */
	public void updateOrder(int from, int to)
	{
		int mode = this.getSortMode();
		List list = (List) this.items.getValue();
		if (from == to)
			return;
		if (mode == 2)
			return;
		if (list == null || list.isEmpty())
			return;
		boolean asModified = mode == 1;
		int count = this.getItemCount();
		List items;
		int size;

		if (from >= count)
		{
			items = new ArrayList();
			size = list.size();
			for (int idx = count; idx < size; ++idx)
			{
				BookmarkData item = (BookmarkData) list.get(idx);
				BookmarkItem bookmark = item.getBookmarkItem();

				if (bookmark != null)
				{
					// Example with count 3 and 5 rows: bookmarks at 3 and 4 get 2 and 1 in mode 1,
					// and 1 and 2 otherwise.
					bookmark.setOrder(asModified ? size - idx : idx - count + 1);
					items.add(bookmark);
				}
			}

			// Writes go to a background executor; items is not reloaded because it already shows
			// the new order.
			BackgroundExecutor2.execute(() -> this.repository.updateItems(items));
		}
		else
		{
			items = new ArrayList();
			// Outside root, row 0 is the '..' row, so folder numbering starts at index 1.
			int fromIdx = !BookmarkEditEvent.isRoot(this.getCurrentPathName()) ? 1 : 0;

			for (size = fromIdx; size < count; ++size)
			{
				BookmarkData item = (BookmarkData) list.get(size);
				BookmarkEditEvent folder = item.getBookmarkFolder();

				if (folder != null)
				{
					// Example outside root with count 3: folders at 1 and 2 get 3 and 2 in mode 1,
					// and 1 and 2 otherwise.
					folder.setOrder(asModified ? count - size + fromIdx : size - fromIdx + 1);
					items.add(folder);
				}
			}
			BackgroundExecutor2.execute(() -> this.repository.updateFolders(items));
		}
	}

	/**
	 * Moves the row within the held list without setting a new value, so observers are not
	 * notified; updateOrder persists the change.
	 */
	public void moveItem(int from, int to)
	{
		List list = (List) this.items.getValue();
		if (list == null)
			return;
		BookmarkData item = (BookmarkData) list.remove(from);

		list.add(to, item);
	}

	/**
	 * Moves the selected bookmarks and folders into folder, appending them after the target's
	 * highest order and giving them consecutive updatedAt seconds ending at the current second, so
	 * they keep their relative order.
	 */
	public void pasteItems(int[] positions, final String folder)
	{
		final BookmarkSnapshot s = this.getSelectedItems(positions);
		if (((List) s.first).isEmpty() && ((List) s.second).isEmpty())
			return;
		AsyncSingle.call(() -> {
			boolean flag = false;
			int count = 0;
			int order;
			long time;
			Iterator iterator;
			if (((List) s.second).size() > 0)
			{
				order = this.repository.getMaxItemOrder(folder);
				time = System.currentTimeMillis() / 1000L;
				// Example: 3 bookmarks at time T get updatedAt T-2, T-1 and T, and orders max+1 to
				// max+3.
				time -= ((List) s.second).size();
				iterator = ((List) s.second).iterator();
				while (iterator.hasNext())
				{
					BookmarkItem item = (BookmarkItem) iterator.next();

					item.setFolderId(folder);
					++order;
					item.setOrder(order);
					time++;
					item.setUpdatedAt(time);
				}
				this.repository.updateItems((List) s.second);
				count = 1;
			}
			if (((List) s.first).size() > 0)
			{
				// the target folder and all of its ancestors
				Set parents = new HashSet();
				String currentId = folder;

				// The walk ends when getFolder returns null or a folder has no parent.
				while (currentId != null)
				{
					parents.add(currentId);
					BookmarkEditEvent currentFolder = this.repository.getFolder(currentId);

					currentId = currentFolder == null ? null : currentFolder.getParentId();
				}
				// a folder cannot be moved into itself or one of its descendants
				for (int idx = ((List) s.first).size() - 1; idx >= 0; --idx)
				{
					// Iterates backwards so removing by index does not skip the next element.
					BookmarkEditEvent candidate = (BookmarkEditEvent) ((List) s.first).get(idx);

					if (candidate != null && parents.contains(candidate.getId()))
						((List) s.first).remove(idx);
				}
				if (((List) s.first).size() > 0)
				{
					order = this.repository.getMaxFolderOrder(folder);
					time = System.currentTimeMillis() / 1000L;
					time -= ((List) s.first).size();
					iterator = ((List) s.first).iterator();
					while (iterator.hasNext())
					{
						BookmarkEditEvent item = (BookmarkEditEvent) iterator.next();
						item.setParentId(folder);
						++order;
						item.setOrder(order);
						time++;
						item.setUpdatedAt(time);
					}
					this.repository.updateFolders((List) s.first);
					++count;
				}
			}
			if (count > 0)
				flag = true;
			return flag;
		})
			.subscribeOn(AppSchedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.convertTo(LifecycleFlowAdapters.wrapPublisher(this))
			.subscribe((object) -> onItemsPasted(this, (Boolean) object),
				(object) -> Logger.warn((Throwable) object));
	}

	/**
	 * Search mode wins: a non-empty searchText re-runs the search in currentDirectory.
	 */
	public void refresh()
	{
		if (this.searchText != null && !this.searchText.isEmpty())
			this.search(this.searchText);
		else
			this.loadDirectory(this.getCurrentItemOrRoot());
	}

	public BookmarkEditEvent getCurrentItemOrRoot()
	{
		BookmarkEditEvent folder = (BookmarkEditEvent) this.currentDirectory.getValue();

		return folder == null ? BookmarkEditEvent.root() : folder;
	}

	public String getCurrentPathName()
	{
		return this.getCurrentItemOrRoot().getId();
	}

	/**
	 * Passes the current folder, possibly null, which searchInDirectory maps to root.
	 */
	public void search(String query)
	{
		this.searchInDirectory(query, (BookmarkEditEvent) this.currentDirectory.getValue());
	}

	/**
	 * A null or blank query falls back to loadDirectory, which also clears searchText; otherwise
	 * the trimmed text is remembered for refresh.
	 */
	public void searchInDirectory(String query, BookmarkEditEvent folder)
	{
		String trimmed;

		if (query != null)
		{
			trimmed = query.trim();
			if (!trimmed.isEmpty())
			{
				String text = trimmed;

				this.searchText = trimmed;
				final long localId = ++this.requestId;
				if (folder == null)
					folder = BookmarkEditEvent.root();
				// Compares by reference, unlike loadDirectory's areEqual, so an equal but distinct
				// folder object is still set.
				if (folder != this.currentDirectory.getValue())
					this.currentDirectory.setValue(folder);
				final String id = folder.getId();

				// Folders matching under id come first, then bookmarks; itemCount is taken in
				// between as in loadDirectory, and no '..' row is added.
				final int[] folderCount = new int[1];
				AsyncSingle.call(() -> {
					List items = new ArrayList();
					Iterator iterator = this.repository.searchFolders(text, id, 0).iterator();
					while (iterator.hasNext())
					{
						BookmarkEditEvent match = (BookmarkEditEvent) iterator.next();
						items.add(new BookmarkData(match));
					}
					this.fillItemIds(items);
					folderCount[0] = items.size();
					iterator = this.repository.searchItems(text, id, 0).iterator();
					while (iterator.hasNext())
					{
						BookmarkItem item = (BookmarkItem) iterator.next();
						items.add(new BookmarkData(item));
					}
					return items;
				})
					.subscribeOn(AppSchedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.filter((list) -> isCurrentList(this, localId, (List) list))
					.convertTo(LifecycleFlowAdapters.wrapPublisher(this))
					.subscribe((list) -> {
						this.itemCount = folderCount[0];
						onListLoaded(this, (List) list);
					},
						(object) -> Logger.warn((Throwable) object));
				return;
			}
		}
		this.loadDirectory(folder);
	}

	/**
	 * Resolves the path to a folder first; an unknown path searches from root.
	 */
	public void searchInPath(final String query, final String path)
	{
		final long localId = ++this.requestId;
		AsyncSingle.call(() -> OptionalValue.ofNullable(this.repository.getFolder(path)))
			.subscribeOn(AppSchedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.filter((optional) -> isCurrentSearchPath(this, localId, (OptionalValue) optional))
			.convertTo(LifecycleFlowAdapters.wrapPublisher(this))
			.subscribe((optional) -> onSearchPathLoaded(this, query, (OptionalValue) optional),
				(object) -> Logger.warn((Throwable) object));
	}

	/**
	 * An unchanged mode does nothing; otherwise it is stored in the comparator and in settings,
	 * then the list is reloaded so it is sorted again.
	 */
	public void setSortMode(int mode)
	{
		if (this.sortMode.getSortMode() == mode)
			return;
		this.sortMode.setSortMode(mode);
		this.settings.setSortMode(mode);
		this.refresh();
	}

	public void setDisplayMode(int mode)
	{
		this.settings.setDisplayMode(mode);
	}
}
