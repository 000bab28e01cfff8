/*
 * Declares the parameters that LayoutNode drawing receives: visible and locked flags; bold,
 * italic, underline, strike and shadow flags; a CellStyle2 font; a per-document scale; DoorData
 * text formatting; element index and selection queries; image merging; and applying a style to a
 * CompositeFont.
 */
package app.geom.render;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.format2.CellStyle2;

import emo.doors.DoorData;

import emo.commonkit.font.CompositeFont;

import java.awt.Image;

public interface LayoutParams {
	boolean isVisible();

	void setVisible(boolean visible);

	boolean isLocked();

	void setLocked(boolean locked);

	String formatText(DoorData obj, int param);

	int indexOf(LayoutNode element);

	float getScale(DocumentModel param);

	CellStyle2 getFont();

	void setFont(CellStyle2 cellStyle);

	boolean isBold();

	void setBold(boolean bold);

	boolean isItalic();

	boolean isUnderline();

	boolean isSelected(LayoutNode element);

	Image mergeImage(Image image0, Image image1);

	CompositeFont applyStyle(CompositeFont compositefont, DocumentModel module, CellRef cellref);

	boolean isStrike();

	boolean isShadow();

	void setShadow(boolean shadow);
}
