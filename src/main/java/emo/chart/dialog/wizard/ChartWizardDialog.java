/*
 * Shows one chart dialog whose pages and buttons depend on dialogType, and drives all of them
 * through one shared ChartEditTask. Types 0 and 4, plus any type without its own case, build the
 * first tab set with OK and Cancel. Type 1 builds the second page with a hidden/empty-cells button
 * beside OK and Cancel. Types 2 and 3 build the third or fourth page with only a Close button. On
 * OK, actionPerformed checks and applies the current tab, closes the dialog and finishes the edit
 * or insert. extraAction then disposes each page and releases the task.
 */
package emo.chart.dialog.wizard;

import app.chart.data.ChartObject;
import emo.chart.control.ChartHelper;
import app.office.labels.ChartDialogLabels;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import game.commonkit.ChartUtils;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import layout.dialog.LayoutMetrics2;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;

/**
 * 用于显示、编辑图表的对话框，内部包含一个创建图表和修改图表的向导对话框
 */
public class ChartWizardDialog extends EDialog implements ActionListener, WindowListener {

	/**
	 * Static, so it is shared by every instance: init gets the previous value and its result is
	 * stored back.
	 */
	private static int id;

	/** 对话框类型 */
	private int dialogType;
	/** 面板宽度 */
	private int panelWidth;
	/** 面板高度 */
	private int panelHeight;
	/** 控制按钮的区域高度 */
	private int controlHeight;
	/** 控制按钮的区域宽度 */
	private int controlWidth;
	/** 控制按钮所在的面板 */
	private EPanel controlPane;
	/** 显示的面板 */
	private JComponent wizardPane;
	/** “隐藏的单元格和空单元格” 按钮 */
	private EButton spaceButton;
	/**确定 按钮*/	
	protected EButton finish;
	/** 创建图表-第一页 */
	private ChartWizardTabs firstWizardPane;
	/** 创建图表-第二页 */
	private WizardTabbedPane secondWizardPane;
	/** 创建图表-第三页 */
	private ChartWizardTabbedPane thirdWizardPane;
	/** 创建图表-第四页 */
	private ChartTabPane fourthWizardPane;
	/** 以上所有面板都来源于这个task */
	private ChartEditTask wizardModel;
	/**
	 * Set after the first accepted OK; once it is true, later OKs skip flushPending.
	 */
	private boolean isOk;
	/**
	 * 构造方法
	 */
	public ChartWizardDialog(Frame owner, int dialogType, ChartEditTask wizardModel) {
		this(owner, dialogType, wizardModel, 0);
	}
	
