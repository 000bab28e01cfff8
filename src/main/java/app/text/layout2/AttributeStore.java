/*
 * Model extension for reading and applying text style data over a range between two long
 * positions.
 */
package app.text.layout2;

import g.a2.b.text.TextStyleData;
import app.text.model.base.ModelExtension;

public interface AttributeStore extends ModelExtension {
	public TextStyleData getAttributes(long l, long r);

	public void applyAttributes(TextStyleData attributes, long l, long r);
}
