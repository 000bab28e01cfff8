/*
 * Maps macro text-frame properties onto a ShapeObject: auto size, alignment, margins, orientation
 * and a Characters view of the text. Each public method forwards through invoke to its Impl
 * method, which logs and translates between macro constants and the shape's small integer codes.
 * Getter and setter switches are inverses for their listed cases, while unknown codes fall back to
 * a default. AutoMargins and ReadingOrder keep no state: their getters return constants and their
 * setters only log.
 */
package vba.excel;

import app.clipboard.ShapeObject;
import tools.word.model.Host;

import app.sheet.selection2.CellFormatter;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class TextFrame extends OfficeBaseImpl {
	private static final short clsid = 2200; 	
	private ShapeObject mShape = null;
	
	public TextFrame(Object application, Object parent, ShapeObject shape) {
		super(application, parent); 
		this.mShape = shape;
	} 
	public boolean isAutoMargins() {
		return ((Boolean)invoke(this, "isAutoMarginsImpl", null, null)).booleanValue(); 
	}
	
	public boolean isAutoMarginsImpl() {
		writeLog("TextFrame::isAutoMargins"); 
		// Always true; setAutoMarginsImpl stores nothing.
		return true; 
	} 
	
	public void setAutoMargins(boolean value) { 
		invoke(this, "setAutoMarginsImpl", new Class[] {boolean.class}, new Object[] {Boolean.valueOf(value)});
	} 
	

	public void setAutoMarginsImpl(boolean value) { 
		writeLog("TextFrame::setAutoMargins(" + value + ")"); 
	} 	
	public boolean isAutoSize() {
		return ((Boolean)invoke(this, "isAutoSizeImpl", null, null)).booleanValue(); 
	}
	
	public boolean isAutoSizeImpl() {
		writeLog("TextFrame::isAutoSize"); 
		return mShape.isAutoSize();
	} 
	
	public void setAutoSize(boolean value) { 
		invoke(this, "setAutoSizeImpl", new Class[] {boolean.class}, new Object[] {Boolean.valueOf(value)});
	} 
	

	public void setAutoSizeImpl(boolean value) { 
		writeLog("TextFrame::setAutoSize(" + value + ")");  
		// Auto size and word wrap are set together as opposites: true turns wrapping off, false
		// turns it on.
		mShape.setAutoSize(value);
		mShape.setWordWrap(!value); 
	} 	
	public int getHorizontalAlignment() {
		return ((Integer)invoke(this, "getHorizontalAlignmentImpl", null, null)).intValue(); 
	}
	
	public int getHorizontalAlignmentImpl() {
		writeLog("TextFrame::getHorizontalAlignment"); 
		// Shape codes 0 to 4 map to the listed constants; any other code falls through to left,
		// the same as code 0.
		switch( mShape.getHorizontalAlignment() ) {
		case 0:
			return -4131; // xlLeft
		case 1:
			return -4108; // xlCenter
		case 2:
			return -4152; // xlRight
		case 3:
			return -4130; // xlJustify
		case 4:
			return -4117; // xlDistributed
		}
		return -4131; 		
	} 
	
	public void setHorizontalAlignment(int value) { 
		invoke(this, "setHorizontalAlignmentImpl", new Class[] {int.class}, new Object[] {Integer.valueOf(value)});
	} 
	

	public void setHorizontalAlignmentImpl(int value) { 
		writeLog("TextFrame::setHorizontalAlignment(" + value + ")"); 
		
		// Unrecognised values are stored as left, so setting an unknown constant reads back as
		// -4131.
		switch( value ) {
		case -4131: // xlLeft
			mShape.setHorizontalAlignment(0); 
			break;
		case -4108: // xlCenter
			mShape.setHorizontalAlignment(1); 
			break;
		case -4152: // xlRight
			mShape.setHorizontalAlignment(2); 
			break;
		case -4130: // xlJustify
			mShape.setHorizontalAlignment(3); 
			break;
		case -4117: // xlDistributed
			mShape.setHorizontalAlignment(4); 
			break;
		default:
			mShape.setHorizontalAlignment(0); 
			break;			
		}
	} 	
	public double getMarginBottom() {
		return ((Double)invoke(this, "getMarginBottomImpl", null, null)).doubleValue(); 
	}
	
	public double getMarginBottomImpl() {
		writeLog("TextFrame::getMarginBottom"); 
		return mShape.getMarginBottom();
	} 
	
	public void setMarginBottom(double value) { 
		invoke(this, "setMarginBottomImpl", new Class[] {double.class}, new Object[] {Double.valueOf(value)});
	} 
	

	public void setMarginBottomImpl(double value) { 
		writeLog("TextFrame::setMarginBottom(" + value + ")"); 
		// The bound is inclusive, so 1584 is stored and 1584.5 throws; the double is narrowed to
		// float when stored.
		if( value > 1584 ) //上限 1584 磅
			throw new MacroRunException("参数越界:  value"); 
		mShape.setMarginBottom((float)value);   
	} 	
	public double getMarginLeft() {
		return ((Double)invoke(this, "getMarginLeftImpl", null, null)).doubleValue(); 
	}
	
	public double getMarginLeftImpl() {
		writeLog("TextFrame::getMarginLeft"); 
		return mShape.getMarginLeft();
	} 
	
	public void setMarginLeft(double value) { 
		invoke(this, "setMarginLeftImpl", new Class[] {double.class}, new Object[] {Double.valueOf(value)});
	} 
	

	public void setMarginLeftImpl(double value) { 
		writeLog("TextFrame::setMarginLeft(" + value + ")"); 

		// Same inclusive 1584 bound and float narrowing as the bottom margin.
		if( value > 1584 ) //上限 1584 磅
			throw new MacroRunException("参数越界:  value"); 
		mShape.setMarginLeft((float)value); 
	} 	
	
	public double getMarginRight() {
		return ((Double)invoke(this, "getMarginRightImpl", null, null)).doubleValue(); 
	}
	
	public double getMarginRightImpl() {
		writeLog("TextFrame::getMarginRight"); 
		return mShape.getMarginRight();
	} 
	
	public void setMarginRight(double value) { 
		invoke(this, "setMarginRightImpl", new Class[] {double.class}, new Object[] {Double.valueOf(value)});
	} 
	

	public void setMarginRightImpl(double value) { 
		writeLog("TextFrame::setMarginRight(" + value + ")"); 
		// Same bound as the other margins.
		if( value > 1584 ) //上限 1584 磅
			throw new MacroRunException("参数越界:  value"); 
		mShape.setMarginRight((float)value);
	} 	
	
	public double getMarginTop() {
		return ((Double)invoke(this, "getMarginTopImpl", null, null)).doubleValue(); 
	}
	
	public double getMarginTopImpl() {
		writeLog("TextFrame::getMarginTop"); 
		return mShape.getMarginTop();
	} 
	
	public void setMarginTop(double value) { 
		invoke(this, "setMarginTopImpl", new Class[] {double.class}, new Object[] {Double.valueOf(value)});
	} 
	

	public void setMarginTopImpl(double value) { 
		writeLog("TextFrame::setMarginTop(" + value + ")"); 
		
		// Same bound as the other margins.
		if( value > 1584 ) //上限 1584 磅
			throw new MacroRunException("参数越界:  value"); 
		mShape.setMarginTop((float)value); 
	} 	
	public int getOrientation() {
		return ((Integer)invoke(this, "getOrientationImpl", null, null)).intValue(); 
	}
	
	public int getOrientationImpl() {
		writeLog("TextFrame::getOrientation"); 
		
		int value = 1; 
		// Direction codes 0 to 4 map to 1, 4, 2, 3 and 6; an unknown code keeps the initial 1.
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
	
	public void setOrientation(int value) { 
		invoke(this, "setOrientationImpl", new Class[] {int.class}, new Object[] {Integer.valueOf(value)});
	}
	

	public void setOrientationImpl(int value) { 
		writeLog("TextFrame::setOrientation(" + value + ")"); 

		int type = 0; 
		// Not the exact inverse of getOrientationImpl: 4 and 5 both store direction 1, so setting
		// 5 reads back as 4, and unlisted values such as 1 leave type 0, which reads back as 1.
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
	public int getReadingOrder() {
		return ((Integer)invoke(this, "getReadingOrderImpl", null, null)).intValue(); 
	}
	
	public int getReadingOrderImpl() {
		writeLog("TextFrame::getReadingOrder"); 
		// Constant 0; setReadingOrderImpl stores nothing.
		return 0; 
	} 
	
	public void setReadingOrder(int value) { 
		invoke(this, "setReadingOrderImpl", new Class[] {int.class}, new Object[] {Integer.valueOf(value)});
	} 
	

	public void setReadingOrderImpl(int value) { 
		writeLog("TextFrame::setReadingOrder(" + value + ")"); 

	} 	
	public int getVerticalAlignment() {
		return ((Integer)invoke(this, "getVerticalAlignmentImpl", null, null)).intValue(); 
	}
	
	public int getVerticalAlignmentImpl() {
		writeLog("TextFrame::getVerticalAlignment"); 

		// Codes 0 to 3 map to the listed constants; any other code is reported as top.
		switch( mShape.getVerticalAlignment() ) {
		case 0:
			return -4160; // xlTop
		case 1:
			return -4108; // xlCenter
		case 2:
			return -4107; // xlBottom
		case 3:
			return -4130; // xlJustify
		}
		return -4160; 		
	} 
	
	public void setVerticalAlignment(int value) { 
		invoke(this, "setVerticalAlignmentImpl", new Class[] {int.class}, new Object[] {Integer.valueOf(value)});
	} 
	

	public void setVerticalAlignmentImpl(int value) { 
		writeLog("TextFrame::setVerticalAlignment(" + value + ")"); 
		
		// Unrecognised values are stored as top, code 0.
		switch( value ) {
		case -4160: // xlTop
			mShape.setVerticalAlignment(0); 
			break;
		case -4108: // xlCenter
			mShape.setVerticalAlignment(1); 
			break;
		case -4107: // xlBottom
			mShape.setVerticalAlignment(2); 
			break;
		case -4130: // xlJustify
			mShape.setVerticalAlignment(3); 
			break;
		default:
			mShape.setVerticalAlignment(0); 
			break;
		}
	} 	
	
	public Characters characters(Object start, Object length) {
		return (Characters)invoke(this, "charactersImpl", new Class[] {Object.class, Object.class}, new Object[] {start, length}); 
	} 
	public Characters charactersImpl(Object start, Object length) {
		writeLog("TextFrame::characters(" + start + "," + length + ")"); 
		
		// Start defaults to 1L through the helper and is made 0-based: a start of 3 gives st 2.
		long st = Utilities.getDefaultArgByLong(start, 1L) - 1; 
		// Length defaults to the full text length and then has 1 subtracted: for text "Hello" with
		// no length, len is 4; a length of 3 gives len 2.
		int len = Utilities.getDefaultArgByInt(length, mShape.getText().length()).intValue() - 1; 
		
		// The same st and len build both the text range and its formatter, and the Characters
		// object takes this TextFrame as its parent.
		Host host = mShape.getTextSurface().getRange(st, len); 
		CellFormatter formatter = new CellFormatter(host, st, len); 
		Characters characters = new Characters(getApplication(), this, formatter); 
		return characters; 
	}   
}
