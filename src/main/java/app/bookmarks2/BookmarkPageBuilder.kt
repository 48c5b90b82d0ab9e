/*
 * Builds the bookmarks home page as two text outputs sent through a ScriptSession. writeHomepage
 * emits the HTML with its inline scripts, and writeStylesheet emits the matching CSS. Both methods
 * call getTab, then one openTab per fragment in document order, then close, so the fragments
 * joined in call order form the whole output. HomepageConfig feeds both methods, so ids and class
 * names such as search_bar, opSug_wpr, box and search_bar_trigger must match between them.
 * renderBookmarkBox turns one favorite into a tile, and escapeHtml escapes that tile's fields.
 */
package app.bookmarks2

/** Renders the bookmarks home page HTML and its CSS. */
object BookmarkPageBuilder {
    /**
     * Emits, in order, the head with a link to cssUrl, the search section, the favorite tiles and
     * three scripts. searchLabel is reused as the title or aria-label of the form, both buttons
     * and the input. The scripts come at the end of the body, so the elements they look up by id
     * already exist when they run.
     */
    fun writeHomepage(
        writer: ScriptSession,
        config: HomepageConfig,
        cssUrl: String,
        logoMarkup: String?,
        favorites: List<HomepageFavorite>?,
        pageTitle: String,
        bookmarkTabTitle: String,
        searchLabel: String
    ) {
        writer.getTab("")
        // cssUrl is inserted into the href exactly as given.
        val cssLink = "<link rel=\"stylesheet\" href=\"$cssUrl\">"
        writer.openTab(PageTemplate.buildHead(pageTitle, cssLink))
        // #content is the block that the pull-down gesture script moves and fades; the stylesheet
        // positions it for each screen height.
        writer.openTab("<body><div class='frosted-glass' id='gesture-indicator'></div><div id=\"content\">")
        writer.openTab("<div class=\"search_part\">")
        writer.openTab("<a class=\"logo\" href=\"via://bookmarks\" title=\"" + bookmarkTabTitle + "\">")
        // When logoMarkup is null or empty, an inline base64 SVG image with class smaller is used.
        // writeStylesheet sizes img.smaller only when config.logoPath is non-empty.
        writer.openTab(
            if (logoMarkup.isNullOrEmpty()) "<img class=\"smaller\" " +
                    "src=\"data:image/svg+xml;base64,PHN2ZyBmaWxsPSJub25lIiBoZWlnaHQ9IjkwIiB2aWV3Qm94PSIwIDAgMTI0IDkwIiB3aWR0aD0iMTI0IiB4bWxucz0iaHR0cDovL3d3dy53My5vcmcvMjAwMC9zdmciPjxwYXRoIGQ9Im0yMS43Mzg0IDI2LjY3MzljLjE5MzktMS42MTY1IDEuMzQ4My0yLjk1NDEgMi45MTktMy4zODI1bDExLjM3NTYtMy4xMDI0YzEuMjcyMy0uMzQ3IDIuNTI2Mi42MTA4IDIuNTI2MiAxLjkyOTV2MTcuODgxNWwtMjEuMDU5MiAyMnoiIGZpbGw9IiMwMGE1ZjYiLz48cGF0aCBkPSJtNjcgNy41IDMuNSAyMy0zMS43MTE0IDM3Ljg2NDRjLTEuMDc0OSAxLjI4MzQtMi44MzU0IDEuNzYxOC00LjQxMiAxLjE5ODdsLTE1LjUzNDktNS41NDgyYy0xLjM0ODQtLjQ4MTYtMS43Njg4LTIuMTgyNS0uOC0zLjIzNjd6IiBmaWxsPSIjZmYzZTAwIi8+PHBhdGggZD0ibTY2LjcyMTQgOC4yOTQzYy0uMTExNC0uNjUxMDkuNDI3OS0xLjIyOTM3IDEuMDg1Mi0xLjE2MzY0bDE3LjM5MjEgMS43MzkyMWMuNzkwNS4wNzkwNSAxLjQ1OTMuNjE4NTMgMS43MDM5IDEuMzc0NDNsMjAuOTEwNCA2NC42MzM1Yy4zNjcgMS4xMzI4LS4zMzEgMi4zMzI5LTEuNDk3IDIuNTc0MWwtMjIuNzYxIDQuNzA5MWMtMi4yMTY1LjQ1ODYtNC4zNzE2LTEuMDExNi00Ljc1MzItMy4yNDI2eiIgZmlsbD0iI2ZmYjcwMCIvPjwvc3ZnPg==\" />"
            else logoMarkup
        )
        writer.openTab("</a>")
        writer.openTab(
            "<div class=\"search_bar_wrapper\"><form onsubmit=\"return search()\" class=\"search_bar\" title=\"" +
                    searchLabel + "\">"
        )
        // CSS hides this button until showButton sets it to display block.
        writer.openTab("<button onclick=\"search()\" id=\"search_submit\" value=\"\" aria-label=\"" + searchLabel + "\">")
        writer.openTab("<div class=\"search icon\"></div>")
        writer.openTab("</button><span>")
        // Focus shows the submit button. Blur hides it again only while the field is empty, so a
        // typed query keeps its button. The suggestion script binds to this id.
        writer.openTab(
            "<input class=\"search\" onfocus=\"showButton()\" onblur=\"hideButton()\" type=\"text\" value=\"\" " +
                    "autocomplete=\"off\" id=\"search_input\" title=\"" + searchLabel + "\">"
        )
        writer.openTab("</span></form>")
        // A transparent button laid over the whole bar. While it is rendered, initSearchBarTrigger
        // disables the inline form and routes taps to callNativeSearch.
        writer.openTab(
            "<button type=\"button\" id=\"search_bar_trigger\" aria-label=\"" + searchLabel +
                    "\"></button></div></div>"
        )
        // Null or empty favorites leave out the bookmark section entirely, including both
        // container divs.
        if (!favorites.isNullOrEmpty()) {
            // The width of #box_container comes from the column breakpoints written by
            // writeStylesheet.
            writer.openTab("<div id=\"bookmark_part\"><div id=\"box_container\">")
            // Every tile gets the same two config switches, so disabling colors or icons applies
            // to the whole page, not to single favorites.
            for (favorite in favorites) {
                writer.openTab(
                    renderBookmarkBox(
                        favorite,
                        config.favoriteColorDisabled,
                        config.favoriteIconDisabled
                    )
                )
            }
            writer.openTab("</div></div>")
        }
        // initSearchBarTrigger acts only when the trigger's computed display is not none. It then
        // makes the form inert and aria-hidden, disables its inputs and buttons, and sends trigger
        // clicks to callNativeSearch. initGesture starts a pull only for one finger, with the page
        // scrolled to the top and the search input unfocused. The first move is abandoned unless
        // it is mostly vertical. The drag is clamped to 0..98px, shifting #content down and fading
        // it to max(0.1, 1-t/98), so 60px gives opacity about 0.39. Releasing past 88.2px, which
        // is 90% of 98, opens the native search, while touchcancel only resets.
        writer.openTab(
            "<script type=\"text/javascript\">function showButton(){" +
                    "document.getElementById(\"search_submit\").style.display=\"block\"}\n" +
                    "function hideButton(){\"\"==document.getElementById(\"search_input\").value&&" +
                    "(document.getElementById(\"search_submit\").style.display=\"none\")}\n" +
                    "function search(){var a=document.getElementById(\"search_input\");if(\"\"!=a.value){" +
                    "try{location.href='via://search?q='+encodeURIComponent(a.value);}catch(b){}" +
                    "a.value=\"\";document.getElementById(\"search_submit\").style.display=\"none\";" +
                    "document.activeElement.blur()}return!1}\n" +
                    "function callNativeSearch(){location.href='via://search'}\n" +
                    "function initSearchBarTrigger(){var a=document.getElementById(\"search_bar_trigger\")," +
                    "f=document.querySelector(\".search_bar\");if(!a||!f||\"none\"==window.getComputedStyle(a).display)" +
                    "return;f.inert=!0;f.setAttribute(\"aria-hidden\",\"true\");for(var e=f.querySelectorAll(\"input,button\")," +
                    "i=0;i<e.length;i++)e[i].disabled=!0;a.addEventListener(\"click\",callNativeSearch,!1)}\n" +

                    "function initGesture(){var e,t,n=document.getElementById(\"content\");" +
                    "function a(a){var c=\"touchend\"===a.type&&t>88.2;" +
                    "if(null!=t){n.style.transition=\"\";n.style.transform=\"\";n.style.opacity=\"\"}" +
                    "e=null;t=null;c&&callNativeSearch()}" +
                    "document.body.addEventListener(\"touchstart\",function(t){a(t);" +
                    "var n=document.scrollingElement||document.documentElement;" +
                    "1===t.touches.length&&n.scrollTop<=0&&document.activeElement!==document.getElementById(\"search_input\")&&" +
                    "(e=t.touches[0])});" +
                    "document.body.addEventListener(\"touchmove\",function(a){if(e){var c=a.touches[0],l=c.screenY-e.screenY;" +
                    "if(null==t){var o=c.screenX-e.screenX;if(!o&&!l)return;" +
                    "Math.abs(o)>=Math.abs(l)&&a.cancelable&&a.preventDefault();if(l<=Math.abs(o)||!a.cancelable){e=null;return}" +
                    "n.style.transition=\"none\"}a.cancelable&&a.preventDefault();t=Math.max(0,Math.min(98,l));" +
                    "n.style.transform=\"translateY(\"+t+\"px)\";n.style.opacity=Math.max(.1,1-t/98)}},{passive:!1});" +
                    "document.body.addEventListener(\"touchend\",a);document.body.addEventListener(\"touchcancel\",a)}" +
                    "initSearchBarTrigger();initGesture();</script>"
        )
        // OpenSuggestion.bind(id, params, callback) finds the input and keeps the callback and the
        // active class name, which defaults to sug-form-active. It walks up to the enclosing FORM
        // and, only once, inserts a hidden .opSug_wpr table with tbody#sug_tbody right after it.
        // Input and focus events post the current text as JSON with action 106 through
        // window.via.postMessage, ignoring errors. Clicks outside the input hide the list.
        // pushSuggestions clears the rows and hides the list on null or empty input. Otherwise it
        // shows the list, marks the form active and adds each entry as a text-node row whose click
        // passes the text to the callback.
        writer.openTab(
            "<script type=\"text/javascript\">var OpenSuggestion=function(){function m(b){function a(c){" +
                    "c=c.target.value;try{window.via.postMessage(__VIA_SECRET__,JSON.stringify({action:106,text:c}))}catch(g){}}" +
                    "b.addEventListener(\"input\",a);b.addEventListener(\"focus\",a);" +
                    "document.addEventListener(\"click\",function(c){b.contains(c.target)||k()},!1)}" +
                    "function n(b){e.innerHTML=\"\";if(b&&0!==b.length){d.style.display=\"block\";f.classList.add(h);" +
                    "for(var a=0;a<b.length;a++){var c=document.createElement(\"tr\"),g=document.createElement(\"td\");" +
                    "g.appendChild(document.createTextNode(b[a].toString()));\n" +
                    "c.onclick=function(){l(this.getElementsByTagName(\"td\")[0].textContent)};c.className=\"sug-item\";" +
                    "c.appendChild(g);e.appendChild(c)}}else k()}" +
                    "function k(){\"none\"!==d.style.display&&(d.style.display=\"none\",f.classList.remove(h))}" +
                    "var f,d,e,l,h;return{bind:function(b,a,c){if(b=document.getElementById(b)){l=c;" +
                    "h=a.formActiveClassName||\"sug-form-active\";for(a=b;a&&\"FORM\"!==a.tagName;)a=a.parentElement;" +
                    "a&&(f=a,d||(d=document.createElement(\"div\"),d.className=\"opSug_wpr\",d.style.display=\"none\"," +
                    "a=document.createElement(\"table\"),\n" +
                    "e=document.createElement(\"tbody\"),e.id=\"sug_tbody\",a.appendChild(e),d.appendChild(a)," +
                    "f.parentNode.insertBefore(d,f.nextSibling)),m(b))}},pushSuggestions:function(b){n(b)}}}();</script>"
        )
        // This script must follow the previous one, which defines OpenSuggestion. Picking a
        // suggestion fills the input, blurs it and runs search(). search_bar_active is the class
        // whose CSS squares the bar's bottom corners, so the list below joins the bar.
        writer.openTab("<script type=\"text/javascript\">function show(str){var searchbox = document.getElementById(\"search_input\"); searchbox.value = str; searchbox.blur(); search();}var params = {\"formActiveClassName\":'search_bar_active' }; OpenSuggestion.bind(\"search_input\",params,show); </script>")
        // Closes #content, body and html, which earlier fragments opened.
        writer.openTab("</div></body></html>")
        writer.close()
    }

