/*
 * Dialog that collects a username and password for the url from newInstance and hands them to the
 * parent fragment manager when dismissed. On view creation it looks up stored passes for that url
 * off the main thread and shows matches as a horizontal suggestion row. A pass picked from the row
 * or from SiteSearchFragment goes through BiometricAuthenticator, and EntryLoadCallback then fills
 * the fields. Confirm copies the fields into username and password, while cancel clears them.
 */
package mark.via.browser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.InputType;

import com.drakeet.multitype.MultiTypeAdapter;

import app.auth.Authenticator;
import app.auth.BiometricAuthenticator;

import app.ui6.ViewDebouncedClickListener;

import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.SpacingItemDecoration;

import contract.Optional;

import app.di.AppAccessor;

import app.ui2.BaseDialogFragment;

import app.util.ViewStyles;

import java.util.Collections;
import java.util.List;

import logging.Logger;

import app.pass.Pass;
import app.pass.PassService;

import app.account.SiteSearchFragment;

import io.reactivex.rxjava3.core.Single;

import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.ResourceIds;

import app.lifecycle.LifecycleProvider;

import ui.TextViewUtils;

import app.bookmarks2.UrlHelper;

public class LoginDialogFragment extends BaseDialogFragment {
    public EditText passwordInput;
    /**
     * Shows the authentication prompt; stored credentials reach the fields only after it succeeds.
     */
    public final Authenticator presenter = new BiometricAuthenticator(this);
    public ImageView pickButton;
    public MultiTypeAdapter adapter;
    /**
     * Set on confirm and nulled on cancel; onDismiss writes only the non-null values.
     */
    public String password;
    /**
     * Read from the arguments in onViewCreated, before the lookup that needs it; may be null.
     */
    public String url;
    public String username;
    public EditText usernameInput;
    public RecyclerView suggestionList;

    /**
     * An empty store, or a null match list, gives an absent Optional, which hides both the
     * suggestions and the picker button. A store with no matches hides only the suggestions, so
     * the picker stays usable.
     */
    private void loadCredentialsForUrl() {
        Single.fromCallable(() -> {
            PassService store = AppAccessor.getPassStore();
            return Optional.ofNullable(!store.isEmpty() ? store.findMatches(url) : null);
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.from(getViewLifecycleOwner())).subscribe(optPasses -> {
            if (!optPasses.isPresent()) {
                suggestionList.setVisibility(View.GONE);
                pickButton.setVisibility(View.GONE);
                return;
            }
            List passes = (List) optPasses.get();
            if (passes == null || passes.isEmpty()) {
                suggestionList.setVisibility(View.GONE);
                return;
            } else {
                adapter.setItems(passes);
                adapter.notifyDataSetChanged();
                suggestionList.setVisibility(View.VISIBLE);
            }
        }, Logger::error);
    }

    /**
     * url may be null. onViewCreated reads it back with null as the default.
     */
    public static LoginDialogFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.loginDialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        usernameInput = view.findViewById(IdRes.username);
        // setAutofillHints exists only from API 26 (O), hence the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            usernameInput.setAutofillHints("username");
        }
        passwordInput = view.findViewById(IdRes.password);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            passwordInput.setAutofillHints("password");
        }
        // Text password input without suggestions.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ViewUtils.addPasswordToggle(passwordInput);
        pickButton = view.findViewById(IdRes.pickPassword);
        pickButton.setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view2) {
                LoginDialogFragment.this.showPasswordPicker();
            }
        });
        suggestionList = view.findViewById(IdRes.suggestions);
        suggestionList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        suggestionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        suggestionList.addItemDecoration(new SpacingItemDecoration(ViewUtils.dpToPx(getContext(), 6.0f), ViewUtils.dpToPx(getContext(), 4.0f)));
        ViewStyles.disableOverScrollGlow(suggestionList);
        // Starts with no items; loadCredentialsForUrl sets the matches once they load.
        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        SuggestionAdapter binder = new SuggestionAdapter(this);
        binder.setOnItemClickListener((anchor, position, entry) -> {
            fillEntry((Pass) entry);
        });
        adapter.register(Pass.class, binder);
        suggestionList.setAdapter(adapter);
        view.findViewById(IdRes.cancel).setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view2) {
                // Clearing both makes onDismiss send a result with neither key.
                username = null;
                password = null;
                dismiss();
            }
        });
        view.findViewById(IdRes.confirm).setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view2) {
                collectCredentials();
            }
        });
        TextViewUtils.applyFontToViews(view);
        url = getArguments() != null ? getArguments().getString("url", null) : null;
        loadCredentialsForUrl();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back cancels the dialog but outside taps do not; a cancel still goes through onDismiss.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A result is sent on every dismissal under the key "url", possibly with no entries.
        Bundle result = new Bundle();
        if (username != null) {
            result.putString("username", username);
        }
        if (password != null) {
            result.putString("password", password);
        }
        getParentFragmentManager().setFragmentResult("url", result);
        super.onDismiss(dialog);
    }

    /**
     * Null entries are ignored; otherwise filling waits for authentication to succeed.
     */
    public final void fillEntry(Pass entry) {
        if (entry == null) {
            return;
        }
        presenter.authenticate(getString(ResourceIds.authTitle), getString(ResourceIds.authSubtitle), new EntryLoadCallback(this, requireContext(), entry));
    }

    public final void showPasswordPicker() {
        // The listener removes itself after the first result, so each opening of the picker
        // registers it again; a null from getRaw is ignored by fillEntry.
        getParentFragmentManager().setFragmentResultListener("passresult", this, (rk, r) -> {
            String id = r.getString("id");
            if (id != null) {
                Pass entry = AppAccessor.getPassStore().getRaw(id);
                fillEntry(entry);
            }
            getParentFragmentManager().clearFragmentResultListener("passresult");
        });
        // The picker is opened with the authority part of the url.
        SiteSearchFragment pf = SiteSearchFragment.newInstance(UrlHelper.INSTANCE.getAuthority(url));
        pf.show(getParentFragmentManager(), SiteSearchFragment.class.getSimpleName());
    }

    public final void collectCredentials() {
        // Both values become non-null strings, so confirming sends both keys, empty ones included.
        username = StringUtils.nullToEmpty(usernameInput.getText().toString());
        password = StringUtils.nullToEmpty(passwordInput.getText().toString());
        dismiss();
    }
}
