/*
 * Builds a JavaScript snippet that loads a font file as a web font and forces it onto page text,
 * while leaving common icon-font elements alone. Running the snippet again on the same page
 * rewrites the earlier rules instead of adding a second set.
 */
package mark.via.browser;

import android.content.Context;

public abstract class FontScripts {

    public static String customFontScript(Context c, String fontPath) {
        // The style element is found by a fixed id, so a repeat run only replaces its text. When
        // it is absent, it is created and appended to head, or to the root element if head does
        // not exist yet. The :not() list keeps icon classes on their own glyph fonts.
        String script = "(function(){"
                + "var o=\"via_custom_font\","
                + "n='"
                + "@font-face{font-family:"
                + "ViaCustomFont;"
                + "font-display:swap;"
                + "src:url(\"__PATH__\")}"
                + "body,"
                + "body :not(.bi):not(.bx):not(.bxr):not(.docon)"
                + ":not(.fa):not(.fab):not(.fad):not(.fal):not(.far):not(.fas)"
                + ":not(.glyphicon):not(.icon):not(.la):not(.las)"
                + ":not(.material-icons):not(.material-icons-outlined):not(.material-icons-round)"
                + ":not(.material-icons-sharp):not(.material-icons-two-tone)"
                + ":not(.material-symbols-outlined):not(.material-symbols-rounded):not(.material-symbols-sharp)"
                + ":not(.md):not(.typcn):not(.uni-btn-icon):not(.uni-icons):not(ion-icon)"
                + ":not(mat-icon):not(maticon):not(mdui-icon)"
                + ":not(i[data-feather]):not(span[data-feather]):not(i[class^=\"ri-\"]):not(span[class^=\"ri-\"])"
                + ":not([class*=\"fa-\"]):not([class*=\"mce-i-\"])"
                + ":not([class*=FONT]):not([class*=Font])"
                + ":not([class*=ICON]):not([class*=Icon])"
                + ":not([class*=arrow]):not([class*=font]):not([class*=icon]):not([class*=player])"
                + ":not([class*=sf])"
                + "{font-family:ViaCustomFont,"
                + "system-ui,-apple-system,\"Segoe UI\",Roboto,\"Helvetica Neue\",Arial,"
                + "\"Noto Sans\",\"Liberation Sans\",sans-serif,"
                + "\"Apple Color Emoji\",\"Segoe UI Emoji\",\"Segoe UI Symbol\","
                + "\"Noto Color Emoji\"!important}',"
                + "t=document.getElementById(o);"
                + "if(t)t.innerHTML=n;else{"
                + "(t=document.createElement(\"style\")).id=o;"
                + "t.type=\"text/css\";"
                + "t.innerHTML=n;"
                + "(document.head||document.documentElement).appendChild(t)}})();";

        // The template holds the path placeholder exactly once.
        return script.replace("__PATH__", fontPath);
    }
}
