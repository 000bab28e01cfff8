/*
 * Plain holder of four transient boolean flags and a raw item list, all public, with no methods.
 */
package app.style2;

import java.util.ArrayList;

class FlagState {
	public transient boolean dirty;
	public transient boolean readOnly;
	public transient boolean linked;
	public transient boolean locked;
	
	public ArrayList items;
}
