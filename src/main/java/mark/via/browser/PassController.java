/*
 * Offers saved passwords for web forms and records newly entered ones. Page script messages arrive
 * in handleScriptAction: a form report sets currentForm and formId and calls updatePassView, which
 * looks up matches off the main thread and fades a PassListView strip in or out; a credentials
 * report goes to autoFillCredentials, which asks to save or update. Picking a pass, from the strip
 * or through openPassPicker, goes through fillPassForm, which runs the BiometricAuthenticator and
 * gives a PassFillTask a snapshot of the form, URL and epoch. The epoch and generation counters
 * let late results for a replaced form or list be dropped; reset bumps both, and onDestroy resets
 * and detaches the strip.
 */
package mark.via.browser;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.auth.Authenticator;
import app.auth.BiometricAuthenticator;

import builder.ViewBuilder;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;

import app.di.AppAccessor;

import app.ui.choice.DialogBuilder;

import app.bookmarks2.UrlHelper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.lifecycle.LifecycleProvider;

import logging.Logger;

import mark.via.common.widget.PassListView;

import org.json.JSONObject;

import app.account.ImportExportFragment;
import app.account.SiteSearchFragment;

import app.pass.Pass;
import app.pass.PassService;

import io.reactivex.rxjava3.core.Single;

import app.resources.ids.ColorRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;

import contract.Optional;

import app.webview2.TabWebView;

final class PassController implements androidx.lifecycle.DefaultLifecycleObserver
{
    // Bumped on every refresh of the pass list, so stale results are dropped.
    public long generation;
    /**
     * Runs a prompt before any pass is filled; fillPassForm hands it a PassFillTask as the
     * listener.
     */
    public final Authenticator passRequester;
    // Bumped on every reset, so pending fills for an old form are dropped.
    public long epoch;
    public final Fragment fragment;
    public final androidx.core.util.Supplier webViewRef;
    /**
     * The suggestion strip; null until attachPassView and again after detachPassView, so each use
     * checks for null.
     */
    public PassListView passView;
    /**
     * Id of the form last reported as shown by a page script; 0 when no form is tracked, and
     * handleScriptAction only adopts ids above 0.
     */
    public long formId;
    /**
     * Frame whose script reported formId; null when none is tracked. Compared by identity with the
     * frame of each later message.
     */
    public FrameScriptHost.Frame currentForm;
    
    public PassController(final Fragment fragment, final androidx.core.util.Supplier webViewRef) {
        this.fragment = fragment;
        this.webViewRef = webViewRef;
        this.passRequester = new BiometricAuthenticator(fragment);
        FragmentUtils.observe(fragment, this);
    }

    /**
     * These static accessors let PassFillTask and PassScriptCallback compare their snapshots with
     * the controller's live state.
     */
    public static Fragment getFragment(final PassController controller) {
        return controller.fragment;
    }

    public static long getEpoch(final PassController controller) {
        return controller.epoch;
    }

    public static androidx.core.util.Supplier getWebViewRef(final PassController controller) {
        return controller.webViewRef;
    }

    public static PassListView getPassView(final PassController controller) {
        return controller.passView;
    }

