/*
 * A button group in which keyboard navigation also selects, since every key that moves focus
 * selects that index and reports it to the owning OptionDialog.
 */
package app.options.proofing;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EListener;

public class SelectableButtonGroup extends EButtonGroup
{

	final OptionDialog owner;
	public SelectableButtonGroup(OptionDialog owner, int directionStyle,
			EListener lenListener, EButton lenButton, EButtonGroupListener listener)
	{
		super(directionStyle, lenListener, lenButton, listener);
		this.owner = owner;
	}

	@Override
	public void checkKey(int keyCode)
	{
		super.checkKey(keyCode);
		setSelectIndex(focus);
		owner.selected(this, focus);
	}

}
