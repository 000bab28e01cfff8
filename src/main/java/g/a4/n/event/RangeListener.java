/*
 * Listener that is told about a RangeEvent together with the application context.
 */
package g.a4.n.event;

import emo.system.AppContext2;

import java.util.EventListener;

public interface RangeListener extends EventListener {
	
	public abstract void rangeChanged(AppContext2 app, RangeEvent event);

}
