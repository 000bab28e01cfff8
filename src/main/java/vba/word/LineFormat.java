/*
 * Maps macro-level line formatting calls on one shape onto the shape's internal line and fill
 * attributes, translating between macro constants and internal codes in both directions. The
 * constructor caches the shape's line-format object, which the arrowhead, dash, style and weight
 * accessors read and write directly. Colour, pattern, transparency and visibility go through the
 * shape's attribute sink at index 1, and the pattern and transparency setters write that sink back
 * with setAttributes. Arrowhead length and width share one size code per line end, so each of
 * those setters reads the current code and changes only its own part. Invalid constants raise
 * MacroRunException.
 */
package vba.word;

import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;

import app.format.fill.FillAttribute;
import app.model.attr.AttributeSink;
import app.model.line.ColorNames;
import app.clipboard.ShapeObject;

import java.awt.Color;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * 表示一个图形对象的直线格式。
 */
public class LineFormat extends OfficeBaseImpl{

    private final static short clsid = 0x73;


    private ShapeObject shape = null;
    
    /**
     * Line-format object taken from the shape at construction; the arrowhead, dash, style and
     * weight accessors work on this cached reference rather than fetching it again.
     */
    private ColorNames lineFormat = null;
    
    public LineFormat(Application parent, Object baseObject, 
            ShapeObject shape){
        super(parent, baseObject);
        // Dereferences shape before any field is set, so a null shape fails here with
        // NullPointerException.
        this.lineFormat = shape.getLineFormat();
        this.shape = shape;
    }

    /**
     * 返回或设置直线的颜色。
     * @return ColorFormat
     */
    public ColorFormat getForeColor(){
        writeLog("LineFormat::getForeColor");
        int rgb = Color.BLACK.getRGB();
        // Reads the attribute sink at index 1 and casts it to FillAttribute, so that sink must be
        // a FillAttribute. When its foreColor is null, the result falls back to opaque black from
        // getRGB.
        FillAttribute fat = (FillAttribute) shape.getAttributes(1);
        Color color = fat.foreColor;
        if(color != null) rgb = color.getRGB();
        // The returned ColorFormat is bound to the shape, and it differs from the one built by
        // getBackColor only in its last constructor argument.
        return new ColorFormat((Application)getApplication(), getParent(),
                shape, rgb, 1, 0);
    }

    public void setForeColor(ColorFormat xlForeColor){
    	writeLog("LineFormat::setForeColor(" + xlForeColor + ")");
        // Instead of storing the argument, this builds a fresh ColorFormat bound to this shape and
        // copies each component onto it, so every write goes through that object's setters; ink is
        // narrowed to float on the way.
        ColorFormat cf = getForeColor();
        cf.setRGB(xlForeColor.getJavaRGB());
        cf.setBlack(xlForeColor.getBlack());
        cf.setCyan(xlForeColor.getCyan());
        cf.setInk((float)xlForeColor.getInk());
        cf.setMagenta(xlForeColor.getMagenta());
        cf.setName(xlForeColor.getName());
        cf.setTintAndShade(xlForeColor.getTintAndShade());
        cf.setYellow(xlForeColor.getYellow());
    }

    public ColorFormat getBackColor(){
    	writeLog("LineFormat::getBackColor");
        int rgb = Color.BLACK.getRGB();
        FillAttribute fat = (FillAttribute) shape.getAttributes(1);
        Color color = fat.backColor;
        if(color != null) rgb = color.getRGB();
        return new ColorFormat((Application)getApplication(), getParent(),
                shape, rgb, 1, 1);
    }

    public void setBackColor(ColorFormat xlBackColor){
		// The method name string and the parameter-type array describe setBackColorImpl, so they
		// must change together with that method's signature.
		invoke(this, "setBackColorImpl", new Class[]{ColorFormat.class}, new Object[]{xlBackColor});
    }

	public void setBackColorImpl(ColorFormat xlBackColor){
    	writeLog("LineFormat::setBackColor(" + xlBackColor + ")");
    }
    
