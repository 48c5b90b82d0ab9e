package com.valmeno.support.widget;

import android.content.Context;

import unnamed.DrawableSizedTextView;

/**
 * The name this package's callers use for DrawableSizedTextView, the text view whose compound
 * drawables take one size and one tint.
 */
public class DrawableTextView extends DrawableSizedTextView {

    public DrawableTextView(Context context) {
        super(context);
    }
}
