package resources;

import app.resources.ids.R;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class BaseItem {
    public static int animation_duration = R.integer.animation_duration;
    public static int animDuration = R.integer.animDuration;
}
