/*
 * Holds a standalone set of cell-format properties for macros, keeping each value in its own field
 * and also in a CellStyle2 built from the application's main control. Setters check the macro's
 * Object argument, store it locally, and push it into formatState. Getters return the local value
 * only when formatState's matching Set flag is true, and return null otherwise, so null reads as
 * "not set". The alignment properties translate between negative macro constants and formatState's
 * small internal codes. Borders and Font are created lazily around the same formatState, and clear
 * resets the fields and formatState together.
 */
package vba.excel;

import app.format2.CellStyle2;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class CellFormat extends OfficeBaseImpl {
    private static final short clsid = 2022;

    /**
     * This object is shared with the Borders and Font the getters create. Its Set flags decide
     * whether each getter reports a value or null.
     */
    private CellStyle2 formatState;

    private boolean addIndent;

    private Borders borders;

    private Font font;

    private boolean formulaHidden;

    private int horizontalAlignment;

    private int indentLevel;

    private Interior interior;

    private boolean locked;

    private String numberFormat;

    private int orientation;

    private boolean shrinkToFit;

    private int verticalAlignment;

    private boolean wrapText;

    public CellFormat(Object application, Object parent) {
        super(application, parent);
        // The application argument must be an Application, or the cast throws ClassCastException.
        formatState = new CellStyle2(((Application) application).getMainControl());
        // Unlike borders and font, interior is created at once rather than on first request.
        interior = new Interior(application, this, null);
    }

    public Object isAddIndent() {
        return invoke(this, "isAddIndentImpl", null, null);
    }


    //自动缩进
    public Object isAddIndentImpl() {
        writeLog("CellFormat::isAddIndent");
        // When the flag is unset, null is returned, which macros can tell apart from a stored
        // false.
        if (formatState.addIndentSet) {
            return addIndent;
        }
        return null;
    }

    public void setAddIndent(Object value) {
        Class[] paramtypes = {Object.class};
        Object[] params = {value};
        invoke(this, "setAddIndentImpl", paramtypes, params);
    }

    //设置自动缩进
    public void setAddIndentImpl(Object value) {
        writeLog("CellFormat::setAddIndent("+value+")");
        // A non-Boolean value, for example the Integer 1, is ignored without error and leaves both
        // the field and formatState unchanged.
        if (value instanceof Boolean) {
            addIndent = (boolean) value;
            formatState.setAddIndent(addIndent);
        }
    }

    public void setBorders(Borders value) {
        Class[] paramtypes = {Borders.class};
        Object[] params = {value};
        invoke(this, "setBordersImpl", paramtypes, params);
    }

    //边框对象的集合
    public void setBordersImpl(Borders value) {
        writeLog("CellFormat::setBorders("+value+")");

    }

    public Borders getBorders() {
        return (Borders) invoke(this, "getBordersImpl", null, null);
    }

    //边框对象的集合
    public Borders getBordersImpl() {
        writeLog("CellFormat::getBorders");
        if (borders == null) {
            // Created once and reused until clear drops it. It receives formatState, so border
            // changes land in the same style this object reports.
            borders = new Borders(getApplication(), this, null,formatState);
        }
        return borders;
    }

    public Font getFont() {
        return (Font) invoke(this, "getFontImpl", null, null);
    }

    //字体
    public Font getFontImpl() {
        writeLog("CellFormat::getFont");
        if (font == null ) {
            // Built around the shared formatState, so font settings and this object's other
            // properties describe one style.
            font = new Font((Application) getApplication(), this, formatState);
        }
        return font;
    }

    public void setFont(Font value) {
        Class[] paramtypes = {Font.class};
        Object[] params = {value};
        invoke(this, "setFontImpl", paramtypes, params);
    }

    //字体
    public void setFontImpl(Font value) {
        writeLog("CellFormat::setFont("+value+")");
    }

    public Object isFormulaHidden() {
        return invoke(this, "isFormulaHiddenImpl", null, null);
    }

    //隐藏公式
    public Object isFormulaHiddenImpl() {
        writeLog("CellFormat::isFormulaHidden");
        if (formatState.formulaHiddenSet) {
            return formulaHidden;
        }
        return null;
    }

    public void setFormulaHidden(Object value) {
        Class[] paramtypes = {Object.class};
        Object[] params = {value};
        invoke(this, "setFormulaHiddenImpl", paramtypes, params);
    }

    public void setFormulaHiddenImpl(Object value) {
        writeLog("CellFormat::setFormulaHidden("+value+")");
        // This writes formatState's flag and value directly, whereas setAddIndent goes through a
        // formatState setter.
        if (value instanceof Boolean) {
            formulaHidden = (boolean) value;
            formatState.formulaHiddenSet = true;
            formatState.formulaHidden = formulaHidden;
        }
    }

    public void setHorizontalAlignment(Object value) {
        Class[] paramtypes = {Object.class};
        Object[] params = {value};
        invoke(this, "setHorizontalAlignmentImpl", paramtypes, params);
    }

    //水平对齐：设置请求的水平对齐
    public void setHorizontalAlignmentImpl(Object value) {
        writeLog("CellFormat::setHorizontalAlignment("+value+")");
        if (value instanceof Integer) {
            int temp = (int) value;
            // Only these five constants are accepted. Any other Integer, or a non-Integer such as
            // a String, throws MacroRunException.
            if (temp == -4108 || temp == -4117 || temp == -4130 || temp == -4131 ||  temp == -4152) {
                horizontalAlignment = temp;
                // The internal codes are: -4108 becomes 2, -4117 becomes 7, -4130 becomes 5, -4131
                // becomes 1, and -4152 becomes 3.
                if (temp == -4108) {
                    formatState.setHorizontalAlignment(2);
                } else if (temp == -4117) {
                    formatState.setHorizontalAlignment(7);
                } else if (temp == -4130) {
                    formatState.setHorizontalAlignment(5);
                } else if (temp == -4131) {
                    formatState.setHorizontalAlignment(1);
                } else {
                    formatState.setHorizontalAlignment(3);
                }
            }else {
                throw new MacroRunException("参数越界: ");
            }
        }else {
            throw new MacroRunException("参数越界: ");
        }
    }

    public Object getHorizontalAlignment() {
        return invoke(this, "getHorizontalAlignmentImpl", null, null);
    }

    //水平对齐
    public Object getHorizontalAlignmentImpl() {
        writeLog("CellFormat::getHorizontalAlignment");
        // The local field is used first when it holds an accepted constant. It starts at 0 and
        // clear resets it to 0, and in that case the value is recovered from formatState's code by
        // the inverse mapping, so 5 gives -4130. Codes with no mapping, such as 4, fall through to
        // null.
        if (horizontalAlignment == -4108 || horizontalAlignment == -4117 || horizontalAlignment  == -4130   || horizontalAlignment== -4131  || horizontalAlignment  == -4152) {
            return horizontalAlignment;
        } else if (formatState.horizontalAlignmentSet) {

            int alignment = formatState.horizontalAlignment;
            if (alignment == 1) {
                return -4131;
            }
            if (alignment == 2) {
                return -4108;
            }
            if (alignment == 3) {
                return -4152;
            }
            if (alignment == 5) {
                return -4130;
            }
            if (alignment == 7) {
                return -4117;
            }
        }
        return null;
    }

    public void setIndentLevel(Object value) {
        Class[] paramtypes = {Object.class};
        Object[] params = {value};
        invoke(this, "setIndentLevelImpl", paramtypes, params);
    }

    //缩进的级数
    public void setIndentLevelImpl(Object value) {
        writeLog("CellFormat::setIndentLevel("+value+")");
        if (value instanceof Integer) {
            int temp = (int) value;
            // The range is 0 to 250 inclusive, so 250 is stored, while 251 or -1 throws
            // MacroRunException.
            if (temp >= 0 && temp <= 250) {
                indentLevel = temp;
                formatState.setIndentLevel(temp);
            }else {
                throw new MacroRunException("无效参数");
            }
        }else {
            throw new MacroRunException("无效参数");
        }
    }

    public Object getIndentLevel() {
        return invoke(this, "getIndentLevelImpl", null, null);
    }

    //缩进的级数
    public Object getIndentLevelImpl() {
        writeLog("CellFormat::getIndentLevel");
        if (formatState.indentLevelSet) {
            // Returns the Integer kept locally, not a value read back from formatState.
            return indentLevel;
        }
        return null;
    }

    public Interior getInterior() {
        return (Interior) invoke(this, "getInteriorImpl", null, null);
    }

    public Interior getInteriorImpl() {
        writeLog("CellFormat::getInterior");
        // After clear this returns null, because clear sets interior to null and nothing in this
        // class recreates it.
        return interior;
    }

    public void setInterior(Interior value) {
        Class[] paramtypes = {Interior.class};
        Object[] params = {value};
        invoke(this, "setInteriorImpl", paramtypes, params);
    }

    //底纹
    public void setInteriorImpl(Interior value) {

        writeLog("CellFormat::setInterior("+value+")");
    }

    public void setLocked(Object value) {
        Class[] paramtypes = {Object.class};
        Object[] params = {value};
        invoke(this, "setLockedImpl", paramtypes, params);
    }

    //锁定
    public void setLockedImpl(Object value) {
        writeLog("CellFormat::setLocked("+value+")");
        if (value instanceof Boolean) {
            locked = (boolean) value;
            formatState.lockedSet = true;
            formatState.locked = locked;
        }
    }

    public Object isLocked() {
        return invoke(this, "isLockedImpl", null, null);
    }

    //锁定
    public Object isLockedImpl() {
        writeLog("CellFormat::isLocked");
        if (formatState.lockedSet) {
            return locked;
        }
        return null;
    }

    public void setMergeCells(Object value) {
        Class[] paramtypes = {Object.class};
        Object[] params = {value};
        invoke(this, "setMergeCellsImpl", paramtypes, params);
    }

    //合并单元格
    public void setMergeCellsImpl(Object value) {
        writeLog("CellFormat::setMergeCells("+value+")");

    }

    public Object isMergeCells() {
        return invoke(this, "isMergeCellsImpl", null, null);
    }

    //合并单元格
    public Object isMergeCellsImpl() {
        writeLog("CellFormat::isMergeCells");
        return false;
    }

    public void setNumberFormat(Object value) {
        Class[] paramtypes = {Object.class};
        Object[] params = {value};
        invoke(this, "setNumberFormatImpl", paramtypes, params);
    }

    //单元格的显示格式
    public void setNumberFormatImpl(Object value) {
        writeLog("CellFormat::setNumberFormat("+value+")");
        // The field is reset first, so a non-String argument, for example an Integer, passes null
        // on to formatState.
        numberFormat = null;
        if (value instanceof String) {
            numberFormat = String.valueOf(value);
        }
        formatState.setNumberFormat(numberFormat);
    }

    public Object getNumberFormat() {
        return invoke(this, "getNumberFormatImpl", null, null);
    }

    public Object getNumberFormatImpl() {
        writeLog("CellFormat::getNumberFormat");
        if (formatState.numberFormatSet) {
            // Reports the locally kept string whenever formatState says a number format is set.
            return numberFormat;
        }
        return null;
    }

    public void setNumberFormatLocal(Object value) {
        Class[] paramtypes = {Object.class};
        Object[] params = {value};
        invoke(this, "setNumberFormatLocalImpl", paramtypes, params);
    }

    //单元格的显示格式
    public void setNumberFormatLocalImpl(Object value) {

        writeLog("CellFormat::setNumberFormatLocal("+value+")");
        // Goes back through the public setter, so setNumberFormatImpl also runs and logs the call
        // under its own name.
        setNumberFormat(value);
    }

    public Object getNumberFormatLocal() {
        return invoke(this, "getNumberFormatLocalImpl", null, null);
    }

    //单元格的显示格式
    public Object getNumberFormatLocalImpl() {
        writeLog("CellFormat::getNumberFormatLocal");
        // Delegates to the public getter, so both Impl methods log and the local and plain forms
        // always report the same value.
        return getNumberFormat();
    }

    public void setOrientation(Object value) {
        Class[] paramtypes = {Object.class};
        Object[] params = {value};
        invoke(this, "setOrientationImpl", paramtypes, params);
    }

    //方向：设置文本显示的方向
    public void setOrientationImpl(Object value) {
        writeLog("CellFormat::setOrientation("+value+")");
        if (value instanceof Integer) {
            // Any Integer is stored and forwarded without a range check, while non-Integers are
            // ignored.
            orientation = (int) value;
            formatState.setOrientation(orientation);
        }
    }

    public Object getOrientation() {
        return invoke(this, "getOrientationImpl", null, null);
    }

    //方向
    public Object getOrientationImpl() {
        writeLog("CellFormat::getOrientation");
        if (formatState.orientationSet) {
            return orientation;
        }
        return null;
    }

    public void setShrinkToFit(Object value) {
        Class[] paramtypes = {Object.class};
        Object[] params = {value};
        invoke(this, "setShrinkToFitImpl", paramtypes, params);
    }

    //缩小字体填充
    public void setShrinkToFitImpl(Object value) {
        writeLog("CellFormat::setShrinkToFit("+value+")");
        if (value instanceof Boolean) {
            shrinkToFit = (boolean) value;
            formatState.setShrinkToFit(shrinkToFit);
        }
    }

    public Object isShrinkToFit() {
        return invoke(this, "isShrinkToFitImpl", null, null);
    }

    //缩小字体填充
    public Object isShrinkToFitImpl() {
        writeLog("CellFormat::isShrinkToFit");
        if (formatState.shrinkToFitSet) {
            return shrinkToFit;
        }
        return null;
    }

    public void setVerticalAlignment(Object value) {
        Class[] paramtypes = {Object.class};
        Object[] params = {value};
        invoke(this, "setVerticalAlignmentImpl", paramtypes, params);
    }

    //垂直方向上的对齐
    public void setVerticalAlignmentImpl(Object value) {
        writeLog("CellFormat::setVerticalAlignment("+value+")");
        if (value instanceof Integer) {
            int temp = (int) value;
            // Only these five constants are recorded. Any other value is ignored without error,
            // unlike setHorizontalAlignment, which throws.
            if (temp == -4107 || temp == -4108 || temp == -4117 || temp == -4130 || temp == -4160) {
                verticalAlignment = temp;
                // The internal codes are: -4107 becomes 2, -4108 becomes 1, -4130 becomes 3, and
                // -4160 becomes 0.
                if (temp == -4107) {
                    formatState.verticalAlignmentSet = true;
                    formatState.verticalAlignment = 2;
                }else if (temp == -4108) {
                    formatState.verticalAlignmentSet = true;
                    formatState.verticalAlignment = 1;
                }else if (temp == -4117) {
                    //两端对齐只记录，不写入格式
                } else if (temp == -4130) {
                    formatState.verticalAlignmentSet = true;
                    formatState.verticalAlignment = 3;
                } else if (temp == -4160) {
                    formatState.verticalAlignmentSet = true;
                    formatState.verticalAlignment = 0;
                }
            }
        }
    }

    public Object getVerticalAlignment() {
        return invoke(this, "getVerticalAlignmentImpl", null, null);
    }

    //垂直方向上的对齐
    public Object getVerticalAlignmentImpl() {
        writeLog("CellFormat::getVerticalAlignment");
        // A recorded -4117 is only ever found here, in the field. With no accepted local value,
        // formatState's code is mapped back, so 3 gives -4130, and an unknown code gives null.
        if (verticalAlignment == -4107 || verticalAlignment == -4108 || verticalAlignment == -4117 || verticalAlignment == -4130 || verticalAlignment == -4160) {
            return verticalAlignment;
        } else if (formatState.verticalAlignmentSet) {
            int alignment = formatState.verticalAlignment;
            if (alignment == 0) {
                return -4160;
            }else if (alignment == 1) {
                return -4108;
            }else if (alignment == 2) {
                return -4107;
            }else if (alignment == 3) {
                return -4130;
            }
        }
        return null;
    }

    public void setWrapText(Object value) {
        Class[] paramtypes = {Object.class};
        Object[] params = {value};
        invoke(this, "setWrapTextImpl", paramtypes, params);
    }

    //换行
    public void setWrapTextImpl(Object value) {
        writeLog("CellFormat::setWrapText("+value+")");
        if (value instanceof Boolean) {
            wrapText = (boolean) value;
            formatState.setWrapText(wrapText);
        }
    }

    public Object isWrapText() {
        return invoke(this, "isWrapTextImpl", null, null);
    }

    //换行
    public Object isWrapTextImpl() {
        writeLog("CellFormat::isWrapText");
        if (formatState.wrapTextSet) {
            return wrapText;
        }
        return null;
    }

    public void clear() {
        invoke(this, "clearImpl", null, null);
    }

    //清除格式
    public void clearImpl() {
        writeLog("CellFormat::clear");
        // The fields return to Java defaults. Because 0 is not an accepted alignment constant, the
        // alignment getters then fall back to formatState, which is reset below.
        addIndent = false;
        // Borders and font are rebuilt on their next request. Interior is not rebuilt.
        borders = null;
        font = null;
        formulaHidden = false;
        horizontalAlignment = 0;
        indentLevel = 0;
        interior = null;
        locked = false;
        numberFormat = null;
        orientation = 0;
        shrinkToFit = false;
        verticalAlignment = 0;
        wrapText = false;
        formatState.clear();
    }
}
