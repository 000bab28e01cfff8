/*
 * Exposes one chart data label, addressed by a zero-based position within a label collection that
 * is cast to PanelStyleSet. Only the horizontal alignment, vertical alignment, orientation and
 * separator members touch that collection. Each of them fetches the current LabelAlignment or
 * SettingsStore for the index, optionally edits it, and hands it back through applyAlignment or
 * applySettings. Every other Impl writes a log entry and then returns a fixed value such as false,
 * 0, null or an empty string, or returns nothing. Each public member reaches its Impl by passing
 * the method name, parameter types and arguments to the inherited invoke.
 */
package vba.excel;

import app.chart.props.PanelStyleSet;

import app.model.chart.CheckBoxUtility;
import app.model.chart.LabelAlignment;
import app.model.chart.SettingsStore;

import vba.office.OfficeBaseImpl;

/**
 * 返回DataLabel对象
 */
public class DataLabel extends OfficeBaseImpl{
    
    private static final short clsid = 0x804;

    /**
     * Every member that reads or changes label state casts this to PanelStyleSet, so the object
     * passed in must be one, or those members throw ClassCastException.
     */
    private CheckBoxUtility mDataLabels;
    
    /**
     * Set only by the four-argument constructor.
     */
    private Object parent;
    
    /**
     * Zero-based position of this label, stored as an Integer. It stays null when the constructor
     * receives a non-Integer, and the alignment, orientation and separator members unbox it.
     */
    private Object index;
    
