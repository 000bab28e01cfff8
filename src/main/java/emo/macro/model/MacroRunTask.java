/*
 * Packages a dispatcher runMacro call for one key and macro document as a Runnable.
 */
package emo.macro.model;

import app.macro.support.CacheKey;

class MacroRunTask implements Runnable {
	private final CacheKey owner;
	private final MacroDocument bean;
	MacroRunTask(final CacheKey owner, final MacroDocument bean) {
		this.owner = owner;
		this.bean = bean;
	}

	@Override
	public void run() {
		EventDispatcher.runMacro(owner, bean);
	}
}
