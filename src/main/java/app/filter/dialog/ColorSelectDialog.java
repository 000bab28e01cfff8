/*
 * Lets the user pick a colour to filter by, either a cell fill colour or a font colour, each in
 * its own list behind a radio button. buildControls reads the colour lists and flags from the
 * ConditionRenderer and fills the two list models, each with an optional leading text row for no
 * colour. When the current type is above 10, it also restores the previous choice from the stored
 * FilterCondition. The radio group's selected callback switches which list is enabled. Pressing OK
 * turns the selected row back into a colour value, stores it as a new FilterCondition through
 * settings.setRule, and closes the dialog.
 */
package app.filter.dialog;

import app.format2.IntList;
import app.range.model.ConditionRenderer;
import app.range.model.FilterCondition;
import game.commonkit.TextMeasure;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ERadioButton;
import emo.interfaces.spreadsheet.SheetModel2;
import ui.LayoutMetrics;
import layout.dialog.DialogLayoutMetrics;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

/**
 * Registered both as the OK button's action listener and as the radio group's listener.
 */
public class ColorSelectDialog extends EDialog implements ActionListener, EButtonGroupListener{
	/**
	 * Static, so the size and position returned by init survive between dialog instances and are
	 * passed back in on the next open.
	 */
	private static int savedSize; //记录大小位置
    /**
     * Passed together with host to settings.createPaints; buildControls also declares a local
     * index that holds the rule type instead.
     */
    private int index;
    /**
     * True when the dialog works on fill colours and false for font colours; it comes from the
     * stored rule or from settings.isBold().
     */
    private boolean isBold;
    
    private ERadioButton fillRadio, fontRadio; // 填充颜色 字体颜色
    private EButtonGroup group;
    
    /**
     * Package-visible because PaintListCellRenderer reads the entries by row index to get each
     * swatch Paint.
     */
    DefaultListModel fillModel, fontModel;
    private EList fillList, fontList;
    /**
     * Colour values stored as ints; a rule's priority holds one of these values, and list rows map
     * back to them with an offset of one when a leading text row exists.
     */
    private IntList fontColors, fillColors;
    /**
     * fontCount is the number of font colours; fillCount starts as the number of fill colours and
     * is later replaced by the fill list's row count.
     */
    private int fillCount, fontCount;
    
    private ConditionRenderer settings;
    /**
     * Paints for the fill swatches; only the first fillCount of them are put into the list.
     */
    private Paint[] fillPaints;
    private SheetModel2 host;
    
    public ColorSelectDialog(SheetModel2 host, Frame parent, int index, ConditionRenderer decorator){
    	super(parent, true);
    	this.settings = decorator;
    	this.host = host;
    	this.index = index;
    	// Runs last because building the controls reads settings, host and index.
    	this.buildControls();
    }
    
