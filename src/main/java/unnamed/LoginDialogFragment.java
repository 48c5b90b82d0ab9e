/*
 * Dialog that collects a username and password for a URL passed in its arguments. It loads stored
 * entries for that URL in the background and shows them as horizontal chips; an account picker
 * offers more. Choosing an entry hands a CredentialLoader to requestHelper together with two
 * prompt strings, and that loader fills the fields. Saving stores the normalized inputs and
 * cancelling clears them. Either way, onDismiss publishes whatever is set under the key "url".
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import logging.Logger;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.drakeet.multitype.MultiTypeAdapter;

public class LoginDialogFragment extends AdaptiveDialogFragment {
    /**
     * Stores the URL under the key "url", which onViewCreated reads back through getArguments().
     */
    public static LoginDialogFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter starts empty and loadAccount fills it.
     */
    public MultiTypeAdapter suggestionAdapter;
    /**
     * The values published on dismiss. null means the key is left out of the result bundle.
     */
    public String username;
    public String password;
    public String url;
    /**
     * Created with the fragment itself. fillCredentials routes every chosen entry through it.
     */
    public final ResultCallback3 requestHelper = new BiometricAuthHelper(this);
    public EditText usernameField;
    public EditText passwordField;
    public RecyclerView suggestionList;
    public ImageView accountPickerIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds6.loginDialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        usernameField = view.findViewById(ResourceIds4.usernameInput);
        // setAutofillHints exists only from API 26 (O), hence the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            usernameField.setAutofillHints(View.AUTOFILL_HINT_USERNAME);
        }
        passwordField = view.findViewById(ResourceIds4.passwordInput);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            passwordField.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
        }
        // Masks the password and turns off keyboard suggestions for it.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        ViewUtils.addPasswordToggle(passwordField);
        accountPickerIcon = view.findViewById(ResourceIds4.accountPickerButton);
        accountPickerIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClicked(View view) {
                openAccountPicker(LoginDialogFragment.this);
            }
        });

        suggestionList = view.findViewById(ResourceIds4.suggestionList);
        suggestionList.setItemAnimator(new DefaultItemAnimator());
        suggestionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        suggestionList.addItemDecoration(new SpaceItemDecoration(ViewUtils.dpToPx(getContext(), 6f), ViewUtils.dpToPx(getContext(), 4f)));
        ViewStyles.disableOverscroll(suggestionList);
        // Chips render PassEntry items through SuggestionAdapter, and a tap fills in that entry.
        suggestionAdapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        ClickableAdapter clickableAdapter = new SuggestionAdapter(this);
        clickableAdapter.setClickListener(new ClickListener2() {
            @Override
            public final void onClicked(View view, int i, Object obj) {
                fillCredentials((PassEntry) obj);
            }
        });
        suggestionAdapter.register(PassEntry.class, clickableAdapter);
        suggestionList.setAdapter(suggestionAdapter);
        // Clearing both values first makes onDismiss publish an empty bundle for a cancel.
        view.findViewById(ResourceIds4.cancelButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClicked(View view) {
                setUsername(LoginDialogFragment.this, null);
                setPassword(LoginDialogFragment.this, null);
                dismiss();
            }
        });

        view.findViewById(ResourceIds4.saveButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClicked(View view) {
                onSubmitClicked(LoginDialogFragment.this);
            }
        });

        TextViewUtils.applyTypefaceRecursively(view);
        // The URL is read before loadAccount, whose background query uses it.
        Bundle args = getArguments();
        this.url = args != null ? args.getString("url", null) : null;

        loadAccount();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        // Back still cancels, but a touch outside is ignored so typed credentials are not lost.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on every dismissal path, including cancel, so the listener under "url" always gets
        // a bundle.
        Bundle result = new Bundle();
        if (username != null) {
            result.putString("username", username);
        }
        if (password != null) {
            result.putString("password", password);
        }
        getParentFragmentManager().setFragmentResult("url", result);
        super.onDismiss(dialogInterface);
    }

    public final void saveInputsAndClose() {
        // Both inputs are normalized before being stored for onDismiss.
        username = StringUtils.normalizeInput(usernameField.getText().toString());
        password = StringUtils.normalizeInput(passwordField.getText().toString());
        dismiss();
    }

    public final void showAccountPicker() {
        // The listener is registered before the picker opens. After the first result it removes
        // itself through getParentFragmentManager().x, whether or not an id came back. The id is looked up in the search
        // manager's entries.
        getParentFragmentManager().setFragmentResultListener("passresult", this, (requestKey, bundle) -> {
            String id = bundle.getString("id");
            if (id != null) {
                PassEntry entry = AppServices.getSearchManager().getEntry(id);
                fillCredentials(entry);
            }
            getParentFragmentManager().clearFragmentResultListener("passresult");
        });
        // The picker receives only the URL's authority, not the full URL.
        String authority = UrlHelper.INSTANCE.getAuthority(url);
        AccountPickerDialog.newInstance(authority).show(getParentFragmentManager(), AccountPickerDialog.class.getSimpleName());
    }

    public final void fillCredentials(PassEntry entry) {
        // A null entry, such as a picked id that is no longer stored, is ignored.
        if (entry == null) {
            return;
        }
        requestHelper.onResult(getString(ResourceIds7.authPromptTitle), getString(ResourceIds7.authPromptSubtitle), new CredentialLoader(this, requireContext(), entry));
    }

    private void loadAccount() {
        // Loads entries on the background scheduler and updates views on the main scheduler, bound
        // to the lifecycle of getViewLifecycleOwner(). An unavailable store gives an empty OptionalValue and hides
        // both the list and the picker button. A null or empty list hides only the list. Errors
        // are logged.
        AsyncRunner.fromCallable(() -> {
            EntryStore store = AppServices.getSearchManager();
            return OptionalValue.ofNullable(!store.isUnavailable() ? store.getEntriesForUrl(url) : null);
        }).subscribeOn(AppSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).bindTo(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())).subscribe(result -> {
            OptionalValue accounts = (OptionalValue) result;
            if (!accounts.isPresent()) {
                suggestionList.setVisibility(View.GONE);
                accountPickerIcon.setVisibility(View.GONE);
                return;
            }

            List passEntries = (List) accounts.getOrNull();
            if (passEntries == null || passEntries.isEmpty()) {
                suggestionList.setVisibility(View.GONE);
                return;
            }

            suggestionAdapter.setItems(passEntries);
            suggestionAdapter.notifyDataSetChanged();
            suggestionList.setVisibility(View.VISIBLE);
        }, error -> Logger.logError((Throwable) error));
    }

    /**
     * Static forwarders used by the anonymous listeners and by CredentialLoader.
     */
    public static void openAccountPicker(LoginDialogFragment fragment) {
        fragment.showAccountPicker();
    }

    public static String setUsername(LoginDialogFragment fragment, String value) {
        fragment.username = value;
        return value;
    }

    public static String setPassword(LoginDialogFragment fragment, String value) {
        fragment.password = value;
        return value;
    }

    public static void onSubmitClicked(LoginDialogFragment fragment) {
        fragment.saveInputsAndClose();
    }

    public static EditText getUsernameField(LoginDialogFragment fragment) {
        return fragment.usernameField;
    }

    public static EditText getPasswordField(LoginDialogFragment fragment) {
        return fragment.passwordField;
    }
}