    /**
     * The begin size code packs width and length into one value from 0 to 8: width is taken from
     * code / 3 and length from code % 3. Length is that remainder plus one, so code 4 gives 2 and
     * code 8 gives 3. Codes outside 0..8 report length 1.
     */
    public int getBeginArrowheadLength() {
        writeLog("LineFormat::getBeginArrowheadLength");
        int ye = lineFormat.getBeginArrowSize();
        int xl = 0;
        switch(ye){
            case 0:
            case 3:
            case 6:
                xl = 1;
                break;
            case 1:
            case 4:
            case 7:
                xl = 2;
                break;
            case 2:
            case 5:
            case 8:
                xl = 3;
                break;
            default:
                xl = 1;
        }
        return xl;
    }

    /**
     * Keeps the width group of the current begin size code and replaces its length part; the new
     * code is the group's base (0, 3 or 6) plus length minus one. For example, code 4 with length
     * 3 becomes 5. A negative code resets to the first group, a code above 8 is written back
     * unchanged, -2 leaves the code as it is, and any other length throws MacroRunException before
     * anything is written.
     */
    public void setBeginArrowheadLength(int xlBeginArrowheadLength) {
    	writeLog("LineFormat::setBeginArrowheadLength(" + xlBeginArrowheadLength + ")");
        int yl = lineFormat.getBeginArrowSize();
        switch(xlBeginArrowheadLength){
            case 1:
                switch(yl){
                    case 0:
                    case 1:
                    case 2: yl = 0; break;
                    case 3:
                    case 4:
                    case 5: yl = 3; break;
                    case 6:
                    case 7:
                    case 8: yl = 6; break;
                    default: if(yl < 0) yl = 0;
                }
                break;
            case 2:
                switch(yl){
                    case 0:
                    case 1:
                    case 2: yl = 1; break;
                    case 3:
                    case 4:
                    case 5: yl = 4; break;
                    case 6:
                    case 7:
                    case 8: yl = 7; break;
                    default: if(yl < 0) yl = 1;
                }
                break;
            case 3:
                switch(yl){
                    case 0:
                    case 1:
                    case 2: yl = 2; break;
                    case 3:
                    case 4:
                    case 5: yl = 5; break;
                    case 6:
                    case 7:
                    case 8: yl = 8; break;
                    default: if(yl < 0) yl = 2;
                }
                break;
            // -2 skips the mapping, so the unchanged code is written back below.
            case -2:
                break;
            default:
                throw new MacroRunException("参数越界: " + xlBeginArrowheadLength);
        }
        lineFormat.setBeginArrowSize(yl);
    }

    /**
     * Returns internal style codes 0..5 as macro constants 1..6; any other internal code yields 0.
     */
    public int getBeginArrowheadStyle() {
    	writeLog("LineFormat::getBeginArrowheadStyle");
        int yl = lineFormat.getBeginArrowStyle();
        return transArrowStyleToMso(yl);
    }

    public void setBeginArrowheadStyle(int xlBeginArrowheadStyle) {
    	writeLog("LineFormat::setBeginArrowheadStyle(" + xlBeginArrowheadStyle + ")");
        // The conversion throws for constants outside 1..6 and -2, so the line format is untouched
        // in that case; -2 itself writes style 0.
        int yl = transArrowStyleToYzo(xlBeginArrowheadStyle);
        lineFormat.setBeginArrowStyle(yl);
    }

    /**
     * Width is the size group plus one: codes 0..2 give 1, 3..5 give 2, 6..8 give 3, and anything
     * else gives 1.
     */
    public int getBeginArrowheadWidth() {
    	writeLog("LineFormat::getBeginArrowheadWidth");
        int ye = lineFormat.getBeginArrowSize();
        int xl = 0;
        if(ye >= 0 && ye <= 2) xl = 1;
        else if(ye >= 3 && ye <= 5) xl = 2;
        else if(ye >= 6 && ye <= 8) xl = 3;
        else xl = 1;
        return xl;
    }

