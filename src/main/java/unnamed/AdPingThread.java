/*
 * Runs once on its own thread to build a fixed ping address, append every entry of params as a
 * query parameter, and pass the resulting string to AdLogger.log.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;
import java.util.Set;

/**
 * 广告 Ping 线程。
 * <p>
 * 把参数拼接到 gen_204 地址后，交给 AdLogger 处理。
 */
public final class AdPingThread extends Thread {

    /** 广告参数映射表 */
    public final Map params;

    /**
     * 构造函数
     * 
     * @param config 广告配置
     * @param params 广告参数映射表
     */
    public AdPingThread(AdConfig config, Map params) {
        this.params = params;
    }

    /**
     * 线程运行方法，负责构建地址并交给 AdLogger
     */
    @Override
    public final void run() {
        Uri.Builder urlBuilder =
                Uri.parse("https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps")
                        .buildUpon();
        for (String str : (Set<String>) this.params.keySet()) {
            // Keys and values are cast to String, so a non-String entry throws ClassCastException
            // on this thread.
            urlBuilder.appendQueryParameter(str, (String) this.params.get(str));
        }
        AdLogger.log(urlBuilder.build().toString());
    }
}
