/*
 * A toggle button that returns no border, so only its UI delegate draws its outline, and that
 * keeps a reference to its OptionDialog.
 */
package app.options.proofing;

import emo.ebeans.EToggleButton;

import javax.swing.Icon;
import javax.swing.border.Border;

public class FlatToggleButton extends EToggleButton
{
	private static final long serialVersionUID = 1L;

	final OptionDialog owner;
	public FlatToggleButton(OptionDialog owner, String text, Icon icon, boolean selected)
	{
		super(text, icon, selected, false);
		this.owner = owner;
	}
	
	@Override
	public Border getBorder()
	{
		return null;
	}
	
}