    /**
     * Keeps the length part (code % 3) and moves the code into the requested width group; for
     * example, code 1 with width 3 becomes 7. Codes already in the target group fall to the
     * default and stay as they are. Negative codes reset to the group's first code, codes above 8
     * are kept, -2 changes nothing, and other widths throw MacroRunException.
     */
    public void setBeginArrowheadWidth(int xlBeginArrowheadWidth) {
    	writeLog("LineFormat::setBeginArrowheadWidth(" + xlBeginArrowheadWidth + ")");
        int yl = lineFormat.getBeginArrowSize();
        switch(xlBeginArrowheadWidth){
            case 1:
                switch(yl){
                    case 0:
                    case 3:
                    case 6: yl = 0; break;
                    case 1:
                    case 4:
                    case 7: yl = 1; break;
                    case 2:
                    case 5:
                    case 8: yl = 2; break;
                    default: if(yl < 0) yl = 0;
                }
                break;
            case 2:
                switch(yl){
                    case 0:
                    case 6: yl = 3; break;
                    case 1:
                    case 7: yl = 4; break;
                    case 2:
                    case 8: yl = 5; break;
                    default: if(yl < 0) yl = 3;
                }
                break;
            case 3:
                switch(yl){
                    case 0:
                    case 3: yl = 6; break;
                    case 1:
                    case 4: yl = 7; break;
                    case 2:
                    case 5: yl = 8; break;
                    default: if(yl < 0) yl = 6;
                }
                break;
            case -2:
                break;
            default:
            throw new MacroRunException("参数越界: " + xlBeginArrowheadWidth);
        }
        lineFormat.setBeginArrowSize(yl);
    }

    /**
     * Internal dash code n maps to n + 1, except 1 gives 3, 2 gives 2, 5 gives 7, 6 gives 8 and 7
     * gives 6; unknown codes report 1.
     */
    public int getDashStyle() {
        writeLog("LineFormat::getDashStyle");
        int yz = lineFormat.getDashType();
        int msid = 0;
        switch(yz){
            case 0:
                msid = 1;
                break;
            case 1:
                msid = 3;
                break;
            case 2:
                msid = 2;
                break;
            case 3:
                msid = 4;
                break;
            case 4:
                msid = 5;
                break;
            case 5:
                msid = 7;
                break;
            case 6:
                msid = 8;
                break;
            case 7:
                msid = 6;
                break;
            default:msid = 1;
        }
        return msid;
    }

    /**
     * Inverse of the table in getDashStyle, so a value set here reads back unchanged; constants
     * outside 1..8 throw MacroRunException and leave the dash type as it was.
     */
    public void setDashStyle(int xlDashStyle) {
    	writeLog("LineFormat::setDashStyle(" + xlDashStyle + ")");
        int yl = 0;
        switch(xlDashStyle){
            case 1: yl = 0; break;
            case 2: yl = 2; break;
            case 3: yl = 1; break;
            case 4: yl = 3; break;
            case 5: yl = 4; break;
            case 6: yl = 7; break;
            case 7: yl = 5; break;
            case 8: yl = 6; break;
            default:
                throw new MacroRunException("参数越界: " + xlDashStyle);
        }
        lineFormat.setDashType(yl);
    }

    /**
     * Same decoding as getBeginArrowheadLength, applied to the end size code.
     */
    public int getEndArrowheadLength() {
    	writeLog("LineFormat::getEndArrowheadLength");
        int ye = lineFormat.getEndArrowSize();
        int xl = 0;
        switch(ye){
            case 0:
            case 3:
            case 6:
                xl = 1;
                break;
            case 1:
            case 4:
            case 7:
                xl = 2;
                break;
            case 2:
            case 5:
            case 8:
                xl = 3;
                break;
            default:
                xl = 1;
        }
        return xl;
    }

    /**
     * Mirrors setBeginArrowheadLength on the end size code, with the same handling of negative
     * codes, codes above 8 and -2.
     */
    public void setEndArrowheadLength(int xlEndArrowheadLength) {
    	writeLog("LineFormat::setEndArrowheadLength(" + xlEndArrowheadLength + ")");
        int yl = lineFormat.getEndArrowSize();
        switch(xlEndArrowheadLength){
            case 1:
                switch(yl){
                    case 0:
                    case 1:
                    case 2: yl = 0; break;
                    case 3:
                    case 4:
                    case 5: yl = 3; break;
                    case 6:
                    case 7:
                    case 8: yl = 6; break;
                    default: if(yl < 0) yl = 0;
                }
                break;
            case 2:
                switch(yl){
                    case 0:
                    case 1:
                    case 2: yl = 1; break;
                    case 3:
                    case 4:
                    case 5: yl = 4; break;
                    case 6:
                    case 7:
                    case 8: yl = 7; break;
                    default: if(yl < 0) yl = 1;
                }
                break;
            case 3:
                switch(yl){
                    case 0:
                    case 1:
                    case 2: yl = 2; break;
                    case 3:
                    case 4:
                    case 5: yl = 5; break;
                    case 6:
                    case 7:
                    case 8: yl = 8; break;
                    default: if(yl < 0) yl = 2;
                }
                break;
            case -2:
                break;
            default:
                throw new MacroRunException("参数越界: " + xlEndArrowheadLength);
        }
        lineFormat.setEndArrowSize(yl);
    }

