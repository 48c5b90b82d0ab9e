package app.script3;

import androidx.lifecycle.ViewModel;

import userscripts.UserScriptManager;

/**
 * The script detail screen's model, made by the app component's view model factory
 * (ScriptViewModelProvider) over the user scripts.
 */
public class ScriptViewModel extends ViewModel {
    public final UserScriptManager scripts;

    public ScriptViewModel(UserScriptManager scripts) {
        this.scripts = scripts;
    }
}