    /**
     * 构造面板
     */
    private void buildControls(){
    	setTitle("按颜色筛选");
    
    fillColors = settings.getFillColor();
    fillCount = fillColors.size();
    fontColors = settings.getStrokeColor();
    fontCount = fontColors.size();
    // settings must be a ConditionState. A type above 10 means an existing colour rule is restored
    // from curCond.
    int index = ((ConditionState) this.settings).getCurrentType();
    FilterCondition curCond = settings.getRule();
    boolean filterType = false;
    int colorID = -1;
    int priority = -1;
    // Types above 10 restore an existing colour rule. exclusive means the no-colour row was
    // chosen, hidden tells fill from font, and priority holds the colour value. The first matching
    // position of that value in the colour list becomes colorID, which stays -1 if the value is
    // absent.
    if(index > 10){
    	filterType = curCond.getExclusive();
        priority = curCond.getPriority();
        this.isBold = curCond.getHidden();
        
        if(isBold) //当ISBOLD是true时为针对填充颜色  false为针对字体颜色
        {
        	for(int i = 0 ; i < fillCount; i++)
            {
                if(priority == fillColors.get(i))
                {
                    colorID = i;
                    break;
                }
            }
        }
        else
        {
        	for(int i = 0 ; i < fontCount; i++)
            {
                if(priority == fontColors.get(i))
                {
                    colorID = i;
                    break;
                }
            }
        }
    }else{
    	this.isBold = settings.isBold();
    }
    
	   /*------------------------------------------------------------------------
	   |  Prompt for the font or fill to color			
	   -----------------------------------------------------------------------*/
    fillRadio = new ERadioButton("填充色(F)", settings.isEnabled(), 'F');
    // The radio for the active mode starts selected, matching the list that is enabled below.
    fillRadio.setSelected(this.isBold);
    int x = 0, y = 0;
    fillRadio.added(panel, x, y);		
    
    fillModel = new DefaultListModel();
    
    fillPaints = settings.createPaints(host, this.index);
    
    // The fill list is filled only when settings.isBold(). With isReversed() a no-fill text row
    // comes first, so colour i sits at row i + 1.
    if (settings.isBold()){
    	if (settings.isReversed()){
    		fillModel.addElement("无填充");
    	}
    	for (int i = 0; i < fillCount; i++){
    		fillModel.addElement(fillPaints[i]);
    	}
    }
	// The fill radio is usable only under the same condition that populated the fill list.
	fillRadio.setEnabled(settings.isBold());
	// From here on fillCount counts rows, including the leading no-fill row; for example, 5
	// colours with isReversed() gives 6.
	fillCount = fillModel.getSize();
	fillList = new EList(fillModel, DialogLayoutMetrics.LIST_WIDTH, DialogLayoutMetrics.LIST_HEIGHT,true);
	// Kind 0 makes the renderer read swatches from fillModel; kind 1 below makes it read from
	// fontModel.
	fillList.setCellRenderer(new PaintListCellRenderer(this, 0));
	fillList.added(panel, x, y += LayoutMetrics.ROW_HEIGHT,
			new ELabel("填充色列表(I):", 'I'), -1, this);
	fillList.setEnabled(this.fillRadio.isSelected());
	
	// The font column starts after the wider of the fill list and the fill radio with its label,
	// plus two horizontal gaps.
	int fillWidth = Math.max(DialogLayoutMetrics.LIST_WIDTH, fillRadio.getIconWidth() + TextMeasure.textWidth("填充色(F)"));
		
	fontRadio = new ERadioButton("字体颜色(O)", settings.isLocked(), 'O');
	fontRadio.setSelected(!this.isBold);
	fontRadio.added(panel, x = fillWidth + LayoutMetrics.H_GAP*2, y = 0);
    fontModel = new DefaultListModel();
    
    // Same pattern for fonts: the list is populated only when settings.isItalic(), with an
    // automatic-colour text row first when isAutoFit(), which shifts colour i to row i + 1.
    if (settings.isItalic()){
		/*------------------------------------------------------------------------
		   |  First one is the automatic color, if allowed			
		   -----------------------------------------------------------------------*/
    	if (settings.isAutoFit()){
    		fontModel.addElement("自动颜色");	
    	}
        //Next is the working list of colors
        for(int i = 0; i < fontCount; i++)
        	fontModel.addElement(new Color(fontColors.get(i)));        
    }
    fontRadio.setEnabled(settings.isItalic());
    
    //The final list box
    fontList = new EList(fontModel, DialogLayoutMetrics.LIST_WIDTH, DialogLayoutMetrics.LIST_HEIGHT, true);
    fontList.setCellRenderer(new PaintListCellRenderer(this, 1));
    fontList.added(panel, x, y += LayoutMetrics.ROW_HEIGHT,
    		new ELabel("字体颜色列表(T):", 'T'), -1, this);
    fontList.setEnabled(this.fontRadio.isSelected());
    
    // The dialog width is the fill column plus the wider of the font list and the padded font
    // radio label, and it is never less than MIN_DIALOG_WIDTH.
    int width = Math.max(fillWidth + Math.max(DialogLayoutMetrics.LIST_WIDTH, fontRadio.getIconWidth()+ TextMeasure.textWidth("字体颜色(O)")+LayoutMetrics.LABEL_PADDING), DialogLayoutMetrics.MIN_DIALOG_WIDTH);
	
	cancel = new EButton("取消");
	// Cancel is right-aligned below the lists, and OK is placed one button width plus a gap to its
	// left on the same row.
	cancel.added(panel, x = width - LayoutMetrics.BUTTON_WIDTH, y += DialogLayoutMetrics.LIST_HEIGHT + LayoutMetrics.V_GAP*2 + LayoutMetrics.ROW_HEIGHT);
	
	ok = new EButton("确定");
	ok.added(panel, x -= LayoutMetrics.BUTTON_GAP + LayoutMetrics.BUTTON_WIDTH, y);
	ok.addActionListener(this);
	
    /*------------------------------------------------------------------------
     |  Add the radio group listeners now
    -----------------------------------------------------------------------*/
	 group = new EButtonGroup(new ERadioButton[] { fillRadio, fontRadio }, this, this.ok, this);
    /*------------------------------------------------------------------------
     |  If data exists, pass it in off the current conditions
    -----------------------------------------------------------------------*/
		if(index == 11 && this.isBold)
		{
            // Here index is the local rule type, not the field. A restored fill rule selects row 0
            // when it was exclusive; otherwise it selects colorID, shifted past the no-fill row
            // when isReversed(), so colorID 2 selects row 3. A colour that was not found leaves no
            // row selected.
            if(filterType)
            {
            	this.fillList.setSelectedIndex(0);
            }
            else if(colorID >= 0)
                if(settings.isReversed())
                	fillList.setSelectedIndex(colorID+1);
                else
                    fillList.setSelectedIndex(colorID);
            fontList.clearSelection();
		}else if (index == 12 && !this.isBold){
			// The same restore applies to a font rule, with the automatic-colour row from
			// isAutoFit() as the offset.
			if(filterType)
            {
            	this.fontList.setSelectedIndex(0);
            }
            else if(colorID >= 0)
                if(this.settings.isAutoFit())
                	fontList.setSelectedIndex(colorID+1);
                else
                    fontList.setSelectedIndex(colorID);
            fillList.clearSelection();
		}else if (this.isBold){
			// Without a restorable rule, the first row of the active list is selected and the
			// other list is cleared.
			fillList.setSelectedIndex(0);
			fontList.clearSelection();
		}else if (!this.isBold){
			fontList.setSelectedIndex(0);
			fillList.clearSelection();
		}
	
	savedSize = init(savedSize, width, DialogLayoutMetrics.DIALOG_HEIGHT);
   }

