/*
 * Empty abstract class; nothing is declared inside it at all.
 */
package com.valmeno.support.widget;

public abstract class WidgetResources {

}