    /**
     * Works out every color first, then emits the rules in a fixed order. Later rules override
     * earlier ones of equal specificity, and several steps below depend on that order.
     */
    fun writeStylesheet(writer: ScriptSession, config: HomepageConfig) {
        // isLight changes colors inside the day and night sets, while isDark only decides which
        // set the main rules use.
        val isLight = config.isLight
        val isDark = config.isNight
        // Only affects the night suggestion colors, and only when blur is off.
        val hasBackground =
            config.backgroundPath != null && config.backgroundPath!!.isNotEmpty()

        // Two color sets: the "day" set is used by the light color scheme, the "night" set by the dark one.
        val logoDayColor = if (isLight) "#1b1b1b" else "#fafafa"
        val logoNightColor = "#afafaf"
        val tapHighlightDayColor = if (isLight) "rgba(0,0,0,0.1)" else "rgba(255,255,255,0.1)"
        val tapHighlightNightColor = "rgba(255,255,255,0.1)"
        // Alphas come straight from config; for example, searchBarStrokeAlpha 0.2 in light mode
        // gives rgba(0, 0, 0, 0.2).
        val strokeDayColor = "rgba(${if (isLight) "0, 0, 0" else "255, 255, 255"}, ${config.searchBarStrokeAlpha})"
        val strokeNightColor = "rgba(233, 233, 233, ${config.searchBarStrokeAlpha})"
        val searchBgDayColor = "rgba(255, 255, 255, ${config.searchBarAlpha})"
        val searchBgNightColor = if (isLight) "rgba(0, 0, 0, ${config.searchBarAlpha})"
        else "rgba(255, 255, 255, ${config.searchBarAlpha})"
        // Text on a mostly clear bar follows the logo color. Alpha 0.3 gives #1b1b1b when light
        // and #fafafa otherwise, while any alpha of 0.5 or more gives #1b1b1b.
        val searchTextDayColor =
            if (config.searchBarAlpha < 0.5) logoDayColor else "#1b1b1b"
        // Gives dark text only when not light and the bar is at least half opaque, which in that
        // case means a white background. Every other case gives #afafaf.
        val searchTextNightColor =
            if (!isLight && config.searchBarAlpha >= 0.5) "#1b1b1b" else "#afafaf"
        val sugBgDayColor: String
        val sugBgNightColor: String
        val sugTextDayColor: String
        val sugTextNightColor: String
        // With blur on, the suggestion list copies the search bar's background and text colors
        // exactly.
        if (config.usingBlur) {
            sugTextDayColor = searchTextDayColor
            sugBgDayColor = searchBgDayColor
            sugTextNightColor = searchTextNightColor
            sugBgNightColor = searchBgNightColor
        } else {
            // Without blur the suggestion list stays at least 85% opaque
            val alpha =
                if (config.usingBlur || config.searchBarAlpha >= 0.85) config.searchBarAlpha else 0.85
            sugBgDayColor = "rgba(255, 255, 255, $alpha)"
            // When not light and a background image is set, the list is white with dark text;
            // otherwise it is black with #afafaf text.
            sugBgNightColor = if (!isLight && hasBackground) "rgba(255, 255, 255, $alpha)"
            else "rgba(0, 0, 0, $alpha)"
            sugTextNightColor = if (!isLight && hasBackground) "#1b1b1b" else "#afafaf"
            sugTextDayColor = "#1b1b1b"
        }

        // The main rules use the set of the current mode, the media query below the other one.
        val logoColor = if (isDark) logoNightColor else logoDayColor
        // For example, isDark true puts the night set into the main rules and the day set into the
        // prefers-color-scheme: light block emitted near the end.
        val altLogoColor = if (isDark) logoDayColor else logoNightColor
        val tapHighlightColor = if (isDark) tapHighlightNightColor else tapHighlightDayColor
        val altTapHighlightColor = if (isDark) tapHighlightDayColor else tapHighlightNightColor
        val strokeColor = if (isDark) strokeNightColor else strokeDayColor
        val altStrokeColor = if (isDark) strokeDayColor else strokeNightColor
        val searchBgColor = if (isDark) searchBgNightColor else searchBgDayColor
        val altSearchBgColor = if (isDark) searchBgDayColor else searchBgNightColor
        val searchTextColor = if (isDark) searchTextNightColor else searchTextDayColor
        val altSearchTextColor = if (isDark) searchTextDayColor else searchTextNightColor
        val sugBgColor = if (isDark) sugBgNightColor else sugBgDayColor
        val altSugBgColor = if (isDark) sugBgDayColor else sugBgNightColor
        val sugTextColor = if (isDark) sugTextNightColor else sugTextDayColor
        val altSugTextColor = if (isDark) sugTextDayColor else sugTextNightColor
        // Appended to the search bar and suggestion list rules; it stays empty, and so adds
        // nothing, when blur is off.
        var blurCss = ""
        if (config.usingBlur) blurCss = "backdrop-filter: blur(10px);"

        writer.getTab("")
        writer.openTab(
            "* { padding:0; margin:0; box-sizing:border-box; " +
                    "user-drag:none; -webkit-user-drag:none; }"
        )
        // Uses the current mode's highlight color; the media block later swaps in the other set's
        // value.
        writer.openTab(
            "html { height:100%; overscroll-behavior-y:none; -webkit-focus-ring-color: " +
                    "transparent; -webkit-tap-highlight-color: " + tapHighlightColor + "; " +
                    "-webkit-user-select: none; user-select: none; " +
                    "font-family: -apple-system,system-ui,sans-serif; }"
        )
        writer.openTab(
            "body { min-height:100%; max-width:100%; width:600px; margin: auto; " +
                    "text-align: center; }"
        )
        writer.openTab(
            "#gesture-indicator { height:100%; width:100%; max-width:600px; position:absolute; " +
                    "top:0; bottom:0; z-index:0; overflow:hidden; word-break:break-all; }"
        )
        writer.openTab(
            "#content { position: absolute; max-width: 600px; width: 100%; }"
        )
        writer.openTab(
            ".logo { position: relative; display: inline-block; max-width: 100%; " +
                    "vertical-align: middle; -webkit-tap-highlight-color: transparent; " +
                    "color: " + logoColor + "; font-size: " + config.logoFontSize + "px; " +
                    (if (config.isLogoBold) "font-weight: bold;" else "") + " " +
                    (if (config.isLogoItalic) "font-style: italic;" else "") + " " +
                    "white-space: normal; word-wrap: break-word; text-decoration: none; }"
        )
        // Lays a 12% overlay in the text color over the logo while its link is pressed.
        writer.openTab(
            ".logo:active::after { content: ''; position: absolute; top: 0; right: 0; " +
                    "bottom: 0; left: 0; border-radius: 12px; background: currentColor; " +
                    "opacity: 0.12; pointer-events: none; }"
        )
        // Sizes the logo image only when a logoPath is configured. A width or height of 0 is left
        // out, so the browser decides that axis.
        if (config.logoPath.isNotEmpty()) {
            writer.openTab(
                "img.smaller {" +
                        (if (config.logoWidth != 0) "width: " + config.logoWidth + "px;" else "") + " " +
                        (if (config.logoHeight != 0) "height: " + config.logoHeight + "px;" else "") + " " +
                        "border-radius: " + config.logoRadius + "px; object-fit: cover; }"
            )
        }
        // Dims logo images, tiles and tile titles to 75% whenever the night set is in effect. Here
        // that means the main rules; when isDark is false, the same rule goes inside the media
        // block instead.
        if (isDark) writer.openTab(
            "img.smaller, .overlay, .title { -webkit-filter: brightness(75%); " +
                    "filter: brightness(75%); }"
        )
        writer.openTab(
            "span { display:block; overflow:hidden; padding-left:5px; vertical-align:middle; }"
        )
        writer.openTab(
            ".search_part { display:table; vertical-align:middle; width:90%; max-width:600px; " +
                    "margin:0 auto 20px; padding:0; }"
        )
        writer.openTab(
            ".search.icon { width: 12px; height: 12px; border: solid 2px currentColor; " +
                    "border-radius: 100%; -webkit-transform: rotate(-45deg); transform: rotate(-45deg); " +
                    "text-align: center; margin: auto; }"
        )
        writer.openTab(
            ".search.icon:before { content: ''; position: absolute; top: 10px; left: 3px; " +
                    "height: 5px; width: 2px; background-color: currentColor; }"
        )
        writer.openTab(
            ".search_bar_wrapper { position: relative; display: table; width: 100%; " +
                    "margin: 15px auto 0; }"
        )
        writer.openTab(
            ".search_bar { position: relative; display: table; width: 100%; margin: 0; }"
        )
        writer.openTab("input, button { font-family: inherit; }")
        // Only the input turns text selection back on, since html disables it for the rest of the
        // page.
        writer.openTab(
            "#search_input { -webkit-user-select: text; user-select: text; height: 46px; " +
                    "padding: 0 12px; width: 100%; outline: none; border: none; font-size: 15px; " +
                    "background-color: transparent; }"
        )
        // display:none is the start state, which showButton and hideButton override inline.
        writer.openTab(
            "#search_submit { display: none; outline: none; height: 46px; width: 56px; " +
                    "float: right; font-size: 15px; font-weight: bold; border: none; " +
                    "background-color: transparent; padding: 0 10px; }"
        )
        // Covers the bar at the same height and radius. It is hidden at the end of the stylesheet
        // when searchOnHomepage is set.
        writer.openTab(
            "#search_bar_trigger { position: absolute; inset: 0; z-index: 1; width: 100%; " +
                    "height: 46px; padding: 0; border: 0; border-radius: " +
                    config.searchBarRadius + "px; background: transparent; color: inherit; }"
        )
        writer.openTab(
            "#search_bar_trigger:focus-visible { outline: 2px solid currentColor; " +
                    "outline-offset: 2px; }"
        )
        // With searchBarLineEnabled, only a bottom stroke is drawn instead of a full border.
        writer.openTab(
            ".search_bar {" +
                    (if (config.searchBarLineEnabled) "border-bottom" else "border") +
                    ": " + config.searchBarStrokeWidth + "px solid " + strokeColor + "; " +
                    "border-radius: " + config.searchBarRadius + "px; " +
                    "background: " + searchBgColor + "; " + blurCss + " }"
        )
        // The icon, input and submit button inherit this color through the next rule.
        writer.openTab(".search_bar { color: $searchTextColor; }")
        writer.openTab(".search.icon, #search_input, #search_submit { color: inherit; }")
        // The negative top margin equal to the stroke width pulls the list up, so its top border
        // overlaps the bar's bottom stroke. Only the bottom corners are rounded, so the list fits
        // under the active bar.
        writer.openTab(
            ".opSug_wpr { background: $sugBgColor; " + blurCss + " " +
                    "border: " + config.searchBarStrokeWidth + "px solid " + strokeColor + "; " +
                    "border-radius: 0 0 " + config.searchBarRadius + "px " +
                    config.searchBarRadius + "px; overflow-y: scroll; line-height: normal; " +
                    "position: absolute; width: 100%; max-width: 600px; margin: -" +
                    config.searchBarStrokeWidth + "px 0 0; z-index: 9999; }"
        )
        writer.openTab(".opSug_wpr::-webkit-scrollbar {width: 0;}")
        writer.openTab(
            ".opSug_wpr table {background: none; padding: 0px; width: 100%; border-spacing: 0;}"
        )
        writer.openTab(
            ".opSug_wpr tr {padding: 0px; margin: 0px; display: table-row; " +
                    "vertical-align: inherit; border-color: inherit;}"
        )
        writer.openTab(".opSug_wpr tr:hover {color: #FFF; background: #7B90E3;}")
        writer.openTab(
            ".opSug_wpr td { color: $sugTextColor; font-size: 14px; padding: 10px 17px; " +
                    "background: none; text-align: left; vertical-align: middle; text-decoration: none; " +
                    "text-indent: 0px;}"
        )
        writer.openTab(
            ".search_bar_active {border-radius: " + config.searchBarRadius + "px " +
                    config.searchBarRadius + "px 0 0; }"
        )
        writer.openTab(
            ".search_bar_active { color: " + sugTextColor + "; background: " + sugBgColor + "; }"
        )
        writer.openTab(
            "#bookmark_part { text-align: center; max-width:600px; background-color: transparent; " +
                    "margin: 0 auto; padding: 0; border-radius: 0px; }"
        )
        // font-size 0 removes the whitespace gaps between the inline-block tiles.
        writer.openTab("#box_container { text-align: left; margin: 0 auto; font-size: 0; }")
        // The 9px left and right margins are the 18px that favoriteSpace adds to the item width
        // below.
        writer.openTab(
            ".box { vertical-align: top; margin: 4px 9px 4px; " +
                    "width: " + config.favoriteItemWidth + "px; border: 0; " +
                    "position: relative; display: inline-block; text-align: center; }"
        )
        writer.openTab(
            ".box a { width: 100%; height: 100%; position: absolute; left: 0; top: 0; }"
        )
        writer.openTab(
            ".overlay { position: absolute; left: 0; top: 0; " +
                    "border-radius: " + config.favoriteItemRadius + "px; " +
                    "width: " + config.favoriteItemWidth + "px; " +
                    "height: " + config.favoriteItemHeight + "px; }"
        )
        // A tile's label is white on its own color, or the logo color when colors are disabled and
        // the tile has no background.
        writer.openTab(
            ".title { border-radius: " + config.favoriteItemRadius + "px; " +
                    "color: " + (if (config.favoriteColorDisabled) logoColor else "#ffffff") + "; " +
                    "width: " + config.favoriteItemWidth + "px; " +
                    "line-height: " + config.favoriteItemHeight + "px; " +
                    "height: " + config.favoriteItemHeight + "px; font-size: 15px; }"
        )
        // A single 20px caption line; longer titles are clipped by overflow hidden.
        writer.openTab(
            ".url { color: $logoColor; margin: 2px 0 0; width: " +
                    config.favoriteItemWidth + "px; height: 20px; line-height: 20px; " +
                    "white-space: normal; word-wrap: break-word; overflow: hidden; " +
                    "text-overflow: clip; ms-text-overflow: clip; font-size: 10px; }"
        )
        // One breakpoint per column count that fits into 540px
        val favoriteSpace = config.favoriteItemWidth + 18
        // For example, favoriteItemWidth 72 gives favoriteSpace 90 and 6 breakpoints. An item
        // wider than 522px gives 0, and the loop emits no breakpoints.
        val favoriteSize = 540.div(favoriteSpace)
        for (i in 1..favoriteSize) {
            // With the search bar, each breakpoint needs one extra column of screen width. For i=2
            // and favoriteSpace 90 the rule starts at 270px but sets the container to 180px;
            // without the bar, both values are 180px.
            val space =
                if (config.searchBarEnabled) 1.plus(i) else i
            writer.openTab(
                "@media only screen and (min-width: " + favoriteSpace.times(space) + "px) " +
                        "{ #box_container { width: " + favoriteSpace.times(i) + "px } }"
            )
        }
        if (config.searchBarEnabled) {
            // The later min-height queries override the 25% default, and each taller screen pushes
            // the content lower.
            writer.openTab("#content { top: 25%; transition: 0.14s; }")
            writer.openTab(
                "@media only screen and (min-height:250px) { #content { top: 62px } }"
            )
            writer.openTab(
                "@media only screen and (min-height:350px) { #content { top: 87px } }"
            )
            writer.openTab(
                "@media only screen and (min-height:450px) { #content { top: 135px } }"
            )
            writer.openTab(
                "@media only screen and (min-height:650px) { #content { top: 195px } }"
            )
            writer.openTab(
                "@media only screen and (min-height:850px) { #content { top: 255px } }"
            )
        } else {
            // Without the search bar, the whole search section is hidden and the content sits 18px
            // from the top.
            writer.openTab(
                "#content { top: 18px; transition: opacity .14s; } " +
                        ".search_part { display: none; }"
            )
        }
        // Mirrors the layout for right-to-left: tiles align right and the submit button floats
        // left.
        if (config.isRtl) writer.openTab(
            "html { direction: rtl; } #box_container { text-align: right; } " +
                    "#search_submit { float: left; }"
        )
        writer.openTab(".sort-ghost { opacity: 0.3; }")
        // Opens a block for the color scheme opposite to the current mode. Each rule inside
        // repeats a main rule with the other set's color, so the page follows the system setting.
        writer.openTab(
            "@media (prefers-color-scheme:" + (if (isDark) "light" else "dark") + "){"
        )
        writer.openTab("html { -webkit-tap-highlight-color: $altTapHighlightColor; }")
        writer.openTab(".logo { color: $altLogoColor; }")
        writer.openTab(".opSug_wpr td { color: $altSearchTextColor; }")
        writer.openTab(
            ".title { color: " +
                    (if (config.favoriteColorDisabled) altLogoColor else "#ffffff") + "; }"
        )
        writer.openTab(".url { color: $altLogoColor; }")
        writer.openTab(
            ".search_bar { " + (if (config.searchBarLineEnabled) "border-bottom" else "border") +
                    ": " + config.searchBarStrokeWidth + "px solid $altStrokeColor; " +
                    "background: $altSearchBgColor; }"
        )
        writer.openTab(".search_bar { color: $altSearchTextColor; }")
        if (!isDark) writer.openTab(
            "img.smaller, .overlay, .title { -webkit-filter: brightness(75%); " +
                    "filter: brightness(75%); }"
        )
        writer.openTab(
            ".opSug_wpr { background: $altSugBgColor; " +
                    "border: " + config.searchBarStrokeWidth + "px solid $altStrokeColor; }"
        )
        writer.openTab(
            ".search_bar_active { color: $altSugTextColor; " +
                    "background: $altSugBgColor; }"
        )
        writer.openTab(".opSug_wpr td { color: $altSugTextColor; }")
        writer.openTab("}")
        // Hiding the trigger also stops initSearchBarTrigger from disabling the inline form,
        // because that function checks the computed display.
        if (config.searchOnHomepage) writer.openTab("#search_bar_trigger { display: none; }")

        // Emitted last, so its rules win over the generated ones at equal specificity; a null
        // value adds nothing.
        val additionalStyleSheet = config.additionalStyleSheet
        if (additionalStyleSheet != null) writer.openTab(additionalStyleSheet)

        writer.close()
    }

