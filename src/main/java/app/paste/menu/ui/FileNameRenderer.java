/*
 * Shows only the file name part of a path string in a list cell while keeping the full path as the
 * tooltip.
 */
package app.paste.menu.ui;

import emo.ebeans.EListCellRenderer;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FileNameRenderer extends EListCellRenderer implements ListCellRenderer
{
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		String label;
		if(value != null)
		{
			String path = (String) value, path1 = (String) value;
			int	index1	 = path1.lastIndexOf('\\');
			int	index2	 = path1.lastIndexOf('/');
			// Takes whichever separator comes last, so mixed paths work: "C:\docs/a.txt" yields
			// "a.txt".
			if (index1 < index2) {
				index1 = index2;
			}
			label = (index1  >= 0) ? path1.substring(index1 + 1) : path1;
			setToolTipText((String) path);
		}
		else
			label = (String) null;
		
		// A null value is passed on as a null label and leaves the tooltip unchanged.
		return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
	}

}
