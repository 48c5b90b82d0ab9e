package com.valmeno.support.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds a rectangle GradientDrawable: fill colour (or a top-to-bottom gradient from a primary to
 * a secondary colour), corner radii, an optional stroke, an optional size, and an optional
 * pressed fill (which makes the result a StateListDrawable).
 * A stroke colour without a width draws a 1 px stroke.
 */
public class DrawableBuilder {
    private int color;
    private Integer secondaryColor;
    private Integer pressedColor;
    private float[] radii;
    private int strokeWidth = -1;
    private Integer strokeColor;
    private int width = -1;
    private int height = -1;

    public DrawableBuilder color(int color) {
        this.color = color;
        return this;
    }

    public DrawableBuilder setColor(int color) {
        return color(color);
    }

    public DrawableBuilder solidColor(int color) {
        return color(color);
    }

    public DrawableBuilder setSolidColor(int color) {
        return color(color);
    }

    public DrawableBuilder setFillColor(int color) {
        return color(color);
    }

    public DrawableBuilder primaryColor(int color) {
        return color(color);
    }

    public DrawableBuilder secondaryColor(int color) {
        this.secondaryColor = color;
        return this;
    }

    public DrawableBuilder setPressedColor(int color) {
        this.pressedColor = color;
        return this;
    }

    /**
     * Corner radii clockwise from the top left.
     */
    public DrawableBuilder cornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.radii = new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight,
                bottomLeft, bottomLeft};
        return this;
    }

    public DrawableBuilder cornerRadius(float radius) {
        return cornerRadii(radius, radius, radius, radius);
    }

    public DrawableBuilder setCornerRadius(float radius) {
        return cornerRadius(radius);
    }

    public DrawableBuilder setRadius(float radius) {
        return cornerRadius(radius);
    }

    /**
     * One radius for both top corners and one for both bottom corners.
     */
    public DrawableBuilder radii(float top, float bottom) {
        return cornerRadii(top, top, bottom, bottom);
    }

    public DrawableBuilder radius(float top, float bottom) {
        return radii(top, bottom);
    }

    public DrawableBuilder setStrokeWidth(int width) {
        this.strokeWidth = width;
        return this;
    }

    public DrawableBuilder setStrokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public DrawableBuilder setBorderColor(int color) {
        return setStrokeColor(color);
    }

    public DrawableBuilder size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public DrawableBuilder setSize(int width, int height) {
        return size(width, height);
    }

    public Drawable create() {
        return build();
    }

    public Drawable build() {
        GradientDrawable drawable = shape(color);
        if (secondaryColor != null) {
            drawable.setColors(new int[] {color, secondaryColor});
        }
        if (pressedColor == null) {
            return drawable;
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, shape(pressedColor));
        states.addState(new int[0], drawable);
        return states;
    }

    private GradientDrawable shape(int fill) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fill);
        if (radii != null) {
            drawable.setCornerRadii(radii);
        }
        if (strokeColor != null) {
            drawable.setStroke(strokeWidth < 0 ? 1 : strokeWidth, strokeColor);
        }
        if (width >= 0 || height >= 0) {
            drawable.setSize(width, height);
        }
        return drawable;
    }
}
