/*
 * Read-only list model backed by a fixed String array, which the model keeps without copying.
 */
package app.dropdown;

import javax.swing.AbstractListModel;

class StringListModel extends AbstractListModel
{
	private final String[] items;

	StringListModel(String[] items)
	{
		super();
		this.items = items;
	}

	public int getSize()
	{
		return items.length;
	}

	public String getElementAt(int i)
	{
		return items[i];
	}
}