    /**
      * Handle action events coming from the buttons.
      *
      * @param  event  the event to evaluate
      */
     @Override
     public void actionPerformed(ActionEvent event){
    	 // Builds a fresh rule instead of editing the stored one.
    	 FilterCondition curCond = new FilterCondition();
		int id = 0;
		int priority = 0;
		boolean noColor = false;
		
	 //如果点击了填充色按钮
		if (fillRadio.isSelected()) {
			//列表中的索引
			id = fillList.getSelectedIndex();
			// Row indexes map back to colours with the same offset used when filling the list:
			// with isReversed(), row 0 means no fill and row 3 gives fillColors.get(2).
			if (settings.isReversed()){
				if (id == 0) {
					noColor = true;
				} else {
					priority = fillColors.get(id - 1);
				}
			} else {
				priority = fillColors.get(id);
			}
		    //如果点击了字体颜色按钮
		} else {
			id = fontList.getSelectedIndex();
			// Font rows use the automatic-colour offset from isAutoFit() in the same way.
			if (settings.isAutoFit() ){
				if (id == 0){
					noColor = true;
				} else {
					priority = fontColors.get(id - 1);
				}
			}else {
				priority = fontColors.get(id);
			}
		}
    	// hidden records fill or font mode and exclusive records the no-colour row; these are the
    	// fields buildControls reads back when the dialog is reopened with a type above 10.
    	curCond.setHidden(this.fillRadio.isSelected());
		curCond.setPriority(priority);
		curCond.setExclusive(noColor);
		settings.setVisible(false);
		settings.setRule(curCond);
         this.close();            //EDialog  Class
     }

    
 /**
  * Process EButtonGroup events signaled from the radio buttons.
  *
  * @param  group   the button group
  * @param  button  the button which fired
  */
	@Override
	public void selected(EButtonGroup group, int button) {
		// Only events from this dialog's own group are handled. Switching mode disables and clears
		// the other list and selects the first row of the newly active one.
		if (group == this.group)
			switch (button) {
			case 0:// fillColor
				fontList.setEnabled(false);
				fontList.clearSelection();
				fillList.setEnabled(true);
				fillList.setSelectedIndex(0);
				fillRadio.setSelected(true);
				break;
			case 1:// fontColor
				fillList.setEnabled(false);
				fillList.clearSelection();
				fontList.setEnabled(true);
				fontList.setSelectedIndex(0);
				fontRadio.setSelected(true);
				break;
			}
	}

    /**		
     * Extended clean up actions.
     * Release all group listeners and references.
     */
    @Override
    protected void extraAction()
    {
        // Removes this dialog as a listener before dropping the group and list references.
        group.removeEButtonGroupListener(this); //release listener
        group = null;
        fillList = null;
        fontList = null;
    }

}
