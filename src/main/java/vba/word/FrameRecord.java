package vba.word;

import app.attrs.AttributeSet2;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import tools.word.model.Host;

/**
 * One frame of a document: the range of the framed text and the frame properties of its
 * paragraph (app.style2.CellAttr, attribute 32654 of the paragraph). The getters and setters read
 * and change the properties held here; Frame writes them back to the document after each change
 * (Frame.apply sets getFrameAttr() on the paragraph at the range's start).
 * <p>
 * Sizes are in points. Positions are kept by CellAttr in hundredths of a point and are handed in
 * and out in points. The relative positions are what the position is measured from, with the
 * codes CellAttr keeps: horizontal 0 margin, 1 page, 2 column; vertical 0 margin, 1 page,
 * 2 paragraph.
 */
public class FrameRecord
{
	private Host range;
	private CellAttr attr;

	/**
	 * The frame of the paragraph the range starts in; a paragraph with no frame properties yet
	 * gets a fresh set (no wrap, auto sizes, at the margin's origin).
	 */
	public FrameRecord(Host range)
	{
		this.range = range;
		CellAttr ca = range.getCellAttr();
		this.attr = ca != null ? ca : new CellAttr();
	}

	/** The range of the framed text. */
	public Host getRange()
	{
		return range;
	}

	/** The frame properties as held here, the ones Frame writes back to the document. */
	public CellAttr getFrameAttr()
	{
		return attr;
	}

	/**
	 * Removes the frame: the paragraph at the range's start loses its frame properties (the style
	 * manager stores the 'none' index for a null CellAttr); the text stays.
	 */
	public void delete()
	{
		TextEditor editor = range.getEditor();
		DocumentModel doc = editor.getDocument();
		AttrStyleManager m = (AttrStyleManager) doc.getStyleManager();
		AttributeSet2 attrs = new AttributeSet2();
		m.setCellAttr(attrs, null);
		doc.applyAttributes(range.getStart(), 1L, attrs);
	}

	/** Selects the framed text in its editor. */
	public void select()
	{
		range.getEditor().select(range.getStart(), range.getEnd());
	}

	public float getHeight()
	{
		return attr.getHeight();
	}

	public void setHeight(float height)
	{
		attr.setHeight(height);
	}

	/** 0 auto, 1 at least, 2 exact. */
	public int getHeightRule()
	{
		return attr.getHeightRule();
	}

	public void setHeightRule(int rule)
	{
		attr.setHeightRule(rule);
	}

	public float getWidth()
	{
		return attr.getWidth();
	}

	public void setWidth(float width)
	{
		attr.setWidth(width);
	}

	/** 0 auto (the width of the text), 1 exact. */
	public int getWidthRule()
	{
		return attr.getWidthRule();
	}

	public void setWidthRule(int rule)
	{
		attr.setWidthRule(rule);
	}

	/** The horizontal position in points (CellAttr keeps hundredths of a point). */
	public float getHorizontalPosition()
	{
		return attr.getHorPosition() / 100F;
	}

	public void setHorizontalPosition(float position)
	{
		attr.setHorizontalPosition(Math.round(position * 100F));
	}

	/** The vertical position in points (CellAttr keeps hundredths of a point). */
	public float getVerticalPosition()
	{
		return attr.getVerPosition() / 100F;
	}

	public void setVerticalPosition(float position)
	{
		attr.setVerticalPosition(Math.round(position * 100F));
	}

	/** What the horizontal position is measured from: 0 margin, 1 page, 2 column. */
	public int getRelativeHorizontalPosition()
	{
		return attr.getHorizontalAnchor();
	}

	public void setRelativeHorizontalPosition(int ref)
	{
		attr.setHorizontalAnchor(ref);
	}

	/** What the vertical position is measured from: 0 margin, 1 page, 2 paragraph. */
	public int getRelativeVerticalPosition()
	{
		return attr.getVerticalAnchor();
	}

	public void setRelativeVerticalPosition(int ref)
	{
		attr.setVerticalAnchor(ref);
	}

	/** Whether the frame stays with its anchor paragraph. */
	public boolean isLockAnchor()
	{
		return attr.isAnchorLocked();
	}

	public void setLockAnchor(boolean lock)
	{
		attr.setAnchorLocked(lock);
	}

	/** Whether the text wraps around the frame (wrap mode 1) rather than not (0). */
	public boolean isTextWrap()
	{
		return attr.getWrapMode() == 1;
	}

	public void setTextWrap(boolean wrap)
	{
		attr.setWrapMode(wrap ? 1 : 0);
	}
}
