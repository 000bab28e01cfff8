/*
 * Paints a fixed prompt in a 10-point Asian UI font on a white panel with a text cursor. A click
 * asks the owning document's mediator to activate notes and then refresh; the other listener
 * methods do nothing. The constructor registers the panel as its own mouse listener, and detach
 * undoes that and drops the document.
 */
package app.sheet.edit5;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

import app.imagecache.DocumentModel;
import app.text.run.FillStyle;

/**
 * 提示输入备注面板
 */

public class NotePromptPanel extends JPanel implements MouseListener{
	
	// 所属文档
	private DocumentModel owner;
	
	public NotePromptPanel(DocumentModel owner){
		this.owner = owner;
		this.setOpaque(true);
		this.setBackground(Color.WHITE);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		this.addMouseListener(this);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		
		super.paintComponent(g);
		
		char[] prompt = "单击此处添加备注".toCharArray();
		Font font = FontCache.getPointFont(UIConstants.ASIAN_FONT_NAME, Font.PLAIN, 10);
		g.setFont(font);
		// Glyphs are drawn one by one from 7.5 by 13 points (converted to pixels), and the pen
		// advances by each glyph's advance from the cached metrics.
		float cx = 7.5f * DlgUtility.POINT_TO_PIXEL;
		float cy = 13f * DlgUtility.POINT_TO_PIXEL;
		
		TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(font);
		
		for (int i = 0; i < prompt.length; i++) {							
			g.drawChars(prompt, i, 1, (int) cx, (int) cy);
			cx += fm.getGlyphAdvance(prompt[i], FillStyle.DEFAULT, true, 0);
		}
		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		owner.getMediator().activateNotes();
		owner.getMediator().refresh();
	}
	
	/**
	 * 销毁对象。
	 */
	public void detach(){
		// The listener is removed before owner is cleared, so no later click can reach
		// mouseClicked with a null owner.
		this.removeMouseListener(this);
		owner = null;
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {		
	}

	@Override
	public void mouseExited(MouseEvent e) {		
	}
}
