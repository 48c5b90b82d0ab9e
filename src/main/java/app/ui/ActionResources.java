/*
 * Maps an integer action id to a display title and a skin icon, reading nothing but the passed
 * Context. getActionTitle resolves a string resource for each known id and throws for any other
 * id. getActionIcon asks SkinDrawables for a drawable and returns null for ids that have no icon.
 * The two switches cover different id sets, so a caller holding a valid id may get a title and
 * still no icon. Neither method keeps state, so calls can come in any order.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;

public abstract class ActionResources {
    /**
     * Known ids run from 0 to 30 with 21 and 22 absent, so those two ids, negatives and anything
     * above 30 all reach the default branch. ShortcutSettingsFragment passes a value read from
     * settings here, so a stored value outside this set makes its confirmation throw instead of
     * showing a message.
     */
    public static String getActionTitle(Context ctx, int action) {
        switch (action) {
            case 0:
                return ctx.getString(ResourceIds.resS9);
            case 1:
                return ctx.getString(ResourceIds.resY9);
            case 2:
                return ctx.getString(ResourceIds.resaa);
            case 3:
                return ctx.getString(ResourceIds.resK9);
            case 4:
                return ctx.getString(ResourceIds.resP9);
            case 5:
                return ctx.getString(ResourceIds.resP);
            case 6:
                return ctx.getString(ResourceIds.resc);
            case 7:
                return ctx.getString(ResourceIds.resU9);
            case 8:
                return ctx.getString(ResourceIds.resW9);
            case 9:
                return ctx.getString(ResourceIds.resL9);
            case 10:
                return ctx.getString(ResourceIds.resQ9);
            case 11:
                return ctx.getString(ResourceIds.resR9);
            case 12:
                return ctx.getString(ResourceIds.resM9);
            case 13:
                return ctx.getString(ResourceIds.resN9);
            case 14:
                return ctx.getString(ResourceIds.resG);
            case 15:
                return ctx.getString(ResourceIds.resi0);
            case 16:
                return ctx.getString(ResourceIds.resm);
            case 17:
                return ctx.getString(ResourceIds.respa);
            case 18:
                return ctx.getString(ResourceIds.resfa);
            case 19:
                return ctx.getString(ResourceIds.resc0);
            case 20:
                return ctx.getString(ResourceIds.resg0);
            case 23:
                return ctx.getString(ResourceIds.resZ9);
            case 24:
                return ctx.getString(ResourceIds.resUa);
            case 25:
                return ctx.getString(ResourceIds.resZa);
            case 26:
                return ctx.getString(ResourceIds.resX9);
            case 27:
                return ctx.getString(ResourceIds.resy4);
            case 28:
                return ctx.getString(ResourceIds.resV9);
            case 29:
                return ctx.getString(ResourceIds.resJ9);
            case 30:
                return ctx.getString(ResourceIds.resT9);
            // Throws rather than returning a placeholder title, so an unknown id fails at the call
            // site instead of showing an empty label.
            default:
                throw new IllegalArgumentException("No title for action: " + action);
        }
    }

    /**
     * Each case passes a DrawableRes key and a ResourceIds value to SkinDrawables.getDrawable and
     * returns whatever that call yields. Only 19 of the 29 titled ids have an icon. Ids 0, 2, 3,
     * 4, 10, 11, 17, 18 and 27 have a title but fall to the null default here.
     */
    public static Drawable getActionIcon(Context ctx, int action) {
        switch (action) {
            case 1: {
                // Action 1 is the only id routed to this pair.
                return SkinDrawables.getDrawable(ctx, DrawableRes.V0, ResourceIds.resEf);
            }
            case 5: {
                // The same pair is used for the add button in the header bars of
                // EngineListFragment and WordListFragment.
                return SkinDrawables.getDrawable(ctx, DrawableRes.m, ResourceIds.resge);
            }
            case 6: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.n, ResourceIds.resFe);
            }
            // Actions 7 and 30 share one icon, while their titles stay distinct.
            case 7:
            case 30: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.w, ResourceIds.resJe);
            }
            case 8: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.p0, ResourceIds.resSe);
            }
            // Actions 9 and 16 share one icon, while their titles stay distinct.
            case 9:
            case 16: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.y, ResourceIds.resje);
            }
            case 12: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.q, ResourceIds.reshe);
            }
            case 13: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.j0, ResourceIds.reswe);
            }
            case 14: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.c0, ResourceIds.resOe);
            }
            case 15: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.D1, ResourceIds.respf);
            }
            case 19: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.d1, ResourceIds.resgf);
            }
            case 20: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.G1, ResourceIds.resrf);
            }
            case 23: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.x1, ResourceIds.resNf);
            }
            case 24: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.S0, ResourceIds.resaf);
            }
            case 25: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.U0, ResourceIds.resbf);
            }
            case 26: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.j1, ResourceIds.resJf);
            }
            case 28: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.H, ResourceIds.resNe);
            }
            case 29: {
                return SkinDrawables.getDrawable(ctx, DrawableRes.A, ResourceIds.resIe);
            }
            // Returning null instead of throwing lets callers show an action without an icon, but
            // every caller has to check for it.
            default:
                return null;
        }
    }
}