    /**
     * Builds one tile: a label paragraph with iconText on an optional color background, an overlay
     * div with the optional icon image, the title as a caption, and an empty link over the whole
     * box that carries the URL. Null fields become empty strings, and each field value goes
     * through escapeHtml before it is inserted.
     */
    fun renderBookmarkBox(
        favorite: HomepageFavorite,
        disableColor: Boolean,
        disableIcon: Boolean
    ): String {
        val title = escapeHtml(if (favorite.title != null) favorite.title!! else "")
        val url = escapeHtml(if (favorite.url != null) favorite.url!! else "")
        // Color is dropped when it is missing or disabled for the whole page; the label then uses
        // the fallback color the stylesheet sets for that case.
        val noColor =
            favorite.iconColor.isNullOrEmpty() || disableColor
        val noIcon = favorite.iconPath.isNullOrEmpty() || disableIcon
        // Added to the overlay only when noIcon is false; background-size cover fills the tile
        // area.
        val backgroundUrl =
            "background: url('" + escapeHtml(favorite.iconPath ?: "") + "') no-repeat;" + "background-size: cover;" + "background-position:center center;"
        val box =
            "<div class=\"box\"><p class=\"title\" aria-hidden=\"true\" " +
                    (if (noColor) "" else " style=\"background:" + escapeHtml(favorite.iconColor ?: "") + ";\"") +
                    '>' +
                    escapeHtml(favorite.iconText ?: "") +
                    "</p><div class=\"overlay\"" +
                    (if (noIcon) "" else " style=\"$backgroundUrl\"") +
                    "></div>" +
                    "<p class=\"url\" aria-hidden=\"true\">" + title + "</p>" +
                    "<a href=\"" + url + "\" title=\"" + title + "\"></a></div>"
        return box
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character as
     * is. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;, and an empty string returns
     * empty. The builder starts at the input length and grows as entities lengthen the text.
     */
    private fun escapeHtml(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&#39;")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}
