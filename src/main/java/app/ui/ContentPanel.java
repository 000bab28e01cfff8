/*
 * Panel without a layout manager that, on each layout pass, stretches its browser panel field over
 * its whole area when that field is set; clear drops the field and every child.
 */
package app.ui;

import office.common.ActionTarget;

import emo.system.AppContext2;

import app.core.filebrowser.BrowserPanel;

import javax.swing.JPanel;

public class ContentPanel extends JPanel implements ActionTarget
{
	private BrowserPanel layout;

	public ContentPanel(AppContext2 context)
	{
		super(null);
	}

	@Override
	public void doLayout()
	{
		if (this.layout != null)
			this.layout.setBounds(0, 0, getWidth(), getHeight());
	}

	@Override
	public void clear()
	{
		this.layout = null;
		removeAll();
	}
}
