/*
 * Callback interface that receives a single integer value on change.
 */
package emo.system;

public interface ChangeListener2 {
	public void onChange(int value);
}
