/*
 * Declares event dispatch by int event code. fireEvent returns nothing and callEvent returns a
 * result, while isEventEnabled and getEventCount query the handler.
 */
package app.dispatch;

public interface Handler2 {

	public abstract void fireEvent(int event, Object... param);

	public abstract boolean isEventEnabled(int event);

	public abstract Object callEvent(int event, Object... args);

	public abstract int getEventCount();

}
