/*
 * Contract for objects that register ParameterSet listeners and announce changes to them.
 */
package emo.commonkit.image;

public interface Observable {
	public void addListener(ParameterSet ps);
	public void notifyChanged();
}
