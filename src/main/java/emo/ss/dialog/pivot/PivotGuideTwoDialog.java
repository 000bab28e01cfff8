/*
 * Shows step 2a of the three-step pivot table wizard, where the user chooses between creating a
 * single page field and custom page fields. Each constructor builds the buttons, runs init, lays
 * out the text and radio buttons, and then places the buttons. The second constructor also
 * preselects a radio button. "Next" and "Finish" close this dialog and open PivotGuideThreeDialog
 * with the chosen mode, while "Back" reopens PivotGuideOneDialog.
 */
package emo.ss.dialog.pivot;

import app.sheet.pivot.model.PivotLayout;
import app.sheet.subtotal.AutoFilter;
import app.sheet.view.SheetView;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import ui.layout.LayoutMetrics2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 数据透视表向导--3 步骤之 2a 对话框
 */
public class PivotGuideTwoDialog extends EDialog implements ActionListener,EButtonGroupListener
{
	/**
	 *对话框初始化状态
	 */
	private static int layoutState;

	/**
	 * A value of -1 keeps the default choice, the single page field button; any other value is
	 * applied in layoutButtons.
	 */
	private int selectedIndex = -1;   //单选按钮的初始选择索引，-1表示不指定

	/**
	 * The model supplies the application frame used to open the neighbouring wizard steps, and
	 * sourceRange is passed on to them unchanged.
	 */
	private SheetView pivotModel;
	private AutoFilter sourceRange;
	private PivotLayout layoutInfo;

	private EButton finishButton;
	private EButton previousButton;
	private EButtonGroup createModeGroup;

	//不指定单选按钮的初始选择
	public PivotGuideTwoDialog(Frame owner,SheetView model,AutoFilter range){
		super(owner,true);
		pivotModel = model;
		sourceRange = range;
		super.setTitle("数据透视表向导--3 步骤之 2a");

		this.createButtons();
		// init's returned layout state is saved in the static field, so it is shared across
		// instances of this dialog.
		this.layoutState = super.init(this.layoutState, LayoutMetrics2.GUIDE_DIALOG_WIDTH,LayoutMetrics2.GUIDE_DIALOG_HEIGHT);

		this.layoutContent();
		this.layoutButtons();
	}

	
	//指定单选按钮的初始选择
	public PivotGuideTwoDialog(Frame owner,SheetView model,int selectIndex,AutoFilter range){
		super(owner,true);
		pivotModel = model;
		sourceRange = range;
		selectedIndex = selectIndex;
		super.setTitle("数据透视表向导--3 步骤之 2a");

		this.createButtons();
		this.layoutState = super.init(this.layoutState, LayoutMetrics2.GUIDE_DIALOG_WIDTH,LayoutMetrics2.GUIDE_DIALOG_HEIGHT);

		this.layoutContent();
		this.layoutButtons();
	}

	private void addMessageLabel(){
		// The wizard icon fills the top-left area, and the text column starts to its right.
		EBeanUtilities.added(new ELabel(ImageLoader.getIcon(4021)),super.panel,0,0,LayoutMetrics2.GUIDE_ICON_WIDTH,LayoutMetrics2.GUIDE_ICON_HEIGHT);
	}

	private void createButtons(){
		super.cancel = new EButton("取消");
		super.ok = new EButton("下一步(N) >",'N');
	}

