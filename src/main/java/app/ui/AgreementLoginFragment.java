/*
 * Shows a login dialog with email and password fields and an agreement sentence whose terms and
 * privacy phrases open their pages in nested WebPageFragment dialogs. onViewCreated does all the
 * wiring: it pre-fills the saved email, builds the spanned sentence and installs the click
 * handlers. Login proceeds only when the agree box is checked and both fields are non-empty. The
 * credentials then go to the listener from setLoginListener and the dialog closes.
 */
package app.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;

import app.ui2.BaseDialogFragment;

import app.di.AppAccessor;

import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.ResourceIds;

import server.ServerUrls;

import app.util.LinkSpanHelper;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import androidx.core.view.ViewCompat;

public class AgreementLoginFragment extends BaseDialogFragment {
    /**
     * May be null; a valid login then only dismisses the dialog.
     */
    public CredentialsCallback loginListener;
    public TextView agreementText;
    public EditText emailInput;
    public EditText passwordInput;
    public CheckBox agreeCheckBox;

    /**
     * Uses the child fragment manager so the page dialog is owned by this dialog.
     */
    public final void showUrlDialog(String url, String title) {
        WebPageFragment.newInstance(url, title).show(getChildFragmentManager(), null);
    }

    /**
     * Static bridge that the link spans' click handlers call.
     */
    public static void openUrlDialog(AgreementLoginFragment agreementLoginFragment, String url, String title) {
        agreementLoginFragment.showUrlDialog(url, title);
    }

    public static AgreementLoginFragment newInstance() {
        return new AgreementLoginFragment();
    }

    public void setLoginListener(CredentialsCallback credentialsCallback) {
        loginListener = credentialsCallback;
    }

    @Override
    public int getWindowStyle() {
        return 2;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutRes.dialog_login, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextViewUtils.applyFontToViews(view);
        emailInput = (EditText) view.findViewById(IdRes.email_input);
        passwordInput = (EditText) view.findViewById(IdRes.password_input);
        agreeCheckBox = (CheckBox) view.findViewById(IdRes.agree_checkbox);
        agreementText = (TextView) view.findViewById(IdRes.agreement_text);
        // Pre-fills the email saved in preferences.
        emailInput.setText(AppAccessor.getPreferences().getSavedEmail());
        ViewUtils.addPasswordToggle(passwordInput);
        final ServerUrls serverUrls = AppAccessor.getPreferences().getServerUrls();
        String termsText = getString(ResourceIds.terms_of_service);
        String privacyText = getString(ResourceIds.privacy_policy);
        // The agreement string embeds the two phrases, so the link ranges are found by searching
        // for them afterwards.
        String agreement = getString(ResourceIds.login_agreement, termsText, privacyText);
        SpannableString spannableString = new SpannableString(agreement);
        // indexOf gives the first occurrence; e.g. terms "Terms" at index 12 gives span 12 to 17.
        // The phrase must appear in the sentence, since a -1 start is out of range for setSpan.
        int indexOf = agreement.indexOf(termsText);
        int length = termsText.length() + indexOf;
        spannableString.setSpan(new ClickableSpan() {
            @Override

            public void onClick(View widget) {
                // Each click opens the matching server URL, titled with the same phrase shown in
                // the sentence.
                AgreementLoginFragment.openUrlDialog(AgreementLoginFragment.this, serverUrls.getTermsUrl(), AgreementLoginFragment.this.getString(ResourceIds.terms_of_service));
            }
        }, indexOf, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both links get the same colour, the theme surface colour, plus an underline.
        int surfaceColor = ThemeDrawables.getSurfaceColor(requireContext());
        spannableString.setSpan(new ForegroundColorSpan(surfaceColor), indexOf, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), indexOf, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int indexOf2 = agreement.indexOf(privacyText);
        int length2 = privacyText.length() + indexOf2;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AgreementLoginFragment.openUrlDialog(AgreementLoginFragment.this, serverUrls.getPrivacyPolicyUrl(), AgreementLoginFragment.this.getString(ResourceIds.privacy_policy));
            }
        }, indexOf2, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(surfaceColor), indexOf2, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), indexOf2, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not react to taps; the delegate
        // exposes the links to accessibility services.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        ViewCompat.setAccessibilityDelegate(agreementText, new LinkSpanHelper(agreementText, getContext(), "loginAgree"));
        // A tap outside the links (no selection) toggles the checkbox
        agreementText.setOnClickListener(v -> {
            if (agreementText.getSelectionStart() == agreementText.getSelectionEnd()) {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });


        View closeView = view.findViewById(IdRes.close_button);
        // Closing dismisses without calling the listener.
        closeView.setOnClickListener(v -> dismiss());


        view.findViewById(IdRes.login_button).setOnClickListener(v -> {
            // An unchecked agreement shakes the box and the sentence, shows the sentence as a
            // message, and stops.
            if (!agreeCheckBox.isChecked()) {
                ViewUtils.shakeHorizontally(agreeCheckBox);
                ViewUtils.shakeHorizontally(agreementText);
                UiUtils.showMessage(requireContext(), agreementText.getText().toString());
                return;
            }
            String email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();
            // Fields are checked email first, so one tap flags at most one empty field.
            if (email.isEmpty()) {
                ViewUtils.shakeHorizontally(emailInput);
                UiUtils.copyEditText(emailInput);
            } else if (password.isEmpty()) {
                ViewUtils.shakeHorizontally(passwordInput);
                UiUtils.copyEditText(passwordInput);
            } else {
                CredentialsCallback credentialsCallback = loginListener;
                if (credentialsCallback != null) {
                    credentialsCallback.onCredentials(email, password);
                }
                // Dismisses even when no listener was set.
                dismiss();
            }
        });
    }

    /**
     * Receives the email and password, both non-empty, once validation passes.
     */
    public interface CredentialsCallback {
        void onCredentials(String email, String password);
    }
}
