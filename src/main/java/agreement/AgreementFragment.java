/*
 * Shows the agreement screen. The agreement sentence in the layout's content TextView gets its
 * privacy-policy and terms phrases turned into coloured, underlined links, and each link opens
 * WebFragment with a URL from ServerUrls. Key events on that text are passed back into the
 * TextView so D-pad users can step through the links, and DPAD_DOWN past the last link moves focus
 * to the declared next view. The accept button stores agreement state 1 and asks a Shell host to
 * show its main fragment. The decline button opens a dialog whose exit button finishes the
 * activity.
 */
package agreement;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.fragment.AccessibleHideFragment;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.DrawableBuilder;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.ViewUtils;

import androidx.core.view.ViewCompat;

import server.ServerUrls;

import app.di.AppAccessor;

import app.ui.choice.DialogBuilder;

import app.ui6.ViewDebouncedClickListener;

import mark.via.Shell;

import app.resources.ids.DimenRes;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.ResourceIds;

import ui.ThemeDrawables;

import app.util.LayoutUtils;
import app.util.LinkSpanHelper;

public class AgreementFragment extends AccessibleHideFragment {

    /**
     * A null or empty URL is dropped, so a link whose server URL is missing does nothing when
     * tapped. Otherwise WebFragment is shown with arguments from its own newArguments, so the keys
     * match what it reads back.
     */
    private void openWebPage(String url, String title) {
        if (url != null && !url.isEmpty()) {
            FragmentUtils.showFragment(this, WebFragment.class, WebFragment.newArguments(url, title));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_agreement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutUtils.applyInsets(view);
        ServerUrls urls = AppAccessor.getInstance().getServerUrls();
        TextView text = view.findViewById(IdRes.tv_content);
        final String privacy = getString(ResourceIds.privacy_policy);
        final String terms = getString(ResourceIds.terms_of_service);
        // Both phrases are formatted into agreement_text, and the spans below are placed by
        // searching for them afterwards, so the format resource must contain both placeholders.
        final String fullText = getString(ResourceIds.agreement_text, privacy, terms);
        SpannableString spString = new SpannableString(fullText);
        // indexOf takes the first match. For example, fullText "Read Privacy Policy and Terms"
        // with privacy "Privacy Policy" gives pStart 5 and pEnd 19. If the phrase were absent,
        // pStart would be -1 and setSpan would throw.
        final int pStart = fullText.indexOf(privacy);
        final int pEnd = pStart + privacy.length();

        spString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage(urls.getPrivacyPolicyUrl(), getString(ResourceIds.privacy_policy));
            }
        }, pStart, pEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int surfaceColor = ThemeDrawables.getSurfaceColor(requireContext());
        spString.setSpan(new ForegroundColorSpan(surfaceColor), pStart, pEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString.setSpan(new UnderlineSpan(), pStart, pEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int tStart = fullText.indexOf(terms);
        int tEnd = tStart + terms.length();
        spString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage(urls.getTermsUrl(), getString(ResourceIds.terms_of_service));
            }
        }, tStart, tEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString.setSpan(new ForegroundColorSpan(surfaceColor), tStart, tEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString.setSpan(new UnderlineSpan(), tStart, tEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spString);
        // LinkMovementMethod routes taps and key presses to the ClickableSpans; without it the
        // spans are drawn but never fire.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        ViewCompat.setAccessibilityDelegate(text, new LinkSpanHelper(text, getContext(), "homeAgree"));

        // Key events are passed to the TextView itself so the movement method can move between
        // links. The listener returns what the TextView did with the key, so a handled key does
        // not run a second time and any other key (Back, focus moves) goes on as usual.
        text.setOnKeyListener((view1, keyCode, event) -> {
            TextView tv = (TextView) view1;
            // Read before the key is dispatched, so the check below can tell whether the movement
            // method moved the selection to another link.
            int selectionEnd = tv.getSelectionEnd();

            int keyAction = event.getAction();
            boolean handled = false;
            if (keyAction == KeyEvent.ACTION_DOWN) {
                // you have to call this to trigger spans' event
                handled = view1.onKeyDown(keyCode, event);
            }
            if (keyAction == KeyEvent.ACTION_UP) {
                handled = view1.onKeyUp(keyCode, event);
            }

            // if text selection has changed, don't handle D-pad scroll
            if (selectionEnd != tv.getSelectionEnd()) {
                return true;
            }

            // handle DPAD_DOWN to move focus
            // Reaching this point on DPAD_DOWN means there is no further link below. Focus jumps
            // to the nextFocusDown view, which is looked up in the activity.
            if (keyAction == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                int nextFocusDownId = view1.getNextFocusDownId();
                if (nextFocusDownId != View.NO_ID) {
                    // The next view is searched for within this fragment's root view. If that view
                    // is gone or the id is not found, the key falls through and returns the
                    // TextView's own result.
                    View nextFocusDown = getView() == null ? null : getView().findViewById(nextFocusDownId);
                    if (nextFocusDown != null) {
                        nextFocusDown.requestFocus();
                        return true;
                    }
                }
            }
            return handled;
        });

        TextView acceptButton = view.findViewById(IdRes.agree_accept);
        Drawable bg = new DrawableBuilder()
                .setCornerRadius(ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.agree_button_radius))
                .setColor(ThemeDrawables.getSurfaceColor(requireContext()))
                .setBorderColor(ThemeDrawables.getBorderColor(requireContext())).build();

        ViewUtils.setBackgroundDrawable(acceptButton, bg);
        acceptButton.setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                acceptAgreement();
            }
        });
        View declineButton = view.findViewById(IdRes.agree_decline);
        declineButton.setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showExitDialog();
            }
        });
    }

    /**
     * Stores state 1 through AppAccessor before navigating. If the host activity is not a Shell,
     * the state is still saved but this fragment stays on screen.
     */
    public final void acceptAgreement() {
        AppAccessor.getInstance().setAgreementState(1);
        FragmentActivity activity = getActivity();
        if (activity instanceof Shell) {
            ((Shell) activity).showMainFragment();
        }
    }

    /**
     * OK has no action attached. Only the exit_app button finishes the host activity, which leaves
     * the agreement unaccepted.
     */
    public final void showExitDialog() {
        DialogBuilder.create(requireContext())
                .setTitle(ResourceIds.agreement_dialog_title)
                .setMessage(ResourceIds.agreement_dialog_message)
                .setPositiveButtonRes(android.R.string.ok, null)
                .setNegativeButtonRes(ResourceIds.exit_app, (view, result) -> getActivity().finish())
                .show();
    }
}
