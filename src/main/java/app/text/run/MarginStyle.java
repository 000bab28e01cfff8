/*
 * Holds an index range with spacing before and after and an indent; clone copies all five values
 * and reset changes nothing.
 */
package app.text.run;

public class MarginStyle implements Cloneable {

	public int startIndex;

	public int endIndex;

	public float spaceBefore;

	public float spaceAfter;

	public float indent;

	protected Object clone() throws CloneNotSupportedException {
		try {
			MarginStyle o = (MarginStyle) super.clone();
			o.startIndex = this.startIndex;
			o.endIndex = endIndex;
			o.spaceBefore = spaceBefore;
			o.spaceAfter = spaceAfter;
			o.indent = indent;
			return o;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	/**
	 * Leaves every field as it is.
	 */
	public void reset() {
	}
}
