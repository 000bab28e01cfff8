/*
 * Builds a panel of eight spinners (scale width and height, X and Y offset, crop width, height,
 * left and top) and keeps the offsets linked to crop edits. Change, focus-loss and caret events on
 * the crop spinners store the newest value in a last* field. updateLinkedValues then moves the X
 * or Y offset by the difference from the matching cached* baseline and advances that baseline,
 * while crop width and height changes are also passed to the owner's sizePanel. Rounding, limits,
 * unit suffix and increments all depend on unitIndex, which setUnitIndex sets; isModified compares
 * every spinner with its baseline, and release tears the spinners down.
 */
package app.align;

import game.commonkit.DlgUtility;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import app.doc.util.EditEvent;
import app.doc.util.TextEditor;

import app.graphics.common.PointSizes;

import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import app.api.edit.listener.CellEditorInterface;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 缩放和裁剪控件面板
 */
public class CropPanel  extends EPanel  implements ChangeListener, KeyListener, CellEditorInterface, FocusListener {
    /**
     * Set by casting the dialog given to the constructor, so any other EDialog type throws
     * ClassCastException there; used for its sizePanel and as the last argument when each spinner
     * is added.
     */
    private ShapeStyleDialog owner;
    /**
     * -1 means no unit chosen yet. Values 0 to 4 select a named unit with two-decimal rounding;
     * any other value rounds to whole numbers and sets every spinner's increment to 1.
     */
    private int unitIndex = -1; // 当前使用的单位序号

    /**
     * Only the value 2 lets applyCropLeft and applyCropTop write their spinners; other values make
     * those two calls do nothing.
     */
    private int panelType;   // 面板类型

    // 位置控件
    private ESpinner positionX;
    private ESpinner sizeWidth;
    private ESpinner sizeHeight;
    private ESpinner positionY;

    //对应每个控件的old值
    private float cachedSizeWidth, cachedSizeHeight;
    private float cachedPositionX, cachedPositionY;


    /**
     * Created top to bottom in this order by buildLayout; every other method assumes they exist,
     * so none may be called before construction finishes or after release.
     */
    private ESpinner scaleWidth, scaleHeight, offsetX, offsetY, cropWidth,
            cropHeight, cropLeft, cropTop;

    //对应每个控件的old值
    private float cachedScaleWidth, cachedScaleHeight;
    private float cachedOffsetX, cachedOffsetY;
    private float cachedCropWidth, cachedCropHeight;
    private float cachedCropLeft, cachedCropTop;


    /**
     * Written only through the public setters and read only by isOffsetZero; no spinner shows
     * these values.
     */
    private float borderLeft, borderTop, borderRight, borderBottom;
    /**
     * The newest crop values seen from events, held apart from the cached baselines so that
     * updateLinkedValues can take the difference between the two.
     */
    private float lastCropWidth;
    private float lastCropHeight;
    private float lastCropLeft;
    private float lastCropTop;


    /**
     * 构造
     *
     * @param dialog: 所属对话框
     * @param c:      面板类型
     */
    public CropPanel(EDialog dialog, int c ) {
        // The cast runs before initialize, so the owner is already set when buildLayout passes it
        // to each spinner.
        owner = (ShapeStyleDialog) dialog;
        panelType = c;
        initialize();
    }

    /**
     * 初始化封装
     */
    private void initialize() {
        // Layout must come first, because it creates the spinners that every later step and every
        // listener callback reads.
        buildLayout();
        initState();
        initEvents();
    }

