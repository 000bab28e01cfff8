/*
 * Builds the crop and image-control page of a shape style dialog: four crop-margin spinners, a
 * colour preset combo, paired scroll bars and spinners for brightness and contrast, and reset and
 * compress buttons. The panel listens to its own controls. Moving a bar copies its value into the
 * spinner, and editing a spinner copies the value back into the bar. Each such change reruns
 * syncColorPreset, which keeps the combo in step with the 50/50 and 85/15 bar pairs. The owning
 * dialog pushes values in through the setters and reads them back through the getters; margin
 * setters also add into the dialog's size panel offsets, and release has to be the last call.
 */
package app.align;

import emo.dialog.texture.ScrollBarUI2;
import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import app.graphics.common.PointSizes;
import app.resource.text.picture.PictureText;
import ui.LayoutMetrics;
import ui.graphics.CropPanelMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CropImagePanel extends JPanel implements ChangeListener, ActionListener, AdjustmentListener{
    /**
     * Set by casting the constructor's dialog, so the panel works only inside a ShapeStyleDialog,
     * which supplies the size panel, the selected objects and the style data.
     */
    private ShapeStyleDialog chartDialog;
    private AppContext2 host;

	private EComboBox colorCombo;
	private ESpinner contrastSpinner, brightnessSpinner;
	private JScrollBar contrastBar, brightnessBar;
	private JSlider contrastSlider, brightnessSlider;
	private ELabel contrastLabel, brightnessLabel;
	private EButton compressButton,resetButton;

    /**
     * Unit index for the margin spinners. It starts at -1, so the first setPresetIndex call with
     * any other index applies limits and units, while a first call with -1 does nothing.
     */
    private int presetIndex = -1;

    private ESpinner leftSpinner, rightSpinner, topSpinner, bottomSpinner;
    public CropImagePanel(AppContext2 host, EDialog dlg){
        super();
        this.host = host;

        setLayout(null);
        int panelWidth;
        int posY;
        chartDialog = (ShapeStyleDialog)dlg;
        TextFontMetrics fm = (TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT);

        ETitle spaceTitle = new ETitle("裁剪", CropPanelMetrics.TITLE_WIDTH);
        spaceTitle.added(this, LayoutMetrics.TITLE_X, CropPanelMetrics.CROP_TITLE_Y);

        // 裁剪左边距
        leftSpinner = new ESpinner(0.0, 0.1,LayoutMetrics.spinnerWidth,2, "", this);

        leftSpinner.enableCheck();
        leftSpinner.enableBlank();
        ELabel leftlabel = new ELabel("左边距(L)" , 'L');
        leftSpinner.added(this, CropPanelMetrics.LEFT_X,CropPanelMetrics.CROP_TITLE_Y+LayoutMetrics.ROW_HEIGHT,leftlabel,LayoutMetrics.LABEL_WIDTH,dlg);
        // 裁剪右边距
        rightSpinner = new ESpinner(0.0, 0.1,LayoutMetrics.spinnerWidth,2, "", this);
        rightSpinner.enableCheck();
        rightSpinner.enableBlank();
        ELabel rightlabel = new ELabel("右边距(R)", 'R');
        rightSpinner.added(this, CropPanelMetrics.LEFT_X,CropPanelMetrics.CROP_TITLE_Y+2*LayoutMetrics.ROW_HEIGHT,rightlabel,LayoutMetrics.LABEL_WIDTH,dlg);
        // 裁剪上边距
        topSpinner = new ESpinner(0.0, 0.1,LayoutMetrics.spinnerWidth,2, "", this);
        topSpinner.enableCheck();
        topSpinner.enableBlank();
        ELabel toplabel = new ELabel("上边距(T)", 'T');
        topSpinner.added(this, CropPanelMetrics.RIGHT_X,CropPanelMetrics.CROP_TITLE_Y+LayoutMetrics.ROW_HEIGHT,toplabel,LayoutMetrics.LABEL_WIDTH,dlg);
        // 裁剪下边距
        bottomSpinner = new ESpinner(0.0, 0.1,LayoutMetrics.spinnerWidth,2, "", this);
        bottomSpinner.enableCheck();
        bottomSpinner.enableBlank();
        ELabel bottomlabel = new ELabel("下边距(B)",'B');
        bottomSpinner.added(this, CropPanelMetrics.RIGHT_X,CropPanelMetrics.CROP_TITLE_Y+2*LayoutMetrics.ROW_HEIGHT,bottomlabel,LayoutMetrics.LABEL_WIDTH,dlg);

        ETitle ctrlTitle = new ETitle("图像控制", CropPanelMetrics.TITLE_WIDTH);
        ctrlTitle.added(this, LayoutMetrics.TITLE_X, CropPanelMetrics.CONTROL_TITLE_Y);
        // Label column width is the widest of the three row labels plus a gap. The combo and both
        // bars share one start and all end at SLIDER_RIGHT, so a wider label narrows them.
        int colorLabelWidth = Math.max(fm.stringWidth("颜色(C):"),fm.stringWidth("亮度(H):"));
        colorLabelWidth = Math.max(colorLabelWidth, fm.stringWidth("对比度(N):"))+LayoutMetrics.LABEL_GAP;
        panelWidth = CropPanelMetrics.SLIDER_RIGHT-(colorLabelWidth-CropPanelMetrics.LEFT_X);
        posY = CropPanelMetrics.COLOR_ROW_Y;
        colorCombo = new EComboBox(PictureText.OFFICE_FILLMODE,panelWidth);
        ELabel colorlabel = new ELabel("颜色(C):", 'C');
        colorCombo.added(this, CropPanelMetrics.LEFT_X,posY,colorlabel,CropPanelMetrics.SLIDER_RIGHT-panelWidth-CropPanelMetrics.LEFT_X,dlg);
        colorCombo.addActionListener(this);
        posY+= LayoutMetrics.ROW_HEIGHT;
        brightnessLabel = new ELabel("亮度(H):", 'H' );
        brightnessLabel.added(this, CropPanelMetrics.LEFT_X, posY);
        // With a maximum of 101 and an extent of 1, the bar's value can reach at most 100 (101 -
        // 1), which matches the spinner's 0 to 100 limit; it starts at 50 and a block step moves
        // it by 10.
        brightnessBar = new JScrollBar(JScrollBar.HORIZONTAL, 50, 1, 0, 101);
        brightnessBar.setUI(new ScrollBarUI2());
        brightnessBar.setBlockIncrement(10);
        brightnessBar.addAdjustmentListener(this);
        EBeanUtilities.added(brightnessBar, this, CropPanelMetrics.SLIDER_RIGHT-panelWidth, posY, panelWidth, CropPanelMetrics.BAR_HEIGHT);
        brightnessSpinner = new ESpinner(50.0, 1.0,LayoutMetrics.spinnerWidth,0, "%", this);
        brightnessSpinner.setLimit(0.0, 100.0, true, false, 0.0);
        brightnessSpinner.enableCheck();
        brightnessSpinner.enableBlank();
        brightnessLabel.setLabelFor(brightnessSpinner);
        brightnessSpinner.added(this, CropPanelMetrics.RIGHT_X+LayoutMetrics.LABEL_WIDTH,posY,null,0,dlg);
        posY+=LayoutMetrics.ROW_HEIGHT;
        contrastLabel = new ELabel("对比度(N):", 'N' );
        contrastLabel.added(this, CropPanelMetrics.LEFT_X, posY);
        contrastBar = new JScrollBar(JScrollBar.HORIZONTAL, 50, 1, 0, 101);
        contrastBar.setUI(new ScrollBarUI2());
        contrastBar.setBlockIncrement(10);
        contrastBar.addAdjustmentListener(this);
        // Takes its width from brightnessBar, so the brightness bar has to be placed before this
        // line.
        EBeanUtilities.added(contrastBar, this, CropPanelMetrics.SLIDER_RIGHT-panelWidth, posY, brightnessBar.getWidth(),CropPanelMetrics.BAR_HEIGHT);
        contrastSpinner = new ESpinner(50.0, 1.0,LayoutMetrics.spinnerWidth,0, "%", this);
        contrastSpinner.setLimit(0.0, 100.0, true, false, 0.0);
        contrastSpinner.enableCheck();
        contrastSpinner.enableBlank();
        contrastLabel.setLabelFor(contrastSpinner);
        contrastSpinner.added(this, CropPanelMetrics.RIGHT_X+LayoutMetrics.LABEL_WIDTH,posY,null,0,dlg);

        // One width serves both buttons: the reset label's text width plus padding, but at least
        // MIN_BUTTON_WIDTH. Reset is right-aligned to the title width and compress sits at LEFT_X.
        int width = fm.stringWidth("重新设置(S)")+LayoutMetrics.BUTTON_PADDING;
        width = Math.max(width, LayoutMetrics.MIN_BUTTON_WIDTH);
        resetButton = new EButton("重新设置(S)", 'S');
        resetButton.added(this, CropPanelMetrics.TITLE_WIDTH-width, CropPanelMetrics.BUTTON_Y, width, dlg);
        resetButton.addActionListener(this);

        compressButton = new EButton("压缩(M)...", 'M');
        compressButton.added(this, CropPanelMetrics.LEFT_X, CropPanelMetrics.BUTTON_Y, width, dlg);
        compressButton.addActionListener(this);
    }

	/**
	 * Does nothing when the index is unchanged. Otherwise maxLength is scaled by 100, converted
	 * into the chosen unit and divided by 100 again, and the margins may range from minus to plus
	 * that value; a converted 5000 gives max 50 and min -50.
	 */
	public void setPresetIndex(int index){
        if(index!=presetIndex){
            presetIndex = index;
            float max = DlgUtility.convertToUnit(presetIndex,PointSizes.maxLength*100f,false)/100f;
            float min = -max;
            String str = null;
            // Indices 0 to 4 get their own unit name and keep whatever increment the spinners
            // already have. Any other index, negative ones included, gets the default unit name
            // and a step of 1.0.
            if(presetIndex>=0&&presetIndex<=4){
                str= DlgUtility.getUnitName(presetIndex);
            }else{
                str= DlgUtility.getDefaultUnitName();
                leftSpinner.setIncrement(1.0);
                rightSpinner.setIncrement(1.0);
                topSpinner.setIncrement(1.0);
                bottomSpinner.setIncrement(1.0);
            }

            // All four spinners get the same symmetric range before their unit strings change.
            leftSpinner.setLimit(min,max,true, false, 0.0);
            rightSpinner.setLimit(min,max,true, false, 0.0);
            topSpinner.setLimit(min,max,true, false, 0.0);
            bottomSpinner.setLimit(min,max,true, false, 0.0);

            leftSpinner.setUnitString(str);
            rightSpinner.setUnitString(str);
            topSpinner.setUnitString(str);
            bottomSpinner.setUnitString(str);
        }
    }

    /**
     * Margin getters read through SpinnerUtil with presetIndex, so values come back in the unit
     * set by the last setPresetIndex.
     */
    protected float getLeft(){
        return SpinnerUtil.getSpinnerValue(leftSpinner, presetIndex);
    }

    /**
     * Stores the value through SpinnerUtil in the current unit, then adds the spinner's resulting
     * value into the size panel's widthOffset. Left and right both add to widthOffset, so repeated
     * calls accumulate rather than replace, and nothing is added while there is no size panel.
     */
    protected void setLeft(float value){
        SpinnerUtil.setSpinnerValue(leftSpinner, value, presetIndex);
        ResizePanel resizePanel = chartDialog.getSizePanel();
        if(resizePanel!=null){
            resizePanel.widthOffset+=(float)leftSpinner.getValue();
        }
    }
    protected float getRight(){
        return SpinnerUtil.getSpinnerValue(rightSpinner, presetIndex);
    }
    protected void setRight(float value){
        SpinnerUtil.setSpinnerValue(rightSpinner, value, presetIndex);
        ResizePanel resizePanel = chartDialog.getSizePanel();
        if(resizePanel!=null){
            resizePanel.widthOffset+=(float)rightSpinner.getValue();
        }
    }
    protected float getTop(){
        return SpinnerUtil.getSpinnerValue(topSpinner, presetIndex);
    }
    /**
     * Works like setLeft, but top and bottom add their spinner values into the size panel's
     * heightOffset instead.
     */
    protected void setTop(float value){
        SpinnerUtil.setSpinnerValue(topSpinner, value, presetIndex);
        ResizePanel resizePanel = chartDialog.getSizePanel();
        if(resizePanel!=null){
            resizePanel.heightOffset+=(float)topSpinner.getValue();
        }
    }
    protected float getBottom(){
        return SpinnerUtil.getSpinnerValue(bottomSpinner, presetIndex);
    }
    protected void setBottom(float value){
        SpinnerUtil.setSpinnerValue(bottomSpinner, value, presetIndex);
        ResizePanel resizePanel = chartDialog.getSizePanel();
        if(resizePanel!=null){
            resizePanel.heightOffset+=(float)bottomSpinner.getValue();
        }
    }
    protected void setMarginsEnabled(boolean flag) {
		leftSpinner.setEnabled(flag);
		rightSpinner.setEnabled(flag);
		topSpinner.setEnabled(flag);
		bottomSpinner.setEnabled(flag);
	}
    /**
     * -1 clears the combo's selection; any other index selects that entry.
     */
    protected void setColorIndex(int index){
        if(index==-1){
            colorCombo.setSelectedIndex(-1);
        }else{
            colorCombo.setSelectedIndex(index);
        }
    }
    /**
     * SpinnerUtil pushes the one value into the bar, the slider and the spinner together;
     * setContrast does the same for the contrast controls.
     */
    protected void setBrightness(int value){
        SpinnerUtil.setScrollValue(brightnessBar,brightnessSlider,brightnessSpinner, value);
    }
	protected void setContrast(int value) {
        SpinnerUtil.setScrollValue(contrastBar,contrastSlider,contrastSpinner, value);
	}
	/**
	 * Turns the combo, both spinners and both bars on or off together. Disabling also moves both
	 * bars to 0, which fires adjustmentValueChanged, copies 0 into the spinners and reruns
	 * syncColorPreset.
	 */
	protected void setAdjustEnabled(boolean flag) {
		colorCombo.setEnabled(flag);
		brightnessSpinner.setEnabled(flag);
        contrastSpinner.setEnabled(flag);
        brightnessBar.setEnabled(flag);
        contrastBar.setEnabled(flag);
        if (!flag) {
            brightnessBar.setValue(0);
            contrastBar.setValue(0);
        }
	}


    /**
     * Acts only while the button is enabled, so once it is disabled, later calls here cannot turn
     * it back on.
     */
    protected void setResetEnabled(boolean flag){
        if(resetButton.isEnabled()){ // 只判断重置按钮
            resetButton.setEnabled(flag);
        }
    }
    /**
     * A field counts as blank when its editor text is empty after trimming; the five methods below
     * use the same test.
     */
    protected boolean isLeftBlank() {
		return leftSpinner.getEditor().getText().trim().equals("");
	}
    protected boolean isRightBlank() {
		return rightSpinner.getEditor().getText().trim().equals("");
	}
    protected boolean isTopBlank() {
		return topSpinner.getEditor().getText().trim().equals("");
	}
    protected boolean isBottomBlank() {
		return bottomSpinner.getEditor().getText().trim().equals("");
	}
    protected boolean isBrightnessBlank() {
		return brightnessSpinner.getEditor().getText().trim().equals("");
	}
	protected boolean isContrastBlank() {
		return contrastSpinner.getEditor().getText().trim().equals("");
	}

    protected int getColorIndex(){
        return colorCombo.getSelectedIndex();
    }
    /**
     * Returns -1 for a blank spinner, otherwise the spinner value truncated to an int; getContrast
     * follows the same rule.
     */
    protected int getBrightness(){
        if(isBrightnessBlank()){
            return -1;
        }else{
            return (int)brightnessSpinner.getValue();
        }

    }
    protected int getContrast(){
        if(isContrastBlank()){
            return -1;
        }else{
            return (int)contrastSpinner.getValue();
        }
    }

    // 根据亮度和对比度同步颜色预设选项
    private void syncColorPreset() {
		// Index 0 stays selected only while both bars read 50, and index 3 only while brightness
		// is 85 and contrast 15. For example, with index 0 and brightness 60 the selection is
		// cleared to -1.
		if (colorCombo.getSelectedIndex() == 0) {
            if (brightnessBar.getValue() != 50 || contrastBar.getValue() != 50) {
                colorCombo.setSelectedIndex(-1);
            }

        } else if (colorCombo.getSelectedIndex() == 3) {
            if (brightnessBar.getValue() != 85 || contrastBar.getValue() != 15) {
                colorCombo.setSelectedIndex(-1);
            }

        }else {
        	// With no selection, a matching bar pair restores the preset: 50/50 selects 0 and
        	// 85/15 selects 3. Every other index is left alone.
        	if (colorCombo.getSelectedIndex() == -1) {
				if (brightnessBar.getValue() == 50 && contrastBar.getValue() == 50) {
					colorCombo.setSelectedIndex(0);
				} else if (brightnessBar.getValue() == 85 && contrastBar.getValue() == 15) {
					colorCombo.setSelectedIndex(3);
				}
			}
        }
	}

    @Override
    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        // The bar's listener is detached while the bar is set, so its adjustment event cannot copy
        // the value straight back into the spinner. syncColorPreset runs once afterwards because
        // it reads the bars, which must already hold the new value.
        if (source == brightnessSpinner) {
            int brightness =(int) brightnessSpinner.getValue();
            brightnessBar.removeAdjustmentListener(this);
            brightnessBar.setValue(brightness);
            brightnessBar.addAdjustmentListener(this);
        }else if (source == contrastSpinner) {
            int contrast =(int) contrastSpinner.getValue();
            contrastBar.removeAdjustmentListener(this);
            contrastBar.setValue(contrast);
            contrastBar.addAdjustmentListener(this);
        }else if(source==brightnessSlider){
            brightnessSpinner.setValue(brightnessSlider.getValue());
        }else if(source==contrastSlider){
            contrastSpinner.setValue(contrastSlider.getValue());
        }
        syncColorPreset();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == colorCombo) {
            int colorindex= colorCombo.getSelectedIndex();
            if (colorindex== 0) {
                // Brightness fires its adjustment event before contrast is set. With contrast at
                // 30, syncColorPreset clears the selection in between; setting contrast to 50 then
                // finds 50/50 with no selection and selects 0 again. The 85/15 branch behaves the
                // same way.
                brightnessBar.setValue(50);
                contrastBar.setValue(50);
            }else if (colorindex == 3) {
                brightnessBar.setValue(85);
                contrastBar.setValue(15);
            }
        }else if(source==resetButton){
            // Reset selects preset 0 and sets all four margins back to 0.0.
            colorCombo.setSelectedIndex(0);
            leftSpinner.setValue(0.0);
            rightSpinner.setValue(0.0);
            topSpinner.setValue(0.0);
            bottomSpinner.setValue(0.0);
        } else if (source==compressButton) {
            // The compress dialog works on the style dialog's selected objects. After a confirmed
            // close, the image and size panels reload from the current style data, and the
            // compress dialog is disposed in either case.
            ISolidObject[] objs = chartDialog.getSelectedObjects();
            CompressPictureDialog dlg3 = new CompressPictureDialog(host, chartDialog, objs);
            dlg3.show();
            if(dlg3.isConfirmed()){
                ShapeAttrState controller = chartDialog.getStyleData();
                chartDialog.loadImagePanel(controller);
                chartDialog.loadSizePanel(controller,false);
            }
            dlg3.dispose();
            dlg3 = null;

        }
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
	    Object source = e.getSource();
        // Copies the bar value into the matching spinner. If the spinner then fires a change
        // event, stateChanged sets the bar with this listener detached, so the value does not
        // bounce back and forth.
        if(source==brightnessBar){
            brightnessSpinner.setValue(brightnessBar.getValue());
        }else if(source==contrastBar){
            contrastSpinner.setValue(contrastBar.getValue());
        }

        syncColorPreset();
    }

    /**
     * Detaches this panel from its controls and drops the references, so every accessor after it
     * would dereference null. presetIndex returns to -1, so a later setPresetIndex would apply
     * again.
     */
    public void release(){
        chartDialog = null;

        brightnessBar.removeAdjustmentListener(this);
        contrastBar.removeAdjustmentListener(this);
        brightnessBar = null;
        contrastBar = null;
        brightnessSpinner.removeChangeListener(this);
        contrastSpinner.removeChangeListener(this);
        colorCombo.removeActionListener(this);
        resetButton.removeActionListener(this);
        colorCombo = null;
        brightnessSpinner = null;
        contrastSpinner = null;
        brightnessLabel = null;
        contrastLabel = null;
        resetButton = null;

        topSpinner = null;
        bottomSpinner = null;
        leftSpinner = null;
        rightSpinner = null;

        presetIndex = -1;
        // The listener has to be removed before the field is cleared, because the button is
        // unreachable afterwards.
        compressButton.removeActionListener(this);
        compressButton=null;
    }
}
