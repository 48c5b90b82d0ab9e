package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;

/**
 * Maps action codes to their display title and icon.
 */
public abstract class ActionResources {
    /**
     * Titles exist for codes 0 to 20 and 23 to 30. Codes 21, 22 and anything else throw, so a
     * stored action code must stay within these values.
     */
    public static String getActionTitle(Context ctx, int action) {
        switch (action) {
            case 0:
                return ctx.getString(ResourceIds.S9);
            case 1:
                return ctx.getString(ResourceIds.Y9);
            case 2:
                return ctx.getString(ResourceIds.aa);
            case 3:
                return ctx.getString(ResourceIds.K9);
            case 4:
                return ctx.getString(ResourceIds.P9);
            case 5:
                return ctx.getString(ResourceIds.P);
            case 6:
                return ctx.getString(ResourceIds.c);
            case 7:
                return ctx.getString(ResourceIds.U9);
            case 8:
                return ctx.getString(ResourceIds.W9);
            case 9:
                return ctx.getString(ResourceIds.L9);
            case 10:
                return ctx.getString(ResourceIds.Q9);
            case 11:
                return ctx.getString(ResourceIds.R9);
            case 12:
                return ctx.getString(ResourceIds.M9);
            case 13:
                return ctx.getString(ResourceIds.N9);
            case 14:
                return ctx.getString(ResourceIds.G);
            case 15:
                return ctx.getString(ResourceIds.i0);
            case 16:
                return ctx.getString(ResourceIds.m);
            case 17:
                return ctx.getString(ResourceIds.pa);
            case 18:
                return ctx.getString(ResourceIds.fa);
            case 19:
                return ctx.getString(ResourceIds.c0);
            case 20:
                return ctx.getString(ResourceIds.g0);
            case 23:
                return ctx.getString(ResourceIds.Z9);
            case 24:
                return ctx.getString(ResourceIds.Ua);
            case 25:
                return ctx.getString(ResourceIds.Za);
            case 26:
                return ctx.getString(ResourceIds.X9);
            case 27:
                return ctx.getString(ResourceIds.y4);
            case 28:
                return ctx.getString(ResourceIds.V9);
            case 29:
                return ctx.getString(ResourceIds.J9);
            case 30:
                return ctx.getString(ResourceIds.T9);
            default:
                throw new IllegalArgumentException("No title for action: " + action);
        }
    }

    /**
     * Only some codes have an icon, and every other code returns null, so callers must handle a
     * missing icon. Codes 0, 2, 3, 4, 10, 11, 17, 18 and 27 have a title but no icon. Codes 7 and
     * 30 share one icon, and so do 9 and 16.
     */
    public static Drawable getActionIcon(Context ctx, int action) {
        switch (action) {
            case 1: {
                Drawable d = SkinDrawables.getDrawable(ctx, DrawableRes.V0, ResourceIds.Ef);
                return d;
            }
            case 5: {
                Drawable d2 = SkinDrawables.getDrawable(ctx, DrawableRes.m, ResourceIds.ge);
                return d2;
            }
            case 6: {
                Drawable d3 = SkinDrawables.getDrawable(ctx, DrawableRes.n, ResourceIds.Fe);
                return d3;
            }
            case 7:
            case 30: {
                Drawable d4 = SkinDrawables.getDrawable(ctx, DrawableRes.w, ResourceIds.Je);
                return d4;
            }
            case 8: {
                Drawable d5 = SkinDrawables.getDrawable(ctx, DrawableRes.p0, ResourceIds.Se);
                return d5;
            }
            case 9:
            case 16: {
                Drawable d6 = SkinDrawables.getDrawable(ctx, DrawableRes.y, ResourceIds.je);
                return d6;
            }
            case 12: {
                Drawable d7 = SkinDrawables.getDrawable(ctx, DrawableRes.q, ResourceIds.he);
                return d7;
            }
            case 13: {
                Drawable d8 = SkinDrawables.getDrawable(ctx, DrawableRes.j0, ResourceIds.we);
                return d8;
            }
            case 14: {
                Drawable d9 = SkinDrawables.getDrawable(ctx, DrawableRes.c0, ResourceIds.Oe);
                return d9;
            }
            case 15: {
                Drawable d10 = SkinDrawables.getDrawable(ctx, DrawableRes.D1, ResourceIds.pf);
                return d10;
            }
            case 19: {
                Drawable d11 = SkinDrawables.getDrawable(ctx, DrawableRes.d1, ResourceIds.gf);
                return d11;
            }
            case 20: {
                Drawable d12 = SkinDrawables.getDrawable(ctx, DrawableRes.G1, ResourceIds.rf);
                return d12;
            }
            case 23: {
                Drawable d13 = SkinDrawables.getDrawable(ctx, DrawableRes.x1, ResourceIds.Nf);
                return d13;
            }
            case 24: {
                Drawable d14 = SkinDrawables.getDrawable(ctx, DrawableRes.S0, ResourceIds.af);
                return d14;
            }
            case 25: {
                Drawable d15 = SkinDrawables.getDrawable(ctx, DrawableRes.U0, ResourceIds.bf);
                return d15;
            }
            case 26: {
                Drawable d16 = SkinDrawables.getDrawable(ctx, DrawableRes.j1, ResourceIds.Jf);
                return d16;
            }
            case 28: {
                Drawable d17 = SkinDrawables.getDrawable(ctx, DrawableRes.H, ResourceIds.Ne);
                return d17;
            }
            case 29: {
                Drawable d18 = SkinDrawables.getDrawable(ctx, DrawableRes.A, ResourceIds.Ie);
                return d18;
            }
            default:
                return null;
        }
    }
}