	/**
	 * 构造方法
	 */
	public ChartWizardDialog(Frame owner, int dialogType, ChartEditTask wizardModel, int pageIndex) {
		super(owner, true);
		this.dialogType = dialogType;
		this.wizardModel = wizardModel;
		
		int pos = LayoutMetrics.margin + LayoutMetrics.spacing;
		controlHeight = LayoutMetrics.topMargin + LayoutMetrics.buttonGap;

 		controlPane = new EPanel();
		controlPane.setOpaque(false);
		
		// pos2 stays 0, so each button x is pos or pos3 directly, e.g. Cancel at controlWidth -
		// margin and OK at margin + spacing further left.
		int pos2 = 0;
		int pos3 =0;
		if (this.dialogType == 0 || this.dialogType == 4) {
			controlWidth = LayoutMetrics2.firstPageWidth;
			pos = controlWidth - LayoutMetrics.margin;
			pos3 = pos - LayoutMetrics.margin - LayoutMetrics.spacing;
			finish = new EButton("确定", controlPane,pos3 - pos2 , LayoutMetrics.buttonGap, this);
			finish.addActionListener(this);
			cancel = new EButton("取消", controlPane, pos - pos2, LayoutMetrics.buttonGap, this);
			cancel.addActionListener(this);
			// The OK button is also stored in the inherited ok field.
			ok = finish;
		}
		else if (this.dialogType == 1) {
			controlWidth = LayoutMetrics2.secondPageWidth;

			// The hidden-cells button is as wide as its label in the UI font plus padding, so the
			// text always fits.
			int ow = ((TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT)).stringWidth("隐藏的单元格和空单元格(H)...")
					+ LayoutMetrics.labelPadding;
			
			pos = controlWidth - LayoutMetrics.margin;
			pos3 = pos - LayoutMetrics.margin - LayoutMetrics.spacing;
			spaceButton = new EButton("隐藏的单元格和空单元格(H)...", 'H', controlPane, 0, LayoutMetrics.buttonGap, ow, this);
			spaceButton.addActionListener(this);		
			finish = new EButton("确定", controlPane, pos3-pos2, LayoutMetrics.buttonGap, this);
			finish.addActionListener(this);		
			cancel = new EButton("取消", controlPane, pos - pos2, LayoutMetrics.buttonGap, this);
			cancel.addActionListener(this);	
			
		} else{
			// Every other type gets a narrow control area holding only Close, which is stored in
			// cancel.
			controlWidth = LayoutMetrics.margin + LayoutMetrics.margin + LayoutMetrics.spacing;
			cancel = new EButton("关闭", controlPane,  pos- pos2, LayoutMetrics.buttonGap, this);
			cancel.addActionListener(this);
		}
		
		// Chooses title, size and page. Type 4 and unknown types reach default, which matches case
		// 0 but also records wizardPane.
		switch (this.dialogType) {
		case 1:
			setTitle(ChartDialogLabels.chartMenuLabels[1]);
			panelWidth = LayoutMetrics2.secondPageWidth;
			panelHeight = LayoutMetrics2.secondPageHeight + LayoutMetrics.buttonGap+ LayoutMetrics.topMargin;
			secondWizardPane = new WizardTabbedPane(this);
			// The control pane sits in the bottom-right corner at (panelWidth - controlWidth,
			// panelHeight - controlHeight), below the full-width page.
			EBeanUtilities.added(controlPane, panel, panelWidth - controlWidth, panelHeight - controlHeight, controlWidth, controlHeight);
			EBeanUtilities.added(secondWizardPane, panel, 0, 0, panelWidth, LayoutMetrics2.secondPageHeight);
			if (secondWizardPane.getSelectedIndex() == 0) {
				setDefaultFocus(secondWizardPane.getCurrentEditor());
			}
			break;
		case 2:
			setTitle(ChartDialogLabels.chartMenuLabels[2]);
			panelWidth = LayoutMetrics2.thirdPageWidth;
			panelHeight = LayoutMetrics2.thirdPageHeight + LayoutMetrics.buttonGap + LayoutMetrics.topMargin;
			controlWidth = LayoutMetrics.margin + LayoutMetrics.margin + LayoutMetrics.spacing;
			thirdWizardPane = new ChartWizardTabbedPane(this, pageIndex);
			// Chart state is read into the task only when it has no pending changes, so edits
			// already held there are not overwritten.
			if (!wizardModel.hasPendingChanges())
				wizardModel.readChartState();
			thirdWizardPane.refreshSelection();
			EBeanUtilities.added(controlPane, panel, panelWidth - controlWidth, panelHeight - controlHeight, controlWidth, controlHeight);
			EBeanUtilities.added(thirdWizardPane, panel, 0, 0, panelWidth, LayoutMetrics2.thirdPageHeight);
			break;
		case 3:
			setTitle(ChartDialogLabels.chartMenuLabels[3]);
			panelWidth = LayoutMetrics2.fourthPageWidth;
			panelHeight = LayoutMetrics2.fourthPageHeight + LayoutMetrics.buttonGap+ LayoutMetrics.topMargin;
			controlWidth = LayoutMetrics.margin + LayoutMetrics.margin + LayoutMetrics.spacing;
			fourthWizardPane = new ChartTabPane(this);
			EBeanUtilities.added(controlPane, panel, panelWidth-controlWidth, panelHeight - controlHeight, controlWidth, controlHeight);
			EBeanUtilities.added(fourthWizardPane, panel, 0, 0, panelWidth, LayoutMetrics2.fourthPageHeight);
			
			break;
		case 0:
			setTitle(ChartDialogLabels.chartMenuLabels[0]);
			panelWidth = LayoutMetrics2.firstPageWidth;
			panelHeight = LayoutMetrics2.firstPageHeight + LayoutMetrics.buttonGap+ LayoutMetrics.topMargin;
			firstWizardPane = new ChartWizardTabs(this);
			EBeanUtilities.added(controlPane, panel, panelWidth - controlWidth, panelHeight - controlHeight, controlWidth, controlHeight);
			EBeanUtilities.added(firstWizardPane, panel, 0, 0, panelWidth, LayoutMetrics2.firstPageHeight);
			setDefaultFocus(firstWizardPane.getCurrentComponent());
			break;
		default:
			setTitle(ChartDialogLabels.chartMenuLabels[0]);
			panelWidth = LayoutMetrics2.firstPageWidth;
			panelHeight = LayoutMetrics2.firstPageHeight + LayoutMetrics.buttonGap+ LayoutMetrics.topMargin;
			firstWizardPane = new ChartWizardTabs(this);
			EBeanUtilities.added(controlPane, panel, panelWidth - controlWidth, panelHeight - controlHeight, controlWidth, controlHeight);
			EBeanUtilities.added(firstWizardPane, panel, 0, 0, panelWidth, LayoutMetrics2.firstPageHeight);
			setDefaultFocus(firstWizardPane.getCurrentComponent());
			wizardPane = firstWizardPane;
			break;
		}
		addWindowListener(this);

		
		// The panel height gets 3 extra pixels when the dialog is sized.
		id = init(id, panelWidth, panelHeight+ 3);

	}

