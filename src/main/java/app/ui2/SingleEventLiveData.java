package app.ui2;

import androidx.lifecycle.Observer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

// Phiên bản chỉ gửi mỗi giá trị mới tới observer một lần
public class SingleEventLiveData<T> extends MutableLiveData<T> {

    // Đánh dấu có giá trị mới chưa được gửi tới observer.
    // Dùng AtomicBoolean để đảm bảo an toàn khi có nhiều luồng cùng truy cập.
    public final AtomicBoolean pending = new AtomicBoolean(false);

    /**
     * All wrapped observers share one pending flag. With several observers, only the first to run
     * receives each value.
     */
    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // Cảnh báo nếu đã có observer đăng ký từ trước
        if (hasObservers()) Logger.warn("Multiple observers registered but only one will be notified of changes.");

        // Bọc observer để xử lý logic sự kiện đơn lẻ
        super.observe(owner, it -> {
            // Chỉ gọi observer nếu sự kiện chưa được xử lý trước đó (pending.compareAndSet(true, false) trả về true lần đầu tiên)
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it); // Kích hoạt sự kiện cho các thành phần đang nghe
            }
        });
    }

    // Cập nhật giá trị và đặt cờ 'pending' thành true.
    @Override
    public void setValue(T value) {
        // The flag is set before super.setValue, so any delivery it triggers already sees it.
        pending.set(true);
        super.setValue(value);
    }

    // Gửi một sự kiện với giá trị null
    public void sendNullEvent() {
        // Null still counts as an event, because pending is set whatever the value.
        setValue(null);
    }

}
