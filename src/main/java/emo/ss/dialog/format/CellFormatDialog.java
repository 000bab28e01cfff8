/*
 * Builds and runs a modal cell-format dialog with a number tab, plus align and protect tabs for
 * some format types, and writes the chosen settings back through the style store or a controller.
 * The constructors fill in fields, then setup fetches one FormatSettings object that every tab
 * edits, builds the tabs and buttons, and sizes the window. Tab contents are built lazily:
 * changing tabs runs initCurrentTab, which builds the number or align tab once. The OK button
 * first checks the custom format text, then applyFormat copies the number panel's index and code
 * into the shared settings and applies them.
 */
package emo.ss.dialog.format;

import game.commonkit.ReflectUtil;
import game.commonkit.SheetUtils;
import emo.doors.Document2;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.interfaces.spreadsheet.CellStyleStore;
import ui.CurveFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MessageBox;

import app.format2.FormatSettings;
import app.numfmt.FormatParser;
import app.numfmt.FormatState;
import app.numfmt.NumberFormatter;
import app.doc.api.control.DocumentController;
import ui.panel.PanelGeometry;
import ui.LayoutMetrics;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * 单元格格式对话框
 */
public class CellFormatDialog extends EDialog implements ActionListener, ChangeListener {
	/**
	 * Static, so the window state and the last selected tab carry over from one dialog instance to
	 * the next.
	 */
	private static int windowState = 0;
	private static int lastTabIndex = 0;
	private Document2 document;
	private CellStyleStore formatService;
	private FormatSettings sheetInfo;
	private int formatType;
    private int[] indices;
	private CurveFlags formatPanel;
	private AlignPanel alignTab;
	private ProtectPanel protectTab;
	private ETabbedPane tabbedPane;
	private boolean numberTabInited;
	private boolean alignTabInited;
	/**
	 * Stays -1 unless a constructor sets it; -1 leaves the remembered tab selected.
	 */
	private int initialTab = -1;
	private DocumentController callback;
	/**
	 * Becomes 1 only when applyFormat gets past its checks; otherwise stays 0.
	 */
	private int dialogResult;
	
	public CellFormatDialog(Frame frame, Document2 document, CellStyleStore formatService, int formatType, int[] indices ,DocumentController controller) {
		super(frame, true);
		// Set before setup because buildTabs passes indices to the number panel for format types 8
		// and 9.
		this.indices = indices;
		setup(document, formatService, formatType ,false);
		this.callback = controller;
	}
	
	public CellFormatDialog(Frame frame, Document2 document, CellStyleStore formatService, int formatType, int[] indices) {
		this(frame, document, formatService, formatType, indices, null);
	}
	
	public CellFormatDialog(EDialog frame, Document2 document, CellStyleStore formatService, int formatType, int[] indices ,DocumentController controller) {
		super(frame, true);
		this.indices = indices;
		setup(document, formatService, formatType ,false);
		this.callback = controller;
	}
	
	public CellFormatDialog(EDialog frame, Document2 document, CellStyleStore formatService, int formatType, int[] indices) {
		this(frame, document, formatService, formatType, indices, null);
	}
	
	public CellFormatDialog(Frame frame, Document2 document, CellStyleStore formatService, int formatType, int initialTab) {
		super(frame, true);
		// Set before setup so that buildTabs can read it when picking the opening tab.
		this.initialTab = initialTab;
		setup(document, formatService, formatType ,false);
	}
	
	public CellFormatDialog(Frame frame, Document2 document, CellStyleStore formatService, int formatType) {
		super(frame, true);
		setup(document, formatService, formatType ,false);
	}
	
	 public CellFormatDialog(Dialog frame, Document2 document, CellStyleStore formatService, int formatType) {
	        super(frame, true);
	        setup(document, formatService, formatType ,false);
	    }
	
	public CellFormatDialog(Dialog frame, Document2 document, CellStyleStore formatService, int formatType, boolean b){
		super(frame, true);
        setup(document, formatService, formatType ,b);
	}