    /**
     * 布局初始化
     */
    private void buildLayout() {
        // With a null layout, each component sits at the absolute coordinates given to added(...),
        // so moving a row means changing the posY arithmetic below.
        setLayout(null);
        // posX places only the heading label and the two titles; all spinners use spinnerX
        // instead.
        int posX = LayoutMetrics.leftMargin, posY = LayoutMetrics.verticalGap;
        //裁剪的标签界面元素
        ELabel centerElabel = new ELabel("\u88c1\u526a");
        centerElabel.setFont(SpinnerUtil.getTitleFont(UIConstants.OS));
        centerElabel.added(this, posX, posY);

        //图片位置标题界面元素
        posY += LayoutMetrics.verticalGap + LayoutMetrics.labelHeight;
        final ETitle title_1 = new ETitle("\u56fe\u7247\u4f4d\u7f6e", ComboSizes.comboInnerWidth);
        title_1.added(this, posX, posY);

        //第一行
        //缩放宽度
        posY = ChartLayoutMetrics.ControlMetrics.topInset + ChartLayoutMetrics.ControlMetrics.rowStep;
        // All eight spinners get the same constructor arguments and register this panel as change
        // listener and editor key listener; setUnitIndex later replaces their limits and unit
        // string.
        scaleWidth = new ESpinner((double) 0, (double) 0.1,
                ChartLayoutMetrics.ControlMetrics.spinnerWidth, 2, "",
                this);
        scaleWidth.enableCheck();
        scaleWidth.enableBlank();
        scaleWidth.addChangeListener(this);
        scaleWidth.getEditor().addKeyListener(this);
        scaleWidth.added(this,
                ChartLayoutMetrics.ControlMetrics.spinnerX,
                posY,
                new ELabel(
                		"\u7f29\u653e\u5bbd\u5ea6(W)",
                		'W'),
                ChartLayoutMetrics.ControlMetrics.labelWidth, owner);

        //第二行
        posY += ChartLayoutMetrics.ControlMetrics.rowStep;
        scaleHeight = new ESpinner((double) 0,
                (double) 0.1,
                ChartLayoutMetrics.ControlMetrics.spinnerWidth,
                2,
                "",
                this);
        scaleHeight.enableCheck();
        scaleHeight.enableBlank();
        scaleHeight.addChangeListener(this);
        scaleHeight.getEditor().addKeyListener(this);
        scaleHeight.added(this,
                ChartLayoutMetrics.ControlMetrics.spinnerX,
                posY,
                new ELabel("\u7f29\u653e\u9ad8\u5ea6(H)",
                		'H'),
                ChartLayoutMetrics.ControlMetrics.labelWidth,
                owner);

        //第三行
        //偏移量X
        posY += ChartLayoutMetrics.ControlMetrics.rowStep;
        offsetX = new ESpinner((double) 0,
                (double) 0.1,
                ChartLayoutMetrics.ControlMetrics.spinnerWidth,
                2,
                "",
                this);
        offsetX.enableCheck();
        offsetX.enableBlank();
        offsetX.addChangeListener(this);
        offsetX.getEditor().addKeyListener(this);
        offsetX.added(this,
                ChartLayoutMetrics.ControlMetrics.spinnerX,
                posY,
                new ELabel("\u504f\u79fb\u91cf X(X):",
                		'X'),
                ChartLayoutMetrics.ControlMetrics.labelWidth,
                owner);

        //第四行
        //偏移量Y
        posY += ChartLayoutMetrics.ControlMetrics.rowStep;
        offsetY = new ESpinner((double) 0, (double) 0.1,
                ChartLayoutMetrics.ControlMetrics.spinnerWidth, 2,
                "", this);
        offsetY.enableCheck();
        offsetY.enableBlank();
        offsetY.addChangeListener(this);
        offsetY.getEditor().addKeyListener(this);
        offsetY.added(
                this,
                ChartLayoutMetrics.ControlMetrics.spinnerX,
                posY,
                new ELabel(
                		"\u504f\u79fb\u91cf Y(Y):",
                		'Y'),
                ChartLayoutMetrics.ControlMetrics.labelWidth,
                owner);

        //裁剪尺寸标签界面元素
        posY += LayoutMetrics.rowHeight + LayoutMetrics.verticalGap;
        final ETitle title_2 = new ETitle(
        		"\u88c1\u526a\u4f4d\u7f6e",
                ComboSizes.comboInnerWidth);
        title_2.added(this, posX, posY);

        //裁剪尺寸第一行
        //裁剪宽度
        posY += LayoutMetrics.labelHeight + LayoutMetrics.verticalGap;
        cropWidth = new ESpinner((double) 0,
                (double) 0.1,
                ChartLayoutMetrics.ControlMetrics.spinnerWidth,
                2,
                "",
                this);
        cropWidth.enableCheck();
        cropWidth.enableBlank();
        cropWidth.addChangeListener(this);
        cropWidth.getEditor().addKeyListener(this);
        // Only the four crop spinners add edit and focus listeners to their editors, so only they
        // reach caretUpdate, and focusLost calls come only from their editors.
        cropWidth.getEditor().addEditListener(this);
        cropWidth.getEditor().addFocusListener(this);
        cropWidth.added(this,
                ChartLayoutMetrics.ControlMetrics.spinnerX,
                posY,
                new ELabel(
                		"\u5bbd\u5ea6(I):", 
                		'I'),
                ChartLayoutMetrics.ControlMetrics.labelWidth,
                owner);

        //裁剪尺寸第二行
        //裁剪高度
        posY += ChartLayoutMetrics.ControlMetrics.rowStep;
        cropHeight = new ESpinner((double) 0,
                (double) 0.1,
                ChartLayoutMetrics.ControlMetrics.spinnerWidth,
                2,
                "",
                this);
        cropHeight.enableCheck();
        cropHeight.enableBlank();
        cropHeight.addChangeListener(this);
        cropHeight.getEditor().addKeyListener(this);
        cropHeight.getEditor().addEditListener(this);
        cropHeight.getEditor().addFocusListener(this);
        cropHeight.added(this,
                ChartLayoutMetrics.ControlMetrics.spinnerX,
                posY,
                new ELabel(
                		"\u9ad8\u5ea6(G):", 
                		'G'),
                ChartLayoutMetrics.ControlMetrics.labelWidth,
                owner);

        //裁剪尺寸第三行
        //Left
        posY += ChartLayoutMetrics.ControlMetrics.rowStep;
        cropLeft = new ESpinner((double) 0,
                (double) 0.1,
                ChartLayoutMetrics.ControlMetrics.spinnerWidth,
                2,
                "",
                this);
        cropLeft.enableCheck();
        cropLeft.enableBlank();
        cropLeft.addChangeListener(this);
        cropLeft.getEditor().addKeyListener(this);
        cropLeft.getEditor().addEditListener(this);
        cropLeft.getEditor().addFocusListener(this);
        cropLeft.added(this,
                ChartLayoutMetrics.ControlMetrics.spinnerX,
                posY,
                new ELabel(
                		"\u5de6\u8fb9\u8ddd(L)",
                		'L'),
                ChartLayoutMetrics.ControlMetrics.labelWidth,
                owner);

        //裁剪尺寸第四行
        //Top
        posY += ChartLayoutMetrics.ControlMetrics.rowStep;
        cropTop = new ESpinner((double) 0,
                (double) 0.1,
                ChartLayoutMetrics.ControlMetrics.spinnerWidth,
                2,
                "",
                this);
        cropTop.enableCheck();
        cropTop.enableBlank();
        cropTop.addChangeListener(this);
        cropTop.getEditor().addKeyListener(this);
        cropTop.getEditor().addEditListener(this);
        cropTop.getEditor().addFocusListener(this);
        cropTop.added(this,
        		ChartLayoutMetrics.ControlMetrics.spinnerX,
                posY,
                new ELabel(
                		"\u4e0a\u8fb9\u8ddd(T)",
                		'T'),
                ChartLayoutMetrics.ControlMetrics.labelWidth, owner);

        // The panel's size is fixed here and does not depend on where the last row ended.
        setSize(ComboSizes.comboDropWidth, ComboSizes.comboListWidth);
    }

