/*
 * Generates the browser homepage as two separate outputs written through a PageWriter: a
 * stylesheet built from HomepageConfig by renderStyles, and an HTML page by renderSearchPage that
 * links a stylesheet path, shows a logo, a search form and a favorites grid, and embeds scripts
 * for search, suggestions and a pull-down gesture. renderStyles derives every color from the
 * light, night, blur and alpha settings, writes base rules, then a prefers-color-scheme block that
 * swaps each color pair for the opposite system scheme. renderSearchPage turns each favorite into
 * a tile through renderBookmarkBox, which escapes text with the two private escapers. Each render
 * method closes the writer it was given, so a writer serves one output.
 */
package unnamed;

import app.bookmarks2.HomepageConfig;
import app.bookmarks2.HomepageFavorite;
import java.util.Iterator;
import java.util.List;

public final class SearchPageRenderer {
    /**
     * Shared instance; the class holds no other fields, so one instance serves every caller.
     */
    public static final SearchPageRenderer INSTANCE = new SearchPageRenderer();

    /**
     * Writes the full page in document order (head, logo link, search form, optional favorites
     * grid, three inline scripts, closing tags) and then closes the writer; iconPath and favorites
     * may be null, the other arguments may not.
     */
    public final void renderSearchPage(PageWriter writer, HomepageConfig config, String stylePath, String iconPath, List favorites, String title, String searchUrl, String defaultTitle) {
        // The getClass() calls act as null checks: any of these six arguments being null throws
        // NullPointerException before anything is written.
        writer.getClass();
        config.getClass();
        stylePath.getClass();
        title.getClass();
        searchUrl.getClass();
        defaultTitle.getClass();
        writer.startSection("");
        // The head comes from HtmlInjector wrapping the title together with a link to stylePath,
        // which is inserted as given.
        writer.write(HtmlInjector.INSTANCE.wrap(title, "<link rel=\"stylesheet\" href=\"" + stylePath + "\">"));
        writer.write("<body><div class='frosted-glass' id='gesture-indicator'></div><div id=\"content\">");
        writer.write("<div class=\"search_part\">");
        writer.write("<a class=\"logo\" href=\"via://bookmarks\" title=\"" + defaultTitle + "\">");
        // A null or empty iconPath falls back to a built-in inline image; any other value is
        // written as raw markup, so callers pass HTML, not a URL.
        if (iconPath == null || iconPath.length() == 0) {
            iconPath = "<img class=\"smaller\" src=\"data:image/svg+xml;base64,PHN2ZyBmaWxsPSJub25lIiBoZWlnaHQ9IjkwIiB2aWV3Qm94PSIwIDAgMTI0IDkwIiB3aWR0aD0iMTI0IiB4bWxucz0iaHR0cDovL3d3dy53My5vcmcvMjAwMC9zdmciPjxwYXRoIGQ9Im0yMS43Mzg0IDI2LjY3MzljLjE5MzktMS42MTY1IDEuMzQ4My0yLjk1NDEgMi45MTktMy4zODI1bDExLjM3NTYtMy4xMDI0YzEuMjcyMy0uMzQ3IDIuNTI2Mi42MTA4IDIuNTI2MiAxLjkyOTV2MTcuODgxNWwtMjEuMDU5MiAyMnoiIGZpbGw9IiMwMGE1ZjYiLz48cGF0aCBkPSJtNjcgNy41IDMuNSAyMy0zMS43MTE0IDM3Ljg2NDRjLTEuMDc0OSAxLjI4MzQtMi44MzU0IDEuNzYxOC00LjQxMiAxLjE5ODdsLTE1LjUzNDktNS41NDgyYy0xLjM0ODQtLjQ4MTYtMS43Njg4LTIuMTgyNS0uOC0zLjIzNjd6IiBmaWxsPSIjZmYzZTAwIi8+PHBhdGggZD0ibTY2LjcyMTQgOC4yOTQzYy0uMTExNC0uNjUxMDkuNDI3OS0xLjIyOTM3IDEuMDg1Mi0xLjE2MzY0bDE3LjM5MjEgMS43MzkyMWMuNzkwNS4wNzkwNSAxLjQ1OTMuNjE4NTMgMS43MDM5IDEuMzc0NDNsMjAuOTEwNCA2NC42MzM1Yy4zNjcgMS4xMzI4LS4zMzEgMi4zMzI5LTEuNDk3IDIuNTc0MWwtMjIuNzYxIDQuNzA5MWMtMi4yMTY1LjQ1ODYtNC4zNzE2LTEuMDExNi00Ljc1MzItMy4yNDI2eiIgZmlsbD0iI2ZmYjcwMCIvPjwvc3ZnPg==\" />";
        }
        writer.write(iconPath);
        writer.write("</a>");
        // searchUrl is used only as tooltip and accessible label text on the form, button, input
        // and trigger.
        writer.write("<div class=\"search_bar_wrapper\"><form onsubmit=\"return search()\" class=\"search_bar\" title=\"" + searchUrl + "\">");
        writer.write("<button onclick=\"search()\" id=\"search_submit\" value=\"\" aria-label=\"" + searchUrl + "\">");
        writer.write("<div class=\"search icon\"></div>");
        writer.write("</button><span>");
        writer.write("<input class=\"search\" onfocus=\"showButton()\" onblur=\"hideButton()\" type=\"text\" value=\"\" autocomplete=\"off\" id=\"search_input\" title=\"" + searchUrl + "\">");
        writer.write("</span></form>");
        // The trigger button covers the form; the first script disables the form and routes clicks
        // to native search only while the trigger is displayed.
        writer.write("<button type=\"button\" id=\"search_bar_trigger\" aria-label=\"" + searchUrl + "\"></button></div></div>");
        // The favorites grid is omitted entirely for a null or empty list; each element is cast to
        // HomepageFavorite, so other element types throw ClassCastException.
        if (favorites != null && !favorites.isEmpty()) {
            writer.write("<div id=\"bookmark_part\"><div id=\"box_container\">");
            Iterator it = favorites.iterator();
            while (it.hasNext()) {
                // Both disable flags are read from config for every favorite and passed through to
                // the tile builder.
                writer.write(renderBookmarkBox((HomepageFavorite) it.next(), config.isFavoriteColorDisabled(), config.isFavoriteIconDisabled()));
            }
            writer.write("</div></div>");
        }
        writer.write("<script type=\"text/javascript\">function showButton(){document.getElementById(\"search_submit\").style.display=\"block\"}\nfunction hideButton(){\"\"==document.getElementById(\"search_input\").value&&(document.getElementById(\"search_submit\").style.display=\"none\")}\nfunction search(){var a=document.getElementById(\"search_input\");if(\"\"!=a.value){try{location.href='via://search?q='+encodeURIComponent(a.value);}catch(b){}a.value=\"\";document.getElementById(\"search_submit\").style.display=\"none\";document.activeElement.blur()}return!1}\nfunction callNativeSearch(){location.href='via://search'}\nfunction initSearchBarTrigger(){var a=document.getElementById(\"search_bar_trigger\"),f=document.querySelector(\".search_bar\");if(!a||!f||\"none\"==window.getComputedStyle(a).display)return;f.inert=!0;f.setAttribute(\"aria-hidden\",\"true\");for(var e=f.querySelectorAll(\"input,button\"),i=0;i<e.length;i++)e[i].disabled=!0;a.addEventListener(\"click\",callNativeSearch,!1)}\nfunction initGesture(){var e,t,n=document.getElementById(\"content\");function a(a){var c=\"touchend\"===a.type&&t>88.2;if(null!=t){n.style.transition=\"\";n.style.transform=\"\";n.style.opacity=\"\"}e=null;t=null;c&&callNativeSearch()}document.body.addEventListener(\"touchstart\",function(t){a(t);var n=document.scrollingElement||document.documentElement;1===t.touches.length&&n.scrollTop<=0&&document.activeElement!==document.getElementById(\"search_input\")&&(e=t.touches[0])});document.body.addEventListener(\"touchmove\",function(a){if(e){var c=a.touches[0],l=c.screenY-e.screenY;if(null==t){var o=c.screenX-e.screenX;if(!o&&!l)return;Math.abs(o)>=Math.abs(l)&&a.cancelable&&a.preventDefault();if(l<=Math.abs(o)||!a.cancelable){e=null;return}n.style.transition=\"none\"}a.cancelable&&a.preventDefault();t=Math.max(0,Math.min(98,l));n.style.transform=\"translateY(\"+t+\"px)\";n.style.opacity=Math.max(.1,1-t/98)}},{passive:!1});document.body.addEventListener(\"touchend\",a);document.body.addEventListener(\"touchcancel\",a)}initSearchBarTrigger();initGesture();</script>");
        // OpenSuggestion posts the current text to the window.via bridge as action 106 on every
        // input and focus, and pushSuggestions fills a table of rows under the form. An empty or
        // missing list hides the box, a click outside the input hides it, and clicking a row
        // passes its text to the bound callback.
        writer.write("<script type=\"text/javascript\">var OpenSuggestion=function(){function m(b){function a(c){c=c.target.value;try{window.via.postMessage(__VIA_SECRET__,JSON.stringify({action:106,text:c}))}catch(g){}}b.addEventListener(\"input\",a);b.addEventListener(\"focus\",a);document.addEventListener(\"click\",function(c){b.contains(c.target)||k()},!1)}function n(b){e.innerHTML=\"\";if(b&&0!==b.length){d.style.display=\"block\";f.classList.add(h);for(var a=0;a<b.length;a++){var c=document.createElement(\"tr\"),g=document.createElement(\"td\");g.appendChild(document.createTextNode(b[a].toString()));\nc.onclick=function(){l(this.getElementsByTagName(\"td\")[0].textContent)};c.className=\"sug-item\";c.appendChild(g);e.appendChild(c)}}else k()}function k(){\"none\"!==d.style.display&&(d.style.display=\"none\",f.classList.remove(h))}var f,d,e,l,h;return{bind:function(b,a,c){if(b=document.getElementById(b)){l=c;h=a.formActiveClassName||\"sug-form-active\";for(a=b;a&&\"FORM\"!==a.tagName;)a=a.parentElement;a&&(f=a,d||(d=document.createElement(\"div\"),d.className=\"opSug_wpr\",d.style.display=\"none\",a=document.createElement(\"table\"),\ne=document.createElement(\"tbody\"),e.id=\"sug_tbody\",a.appendChild(e),d.appendChild(a),f.parentNode.insertBefore(d,f.nextSibling)),m(b))}},pushSuggestions:function(b){n(b)}}}();</script>");
        // The bound callback puts the chosen suggestion into the input and runs the same search()
        // used by the form.
        writer.write("<script type=\"text/javascript\">function show(str){var searchbox = document.getElementById(\"search_input\"); searchbox.value = str; searchbox.blur(); search();}var params = {\"formActiveClassName\":'search_bar_active' }; OpenSuggestion.bind(\"search_input\",params,show); </script>");
        writer.write("</div></body></html>");
        writer.close();
    }

