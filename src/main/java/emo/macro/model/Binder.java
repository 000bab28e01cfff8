package emo.macro.model;

import java.beans.EventSetDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * The event bindings of one control: the handler method bound to each of its event sets, and an
 * id for each binding made. The ids count up from the index the control was made with.
 */
class Binder {

	/** The bound handler method of each event set, by the set's name. */
	private final HashMap bindings = new HashMap();

	/** The id the next binding gets. */
	private int nextId;

	/** The id of the binding made last, or -1 before the first. */
	private int bindingId = -1;

	/**
	 * @param holder the control whose bindings these are
	 * @param index the control's index, the first binding id
	 */
	Binder(BeanHolder holder, int index) {
		this.nextId = index;
	}

	/**
	 * Binds the event set of the control to the handler method, in place of one bound before, and
	 * gives the binding the next id.
	 */
	void bind(EventSetDescriptor eventSet, Method method) {
		bindings.put(eventSet.getName(), method);
		bindingId = nextId++;
	}

	/** Takes the binding of the event set away. */
	void unbind(EventSetDescriptor eventSet) {
		bindings.remove(eventSet.getName());
	}

	/** @return the id of the binding made last, or -1 when the control has none yet */
	int getBindingId() {
		return bindings.isEmpty() ? -1 : bindingId;
	}
}
