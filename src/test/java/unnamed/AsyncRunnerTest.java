package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import autodispose2.AutoDispose;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.CompletableSubject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncRunnerTest {

    // The work runs on the scheduler given to runOn and its result comes back on the main thread;
    // a scope that ends first drops the result.
    @Test
    public void runsOffTheMainThreadAndDeliversWithinItsScope() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<String> delivered = new AtomicReference<>();
        AsyncRunner.create(() -> {
            worker.set(Thread.currentThread());
            return "done";
        }).runOn(Schedulers.from(executor))
                .deliverOn(AndroidSchedulers.mainThread())
                .bindTo(AutoDispose.autoDisposable(CompletableSubject.create()))
                .subscribe(delivered::set);
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        assertNull(delivered.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done", delivered.get());
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());

        CompletableSubject scope = CompletableSubject.create();
        AtomicReference<String> dropped = new AtomicReference<>();
        AsyncRunner.just("late").deliverOn(AndroidSchedulers.mainThread())
                .bindTo(AutoDispose.autoDisposable(scope))
                .subscribe(dropped::set);
        scope.onComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dropped.get());
    }
}
