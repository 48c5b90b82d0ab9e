package filter;

import adblock.model.FilterResult;
import adblock.model.TextItem;
import android.webkit.WebResourceRequest;
import java.util.List;

/**
 * Defines an ad-block rule engine. Its methods add, remove and look up rule texts, and manage
 * subscription lists through addRules/removeRules/getRules. They also match URLs or WebView
 * requests against network rules and return element-hiding CSS for a page's host. Rule changes
 * take effect after rebuild is called, which refreshes the cached matchers. setEnabled reports
 * whether the state actually changed.
 */
public interface FilterEngine {

    /**
     * 添加规则列表。
     */
    boolean addRules(List rules);

    /**
     * 匹配请求 URL。
     */
    FilterResult matchRequest(String url, int type, String initiator);

    /**
     * 删除规则文本。
     */
    boolean removeRule(String text);

    /**
     * 添加单条规则文本。
     */
    boolean addRule(String text);

    /**
     * 判断订阅列表文件是否还不存在。
     */
    boolean isFileMissing();

    /**
     * 查找规则详情。
     */
    TextItem findRule(String text);

    /**
     * 获取站点美化 CSS。
     */
    String getCosmeticCss(String url);

    /**
     * 批量删除规则。
     */
    boolean removeRules(List rules);

    /**
     * 获取规则列表。
     */
    List getRules();

    /**
     * 设置启用状态。
     * @return 与原状态不同则返回 true
     */
    boolean setEnabled(boolean enabled);

    /**
     * 获取规则集名称。
     */
    String getName();

    /**
     * 匹配请求对象。
     */
    FilterResult matchWebRequest(WebResourceRequest request, String initiator);

    /**
     * 判断是否存在指定规则。
     */
    boolean hasRule(String text);

    /**
     * 重新构建缓存。
     */
    void rebuild();

    /**
     * 获取规则版本。
     */
    String getVersion();

    /**
     * 匹配 URL。
     */
    FilterResult matchUrl(String url, String initiator);
}
