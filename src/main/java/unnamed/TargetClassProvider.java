package unnamed;

/**
 * 目标类提供者接口，继承自 Provider 接口
 * 
 * 该接口允许提供者返回目标类的 Class 对象。
 */
public interface TargetClassProvider extends Provider {
    /**
     * 获取目标类的 Class 对象
     * 
     * @return 目标类的 Class 对象
     */
    Class getTargetClass();
}
