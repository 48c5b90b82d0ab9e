/*
 * Wraps a source so that only values passing the predicate reach the downstream observer, both in
 * normal push delivery and when the downstream pulls values from a fused queue.
 */
package unnamed;

import io.reactivex.rxjava3.core.ObservableSource;

/**
 * 过滤操作符 - 对值进行条件过滤
 * <p>
 * 使用指定的谓词函数测试每个值，只有通过测试的值才会被发射到下游。
 */
public final class FilterOperator extends BaseOperator {
	public final FilterPredicate predicate;

	public FilterOperator(ObservableSource source, FilterPredicate predicate) {
		super(source);
		this.predicate = predicate;
	}

	@Override
	public void subscribeActual(ValueObserver s) {
		source.subscribe(new FilterSubscriber(s, predicate));
	}

	/**
	 * 过滤订阅器
	 */
	public static final class FilterSubscriber extends FuseableSubscriber {
		public final FilterPredicate predicate;

		public FilterSubscriber(ValueObserver downstream, FilterPredicate predicate) {
			super(downstream);
			this.predicate = predicate;
		}

		@Override
		public void onNext(Object t) {
			// 未融合模式下先测试再发射
			if (sourceMode == 0) {
				boolean b;
				try {
					// A throwing predicate ends the stream through fail, and the value is dropped.
					b = predicate.test(t);
				} catch (Throwable error) {
					fail(error);
					return;
				}
				if (b) {
					downstream.onNext(t);
				}
			} else {
				// In fused mode the value stays in the queue, so null only signals the downstream
				// to call poll, which does the filtering.
				downstream.onNext(null);
			}
		}

		@Override
		public Object poll() {
			for (; ; ) {
				Object v = queue.poll();

				if (v == null || predicate.test(v)) {
					return v;
				}
			}
		}

		@Override
		public int requestFusion(int mode) {
			return enableFusion(mode);
		}
	}
}
