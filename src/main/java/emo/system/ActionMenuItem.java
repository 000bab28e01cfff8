/*
 * Binds a menu item to an EAction and a ZoomSlider: it listens to the action, takes the action's
 * property 7, and mirrors enable changes onto the slider.
 */
package emo.system;

import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;

/**
 * 与EAction绑定关联的菜单项
 */
class ActionMenuItem extends EMenuItem {

	private ZoomSlider owner;

	ActionMenuItem(ZoomSlider zs, EAction ea, String funcName, int classID, int rh) {
		super(null, null, classID, rh);
		owner = zs;
		ea.addListener(this);
		Object zi = ea.getProperty(7);
		if(zi != null) {
			setProperty(7, zi);
		}
		setToolTipText(funcName);
	}

	public String getText() {
		return super.getText();
	}

	public void setEnabled(boolean b) {
		if(owner != null && b != isEnabled()) {
			// While the owner's selection state has selectChart 2048, enabling is forced on for
			// both the item and the slider.
			if(owner.owner.getSelectionState().selectChart == 2048) {
				b = true;
			}
			super.setEnabled(b);
			owner.setEnabled(b);
		}
	}

	public void setProperty(int key, Object obj) {
		if(key == 7) {
			String str = (String) obj;
			if(str != null) {
				//解析去掉最后一个字符后的数字
				int value = 0;
				// For example "125x" folds to 1, then 12, then 125; the text changes only if the
				// slider accepts that value.
				for(int i = 0, len = str.length() - 1; i < len; i++) {
					int c = str.charAt(i);
					value = value * 10 + (c - '0');
				}
				if(owner.setValue(value, false))
					setText(str);
			}
		}
	}
}
