/*
 * Keeps includes in group 1 and excludes in group 0 of a UrlIndex.
 */
package app.urlstore;

import java.util.List;

public class UrlPartition extends UrlIndex {

	/**
	 * addAll normalizes each list in place and stores the caller's list itself as the group when
	 * that group is empty.
	 */
	public UrlPartition(List includes, List excludes) {
		addAll(includes, 1);
		addAll(excludes, 0);
	}

	public List getGroupOne() {
		return getGroup(1);
	}

	public List getGroupZero(){
		return getGroup(0);
	}

	public boolean addUrl(String url, boolean isDynamic) {
		return add(url, isDynamic? 0: 1);
	}


	public boolean removeUrl(String url, boolean isDynamic) {
		return findGroup(url, isDynamic? 0: 1)==0;
	}
	
}