    /**
     * Derives themed colors first, then writes rules in cascade order: base rules, grid
     * breakpoints, layout offsets, the opposite-scheme block, the trigger override and finally any
     * extra stylesheet, and closes the writer.
     */
    public final void renderStyles(PageWriter writer, HomepageConfig config) {
        writer.getClass();
        config.getClass();
        boolean isLight = config.isLight();
        boolean isNight = config.isNight();
        // A non-empty background path counts as a wallpaper; it only affects the non-blur
        // search-bar colors below.
        boolean hasNativeHomepageWallpaper = config.getBackgroundPath() != null && config.getBackgroundPath().length() > 0;
        // Logo color contrasts with the theme: dark "#1b1b1b" on a light theme, near-white
        // "#fafafa" otherwise.
        String logoColor = !isLight ? "#fafafa" : "#1b1b1b";
        String smallerColor = !isLight ? "rgba(255,255,255,0.1)" : "rgba(0,0,0,0.1)";
        // Stroke on a theme-contrasting base, e.g. a light theme with stroke alpha 0.2 gives
        // "rgba(0, 0, 0, 0.2)".
        StringBuilder strokeClause = new StringBuilder();
        strokeClause.append("rgba(");
        strokeClause.append(!isLight ? "255, 255, 255" : "0, 0, 0");
        strokeClause.append(", ");
        strokeClause.append(config.getSearchBarStrokeAlpha());
        strokeClause.append(')');
        String strokeNight = strokeClause.toString();
        // Second stroke always uses a light gray base regardless of theme.
        StringBuilder strokeClauseLightTheme = new StringBuilder();
        strokeClauseLightTheme.append("rgba(233, 233, 233, ");
        strokeClauseLightTheme.append(config.getSearchBarStrokeAlpha());
        strokeClauseLightTheme.append(')');
        String strokeLight = strokeClauseLightTheme.toString();
        // Always a white base with the search-bar alpha.
        StringBuilder backgroundNight = new StringBuilder();
        backgroundNight.append("rgba(255, 255, 255, ");
        backgroundNight.append(config.getSearchBarAlpha());
        backgroundNight.append(')');
        String backgroundNightClause = backgroundNight.toString();
        // White base on a non-light theme, black base on a light one, e.g. light theme with alpha
        // 0.3 gives "rgba(0, 0, 0, 0.3)".
        StringBuilder backgroundLight = !isLight ? new StringBuilder().append("rgba(255, 255, 255, ") : new StringBuilder().append("rgba(0, 0, 0, ");
        backgroundLight.append(config.getSearchBarAlpha());
        backgroundLight.append(')');
        String backgroundLightClause = backgroundLight.toString();
        // Text stays the logo color while the bar is mostly transparent (alpha below 0.5) and
        // becomes dark once it is mostly opaque.
        String textNightClause = config.getSearchBarAlpha() < 0.5d ? logoColor : "#1b1b1b";
        // True only for a non-light theme with alpha of 0.5 or more; e.g. dark theme at 0.6 gives
        // icon colors "#1b1b1b" and "inherit", at 0.3 "#dedede" and "#bcbcbc".
        boolean textNight = (isLight || config.getSearchBarAlpha() < 0.5d) ? false : true;
        String iconNightColor = textNight ? "#1b1b1b" : "#dedede";
        String iconLightColor = textNight ? "inherit" : "#bcbcbc";
        String searchTextColor;
        String defaultIconColor;
        String searchBackgroundNight;
        String searchBackgroundLight;
        // With blur the active-bar and suggestion colors reuse the translucent clauses at the
        // configured alpha, crossed over so the night slot gets the theme-dependent base.
        if (config.isUsingBlur()) {
            searchTextColor = iconNightColor;
            defaultIconColor = textNightClause;
            searchBackgroundNight = backgroundLightClause;
            searchBackgroundLight = backgroundNightClause;
        } else {
            // Without blur the search bar is kept at least 85% opaque
            Number alpha;
            // Example: alpha 0.4 is raised to 0.85, while 0.9 is kept as 0.9.
            if (config.isUsingBlur() || config.getSearchBarAlpha() >= 0.85d) {
                alpha = config.getSearchBarAlpha();
            } else {
                alpha = 0.85d;
            }
            StringBuilder globalAlpha = new StringBuilder();
            globalAlpha.append("rgba(255, 255, 255, ");
            globalAlpha.append(alpha);
            globalAlpha.append(')');
            searchBackgroundLight = globalAlpha.toString();
            // Black base unless the theme is dark and a wallpaper is set, in which case the bar
            // stays white.
            if (isLight || !hasNativeHomepageWallpaper) {
                StringBuilder backgroundLightTheme = new StringBuilder();
                backgroundLightTheme.append("rgba(0, 0, 0, ");
                backgroundLightTheme.append(alpha);
                backgroundLightTheme.append(')');
                searchBackgroundNight = backgroundLightTheme.toString();
            } else {
                StringBuilder backgroundLightTheme2 = new StringBuilder();
                backgroundLightTheme2.append("rgba(255, 255, 255, ");
                backgroundLightTheme2.append(alpha);
                backgroundLightTheme2.append(')');
                searchBackgroundNight = backgroundLightTheme2.toString();
            }
            // Text color follows the same light-or-no-wallpaper split as the background above.
            if (isLight || !hasNativeHomepageWallpaper) {
                searchTextColor = "#dedede";
            } else {
                searchTextColor = "#1b1b1b";
            }
            defaultIconColor = "#1b1b1b";
        }
        // Each pair below holds two values for one role: the first of each is used in the base
        // rules and its partner in the prefers-color-scheme block, with isNight deciding which is
        // which. E.g. not night: base logo color is logoColor, dark-scheme logo color is
        // "#dedede".
        String fallbackBackgroundLight = isNight ? "#dedede" : logoColor;
        String fallbackBackgroundNight = isNight ? logoColor : "#dedede";
        String rippleBackground = isNight ? "rgba(255,255,255,0.1)" : smallerColor;
        String strokeColor = isNight ? smallerColor : "rgba(255,255,255,0.1)";
        String activeBorder = isNight ? strokeLight : strokeNight;
        String borderColor = isNight ? strokeNight : strokeLight;
        String backgroundColor = isNight ? backgroundLightClause : backgroundNightClause;
        String activeBackground = isNight ? backgroundNightClause : backgroundLightClause;
        String textColor = isNight ? iconNightColor : textNightClause;
        String iconColor = isNight ? textNightClause : iconNightColor;
        String alphaBackground = isNight ? searchBackgroundNight : searchBackgroundLight;
        String lightBackground = isNight ? searchBackgroundLight : searchBackgroundNight;
        String textBlur = isNight ? searchTextColor : defaultIconColor;
        String lightText = isNight ? defaultIconColor : searchTextColor;
        // Blur is added only as a backdrop-filter, reused by both the search bar and the
        // suggestion box.
        String blurMode = config.isUsingBlur() ? "backdrop-filter: blur(10px);" : "";
        writer.startSection("");
        writer.write("* { padding:0; margin:0; box-sizing:border-box; user-drag:none; -webkit-user-drag:none; }");
        // The tap highlight uses the night-dependent ripple color; the scheme block overrides it
        // with its partner.
        writer.write("html { height:100%; overscroll-behavior-y:none; -webkit-focus-ring-color: transparent; -webkit-tap-highlight-color: " + rippleBackground + "; -webkit-user-select: none; user-select: none; font-family: -apple-system,system-ui,sans-serif; }");
        writer.write("body { min-height:100%; max-width:100%; width:600px; margin: auto; text-align: center; }");
        writer.write("#gesture-indicator { height:100%; width:100%; max-width:600px; position:absolute; top:0; bottom:0; z-index:0; overflow:hidden; word-break:break-all; }");
        writer.write("#content { position: absolute; max-width: 600px; width: 100%; }");
        StringBuilder logoRule = new StringBuilder();
        logoRule.append(".logo { position: relative; display: inline-block; max-width: 100%; vertical-align: middle; -webkit-tap-highlight-color: transparent; color: ");
        logoRule.append(fallbackBackgroundLight);
        logoRule.append("; font-size: ");
        logoRule.append(config.getLogoFontSize());
        logoRule.append("px; ");
        logoRule.append(config.isLogoBold() ? "font-weight: bold;" : "");
        logoRule.append(' ');
        logoRule.append(config.isLogoItalic() ? "font-style: italic;" : "");
        logoRule.append(" white-space: normal; word-wrap: break-word; text-decoration: none; }");
        writer.write(logoRule.toString());
        writer.write(".logo:active::after { content: ''; position: absolute; top: 0; right: 0; bottom: 0; left: 0; border-radius: 12px; background: currentColor; opacity: 0.12; pointer-events: none; }");
        // Image sizing is written only when a logo path is set; a zero width or height omits that
        // property, e.g. width 0, height 48 writes only "height: 48px;".
        if (config.getLogoPath().length() > 0) {
            StringBuilder smaller = new StringBuilder();
            smaller.append("img.smaller {");
            smaller.append(config.getLogoWidth() != 0 ? "width: " + config.getLogoWidth() + "px;" : "");
            smaller.append(' ');
            smaller.append(config.getLogoHeight() != 0 ? "height: " + config.getLogoHeight() + "px;" : "");
            smaller.append(" border-radius: ");
            smaller.append(config.getLogoRadius());
            smaller.append("px; object-fit: cover; }");
            writer.write(smaller.toString());
        }
        // In night mode images, overlays and title tiles are dimmed by the base rules, which the
        // scheme block never resets.
        if (isNight) {
            writer.write("img.smaller, .overlay, .title { -webkit-filter: brightness(75%); filter: brightness(75%); }");
        }
        writer.write("span { display:block; overflow:hidden; padding-left:5px; vertical-align:middle; }");
        writer.write(".search_part { display:table; vertical-align:middle; width:90%; max-width:600px; margin:0 auto 20px; padding:0; }");
        writer.write(".search.icon { width: 12px; height: 12px; border: solid 2px currentColor; border-radius: 100%; -webkit-transform: rotate(-45deg); transform: rotate(-45deg); text-align: center; margin: auto; }");
        writer.write(".search.icon:before { content: ''; position: absolute; top: 10px; left: 3px; height: 5px; width: 2px; background-color: currentColor; }");
        writer.write(".search_bar_wrapper { position: relative; display: table; width: 100%; margin: 15px auto 0; }");
        writer.write(".search_bar { position: relative; display: table; width: 100%; margin: 0; }");
        writer.write("input, button { font-family: inherit; }");
        writer.write("#search_input { -webkit-user-select: text; user-select: text; height: 46px; padding: 0 12px; width: 100%; outline: none; border: none; font-size: 15px; background-color: transparent; }");
        writer.write("#search_submit { display: none; outline: none; height: 46px; width: 56px; float: right; font-size: 15px; font-weight: bold; border: none; background-color: transparent; padding: 0 10px; }");
        StringBuilder trigger = new StringBuilder();
        trigger.append("#search_bar_trigger { position: absolute; inset: 0; z-index: 1; width: 100%; height: 46px; padding: 0; border: 0; border-radius: ");
        trigger.append(config.getSearchBarRadius());
        trigger.append("px; background: transparent; color: inherit; }");
        writer.write(trigger.toString());
        writer.write("#search_bar_trigger:focus-visible { outline: 2px solid currentColor; outline-offset: 2px; }");
        StringBuilder searchBar = new StringBuilder();
        searchBar.append(".search_bar {");
        // With the line style only the bottom edge gets the stroke, otherwise all four sides.
        searchBar.append(config.isSearchBarLineEnabled() ? "border-bottom" : "border");
        searchBar.append(": ");
        searchBar.append(config.getSearchBarStrokeWidth());
        searchBar.append("px solid ");
        searchBar.append(activeBorder);
        searchBar.append("; border-radius: ");
        searchBar.append(config.getSearchBarRadius());
        searchBar.append("px; background: ");
        searchBar.append(backgroundColor);
        searchBar.append("; ");
        searchBar.append(blurMode);
        searchBar.append(" }");
        writer.write(searchBar.toString());
        writer.write(".search_bar { color: " + textColor + "; }");
        writer.write("#search_input, #search_submit, .search_bar_active .search.icon { color: inherit; }");
        StringBuilder searchIcon = new StringBuilder();
        searchIcon.append(".search.icon { color: ");
        searchIcon.append(isNight ? iconLightColor : "inherit");
        searchIcon.append("; }");
        writer.write(searchIcon.toString());
        // The suggestion box has square top and rounded bottom corners and a negative top margin
        // equal to the stroke width, e.g. stroke 1 gives "margin: -1px 0 0", so its border
        // overlaps the bar's.
        writer.write(".opSug_wpr { background: " + alphaBackground + "; " + blurMode + " border: " + config.getSearchBarStrokeWidth() + "px solid " + activeBorder + "; border-radius: 0 0 " + config.getSearchBarRadius() + "px " + config.getSearchBarRadius() + "px; overflow-y: scroll; line-height: normal; position: absolute; width: 100%; max-width: 600px; margin: -" + config.getSearchBarStrokeWidth() + "px 0 0; z-index: 9999; }");
        writer.write(".opSug_wpr::-webkit-scrollbar {width: 0;}");
        writer.write(".opSug_wpr table {background: none; padding: 0px; width: 100%; border-spacing: 0;}");
        writer.write(".opSug_wpr tr {padding: 0px; margin: 0px; display: table-row; vertical-align: inherit; border-color: inherit;}");
        writer.write(".opSug_wpr tr:hover {color: #FFF; background: #7B90E3;}");
        writer.write(".opSug_wpr td { color: " + textBlur + "; font-size: 14px; padding: 10px 17px; background: none; text-align: left; vertical-align: middle; text-decoration: none; text-indent: 0px;}");
        // When suggestions are open only the top corners stay rounded, joining the bar to the box
        // below.
        writer.write(".search_bar_active {border-radius: " + config.getSearchBarRadius() + "px " + config.getSearchBarRadius() + "px 0 0; }");
        writer.write(".search_bar_active { color: " + textBlur + "; background: " + alphaBackground + "; }");
        writer.write("#bookmark_part { text-align: center; max-width:600px; background-color: transparent; margin: 0 auto; padding: 0; border-radius: 0px; }");
        writer.write("#box_container { text-align: left; margin: 0 auto; font-size: 0; }");
        StringBuilder box = new StringBuilder();
        box.append(".box { vertical-align: top; margin: 4px 9px 4px; width: ");
        box.append(config.getFavoriteItemWidth());
        box.append("px; border: 0; position: relative; display: inline-block; text-align: center; }");
        writer.write(box.toString());
        writer.write(".box a { width: 100%; height: 100%; position: absolute; left: 0; top: 0; }");
        StringBuilder overlay = new StringBuilder();
        overlay.append(".overlay { position: absolute; left: 0; top: 0; border-radius: ");
        overlay.append(config.getFavoriteItemRadius());
        overlay.append("px; width: ");
        overlay.append(config.getFavoriteItemWidth());
        overlay.append("px; height: ");
        overlay.append(config.getFavoriteItemHeight());
        overlay.append("px; }");
        writer.write(overlay.toString());
        StringBuilder title = new StringBuilder();
        title.append(".title { border-radius: ");
        title.append(config.getFavoriteItemRadius());
        title.append("px; color: ");
        // Tiles get white text unless per-favorite colors are disabled, in which case they take
        // the logo color.
        title.append(config.isFavoriteColorDisabled() ? fallbackBackgroundLight : "#ffffff");
        title.append("; width: ");
        title.append(config.getFavoriteItemWidth());
        title.append("px; line-height: ");
        title.append(config.getFavoriteItemHeight());
        title.append("px; height: ");
        title.append(config.getFavoriteItemHeight());
        title.append("px; font-size: 15px; }");
        writer.write(title.toString());
        writer.write(".url { color: " + fallbackBackgroundLight + "; margin: 2px 0 0; width: " + config.getFavoriteItemWidth() + "px; height: 20px; line-height: 20px; white-space: normal; word-wrap: break-word; overflow: hidden; text-overflow: clip; ms-text-overflow: clip; font-size: 10px; }");
        // Each box is the item width plus 9px side margins on both sides. E.g. width 60 gives 78,
        // so 540 / 78 = 6 columns; with the search bar enabled each breakpoint is (i + 1) * 78,
        // giving 156px → 78px up to 546px → 468px. An item width above 522 gives zero columns and
        // no queries.
        int itemWidth = config.getFavoriteItemWidth();
        int boxMinWidth = itemWidth + 18;
        int maxColumns = 540 / boxMinWidth;
        int searchOffset = config.isSearchBarEnabled() ? 1 : 0;
        // Fixed container widths per column count for browsers without grid support
        if (1 <= maxColumns) {
            int i = 1;
            while (true) {
                writer.write("@media only screen and (min-width: " + ((i + searchOffset) * boxMinWidth) + "px) { #box_container { width: " + (boxMinWidth * i) + "px } }");
                if (i == maxColumns) {
                    break;
                } else {
                    i++;
                }
            }
        }
        // Where grid is supported it replaces the fixed widths: columns fill automatically with an
        // 18px gap, so box side margins drop to 0.
        writer.write("@supports (display: grid) {");
        writer.write("#bookmark_part { width:90%; padding: 0 12px; }");
        writer.write("#box_container { display:grid; grid-template-columns:repeat(auto-fill, " + itemWidth + "px); justify-content:space-between; column-gap:18px; width:auto; }");
        writer.write(".box { margin:4px 0; }");
        writer.write("}");
        // With a search bar the content's top offset steps up with viewport height; without one it
        // sits near the top and the search part is hidden.
        if (config.isSearchBarEnabled()) {
            writer.write("#content { top: 25%; transition: 0.14s; }");
            writer.write("@media only screen and (min-height:250px) { #content { top: 62px } }");
            writer.write("@media only screen and (min-height:350px) { #content { top: 87px } }");
            writer.write("@media only screen and (min-height:450px) { #content { top: 135px } }");
            writer.write("@media only screen and (min-height:650px) { #content { top: 195px } }");
            writer.write("@media only screen and (min-height:850px) { #content { top: 255px } }");
        } else {
            writer.write("#content { top: 18px; transition: opacity .14s; } .search_part { display: none; }");
        }
        if (config.isRtl()) {
            writer.write("html { direction: rtl; } #box_container { text-align: right; } #search_submit { float: left; }");
        }
        writer.write(".sort-ghost { opacity: 0.3; }");
        // The block targets the scheme opposite to the config: "light" when night, "dark"
        // otherwise, and overrides colors with each pair's partner.
        StringBuilder scheme = new StringBuilder();
        scheme.append("@media (prefers-color-scheme:");
        scheme.append(isNight ? "light" : "dark");
        scheme.append("){");
        writer.write(scheme.toString());
        writer.write("html { -webkit-tap-highlight-color: " + strokeColor + "; }");
        writer.write(".logo { color: " + fallbackBackgroundNight + "; }");
        writer.write(".opSug_wpr td { color: " + iconColor + "; }");
        StringBuilder adaptiveTitle = new StringBuilder();
        adaptiveTitle.append(".title { color: ");
        adaptiveTitle.append(config.isFavoriteColorDisabled() ? fallbackBackgroundNight : "#ffffff");
        adaptiveTitle.append("; }");
        writer.write(adaptiveTitle.toString());
        writer.write(".url { color: " + fallbackBackgroundNight + "; }");
        StringBuilder lightSearchBar = new StringBuilder();
        lightSearchBar.append(".search_bar { ");
        lightSearchBar.append(config.isSearchBarLineEnabled() ? "border-bottom" : "border");
        lightSearchBar.append(": ");
        lightSearchBar.append(config.getSearchBarStrokeWidth());
        lightSearchBar.append("px solid ");
        lightSearchBar.append(borderColor);
        lightSearchBar.append("; background: ");
        lightSearchBar.append(activeBackground);
        lightSearchBar.append("; }");
        writer.write(lightSearchBar.toString());
        writer.write(".search_bar { color: " + iconColor + "; }");
        StringBuilder lightSearchIcon = new StringBuilder();
        lightSearchIcon.append(".search.icon { color: ");
        lightSearchIcon.append(isNight ? "inherit" : iconLightColor);
        lightSearchIcon.append("; }");
        writer.write(lightSearchIcon.toString());
        // Outside night mode images are dimmed only under the dark system scheme; in night mode
        // the base rule already dims them.
        if (!isNight) {
            writer.write("img.smaller, .overlay, .title { -webkit-filter: brightness(75%); filter: brightness(75%); }");
        }
        writer.write(".opSug_wpr { background: " + lightBackground + "; border: " + config.getSearchBarStrokeWidth() + "px solid " + borderColor + "; }");
        writer.write(".search_bar_active { color: " + lightText + "; background: " + lightBackground + "; }");
        writer.write(".opSug_wpr td { color: " + lightText + "; }");
        writer.write("}");
        // Hiding the trigger makes the page script leave the inline form usable instead of routing
        // taps to native search.
        if (config.isSearchOnHomepage()) {
            writer.write("#search_bar_trigger { display: none; }");
        }
        // The extra stylesheet is written last so its rules win over earlier ones of equal
        // specificity.
        String extraStyle = config.getAdditionalStyleSheet();
        if (extraStyle != null) {
            writer.write(extraStyle);
        }
        writer.close();
    }

