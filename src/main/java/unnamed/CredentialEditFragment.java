/*
 * A form screen for adding or editing one stored credential, made of a site name, a username, a
 * password and a note. onCreateView builds the four inputs in code. onViewCreated gets the
 * repository and, when an "id" argument is present, loads that entry in the background and records
 * a hash of its values in originalHash. The toolbar's save item and up navigation both go through
 * saveCredential. saveCredential validates the input, rejects a duplicate name and username pair,
 * then inserts or updates in the background and posts a "result" fragment result before leaving.
 * While the screen is resumed the window carries FLAG_SECURE, and after any pause the form stays
 * hidden until permissionHelper reports success.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import builder.ViewBuilder;

import logging.Logger;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.Locale;
import java.util.UUID;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import app.util.BuildConfig;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

public class CredentialEditFragment
        extends BaseFormFragment {

    /**
     * Built against this fragment when it is constructed and used only in onResume to ask again
     * before the form is shown after a pause.
     */
    public final ResultCallback3 permissionHelper = new BiometricAuthHelper(this);
    public DataManager repository;
    public EditText usernameInput;
    public EditText passwordInput;
    public EditText noteInput;

    public EditText urlInput;
    public TitleBar toolbar;
    /**
     * The entry being edited. It starts as a blank PassEntry, is replaced when a load finishes,
     * and is filled in by saveCredential. A null id means it has not been stored yet.
     */
    public PassEntry credential;
    public LinearLayout layout;
    /**
     * False until the first onPause sets it, so the first onResume shows the form without asking,
     * and every later resume asks first.
     */
    public boolean resumed = false;
    /**
     * A hash of the loaded values, used to detect edits. It stays null for a new entry whose load
     * never ran.
     */
    public String originalHash;

    /**
     * Static helpers that let the anonymous callbacks in onResume and setupToolbar reach the
     * fragment's private members.
     */
    public static void closeScreen(CredentialEditFragment fragment) {
        fragment.finishEditing();
    }

    /**
     * Returns the layout of the CredentialEditFragment.
     * @param fragment the CredentialEditFragment to get the layout from
     * @return the layout of the CredentialEditFragment
     */
    public static LinearLayout getLayout(CredentialEditFragment fragment) {
        return fragment.layout;
    }

    public static void onSaveClicked(CredentialEditFragment fragment, boolean checkForChanges) {
        fragment.saveCredential(checkForChanges);
    }

    /**
     * Returns null when the id is null or empty, so the fragment opens with no arguments and
     * onViewCreated treats it as a new entry. The "id" key must match the one read in
     * onViewCreated.
     */
    public static Bundle createArguments(String credentialId) {
        if (credentialId == null || credentialId.isEmpty()) {
            // If the credential ID is null or empty, return null
            return null;
        }

        // Create a new Bundle object to store the credential ID
        Bundle bundle = new Bundle();
        bundle.putString("id", credentialId);

        return bundle;
    }

    /**
     * Call to finish editing the credential.
     */
    private void finishEditing() {
        // Calls the superclass directly, because this class's own onNavigateUp calls
        // saveCredential(true) again and would bring back the prompt.
        super.onNavigateUp();
    }

    /**
     * Builds the current name the same way saveCredential does: when the text contains "://" it is
     * reduced with UrlHelper.getAuthority, then normalized. This way the hash compares the value
     * that would actually be saved.
     */
    private boolean isUnchanged() {
        String url = urlInput.getText().toString().trim();
        if (url.contains("://"))
            url = UrlHelper.INSTANCE.getAuthority(url);
        String hash = TextCodec.hashOf(NameFormatter.INSTANCE.normalize(url),
                usernameInput.getText().toString().trim(),
                passwordInput.getText().toString().trim(),
                noteInput.getText().toString().trim());
        // For a new entry originalHash is null, so the form counts as unchanged only when hashOf
        // returns an empty string for the current inputs. Otherwise the current hash must equal
        // the snapshot from loading.
        return (originalHash == null && hash.isEmpty()) || hash.equals(originalHash);
    }

    /**
     * Reads the entry on the io scheduler and falls back to a blank PassEntry when the id is not
     * found. The result is delivered on the main thread and bound to the view lifecycle owner, and
     * failures are only logged.
     */
    private void loadCredential(String id) {
        (AsyncRunner.fromCallable(() -> {
            PassEntry cred = repository.getById(id);
            if (cred == null) {
                cred = new PassEntry();
            }
            return cred;
        }).subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(LifecycleFlowAdapters.fromLifecycleOwner(this.getViewLifecycleOwner())))
                .combine((final PassEntry c) -> {
                    credential = c;
                    // Only a stored entry, one with a non-null id, switches the title to the edit
                    // title. The blank fallback keeps the add title that setupToolbar set, and
                    // this step needs setupToolbar to have stored the toolbar first.
                    if (c.getId() != null) {
                        toolbar.setTitle(getString(ResourceIds7.editTitle));
                    }
                    urlInput.setText(c.getName());
                    usernameInput.setText(c.getUsername());
                    passwordInput.setText(c.getPassword());
                    noteInput.setText(c.getNote());
                    // The snapshot is taken from the values just put into the inputs, so
                    // isUnchanged reports true until the user edits something.
                    originalHash = TextCodec.hashOf(c.getName(), c.getUsername(), c.getPassword(), StringUtils.normalize(c.getNote()));
                }, e -> Logger.error(e));
    }

    /**
     * The steps run in this order: an unchanged form leaves at once; with confirm set, a dialog
     * asks what to do; then the required fields are checked, then duplicates, and only then does
     * the background write start.
     */
    private void saveCredential(boolean confirm) {

        String url = urlInput.getText().toString().trim();
        if (url.contains("://"))
            url = UrlHelper.INSTANCE.getAuthority(url);
        String name = NameFormatter.INSTANCE.normalize(url);
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String note = noteInput.getText().toString().trim();
        TextCodec.hashOf(name, username, password, note);

        if (isUnchanged()) {
            finishEditing();
            return;
        }

        // Up navigation passes true. The dialog's save button calls back in with false, which
        // skips this step and continues to validation, while discard leaves without saving. The
        // toolbar save item passes false directly.
        if (confirm) {
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds7.unsavedTitle)
                    .setMessageRes(ResourceIds7.unsavedMessage)
                    .setCheckButtonRes(ResourceIds7.saveButton, (d, w) -> saveCredential(false))
                    .setPositiveButtonRes(ResourceIds7.discardButton, v -> finishEditing())
                    .show();
            return;
        }

        // Name, username and password are required and checked in that order. Only the first empty
        // one is highlighted, and the method returns without saving. The note may be empty.
        if (name.isEmpty()) {
            MessageUtils.highlightField(urlInput, true);
            return;
        }

        if (username.isEmpty()) {
            MessageUtils.highlightField(usernameInput, true);
            return;
        }

        if (password.isEmpty()) {
            MessageUtils.highlightField(passwordInput, true);
            return;
        }

        // findId looks for another entry with the same name and username. A match is a conflict
        // unless it is the entry being edited. For a new entry the id is null, so any match is a
        // conflict.
        String existing = repository.findId(name, username);
        if (existing != null && !existing.equals(credential.getId())) {
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds7.duplicateTitle)
                    .setMessage(getString(ResourceIds7.duplicateMessage, name))
                    .setCheckButtonRes(android.R.string.ok, (d, w) -> {
                        // OK loads the existing entry into the form in place of the typed values.
                        // The password field's alpha then goes 1→0→1→0→1 over 1200 ms to draw
                        // attention to it.
                        loadCredential(existing);
                        ObjectAnimator anim = ObjectAnimator.ofFloat(passwordInput, "alpha", 1, 0, 1, 0, 1);
                        anim.setDuration(1200);
                        anim.start();
                    })
                    .setPositiveButtonRes(android.R.string.cancel, null)
                    .show();
            return;
        }

        // The values are written to credential on the main thread before the background step
        // starts, because that step reads credential rather than the inputs.
        credential.setName(name);
        credential.setUsername(username);
        credential.setPassword(password);
        credential.setNote(note);

        (AsyncRunner.fromCallable(() -> {
            // A new entry gets a lowercase random UUID, and its created and updated times are both
            // set to the same value of now. If the insert fails, the id is reset to null so that
            // the next save tries an insert again instead of an update.
            if (this.credential.getId() == null) {
                long now = System.currentTimeMillis();
                credential.setId(UUID.randomUUID().toString().toLowerCase(Locale.ROOT));
                credential.setUpdatedAt(now);
                credential.setCreatedAt(now);
                if (!repository.insert(credential)) {
                    credential.setId(null);
                    return false;
                }
                return true;
            } else {
                // An existing entry only has its updated time refreshed, and the boolean returned
                // by update becomes the result.
                credential.setUpdatedAt(System.currentTimeMillis());
                return repository.update(credential.getId(), credential);
            }
        }).subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(LifecycleFlowAdapters.fromLifecycleOwner(this.getViewLifecycleOwner())))
                .combine((final Boolean result) -> {
                    // A false result leaves the user on the form with no message. On success the
                    // new or existing id is posted under the "result" key before the screen
                    // closes.
                    if (!result) return;
                    Bundle r = new Bundle();
                    r.putString("result", credential.getId());
                    getParentFragmentManager().setFragmentResult("result", r);
                    finishEditing();
                }, e -> Logger.error(e));
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden before super.onDestroyView tears down the note input it is
        // attached to.
        BuildConfig.hideKeyboard(noteInput);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enable FLAG_SECURE to prevent screenshots and screen recording while the credential is shown.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The first resume returns here, right after setting FLAG_SECURE. Only a resume that
        // follows an onPause goes on to authenticate.
        if (!resumed) return;
        // After the screen was left, hide the form until authentication succeeds
        layout.setVisibility(View.GONE);
        // Cancelling closes the screen through finishEditing without any save prompt, and success
        // makes the hidden form visible again.
        permissionHelper.onResult(getString(ResourceIds7.authTitle), getString(ResourceIds7.authMessage), new BaseTask(this.requireContext()) {
            @Override
            public void onCancel() {
                closeScreen(CredentialEditFragment.this);
            }

            @Override
            public void onSuccess() {
                getLayout(CredentialEditFragment.this).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPause() {
        // FLAG_SECURE is cleared on pause so that it does not stay on the activity window after
        // this screen. Setting resumed here makes the next onResume ask for authentication.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        resumed = true;
        super.onPause();
    }

    @Override
    public void onNavigateUp() {
        // Back navigation goes through saveCredential with confirm set, so edits are never dropped
        // without the prompt.
        saveCredential(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The repository is fetched here, before loadCredential can run. saveCredential also needs
        // it, so saving only works once the view has been created.
        repository = AppServices.getSearchManager();
        TextViewUtils.applyTypefaceRecursively(view);
        // A blank entry is in place before any load, so saving works when there is no "id"
        // argument or when the load has not finished yet.
        credential = new PassEntry();
        String credentialId = (getArguments() == null) ? null : getArguments().getString("id");
        if (credentialId != null && !credentialId.isEmpty()) {
            loadCredential(credentialId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {

        // The root is a vertical LinearLayout with 12 dp top padding. The four inputs are added to
        // it later in a fixed order.
        layout = new ViewBuilder<>(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .setPaddingTop(ViewUtils.dpToPx(requireContext(), 12))
                .applyTo((LinearLayout l) -> l.setOrientation(LinearLayout.VERTICAL))
                .getView();

        // The site and username inputs are wrapped in an EditTextField. Only their inner EditText
        // is kept in the fields that the save and hash code read.
        EditTextField urlInputLayout = new ViewBuilder<>(new EditTextField(requireContext()), new LinearLayout.LayoutParams(-1, -2))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10))
                .setHorizontalMargin(ViewUtils.dpToPx(requireContext(), 16))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12))
                .setBackgroundResource(ResourceIds10.inputBackground)
                .applyTo((EditTextField w) -> {
                    EditText urlInput = w.getEditText();
                    TextViewUtils.disableLocalePreferredLineHeight(urlInput);
                    urlInput.setImeOptions(5);
                    urlInput.setInputType(524289);
                    urlInput.setHint(ResourceIds7.siteHint);
                    urlInput.setGravity(16);
                    TextViewUtils.setTextSizePx(urlInput, ThemeDrawables.getIconSize(this.requireContext()));
                })
                .getView();
        urlInput = urlInputLayout.getEditText();

        EditTextField usernameInputLayout = new ViewBuilder<>(new EditTextField(requireContext()), new LinearLayout.LayoutParams(-1, -2))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10))
                .setHorizontalMargin(ViewUtils.dpToPx(requireContext(), 16))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12))
                .setBackgroundResource(ResourceIds10.inputBackground)
                .applyTo((EditTextField w) -> {
                    EditText usernameInput = w.getEditText();
                    TextViewUtils.disableLocalePreferredLineHeight(usernameInput);
                    usernameInput.setImeOptions(5);
                    usernameInput.setInputType(524289);
                    usernameInput.setHint(ResourceIds7.usernameHint);
                    usernameInput.setGravity(16);
                    TextViewUtils.setTextSizePx(usernameInput, ThemeDrawables.getIconSize(this.requireContext()));
                })
                .getView();
        usernameInput = usernameInputLayout.getEditText();

        // The password and note are plain EditTexts, so the built view itself is the input.
        passwordInput = (EditText) new ViewBuilder<>(new EditText(requireContext()), new LinearLayout.LayoutParams(-1, -2))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10))
                .setHorizontalMargin(ViewUtils.dpToPx(requireContext(), 16))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12))
                .setBackgroundResource(ResourceIds10.inputBackground)
                .applyTo((EditText passwordInput) -> {
                    TextViewUtils.disableLocalePreferredLineHeight(passwordInput);
                    passwordInput.setLines(1);
                    passwordInput.setMinLines(1);
                    passwordInput.setMaxLines(1);
                    passwordInput.setImeOptions(5);
                    passwordInput.setInputType(129);
                    // setAutofillHints only exists from API 26, so older devices get no autofill
                    // hint.
                    if (Build.VERSION.SDK_INT >= 26)
                        passwordInput.setAutofillHints("password");
                    passwordInput.setHint(ResourceIds7.passwordHint);
                    passwordInput.setGravity(16);
                    TextViewUtils.setTextSizePx(passwordInput, ThemeDrawables.getIconSize(this.requireContext()));
                })
                .getView();

        noteInput = (EditText) new ViewBuilder<>(new EditText(requireContext()), new LinearLayout.LayoutParams(-1, -2))
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10))
                .setHorizontalMargin(ViewUtils.dpToPx(requireContext(), 16))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12))
                .setBackgroundDrawable(ResourceUtils.getDrawable(requireContext(), ResourceIds10.inputBackground))
                .applyTo((EditText noteInput) -> {
                    TextViewUtils.disableLocalePreferredLineHeight(noteInput);
                    noteInput.setInputType(655361);
                    noteInput.setLines(5);
                    noteInput.setMaxLines(5);
                    noteInput.setMinLines(5);
                    noteInput.setTextSize(0, ThemeDrawables.getIconSize(this.requireContext()));
                    noteInput.setHint(getString(ResourceIds7.noteHint));
                    noteInput.setHorizontallyScrolling(false);
                    noteInput.setGravity(48);
                    ViewStyles.setTextDirection(noteInput, false);
                    TextViewUtils.applyTypefaceStyle(noteInput);
                })
                .getView();

        // The order of these calls sets the on-screen order: site, username, password, note.
        layout.addView(urlInputLayout);
        layout.addView(usernameInputLayout);
        layout.addView(passwordInput);
        layout.addView(noteInput);

        // The styling and the password visibility toggle are deferred through setPendingAction
        // rather than applied while the views are being built.
        setPendingAction(() -> {
            ViewStyles.styleEditText(urlInput);
            ViewStyles.styleEditText(usernameInput);
            ViewStyles.styleEditText(passwordInput);
            ViewStyles.styleEditText(noteInput);
            ViewUtils.addPasswordToggle(passwordInput);
        });

        return layout;
    }

    @Override
    public void setupToolbar(TitleBar toolbar) {
        // The add title is the default. When a stored entry loads, loadCredential replaces it
        // through the toolbar reference kept below.
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.addTitle);
        TitleBar.MenuItem2 item2 = new TitleBar.MenuItem2(ViewUtils.generateViewId(), 0, null, getString(ResourceIds7.saveMenuItem));
        toolbar.addMenuItem(item2, new ClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false, so an explicit save skips the unsaved-changes dialog and goes
                // straight to validation.
                onSaveClicked(CredentialEditFragment.this, false);
            }
        });
        this.toolbar = toolbar;
    }

    @Override
    public boolean hasNoChanges() {
        return isUnchanged();
    }
}