	private void setup(Document2 document, CellStyleStore formatService,int formatType, boolean b) {
		this.document = document;
		if(formatType == 3){
			// For format type 3 the flag picks which of two titles is used; other types get the
			// plain title.
			setTitle((b?"查找":"替换")+"单元格格式");
		}else{
			setTitle("单元格格式");
		}
		this.formatService = formatService;
		this.formatType = formatType;
		// Fetched before buildTabs because each tab is constructed with this same settings object.
		sheetInfo = formatService.getFormatSettings(document.getActiveSheet().getDocument());
		
		buildTabs();
		buildButtons();
		windowState = init(windowState, PanelGeometry.WIDTH, PanelGeometry.HEIGHT);
	}
	
	private void buildTabs() {
		int oldTabIndex = lastTabIndex;
		// Reset to -1 so the pane's selected index always differs from it, and the next
		// stateChanged builds that tab's content.
		lastTabIndex = -1;
		tabbedPane = new ETabbedPane();
		tabbedPane.addChangeListener(this);
		if (formatType == 0) {
			formatPanel = (CurveFlags) ReflectUtil.newInstanceWithArgs("emo.ss.dialog.format.l", this, document.getActiveSheet(), sheetInfo);
		} else if (formatType == 8) {
            formatPanel = (CurveFlags) ReflectUtil.newInstanceWithArgs("emo.ss.dialog.format.l", this, document.getActiveSheet(), sheetInfo, formatType, indices);
            // Every type other than 0 marks the number tab as built here, so initCurrentTab never
            // calls initContent for it.
            numberTabInited = true;
		} else if (formatType == 9) {
	            formatPanel = (CurveFlags) ReflectUtil.newInstanceWithArgs("emo.ss.dialog.format.l", this, document.getActiveSheet(), sheetInfo, formatType,indices);
	            numberTabInited = true;
	    } else {
			formatPanel = (CurveFlags) ReflectUtil.newInstanceWithArgs("emo.ss.dialog.format.l", this, document.getActiveSheet(), sheetInfo, formatType);
			numberTabInited = true;
		}
		
		((JPanel)formatPanel).setOpaque(false);
		tabbedPane.addTab("数字", (JPanel)formatPanel);
		
		if (formatType == 0 || formatType == 1 || formatType == 3 || formatType == 4 || formatType == 5) {
			alignTab = new AlignPanel(document.getActiveSheet().getDocument(), this, sheetInfo, formatType);
			tabbedPane.addTab("对齐", alignTab);
			
			SheetModel2 sheetModel = document.getActiveSheet().getActiveSheet();
			// The protect tab is left out only when a shape is selected and bit 4 of the
			// protection flags is set.
			if (!sheetModel.isShapeSelected() || (sheetModel.getProtectionFlags() & 4) == 0) {
				protectTab = new ProtectPanel(this, document.getActiveSheet(), sheetInfo);
				tabbedPane.addTab("保护", protectTab);
			}
			// Falls back to the first tab if the remembered index is gone; for example index 2
			// when the protect tab is absent and only two tabs exist.
			tabbedPane.setSelectedIndex(oldTabIndex >= tabbedPane.getTabCount() ? 0 : oldTabIndex);
			initCurrentTab();
		}
		//确定是否用户选择对话框的初始打开选项卡
		if (this.initialTab == 0 && this.formatPanel != null) {
			this.tabbedPane.setSelectedComponent((JPanel)this.formatPanel);
		} else if (this.initialTab == 1 && this.alignTab != null) {
			this.tabbedPane.setSelectedComponent(this.alignTab);
		} else if (this.initialTab == 2 && this.protectTab != null) {
			this.tabbedPane.setSelectedComponent(this.protectTab);
		}
		EBeanUtilities.added(tabbedPane, panel, 0, 0, PanelGeometry.WIDTH, PanelGeometry.BODY_HEIGHT + 8);
	}
	
	private void buildButtons() {
		ok = new EButton("确定", panel, PanelGeometry.WIDTH - LayoutMetrics.BASE_WIDTH * 2 - LayoutMetrics.BUTTON_SPACING, LayoutMetrics.BUTTON_Y, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, PanelGeometry.WIDTH - LayoutMetrics.BASE_WIDTH, LayoutMetrics.BUTTON_Y, this);
	}
	
	private void initNumberTab() {
		numberTabInited = true;
		formatPanel.initContent();
	}
	
	private void initAlignTab() {
		alignTabInited = true;
		alignTab.buildComponents();
	}

