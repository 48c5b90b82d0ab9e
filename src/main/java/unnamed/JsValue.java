/*
 * Interface for the values of a small script interpreter: conversion to string, number and
 * boolean, iteration, copying, and calling a named member with an EvalContext and arguments.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public interface JsValue {

    JsValue UNDEFINED = new UndefinedValue();
    JsValue NULL = new NullValue();
    /**
     * These shared instances mark continue, break and return.
     */
    JsValue CONTINUE = new ControlValue("continue");
    JsValue BREAK = new ControlValue("break");
    JsValue RETURN = new ControlValue("return");
    JsValue TRUE = new BooleanValue(Boolean.TRUE);
    JsValue FALSE = new BooleanValue(Boolean.FALSE);
    JsValue EMPTY_STRING = new TextValue("");

    JsValue copy();

    String getString();

    Double toNumber();

    Iterator iterator();

    Boolean toBoolean();

    JsValue call(String name, EvalContext evalContext, List argumentList);

}