    /**
     * Same mapping as getBeginArrowheadStyle, applied to the end of the line.
     */
    public int getEndArrowheadStyle() {
    	writeLog("LineFormat::getEndArrowheadStyle");
        int yl = lineFormat.getEndArrowStyle();
        return transArrowStyleToMso(yl);
    }

    /**
     * Same conversion and error behaviour as setBeginArrowheadStyle, written to the end style.
     */
    public void setEndArrowheadStyle(int xlEndArrowheadStyle) {
    	writeLog("LineFormat::setEndArrowheadStyle(" + xlEndArrowheadStyle + ")");
        int yl = transArrowStyleToYzo(xlEndArrowheadStyle);
        lineFormat.setEndArrowStyle(yl);
    }

    /**
     * Same grouping as getBeginArrowheadWidth, read from the end size code.
     */
    public int getEndArrowheadWidth() {
    	writeLog("LineFormat::getEndArrowheadWidth");
        int ye = lineFormat.getEndArrowSize();
        int xl = 0;
        if(ye >= 0 && ye <= 2) xl = 1;
        else if(ye >= 3 && ye <= 5) xl = 2;
        else if(ye >= 6 && ye <= 8) xl = 3;
        else xl = 1;
        return xl;
    }

    /**
     * Mirrors setBeginArrowheadWidth on the end size code: the length part is kept and the width
     * group replaced.
     */
    public void setEndArrowheadWidth(int xlEndArrowheadWidth) {
    	writeLog("LineFormat::setEndArrowheadWidth(" + xlEndArrowheadWidth + ")");
        int yl = lineFormat.getEndArrowSize();
        switch(xlEndArrowheadWidth){
            case 1:
                switch(yl){
                    case 0:
                    case 3:
                    case 6: yl = 0; break;
                    case 1:
                    case 4:
                    case 7: yl = 1; break;
                    case 2:
                    case 5:
                    case 8: yl = 2; break;
                    default: if(yl < 0) yl = 0;
                }
                break;
            case 2:
                switch(yl){
                    case 0:
                    case 6: yl = 3; break;
                    case 1:
                    case 7: yl = 4; break;
                    case 2:
                    case 8: yl = 5; break;
                    default: if(yl < 0) yl = 3;
                }
                break;
            case 3:
                switch(yl){
                    case 0:
                    case 3: yl = 6; break;
                    case 1:
                    case 4: yl = 7; break;
                    case 2:
                    case 5: yl = 8; break;
                    default: if(yl < 0) yl = 6;
                }
                break;
            case -2:
                break;
            default:
            throw new MacroRunException("参数越界: " + xlEndArrowheadWidth);
        }
        lineFormat.setEndArrowSize(yl);
    }

    public int getInsetPen() {
    	writeLog("LineFormat::getInsetPen");
        return 0;
    }

    public void setInsetPen(int xlInsetPen) {
        // Boxes the value and passes Integer.TYPE so the lookup matches the primitive int
        // parameter of setInsetPenImpl.
        invoke(this, "setInsetPenImpl", new Class[]{Integer.TYPE}, new Object[]{new Integer(xlInsetPen)});
    }

	public void setInsetPenImpl(int xlInsetPen) {
        writeLog("LineFormat::setInsetPen(" + xlInsetPen + ")");
    }

