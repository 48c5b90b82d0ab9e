package userscripts;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import autodispose2.SingleSubscribeProxy;

import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import app.fragment.BaseListFragment;
import app.lifecycle.LifecycleProvider;
import app.resources.ids.ResourceIds;
import io.reactivex.rxjava3.core.Single;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.script.SyncManager;
import app.script2.Script;
import app.script2.ScriptMeta;
import app.util.ToolbarTitle;
import app.util.ViewStyles;
import builder.ViewBuilder;
import logging.Logger;
import mark.via.browser.SharedHolder;
import net.UrlUtils;
import ui.TextViewUtils;
import ui.ThemeDrawables;

/**
 * The code of one user script in a text field (also named AddScriptFragment). The "id" argument
 * names a stored script; -1 starts a new one from a header template, matching the "url"
 * argument's host when one is given. Save parses the header, stores the script (update or new)
 * and posts its id under "script_result_v2" before going back.
 */
public class ScriptEditorFragment extends BaseListFragment {
    public EditText codeEdit;
    public int scriptId = -1;
    public String pageUrl;
    public String originalCode = "";

    public static Bundle newArguments(int scriptId) {
        Bundle args = new Bundle();
        args.putInt("id", scriptId);
        return args;
    }

    public static Bundle newInstance(int scriptId) {
        return newArguments(scriptId);
    }

    /** A new script for the page at this URL. */
    public static Bundle argsWithUrl(String url) {
        Bundle args = newArguments(-1);
        args.putString("url", url);
        return args;
    }

    /** The header of a new script, run on the page's host (every page without one). */
    public static String template(String url) {
        String host = url == null ? null : android.net.Uri.parse(url).getHost();
        String match = host == null || host.isEmpty() ? "*://*/*" : UrlUtils.toPattern(host, null, null);
        return "// ==UserScript==\n// @name        New script\n// @match       " + match
                + "\n// ==/UserScript==\n\n";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            scriptId = getArguments().getInt("id", -1);
            pageUrl = getArguments().getString("url");
        }
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitle(titleBar, getString(scriptId > 0 ? ResourceIds.EDIT : ResourceIds.add));
        titleBar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateId(), 0, null, getString(ResourceIds.save)), v -> save());
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        codeEdit = (EditText) new ViewBuilder(new EditText(requireContext()), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .setPaddingHorizontal(ViewUtils.dpToPx(requireContext(), 12.0f))
                .configure(v -> {
                    EditText edit = (EditText) v;
                    edit.setGravity(Gravity.TOP | Gravity.START);
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    edit.setHorizontallyScrolling(false);
                    edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(requireContext()));
                    TextViewUtils.applyDefaultTypeface(edit);
                })
                .build();
        setPendingAction(() -> ViewStyles.applyEditTextStyle(codeEdit));
        return codeEdit;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SyncManager dao = SharedHolder.getSettings().getScriptDao();
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
                    String code = scriptId > 0 ? dao.getStatusName(scriptId) : null;
                    return code == null ? template(pageUrl) : code;
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.from(getViewLifecycleOwner())))
                .subscribe(code -> {
                    originalCode = (String) code;
                    codeEdit.setText(originalCode);
                }, error -> Logger.error((Throwable) error));
    }

    @Override
    public boolean canHandleBack() {
        return codeEdit == null || originalCode.equals(codeEdit.getText().toString());
    }

    public final void save() {
        final String code = codeEdit.getText().toString();
        final SyncManager dao = SharedHolder.getSettings().getScriptDao();
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
                    ScriptMeta old = scriptId > 0 ? dao.getEntryById(scriptId) : null;
                    Script script = Script.create(code, old == null ? null : old.getDownloadUrl());
                    if (script == null) return 0;
                    if (old != null) {
                        script.setEnabled(old.isEnabled());
                        return dao.updateConfig(scriptId, script) ? scriptId : 0;
                    }
                    return dao.getSyncFlags(script);
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.from(getViewLifecycleOwner())))
                .subscribe(result -> {
                    int id = (Integer) result;
                    if (id <= 0) {
                        UiUtils.showMessageRes(requireContext(), ResourceIds.script_parse_failed);
                        return;
                    }
                    originalCode = code;
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    getParentFragmentManager().setFragmentResult("script_result_v2", bundle);
                    goBack();
                }, error -> Logger.error((Throwable) error));
    }
}
