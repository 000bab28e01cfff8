/*
 * Re-runs TextFileUtils.updateEnabled on every action from a watched field, so the components stay
 * enabled only while every field holds non-blank text.
 */
package app.datasource.dialog2;

import emo.ebeans.ETextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

class FieldChangeListener implements ActionListener
{
	private ETextField[] fields;

	private JComponent[] components;

	public void actionPerformed(ActionEvent e)
	{
		TextFileUtils.updateEnabled(fields, components);

	}

	FieldChangeListener(ETextField[] fields, JComponent[] components)
	{
		this.fields = fields;
		this.components = components;
	}

}
