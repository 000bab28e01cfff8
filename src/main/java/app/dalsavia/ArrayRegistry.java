/*
 * Keeps named String arrays in one Hashtable and a RowInfo array that is created on first use, and
 * defaultInstance gives callers a single shared registry.
 */
package app.dalsavia;

import app.filedialog.RowInfo;

import java.util.Hashtable;

public class ArrayRegistry
{
	public static ArrayRegistry defaultInstance = new ArrayRegistry();

	private Hashtable stringArrays = new Hashtable();
	private RowInfo[] sheetItems;

	public void putStringArray(String key, String[] value)
	{
		// A null array is ignored, so any earlier entry under the key stays unchanged.
		if (value != null)
		{
			stringArrays.put(key, value);
		}

		return;
	}

	public String[] getStringArray(String key)
	{
		String[] value = null;

		Object object = stringArrays.get(key);
		if (object != null)
		{
			value = (String[]) object;
		}

		return value;
	}

	public Hashtable getAllStringArrays()
	{
		// Returns the live table, so callers that edit it change the registry itself.
		return stringArrays;
	}

	public void renameStringArray(String newName, String old, String[] newValue)
	{
		if (old != null)
		{
			stringArrays.remove(old);
			stringArrays.put(newName, newValue);
		}
	}

	public void setSheetItem(RowInfo sheetItem, int index)
	{
		if (sheetItems == null)
		{
			// The array has a fixed 20 slots, so index must lie in 0..19. Until the first set,
			// getSheetItem returns null for every index.
			sheetItems = new RowInfo[20];
		}
		sheetItems[index] = sheetItem;
	}

	public RowInfo getSheetItem(int index)
	{
		return sheetItems == null ? null : sheetItems[index];
	}
}