    /**
     * Leaves mDataLabels and index null, so only the members that do not reach the label
     * collection can be used on an instance built this way.
     */
    public DataLabel(Application application, Object parent){
        super(application, parent);
    }
    public DataLabel(Application application, Object parent, CheckBoxUtility mDataLabels, Object index){
        super(application, parent);
        this.mDataLabels = mDataLabels;
        this.parent = parent;
        if(index instanceof Integer){
        // Turns the 1-based position a script supplies into a zero-based one and clamps it at 0.
        // Index 3 becomes 2, while index 1, 0 or -5 all become 0.
        this.index =((Integer) index) - 1 > 0 ? ((Integer) index) - 1 : 0;
        }
    }
    /**
     * Setters pass the boxed value with its primitive class so that invoke can locate the Impl by
     * signature. Getters that return a primitive unbox the result, so a null from invoke would
     * throw at that cast.
     */
    public void setAutoScaleFont(boolean autoscaleFont){
        invoke(this, "setAutoScaleFontImpl", new Class[]{boolean.class}, new Object[]{autoscaleFont});
    }
    public void setAutoScaleFontImpl(boolean autoscaleFont){
        // Only logs. Nothing is stored, so isAutoScaleFont keeps answering false.
        writeLog("DataLabel::setAutoScaleFont(" + autoscaleFont + ")");
    }
    public boolean isAutoScaleFont(){
        return (Boolean) invoke(this, "isAutoScaleFontImpl", null, null);
    }
    public boolean isAutoScaleFontImpl(){
        writeLog("DataLabel::isAutoScaleFont");
        return false;
    }
    public void setAutoText(boolean autoText){
        invoke(this, "setAutoTextImpl", new Class[]{boolean.class}, new Object[]{autoText});
    }
    public void setAutoTextImpl(boolean autoText){
        // Logs the request and leaves the chart untouched.
        writeLog("DataLabel::setAutoText(" + autoText + ")");
    }
    public boolean isAutoText(){
        return (Boolean) invoke(this, "isAutoTextImpl", null, null);
    }
    public boolean isAutoTextImpl(){
        writeLog("DataLabel::isAutoText");
        return false;
    }
    public Border getBorder(){
        return (Border) invoke(this, "getBorderImpl", null, null);
    }
    public Border getBorderImpl(){
        writeLog("DataLabel::getBorder");
        // Callers receive null, not a Border, so any chained call on the result fails.
        return null;
    }
    public String getCaption(){
        return (String) invoke(this, "getCaptionImpl", null, null);
    }
    public String getCaptionImpl(){
        writeLog("DataLabel::getCaption");
        return null;
    }
    public void setCaption(String caption){
        invoke(this, "setCaptionImpl", new Class[]{String.class}, new Object[]{caption});
    }
    public void setCaptionImpl(String caption){
        writeLog("DataLabel::setCaption(" + caption + ")");
    }
    public Characters getCharacters(Object start, Object length){
        return (Characters) invoke(this, "getCharactersImpl", new Class[]{Object.class, Object.class}, new Object[]{start, length});
    }
    /**
     * The start and length arguments are only written to the log.
     */
    public Characters getCharactersImpl(Object start, Object length){
        writeLog("DataLabel::getCharacters(" + start + "," + length + ")");
        return null;
    }
    public Object delete(){
        return invoke(this, "deleteImpl", null, null);
    }
    public Object deleteImpl(){
        writeLog("DataLabel::delete");
        // Nothing is removed; the label stays in the collection.
        return null;
    }
    public ChartFillFormat getFill(){
        return (ChartFillFormat) invoke(this, "getFillImpl", null, null);
    }
    public ChartFillFormat getFillImpl(){
        writeLog("DataLabel::getFill");
        return null;
    }
    public Font getFont(){
        return (Font) invoke(this, "getFontImpl", null, null);
    }
    public Font getFontImpl(){
        writeLog("DataLabel::getFont");
        return null;
    }
    public Object getHorizontalAlignment(){
        return invoke(this, "getHorizontalAlignmentImpl", null, null);
    }
    public Object getHorizontalAlignmentImpl(){
        writeLog("DataLabel::getHorizontalAlignment");
        // Reads the current alignment for this label's index and returns its horizontal value
        // boxed as an Object.
        LabelAlignment align = ((PanelStyleSet)mDataLabels).getAlignment((Integer)index);
        return align.getHorizontalAlignment();
    }
    public void setHorizontalAlignment(Object horizontalAlignment){
        invoke(this, "setHorizontalAlignmentImpl", new Class[]{Object.class}, new Object[]{horizontalAlignment});
    }
    public void setHorizontalAlignmentImpl(Object horizontalAlignment){
        writeLog("DataLabel::setHorizontalAlignment(" + horizontalAlignment + ")");
        LabelAlignment align = ((PanelStyleSet)mDataLabels).getAlignment((Integer)index);
        // Non-numeric arguments are ignored and nothing is applied. A Number is truncated by
        // intValue, so 2.9 is stored as 2. The edited alignment is then written back through
        // applyAlignment for the same index.
        if(horizontalAlignment instanceof Number){
            align.setHorizontalAlignment(((Number)horizontalAlignment).intValue());
            ((PanelStyleSet)mDataLabels).applyAlignment((Integer) index, null, null, false, null, align);
        }
    }
    public Interior getInterior(){
        return (Interior) invoke(this, "getInteriorImpl", null, null);
    }
    public Interior getInteriorImpl(){
        writeLog("DataLabel::getInterior");
        return null;
    }
    public double getLeft(){
        return (Double) invoke(this, "getLeftImpl", null, null);
    }
    public double getLeftImpl(){
        writeLog("DataLabel::getLeft");
        // Position values are not tracked here. The getter reports 0, and setLeft only logs.
        return 0;
    }
    public void setLeft(double left){
        invoke(this, "setLeftImpl", new Class[]{double.class}, new Object[]{left});
    }
    public void setLeftImpl(double left){
        writeLog("DataLabel::setLeft(" + left + ")");
    }
    public String getName(){
        return (String) invoke(this, "getNameImpl", null, null);
    }
    public String getNameImpl(){
        writeLog("DataLabel::getName");
        // Returns an empty string rather than null.
        return "";
    }
    public String getNumberFormat(){
        return (String) invoke(this, "getNumberFormatImpl", null, null);
    }
    public String getNumberFormatImpl(){
        writeLog("DataLabel::getNumberFormat");
        return "";
    }
    public void setNumberFormat(String numberformat){
        invoke(this, "setNumberFormatImpl", new Class[]{String.class}, new Object[]{numberformat});
    }
    public void setNumberFormatImpl(String numberformat){
        // The format string is logged but not kept, so getNumberFormat still returns an empty
        // string.
        writeLog("DataLabel::setNumberFormat(" + numberformat + ")");
    }
    public void setNumberFormatLinked(boolean numberFormatLinked){
        invoke(this, "setNumberFormatLinkedImpl", new Class[]{boolean.class}, new Object[]{numberFormatLinked});
    }
    public void setNumberFormatLinkedImpl(boolean numberFormatLinked){
        writeLog("DataLabel::setNumberFormatLinked(" + numberFormatLinked + ")");
    }
    public boolean isNumberFormatLinked(){
        return (Boolean) invoke(this, "isNumberFormatLinkedImpl", null, null);
    }
    public boolean isNumberFormatLinkedImpl(){
        writeLog("DataLabel::isNumberFormatLinked");
        return false;
    }
    public Object getNumberFormatLocal(){
        return invoke(this, "getNumberFormatLocalImpl", null, null);
    }
    public Object getNumberFormatLocalImpl(){
        writeLog("DataLabel::getNumberFormatLocal");
        // Callers get null, and the matching setter only logs.
        return null;
    }
    public void setNumberFormatLocal(Object localNumberformat){
        invoke(this, "setNumberFormatLocalImpl", new Class[]{Object.class}, new Object[]{localNumberformat});
    }
    public void setNumberFormatLocalImpl(Object localNumberformat){
        writeLog("DataLabel::setNumberFormatLocal(" + localNumberformat + ")");
    }
    public Object getOrientation(){
        return invoke(this, "getOrientationImpl", null, null);
    }
    public Object getOrientationImpl(){
        writeLog("DataLabel::getOrientation");
        LabelAlignment labelAlign = ((PanelStyleSet)mDataLabels).getAlignment((Integer)index);
        // The stored rotation has the opposite sign to the orientation exposed here, so a rotation
        // of -45 reads back as 45.
        return -labelAlign.getRotation();
    }
    public void setOrientation(Object orientation){
        invoke(this, "setOrientationImpl", new Class[]{Object.class}, new Object[]{orientation});
    }
    public void setOrientationImpl(Object orientation){
        writeLog("DataLabel::setOrientation(" + orientation + ")");
        LabelAlignment labelAlign = ((PanelStyleSet)mDataLabels).getAlignment((Integer)index);
        // The sign is flipped on the way in as well, so setOrientation(90) stores a rotation of
        // -90 and getOrientation then returns 90. Unlike the alignment setters, applyAlignment
        // runs even for a non-Number, which writes back the unchanged alignment.
        if(orientation instanceof Number){            
            labelAlign.setRotation((-((Number)orientation).intValue()));
        }
        ((PanelStyleSet)mDataLabels).applyAlignment((Integer) index, null, null, false, null, labelAlign);
    }
    public int getPosition(){
        return (Integer) invoke(this, "getPositionImpl", null, null);
    }
    public int getPositionImpl(){
        writeLog("DataLabel::getPosition");
        // Reports 0 for every label, and setPosition only logs.
        return 0;
    }
    public void setPosition(int position){
        invoke(this, "setPositionImpl", new Class[]{int.class}, new Object[]{position});
    }
    public void setPositionImpl(int position){
        writeLog("DataLabel::setPosition(" + position + ")");
    }
    public int getReadingOrder(){
        return (Integer) invoke(this, "getReadingOrderImpl", null, null);
    }
    public int getReadingOrderImpl(){
        writeLog("DataLabel::getReadingOrder");
        // Reading order is neither read from nor written to the label collection.
        return 0;
    }
    public void setReadingOrder(int readingOrder){
        invoke(this, "setReadingOrderImpl", new Class[]{int.class}, new Object[]{readingOrder});
    }
    public void setReadingOrderImpl(int readingOrder){
        writeLog("DataLabel::setReadingOrder(" + readingOrder + ")");
    }
    public Object select(){
        return invoke(this, "selectImpl", null, null);
    }
    public Object selectImpl(){
        writeLog("DataLabel::select");
        // Only logs; no selection is made.
        return null;
    }
    public Object getSeparator(){
        return invoke(this, "getSeparatorImpl", null, null);
    }
    public Object getSeparatorImpl(){
        writeLog("DataLabel::getSeparator");
        // The separator comes from the per-index SettingsStore, not from the alignment object.
        return  ((PanelStyleSet)mDataLabels).getLabelSettings((Integer)index).getSeparator();
    }
    public void setSeparator(Object separator){
        invoke(this, "setSeparatorImpl", new Class[]{Object.class}, new Object[]{separator});
    }
    public void setSeparatorImpl(Object separator){
        writeLog("DataLabel::setSeparator(" + separator + ")");
        SettingsStore separatorSS =  ((PanelStyleSet)mDataLabels).getLabelSettings((Integer)index);
        // Only a String replaces the separator. applySettings still runs for any other type,
        // passing back the settings unchanged.
        if(separator instanceof String){
            separatorSS.setSeparator((String)separator);
        }
        ((PanelStyleSet)mDataLabels).applySettings((Integer) index, separatorSS ,null, null, false);
    }
    public void setShadow(boolean shadow){
        invoke(this, "setShadowImpl", new Class[]{boolean.class}, new Object[]{shadow});
    }
    public void setShadowImpl(boolean shadow){
        writeLog("DataLabel::setShadow(" + shadow + ")");
    }
    public boolean isShadow(){
        return (Boolean) invoke(this, "isShadowImpl", null, null);
    }
    public boolean isShadowImpl(){
        writeLog("DataLabel::isShadow");
        // The shadow flag is always reported as false, and setShadow only logs.
        return false;
    }
    public void setShowBubbleSize(boolean showBubbleSize){
        invoke(this, "setShowBubbleSizeImpl", new Class[]{boolean.class}, new Object[]{showBubbleSize});
    }
    public void setShowBubbleSizeImpl(boolean showBubbleSize){
        writeLog("DataLabel::setShowBubbleSize(" + showBubbleSize + ")");
    }
    public boolean isShowBubbleSize(){
        return (Boolean) invoke(this, "isShowBubbleSizeImpl", null, null);
    }
    public boolean isShowBubbleSizeImpl(){
        writeLog("DataLabel::isShowBubbleSize");
        // This and the other Show* getters that follow each return false regardless of what the
        // matching setter received.
        return false;
    }
    public void setShowCategoryName(boolean showCategoryName){
        invoke(this, "setShowCategoryNameImpl", new Class[]{boolean.class}, new Object[]{showCategoryName});
    }
    public void setShowCategoryNameImpl(boolean showCategoryName){
        writeLog("DataLabel::setShowCategoryName(" + showCategoryName + ")");
    }
    public boolean isShowCategoryName(){
        return (Boolean) invoke(this, "isShowCategoryNameImpl", null, null);
    }
    public boolean isShowCategoryNameImpl(){
        writeLog("DataLabel::isShowCategoryName");
        return false;
    }
    public void setShowLegendKey(boolean showLegendKey){
        invoke(this, "setShowLegendKeyImpl", new Class[]{boolean.class}, new Object[]{showLegendKey});
    }
    public void setShowLegendKeyImpl(boolean showLegendKey){
        // Logs the flag without changing the label.
        writeLog("DataLabel::setShowLegendKey(" + showLegendKey + ")");
    }
    public boolean isShowLegendKey(){
        return (Boolean) invoke(this, "isShowLegendKeyImpl", null, null);
    }
    public boolean isShowLegendKeyImpl(){
        writeLog("DataLabel::isShowLegendKey");
        return false;
    }
    public void setShowPercentage(boolean showPercentage){
        invoke(this, "setShowPercentageImpl", new Class[]{boolean.class}, new Object[]{showPercentage});
    }
    public void setShowPercentageImpl(boolean showPercentage){
        writeLog("DataLabel::setShowPercentage(" + showPercentage + ")");
    }
    public boolean isShowPercentage(){
        return (Boolean) invoke(this, "isShowPercentageImpl", null, null);
    }
    public boolean isShowPercentageImpl(){
        writeLog("DataLabel::isShowPercentage");
        return false;
    }
    public void setShowSeriesName(boolean showSeriesName){
        invoke(this, "setShowSeriesNameImpl", new Class[]{boolean.class}, new Object[]{showSeriesName});
    }
    public void setShowSeriesNameImpl(boolean showSeriesName){
        // The series-name flag is only logged.
        writeLog("DataLabel::setShowSeriesName(" + showSeriesName + ")");
    }
    public boolean isShowSeriesName(){
        return (Boolean) invoke(this, "isShowSeriesNameImpl", null, null);
    }
    public boolean isShowSeriesNameImpl(){
        writeLog("DataLabel::isShowSeriesName");
        return false;
    }
    public void setShowValue(boolean showValue){
        invoke(this, "setShowValueImpl", new Class[]{boolean.class}, new Object[]{showValue});
    }
    public void setShowValueImpl(boolean showValue){
        writeLog("DataLabel::setShowValue(" + showValue + ")");
    }
    public boolean isShowValue(){
        return (Boolean) invoke(this, "isShowValueImpl", null, null);
    }
    public boolean isShowValueImpl(){
        writeLog("DataLabel::isShowValue");
        return false;
    }
    public String getText(){
        return (String) invoke(this, "getTextImpl", null, null);
    }
    public String getTextImpl(){
        writeLog("DataLabel::getText");
        // Returns null, and setText only logs.
        return null;
    }
    public void setText(String text){
        invoke(this, "setTextImpl", new Class[]{String.class}, new Object[]{text});
    }
    public void setTextImpl(String text){
        writeLog("DataLabel::setText(" + text + ")");
    }
    public double getTop(){
        return (Double) invoke(this, "getTopImpl", null, null);
    }
    public double getTopImpl(){
        writeLog("DataLabel::getTop");
        // Like getLeft, this reports 0.
        return 0;
    }
    public void setTop(double top){
        invoke(this, "setTopImpl", new Class[]{double.class}, new Object[]{top});
    }
    public void setTopImpl(double top){
        writeLog("DataLabel::setTop(" + top + ")");
    }
    public int getType(){
        return (Integer) invoke(this, "getTypeImpl", null, null);
    }
    public int getTypeImpl(){
        writeLog("DataLabel::getType");
        // Type is fixed at 0 here, and setType only logs.
        return 0;
    }
    public void setType(int type){
        invoke(this, "setTypeImpl", new Class[]{int.class}, new Object[]{type});
    }
    public void setTypeImpl(int type){
        writeLog("DataLabel::setType(" + type + ")");
    }
    public Object getVerticalAlignment(){
        return invoke(this, "getVerticalAlignmentImpl", null, null);
    }
    public Object getVerticalAlignmentImpl(){
        writeLog("DataLabel::getVerticalAlignment");
        LabelAlignment verticalAlignment = ((PanelStyleSet)mDataLabels).getAlignment((Integer)index);
        // The int alignment is boxed on return, so callers receive an Integer.
        int alignType = verticalAlignment.getVerticalAlignment();
        return alignType;
    }
    public void setVerticalAlignment(Object verticalAlignment){
        invoke(this, "setVerticalAlignmentImpl", new Class[]{Object.class}, new Object[]{verticalAlignment});
    }
    public void setVerticalAlignmentImpl(Object verticalAlignment){
        writeLog("DataLabel::setVerticalAlignment(" + verticalAlignment + ")");
        LabelAlignment verticalAlign = ((PanelStyleSet)mDataLabels).getAlignment((Integer)index);
        // Follows the same rule as the horizontal setter: a non-Number is ignored without being
        // applied, and a Number is truncated and then written back for this index.
        if(verticalAlignment instanceof Number){
            verticalAlign.setVerticalAlignment(((Number)verticalAlignment).intValue());
            ((PanelStyleSet)mDataLabels).applyAlignment((Integer) index, null, null, false, null, verticalAlign);
        }
    }

}
