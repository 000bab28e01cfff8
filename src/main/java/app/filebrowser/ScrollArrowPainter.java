/*
 * Menu scroller that paints each active scroll arrow as a doubled chevron in a fixed blue, and
 * makes the owning shortcut panel transparent when built.
 */
package app.filebrowser;

import emo.ebeans.UI2019;

import game.commonkit.ColorUtil;

import app.menu2.MenuScroller;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

class ScrollArrowPainter extends MenuScroller
{

    final ShortcutPanel button;   
	
	public ScrollArrowPainter(ShortcutPanel owner0, JComponent owner, int size,
			boolean top) {
		super(owner, size,top);
		button = owner0;
        this.owner4 = owner;
        this.size = size;
        this.horizontal = top;
        owner0.setBackground(null);
        owner0.setOpaque(false);
	}

    private boolean horizontal;
    private int size;
    private int offsetX;
    private int offsetY;
    private JComponent owner4;
	@Override
	public void paintArrows(Graphics g, int x, int y) {
		
        offsetX = x;
        this.offsetY=y;
		
		for(int i = 0; i < 2; i++){
			int m = i == 0 ? upState : downState;
			 if(m != 0){
		         // Bits 16 to 29 of the state give the arrow position; zero low 16 bits pass white
		         // as the last arrow argument, otherwise lightGray; e.g. 0x00050000 gives position
		         // 5 and white.
		         int po=(m >> 16)&0x3fff;
		         
		         UI2019 ui2019 = UI2019.get(g, true);
		         float xr,yr,widthr,heightr;
		         xr=x;
		         yr=po;
		         widthr=y;
		         heightr=size;
		         // When not horizontal the axes swap, so the position becomes x and the y argument
		         // becomes the height.
		         if(!horizontal){
		        	 xr=po;
		        	 yr=x;
		        	 heightr=y;
		        	 widthr=size;
		         }
		         g.setColor(ColorUtil.getColor(0, 162, 253));
		         // Each arrow is half the height; the second starts a quarter height lower, so the
		         // two overlap.
		         ui2019.arrow( xr,yr+heightr/8f,widthr,heightr/2f, m == upState ? horizontal?1:3 : horizontal?0:2, 0.2f, (short) m == 0 ? Color.white : Color.lightGray);
                 ui2019.arrow( xr,yr+heightr/8f+heightr/2f-heightr/4f,widthr,heightr/2f, m == upState ? horizontal?1:3 : horizontal?0:2, 0.2f, (short) m == 0 ? Color.white : Color.lightGray);
			 
				

			}
		}
		
	}

}
