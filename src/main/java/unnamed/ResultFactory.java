/*
 * Turns one, two or three handlers into a Disposable for different combinations of error and
 * completion handling.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

public interface ResultFactory {

  Disposable createWithOptions(
      ErrorConsumer errorConsumer,
      ErrorConsumer res,
      CompletionAction app
  );

  Disposable createFromSingle(ErrorConsumer singleConsumer
  );

  Disposable createFromPair(
      ErrorConsumer singleConsumer,
      ErrorConsumer consumer
  );
}
