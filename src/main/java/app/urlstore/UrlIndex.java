package app.urlstore;

import android.util.SparseArray;

import app.ui2.PackageNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class UrlIndex {

	/**
	 * Maps a group id to a list of normalized URL strings.
	 */
	public final SparseArray groups;
	public UrlIndex() {
		this.groups = new SparseArray();
	}
	
	/**
	 * Adds a URL to a specific group.
	 * If the URL exists in another group, it will be moved to the new group.
	 *
	 * @param url   The URL to add.
	 * @param group The group ID to add the URL to.
	 */
	public boolean add(String url, int group) {
		// Input is normalized first so lookups match: " Example.COM " is stored as "example.com".
		String normalizedUrl = UrlNormalizer.normalize(url);
		if (normalizedUrl == null || normalizedUrl.isEmpty()) {
			return false;
		}

		// Check if the URL exists in another group and remove it
		int size = groups.size();
		// Only other groups are purged; the target group keeps one copy of the URL.
		for (int i = 0; i < size; i++) {
			int key = groups.keyAt(i);
			if (key != group) {
				List list = (List) groups.get(key);
				if (list != null) {
					list.remove(normalizedUrl);
				}
			}
		}

		// Add to the target group
		List list = (List) groups.get(group);
		if (list == null) {
			list = new ArrayList();
			groups.put(group, list);
		}
		if (!list.contains(normalizedUrl)) {
			list.add(normalizedUrl);
		}
		// Every insert re-sorts the whole group.
		sortList(list);
		return true;
	}

	/**
	 * Adds a list of URLs to a specific group.
	 * Merges the list into the existing group; returns false if nothing new was added.
	 *
	 * @param urls  The list of URLs to add.
	 * @param group The group ID to add the URLs to.
	 */
	public boolean addAll(List urls, int group) {
		if (urls == null || urls.isEmpty()) {
			return false;
		}

		// Normalize all URLs in the list
		int size = urls.size();
		// Normalizes the caller's list in place; null or empty entries become null.
		for (int i = 0; i < size; i++) {
			urls.set(i, UrlNormalizer.normalize((String) urls.get(i)));
		}

		List currentList = (List) groups.get(group);
		if (currentList == null ||currentList.isEmpty()) {
			sortList(urls);
			// When the group is empty, the caller's list itself becomes the group's storage.
			groups.put(group, urls);
			return true;
		}

		// Merging drops duplicates through the set; the result is re-sorted because set order is
		// arbitrary.
		HashSet set = new HashSet(currentList);
		set.addAll(urls);
		if (set.size() == currentList.size())
			return false;
		List mergedList = new ArrayList(set);
		sortList(mergedList);
		groups.put(group, mergedList);
		return true;
	}

	/**
	 * Normalizes a URL with {@link UrlNormalizer}.
	 */
	public final String normalize(String url) {
		return UrlNormalizer.normalize(url);
	}

	/**
	 * Finds the group ID for a given URL.
	 *
	 * @param url        The URL to find the group for.
	 * @param defaultval The value to return if the URL is not found.
	 * @return The group ID, or defaultval if not found.
	 */
	public int findGroup(String url, int defaultval) {
		String normalizedUrl = UrlNormalizer.normalize(url);
		if (normalizedUrl == null || normalizedUrl.isEmpty()) {
			return defaultval;
		}

		int size = groups.size();
		// SparseArray iterates keys in ascending order, so a URL present in several groups reports
		// the lowest group id.
		for (int i = 0; i < size; i++) {
			int key = groups.keyAt(i);
			List list = (List) groups.get(key);
			if (list != null && list.contains(normalizedUrl)) {
				return key;
			}
		}
		return defaultval;
	}

	/**
	 * Returns the list of URLs in the specified group, or an empty list.
	 */
	public List getGroup(int groupId) {
		// Returns the live list, so changes to it change the index; the empty fallback is
		// immutable.
		List list = (List) groups.get(groupId);
		if (list == null) {
			return Collections.emptyList();
		}
		return list;
	}

	/**
	 * Removes a URL from the index if it exists.
	 *
	 * @param url The URL to remove.
	 * @return true if the URL was found and removed, false otherwise.
	 */
	public boolean remove(String url) {
		String normalizedUrl = UrlNormalizer.normalize(UrlNormalizer.normalize(url));
		if (normalizedUrl == null || normalizedUrl.isEmpty()) {
			return false;
		}

		boolean removed = false;
		int size = groups.size();
		// Removes the URL from every group, not just the first match.
		for (int i = 0; i < size; i++) {
			int key = groups.keyAt(i);
			List list = (List) groups.get(key);
			if (list != null) {
				if (list.remove(normalizedUrl)) {
					removed = true;
				}
			}
		}
		return removed;
	}

	/**
	 * Sorts a list of URLs using PackageNameComparator.
	 */
	public final void sortList(List<String> list) {
		Collections.sort(list, new PackageNameComparator());
	}


	
}
