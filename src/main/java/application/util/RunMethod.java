package application.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

import vba.office.MacroRunException;

/**
 * Calls a method of an object by its name on the event thread, and waits for it; the object
 * model reaches the methods that touch the user interface this way.
 */
public class RunMethod implements Runnable {

	private final Object instance;

	private final String methodName;

	private final Class[] parameterTypes;

	private final Object[] arguments;

	/** What the method threw, kept until the caller's thread takes it. */
	private Throwable failure;

	/**
	 * @param instance
	 *            the object whose method is called
	 * @param methodName
	 *            the name of the public method
	 * @param parameterTypes
	 *            its parameter types, or null for none
	 * @param arguments
	 *            the arguments, or null for none
	 */
	public RunMethod(Object instance, String methodName, Class[] parameterTypes, Object[] arguments) {
		this.instance = instance;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes == null ? new Class[0] : parameterTypes;
		this.arguments = arguments == null ? new Object[0] : arguments;
	}

	@Override
	public void run() {
		try {
			Method method = instance.getClass().getMethod(methodName, parameterTypes);
			method.invoke(instance, arguments);
		} catch (InvocationTargetException e) {
			failure = e.getTargetException();
		} catch (Exception e) {
			failure = e;
		}
	}

	/**
	 * Calls the method on the event thread (at once when this is that thread) and waits for it.
	 * 
	 * @throws MacroRunException
	 *             what the method threw, or why it could not be called
	 */
	public void actionPerformed() {
		failure = null;
		if (SwingUtilities.isEventDispatchThread()) {
			run();
		} else {
			try {
				SwingUtilities.invokeAndWait(this);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			} catch (InvocationTargetException e) {
				failure = e.getTargetException();
			}
		}
		if (failure instanceof MacroRunException) {
			throw (MacroRunException) failure;
		}
		if (failure != null) {
			throw new MacroRunException(methodName + ": " + failure);
		}
	}
}
