/*
 * Shows the agreement screen. The agreement text gets clickable, colored and underlined spans over
 * the privacy-policy and terms-of-service phrases, each opening PageFragment with a URL from the
 * server settings, and two buttons accept or decline. Accepting stores agreement state 1 and
 * notifies the host if it is a Shell; declining shows a dialog whose exit button finishes the
 * activity. The static on*Click methods only forward listener calls to the instance methods.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import app.resources.ids.DimenRes;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.ResourceIds;
import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import mark.via.Shell;
import ui.ThemeDrawables;

public class AgreementFragment extends BaseFragment {

    public static void onLinkClick(AgreementFragment fragment, String url, String title) {
        fragment.openPage(url, title);
    }

    public static void onFirstButtonClick(AgreementFragment fragment) {
        fragment.finishSetup();
    }

    public static void onSecondButtonClick(AgreementFragment fragment) {
        fragment.showExitDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.agreement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutHelper.applySystemInsets(view);
        WebViewSettings settings = AppAccessor.getSettings();
        TextView textView = view.findViewById(IdRes.agreementText);
        String privacyPolicy = getString(ResourceIds.privacyPolicy);
        String termsOfService = getString(ResourceIds.termsOfService);
        // Both phrases are substituted into agreementText, so indexOf can find them, and each span
        // covers a phrase's first occurrence. Example: a 14-character policy phrase starting at
        // index 20 gets spans from 20 to 34.
        String fullString = getString(ResourceIds.agreementText, privacyPolicy, termsOfService);
        SpannableString spannableString = new SpannableString(fullString);
        int index1 = fullString.indexOf(privacyPolicy);
        int index2 = index1 + privacyPolicy.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL is read from settings at click time, not when the view is built;
                // openPage ignores a null or empty URL.
                onLinkClick(AgreementFragment.this, settings.getServerUrls().getPrivacyPolicyUrl(), getString(ResourceIds.privacyPolicy));
            }
        }, index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int foregroundColor = ThemeDrawables.getForegroundColor(requireContext());
        spannableString.setSpan(new ForegroundColorSpan(foregroundColor),
                index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(),
                index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int tosIndex1 = fullString.indexOf(termsOfService);
        int tosIndex2 = tosIndex1 + termsOfService.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onLinkClick(AgreementFragment.this, settings.getServerUrls().getTermsUrl(), getString(ResourceIds.termsOfService));
            }
        }, tosIndex1, tosIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(foregroundColor),
                tosIndex1, tosIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(),
                tosIndex1, tosIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod is what turns taps and key navigation on the ClickableSpans into
        // onClick calls.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        ViewAnimator.track(textView, new ViewTracker(textView, getContext(), "homeAgree"));
        // Lets D-pad down leave the text. The event goes to the view's own handler first (action 0
        // is down, 1 is up); if a DPAD_DOWN press left the selection end unchanged, focus moves to
        // the view named by nextFocusDownId and the event is consumed.
        textView.setOnKeyListener((v, keyCode, event) -> {
            TextView textView2 = (TextView) v;
            int selectionEnd = textView2.getSelectionEnd();
            int action = event.getAction();
            boolean handled = false;
            if (action == 0) {
                handled = v.onKeyDown(keyCode, event);
            }
            if (action == 1) {
                handled = v.onKeyUp(keyCode, event);
            }
            if (selectionEnd != textView2.getSelectionEnd() || action != KeyEvent.ACTION_DOWN) {
                return handled;
            }
            if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                return handled;
            }
            int nextFocusId = v.getNextFocusDownId();
            if (nextFocusId != View.NO_ID) {
                // getView() is null once the view is destroyed; then, or when the id is not found,
                // the handler's own result is returned.
                View nextFocusTarget = getView() == null ? null : getView().findViewById(nextFocusId);
                if (nextFocusTarget != null) {
                    nextFocusTarget.requestFocus();
                    return true;
                }
            }
            return handled;
        });
        TextView first = view.findViewById(IdRes.agreeButton);
        BackgroundUtils.setBackground(first, new ShapeBuilder()
                .setCornerRadius(ResourceUtils.getDimension(requireContext(), DimenRes.buttonCornerRadius))
                .setFillColor(ThemeDrawables.getForegroundColor(requireContext()))
                .setStrokeColor(ThemeDrawables.getSecondaryColor(requireContext()))
                .build());
        first.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                AgreementFragment.onFirstButtonClick(AgreementFragment.this);
            }
        });
        view.findViewById(IdRes.disagreeButton).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                AgreementFragment.onSecondButtonClick(AgreementFragment.this);
            }
        });
    }

    /**
     * Only a Shell host is told that setup finished; with any other host only the stored state
     * changes.
     */
    public final void finishSetup() {
        AppAccessor.getSettings().setAgreementState(1);
        Activity activity = getActivity();
        if (activity instanceof Shell) {
            Shell shell = (Shell) activity;
            shell.onSetupComplete();
        }
    }

    private void openPage(String url, String title) {
        if (url != null && !url.isEmpty()) {
            FragmentUtils.openWithArgs(this, PageFragment.class, PageFragment.newInstance(url, title));
        }
    }

    /**
     * The OK button has no listener, only exit finishes the activity, and neither changes the
     * agreement state.
     */
    public final void showExitDialog() {
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.disagreeTitle)
                .setMessageRes(ResourceIds.disagreeMessage)
                .setCheckButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(ResourceIds.exit, v -> getActivity().finish()).show();
    }
}
