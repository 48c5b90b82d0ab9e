/*
 * Produces an Observable that refreshes stale filter subscriptions on the IO scheduler and then
 * records a timestamp. produce reads the interval and last-success time from the settings store,
 * and returns an empty stream when no refresh is due. Otherwise it streams every rule from the
 * repository and sends enabled rules that have a URL and are older than the cutoff through
 * updateSubscription. That method emits an UpdateResult success or failure for each rule.
 */
package unnamed;

import app.storage.WebViewSettings;
import io.reactivex.rxjava3.core.Observable;
import app.scheduler.AppSchedulers;

public class SubscriptionUpdateTask implements Producer {
    public final WebViewSettings settings;
    public final FilterManager repository;

    public SubscriptionUpdateTask(WebViewSettings settings, FilterManager repository) {
        this.settings = settings;
        this.repository = repository;
    }

    @Override
    public Observable produce() {
        final long updateInterval = settings.getLong("filter_subscriptions");
        final long lastUpdateSuccess = settings.getLastUpdateTime("filter_subscriptions");
        // Rules last updated before this cutoff count as stale; for example, a one-hour interval
        // at time 10,000,000 ms gives a cutoff of 6,400,000.
        final long threshold = System.currentTimeMillis() - updateInterval;

        // Only update when the interval is at least an hour and it has passed since the last update
        if (updateInterval < 3600000L || threshold <= lastUpdateSuccess) {
            return Observable.empty();
        }

        return AsyncRunner.fromSupplier(repository::getAllRules)
                .flatMapIterable(filterItems -> filterItems)
                .filter(filterItem -> filterItem.isEnabled() && filterItem.getUrl() != null &&
                        filterItem.getLastUpdated() < threshold)
                .flatMap(this::updateSubscription)
                .doOnComplete(() -> {
                    // The new timestamp is written only when removeAllRules returns true after
                    // every update has finished; an error in the stream skips doOnComplete
                    // entirely.
                    if (repository.removeAllRules()) {
                        settings.setLastUpdateTime("filter_subscriptions", System.currentTimeMillis());
                    }
                });
    }

    public final Observable updateSubscription(final FilterRule filterItem) {
        return Observable.fromCallable(() -> {
                    if (FilterUtils.update(filterItem.getUrl(), filterItem.getTitle())) {
                        return UpdateResult.success("Update " + filterItem.getUrl() + " done");
                    }

                    return UpdateResult.failure("Unknown error, subscription: " + filterItem.getUrl());
                })
                .subscribeOn(AppSchedulers.io());
    }
}