	public void actionPerformed(ActionEvent e) {
		if (e == null)
			return;
		Object obj = e.getSource();
		if (obj == finish) {
			// Types below 4 finish an edit; type 4 and above finish creating a chart.
			if (dialogType < 4) {
				if (dialogType == 1) {
					// Type 1 stays open unless the series count passes and the current tab
					// validates.
					if (checkSeriesError()) {
						return;
					}
					if(!secondWizardPane.validateCurrentTab()){
						return;
					}
				}else if (dialogType == 0) {
					// Tabs 0 and 1 apply their chosen chart; tab 2 keeps the dialog open until the
					// template check passes.
					if(firstWizardPane.getSelectedIndex()==0){
						firstWizardPane.getRecommendPanel().apply();
					}else if(firstWizardPane.getSelectedIndex()==1){
						firstWizardPane.getAllChartsPanel().apply();
					}else if(firstWizardPane.getSelectedIndex()==2){
						if(!firstWizardPane.getTemplatePanel().checkTemplate()){
							return;
						}
					}
				}
				// Pending task changes are flushed only on the first accepted OK of types 0 and 1.
				if(!isOk&&(dialogType==0 ||dialogType==1)){
					wizardModel.flushPending();
				}
				close();
				// After closing, an inserted chart gets editor mode 1, refreshed menus, the
				// chart-area format applied and its task panel shown.
				if (wizardModel.getInsertedObject() != null) {
					ChartControl editor = ((ChartObject) wizardModel.getInsertedObject().getDataByPointer()).getChartEditor();
					editor.applyMode(1, false, -1);

					ChartUtils.refreshChartMenus(((ChartObject) wizardModel.getInsertedObject().getDataByPointer())
							.getChartEditor());
					
					ChartEditUtil.applyFormat(wizardModel.document.getActiveChart().getChartArea(),
							((ChartObject) wizardModel.getInsertedObject().getDataByPointer()).getChartEditor(), "图表区");
					editor.setTaskPanelVisible(true);
				}
				isOk = true;
				// Resets the default tab so the next dialog opens on the first tab.
				ChartWizardTabs.setDefaultTab(0);
			}else {
				if (firstWizardPane.getSelectedIndex() == 0) {
					firstWizardPane.getRecommendPanel().apply();
				}
				if (firstWizardPane.getSelectedIndex() == 1) {
					firstWizardPane.getAllChartsPanel().apply();
				}else if (firstWizardPane.getSelectedIndex() == 2) {
					if (!firstWizardPane.getTemplatePanel().checkTemplate()) {
						return;
					}
				}
				// On a sheet, OK succeeds only if inserting the object named after currentObject
				// works; elsewhere, only if canEdit passes. A failure keeps the dialog open.
				if(wizardModel.document.getDataModel() instanceof SheetModel2
						&& !wizardModel.insertObject(wizardModel.currentObject.getName())){
					return;
				}
				if(!(wizardModel.document.getDataModel() instanceof SheetModel2)
						&& !wizardModel.canEdit())	{
					return;
				}
				close();
				isOk = true;
				ChartHelper.finish();
				ChartWizardTabs.setDefaultTab(0);
			}
		}
		// Hidden/empty-cells button: values from a confirmed SeriesRangeDialog are copied into the
		// task and a refresh starts. A cancelled dialog changes nothing.
		if (obj == spaceButton) {
			SeriesRangeDialog dlg = new SeriesRangeDialog(this);
			dlg.show();
			if (dlg.isConfirmed()) {
				wizardModel.setLabelPosition(dlg.getLabelPosition());
				wizardModel.setLabelVisible(dlg.isLabelVisible());
				wizardModel.startRefreshTask();
			}
			
			}
	}

