package reactive;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.rxjava3.core.Observable;

/**
 * The text of a TextView as an Observable: the current text on subscription, then the text after
 * each change. The watcher is removed on disposal. Subscribe on the main thread.
 */
public final class TextChangeObservable {
    private TextChangeObservable() {
    }

    public static Observable<CharSequence> textChanges(TextView view) {
        return Observable.create(emitter -> {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                emitter.onError(new IllegalStateException("Expected to be called on the main thread"));
                return;
            }
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            view.addTextChangedListener(watcher);
            emitter.setCancellable(() -> view.removeTextChangedListener(watcher));
            emitter.onNext(view.getText());
        });
    }

    public static Observable<CharSequence> of(TextView view) {
        return textChanges(view);
    }

    public static Observable<CharSequence> create(TextView view) {
        return textChanges(view);
    }

    public static Observable<CharSequence> observe(TextView view) {
        return textChanges(view);
    }
}