    /**
     * Shows a three-item list: position 0 saves a new Pass, 1 calls setMarked(url, false) on an io
     * thread, 2 just closes. The title and the new entry's name both use the URL's authority.
     */
    public final void askToSave(final String url, final String username, final String password) {
        DialogBuilder.create(this.fragment.getActivity())
                .setTitle(this.fragment.getString(ResourceIds.savePasswordTitle, UrlHelper.INSTANCE.getAuthority(url)))
                .setCancelable(true)
                .setWidth(ViewUtils.dpToPx(this.fragment.requireContext(), 268.0F))
                .setItems(new String[]{this.fragment.getString(ResourceIds.save), this.fragment.getString(ResourceIds.neverForSite),
                        this.fragment.getString(android.R.string.cancel)}, (parent, view, position, id) -> {
                    if (position == 1) {
                        io.reactivex.rxjava3.schedulers.Schedulers.io().scheduleDirect(() -> AppAccessor.getContentBlocker().setMarked(url, false));
                        return;
                    }
                    if (position == 2) {
                        return;
                    }
                    final Pass pass = new Pass();
                    // A random lowercase UUID becomes the id; createdAt and updatedAt get the same
                    // instant, so the two match until the entry is updated.
                    pass.setId(UUID.randomUUID().toString().toLowerCase(Locale.ROOT));
                    pass.setName(UrlHelper.INSTANCE.getAuthority(url));
                    pass.setUrl(url);
                    pass.setUsername(username);
                    pass.setPassword(password);
                    pass.setCreatedAt(System.currentTimeMillis());
                    pass.setUpdatedAt(pass.getCreatedAt());
                    ((autodispose2.SingleSubscribeProxy) Single.fromCallable(() -> AppAccessor.getContentBlocker().savePass(pass))
                            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.bindLifecycle(this.fragment.getViewLifecycleOwner())))
                            .subscribe(saved -> {
                                // The store answers with a Boolean; only true shows the
                                // confirmation, and errors are only logged. Binding to the view
                                // lifecycle drops the result once the fragment's view is gone.
                                if ((Boolean) saved) {
                                    UiUtils.showMessageRes(this.fragment.getActivity(), ResourceIds.passwordSaved);
                                }
                            }, throwable -> Logger.error((Throwable) throwable));
                })
                .show();
    }
    
    /**
     * Handles credentials a page submitted. Nothing happens if the URL, username or password is
     * empty or shouldSync rejects the URL. Otherwise the stored entry for the URL's authority and
     * this username is loaded on an io thread: none leads to askToSave, an equal password leads to
     * nothing, and a different one leads to an update prompt.
     */
    public void autoFillCredentials(final String url, final String username, final String password) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || !AppAccessor.getContentBlocker().shouldSync(url)) {
            return;
        }
        ((autodispose2.SingleSubscribeProxy) Single.fromCallable(() -> {
            final PassService service = AppAccessor.getContentBlocker();
            // The entry of this authority with this username, if one is stored.
            final String id = service.getValue(UrlHelper.INSTANCE.getAuthority(url), username);
            // Wrapped in Optional because an RxJava Single cannot emit null; a missing id and a
            // missing pass both give an empty Optional.
            return Optional.ofNullable(id == null ? null : service.loadPass(id));
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.bindLifecycle(this.fragment.getViewLifecycleOwner())))
                .subscribe(given -> {
                    final Optional existing = (Optional) given;
                    if (!existing.isPresent()) {
                        this.askToSave(url, username, password);
                        return;
                    }
                    if (password.equals(((Pass) existing.get()).getPassword())) {
                        return;
                    }
                    final Pass pass = (Pass) existing.get();
                    DialogBuilder.create(this.fragment.requireContext())
                            .setTitleRes(ResourceIds.updatePasswordTitle)
                            .setMessage(this.fragment.getString(ResourceIds.updatePasswordMessage, UrlHelper.INSTANCE.getAuthority(url)))
                            .setNegativeButtonRes(android.R.string.ok, (view, which) -> {
                                // The ok button writes the new password and the submitted URL into
                                // the loaded entry and stamps updatedAt before updatePass stores
                                // it on an io thread; a true result shows a message.
                                pass.setPassword(password);
                                pass.setUrl(url);
                                pass.setUpdatedAt(System.currentTimeMillis());
                                ((autodispose2.SingleSubscribeProxy) Single.fromCallable(() -> AppAccessor.getContentBlocker().updatePass(pass.getId(), pass))
                                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.bindLifecycle(this.fragment.getViewLifecycleOwner())))
                                        .subscribe(updated -> {
                                            if ((Boolean) updated) {
                                                UiUtils.showMessageRes(this.fragment.getActivity(), ResourceIds.passwordUpdated);
                                            }
                                        }, throwable -> Logger.error((Throwable) throwable));
                            })
                            .setPositiveButtonRes(android.R.string.cancel, null)
                            .show();
                }, throwable -> Logger.error((Throwable) throwable));
    }
    
    /**
     * Forgets the tracked form. Bumping epoch voids pending fills and picker results; bumping
     * generation voids pending list lookups.
     */
    public void reset() {
        ++this.epoch;
        this.currentForm = null;
        this.formId = 0L;
        ++this.generation;
        final PassListView passView = this.passView;
        if (passView != null) {
            // Cancels a running fade and clears its end action, so a pending fade-out cannot act
            // on the strip after it is hidden here.
            androidx.core.view.ViewCompat.animate(passView).withEndAction(null).cancel();
            this.passView.setVisibility(View.GONE);
            // Empties the strip so passes of the old form do not linger in it while hidden.
            this.passView.setPassList(Collections.EMPTY_LIST);
        }
    }

    /**
     * Fills pass into the tracked form after authentication. Form, form id, epoch and URL are
     * captured now so PassFillTask can detect a change during the prompt; the tab is held only
     * through a WeakReference, so the pending prompt does not keep it reachable.
     */
    public final void fillPassForm(final Pass pass) {
        final TabWebView webView = (TabWebView) this.webViewRef.get();
        if (webView != null) {
            final WeakReference reference = new WeakReference<>(webView);
            final FrameScriptHost.Frame currentForm = this.currentForm;
            final long formId = this.formId;
            final long epoch = this.epoch;
            final String url = webView.getUrl();
            // Proceeds when scripts cannot be injected into frames, or when a form frame is
            // tracked. With injection supported and currentForm null, the call does nothing.
            if (!FrameScriptHost.supportsScriptInjection() || currentForm != null) {
                this.passRequester.authenticate(this.fragment.getString(ResourceIds.authTitle), this.fragment.getString(ResourceIds.authSubtitle),
                        new PassFillTask(this, this.fragment.requireContext(), epoch, pass, reference, url, formId, currentForm));
            }
        }
    }

    /**
     * URL of the tab from webViewRef, or null when the supplier gives no view.
     */
    public final String currentUrl() {
        final TabWebView webView = (TabWebView) this.webViewRef.get();
        if (webView == null) {
            return null;
        }
        return webView.getUrl();
    }
    
    /**
     * Creates at most one list per controller; later calls do nothing until detachPassView. The
     * list starts GONE, full width and 40 dp high, its foot on the page's (content_layout). It goes
     * right after view, so if view is at index 3 the list lands at 4.
     */
    public void attachPassView(final ViewGroup viewGroup, final View view) {
        if (this.passView != null) {
            return;
        }
        (this.passView = (PassListView) new ViewBuilder(new PassListView(this.fragment.requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this.fragment.requireContext(), 40.0f))).addRules(128, IdRes.content_layout).setColor(ColorUtils.getColor(this.fragment.requireContext(), ColorRes.background)).setEnabled(true).build()).setVisibility(View.GONE);
        // Selecting a pass fills it, the clear action opens the site search picker, and a long
        // press opens ImportExportFragment.
        this.passView.setCallback(new PassListView.PassListCallback() {
            @Override
            public void onPassSelected(final Pass pass) {
                PassController.this.fillPassForm(pass);
            }
            
            @Override
            public void onClearRequested() {
                PassController.this.openPassPicker();
            }
            
            @Override
            public void onLongPressed() {
                FragmentUtils.open(PassController.this.fragment, ImportExportFragment.class);
            }
        });
        // indexOfChild gives -1 when view is not a child, so max(-1, 0) + 1 places the strip at
        // index 1.
        viewGroup.addView(this.passView, Math.max(viewGroup.indexOfChild(view), 0) + 1);
    }

    /**
     * Keys are read with optLong and optInt, so a missing key counts as 0; a missing action
     * matches neither branch.
     */
    public void handleScriptAction(final JSONObject message, final FrameScriptHost.Frame frame) {
        final long formId = message.optLong("form");
        final int action = message.optInt("action");
        if (action == 109) {
            // A show request for a positive form id. A different frame or form id first resets,
            // dropping work for the old form, then becomes the tracked form. Example: with frame A
            // and form 3 tracked, a message from A for form 4 resets and tracks 4.
            if (message.optInt("show") > 0 && formId > 0L) {
                if (this.currentForm != frame || this.formId != formId) {
                    this.reset();
                    this.currentForm = frame;
                    this.formId = formId;
                }
                this.updatePassView(true);
                return;
            }
            // Hide and retire messages count only for the tracked frame and form; others are
            // ignored. Retired resets everything, otherwise the strip just fades out.
            if (this.currentForm == frame && this.formId == formId) {
                if (message.optBoolean("retired")) {
                    this.reset();
                    return;
                }
                this.updatePassView(false);
            }
        } else if (action == 110) {
            // Credentials entered in a page form; offer to save or update them.
            final String url = message.optString("url");
            // Credentials are used only when the reported URL is same-origin with the sending
            // frame's URI; a missing user or pass comes back from optString as an empty string,
            // which autoFillCredentials rejects.
            if (FrameScriptHost.isSameOrigin(url, frame.uri.toString())) {
                this.autoFillCredentials(url, message.optString("user"), message.optString("pass"));
            }
        }
    }

    /**
     * Rebuilds the strip under a new parent only if one already exists; the new strip starts
     * hidden and empty. detachPassView nulls passView first, so attachPassView is not skipped.
     */
    public void reattachPassView(final ViewGroup viewGroup, final View view) {
        if (this.passView != null) {
            this.detachPassView();
            this.attachPassView(viewGroup, view);
        }
    }
    
    /**
     * Called when a frame goes away; resets only if it was the tracked form's frame.
     */
    public void onFormRemoved(final FrameScriptHost.Frame frame) {
        if (this.currentForm == frame) {
            this.reset();
        }
    }
    
    /**
     * Removes the strip from its parent and drops it. The running animation is cancelled first so
     * its end action cannot touch the removed view. Form state and counters are left as they are.
     */
    public final void detachPassView() {
        final PassListView passView = this.passView;
        if (passView == null) {
            return;
        }
        androidx.core.view.ViewCompat.animate(passView).withEndAction(null).cancel();
        final ViewParent parent = this.passView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this.passView);
        }
        this.passView = null;
    }
    
    /**
     * Fades the strip in or out over 150 ms. The prior animation and its end action are cancelled
     * first, so a GONE from an earlier fade-out cannot land after a fade-in. Hiding an already
     * hidden strip returns at once; showing a hidden one starts from alpha 0.
     */
    public final void animatePassView(final PassListView passListView, final boolean show) {
        androidx.core.view.ViewCompat.animate(passListView).withEndAction(null).cancel();
        if (passListView.getVisibility() != View.VISIBLE) {
            if (!show) {
                return;
            }
            passListView.setAlpha(0.0f);
            passListView.setVisibility(View.VISIBLE);
        }
        androidx.core.view.ViewCompat.animate(passListView).alpha(show ? 1.0f : 0.0f).withEndAction(show ? null : () -> passListView.setVisibility(View.GONE)).setDuration(150L).start();
    }
    
    public void setPassViewTranslation(final float translationY) {
        final View passView = this.passView;
        // Zero is always applied so the strip can be put back; other offsets only while it is
        // visible.
        if (passView != null && (translationY == 0.0f || passView.getVisibility() == View.VISIBLE)) {
            this.passView.setTranslationY(translationY);
        }
    }
    
    /**
     * Opens SiteSearchFragment for the tracked form's authority, or the tab's when no form is
     * tracked. The epoch captured here makes a pick that arrives after a reset do nothing.
     */
    public final void openPassPicker() {
        final long epoch = this.epoch;

        fragment.getChildFragmentManager().setFragmentResultListener("passresult", fragment, (key, bundle) -> {
            final String passId = bundle.getString("id");
            if (passId != null && epoch == this.epoch) {
                // A null from getRaw leaves the form unfilled.
                final Pass rawPass = AppAccessor.getContentBlocker().getRaw(passId);
                if (rawPass != null) {
                    this.fillPassForm(rawPass);
                }
            }
            // The listener removes itself after the first result, whether or not it filled
            // anything.
            this.fragment.getChildFragmentManager().clearFragmentResultListener("passresult");
        });

        final FrameScriptHost.Frame currentForm = this.currentForm;
        SiteSearchFragment.newInstance(UrlHelper.INSTANCE.getAuthority(
                currentForm != null ? currentForm.uri.toString() : currentUrl()))
                .show(fragment.getChildFragmentManager(), SiteSearchFragment.class.getSimpleName());
    }
    
    /**
     * Shows or hides the strip for the tracked form. Each call bumps generation, so only the
     * newest call's lookup is applied; a hide needs no lookup.
     */
    public void updatePassView(final boolean show) {
        final long generation = ++this.generation;
        final PassListView passView = this.passView;
        if (passView == null) {
            return;
        }
        if (!show) {
            this.animatePassView(passView, false);
            return;
        }
        final FrameScriptHost.Frame form = this.currentForm;
        final String url = form != null ? form.uri.toString() : currentUrl();
        final long epoch = this.epoch;

        ((autodispose2.SingleSubscribeProxy) Single.fromCallable(() -> {
            final PassService contentBlocker = AppAccessor.getContentBlocker();
            // An empty store gives null, and the empty Optional then fades the strip out.
            return Optional.ofNullable(!contentBlocker.isEmpty() ? contentBlocker.findMatches(url) : null);
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.bindLifecycle(this.fragment.getViewLifecycleOwner())))
                .subscribe(given -> {
                    final Optional result = (Optional) given;
                    // Results apply only if no newer call, strip replacement or reset happened and
                    // the form's URL, or the tab's, is still the one looked up. Matches replace
                    // the list before the fade-in; an empty Optional fades out.
                    if (generation == this.generation && this.passView == passView && epoch == this.epoch) {
                        final FrameScriptHost.Frame currentForm = this.currentForm;
                        if (TextUtils.equals(url, currentForm != null ? currentForm.uri.toString() : currentUrl())) {
                            if (result.isPresent()) {
                                passView.setPassList((List) result.get());
                            }
                            this.animatePassView(passView, result.isPresent());
                        }
                    }
                }, throwable -> Logger.error((Throwable) throwable));
    }
    
    @Override
    public void onResume(final androidx.lifecycle.LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onResume(owner);
    }
    
    @Override
    public void onCreate(final androidx.lifecycle.LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onCreate(owner);
    }
    
    @Override
    public void onStart(final androidx.lifecycle.LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStart(owner);
    }
    
    @Override
    public void onStop(final androidx.lifecycle.LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStop(owner);
    }
    
    @Override
    public void onDestroy(final androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Resets so pending lookups, fills and picks are voided, removes a picker listener still
        // waiting, then detaches the strip.
        this.reset();
        this.fragment.getChildFragmentManager().clearFragmentResultListener("passresult");
        this.detachPassView();
    }
    
    @Override
    public void onPause(final androidx.lifecycle.LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onPause(owner);
    }
}
