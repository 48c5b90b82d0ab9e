/*
 * Holds the shared UTF-8 charset and the home page URL. The URL is chosen once, at class load, by
 * whether ChannelUtils reports a dev build.
 */
package app.web;

import java.nio.charset.Charset;

import app.util.ChannelUtils;

public abstract class BrowserConstants {

    public static final Charset utf8Charset = Charset.forName("UTF-8");
    public static final String utf8Name = utf8Charset.name();

    public static final String homeUrl =
            ChannelUtils.isDevBuild()
                    ? "https://m.baidu.com/?tn=&from=YOUR_PARTNER_ID"
                    : "https://www.google.com/";

}
