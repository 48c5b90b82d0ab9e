/*
 * Removes a user script through the repository, marks scripts as pending in the shared flags
 * object, then runs the callback if one was given.
 */
package app.actions;

import android.content.Context;

import app.di.AppAccessor;

import app.storage.DarkModeFlags;

/**
 * UI actions for user script operations.
 */
public abstract class ScriptActions {

	public static void removeScript(Context context, final String scriptId, final Runnable callback) {
		AppAccessor.getRepository().removeScript(scriptId);
		DarkModeFlags.getInstance().setScriptsPending(true);
		if (callback != null) {
			callback.run();
		}
	}
}
