package com.teamdev.jxbrowser.js;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stands in for com.teamdev.jxbrowser.js.JsAccessible of JxBrowser (a commercial Chromium engine
 * for Java), which this build does not carry: the mark of Java members that page scripts may call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.TYPE})
public @interface JsAccessible {
}