    /**
     * 状态初始化
     */
    private void initState() {

    }

    /**
     * 事件初始化
     */
    private void initEvents() {

    }

    /**
     * 按当前单位的精度设置控件的值
     */
    private void applySpinnerValue(ESpinner spinner, float value){
        // Units 0 to 4 round to two decimals, so 12.346 becomes 1234.6, rounds to 1235 and gives
        // 12.35; any other unit, including -1, rounds to a whole number, so 12.6 becomes 13. No
        // unit conversion is done, unlike roundToUnit.
        if( unitIndex >= 0 && unitIndex <= 4 )
            spinner.setValue((double) (Math.round(value*100f)/100f));
        else
            spinner.setValue((double) (Math.round(value)));
    }

    /**
     * Records the edited value for the spinner that fired, then runs updateLinkedValues with the
     * spinner itself as the source.
     */
    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();

        // Scale and offset edits only move their own baseline; updateLinkedValues has no branch
        // for them, so nothing else changes.
        if (source == scaleWidth) {
            cachedScaleWidth = (float) scaleWidth.getValue();
        } else if (source == scaleHeight) {
            cachedScaleHeight = (float) scaleHeight.getValue();
        } else if (source == offsetX) {
            cachedOffsetX = (float) offsetX.getValue();
        } else if (source == offsetY) {
            cachedOffsetY = (float) offsetY.getValue();
        }else if (source == cropWidth) {
            // sizePanel receives the unit-converted value from SpinnerUtil, while lastCropWidth
            // keeps the raw spinner value that the offset delta is computed from.
            owner.sizePanel.setWidthValue( SpinnerUtil.getSpinnerValue(cropWidth,  unitIndex));
            lastCropWidth = (float) cropWidth.getValue();
        } else if (source == cropHeight) {
            owner.sizePanel.setHeightValue( SpinnerUtil.getSpinnerValue(cropHeight, unitIndex));
            lastCropHeight = (float) cropHeight.getValue();
        } else if (source == cropLeft) {
            // Left and top edits update only the last value; the offset change and baseline move
            // happen in updateLinkedValues.
            lastCropLeft = (float) cropLeft.getValue();
        } else if (source == cropTop) {
            lastCropTop = (float) cropTop.getValue();
        }

