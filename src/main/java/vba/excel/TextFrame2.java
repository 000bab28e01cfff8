/*
 * Maps macro text-frame settings onto a ShapeObject as integer codes: auto size, anchors, margins,
 * text rotation, orientation, word art format and word wrap, plus TextRange2 and ThreeDFormat
 * views over the same shape. Each public method forwards through invoke to its Impl method, which
 * logs and converts values. HasText, NoTextRotation and WordWrap report -1 or 0, while AutoSize
 * reports 1 or 0. Anchors are stored through the same setHorizontalAlignment and
 * setVerticalAlignment calls that TextFrame uses, so both classes read the shape's alignment
 * codes.
 */
package vba.excel;

import app.clipboard.ShapeObject;
import app.draw.model.DrawSurface;
import tools.word.model.Host;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.TextRange2;

public class TextFrame2 extends OfficeBaseImpl {
	private static final short clsid = 2201; 	
	/**
	 * Shape every property reads and writes, set once by the constructor.
	 */
	private ShapeObject mShape 		= null;
	
	public TextFrame2(Object application, Object parent, ShapeObject shape) {
		super(application, parent); 
		this.mShape = shape; 
	}
	public int getAutoSize() {
		return ((Integer)invoke(this, "getAutoSizeImpl", null, null)).intValue(); 
	}
	
	public int getAutoSizeImpl() {
		writeLog("TextFrame2::getAutoSize"); 
		
		// A shape with no text body reports 1 without consulting isAutoSize.
		if( mShape.getTextBody() == null ) 
			return 1;
		
		if( mShape.isAutoSize() ) {
			return 1;
		}
		else {
			return 0;
		}
	} 
	public void setAutoSize(int value) { 
		invoke(this, "setAutoSizeImpl", new Class[] {int.class}, new Object[] {Integer.valueOf(value)});
	} 
	

	public void setAutoSizeImpl(int value) { 
		writeLog("TextFrame2::setAutoSize(" + value + ")"); 

		// Skips only when there is no text body and the shape cannot contain text; a bodiless
		// shape that can hold text is still updated.
		if( mShape.getTextBody() == null && !mShape.canContainText() ) 
			return; 
		
		// Only 1 turns auto size on; 0 and every other value turn it off.
		switch( value ) {
		case 0:
			mShape.setAutoSize(false); 
			break;
		case 1:
			mShape.setAutoSize(true); 
			break;
		default:
			mShape.setAutoSize(false); 
			break;
		}
	} 	
	public void deleteText() {
		invoke(this, "deleteTextImpl", null, null); 
	} 
	public void deleteTextImpl() {
		writeLog("TextFrame2::deleteText"); 
		mShape.clearText(); 
	} 
	public int hasText() {
		return ((Integer)invoke(this, "hasTextImpl", null, null)).intValue(); 
	}
	
	public int hasTextImpl() {
		writeLog("TextFrame2::hasText"); 
		
		// No text body reads as 0, the same as a body with no text; present text reads as -1.
		if( mShape.getTextBody() == null ) {
			return 0; 
		}
		
		if( mShape.hasText() ) {
			return -1; 
		}
		else {
			return 0;
		}		
	} 
	public void setHorizontalAnchor(int value) { 
		invoke(this, "setHorizontalAnchorImpl", new Class[] {int.class}, new Object[] {Integer.valueOf(value)});
	} 
	

	public void setHorizontalAnchorImpl(int value) { 
		writeLog("TextFrame2::setHorizontalAnchor(" + value + ")"); 
		
		// Only 2 writes alignment code 1; 1 and every other value leave the alignment unchanged.
		switch( value ) {
		case 2:
			mShape.setHorizontalAlignment(1); 
			break; 
		case 1:
			break;
		}
	} 
	public int getHorizontalAnchor() {
		return ((Integer)invoke(this, "getHorizontalAnchorImpl", null, null)).intValue(); 
	}
	
	public int getHorizontalAnchorImpl() {
		writeLog("TextFrame2::getHorizontalAnchor"); 
		
		// Alignment 0 reads as 1 and alignment 1 as 2; any other alignment code reads as -2.
		switch( mShape.getHorizontalAlignment() ) {
		case 0:
			return 1; 
		case 1:
			return 2; 
		}
		
		return -2; 		
	} 
	
	
	
	public double getMarginBottom() {
		return ((Double)invoke(this, "getMarginBottomImpl", null, null)).doubleValue(); 
	}
	
	public double getMarginBottomImpl() {
		writeLog("TextFrame2::getMarginBottom"); 
		return mShape.getMarginBottom();
	} 
	
