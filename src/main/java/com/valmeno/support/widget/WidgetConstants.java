/*
 * Empty abstract class in this package; it declares no fields or methods.
 */
package com.valmeno.support.widget;

public abstract class WidgetConstants {}