	public void windowOpened(WindowEvent e) {
		// Only dialogs with a first page move focus to the recommendation panel's focus field on
		// opening.
		if(firstWizardPane!=null&&firstWizardPane.getRecommendPanel()!=null){
			
			firstWizardPane.getRecommendPanel().focusField.requestFocus();
		}
	}

	public void windowClosing(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * 根据传入的面板大小得到当前Dialog应设置的bounds
	 */
	private Rectangle getDimension(int width, int height) {
		// Moves the dialog so it grows up and left by the change in pane size. E.g. pane 400x300,
		// request 500x350, dialog at (100,80): dw=100, dh=50, new y=30. Only y is clamped at 0.
		Rectangle r = wizardPane.getBounds();
		int dw = width - r.width;
		int dh = height - r.height;
		r = this.getBounds();
		int y = r.y - dh;
		if (y < 0)
			y = 0;
		return new Rectangle(r.x - dw, y, r.width + dw, r.height + dh);
	}

	private boolean checkSeriesError() {
		// 不正确的系列数
		boolean value = false;
		// The series count is checked only when countRows() is 9. Expected counts are 3 for column
		// value 0, 4 for 1 and 2, and 5 for 3. A mismatch shows a message and returns true; other
		// column values pass.
		if (wizardModel.countRows() == 9) {
			int seriesCount = wizardModel.getSeriesCount();
			int colLen = wizardModel.countColumns();
			if (colLen < 0) {
				// A negative column count is replaced by the chart index from the all-charts
				// panel.
				colLen = firstWizardPane.getAllChartsPanel().getChartIndex();
			}
			if (colLen == 0 && seriesCount != 3) {
				MessageBox.show("c10232");
				value = true;
			} else if (colLen == 1 && seriesCount != 4) {
				MessageBox.show("c10663");
				value = true;
			} else if (colLen == 2 && seriesCount != 4) {
				MessageBox.show("c10233");
				value = true;
			} else if (colLen == 3 && seriesCount != 5) {
				MessageBox.show("c10664");
				value = true;
			} 
		}
		return value;
	}

	/**
	 * 获取模型对象
	 */
	protected ChartEditTask getModel() {
		return wizardModel;
	}

	/**
	 * 取消按钮
	 */
	protected EButton getCancel() {
		return cancel;
	}

	/**
	 * 执行特别的操作，以资源释放
	 */
	protected void extraAction() {
		// Type 2 completes its pending save before teardown. Each page is then disposed and
		// nulled, and the task is released, leaving every page and the task null afterward.
		if (dialogType == 2) {
			wizardModel.finishPendingSave();
		}
		if (wizardPane != null) {
			remove(wizardPane);
		}
		if (firstWizardPane != null) {
			firstWizardPane.dispose();
			firstWizardPane = null;
		}
		if (secondWizardPane != null) {
			secondWizardPane.release();
			secondWizardPane = null;
		}
		if (thirdWizardPane != null) {
			thirdWizardPane.dispose();
			thirdWizardPane = null;
		}
		if (fourthWizardPane != null) {
			fourthWizardPane.dispose();
			fourthWizardPane = null;
		}
		wizardPane = null;

		if (wizardModel != null) {
			wizardModel.release();
			wizardModel = null;
		}
	}

	public int getDailogType() {
		return dialogType;
	}
	public void setUserSelectIndex(int index){
		// Needs the first page, which only types 0 and 4 or unlisted types build.
		firstWizardPane.getTemplatePanel().setSelectedIndex(index);
	}
	public int getFileIndex() {
		// Returns -1 when there is no first page or no template panel.
		if (firstWizardPane == null) {
			return -1;
		}
		if (firstWizardPane.getTemplatePanel() == null) {
			return -1;
		}

		return firstWizardPane.getTemplatePanel().getIndex();
	}

	protected ChartWizardTabs getFirstWizardPane() {
		return firstWizardPane;
	}

	public WizardTabbedPane getSecondWizardPane(){
		return secondWizardPane;
	}

	public ETabbedPane getThirdWizardPane(){
		return thirdWizardPane;
	}

	protected void close() {
		super.close();
	}
}
