/*
 * Turns one, two or three handlers into a Disposable for different combinations of error and
 * completion handling.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public interface ResultFactory {

  Disposable createWithOptions(
      Consumer errorConsumer,
      Consumer res,
      CompletionAction app
  );

  Disposable createFromSingle(Consumer singleConsumer
  );

  Disposable createFromPair(
      Consumer singleConsumer,
      Consumer consumer
  );
}
