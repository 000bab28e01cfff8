/*
 * Button group that, after the base class handles a key, selects whichever index now has focus and
 * reports it to the owning panel.
 */
package app.template.ui;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EListener;

public class RibbonButtonGroup extends EButtonGroup {
	
    final CloudDocHomePanel owner;

	public RibbonButtonGroup(CloudDocHomePanel ribbon, int size, EListener eListenerOfParent,
                             EButton eButtonNext, EButtonGroupListener eButtonGroupListener) {
		super(size, eListenerOfParent, eButtonNext, eButtonGroupListener);
        this.owner = ribbon;
	}
	
	@Override
	public  void checkKey(int type){
		// The base call runs first so that focus already reflects the key when it is selected and
		// reported.
		super.checkKey(type);
		this.setSelectIndex(focus);
		owner.selected(this, focus);
	}
	
 
	
}
