/*
 * Downloads filter subscriptions again once the interval stored under "filter_subscriptions" has
 * passed, using the same gate as the script updater. run lists the subscriptions and keeps the
 * enabled ones that have a non-null URL and were last updated before the cutoff. It downloads each
 * on the io scheduler through updateSubscription, and each download emits one result. After every
 * download completes, the filters are refreshed, and the run time is stored only after that
 * refresh.
 */
package app.update;

import io.reactivex.rxjava3.schedulers.Schedulers;
import contentfilter.ContentFilter;
import b5.DomainUtil;
import app.storage.WebViewSettings;
import adblock.model.Subscription;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

public class SubscriptionUpdater implements UpdateTask {

    public final WebViewSettings store;
    public final ContentFilter subscriptions;

    public SubscriptionUpdater(WebViewSettings store, ContentFilter subscriptions) {
        this.store = store;
        this.subscriptions = subscriptions;
    }

    @Override
    public Observable run() {
        long lastUpdatedAt = store.getUpdateInterval("filter_subscriptions");
        long lastExecutedAt = store.getLastUpdateTime("filter_subscriptions");
        long remoteUpdateDelay = System.currentTimeMillis() - lastUpdatedAt;

        // An interval below one hour, or a last run newer than now minus the interval, gives an
        // empty stream with no refresh.
        if (lastUpdatedAt < 60 * 60 * 1000 /* 1 hour */
                || lastExecutedAt >= remoteUpdateDelay) {
            return Observable.empty();
        }

        return Single.fromCallable(subscriptions::getSubscriptions)
                .flattenAsObservable(it -> it)
                .filter(it -> it.isEnabled() && it.getUrl() != null
                        && it.getLastUpdated() < remoteUpdateDelay)
                .flatMap(it -> updateSubscription(it))
                .doOnComplete(() -> {
                    // update time
                    if (subscriptions.refreshSubscriptions()) {
                        // The downloaded lists are read again and the filters rebuilt; the time is
                        // recorded only when that happened, else the stored run time stays.
                        store.setLastUpdateTime("filter_subscriptions", System.currentTimeMillis());
                    }
                });
    }

    public final Observable updateSubscription(Subscription subscription) {
        return Observable.fromCallable(() -> {
                    // A false return from the download becomes a failure result, while a thrown
                    // exception ends the merged stream and skips the refresh.
                    if (DomainUtil.download(subscription.getUrl(), subscription.getFileName())) {
                        return UpdateResult.success("Update "
                                + subscription.getUrl() + " done");
                    }

                    return UpdateResult.failure("Unknown error, "
                            + "subscription: " + subscription.getUrl());
                })
                .subscribeOn(Schedulers.io());
    }
}
