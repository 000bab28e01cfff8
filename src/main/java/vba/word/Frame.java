/*
 * Wraps a frame record as a scriptable object. Each public member logs its call and then reads or
 * writes the record. Setters for size, position, anchor lock, wrap, the height rule and the
 * relative positions change the record and then call apply. apply rebuilds cell attributes from
 * the record and writes them onto the character at the start of the range. Cut, delete and
 * getShading go through invoke to their Impl methods, while copy and select call the record
 * directly.
 */
package vba.word;

import app.doc.model.DocumentModel;
import app.attrs.AttributeSet2;
import app.doc.util.TextEditor;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import tools.graphics.shape.ShapeBase;

import vba.office.OfficeBaseImpl;

public class Frame extends OfficeBaseImpl
{
	private static final short clsid = 0x57;
	private ShapeBase mShape;
	/**
	 * The record behind most accessors; apply also takes its range and its cell attributes from
	 * it.
	 */
	private FrameRecord mFrame;

	public Frame(Application application, Object parent, ShapeBase mShape, FrameRecord mFrame)
	{
		super(application, parent);
		this.mShape = mShape;
		this.mFrame = mFrame;
	}

	public void copy()
	{
		writeLog("Frame::copy");
        // Copy calls the range directly instead of going through invoke, and it uses setRangeFlags
        // where cutImpl uses setRangeMarks.
        mFrame.getRange().setRangeFlags();
	}

	public void cut()
	{
		// invoke finds cutImpl by its string name, with no parameter types or arguments, so its
		// name and signature must keep matching this call.
		invoke(this, "cutImpl", null, null);
	}

	public void cutImpl()
	{
		writeLog("Frame::cut");
        mFrame.getRange().setRangeMarks();
	}

	public void delete()
	{
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl()
	{
		writeLog("Frame::delete");
		mFrame.delete();
	}

	public void select()
	{
		writeLog("Frame::select");
		mFrame.select();
	}

	// Writes the frame's attributes back to the document at the frame's anchor position
	private void apply()
	{
        TextEditor editor = mFrame.getRange().getTextEditor();
		// The anchor is the first position of the frame's range, and the attributes are applied
		// there, not across the whole range.
		long pos = mFrame.getRange().getStart();
        DocumentModel doc = editor.getDocument();
        // The cast requires the document's style manager to be an AttrStyleManager; any other type
        // throws ClassCastException here.
        AttrStyleManager m = (AttrStyleManager) doc.getStyleManager();
		CellAttr ca = mFrame.getFrameAttr();
        // setCellAttr fills a fresh, empty set from the record's frame attributes, so only what
        // the record holds is written.
        AttributeSet2 attrs = new AttributeSet2();
		m.setCellAttr(attrs, ca);
		// A length of 1 limits the change to the anchor character: with a start of 120, only
		// position 120 gets the attributes.
		doc.applyAttributes(pos, 1L, attrs);
        editor.refreshSelection();
	}

	public Borders getBorders()
	{
		writeLog("Frame::getBorders");
		return null;
	}

	public void setHeight(double value)
	{
		writeLog("Frame::setHeight(" + value + ")");
		// The double is narrowed to float before it is stored, so getHeight can return a slightly
		// different value: 0.1 comes back as 0.10000000149011612.
		mFrame.setHeight((float)value);
		apply();
	}

	public double getHeight()
	{
		writeLog("Frame::getHeight");
		return mFrame.getHeight();
	}

	public void setWidth(double value)
	{
		writeLog("Frame::setWidth(" + value + ")");
		mFrame.setWidth((float)value);
		apply();
	}

	public double getWidth()
	{
		writeLog("Frame::getWidth");
		return mFrame.getWidth();
	}

	public int getHeightRule()
	{
		writeLog("Frame::getHeightRule");
		return mFrame.getHeightRule();
	}

	public void setHeightRule(int height)
	{
		writeLog("Frame::setHeightRule(" + height + ")");
		mFrame.setHeightRule(height);
		apply();
	}

	public void setHorizontalDistanceFromText(double value)
	{
		writeLog("Frame::setHorizontalDistanceFromText(" + value + ")");
	}

	public double getHorizontalDistanceFromText()
	{
		writeLog("Frame::getHorizontalDistanceFromText");
		return 0.0;
	}

	public void setHorizontalPosition(double value)
	{
		writeLog("Frame::setHorizontalPosition(" + value + ")");
		mFrame.setHorizontalPosition((float)value);
		apply();
	}

	public double getHorizontalPosition()
	{
		writeLog("Frame::getHorizontalPosition");
		return mFrame.getHorizontalPosition();
	}

	public void setVerticalDistanceFromText(double value)
	{
		writeLog("Frame::setVerticalDistanceFromText(" + value + ")");
	}

	public double getVerticalDistanceFromText()
	{
		writeLog("Frame::getVerticalDistanceFromText");
		return 0.0;
	}

	public void setVerticalPosition(double value)
	{
		writeLog("Frame::setVerticalPosition(" + value + ")");
		mFrame.setVerticalPosition((float)value);
		apply();
	}

	public double getVerticalPosition()
	{
		writeLog("Frame::getVerticalPosition");
		return mFrame.getVerticalPosition();
	}

	public void setLockAnchor(boolean flag)
	{
		writeLog("Frame::setLockAnchor(" + flag + ")");
		mFrame.setLockAnchor(flag);
		apply();
	}

	public boolean isLockAnchor()
	{
		writeLog("Frame::isLockAnchor");
		return mFrame.isLockAnchor();
	}

	public Range getRange()
	{
		writeLog("Frame::getRange");
        // Each call builds a new Range around the record's range, using this frame's application
        // and parent.
        return new Range(this.getApplication(), getParent(), mFrame.getRange());
	}

	public int getRelativeHorizontalPosition()
	{
		writeLog("Frame::getRelativeHorizontalPosition");
		return mFrame.getRelativeHorizontalPosition();
	}

	public void setRelativeHorizontalPosition(int pos)
	{
		writeLog("Frame::setRelativeHorizontalPosition(" + pos + ")");
		mFrame.setRelativeHorizontalPosition(pos);
		apply();
	}

	public int getRelativeVerticalPosition()
	{
		writeLog("Frame::getRelativeVerticalPosition");
		return mFrame.getRelativeVerticalPosition();
	}

	public void setRelativeVerticalPosition(int pos)
	{
		writeLog("Frame::setRelativeVerticalPosition(" + pos + ")");
		mFrame.setRelativeVerticalPosition(pos);
		apply();
	}

	public Shading getShading()
	{
		return (Shading)invoke(this, "getShadingImpl", null, null);
	}

	public Shading getShadingImpl()
	{
		writeLog("Frame::getShading");
		return null;
	}

	public void setTextWrap(boolean flag)
	{
		writeLog("Frame::setTextWrap(" + flag + ")");
		mFrame.setTextWrap(flag);
		apply();
	}

	public boolean isTextWrap()
	{
		writeLog("Frame::isTextWrap");
		return mFrame.isTextWrap();
	}

	public int getWidthRule()
	{
		writeLog("Frame::getWidthRule");
		return mFrame.getWidthRule();
	}

	public void setWidthRule(int pos)
	{
		writeLog("Frame::setWidthRule(" + pos + ")");
		mFrame.setWidthRule(pos);
	}
}
