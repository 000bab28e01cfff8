/*
 * Adapts the fill formatting of one target for scripting: a cell range, a format condition, a
 * chart series or a chart area, chosen by the constructors from the runtime types of their
 * arguments. Each setter turns a script colour or colour index into a java.awt.Color through the
 * Utilities helpers and applies it to the first target present, in a fixed order. Most accessors
 * route through the inherited invoke helper by naming their Impl method, but setColor,
 * getColorIndex and setColorIndex call their Impl methods directly. After writing, the colour and
 * pattern setters reload the workbook through the application's main control.
 */
package vba.excel;

import emo.interfaces.ss.ma.ICellRange;
import emo.spreadsheet.SheetOps;

import engine.sheet.selection.ICellSelection;
import app.format2.CellStyle2;

import app.model.attr.AttributeSink;
import engine.shape.attribute.IStyleAttributes;
import engine.shape.chart.IChartArea;
import engine.shape.chart.VisualSeries;
import engine.shape.condition.format.IFormatCondition2;

import java.awt.Color;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class Interior extends OfficeBaseImpl { // C 2098
    
    /**
     * Cell range target; the setters test it before the series and the chart area, and the colour
     * getters read only from it.
     */
    private ICellRange        mRange;
    /**
     * Holds the last index computed by getColorIndexImpl. It is written only there and only when
     * mRange is set, so without a range it stays null.
     */
    private Object            colorIndex;
    private VisualSeries      mSeries;
    private IChartArea        mChartArea;
    /**
     * Conditional-format target; when mRange is also set, the colour setters write the condition's
     * fill colour instead of the cell style.
     */
    private IFormatCondition2 formatCondition;
    
    private final static short clsid = 2098;

    /**
     * Picks targets by runtime type: a Range parent supplies mRange, and obj may be a series, a
     * chart area or a condition. The FormatCondition parent test runs last, so its mfc replaces
     * any condition taken from obj, and obj is then cast to ICellRange, so in that case it must be
     * a range or null.
     */
    public Interior(Object _app, Object _parent, Object obj) {
        super(_app, _parent);
        if (_parent instanceof Range) {
            mRange = ((Range)_parent).getMRange();      
        }
        if (obj instanceof VisualSeries) {
            mSeries = (VisualSeries)obj;
        }
        if (obj instanceof IChartArea) {
            mChartArea = (IChartArea)obj;
        }
        if (obj instanceof IFormatCondition2) {
            formatCondition = (IFormatCondition2)obj;
        }
        
        if (_parent instanceof FormatCondition) {
            formatCondition = ((FormatCondition)_parent).mfc;
            mRange = (ICellRange) obj;
        }
    }
    
    /**
     * Can set mRange, mSeries and mChartArea together, and takes no format condition; when several
     * are set, the else-if chains in the setters use the range first.
     */
    public Interior(Object _app, Object _parent, Object series, Object area) {
          super(_app, _parent);
          if (_parent instanceof Range) {
              mRange = ((Range)_parent).getMRange();		  
          }
          if (series instanceof VisualSeries) {
              mSeries = (VisualSeries)series;
          }
          if (area instanceof IChartArea) {
              mChartArea = (IChartArea)area;
          }
    }

    public Object getColor() {
        // No parameter types or arguments are passed because getColorImpl takes none.
        return invoke(this, "getColorImpl", null, null);
    }
    
    public Object getColorImpl() {
        writeLog("Interior::getColor");
        Object result = null;
        if (mRange != null) {
            // The range must also implement ICellSelection or this cast fails; with no range the
            // result is null, so chart-backed instances report no colour.
            result = ((ICellSelection)mRange).getUniformColor();
        }
        return result;
    }
    
    public void setColor(Object color) {
        setColorImpl(color);
    }
    
    public void setColorImpl(Object color) {
        writeLog("Interior::setColor(" + color + ")");
        Color c = null;
        // Only an Integer is converted; a Long, Double or String leaves c null, so no target
        // changes, though the workbook is still reloaded at the end.
        if (color instanceof Integer) {
            c = Utilities.getJavaColorFromVBColor((Integer)color);
        }
        // Order: a range plus a condition goes to the condition fill, a range alone to the cell
        // style, then a condition alone, then the series, then the chart area, so a Range-parented
        // instance given an Integer updates only its cells.
        if (c != null && mRange != null) {
            if (formatCondition != null) {
                formatCondition.setFillColor(c);
            }
            else {
                // Reads the range's style, sets its background against the owning book, and hands
                // the style back to setCellStyle; the cast requires a CellStyle2.
                IStyleAttributes cellStyle = mRange.getCellStyle();
                ((CellStyle2)cellStyle).setBackground(mRange.getSheetView().getSheet().getBook(),c);
                mRange.setCellStyle(cellStyle);
            }
        }
        else if (c != null && formatCondition != null) {
            formatCondition.setFillColor(c);
        }
        else if (c != null && mSeries != null) {
            AttributeSink ias = mSeries.getFillAttributes();
            // Before the colour is set, the fill is given kind 2, enabled, marked changed and
            // given type -1; the chart-area branch repeats the same sequence.
            ias.setFillKind(2);
            ias.setFillEnabled(true);
            ias.setFillChanged(true);
            ias.setFillType(-1);
            ias.setFillColor(c);
            mSeries.setFillAttributes(ias);
        }
        else if (c != null && mChartArea != null) {
            AttributeSink ias = mChartArea.getFillAttributes();
            ias.setFillKind(2);
            ias.setFillEnabled(true);
            ias.setFillChanged(true);
            ias.setFillType(-1);
            ias.setFillColor(c);
            mChartArea.setFillAttributes(ias);
        }
        // Runs whether or not any target changed, including when c is null.
        SheetOps.reloadWorkbook(((Application)this.getApplication()).getMainControl());
    }
    
    public Object getColorIndex() {      
        return getColorIndexImpl();
    }
    
    public Object getColorIndexImpl() {
        writeLog("Interior::getColorIndex");
        if (mRange != null) {
            // Recomputed from the current cell colour on each call, with 0 as the helper's second
            // argument; without a range the stored field is returned unchanged.
            colorIndex = Utilities.getVBColorIndexFromJavaColor(((ICellSelection)mRange).getUniformColor(), 0);
        }
        return colorIndex;
    }
    
    public void setColorIndex(Object obj) {
        setColorIndexImpl(obj);
    }
    
    public void setColorIndexImpl(Object obj) {
        writeLog("Interior::setColorIndex(" + obj + ")");
        if (obj instanceof Number) {
            // Any Number is truncated by intValue, and 0 is replaced by -4142 before the lookup:
            // 3.9 looks up 3, while 0 looks up -4142.
            Color c = Utilities.getJavaColorFromVBColorIndex(((Number)obj).intValue() == 0 ? -4142 : ((Number)obj).intValue(), 0);
            // A condition is updated only when a range is also present; a condition-only instance
            // matches none of these branches.
            if (mRange != null) {
                if (formatCondition != null) {
                    formatCondition.setFillColor(c);
                }
                else {
                    IStyleAttributes cellStyle = mRange.getCellStyle();
                    ((CellStyle2)cellStyle).setBackground(mRange.getSheetView().getSheet().getBook(),c);
                    mRange.setCellStyle(cellStyle);
                }
            }
            else if (c != null && mSeries != null) {
                AttributeSink ias = mSeries.getFillAttributes();
                ias.setFillKind(2);
                ias.setFillEnabled(true);
                ias.setFillChanged(true);
                ias.setFillType(-1);
                ias.setFillColor(c);
                mSeries.setFillAttributes(ias);
            }
            else if (c != null && mChartArea != null) {
                AttributeSink ias = mChartArea.getFillAttributes();
                ias.setFillKind(2);
                ias.setFillEnabled(true);
                ias.setFillChanged(true);
                ias.setFillType(-1);
                ias.setFillColor(c);
                mChartArea.setFillAttributes(ias);
            }
            // Reload happens only for Number input; any other value returns without touching the
            // workbook.
            SheetOps.reloadWorkbook(((Application)this.getApplication()).getMainControl());
        }
    }
    
    public void setInvertIfNegative(Object data) {
        invoke(this, "setInvertIfNegativeImpl", new Class[] {Object.class},
                new Object[] {data});
    }
    
    /**
     * Only logs; the value is not stored, and isInvertIfNegativeImpl returns false regardless.
     */
    public void setInvertIfNegativeImpl(Object data) {
        writeLog("Interior::setInvertIfNegative(" + data + ")");
    }
    
    public boolean isInvertIfNegative() {
        return (Boolean)invoke(this, "isInvertIfNegativeImpl", null, null);
    }
    
    public boolean isInvertIfNegativeImpl() {
        writeLog("Interior::isInvertIfNegative");
        return false;
    }
    
    public Object getPattern() {
        return invoke(this, "getPatternImpl", null, null);
    }
    
    public Object getPatternImpl() {
        writeLog("Interior::getPattern");
        // Returns 0 whatever setPatternImpl has applied.
        return 0;
    }
    
    public void setPattern(Object data) {
        invoke(this, "setPatternImpl", new Class[] {Object.class},
                new Object[] {data});
    }
    
    public void setPatternImpl(Object data) {
        writeLog("Interior::setPattern(" + data + ")");
        // data is cast to Integer, so a non-null value of another type throws ClassCastException.
        // Here the range path edits fill attributes rather than the cell style, and each branch
        // sets fill type 2 before the pattern type.
        if (data != null && mRange != null) {
            AttributeSink ias = mRange.getFillAttributes();          
            ias.setFillKind(2);
            ias.setFillEnabled(true);
            ias.setFillChanged(true);
            ias.setFillType(2);
            ias.setPatternType((Integer)data);
            mRange.setFillAttributes(ias);
        }
        else if (data != null && mSeries != null) {
            AttributeSink ias = mSeries.getFillAttributes();          
            ias.setFillKind(2);
            ias.setFillEnabled(true);
            ias.setFillChanged(true);
            ias.setFillType(2);
            ias.setPatternType((Integer)data);
            mSeries.setFillAttributes(ias);
        }
        else if (data != null && mChartArea != null) {
            AttributeSink ias = mChartArea.getFillAttributes();          
            ias.setFillKind(2);
            ias.setFillEnabled(true);
            ias.setFillChanged(true);
            ias.setFillType(2);
            ias.setPatternType((Integer)data);
            mChartArea.setFillAttributes(ias);      
        }
        // Reloads even when data is null and nothing changed.
        SheetOps.reloadWorkbook(((Application)this.getApplication()).getMainControl());
    }
    
    public Object getPatternColor() {
        return invoke(this, "getPatternColorImpl", null, null);
    }
    
    public Object getPatternColorImpl() {
        writeLog("Interior::getPatternColor");      
        // Returns null, not the colour given to setPatternColorImpl.
        return null;
    }
    
    public void setPatternColor(Object color) {
        invoke(this, "setPatternColorImpl", new Class[] {Object.class},
                new Object[] {color});
    }
    
    public void setPatternColorImpl(Object color) {
        writeLog("Interior::setPatternColor(" + color + ")");
        Color c = null;
        if (color instanceof Integer) {
            c = Utilities.getJavaColorFromVBColor((Integer)color);
        }
        // For a range, the colour becomes the cell background through the same style path as
        // setColorImpl. The series and the chart area receive only a pattern colour, and their
        // other fill settings stay as read.
        if (c != null && mRange != null) {
            IStyleAttributes cellStyle = mRange.getCellStyle();
            ((CellStyle2)cellStyle).setBackground(mRange.getSheetView().getSheet().getBook(),c);
            mRange.setCellStyle(cellStyle);           
        }
        else if (c != null && mSeries != null) {
            AttributeSink ias = mSeries.getFillAttributes();
            ias.setPatternColor(c);
            mSeries.setFillAttributes(ias);
        }
        else if (c != null && mChartArea != null) {
            AttributeSink ias = mChartArea.getFillAttributes();
            ias.setPatternColor(c);
            mChartArea.setFillAttributes(ias);
        }
        SheetOps.reloadWorkbook(((Application)this.getApplication()).getMainControl());
    }
    
    public Object getPatternColorIndex() {
        return invoke(this, "getPatternColorIndexImpl", null, null);
    }
    
    public Object getPatternColorIndexImpl() {
        writeLog("Interior::getPatternColorIndex");
        // Returns 0 whatever the setters applied.
        return 0;
    }
    
    public void setPatternColorIndex(Object obj) {
        invoke(this, "setPatternColorIndexImpl", new Class[] {Object.class},
                new Object[] {obj});
    }
    
    public void setPatternColorIndexImpl(Object obj) {
        writeLog("Interior::setPatternColorIndex(" + obj + ")");
        if (obj instanceof Number) {
            // Same conversion as setColorIndexImpl: truncation by intValue, then 0 mapped to
            // -4142.
            Color c = Utilities.getJavaColorFromVBColorIndex(((Number)obj).intValue() == 0 ? -4142 : ((Number)obj).intValue(), 0);
            if (mRange != null) {
                IStyleAttributes cellStyle = mRange.getCellStyle();
                ((CellStyle2)cellStyle).setBackground(mRange.getSheetView().getSheet().getBook(),c);
                mRange.setCellStyle(cellStyle);               
            }
            // This is a separate if, not an else-if, so an instance holding both a range and a
            // series (possible through the four-argument constructor) updates both; the chart area
            // is reached only when there is no series.
            if (c != null && mSeries != null) {
                AttributeSink ias = mSeries.getFillAttributes();
                ias.setPatternColor(c);
                mSeries.setFillAttributes(ias);
            }
            else if (c != null && mChartArea != null) {
                AttributeSink ias = mChartArea.getFillAttributes();
                ias.setPatternColor(c);
                mChartArea.setFillAttributes(ias);
            }
            SheetOps.reloadWorkbook(((Application)this.getApplication()).getMainControl());
        }
    }
}
