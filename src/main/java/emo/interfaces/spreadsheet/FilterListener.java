/*
 * Listener that answers, for a PanelContext, whether that context is accepted.
 */
package emo.interfaces.spreadsheet;

import java.util.EventListener;

public abstract interface FilterListener extends EventListener {
	public abstract boolean accept(PanelContext ctx);
}