        //对关联属性进行设置
        updateLinkedValues(source);
    }

    public void focusGained(FocusEvent e) {
    }


    /**
     * Mirrors stateChanged but matches on editors, whose events arrive here. When a change event
     * has already moved a crop baseline, the crop difference is zero and the offset is recomputed
     * from its own baseline alone.
     */
    public void focusLost(FocusEvent e) {
        Object source = e.getSource();

        if (source == scaleWidth.getEditor()) {
            cachedScaleWidth = (float) scaleWidth.getValue();
        } else if (source == scaleHeight.getEditor()) {
            cachedScaleHeight = (float) scaleHeight.getValue();
        } else if (source == offsetX.getEditor()) {
            cachedOffsetX = (float) offsetX.getValue();
        } else if (source == offsetY.getEditor()) {
            cachedOffsetY = (float) offsetY.getValue();
        } else if (source == cropWidth.getEditor()) {
            owner.sizePanel.setWidthValue( SpinnerUtil.getSpinnerValue(cropWidth,  unitIndex));
            lastCropWidth = (float) cropWidth.getValue();
        } else if (source == cropHeight.getEditor()) {
            owner.sizePanel.setHeightValue( SpinnerUtil.getSpinnerValue(cropHeight, unitIndex));
            lastCropHeight = (float) cropHeight.getValue();
        } else if (source == cropLeft.getEditor()) {
            lastCropLeft = (float) cropLeft.getValue();
        } else if (source == cropTop.getEditor()) {
            lastCropTop = (float) cropTop.getValue();
        }
        
        //对关联属性进行设置
        updateLinkedValues(source);
    }


    public void keyTyped(KeyEvent e) {
    }


    public void keyPressed(KeyEvent e) {
    }


    public void keyReleased(KeyEvent e) {
    }


    /**
     * Only refreshes the last crop value and does not change the offset or the baseline, so the
     * difference builds up until the next change or focus-loss event applies it.
     */
    @Override
    public void caretUpdate(EditEvent e) {
        Object source = e.getSource();
        //裁剪的点
        if (source == cropWidth.getEditor()) {
            lastCropWidth = (float) cropWidth.getValue();
        } else if (source == cropHeight.getEditor()) {
            lastCropHeight = (float) cropHeight.getValue();
        } else if (source == cropLeft.getEditor()) {
            lastCropLeft = (float) cropLeft.getValue();
        } else if (source == cropTop.getEditor()) {
            lastCropTop = (float) cropTop.getValue();
        }
    }


    /**
     * 对关联的属性进行更新
     * @param source 触发事件的控件
     */
    private void updateLinkedValues(Object source) {
        // Width and height changes move the offset by half the difference, which keeps the crop
        // centred; left and top changes move it by the full difference. For example, offset 10,
        // baseline width 50 and new width 60 give 10 - 10/2 = 5; offset 10, baseline left 2 and
        // new left 5 give 10 - 3 = 7. The value is scaled by 100, converted with fromUnit,
        // rounded, then divided by 100 to keep two decimals.
        if (source == cropWidth || source == cropWidth.getEditor()) {
            //依据裁剪宽度的变化关联计算偏移量X
            setOffsetX(Math.round(DlgUtility
            		.fromUnit(
            				(cachedOffsetX - (lastCropWidth - cachedCropWidth)
                                    / 2) * 100,
                            unitIndex)) / 100f);
            // The baseline moves only after the offset has been computed from it; moving it first
            // would make the difference zero. setOffsetX has already refreshed the offset
            // baseline.
            cachedCropWidth = (float) cropWidth.getValue();
        } else if (source == cropHeight || source == cropHeight.getEditor()) {
            //依据裁剪高度的变化关联计算偏移量Y
            setOffsetY(Math.round(DlgUtility
            		.fromUnit(
            				(cachedOffsetY - (lastCropHeight - cachedCropHeight)
                                    / 2) * 100,
                            unitIndex)) / 100f);
            cachedCropHeight = (float) cropHeight.getValue();
        } else if (source == cropLeft || source == cropLeft.getEditor()) {
            //依据左边距的变化关联计算偏移量X
            setOffsetX(Math.round(DlgUtility.fromUnit(
            		(cachedOffsetX - (lastCropLeft - cachedCropLeft)) * 100, 
            		unitIndex)) / 100f);
            cachedCropLeft = (float) cropLeft.getValue();
        } else if (source == cropTop || source == cropTop.getEditor()) {
            //依据上边距的变化关联计算偏移量Y
            setOffsetY(Math.round(DlgUtility.fromUnit(
            		(cachedOffsetY - (lastCropTop - cachedCropTop)) * 100, 
            		unitIndex)) / 100f);
            cachedCropTop = (float) cropTop.getValue();
        }
    }

    public void setUnitIndex(int unit){
    	// A repeated unit returns early, so limits and unit strings are not applied again; release
    	// resets to -1 so the next real unit is not skipped.
    	if( unit == unitIndex )
    		return;
    	
    	this.unitIndex = unit;

        // The maximum length is scaled by 100, converted to a display limit, then divided by 100,
        // which keeps two decimals of the limit.
        float max_tmp = DlgUtility.toDisplayLimit(unitIndex,
                (float) PointSizes.maxLength * 100, false)/100f;
        // Offsets and crop edges accept values from -max to max; scale and crop sizes accept 0 to
        // max.
        float min_tmp = -max_tmp;

        String unitStr = "";
        if (unitIndex >= 0 && unitIndex <= 4) {
            unitStr = DlgUtility.getUnitName(unitIndex);
        } else {
            unitStr = DlgUtility.getDefaultUnitString();
            // Increments change only in this branch; choosing a unit from 0 to 4 leaves the
            // increments as they were.
            scaleWidth.setIncrement((double) 1);
            scaleHeight.setIncrement((double) 1);
            offsetX.setIncrement((double) 1);
            offsetY.setIncrement((double) 1);
            cropWidth.setIncrement((double) 1);
            cropHeight.setIncrement((double) 1);
            cropLeft.setIncrement((double) 1);
            cropTop.setIncrement((double) 1);
        }
        scaleWidth.setLimit((double) 0, (double) max_tmp, true, false,
                (double) 0.0);
        scaleHeight.setLimit((double) 0, (double) max_tmp, true, false,
                (double) 0.0);
        offsetX.setLimit((double) min_tmp, (double) max_tmp, true, false,
                (double) 0.0);
        offsetY.setLimit((double) min_tmp, (double) max_tmp, true, false,
                (double) 0.0);
        cropWidth.setLimit((double) 0, (double) max_tmp, true, false,
                (double) 0.0);
        cropHeight.setLimit((double) 0, (double) max_tmp, true, false,
                (double) 0.0);
        cropLeft.setLimit((double) min_tmp, (double) max_tmp, true, false,
                (double) 0.0);
        cropTop.setLimit((double) min_tmp, (double) max_tmp, true, false,
                (double) 0.0);

        scaleWidth.setUnitString(unitStr);
        scaleHeight.setUnitString(unitStr);
        offsetX.setUnitString(unitStr);
        offsetY.setUnitString(unitStr);
        cropWidth.setUnitString(unitStr);
        cropHeight.setUnitString(unitStr);
        cropLeft.setUnitString(unitStr);
        cropTop.setUnitString(unitStr);
    }

    protected float getPositionX() {
        // Reads through SpinnerUtil with the current unit, as every getter in this panel does.
        return SpinnerUtil.getSpinnerValue(positionX,  unitIndex);
    }

    protected void setPositionX(float value) {
        SpinnerUtil.setSpinnerValue( positionX,  value ,  unitIndex);
        // Adds the spinner's value to the shared positionSum on each call instead of replacing it,
        // so repeated calls keep summing.
        owner.sizePanel.positionSum  += (float) positionX.getValue();
        cachedPositionX = (float) positionX.getValue();
    }

    protected float getPositionY() {
        return SpinnerUtil.getSpinnerValue(positionY,  unitIndex);
    }

    protected void setPositionY(float value) {
        SpinnerUtil.setSpinnerValue( positionY,  value ,  unitIndex);
        owner.sizePanel.positionSum  += (float) positionY.getValue();
        cachedPositionY = (float) positionY.getValue();
    }

    protected float getSizeWidth() {
        return SpinnerUtil.getSpinnerValue(sizeWidth,  unitIndex);
    }

    protected void setSizeWidth(float value) {
        SpinnerUtil.setSpinnerValue( sizeWidth,  value ,  unitIndex);
        // Like the position setters, this adds to the shared sizeSum on each call.
        owner.sizePanel.sizeSum  += (float) sizeWidth.getValue();
        cachedSizeWidth = (float) sizeWidth.getValue();
    }

    protected float getSizeHeight() {
        return SpinnerUtil.getSpinnerValue(sizeHeight,  unitIndex);
    }

    protected void setSizeHeight(float value) {
        SpinnerUtil.setSpinnerValue( sizeHeight,  value ,  unitIndex);
        owner.sizePanel.sizeSum  += (float) sizeHeight.getValue();
        cachedSizeHeight = (float) sizeHeight.getValue();
    }

    protected float getScaleWidth() {
        return SpinnerUtil.getSpinnerValue(scaleWidth,  unitIndex);
    }

    protected void setScaleWidth(float value) {
        SpinnerUtil.setSpinnerValue( scaleWidth,  value ,  unitIndex);
        // The baseline is read back from the spinner after writing, so isModified reports no
        // change for this spinner until the next edit.
        cachedScaleWidth = (float) scaleWidth.getValue();
    }

    protected float getScaleHeight() {
        return SpinnerUtil.getSpinnerValue(scaleHeight,  unitIndex);
    }

    protected void setScaleHeight(float value) {
        SpinnerUtil.setSpinnerValue( scaleHeight,  value ,  unitIndex);
        cachedScaleHeight = (float) scaleHeight.getValue();
    }

    protected float getOffsetX() {
        return SpinnerUtil.getSpinnerValue(offsetX,  unitIndex);
    }

    protected void setOffsetX(float value) {
        SpinnerUtil.setSpinnerValue( offsetX,  value ,  unitIndex);
        cachedOffsetX = (float) offsetX.getValue();
    }

    protected float getOffsetY() {
        return SpinnerUtil.getSpinnerValue(offsetY,  unitIndex);
    }

    protected void setOffsetY(float value) {
        SpinnerUtil.setSpinnerValue( offsetY,  value ,  unitIndex);
        cachedOffsetY = (float) offsetY.getValue();
    }

    protected float getCropWidth() {
        return SpinnerUtil.getSpinnerValue(cropWidth,  unitIndex);
    }

    protected void setCropWidth(float value) {
        // The crop baseline is set before the spinner, from the argument converted by roundToUnit,
        // and not read back from the spinner afterwards.
        cachedCropWidth = roundToUnit(value, unitIndex);
        SpinnerUtil.setSpinnerValue( cropWidth,  value ,  unitIndex);
    }

    protected float getCropHeight() {
        return SpinnerUtil.getSpinnerValue(cropHeight,  unitIndex);
    }

    protected void setCropHeight(float value) {
        cachedCropHeight = roundToUnit(value, unitIndex);
        SpinnerUtil.setSpinnerValue( cropHeight,  value ,  unitIndex);
    }

    protected float getCropLeft() {
        return SpinnerUtil.getSpinnerValue(cropLeft,  unitIndex);
    }

    protected void setCropLeft(float value) {
        cachedCropLeft = roundToUnit(value, unitIndex);
        SpinnerUtil.setSpinnerValue( cropLeft,  value ,  unitIndex);
    }

    protected float getCropTop() {
        return SpinnerUtil.getSpinnerValue(cropTop,  unitIndex);
    }

    protected void setCropTop(float value) {
        cachedCropTop = roundToUnit(value, unitIndex);
        SpinnerUtil.setSpinnerValue( cropTop,  value ,  unitIndex);
    }

    /**
     * Writes the display value with applySpinnerValue without setting any baseline directly; when
     * panelType is not 2 the call is ignored.
     */
    protected void applyCropLeft(float value){
        if( panelType == 2 )
            applySpinnerValue(cropLeft, value);
    }

    protected void applyCropTop(float value){
        if( panelType == 2 )
            applySpinnerValue(cropTop, value);
    }

    /**
     * Unlike the left and top variants, width, height and scale writes take place for every panel
     * type.
     */
    protected void applyCropWidth(float value){
        applySpinnerValue(cropWidth, value);
    }

    protected void applyCropHeight(float value){
        applySpinnerValue(cropHeight, value);
    }

    protected void applyScaleWidth(float value){
        applySpinnerValue(scaleWidth, value);
    }

    protected void applyScaleHeight(float value){
        applySpinnerValue(scaleHeight, value);
    }

    /**
     * When all four border fields are zero, the scale takes the crop width's raw value. Otherwise
     * the current scale is multiplied by value, so a scale of 2 and a value of 1.5 give 3.
     */
    protected void scaleWidthProportionally(float value){
        if( isOffsetZero() )
            applySpinnerValue(this.scaleWidth, (float)cropWidth.getValue());
        else{
            scaleWidth.getValue();
            SpinnerUtil.setSpinnerValue(this.scaleWidth,
                    SpinnerUtil.getSpinnerValue(this.scaleWidth,  this.unitIndex) * value * 100f/100f,
                    this.unitIndex);
        }
    }

    protected void scaleHeightProportionally(float value){
        if( isOffsetZero() )
            applySpinnerValue(this.scaleHeight, (float)cropHeight.getValue());
        else{
            SpinnerUtil.setSpinnerValue(this.scaleHeight,
                    SpinnerUtil.getSpinnerValue(this.scaleHeight,  this.unitIndex) * value * 100f/100f,
                    this.unitIndex);
        }
    }

    /**
     * True only when all four border fields are exactly 0f; any non-zero border, however small,
     * returns false.
     */
    private boolean isOffsetZero(){
        if(getBorderLeft() == 0f &&
           getBorderTop() == 0f &&
           getBorderRight() == 0f &&
           getBorderBottom() == 0f )
            return true;
        else
            return false;
    }

    public float getBorderLeft() {
        return borderLeft;
    }

    public void setBorderLeft(float borderLeft) {
        this.borderLeft = borderLeft;
    }

    public float getBorderTop() {
        return borderTop;
    }

    public void setBorderTop(float borderTop) {
        this.borderTop = borderTop;
    }

    public float getBorderRight() {
        return borderRight;
    }

    public void setBorderRight(float borderRight) {
        this.borderRight = borderRight;
    }

    public float getBorderBottom() {
        return borderBottom;
    }

    public void setBorderBottom(float borderBottom) {
        this.borderBottom = borderBottom;
    }

    /**
     * 将数值换算为当前单位并按单位精度取整，-1 视为 0
     */
    private float roundToUnit(float v, final int unitIndex) {
        // -1 is returned as 0, before any conversion or rounding takes place.
        if (v == -1f)
            return 0f;
        // Units 0 to 4 are converted with toDisplayUnit at 100 times the value, rounded and
        // divided by 100; other units round the unconverted value to a whole number, so 3.6
        // becomes 4.
        if (unitIndex >= 0 && unitIndex <= 4) {
            v = Math.round(DlgUtility.toDisplayUnit(v * 100, unitIndex)) / 100f;
        } else {
            v = Math.round(v);
        }
        return v;
    }


    /**
     * Enable/disable all controls
     */
    protected void setAllEnabled( boolean bEnabled ){
        // Covers all eight spinners, which matches setAllLocked with the flag inverted.
        scaleWidth.setEnabled( bEnabled );
        scaleHeight.setEnabled( bEnabled );
        offsetX.setEnabled( bEnabled );
        offsetY.setEnabled( bEnabled );
        cropWidth.setEnabled( bEnabled );
        cropHeight.setEnabled( bEnabled );
        cropLeft.setEnabled( bEnabled );
        cropTop.setEnabled( bEnabled );
    }



    /**
     * 判断SizeWidth是否是空白值
     * @return sizeWidth是空白值，返回true；反之，返回false
     */
    protected boolean isSizeWidthBlank(){
        // The text is trimmed, so an editor that holds only spaces counts as blank.
        String value = sizeWidth.getEditor().getText().trim();
        return value.equals("") ? true : false;
    }

    /**
     * 判断SizeHeight是否是空白值
     * @return sizeHeight是空白值，返回true；反之，返回false
     */
    protected boolean isSizeHeightBlank(){
        String value = sizeHeight.getEditor().getText().trim();
        return value.equals("") ? true : false;
    }


    /**
     * true disables every spinner and false enables them all; setAllEditable calls this with its
     * flag negated.
     */
    private void setAllLocked(boolean blocked){
        scaleWidth.setEnabled(!blocked);
        scaleHeight.setEnabled(!blocked);
        offsetX.setEnabled(!blocked);
        offsetY.setEnabled(!blocked);
        cropWidth.setEnabled(!blocked);
        cropHeight.setEnabled(!blocked);
        cropLeft.setEnabled(!blocked);
        cropTop.setEnabled(!blocked);
    }

    public void setCropEdgesEnabled(boolean enabled){
        // The flag is negated here, so passing true disables the left and top spinners and false
        // enables them.
        cropLeft.setEnabled(!enabled);
        cropTop.setEnabled(!enabled);
    }

    /**
     * The owner reference is dropped first. Each spinner is null-checked and then nulled, so a
     * second call passes over the spinners, but any other method called after release throws on a
     * null spinner.
     */
    protected void release(){
        owner = null;

        if( scaleWidth != null ){
            scaleWidth.removeAll();
            scaleWidth.clearReference();
        }
        scaleWidth = null;

        if( scaleHeight != null ){
            scaleHeight.removeAll();
            scaleHeight.clearReference();
        }
        scaleHeight = null;

        if( offsetX != null ){
            offsetX.removeAll();
            offsetX.clearReference();
        }
        offsetX = null;

        if( offsetY != null ){
            offsetY.removeAll();
            offsetY.clearReference();
        }
        offsetY = null;

        if( cropWidth != null ){
            // The crop spinners remove the change, key, edit and focus listeners that buildLayout
            // added before clearing; the scale and offset spinners go straight to removeAll and
            // clearReference.
            cropWidth.removeChangeListener(this);
            cropWidth.getEditor().removeKeyListener(this);
            cropWidth.getEditor().removeEditListener(this);
            cropWidth.getEditor().removeFocusListener(this);

            cropWidth.removeAll();
            cropWidth.clearReference();
        }
        cropWidth = null;

        if( cropHeight != null ){
            cropHeight.removeChangeListener(this);
            cropHeight.getEditor().removeKeyListener(this);
            cropHeight.getEditor().removeEditListener(this);
            cropHeight.getEditor().removeFocusListener(this);

            cropHeight.removeAll();
            cropHeight.clearReference();
        }
        cropHeight = null;

        if( cropTop != null ){
            cropTop.removeChangeListener(this);
            cropTop.getEditor().removeKeyListener(this);
            cropTop.getEditor().removeEditListener(this);
            cropTop.getEditor().removeFocusListener(this);

            cropTop.removeAll();
            cropTop.clearReference();
        }
        cropTop = null;

        if( cropLeft != null ){
            cropLeft.removeChangeListener(this);
            cropLeft.getEditor().removeKeyListener(this);
            cropLeft.getEditor().removeEditListener(this);
            cropLeft.getEditor().removeFocusListener(this);

            cropLeft.removeAll();
            cropLeft.clearReference();
        }
        cropLeft = null;

        // Restoring -1 makes the next setUnitIndex call apply its limits and unit strings even if
        // the unit is the same as before.
        unitIndex = -1;

    }


    public void setAllEditable(boolean enable){
        setAllLocked(!enable);
    }

    /**
     * 判断面板上的属性是否修改了
     */
    protected boolean isModified(){
        // Exact float comparisons, checked in field order, returning at the first spinner whose
        // value differs from its baseline; the crop baselines come from roundToUnit, so they can
        // differ from the raw spinner value.
        if(cachedScaleWidth != (float)scaleWidth.getValue())
            return true;
        if(cachedScaleHeight != (float)scaleHeight.getValue())
            return true;
        if(cachedOffsetX != (float) offsetX.getValue())
            return true;
        if(cachedOffsetY != (float) offsetY.getValue())
            return true;
        if(cachedCropWidth != (float) cropWidth.getValue())
            return true;
        if(cachedCropHeight != (float) cropHeight.getValue())
            return true;
        if(cachedCropLeft != (float) cropLeft.getValue())
            return true;
        if( cachedCropTop != (float) cropTop.getValue())
            return true;
        return false;
    }
}
