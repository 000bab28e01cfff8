/*
 * Declares two interface constants: a false default flag and a null default value.
 */
package emo.system;

public interface StripConstants {
	boolean defaultFlag = false;
	Object defaultValue = null;
}
