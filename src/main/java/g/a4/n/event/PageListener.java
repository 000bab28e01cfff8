/*
 * Listener that receives an OutlineEvent through pageChanged.
 */
package g.a4.n.event;

import java.util.EventListener;

public interface PageListener extends EventListener {
	
	public abstract void pageChanged(OutlineEvent event);

}