	private void applyFormat() {
		// While format state is suspended, OK does nothing and the dialog stays open.
		if(FormatState.suspended)
			return;
		if(alignTab !=null && tabbedPane.getSelectedComponent()instanceof AlignPanel){
			// When the align tab is showing, the last character of the spinner's text value is
			// parsed; a nonzero digit shows a message and keeps the dialog open.
			String degree = String.valueOf(alignTab.degreeSpinner.getValue());
			if(Integer.parseInt(degree.substring(degree.length() -1 , degree.length())) > 0){
				MessageBox.show("w10085");
				return;
			}
		}
		dialogResult = 1;
		super.setDialogResult(-1);
		close();
		// The dialog is closed before the panel values are read, and the settings are filled only
		// after that.
		sheetInfo.setFormatIndex(formatPanel.getFormatIndex());
		// Format index 11 has its custom text normalized before commit, and the code is read only
		// after commit.
		if(formatPanel.getFormatIndex()==11){
			formatPanel.normalizeCustomFormat();
		}
		formatPanel.commit();
		sheetInfo.setFormatCode(formatPanel.getFormatCode());
		// 有回调时交由回调处理，否则直接应用格式
		if(this.callback != null){
			this.callback.execute(sheetInfo, 113, 0);
		}else{
			formatService.applySettings(document.getActiveSheet().getDocument(), sheetInfo);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();

		// 格式类型 11：按分号逐段校验格式代码
		if(this.formatPanel.getFormatIndex()==11){
			FormatParser parser = new FormatParser();
			boolean date1904 = document.getActiveSheet().getDocument().getSettings().isDate1904(this.document);
			String text = this.formatPanel.getFormatField().getText();
			// The length is taken before an empty text becomes "General". For empty input the loop
			// is skipped and only "General" is parsed after it.
			int end = text.length();
			int s = 0;
			int rCount = 0;
			int start = 0;
			if(text == null || (text != null && text.length()==0)){
				text = "General";
			}
			//判断是否全为有效字符
			if(!FormatParser.isValidAt(text, text.length())){
				MessageBox.show("w10846");
				return;
			}
			for(int i=0;i<end;i++){
				// A semicolon splits sections only where FormatParser.isValidAt holds at its
				// position. Each section before it is parsed on its own.
				if(text.charAt(i) == ';' && FormatParser.isValidAt(text, i)){
					// At most three splitting semicolons are allowed, so at most four sections.
					// With four, this check lets the fourth pass, but the check after the loop
					// rejects it.
					if(s>3){
						MessageBox.show("w10846");
						return;
					}
					parser.parse(text.substring(start, i),0.0,NumberFormatter.getDefaultFont(),SheetUtils.getDefaultLocale(), 0,date1904, 0, false, 0);
					if(parser.hasError()){
						MessageBox.show("w10846");
						return;
					}
					start = i+1;
					s++;
				}
			}
			if(s>3){
				MessageBox.show("w10846");
				return;
			}
			// The text after the last semicolon is parsed last. For "0.00;-0.00;0" the loop parses
			// "0.00" and "-0.00", leaving "0".
			String cctext = text.substring(start);
			if(cctext != null && cctext.length()>0){
				parser.parse(cctext,0.0,NumberFormatter.getDefaultFont(),SheetUtils.getDefaultLocale(), 0,date1904, 0, false, 0);
				if(parser.hasError()){
					MessageBox.show("w10846");
					return;
				}
			}
		}

		if(obj==ok){
			applyFormat();
		}
	}
	
	protected void extraAction() {
		// Releases the align tab and drops the reference, so later calls do nothing.
		if (alignTab != null) {
			alignTab.release();
		}
		alignTab = null;
	}
	
	public void stateChanged(ChangeEvent e) {
		// Repeated change events for the same index are ignored, so tab content is built at most
		// once per real switch.
		if (tabbedPane.getSelectedIndex() != lastTabIndex) {
			lastTabIndex = tabbedPane.getSelectedIndex();
			initCurrentTab();
		}
	}
	
	private void initCurrentTab() {
		// Only indices 0 and 1 have lazy content; the protect tab needs no extra step.
		if (lastTabIndex == 0) {
			if (!numberTabInited) {
				initNumberTab();
			}
		} else if (lastTabIndex == 1) {
			if (!alignTabInited) {
				initAlignTab();
			}
		}
	}
	
	/**
	 * Callers read 1 when the settings were applied and 0 when the dialog was cancelled or
	 * rejected.
	 */
	public int getApplyResult() {
		return dialogResult;
	}
}
