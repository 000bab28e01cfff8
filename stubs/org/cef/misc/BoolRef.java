package org.cef.misc;

/**
 * Stands in for org.cef.misc.BoolRef of JCEF (the Chromium Embedded Framework for Java), which
 * this build does not carry: a boolean the engine reads back.
 */
public class BoolRef {

	private boolean value;

	public BoolRef() {
	}

	public BoolRef(boolean value) {
		this.value = value;
	}

	public void set(boolean value) {
		this.value = value;
	}

	public boolean get() {
		return value;
	}
}
