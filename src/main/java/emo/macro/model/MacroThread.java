/*
 * Runs a macro document's module through the macro runner on its own thread.
 */
package emo.macro.model;

import tools.macro.base.MacroRunner;

class MacroThread extends Thread {
    MacroDocument bean;
    public MacroThread(final MacroDocument id) {
	bean = id;
    }

    @Override
    public void run() {
		MacroRunner.execute(bean.getModule(), bean);
    }
}
