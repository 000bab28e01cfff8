/*
 * Swing panel that also acts as an Icon for a cover thumbnail and as the listener for that cover's
 * commands. The data array supplies the initial image, the caption, the image path and the
 * fallback path, in that order; the image may be null and be set later through setImage. paintIcon
 * centres either the image with a shadow border or a blank page outline in the host component, and
 * draws the caption in a band along the bottom. A right mouse release opens a six-item popup whose
 * items report back here. Their order values 1 to 5 insert the cover at a position, and 6 deletes
 * it after confirmation.
 */
package app.cover;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.editor.input.SelectionUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JPanel;

public class ThumbnailIcon extends JPanel implements ActionListener,MouseListener, Icon{
	
	/**
	 * DPI-adjusted 108 and 154: a portrait icon is SHORT_SIDE by LONG_SIDE, and a landscape icon
	 * swaps them.
	 */
	protected final static int SHORT_SIDE = UIConstants.DPIAdjust(108);
	protected final static int LONG_SIDE = UIConstants.DPIAdjust(154);
	private String imagePath;
	private String fallbackPath;
	private Icon image;
	/**
	 * Grey copy of image for disabled painting, created on first need and then reused.
	 */
	private Icon disabledImage;
	private boolean landscape;
	private String caption;
	private AppContext2 document;
	public ThumbnailIcon(AppContext2 document4, Object[] data4, boolean landscape) {
		this.setOpaque(false);
		this.document = document4;
		setPreferredSize(new Dimension(CoverConstants.ITEM_WIDTH, CoverConstants.ITEM_HEIGHT));
		// Arrays with fewer than four entries leave the image, caption and both paths null.
		if (data4 != null&&data4.length>3) {
			if (data4[0] != null)
				this.image = (Icon) data4[0];
			if (data4[1] != null)
				this.caption = (String) data4[1];
			this.imagePath = (String) data4[2];
			this.fallbackPath = (String) data4[3];
		}
		this.landscape = landscape;
	}
	public String getImagePath() {
		return imagePath;
	}
	public String getFallbackPath() {
		return fallbackPath;
	}
	public void setImage(Icon easyIcon) {
		this.image = easyIcon;
	}
	
	public Icon getImage(){
		return this.image;
	}
	
