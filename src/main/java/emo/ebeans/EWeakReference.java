/*
 * Wraps a property-change listener in a weak reference on one shared queue and forwards an
 * Action's events to it while the listener is still reachable. Each getWeakReference call first
 * drains the queue and unregisters every cleared wrapper from its action, so stale wrappers are
 * removed lazily.
 */
package emo.ebeans;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import javax.swing.Action;

public class EWeakReference extends WeakReference implements PropertyChangeListener {

	private static ReferenceQueue queue;

	private Action action;

	private EWeakReference(Object listener, Action action) {
		super(listener, queue);
		this.action = action;
	}

	public static EWeakReference getWeakReference(Object listener, Action action) {
		if (queue == null)
			queue = new ReferenceQueue();
		EWeakReference reference;
		while ((reference = (EWeakReference) queue.poll()) != null) {
			Action queuedAction = reference.action;
			if (queuedAction instanceof EAction) {
				((EAction) queuedAction).removeListener(reference);
			} else {
				queuedAction.removePropertyChangeListener(reference);
			}
		}
		return new EWeakReference(listener, action);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		Object obj = get();
		// Once the listener has been collected, the wrapper unregisters itself on the first event
		// that reaches it.
		if (obj == null) {
			action.removePropertyChangeListener(this);
		} else if (obj instanceof PropertyChangeListener) {
			((PropertyChangeListener) obj).propertyChange(evt);
		}
	}

}
