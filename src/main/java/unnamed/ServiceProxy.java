/*
 * Wraps a binder-backed RemoteCallbackInterface so it can be used as a ServiceApi; fromBinder
 * converts a raw IBinder through the stub's asInterface and wraps the result.
 */
package unnamed;

import android.os.IBinder;

/**
 * 服务代理实现类
 * 
 * 该类实现了 ServiceApi 接口，作为远程服务的本地代理。
 * 
 * @see ServiceApi
 * @see RemoteCallbackInterface
 */
public final class ServiceProxy implements ServiceApi {
    /** 远程服务接口实例 */
    public final RemoteCallbackInterface service;

    /**
     * 构造函数
     * 
     * @param serviceCallback 远程服务接口实例
     */
    public ServiceProxy(RemoteCallbackInterface serviceCallback) {
        this.service = serviceCallback;
    }

    /**
     * 从 Binder 创建服务代理实例
     * 
     * @param binder IBinder 实例
     * @return ServiceProxy 实例
     */
    public static ServiceProxy fromBinder(IBinder binder) {
        // The stub conversion happens once here, and the proxy then holds that single interface
        // instance.
        RemoteCallbackInterface asInterface = RemoteCallbackInterface.RemoteCallbackStub.asInterface(binder);
        return new ServiceProxy(asInterface);
    }
}
