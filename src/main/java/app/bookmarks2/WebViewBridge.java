/*
 * Abstracts a web view for running JavaScript with an optional two-string callback, reading the
 * current URL and checking whether scripts are enabled. DefaultImpls fills in an omitted callback.
 */
package app.bookmarks2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// WebViewBridge 接口定义了与 WebView 进行交互的方法和属性
public interface WebViewBridge {
    // evaluateJavaScript 方法用于执行 js 脚本
    // callback 为可选回调，用于接收脚本执行结果
    // url 属性用于获取当前的 URL 地址
    // isJavaScriptEnabled 属性用于判断是否启用了 JavaScript
    void evaluateJavaScript(String script, Function2<String, String, Unit> callback);
    String getUrl();
    boolean isJavaScriptEnabled();

    // 带默认参数调用 evaluateJavaScript
    abstract class DefaultImpls {
        /**
         * Bit 2 of i marks the callback as omitted, and null is passed in its place. With i = 2
         * the given callback is dropped; with i = 0 it is forwarded. A non-null self is rejected
         * before any call is made.
         */
        public static void evaluateJavaScriptWithDefaults(WebViewBridge instance, String script,
                                                          Function2<String, String, Unit> callback,
                                                          int i, Object self) {
            if (self != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: evaluateJavaScript");
            }
            instance.evaluateJavaScript(script, (i & 2) != 0 ? null : callback);
        }
    }
}