	public void setMarginBottom(double value) { 
		invoke(this, "setMarginBottomImpl", new Class[] {double.class}, new Object[] {Double.valueOf(value)});
	} 
	

	public void setMarginBottomImpl(double value) { 
		writeLog("TextFrame2::setMarginBottom(" + value + ")"); 
		// Inclusive 1584 bound, with the double narrowed to float when stored.
		if( value > 1584 ) //上限 1584 磅
			throw new MacroRunException("参数越界:  value"); 
		mShape.setMarginBottom((float)value);   
	} 	
	public double getMarginLeft() {
		return ((Double)invoke(this, "getMarginLeftImpl", null, null)).doubleValue(); 
	}
	
	public double getMarginLeftImpl() {
		writeLog("TextFrame2::getMarginLeft"); 
		return mShape.getMarginLeft();
	} 
	
	public void setMarginLeft(double value) { 
		invoke(this, "setMarginLeftImpl", new Class[] {double.class}, new Object[] {Double.valueOf(value)});
	} 
	

	public void setMarginLeftImpl(double value) { 
		writeLog("TextFrame2::setMarginLeft(" + value + ")"); 

		// Same bound as the bottom margin.
		if( value > 1584 ) //上限 1584 磅
			throw new MacroRunException("参数越界:  value"); 
		mShape.setMarginLeft((float)value); 
	} 	
	
	public double getMarginRight() {
		return ((Double)invoke(this, "getMarginRightImpl", null, null)).doubleValue(); 
	}
	
	public double getMarginRightImpl() {
		writeLog("TextFrame2::getMarginRight"); 
		return mShape.getMarginRight();
	} 
	
	public void setMarginRight(double value) { 
		invoke(this, "setMarginRightImpl", new Class[] {double.class}, new Object[] {Double.valueOf(value)});
	} 
	

	public void setMarginRightImpl(double value) { 
		writeLog("TextFrame2::setMarginRight(" + value + ")"); 
		// Same bound as the other margins.
		if( value > 1584 ) //上限 1584 磅
			throw new MacroRunException("参数越界:  value"); 
		mShape.setMarginRight((float)value);
	} 	
	
	public double getMarginTop() {
		return ((Double)invoke(this, "getMarginTopImpl", null, null)).doubleValue(); 
	}
	
	public double getMarginTopImpl() {
		writeLog("TextFrame2::getMarginTop"); 
		return mShape.getMarginTop();
	} 
	
	public void setMarginTop(double value) { 
		invoke(this, "setMarginTopImpl", new Class[] {double.class}, new Object[] {Double.valueOf(value)});
	} 
	

	public void setMarginTopImpl(double value) { 
		writeLog("TextFrame2::setMarginTop(" + value + ")"); 
		
		// Same bound as the other margins.
		if( value > 1584 ) //上限 1584 磅
			throw new MacroRunException("参数越界:  value"); 
		mShape.setMarginTop((float)value); 
	} 	
	public int getNoTextRotation() {
		return ((Integer)invoke(this, "getNoTextRotationImpl", null, null)).intValue(); 
	}
	
	public int getNoTextRotationImpl() {
		writeLog("TextFrame2::getNoTextRotation"); 
		
		// Inverted: a shape that rotates text reports 0, one that does not reports -1.
		return mShape.isRotateText() ? 0 : -1; 
	} 
	
	public void setNoTextRotation(int value) { 
		invoke(this, "setNoTextRotationImpl", new Class[] {int.class}, new Object[] {Integer.valueOf(value)});
	} 
	public void setNoTextRotationImpl(int value) { 
		writeLog("TextFrame2::setNoTextRotation(" + value + ")"); 
		
		// Only -1 disables rotation; any other value enables it, so setting 5 reads back as 0.
		mShape.setRotateText( value == -1 ? false : true );
	}
	
	public void setOrientation(int value) { 
		invoke(this, "setOrientationImpl", new Class[] {int.class}, new Object[] {Integer.valueOf(value)});
	} 
	public void setOrientationImpl(int value) { 
		writeLog("TextFrame2::setOrientation(" + value + ")"); 

		int type = 0; 
		// Same mapping as TextFrame: -2 changes nothing, 4 and 5 both store direction 1, and
		// unlisted values store 0.
		switch( value ) {
		case -2: // mixed: leave unchanged
			return; 
		case 2:
			type = 2; 
			break;
		case 3:
			type = 3; 
			break;
		case 4:
			type = 1; 
			break;
		case 5:
			type = 1; 
			break;
		case 6:
			type = 4; 
			break;
		}
		
		mShape.setTextDirection(type); 
	} 	
	public int getOrientation() {
		return ((Integer)invoke(this, "getOrientationImpl", null, null)).intValue(); 
	}
	
