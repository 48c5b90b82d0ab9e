/*
 * A Callable whose every call returns the shared immutable Collections.EMPTY_LIST rather than a
 * new list.
 */
package unnamed;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * 返回空列表的 Callable 实现
 * <p>
 * 该类提供了一个简单的 Callable 实现，用于返回空的不可变列表。
 * </p>
 */
public final class EmptyListCallable implements Callable {

  /**
   * 实现 Callable 接口的方法
   * 
   * @return 空的不可变列表
   */
  @Override
  public final Object call() {
    return Collections.EMPTY_LIST;
  }
}