    public int getPattern() {
        writeLog("LineFormat::getPattern");
        // The pattern comes from patternType of the sink at index 1 and is converted to the macro
        // constant by FillFormat.
        FillAttribute fat = (FillAttribute)shape.getAttributes(1);
        int ype = fat.patternType;
        return FillFormat.changeYzoTypeToMsType(ype);
    }

    public void setPattern(int xlPattern) {
        writeLog("LineFormat::setPattern(" + xlPattern + ")");
        // Constants below 1 return early, before any attribute is touched.
        if(xlPattern < 1) return;

        AttributeSink sink = shape.getAttributes(1);
        // Fill type 2 is set on every accepted call, even when the pattern itself does not change.
        sink.setFillType(2);
        FillAttribute fat = (FillAttribute)sink;
        int msType = FillFormat.changeYzoTypeToMsType(fat.patternType);
        // When the current pattern converts to a constant below 1, the sink's colour is seeded
        // first from the foreground RGB: bits 0-7 go to r, 8-15 to g and 16-23 to b.
        if(msType < 1){
            int rgb = getForeColor().getRGB();
            int r = (rgb >> 0) & 0xff;
            int g = (rgb >> 8) & 0xff;
            int b = (rgb >> 16) & 0xff;
            sink.setColor(r, g, b);
        }
        sink.setPatternType(FillFormat.changeMSTypeToYzoType(xlPattern));
        // The modified sink is handed back to the shape at index 1 only after the pattern type has
        // been set.
        shape.setAttributes(sink, 1);
    }

    public int getStyle() {
        writeLog("LineFormat::getStyle");
        // Internal line styles 0..4 map to macro constants 1, 2, 4, 3, 5, so codes 2 and 3 swap
        // places; unknown codes return -2.
        int yz = lineFormat.getLineStyle();
        int xl = 0;
        switch(yz){
            case 0:
                xl = 1;
                break;
            case 1:
                xl = 2;
                break;
            case 2:
                xl = 4;
                break;
            case 3:
                xl = 3;
                break;
            case 4:
                xl = 5;
                break;
            default:
                xl = -2;
        }
        return xl;
    }

    public void setStyle(int xlStyle) {
        writeLog("LineFormat::setStyle(" + xlStyle + ")");
        int yz = 0;
        // Inverse of getStyle. -2 and any constant outside 1..5 throw MacroRunException, so the -2
        // that getStyle reports for an unknown code cannot be set back.
        switch(xlStyle){
            case 1:
                yz = 0;
                break;
            case 2:
                yz = 1;
                break;
            case 4:
                yz = 2;
                break;
            case 3:
                yz = 3;
                break;
            case 5:
                yz = 4;
                break;
            case -2:
            default:
                throw new MacroRunException("常量不存在: " + xlStyle);
        }
        lineFormat.setLineStyle(yz);
    }

    public double getTransparency() {
       writeLog("LineFormat::getTransparency");
       AttributeSink sink = shape.getAttributes(1);
       // Stored transparency is a whole percent. -1 is returned as it is; otherwise a stored 35
       // reads back as 0.35.
       int r = sink.getTransparency();
       if(r == -1) return r;
       else return r / 100.0;
    }

    public void setTransparency(double xlTransparency) {
        writeLog("LineFormat::setTransparency(" + xlTransparency + ")");
        // Clamps to 0..1, then truncates to a whole percent, so 0.257 is stored as 25 and -0.5 as
        // 0.
        if(xlTransparency < 0) xlTransparency = 0.0;
        if(xlTransparency > 1) xlTransparency = 1.0;
        AttributeSink sink = shape.getAttributes(1);
        sink.setTransparency((int)(xlTransparency * 100));
        shape.setAttributes(sink, 1);
    }

    public int getVisible() {
        writeLog("LineFormat::getVisible");
        FillAttribute fat = (FillAttribute)shape.getAttributes(1);
        // Reports -1 when the fill attribute is visible and 0 otherwise.
        return fat.isVisible()? -1 : 0;
    }