	private void layoutContent(){
		this.addMessageLabel();

		int labelX = LayoutMetrics2.GUIDE_ICON_WIDTH + LayoutMetrics.HORIZONTAL_GAP*2;
		int labelY = 0;
		//说明标签
		ETextArea messageLabel1 = new ETextArea("创建的数据透视表可以使用源自一个或多个工作表的区域，也可以没有页字段，或包含多达四个页字段。",super.panel,labelX,labelY,LayoutMetrics2.GUIDE_DIALOG_WIDTH-labelX-LayoutMetrics.HORIZONTAL_GAP,(LayoutMetrics.FONT_HEIGHT+LayoutMetrics.LINE_GAP)*LayoutMetrics2.GUIDE_INTRO_LINES);
		// The second text block starts below the first text block's fixed line count plus a
		// vertical gap.
		labelY += (LayoutMetrics.FONT_HEIGHT+LayoutMetrics.LINE_GAP)*LayoutMetrics2.GUIDE_INTRO_LINES + LayoutMetrics.VERTICAL_GAP;

		ETextArea messageLabel2 = new ETextArea("请指定所需的页字段数目:",super.panel,labelX,labelY,LayoutMetrics2.GUIDE_DIALOG_WIDTH-labelX-LayoutMetrics.HORIZONTAL_GAP,(LayoutMetrics.FONT_HEIGHT+LayoutMetrics.LINE_GAP)*LayoutMetrics2.GUIDE_PROMPT_LINES);

		int labelHeight = (LayoutMetrics.FONT_HEIGHT+LayoutMetrics.LINE_GAP)*LayoutMetrics2.GUIDE_PROMPT_LINES;
		int buttonX = labelX + LayoutMetrics.INDENT;

		ERadioButton oneButton = new ERadioButton("创建单页字段(C)",true,'C');
		oneButton.added(super.panel,buttonX,labelY+labelHeight+LayoutMetrics.VERTICAL_GAP);
		ERadioButton customButton = new ERadioButton("自定义页字段(I)",false,'I');
		customButton.added(super.panel,buttonX,labelY+labelHeight+LayoutMetrics.VERTICAL_GAP+LayoutMetrics.RADIO_ROW_HEIGHT);

		// The group owns both radio buttons; its index 0 is "创建单页字段(C)", which actionPerformed
		// turns into the boolean for step three.
		createModeGroup = new EButtonGroup(new ERadioButton[]{oneButton,customButton},this,super.ok,this);
	}

	private void layoutButtons(){
		// Buttons are placed right to left from the right edge, each one a button width plus a gap
		// further left: Finish, Next, Back, Cancel.
		int buttonStartX = LayoutMetrics2.GUIDE_DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH;

		//布局“完成”按钮
		this.finishButton = new EButton("完成(F)",'F',super.panel,buttonStartX,LayoutMetrics2.GUIDE_DIALOG_HEIGHT-LayoutMetrics.BUTTON_BOTTOM,LayoutMetrics.BUTTON_WIDTH,this);
		buttonStartX -= LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP;
		super.ok.added(super.panel,buttonStartX,this.finishButton.getY(),LayoutMetrics.BUTTON_WIDTH,this);
		buttonStartX -= LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP;
		this.previousButton = new EButton("< 上一步(B)",'B',super.panel,buttonStartX,this.finishButton.getY(),LayoutMetrics.BUTTON_WIDTH,this);
		buttonStartX -= LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP;
		super.cancel.added(super.panel,buttonStartX,this.finishButton.getY(),LayoutMetrics.BUTTON_WIDTH,this);

		// This must run after layoutContent, because createModeGroup is created there.
		if(selectedIndex != -1){
			createModeGroup.setSelectIndex(selectedIndex);
		}

		super.ok.addActionListener(this);
		this.finishButton.addActionListener(this);
		this.previousButton.addActionListener(this);
	}

	//对话框扮演EButtonGroupListener，对话框中的单选按钮将由事件源对其进行管理
	@Override
	public void selected(EButtonGroup source,int selectedIndex){
	}

	@Override
	protected void extraAction(){
		// Drops references to the model and controls when the dialog is done.
		this.pivotModel = null;
		this.layoutInfo = null;
		this.finishButton = null;
		this.previousButton = null;
		this.createModeGroup = null;
	}

	@Override
	public void actionPerformed(ActionEvent ae){
		Object source = ae.getSource();
		if(source == super.ok){  //选择下一步，打开下一步对话框
			super.close();
			// This dialog closes before the next step opens, so only one wizard step is visible at
			// a time.
			new PivotGuideThreeDialog(pivotModel.getAppContext().getFrame(),pivotModel,layoutInfo,createModeGroup.getSelectIndex()==0,sourceRange).setVisible(true);
		}
		else if(source == this.previousButton){  //选择上一步，则回到第一步
            super.close();
            new PivotGuideOneDialog(pivotModel.getAppContext().getFrame(),pivotModel,4,sourceRange).setVisible(true);
		}
		else if(source == this.finishButton && layoutInfo == null){  //选择完成按钮，提示后打开下一步对话框
			 MessageBox.show("w11104");
			 super.close();
			 new PivotGuideThreeDialog(pivotModel.getAppContext().getFrame(),pivotModel,layoutInfo,createModeGroup.getSelectIndex()==0,sourceRange).setVisible(true);
		}
	}
}
