package com.valmeno.support.utils;

/**
 * The name some callers use for DrawableBuilder.
 */
public class ShapeBuilder extends DrawableBuilder {
}
