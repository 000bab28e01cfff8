/*
 * Builds the axis-scale tab of a chart dialog and keeps an AdjustableSettings model in step with
 * the user's edits. The constructor lays out the controls first and then fills them from the
 * model, because loadValues writes into controls that layoutControls creates. Which rows and
 * checkboxes exist depends on the axis type and on whether the chart is a scatter chart, so
 * several fields may stay null. Checkbox toggles write to the model at once. Numeric fields are
 * committed through applyInput when Enter is typed or focus leaves the field.
 */
package app.chart.axis;

import emo.ebeans.EButtonMenu;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.system.MessageBox;

import app.chart.data.ChartUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class AxisSettingsPanel extends EPanel implements ActionListener,
			FocusListener, KeyListener {
	
	/**
	 * Owner passed to every field and checkbox, and its visibility decides whether focusLost
	 * commits anything.
	 */
	private EDialog dialog = null;
	
    private ELabel titleLabel;

    private ELabel firstCountLabel;

    private ELabel secondCountLabel;

    private ELabel thirdCountLabel;

    private ETextField firstCountField;

    private ETextField secondCountField;

    /**
     * Created only when the axis is neither the series axis nor a scatter chart's category axis;
     * otherwise it stays null, so each use checks for null first.
     */
    private ETextField thirdCountField;

    /**
     * Model's third value captured at layout time; a committed count that differs from it clears
     * the model's flag.
     */
    private int previousCount;

    /**
     * The constructor casts the passed AxisSettings to this type, so a model of another
     * AxisSettings type fails with a ClassCastException.
     */
    private AdjustableSettings model;
    

    private ECheckBox reverseOrderCheckBox;
    
    private ECheckBox betweenTicksCheckBox;
    
    private ECheckBox maxCategoryCheckBox;
    
    // 3: series axis, 0: category axis
    private int axisType;
    
    public AxisSettingsPanel(EDialog dialog, AxisSettings model, boolean isMinChanged, boolean isMaxChanged, boolean isAutomatic, int type) {
        this.dialog = dialog;
        this.model = (AdjustableSettings) model;
        this.axisType = type;
        // Must run before loadValues, which sets text on the fields created here.
        layoutControls(isMinChanged, isMaxChanged);
        loadValues(isMinChanged, isMaxChanged, isAutomatic);
    }
    
    public void layoutControls(boolean isMinChanged, boolean isMaxChanged) {
        this.setBorder(null);

        int spaceH = ui.layout.Spacing.rowHeight;
        int startX = ui.layout.Spacing.left;
        int startY = 0;
        
        // Computed once: for scatter charts the between-ticks and max-category checkboxes are
        // never created and stay null.
        boolean isScater = ChartUtil.isScatterChart(model.sheet, model.chartIndex);

        /** 标题文字 */
        if(axisType == 3){
            titleLabel = new ELabel( "系列 (Y) 轴刻度" );
        }else{
            titleLabel = new ELabel( "分类 (X) 轴刻度" );
        }
        titleLabel.added(this, startX, startY);
        // The title takes one and a half row heights; each field row below it takes two.
        startY += spaceH*3/2;

        /** 添加标签 */
        if ( axisType == 3 ){
            firstCountLabel = new ELabel("系列轴刻度线之间的系列数(L):", 'L');            
        } else if ( axisType == 0 && ChartUtil.isScatterChart(model.sheet, model.chartIndex) ){
            firstCountLabel = new ELabel("分类轴刻度线之间的分类数(L):", 'L');
        } else {
        	firstCountLabel = new ELabel("数值 (Y) 轴置于分类轴上的分类号(C):", 'C');
        }
        firstCountField = new ETextField( "", ui.layout.Spacing.fieldSize);
        firstCountLabel.added(this, startX, startY);
        firstCountField.added(this, startX, startY, firstCountLabel,
                ui.layout.Spacing.unitWidth * 9/5, dialog);
        firstCountField.addFocusListener(this);
        firstCountField.addKeyListener(this);
        startY += spaceH * 2;


        /** 添加标签 */
        if( axisType == 3){
            secondCountLabel = new ELabel(
			"系列标志之间的系列数(K):", 'K');
        }else if( axisType == 0 && ChartUtil.isScatterChart(model.sheet, model.chartIndex) ){
        	secondCountLabel = new ELabel(
			"分类标志之间的分类数(K):", 'K');
        }else{
	        secondCountLabel = new ELabel(
					"分类轴刻度线之间的分类数(L):", 'L');
        }
        secondCountLabel.added(this, startX, startY);
        secondCountField = new ETextField( "", ui.layout.Spacing.fieldSize);
        secondCountField.added(this, startX, startY, secondCountLabel,
                ui.layout.Spacing.unitWidth * 9 / 5, dialog);
        secondCountField.addFocusListener(this);
        secondCountField.addKeyListener(this);

        // Empty branch: the series axis and a scatter chart's category axis get only two field
        // rows, so the third row is built only for other category axes.
        if ( axisType == 3 || (axisType == 0 && ChartUtil.isScatterChart(model.sheet, model.chartIndex))) {
		} else {
            startY += spaceH * 2;
            thirdCountLabel = new ELabel( "分类标志之间的分类数(K):", 'K');
            thirdCountLabel.added(this, startX, startY);
            thirdCountField = new ETextField( "", ui.layout.Spacing.fieldSize);
            thirdCountField.added(this, startX, startY, thirdCountLabel,
                    (int)(ui.layout.Spacing.unitWidth * 9 / 5), dialog);
            thirdCountField.addFocusListener(this);
            thirdCountField.addKeyListener(this);
        }
        
        // When either flag is set, the second and third rows are disabled, though the first stays
        // editable.
        if (isMinChanged || isMaxChanged) {
            secondCountField.setEnabled(false);
			if ( axisType != 3 
					&& thirdCountField != null) {
                thirdCountField.setEnabled(false);
            }
        }
        previousCount = model.getThirdValue();

        // This step runs before any checkbox, so a blank checkbox-high gap sits between the last
        // field row and the first checkbox.
        startY += (ui.ControlMetrics.checkBoxHeight + ui.ControlMetrics.checkBoxGap);
        if ( !isScater) {
	        betweenTicksCheckBox = new ECheckBox(
	    			"数值 (Y) 轴置于分类之间(B)", false, 'B', dialog);
	    	startY += (ui.ControlMetrics.checkBoxHeight + ui.ControlMetrics.checkBoxGap);
	    	betweenTicksCheckBox.added(this, startX, startY);
	    	betweenTicksCheckBox.addActionListener(this);
        }
        
        startY += (ui.ControlMetrics.checkBoxHeight + ui.ControlMetrics.checkBoxGap);
        reverseOrderCheckBox = new ECheckBox(
    			"相反次序的数据(R)", false, 'R', dialog);
        reverseOrderCheckBox.added(this, startX, startY);
        reverseOrderCheckBox.addActionListener(this);
        
        if ( !isScater) {
        	maxCategoryCheckBox = new ECheckBox(
	    			"数值 (Y) 轴交叉于最大分类(M)", false, 'M', dialog);
	    	startY += (ui.ControlMetrics.checkBoxHeight + ui.ControlMetrics.checkBoxGap);
	    	maxCategoryCheckBox.added(this, startX, startY);
	    	maxCategoryCheckBox.addActionListener(this);
        }
    }

    public void loadValues(boolean isMinChanged, boolean isMaxChanged,
            boolean isAutomatic) {

    	// In the two-field layout the first field shows the model's second value and the second
    	// field its third value. In the three-field layout the first, second and third fields show
    	// the first, second and third values.
    	float min = model.getFirstValue();
    	if (axisType == 3 || 
    			(axisType == 0 && ChartUtil.isScatterChart(model.sheet, model.chartIndex))) {
    		min = model.getSecondValue();
    	}
        if ( firstCountField != null) {
            // Whole floats are printed without a fraction: 5.0 gives "5", while 2.5 stays "2.5".
            if ((min - (int) min) == 0) {
                firstCountField.setText(String.valueOf((int) min));
            } else {
                firstCountField.setText(String.valueOf(min));
            }
        }

        float max = model.getSecondValue();
        if (axisType == 3
    			||(axisType == 0 && ChartUtil.isScatterChart(model.sheet, model.chartIndex))) {
    		max = model.getThirdValue();
    	}
        
        if ((max - (int) max) == 0) {
            secondCountField.setText(String.valueOf((int) max));
        } else {
            secondCountField.setText(String.valueOf(max));
        }

        if (thirdCountField != null) {
            float bigTick = model.getThirdValue();
            if ((bigTick - (int) bigTick) == 0) {
                thirdCountField.setText(String.valueOf((int) bigTick));
            } else {
                thirdCountField.setText(String.valueOf(bigTick));
            }
        }
        
        // Automatic mode on a non-scatter chart greys out the second and third rows and their
        // labels, leaving only the first row editable.
        if ( isAutomatic && !ChartUtil.isScatterChart(model.sheet, model.chartIndex) ) {
            secondCountLabel.setEnabled(false);
            secondCountField.setEnabled(false);
            if (thirdCountLabel != null) {
                thirdCountLabel.setEnabled(false);
                thirdCountField.setEnabled(false);
            }
        }
        reverseOrderCheckBox.setSelected(model.isReverseOrder());

        if(betweenTicksCheckBox != null){
	        // If min, max or automatic mode applies, between-ticks is forced on and locked, and
	        // the model's stored choice is not shown.
	        if (isMinChanged || isMaxChanged || isAutomatic) {
	        	betweenTicksCheckBox.setSelected(true);
	        	betweenTicksCheckBox.setEnabled(false);
	        } else {
	        	betweenTicksCheckBox.setSelected(model.isBetweenTicks());
	        }
        }
        
        if (maxCategoryCheckBox != null) {
        	maxCategoryCheckBox.setSelected(model.isMaxCategory()); 
        }
    }

    /**
     * Checkbox toggles write straight to the model. An absent checkbox is null, so equals never
     * matches it and its branch is skipped.
     */
    public void actionPerformed(ActionEvent e) {
        if (e == null) {
            return;
        }
        Object source = e.getSource();
        if( source.equals(reverseOrderCheckBox) ){
            model.setReverseOrder(reverseOrderCheckBox.isSelected());
        } else if (source.equals(betweenTicksCheckBox)) {
	        model.setBetweenTicks(betweenTicksCheckBox.isSelected());
        } else if (source.equals(maxCategoryCheckBox)) {
	        model.setMaxCategory(maxCategoryCheckBox.isSelected());
	    }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
        if (e == null) {
            return;
        }
        // Enter commits the field that had the key event, the same as leaving it.
        if (e.getKeyChar() == '\n') {
            applyInput(e.getSource());
        }
    }

    public void keyReleased(KeyEvent e) {
    }
    
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        // When the dialog is not showing, nothing is committed, so no warning box can pop up.
        if (e == null || !dialog.isShowing()) {
            return;
        }
        if (e.getOppositeComponent() instanceof EButtonMenu) {
            if (((EButtonMenu) e.getOppositeComponent()).getInvoker() == e
                    .getSource()){ // 点击下拉按钮，不做处理
                return;
            }
        }
        applyInput(e.getSource());
    }

    /**
     * Shared commit path for the three fields. Text must parse as an int in 1..31999 inclusive.
     * For example, "0" and "32000" are rejected with a warning and the model is left unchanged.
     * "12" is stored through the setter that matches the field's place in loadValues. Rejected
     * input moves focus back to the field so the user can correct it.
     */
    private void applyInput(Object source) {
        if (source == null) {
            return;
        }
        String inputValue = null;
        int value = -1;
        if (source == firstCountField) {
            inputValue = firstCountField.getText();
            try {
                value = Integer.valueOf(inputValue).intValue();

                if (value >= 1 && value <= 31999) {
                    if (axisType == 3
                    		|| (axisType == 0 && ChartUtil.isScatterChart(model.sheet, model.chartIndex))) {
                        // Two-field layout: the first field maps to the model's second value,
                        // matching loadValues.
                        model.setSecondValue(value);
                    } else {
                        model.setFirstValue(value);
                    }
                    
                } else {
                    firstCountField.requestFocus();
                    
                    MessageBox.show( "w10561");
                }
            } catch (NumberFormatException e) {
                firstCountField.requestFocus();
               
                MessageBox.show("w10085");
                firstCountField.setText(String.valueOf((int) model.getFirstValue()));
            }
        } else if (source == secondCountField) {
            inputValue = secondCountField.getText();
            try {
                int temp = Integer.valueOf(inputValue).intValue();
                if (temp >= 1 && temp <= 31999) {
                    value = temp;
                    if(axisType == 3
                    		|| (axisType == 0 && ChartUtil.isScatterChart(model.sheet, model.chartIndex))){
                        // Changing the count from the captured previousCount clears the model flag
                        // before the new value is stored.
                        if(value != previousCount){
                            model.setFlagged(false);
                        }
                        model.setThirdValue(value);                    	
                    }else{
                        model.setSecondValue(value);
                    }


                } else {
                    secondCountField.requestFocus();
                    MessageBox.show("w10561");
                }
            } catch (NumberFormatException e) {
                secondCountField.requestFocus();
                MessageBox.show("w10085");
                secondCountField.setText(String.valueOf(model.getSecondValue()));
            }
        } else if (source == thirdCountField) {
            inputValue = thirdCountField.getText();
            try {
                int temp = Integer.valueOf(inputValue).intValue();
                if (temp >= 1 && temp <= 31999) {
                    value = temp;
                    // Same flag rule as the second field's two-field branch, since both set the
                    // model's third value.
                    if(value != previousCount){
                        model.setFlagged(false);
                    }
                    model.setThirdValue(value);
                } else {
                    thirdCountField.requestFocus();
                    MessageBox.show("w10561");
                }
            } catch (NumberFormatException e) {
                thirdCountField.requestFocus();
                MessageBox.show("w10085");
                thirdCountField.setText(String.valueOf(model.getThirdValue()));
            }
        }
    }
}
