package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Activity 结果契约类
 * 
 * 主要功能包括：
 * 1. 创建用于启动 Activity 的 Intent
 * 2. 解析 Activity 返回的结果
 * 3. 提供同步回退结果
 * 
 * @param <I> 输入类型，表示启动 Activity 时需要的数据
 * @param <O> 输出类型，表示 Activity 返回的结果类型
 */
public abstract class ActivityResultContract<I, O> {

  /**
   * 创建用于启动 Activity 的 Intent
   * 
   * @param context 用于创建 Intent 的 Context
   * @param input 输入数据
   * @return 用于启动 Activity 的 Intent
   */
  public abstract Intent createIntent(Context context, I input);

  /**
   * 解析给定结果代码和意图的输出
   * 
   * @param resultCode 结果代码
   * @param intent 返回的意图
   * @return 输出数据
   */
  public abstract O parseResult(int resultCode, Intent intent);

  /**
   * 创建回退结果
   * <p>
   * 默认返回 null，表示没有可同步得到的结果。
   * 
   * @param context 传递给 {@link #createIntent} 的相同上下文
   * @param input 传递给 {@link #createIntent} 的相同输入值
   * @return 表示回退结果的对象
   */
  public SynchronousResult createFallbackResult(Context context, I input) {
    // Subclasses override this to return a SynchronousResult; null is the default for every input.
    return null;
  }


  /**
   * 表示一个可同步得到的结果。
   * 
   * @param <T> 同步结果的值类型
   */
  public static final class SynchronousResult<T> {
    public final T value;

    public SynchronousResult(T value) {
      this.value = value;
    }

    public T getValue() {
      return value;
    }
  }
}
