package unnamed;

import java.util.List;

/**
 * Contract for reading stored profiles, tracking the current one, registering change listeners and
 * checking URLs against allow and block rules. Profiles are exposed as DownloadTask values and can
 * be looked up by key.
 */
public interface ProfileRepository {

	List getEntries();

	boolean hasSession();

	DownloadTask getCurrentProfile();

	void addListener(ProfileListener listener);

	DownloadTask findProfile(String key);

	String getProfileKey(DownloadTask profile);

	TaskStorage getSettingsState();

	void removeListener(ProfileListener listener);

	boolean isAllowed(String url);

	boolean isBlocked(String url);
}