	public AppContext2 getDocument() {
		return document;
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		
		// Positions come from the host component's size; the x and y arguments are not used.
		int width = c.getWidth();
		int height = c.getHeight();
		
		boolean enabled = c.isEnabled();
		// Height of the caption band at the bottom, which is excluded when the picture is centred
		// vertically.
		int h1 = UIConstants.DPIAdjust(20);
		if (image != null) {
			
			int iw = image.getIconWidth();
			int x1 = (width - iw) / 2;
			int ih = image.getIconHeight();
			// For example, at unit DPI a 154x108 image in a 200x160 component gives x1 =
			// (200-154)/2 = 23 and y1 = (160-20-108)/2 = 16.
			int y1 = (height - h1 - ih) / 2;
			
			g.setColor(Color.GRAY);
			// When UIConstants.OS is 1, top and left grey edges are drawn as well; otherwise only
			// the bottom and right edges plus a light-grey line form a drop shadow.
			if (UIConstants.OS == 1)
				g.drawLine(x1 - 1, y1 - 1, x1 + image.getIconWidth() - 1, y1 - 1);
			
			g.drawLine(x1, y1 + ih, x1 + iw, y1 + ih);
			
			if (UIConstants.OS == 1){
				g.drawLine(x1 - 1, y1 - 1, x1 - 1, y1 + image.getIconHeight() - 1);
			}
			
			g.drawLine(x1 + iw, y1, x1 + iw, y1 + ih);
			
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(x1 + iw + 1, y1, x1 + iw + 1, y1 + image.getIconHeight());


			if (enabled) {
				image.paintIcon(this, g, x1, y1);
			} else {
				if (disabledImage == null) {
					disabledImage = EBeanUtilities.createDisabledImage(this, image);
				}
				if (disabledImage != null) {
					disabledImage.paintIcon(this, g, x1, y1);
				}
			}
		} else {
			// Without an image, a black-outlined page of the orientation's size is drawn, filled
			// white when enabled and with RGB 252 grey when disabled.
			int x1,y1;
			if(landscape) {
				x1 = (width - LONG_SIDE) / 2;
				y1 = (height - SHORT_SIDE - h1) / 2;
				g.setColor(Color.black);
				g.drawRect(x1-1, y1-1, LONG_SIDE+1,SHORT_SIDE+1);
				g.setColor(enabled?Color.white:ColorUtil.getColor(252,252,252));
				g.fillRect(x1, y1, LONG_SIDE, SHORT_SIDE);
			}else {
				x1 = (width - SHORT_SIDE) / 2;
				y1 = (height- LONG_SIDE - h1) / 2;
				g.setColor(Color.black);
				g.drawRect(x1-1, y1-1,SHORT_SIDE+1,LONG_SIDE+1);
				g.setColor(enabled?Color.white:ColorUtil.getColor(252,252,252));
				g.fillRect(x1, y1, SHORT_SIDE, LONG_SIDE);
			}
		}

		g.setColor(enabled ? ColorUtil.getColor(98, 98, 98) : UIConstants.DISABLED_TEXT_COLOR);
		// measureText may shorten the caption field itself, so the first paint can permanently
		// replace a long caption with a truncated one.
		int s = UIConstants.DPIAdjust(getFont().getSize());
		int width2 = measureText(caption,s);
		EBeanUtilities.paintText(g, caption, (width - width2) / 2,
				height - h1, new Font(UIConstants.FONT_NAME, getFont().getStyle(), s),
				0);
	
	}
	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Only the right button opens the popup, placed at the release point; each item's order
		// value (1 to 6) is what actionPerformed dispatches on.
		if (e.getButton() == MouseEvent.BUTTON3) {
			EButtonMenu popup = new EButtonMenu();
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
				popup.show(ThumbnailIcon.this,x,y);
			}
		}
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		 Object src = e.getSource();
		 if (src instanceof EMenuItem) {
	            EMenuItem embedItem = (EMenuItem)src;
	            int localID = embedItem.order;
	            // Orders 1 to 5 pass the position on to insertCoverAt; the open menu path is
	            // cleared first.
	            if(localID>0 && localID<=5) {
	            	EMenuSelectionManager.clearPath();
	            	CoverPageHelper.insertCoverAt(document, getFallbackPath(), localID, landscape, getCaption());
	            }else if(localID == 6) {
	            	// Only a result of 0 from the confirmation deletes the cover file.
	            	if(MessageBox.show("c51835") == 0) {
	            		CoverPageHelper.deleteCoverFile(document, getFallbackPath());
	            	}
	            }
		 }else if(src instanceof EButton) {
			EMenuSelectionManager.clearPath();
		 	CoverPageHelper.insertCover(document, fallbackPath, landscape, caption);
		 }
	}
	
	@Override
	public int getIconWidth() {
		// The icon size is the orientation box, not the loaded image's size.
		return landscape?LONG_SIDE:SHORT_SIDE;
	}
	@Override
	public int getIconHeight() {
		return landscape?SHORT_SIDE:LONG_SIDE;
	}
	public boolean isLandscape() {
		return landscape;
	}
	public String getCaption() {
		return caption;
	}
	
	/**
	 * Returns the caption width in pixels and may truncate the caption. When no character is a
	 * surrogate pair, ASCII and full-width letters and digits use the font's char width and other
	 * characters count as ds. Once the total exceeds ds*(maxLen-1), the characters so far plus
	 * "..." are kept and total-ds/2 is returned. For example, in portrait with ds=12 and ten CJK
	 * characters, the total reaches 120 > 108 on the tenth. The caption becomes the first nine
	 * plus "...", and the method returns 114.
	 */
	private int measureText(String caption2, int ds) {
		
		char[] values = caption2.toCharArray();
		FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
		int len = SelectionUtil.codePointCount(caption2);
		int totalLen = 0;
		int maxLen = landscape?12:10;
		
		if (len == values.length) {
			
			String value = "";
			for (int i = 0; i < values.length; i++) {
				if (isLetter(values[i]) || isDigit(values[i])) {
					totalLen += fm.charWidth(values[i]);
				} else {
					totalLen += ds;
				}
				
				if ( totalLen > ds * (maxLen - 1)) {
					this.caption = value + "...";
					return totalLen - ds / 2;
				}
				
				value += values[i];
			}
			
			return totalLen;
			
		} else {
			
			// With supplementary characters present, every code point counts as ds; beyond maxLen
			// the caption is cut to maxLen-1 chars plus "..." and the width is capped at
			// ds*maxLen.
			totalLen = ds * len;
			
			if (totalLen > ds * maxLen) {
				this.caption = caption2.substring(0, maxLen - 1) + "...";
				totalLen = ds * (maxLen);
			}
			return totalLen;
		} 	
	}
	
	private boolean isDigit(char c) {
		// Accepts ASCII digits and full-width digits.
		if (c >= '0' && c <= '9' || c >= '０' && c <= '９'){
			return true;
		}
		
		return false;
	}
	
	private boolean isLetter(char c) {
		// Accepts ASCII and full-width Latin letters in both cases.
		if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >='ａ' && c <= 'ｚ' || c >= 'Ａ' && c <='Ｚ') {
			return true;
		}
		return false;
	}
	
	public void clear(){
		// Only the path and the cached images are dropped; the caption, the fallback path and the
		// orientation are kept.
		imagePath = null;
		disabledImage = null;
		image = null;
		disabledImage = null;
	}
}
