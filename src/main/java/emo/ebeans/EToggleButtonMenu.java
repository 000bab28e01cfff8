/*
 * A menu button that behaves as a toggle: the constructor unpacks bit fields of type into flag,
 * masks, type, text and an optional preferred width, and processMouseRelease flips the selection
 * and fires the action when a release lands outside the arrow.
 */
package emo.ebeans;

import java.awt.event.ActionEvent;

/**
 * 按钮式菜单
 */
public class EToggleButtonMenu extends EButtonMenu {
	/** 
     *创建一个新的按钮
     *@param text 按钮的名称
     *@param icons Object数组(图标集，图标索引数组，图标)
     *@param type 按钮的类型信息
     *@param masks 某位记录按钮的属性
     *@param flag 按鈕的屬性
     */
	public EToggleButtonMenu(String text, Object icons, int type, int masks, int flag){
		super(); 
		int typeFlag = 1<<14;
		if((byte)type != 13){
			if((type & (1<<8)) != 0){
				// The upper 16 bits give the size: a low byte of 1 selects flag 136, otherwise
				// e.g. 0x0250 gives preferredMenuSize 80 | (2 << 16).
				int size = type >>> 16;
				if((byte)size == 1){
					typeFlag = 136;
				}else{
					//展开时组件的宽度
					preferredMenuSize = (size & 0xFF) | ((size >>> 8) << 16);
				}
			}
			if ((type & (1<<13)) != 0) {
				masks |= 0x20000000;
				typeFlag &= ~(1<<14);
			}
			
			if(text != null && (type & (1<<5)) != 0){
				typeFlag = (typeFlag & ~(1<<14)) | (1<<8);
				setText(text);
			}
			// Only the low 16 bits of type are kept after decoding.
			type = (char)type;
		}
		int allFlags;
		this.flag = allFlags = flag | typeFlag;
		this.masks = masks;
		this.type = type;
		if(icons != null){
			setIcons(icons);
		}
		if(text != null && (allFlags & (1<<3)) != 0){
			setToolTipText(text);
		}
		if((allFlags & (1<<16)) != 0){
			setFocusTraversalKeysEnabled(true);
			setFocusable(true);
		}
    }
	protected int processMouseRelease(int p, int z, int sub, int masks){
		// Toggles only when bit 1 of type is set, p is not negative and the press is off the
		// arrow; a disabled action stops it.
		if((type & 0x2) != 0 && p >= 0 && !checkOnArrow(p, z)){
			if(getAction() != null && !getAction().isEnabled()){
				return 0;
			}
			if(masks < 0){
				return 1 << 28;
			}
			setPath(-3);
			int rst = 0;
			if(getAction() instanceof EAction){
				EAction a = (EAction)getAction();
				// rst is 1 when the action was unselected, and the action's state flips in step
				// with the button.
				rst = a.isActionSelected() ? 0 : 1;
				a.setSelected(!a.isActionSelected());
			}
			setSelected(rst != 0);
			setMasks(rst != 0 ? 8 : -9);
			fire(new ActionEvent(this, rst, getText()), rst, 3);
		}
		return 0;
	}
}