    public void setVisible(int xlVisible) {
    	writeLog("LineFormat::setVisible(" + xlVisible + ")");
        // The flag is true for every non-zero argument, so only 0 takes the rewriting branch; any
        // other value restores indices saved by an earlier call with 0.
        boolean bsLineAttIsNone = xlVisible == 0? false : true;
        ISolidObject[] solids = shape.getSolidObjects();
        int length = solids.length;
        for(int i=0; i<length; i++){
            if(bsLineAttIsNone == false){
                int lineAttLib = solids[i].getLineAttLib();
                int lineAttRow = solids[i].getLineAttRow();
                int lineOtherLib = solids[i].getLineOtherLib();
                int fillAttRow = solids[i].getFillAttRow();
                AttrTable table = solids[i].getShareAttLib();
                // Rows are cloned before DoorsUtil.setValue, so the arrays held by the shared
                // table are not edited in place.
                short[] lineatt = (short[])table.getAttrs(lineAttRow,
                        lineAttLib).clone();
                short[] fillatt = (short[])table.getAttrs(fillAttRow,
                        lineOtherLib).clone();
                lineatt = DoorsUtil.setValue(lineatt,
                        -233, 1, false);
                fillatt = DoorsUtil.setValue(fillatt,
                        -233, 1, false);
                // The values returned by addAttrs are saved in the cell offsets, X for the line
                // row and Y for the fill row, through a cast to app.shape.ShapeObject; the
                // non-zero branch reads them back.
                lineAttLib = table.addAttrs(lineatt, lineAttRow);
                fillAttRow = table.addAttrs(fillatt, fillAttRow);
                ((app.shape.ShapeObject)solids[i]).setCellOffsetX(lineAttLib);
                ((app.shape.ShapeObject)solids[i]).setCellOffsetY(fillAttRow);

                // The record is unflagged before setAttribute and flagged again afterwards, and
                // the value setAttribute returns becomes the object's line other library index.
                table.setFlagged(268435479,
                lineOtherLib, false);
                int newOtherLib = table.setAttribute(268435479,
                lineOtherLib, -233, 0);
                table.setFlagged(268435479,
                lineOtherLib, true);
                solids[i].setLineOtherLib(newOtherLib);

            } else {
                // Reads back what the 0 branch saved: Y becomes the line other library and X the
                // line attribute library.
                int right = ((app.shape.ShapeObject)solids[i]).getCellOffsetY();
                int lattLib = ((app.shape.ShapeObject)solids[i]).getCellOffsetX();
                solids[i].setLineOtherLib(right);
                solids[i].setLineAttLib(lattLib);
            }
        }
        // The whole modified array is handed back once, after every solid object has been
        // processed.
        shape.setSolidObjects(solids, true);
    }
    
 

    public double getWeight() {
        writeLog("LineFormat::getWeight");
        // Returned straight from the cached line format, with no conversion.
        return lineFormat.getLineWeight();
    }

    public void setWeight(double xlWeight) {
    	writeLog("LineFormat::setWeight(" + xlWeight + ")");
        //最大值1584
        if(xlWeight < 0 || xlWeight > 1584){
            throw new MacroRunException("参数越界: " + xlWeight);
        }
        float wei = (float) xlWeight;
        lineFormat.setLineWeight(wei);
    }

    /**
     * Macro constants 1..6 become internal codes 0..5, -2 also returns 0, and anything else throws
     * MacroRunException.
     */
    public static int transArrowStyleToYzo(int msoArrowheadStyle){
        int yz = 0;
        switch(msoArrowheadStyle){
            case 1:
                yz = 0;
                break;
            case 2:
                yz = 1;
                break;
            case 3:
                yz = 2;
                break;
            case 4:
                yz = 3;
                break;
            case 5:
                yz = 4;
                break;
            case 6:
                yz = 5;
                break;
            case -2:
                break;
            default:
            throw new MacroRunException("参数越界: " + msoArrowheadStyle);
        }
        return yz;
    }

    /**
     * Inverse of transArrowStyleToYzo for codes 0..5; other codes return 0 instead of throwing.
     */
    public static int transArrowStyleToMso(int yzoArrowHeadStyle){
        int mso = 0;
        switch(yzoArrowHeadStyle){
            case 0: mso = 1; break;
            case 1: mso = 2; break;
            case 2: mso = 3; break;
            case 3: mso = 4; break;
            case 4: mso = 5; break;
            case 5: mso = 6; break;
            default: mso = 0;
        }
        return mso;
    }

}
