package com.teamdev.jxbrowser.engine;

/**
 * Stands in for com.teamdev.jxbrowser.engine.RenderingMode of JxBrowser (a commercial Chromium
 * engine for Java), which this build does not carry: how the engine would draw its pages.
 */
public enum RenderingMode {
	HARDWARE_ACCELERATED, OFF_SCREEN
}
