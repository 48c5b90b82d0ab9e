/*
 * Empty abstract class in this package, declaring no fields or methods.
 */
package com.valmeno.support.widget;

public abstract class WidgetUtils {
}
