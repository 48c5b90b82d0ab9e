/*
 * Produces JavaScript text that, when run in a page, switches its body text to a font loaded from
 * a given path while leaving common icon-font elements alone.
 */
package unnamed;

import android.content.Context;

public abstract class FontInjector {
    /**
     * The script keeps a single style element with a fixed id, so a second run finds it and
     * replaces its CSS instead of adding another. It appends to document.head, or to the root
     * element if head does not exist yet. fontPath replaces the __PATH__ marker exactly as given,
     * inside url("...").
     */
    public static String buildCustomFontScript(final Context context, final String fontPath) {
        return "(function(){var o=\"via_custom_font\",n='@font-face{font-family:ViaCustomFont;font-display:swap;src:url(\"__PATH__\")}body,body :not(.bi):not(.bx):not(.bxr):not(.docon):not(.fa):not(.fab):not(.fad):not(.fal):not(.far):not(.fas):not(.glyphicon):not(.icon):not(.la):not(.las):not(.material-icons):not(.material-icons-outlined):not(.material-icons-round):not(.material-icons-sharp):not(.material-icons-two-tone):not(.material-symbols-outlined):not(.material-symbols-rounded):not(.material-symbols-sharp):not(.md):not(.typcn):not(.uni-btn-icon):not(.uni-icons):not(ion-icon):not(mat-icon):not(maticon):not(mdui-icon):not(i[data-feather]):not(span[data-feather]):not(i[class^=\"ri-\"]):not(span[class^=\"ri-\"]):not([class*=\"fa-\"]):not([class*=\"mce-i-\"]):not([class*=FONT]):not([class*=Font]):not([class*=ICON]):not([class*=Icon]):not([class*=arrow]):not([class*=font]):not([class*=icon]):not([class*=player]):not([class*=sf]){font-family:ViaCustomFont,system-ui,-apple-system,\"Segoe UI\",Roboto,\"Helvetica Neue\",Arial,\"Noto Sans\",\"Liberation Sans\",sans-serif,\"Apple Color Emoji\",\"Segoe UI Emoji\",\"Segoe UI Symbol\",\"Noto Color Emoji\"!important}',t=document.getElementById(o);if(t)t.innerHTML=n;else{(t=document.createElement(\"style\")).id=o;t.type=\"text/css\";t.innerHTML=n;(document.head||document.documentElement).appendChild(t)}})();"
                .replace("__PATH__", fontPath);
    }
}
