/*
 * A drop-down with three fill-type items whose closed state shows a 100×20 preview image of the
 * chosen item's name. selectedIndex is the committed choice and is -1 when nothing is chosen.
 * armedIndex follows arrow-key navigation until Enter or a mnemonic key commits it. Mouse choices
 * forward the action event, but keyboard choices only update the preview.
 */
package app.align;

import app.color.picker.TextRenderer;
import app.office.labels.PresetTables;
import emo.dialog.texture.PreviewDropDown;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPopupMenu;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class FillTypeMenu extends PreviewDropDown {
	private String[] labels = new String[3];			// 形状填充种类名称
	private EMenuItem[] items = new EMenuItem[3];	// 列表项
	private char[] mnemonics = new char[]{'S','E','C'};							// 类型列表项的热键
	private EPopupMenu menu;													// 弹出菜单
	
	private int selectedIndex = -1;												// 当前选择的索引
	/**
	 * Starts at -1, so the first Down or Right arms item 0: (-1+1)%3 = 0.
	 */
	private int armedIndex = -1;												// 当前记录的索引，用于键盘选择操作
	
	public FillTypeMenu()
	{
		super(new EPopupMenu());
		menu = getPopupMenu();
		
		for (int j = 0; j < 3; j++) {			
			labels[j] = PresetTables.fillTypeNames[j];
            // Icon numbers step by 3: 1398, 1401 and 1404.
            items[j] = new EMenuItem(labels[j], ImageLoader.getIcon(1398+3*j));
            items[j].addActionListener(this);
            menu.add(items[j]);
            items[j].setMnemonic(mnemonics[j]);
		}
		
		Image image = renderPreview();
		preview.setImage(image);
	}
	
	/***************************
	 * 设置当前的填充种类
	 * @param index 类型索引
	 ***************************/
	public void setSelectedIndex(int index) {
		// Any value outside 0..2 becomes -1, and the preview is redrawn only when the value
		// actually changes.
		if (index < 0 || index > 2) {	// 若索引不在0到2之间则置为-1
			index = -1;
		}
		if (selectedIndex != index) {
			this.selectedIndex = index;
			Image image = renderPreview();
			preview.setImage(image);
		}
	}
	
	/***************************
	 * 返回当前填充种类索引
	 * @return 当前填充索引
	 ***************************/
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/*
	 * 用于预览面板显示的图片 (non-Javadoc)
	 * @see emo.dialog.texture.PreviewDropDown#renderPreview()
	 */
	@Override
	protected Image renderPreview() {
		BufferedImage bimg = new BufferedImage(100, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gc = bimg.createGraphics();
		// Dark previews get white text on a transparent image; otherwise the background is filled
		// first.
		if (preview.isDark()) {
			gc.setColor(Color.white);
		} else {
			gc.setColor(UIConstants.WINDOW_BACKCOLOR);
			gc.fillRect(0, 0, 100, 20);
			gc.setColor(UIConstants.MESSAGEBOX_FONTCOLOR);
		}
		
		// With no valid selection the image is returned with no text on it.
		if (selectedIndex < 0 || selectedIndex > 2) {
			gc.dispose();
			return bimg;
		}
		
		String text = labels[selectedIndex];
		// The label is cut before the first char code 40, so anything from that character on is
		// not drawn.
		int index = text.indexOf(40);
		if (index != -1) {
			text = text.substring(0, index);
		}
		Rectangle rect = new Rectangle(new Rectangle(0,0,100,20));

		TextRenderer.drawText(gc, text, UIConstants.FONT, rect);

		gc.dispose();
		return bimg;
	}
	
	/****************************************
	 * 实现ActionListener中的actionPerformed方法
	 * 根据选中的菜单项设置填充种类
	 ****************************************/
	@Override
	public void actionPerformed(ActionEvent ev) {
		EMenuItem item = (EMenuItem)ev.getSource();
		if (item.equals(items[0])) {
			selectedIndex = 0;
		} else if (item.equals(items[1])) {
			selectedIndex = 1;
		} else if (item.equals(items[2]))
			selectedIndex = 2;
		setPopupVisible(false);
        Image image = renderPreview();
    	preview.setImage(image);
    	// Forwards the menu event so listeners of this drop-down learn of the new choice.
    	fireActionPerformed(ev);
	}

	/** 实现PreviewDropDown 中的 processKey */
	@Override
	public void processKey(KeyEvent ev) {
		int itemCount = items.length;
		int code = ev.getKeyCode();
		
		/* 向下，向右 */
		if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_RIGHT) {
			  // Arrow keys wrap around: from 2, Down gives 0, and from 0, Up gives (0-1+3)%3 = 2.
			  armedIndex = (armedIndex+1)%3;
			  EMenuItem.setPath(items[armedIndex],0);
			  return;
		}
		/* 向上，向左 */
		if (code == KeyEvent.VK_UP || code == KeyEvent.VK_LEFT) {
			  armedIndex = (armedIndex-1+3)%3;
			  EMenuItem.setPath(items[armedIndex],0);
			  return;
		}
		
		/* 回车键 */
		if (code == KeyEvent.VK_ENTER) {
			for(int j = 0; j < itemCount; j++) {
				if (items[j].isArmed()) {
					armedIndex = j;
					// Setting j to the length ends the loop at the first armed item.
					j = items.length;
					
				}
			}	
      	  	selectedIndex = armedIndex; 
	      	items[armedIndex].setArmed(false);
	      	// After a commit, armedIndex goes back to 0 and not to -1.
	      	armedIndex = 0;
	      	setPopupVisible(false);
	      	Image image = renderPreview();
	    	preview.setImage(image);
	    	return;
		}
		
		/* 其他快捷键 */
		for (int j = 0; j < itemCount; j++) {
			// Key codes are compared with the uppercase mnemonics 'S', 'E' and 'C', which match
			// the VK codes for those letters. A match commits the item and consumes the key.
			if (code == items[j].getMnemonic()) {
				armedIndex = j;
				selectedIndex = armedIndex; 
		      	items[armedIndex].setArmed(false);
		      	armedIndex = 0;
		      	setPopupVisible(false);
		      	Image image = renderPreview();
		    	preview.setImage(image);
		    	j = items.length;
    			ev.consume();
			}
		}
			
	}

	/** 实现PreviewDropDown 中的triggerClick */
	@Override
	protected void triggerClick() {
		// Sends a synthetic MOUSE_EXITED event to the first item.
		items[0].dispatchEvent(new MouseEvent(items[0], MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));	
	}
}
