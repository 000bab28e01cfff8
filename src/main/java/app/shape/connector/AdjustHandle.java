/*
 * Holds one corner of a text rectangle as x and y formula strings plus the coordinates last
 * computed from them; updateCoords fills x and y, and the index getters read a number that follows
 * a leading '@' or '#'.
 */
package app.shape.connector;

import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IVector2D;

/**
 * 文本方框的坐标是很灵活的,可能是数字,可能是公式,可能是一个引用变量
 */
public class AdjustHandle implements IVector2D,Cloneable {
    // 文本框x坐标调节字符串
    String xFormula;

    // 文本框y坐标调节字符串
    String yFormula;

    // x实际坐标
    double x;

    // y实际坐标
    double y;

    /*package*/ void updateCoords(IBaseShape shape){
        x = AdjParser.evaluate(shape, xFormula, true);
        y = AdjParser.evaluate(shape, yFormula, false);
    }

    /*package*/ int getAtIndex(boolean xOrY){
        // The chosen formula must be non-empty, since its first character is read directly; any
        // other prefix yields -1.
        String handle = (xOrY)? xFormula : yFormula;
        if(handle.charAt(0) == '@'){
            return AdjParser.parseIndex(handle, 1, -1);
        }
        return -1;
    }

    /*package*/ int getHashIndex(boolean xOrY){
        String handle = (xOrY)? xFormula : yFormula;
        if(handle.charAt(0) == '#'){
            return AdjParser.parseIndex(handle, 1, -1);
        }
        return -1;
    }
    /*package*/ void swap(){
        // Formulas and computed values swap together, so each value stays paired with its formula.
        String tmpStr = yFormula;
        yFormula = xFormula;
        xFormula = tmpStr;
        double tmp = y;
        y = x;
        x = tmp;
    }
    /**
     * @see Object#clone()
     */
    public Object clone(){
        AdjustHandle obj = null;
        try{
            obj = (AdjustHandle)super.clone();
        }
        catch(CloneNotSupportedException e){
        }

        return obj;
    }

	@Override
	public String getXFormula() {
		return xFormula;
	}

	@Override
	public String getYFormula() {
		return yFormula;
	}
}