	public int getOrientationImpl() {
		writeLog("TextFrame2::getOrientation"); 
		
		int value = 1; 
		// Direction codes 0 to 4 map to 1, 4, 2, 3 and 6; unknown codes keep 1.
		switch( mShape.getTextDirection() ) {
		case 0:
			value = 1; 
			break; 
		case 1:
			value = 4; 
			break;
		case 2:
			value = 2; 
			break;
		case 3:
			value = 3; 
			break;
		case 4:
			value = 6; 
			break;
		}
		
		return value; 
	} 
	
	public TextRange2 getTextRange() {
		return (TextRange2)invoke(this, "getTextRangeImpl", null, null); 
	} 
	public TextRange2 getTextRangeImpl() {
		writeLog("TextFrame2::getTextRange"); 
		
		DrawSurface surface = mShape.getTextSurface(); 
		// The range spans the whole surface, from offset 0 through its full length.
		Host host = surface.getRange(0L, surface.getLength()); 
		// getApplication must return an Application for this cast to succeed.
		TextRange2 textRange = new TextRange2((Application)getApplication(), this, host);
		
		return textRange; 
	}  
	public ThreeDFormat getThreeD()  {
		return (ThreeDFormat)invoke(this, "getThreeDImpl", null, null); 
	} 
	public ThreeDFormat getThreeDImpl()  {
		writeLog("TextFrame2::getThreeD"); 
		
		// Wraps this same shape, with this frame as parent.
		return new ThreeDFormat((Application)getApplication(), this, mShape); 
	} 
	public void setVerticalAnchor(int value) { 
		invoke(this, "setVerticalAnchorImpl", new Class[] {int.class}, new Object[] {Integer.valueOf(value)});
	} 
	

	public void setVerticalAnchorImpl(int value) { 
		writeLog("TextFrame2::setVerticalAnchor(" + value + ")"); 
		
		// 1, 3 and 4 store alignment 0, 1 and 2; any other value leaves the alignment unchanged
		// rather than defaulting.
		switch( value ) {
		case 1:
			mShape.setVerticalAlignment(0); 
			break;
		case 3:
			mShape.setVerticalAlignment(1); 
			break;
		case 4:
			mShape.setVerticalAlignment(2); 
			break;
		default:
			break;
		}
	} 
	
	
	public int getVerticalAnchor() {
		return ((Integer)invoke(this, "getVerticalAnchorImpl", null, null)).intValue(); 
	}
	
	public int getVerticalAnchorImpl() {
		writeLog("TextFrame2::getVerticalAnchor"); 

		// Inverse of the setter; alignment codes beyond 2 read as -2.
		switch( mShape.getVerticalAlignment() ) {
		case 0:
			return 1; 
		case 1:
			return 3; 
		case 2:
			return 4; 
		}
		return -2; 		
	} 
	
	public void setWordArtformat(int value) { 
		invoke(this, "setWordArtformatImpl", new Class[] {int.class}, new Object[] {Integer.valueOf(value)});
	} 
	
	public void setWordArtformatImpl(int value) { 
		writeLog("TextFrame2::setWordArtformat(" + value + ")"); 

		// The value is passed to the word art format unchanged; a null from getWordArt would throw
		// NullPointerException.
		mShape.getWordArt().setFormat(value); 
	}  
	public int getWordArtformat() {
		return  ((Integer)invoke(this, "getWordArtformatImpl", null, null)).intValue(); 
	}
	
	public int getWordArtformatImpl() {
		writeLog("TextFrame2::getWordArtformat"); 

		return mShape.getWordArt().getFormat(); 
	} 
	
	public void setWordWrap(int value) { 
		invoke(this, "setWordWrapImpl", new Class[] {int.class}, new Object[] {Integer.valueOf(value)});
	} 
	

	public void setWordWrapImpl(int value) { 
		writeLog("TextFrame2::setWordWrap(" + value + ")"); 
		
		// Only -1 turns wrapping on; 0 and any other value turn it off.
		mShape.setWordWrap( value == -1 ? true : false ); 
	}
	public int getWordWrap() {
		return ((Integer)invoke(this, "getWordWrapImpl", null, null)).intValue(); 
	}
	
	public int getWordWrapImpl() {
		writeLog("TextFrame2::getWordWrap"); 
		// Reports -1 when wrapping is on and 0 when it is off.
		return mShape.isWordWrap() ? -1 : 0; 		
	} 
	
	
	
}
