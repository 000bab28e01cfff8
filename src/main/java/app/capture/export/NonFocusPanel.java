/*
 * A panel that always reports itself as not focusable, so focus skips it.
 */
package app.capture.export;

import emo.ebeans.EPanel;

/**
 * 该面板不接受焦点
 *
 */
class NonFocusPanel extends EPanel{
	@Override
	public boolean isFocusable() {return false;	}
}
