/*
 * Holds text properties: title, text, name, an attribute set, bold and italic flags, and a
 * paragraph attribute.
 */
package app.export.html;

import app.attrs.AttributeSet2;
import app.style2.CellAttr;
import tools.core.model.values.DefaultValues;

public class TextProps
{
	protected String title = "";
	protected String text;
	protected String name = "";
	/**
	 * Starts from default attributes, while text and paragraph remain null until they are
	 * assigned.
	 */
	protected AttributeSet2 style = new AttributeSet2(DefaultValues.DEFAULT);
	protected boolean bold=false;
	protected boolean italic;
	protected CellAttr paragraph;

	public TextProps()
	{
	}
}
