/*
 * Menu item that listens to its own mouse and action events and offers the same insert and delete
 * popup as ThumbnailIcon. On a right-button release over an enabled item, it records the item's
 * ThumbnailIcon and that icon's document. It then shows six popup entries whose actions come back
 * to this item. Entries 1 to 5 insert the recorded cover at a position, and entry 6 deletes its
 * file after confirmation.
 */
package app.cover;

import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.system.MessageBox;
import emo.system.AppContext2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ThumbnailMenuItem extends EMenuItem implements MouseListener,ActionListener {
	
	/**
	 * Replaced on every right-click; it stays null when the icon is not a ThumbnailIcon, and then
	 * no popup command does anything.
	 */
	private ThumbnailIcon thumbnail;

	/**
	 * Updated only when the right-clicked icon is a ThumbnailIcon.
	 */
	AppContext2 document4;

	public ThumbnailMenuItem(String text, Object iconData, int flag, int imageTextPlace) {
		super(text, iconData, flag, imageTextPlace);
		this.addMouseListener(this);
		this.addActionListener(this);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		// Disabled items and buttons other than the right one get no popup.
		if (e.getButton() == MouseEvent.BUTTON3 && this.isEnabled()) {
			thumbnail = null;
			if (getIcon() instanceof ThumbnailIcon) {
				thumbnail = (ThumbnailIcon) getIcon();
				document4 = thumbnail.getDocument();
			}
			EButtonMenu popup = new EButtonMenu();
			popup.flag = 0x40000000;
			popup.exFlag = 2;
			EMenuItem mi = EMenuItem.create("在文档开头插入(B)", 'B', 1, this);// 在文档开头插入封面
			EMenuItem mi1 = EMenuItem.create("当前文档位置插入(C)", 'C', 2, this);// 插入到光标(或选区)所在位置
			EMenuItem mi2 = EMenuItem.create("在节的开头插入(G)", 'G', 3, this);// 在节的开头插入封面
			EMenuItem mi3 = EMenuItem.create("在节的末尾插入(N)", 'E', 4, this);// 在节的末尾插入封面
			EMenuItem mi4 = EMenuItem.create("在文档末尾插入(E)", 'M', 5, this);// 在文档末尾插入封面
			EMenuItem mi5 = EMenuItem.create("删除(O)", 'O', 6, this);// 删除该封面
		
			popup.add(mi);
			popup.add(mi1);
			popup.add(mi2);
			popup.add(mi3);
			popup.add(mi4);
			popup.add(mi5);
			{
				int x = e.getX();
				int y = e.getY();
				popup.show(ThumbnailMenuItem.this,x,y);
			}
		
		}
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		 Object src = e.getSource();
		 // This item's own action events, which arrive here because of the listener added in the
		 // constructor, are excluded so that only popup entries are handled.
		 if ((src instanceof EMenuItem) && !(src instanceof ThumbnailMenuItem)) {
	            EMenuItem embedItem = (EMenuItem)src;
	            int localID = embedItem.order;
	            // Positions 1 to 5 need a recorded thumbnail, whose fallback path and orientation
	            // are passed to insertCoverAt.
	            if(localID>0 && localID<=5&&thumbnail!=null) {
	            	EMenuSelectionManager.clearPath();
	            	CoverPageHelper.insertCoverAt(document4, thumbnail.getFallbackPath(), localID, thumbnail.isLandscape(), embedItem.getText());
	            }else if(localID == 6&&thumbnail!=null) {
	            	// Deletion runs only when the confirmation returns 0.
	            	if(MessageBox.show("c51835") == 0) {
	            		CoverPageHelper.deleteCoverFile(document4, thumbnail.getFallbackPath());
	            	}
	            }
		 }
	}

}
