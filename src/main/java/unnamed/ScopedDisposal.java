/*
 * Builds a ScopeConverter that ties completable, single-result, multi-callback and stream tasks to
 * a ScopeSource. When AppState.enabled is false, each task is wrapped in its scoped form
 * immediately. When it is true, the converter returns a lightweight factory that creates a new
 * scoped wrapper on every subscribe call, so nothing is built until a subscription happens.
 * createFromProvider adapts a ScopeSupplier and then delegates to create.
 */
package unnamed;

import io.reactivex.rxjava3.functions.Consumer;

public abstract class ScopedDisposal {
    public static ScopeConverter create(final ScopeSource scope) {
        // The scope is checked with ArgumentChecks under the message "scope == null" before any
        // converter is built. Every wrapper created later captures this same scope.
        ArgumentChecks.requireNonNull(scope, "scope == null");
        return new ScopeConverter() {

            @Override // unnamed.ScopeConverter
            public ResponseFactory convertCompletable(final CompletableTask x) {
                // With the flag off, the single ScopedCompletableTask built here is returned
                // directly and serves every later create call.
                if (!AppState.enabled) {
                    return new ScopedCompletableTask(x, scope);
                }
                // With the flag on, the wrapper is deferred: each create call builds a new
                // ScopedCompletableTask from the same task and scope, then subscribes it.
                return new ResponseFactory() {

                    @Override // unnamed.ResponseFactory
                    public DisposableHandle create(CompletionAction action, Consumer errorConsumer) {
                        return new ScopedCompletableTask(x, scope).create(action, errorConsumer);
                    }
                };
            }

            @Override // unnamed.ScopeConverter
            public CombinerConverter convertAsyncRunner(final AsyncRunner single) {
                // The same split as for completables: one wrapper built now, or one new wrapper
                // per combine or convert call.
                if (!AppState.enabled) {
                    return new ScopedAsyncRunner(single, scope);
                }
                return new CombinerConverter() {

                    @Override // unnamed.CombinerConverter
                    public DisposableHandle combine(Consumer consumer, Consumer consumer2) {
                        return new ScopedAsyncRunner(single, scope).combine(consumer, consumer2);
                    }

                    @Override // unnamed.CombinerConverter
                    public DisposableHandle convert(Consumer consumer) {
                        return new ScopedAsyncRunner(single, scope).convert(consumer);
                    }
                };
            }

            @Override // unnamed.ScopeConverter
            public ResultFactory convertSingleTask(final SingleTask singleOperator) {
                // The same split again, and all three subscribe variants of the deferred factory
                // forward to a new ScopedSingleTask.
                if (!AppState.enabled) {
                    return new ScopedSingleTask(singleOperator, scope);
                }
                return new ResultFactory() {

                    @Override // unnamed.ResultFactory
                    public DisposableHandle createFromPair(Consumer consumer, Consumer consumer2) {
                        return new ScopedSingleTask(singleOperator, scope).createFromPair(consumer, consumer2);
                    }

                    @Override // unnamed.ResultFactory
                    public DisposableHandle createFromSingle(Consumer consumer) {
                        return new ScopedSingleTask(singleOperator, scope).createFromSingle(consumer);
                    }

                    @Override // unnamed.ResultFactory
                    public DisposableHandle createWithOptions(Consumer consumer, Consumer consumer2, CompletionAction action) {
                        return new ScopedSingleTask(singleOperator, scope).createWithOptions(consumer, consumer2, action);
                    }
                };
            }

            @Override // unnamed.ScopeConverter
            public StreamSubscription convertStream(final ObservableStream observable) {
                // Streams follow the same pattern: with the flag on, each of the two subscribe
                // calls wraps the observable and scope again.
                if (!AppState.enabled) {
                    return new autodispose2.b(observable, scope);
                }
                return new StreamSubscription() {

                    @Override // unnamed.StreamSubscription
                    public DisposableHandle a(Consumer consumer, Consumer consumer2) {
                        return new autodispose2.b(observable, scope).a(consumer, consumer2);
                    }

                    @Override // unnamed.StreamSubscription
                    public DisposableHandle b(Consumer consumer, Consumer consumer2, CompletionAction action) {
                        return new autodispose2.b(observable, scope).b(consumer, consumer2, action);
                    }
                };
            }
        };
    }

    public static ScopeConverter createFromProvider(ScopeSupplier provider) {
        // The provider is checked with the message "provider == null", then turned into a
        // ScopeSource through ScopeSources and handed to create.
        ArgumentChecks.requireNonNull(provider, "provider == null");
        return create(ScopeSources.fromProvider(provider));
    }
}
