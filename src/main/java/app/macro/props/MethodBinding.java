/*
 * Links a reflective Method to its EventSetDescriptor, with a marked flag that starts false. clear
 * drops both references but keeps the flag, and afterwards the getters return null.
 */
package app.macro.props;

import java.beans.EventSetDescriptor;
import java.lang.reflect.Method;

public final class MethodBinding {

	private Method method;
	private EventSetDescriptor eventSetDescriptor;
	private boolean marked;
	
	public void clear() {
		eventSetDescriptor = null;
		method = null;
	}

	public MethodBinding(Method method, EventSetDescriptor eventSetDescriptor) {
		this.method = method;
		this.eventSetDescriptor = eventSetDescriptor;
	}

	public final Method getMethod() {
		return method;
	}

	public final EventSetDescriptor getEventSetDescriptor() {
		return eventSetDescriptor;
	}
	
	public final boolean isMarked() {
		return marked;
	}
		
	public final void setMarked(boolean v) {
		marked = v;
	}
}