    /**
     * Builds one favorite tile: a colored title block with the icon text, an optional
     * background-image overlay, a caption with the title and a full-size link on top.
     */
    public final String renderBookmarkBox(HomepageFavorite favorite, boolean favoriteColorDisabled, boolean iconDisabled) {
        String title = favorite.getTitle();
        if (title == null) {
            title = "";
        }
        String url = favorite.getUrl();
        if (url == null) {
            url = "";
        }
        CharSequence iconColor = favorite.getIconColor();
        // True when the inline background color must be skipped: no color is set, or colors are
        // disabled.
        boolean hasColor = iconColor == null || iconColor.length() == 0 || favoriteColorDisabled;
        CharSequence iconPath = favorite.getIconPath();
        // True when the overlay image must be skipped: no icon path is set, or icons are disabled.
        boolean hasIcon = iconPath == null || iconPath.length() == 0 || iconDisabled;
        // The path is CSS-escaped for the quoted url() and the whole style is later HTML-escaped
        // for the attribute, e.g. a'b becomes url('a\27 b') in CSS and its quotes become &#39; in
        // HTML.
        String backgroundStyle = "background: url('" + escapeCssString(String.valueOf(favorite.getIconPath())) + "') no-repeat;background-size: cover;background-position:center center;";
        StringBuilder html = new StringBuilder();
        html.append("<div class=\"box\"><p class=\"title\" aria-hidden=\"true\" ");
        html.append(hasColor ? "" : " style=\"background:" + escapeHtml(String.valueOf(favorite.getIconColor())) + ";\"");
        html.append('>');
        String iconText = favorite.getIconText();
        if (iconText == null) {
            iconText = "";
        }
        html.append(escapeHtml(iconText));
        html.append("</p><div class=\"overlay\"");
        html.append(hasIcon ? "" : " style=\"" + escapeHtml(backgroundStyle) + "\"");
        html.append("></div><p class=\"url\" aria-hidden=\"true\">");
        html.append(escapeHtml(title));
        html.append("</p><a href=\"");
        html.append(escapeHtml(url));
        html.append('\"');
        // Whatever attribute text DeepLinkUrls returns for the tag is appended directly after the
        // href attribute.
        html.append(DeepLinkUrls.INSTANCE.getScriptAttribute(favorite.getTag()));
        // The title appears twice, as the visible caption and as the link tooltip.
        html.append(" title=\"");
        html.append(escapeHtml(title));
        html.append("\"></a></div>");
        return html.toString();
    }

    /**
     * Backslash, both quote characters, control characters below 0x20 and DEL become a CSS hex
     * escape ending in a space, e.g. a newline becomes "\a ", so a following hex digit is not read
     * as part of the escape.
     */
    private static String escapeCssString(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c < 0x20 || c == 0x7f) {
                out.append('\\').append(Integer.toHexString(c)).append(' ');
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Replaces the five markup-significant characters with entities, e.g. Tom & "Jerry" becomes
     * Tom &amp; &quot;Jerry&quot;, making the result usable both as element text and inside
     * double-quoted attributes.
     */
    private static String escapeHtml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
