/*
 * Declares a command target. execute takes an int id and variable arguments, returns an Object and
 * may throw, while release takes nothing.
 */
package app.dispatch;

public interface Executable {

	public abstract Object execute(int id, Object... args) throws Exception;

	public abstract void release();

}
