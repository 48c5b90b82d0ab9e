/*
 * Saves, deletes and resets saved URL entries. Saves and deletes hand the repository write to
 * ThreadUtils.execute, where any exception is dropped, and then set the shared pending flag on the
 * calling thread. A reset first shows a confirmation dialog, and clearing only happens in its
 * click handler.
 */
package app.actions;

import android.content.Context;
import android.text.TextUtils;

import app.di.AppAccessor;

import app.storage.DarkModeFlags;

import app.resources.ids.ResourceIds;

import app.util.ThreadUtils;
import app.util.ClearHelper;

import com.valmeno.support.utils.UiUtils;

/**
 * UI actions for saved URL entries.
 */
public abstract class UrlActions {

	public static void saveUrlEntry(Context context, String url, String title) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
			return;
		}
		// URLs with the file, view-source or about scheme are never stored; for example
		// "about:blank" returns here, and the pending flag is left untouched.
		if (url.startsWith("file://") || url.startsWith("view-source:") || url.startsWith("about:")) {
			return;
		}
		ThreadUtils.execute(() -> {
			try {
				AppAccessor.getRepository().saveEntry(url, title);
			} catch (Exception ignored) {
			}
		});
		DarkModeFlags.getInstance().setPending(true);
	}

	public static void confirmReset(Context context, final Runnable callback) {
		UiUtils.showConfirmDialogRes(context,
				ResourceIds.confirmResetTitle,
				ResourceIds.confirmResetMessage,
				(dialog, which) -> {
					// Clearing, flagging and the callback all run inside the dialog handler, so
					// nothing happens unless the user confirms.
					ClearHelper.clearAll(context);
					DarkModeFlags.getInstance().setPending(true);
					if (callback != null) {
						callback.run();
					}
				});
	}

	public static void removeEntry(Context context, String url) {
		// A null or empty URL returns early, so no delete is scheduled and no flag changes.
		if (url == null || url.isEmpty()) {
			return;
		}
		ThreadUtils.execute(() -> {
			try {
				AppAccessor.getRepository().deleteEntry(url);
			} catch (Exception ignored) {
			}
		});
		DarkModeFlags.getInstance().setPending(true);
	}
}
