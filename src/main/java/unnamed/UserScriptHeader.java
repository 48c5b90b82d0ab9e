/*
 * Supplies the pieces of a userscript: a fixed metadata block, the script body read from
 * ScriptStore at call time, and a fixed request code. The class stores nothing of its own, so
 * INSTANCE and any other instance return the same values. Joining header and body is left to the
 * caller. The header ends without a newline, so the caller must add a separator between the two.
 */
package unnamed;

public final class UserScriptHeader {
    /**
     * Created eagerly when the class is first loaded; it carries no fields, so it needs no setup
     * before use.
     */
    public static final UserScriptHeader INSTANCE = new UserScriptHeader();

    /**
     * Returns the script source held by ScriptStore.
     */
    public String getScriptSource() {
        // Nothing is cached here: every call asks ScriptStore.INSTANCE again, so a change stored
        // there shows up on the next call, and whatever it returns, null included, is passed
        // through unchanged.
        return ScriptStore.INSTANCE.getScriptSource();
    }

    public String getHeaderText() {
        // The value is one compile-time constant, so every call returns equal text. Each @match
        // pattern starts with *:// so either http or https matches, and a leading *. in the host
        // also covers subdomains; a page that fits none of the patterns gets no script. @run-at
        // document-start asks for the script to run before the page is parsed, and @grant none
        // gives it no extra manager APIs. The @description value holds a tab and non-ASCII text,
        // so it stays intact only where the text is kept as Unicode.
        return "// ==UserScript==\n" +
                "// @name         自动展开\n" +
                "// @version      1.3.86\n" +
                "// @namespace    https://github.com/sample-author/AutoUnfold/\n" +
                "// @homepageURL  https://github.com/sample-author/UserScript\n" +
                "// @author       sample-author\n" +
                "// @description  自动展开文档\t隐藏部分;长期维护、PC+手机全平台支持;全平台支持:CSDN、编程之家、简书、知乎、百家号、百度资讯、百度百科、百度经验、百度知道、百度贴吧、百度新闻、新浪新闻、腾讯新闻、搜狐新闻、网易新闻、凤凰新闻、澎湃新闻、新京报、央广网、环球网、人民日报、人民网、中华网、今日头条、东方资讯、丁香园、有来医生、健康界、36氪、果壳、虎扑、虎嗅、头条、B站专栏、B站笔记、微博文章、豆瓣文章、豆瓣小组、开源中国、阿里云开发者社区、腾讯云开发者社区、华为云开发者社区、360图书馆、太平洋电脑网、中关村在线、汽车之家、游侠网、游民星空、网易大神、360问答、天眼查、天涯社区、新浪财经、东方财富网、喜马拉雅、it1352、代码随想录、古诗文网\n" +
                "// @match        *://*.blog.csdn.net/*\n" +
                "// @match        *://blog.csdn.net/*\n" +
                "// @match        *://ask.csdn.net/questions/*\n" +
                "// @match        *://download.csdn.net/download/*\n" +
                "// @match        *://wenku.csdn.net/answer/*\n" +
                "// @match        *://*.jb51.cc/*\n" +
                "// @match        *://*.jianshu.com/*\n" +
                "// @match        *://www.zhihu.com/question/*\n" +
                "// @match        *://zhuanlan.zhihu.com/p/*\n" +
                "// @match        *://jingyan.baidu.com/article*\n" +
                "// @match        *://zhidao.baidu.com/question*\n" +
                "// @match        *://baike.baidu.com/item/*\n" +
                "// @match        *://tieba.baidu.com/p*\n" +
                "// @match        *://wk.baidu.com/view/*\n" +
                "// @match        *://tanbi.baidu.com/h5apptopic/browse/*\n" +
                "// @match        *://baijiahao.baidu.com/s*\n" +
                "// @match        *://easylearn.baidu.com/edu-page/*\n" +
                "// @match        *://mbd.baidu.com/newspage/data/*\n" +
                "// @match        *://news.baidu.com/news*\n" +
                "// @match        *://m.baidu.com/sf_baijiahao/*\n" +
                "// @match        *://*.sina.cn/*\n" +
                "// @match        *://3g.163.com/*\n" +
                "// @match        *://*.sohu.com/a/*\n" +
                "// @match        *://view.inews.qq.com/*\n" +
                "// @match        *://*.ifeng.com/*\n" +
                "// @match        *://m.thepaper.cn/newsDetail_forward*\n" +
                "// @match        *://m.bjnews.com.cn/detail/*\n" +
                "// @match        *://*.huanqiu.com/article/*\n" +
                "// @match        *://3w.huanqiu.com/a/*\n" +
                "// @match        *://*.china.com/*\n" +
                "// @match        *://*.toutiao.com/article/*\n" +
                "// @match        *://mini.eastday.com/*\n" +
                "// @match        *://*.dxy.cn/*\n" +
                "// @match        *://www.cn-healthcare.com/*\n" +
                "// @match        *://m.youlai.cn/*\n" +
                "// @match        *://space.bilibili.com/*/dynamic*\n" +
                "// @match        *://t.bilibili.com/*\n" +
                "// @match        *://www.bilibili.com/read/mobile*\n" +
                "// @match        *://weibo.com/ttarticle/p/show?id=*\n" +
                "// @match        *://card.weibo.com/article/m/show/id*\n" +
                "// @match        *://*.douban.com/*\n" +
                "// @match        *://www.oschina.net/p/*\n" +
                "// @match        *://developer.aliyun.com/article/*\n" +
                "// @match        *://cloud.tencent.com/developer/article/*\n" +
                "// @match        *://cloud.tencent.com/developer/beta/article/*\n" +
                "// @match        *://huaweicloud.csdn.net/*\n" +
                "// @match        *://www.360doc.cn/article/*\n" +
                "// @match        *://www.360doc.com/content/*\n" +
                "// @match        *://g.pconline.com.cn/x/*\n" +
                "// @match        *://m.zol.com.cn/article/*\n" +
                "// @match        *://m.autohome.com.cn/news/*\n" +
                "// @match        *://chejiahao.m.autohome.com.cn/info/*\n" +
                "// @match        *://*.cnr.cn/*\n" +
                "// @match        *://club.m.autohome.com.cn/bbs/*\n" +
                "// @match        *://3g.ali213.net/*\n" +
                "// @match        *://wap.gamersky.com/*\n" +
                "// @match        *://m.ds.163.com/*\n" +
                "// @match        *://wenda.so.com/q/*\n" +
                "// @match        *://m.wenda.so.com/q/*\n" +
                "// @match        *://n.tianyancha.com/content/*\n" +
                "// @match        *://bbs.tianya.cn/m/*\n" +
                "// @match        *://wap.eastmoney.com/a/*\n" +
                "// @match        *://mguba.eastmoney.com/*\n" +
                "// @match        *://emcreative.eastmoney.com/*\n" +
                "// @match        *://*.ximalaya.com/*\n" +
                "// @match        *://www.gushiwen.cn/*\n" +
                "// @match        *://*.it1352.com/*\n" +
                "// @match        *://www.taodudu.cc/news/*\n" +
                "// @match        *://algonotes.example/*\n" +
                "// @match        *://blog.techjournal.example/*\n" +
                "// @match        *://*.wang1314.com/doc/*\n" +
                "// @match        *://www.guancha.cn/economy/*\n" +
                "// @run-at       document-start\n" +
                "// @icon         data:image/png;data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAAXNSR0IArs4c6QAAA29JREFUeF7tmMvrT08Yx1/fnViwVcq/gqKQa8gtd0Kyk8Vv81tZKWGByC233JWIwp9iYcPORkT56fl1po5pnjNn5syc6dOZz/Iz1/dr3s9z5pk5Jv6bm7h+KoDqgIkTqCEwcQPUJFhDoIbAxAnUEJi4AepXoIZADYGJE4gJgSPAF+BFYXYngU/AsyH7CAUg4s8B84GNBSGI+DPAAmDzEAghANriDfS9wO0hJxAx9iBwvhFvhu8HbkbM1fsz6BJfAoJL/CAIfRzQJX5MCF3ioyH4AOwGrjQxbxb5Cixy2G0fcCvGhj3GuMS79vEfIH1v9Jjz/y5dADTx/wCfgScjQdDE/wt8dCTiIAgaAE38MeBBI1yyrw3hN3AgoRO2A9eshCcnfwK42+xjvQJBxj70OcEFQMRftGz+C5BcYGfanBD6iDf6DgFXLbHihG3A4y4ILgBbgEeOQWuA147/VwFvrP/FCbK4K0x8hyLtmnj53D13TCD9LwMLW23fAclLnS7QQmCDspAGYRdwJxEEifmzlgN/AiL+npJ35HLWTsy9xPuS4A5lwVAI0t92iOaCUcX7AEh7qBPEivcdTlgHvPJ435Xtu07+aHMtnxdq+/Y+fPcA6RuaEzQIq4G3CoQi4vs4wOx3GfAhIDEuB947nOCCECpeEtslYNDJm731cYDp6xIlbVpOWAG880AoKj7EAUbHWuClwwlble+tC4IMl1J6aaukNVNKzMsJ23lE2pPEvL33EAfEQlipxP4364Y3uvgYB/ggHG6urjZoDYLpJ9fb4wEnL/1PKWt5PjZ/N8c4IDWELvGuhJdM/BAHxELYBDxtnUFR8SkAyBxaYtypWNpAKC4+FQCZZ49SAmsQpIpcAlxwBKzY3nW3P91UqUEx7us8JAfYc2sQQl6PNfHyDpHltSklgC4n9IEgoXHdUdVlE58yBNpukEuRqwbXbowyVuoHud5GlbQ+m3e1p3aAWSukitRs733MGCLcjM0FQObv855QVHyuEGgfTJcTpBaQbJ+kqot1Q04HmD1p7wk/SosfwwEGgvaeYNp7v+HFnrQ2bgwHmLW194Ri4sd0gFY7FBVfAkC7diguvhQAA2Fxinp+aE4YMwcM3WuW8RVAFqwzNGl1wAwdVpatVgdkwTpDk1YHzNBhZdlqdUAWrDM06eQd8Acza/FB2qWb3AAAAABJRU5ErkJggg==\n" +
                "// @grant        none\n" +
                "// @license      GPL-3.0\n" +
                "// @downloadURL https://update.greasyfork.org/scripts/438656/%E8%87%AA%E5%8A%A8%E5%B1%95%E5%BC%80.user.js\n" +
                "// @updateURL https://update.greasyfork.org/scripts/438656/%E8%87%AA%E5%8A%A8%E5%B1%95%E5%BC%80.meta.js\n" +
                "// ==/UserScript==";
    }

    /**
     * Fixed value, the same on every call; code that sends a request with it and later matches the
     * reply should compare against this method rather than a copied literal.
     */
    public int getRequestCode() {
        return 0x5c28;
    }
}
