/*
 * Renders each completion string by removing a type suffix from its text and setting an icon
 * chosen by that suffix. Strings with none of the known suffixes keep whatever text and icon the
 * superclass renderer set.
 */
package app.dropdown;

import emo.ebeans.ELabel;
import emo.ebeans.EListCellRenderer;
import emo.system.ImageLoader;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;

class FunctionCellRenderer extends EListCellRenderer
{
	final CompletionList owner;// Corresponding to the source list.

	FunctionCellRenderer(CompletionList owner)
	{
		super();
		this.owner = owner;
	}

	public Component getListCellRendererComponent(JList jlist, Object obj, int i, boolean flag, boolean flag1)
	{
		// Items must be Strings and the superclass must return an ELabel, or these casts throw.
		ELabel label = (ELabel)super.getListCellRendererComponent(jlist, obj, i, flag, flag1);
		String appendix = (String)obj;
		// Suffixes are tested in order and only the first match applies. For example,
		// "SUM_function" loses its last 9 characters and shows "SUM".
		if (appendix.endsWith("_function"))
		{
			label.setText(appendix.substring(0, appendix.length() - 9));
			label.setIcon(ImageLoader.getScaledIcon(2484, 0));
		}
		else if (appendix.endsWith("_list"))
		{
			label.setText(appendix.substring(0, appendix.length() - 5));
			label.setIcon(ImageLoader.getScaledIcon(6679, 0));
		}
		else if (appendix.endsWith("_#"))
		{
			label.setText(appendix.substring(0, appendix.length() - 2));
			label.setIcon(ImageLoader.getScaledIcon(6681, 0));
		}
		else if (appendix.endsWith("_title"))
		{
			// "_title" and "_value" both lose 6 characters and share one icon.
			label.setText(appendix.substring(0, appendix.length() - 6));
			label.setIcon(ImageLoader.getScaledIcon(6680, 0));
		}
		else if (appendix.endsWith("_value"))
		{
			label.setText(appendix.substring(0, appendix.length() - 6));
			label.setIcon(ImageLoader.getScaledIcon(6680, 0));
		}
		else if (appendix.endsWith("_name"))
		{
			label.setText(appendix.substring(0, appendix.length() - 5));
			label.setIcon(ImageLoader.getScaledIcon(4706, 0));
		}
		return label;
	}

	public void paint(Graphics g)
	{
		super.paint(g);
	}

}
