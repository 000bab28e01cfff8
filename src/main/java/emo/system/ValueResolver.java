/*
 * Declares one callback that maps an int and an object to a result.
 */
package emo.system;

public interface ValueResolver {
	Object resolve(int arg0, Object arg1);
}
