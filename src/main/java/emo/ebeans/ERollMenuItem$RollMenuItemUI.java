/*
 * Paints an ERollMenuItem as a background plus a centred arrow and scrolls the parent EPopupMenu
 * while the pointer rests on it. mouseEntered starts a repeating 100 ms timer, and each tick calls
 * EPopupMenu.roll in the item's direction. mouseExited, or a tick that finds the item detached,
 * stops the timer and drops it.
 */
package emo.ebeans;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.Timer;

class ERollMenuItem$RollMenuItemUI extends BasicEMenuItemUI implements ActionListener
{
		private Timer timer;
		private ERollMenuItem rollItem;

		public void paint(Graphics g2d, JComponent c){
			ERollMenuItem item = (ERollMenuItem)c;
			int width = item.getWidth();
			int height = item.getHeight();
			Color old = g2d.getColor();
			boolean selected = (item.masks&8)!=0;
			// With flag 0x40000000 only a selected item is filled, in border colour; otherwise a
			// selected or opaque item is filled.
			if ((item.flag & 0x40000000) != 0) {
				if (selected) {
					g2d.setColor(UIConstants.C2019_GENERAL_BORDER);
					g2d.fillRect(0, 0, width, height);
				}
			} else {
				if (selected || c.isOpaque()) {
					g2d.setColor(selected ? UIConstants.MENU_SELECTED_BACKCOLOR : item.getBackground());
					g2d.fillRect(0, 0, width, height);
				}
			}
			g2d.setColor(selected ? UIConstants.MENU_SELECTED_FONTCOLOR : item.getForeground());
			int left = item.getPreferredInfo();
			// The arrow size is derived from the upper 16 bits: 18 gives 18/3 = 6, |1 = 7, >>1 =
			// 3, +1 = 4.
			int space = left>>16;
			space /=3;
			space|=1;
			space>>=1;
			space++;
			EBeanUtilities.drawArrow(g2d,
									 (height-space)>>1, (width>>1),
									 space,
									 (item.direction) ? 0 : 1, null);
			g2d.setColor(old);
		}

		public void mouseEntered(MouseEvent e){
			if(timer == null){
				timer=new Timer(100,this);
			}
			timer.setRepeats(true);
			timer.start();
			(rollItem = (ERollMenuItem)e.getSource()).setPath(0);
		}

		public void mouseExited(MouseEvent e){
			if(timer!=null){
				timer.stop();
				timer=null;
			}
			super.mouseExited(e);
		}

		public void actionPerformed(ActionEvent e){
			ERollMenuItem item=this.rollItem;
			EPopupMenu c = (EPopupMenu)item.getParent();
			// An item already removed from its menu stops the timer instead of rolling.
			if(c == null){
				if(timer!=null){
					timer.stop();
					timer=null;
				}
				return ;
			}
			c.roll(item,item.direction,c.getIndex(),c.getHeight(),timer);
			c.repaint();
		}
}
