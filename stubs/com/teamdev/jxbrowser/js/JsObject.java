package com.teamdev.jxbrowser.js;

/**
 * Stands in for com.teamdev.jxbrowser.js.JsObject of JxBrowser (a commercial Chromium engine for
 * Java), which this build does not carry: an object of a page's script.
 */
public interface JsObject {

	boolean putProperty(String name, Object value);
}
