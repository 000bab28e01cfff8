/*
 * Provides the document-workflow actions for online drafts in the editor. It adds and hides a
 * ribbon tab whose button starts ink mode. It routes draft commands (send, return, register form,
 * clear draft, filter the task list) to DocumentPlugin, but only after checking the draft status
 * and that the current document is an online draft. It also applies fixed page setups and
 * paragraph formats by filling a PageSetupPanel's settings store without showing it. It overlays a
 * red header or template by saving the active workbook to a temp file, opening the template bytes
 * as a new workbook, inserting the saved file into it and copying file properties and supplement
 * entries across, with the isTaoDa and isTaoMo flags choosing which list, suffix and properties
 * are used.
 */
package application.net;

import application.ApplicationFactory;
import application.IApplication;
import application.ribbon.RibbonControl;
import application.ribbon.RibbonTab;
import application.ribbon.RibbonTabs;
import application.util.Dialogs;
import application.util.Utilities;
import application.windows.Window;
import application.workbooks.Workbook;
import application.workbooks.workbook.FileProperties;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.documents.document.bookmarks.BookMark;

import game.commonkit.DlgUtility;
import game.commonkit.WebOfficeHelper;
import game.commonkit.DocumentFileKit;
import game.commonkit.ShapeObjectUtils;
import emo.doors.Document2;
import emo.ebeans.EAction;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.net.FilterLabel;
import emo.net.PagedTaskPanel;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import engine.text.border.BorderUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.editor.input.TextContent;
import app.editor.input.PageSetupPanel;
import app.editor.input.CaretPainter;
import app.editor.input.SelectionUtil;
import app.editor.input.DocumentViewUtils;
import app.editor.input.DocumentPane;
import app.barcode.ShapeEditor;
import app.style2.AttrStyleManager;
import engine.document.format.paragraph.FormatUtil;
import app.text.layout3.LayoutUtils;
import app.text.layout3.Anchor;
import app.chart.style2.DrawSource;
import app.chart.style2.NumberUtils2;
import app.about.TypedValueStore;
import app.shape.ShapeObject;
import engine.record.macro.log.ActionLogger;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.sellebex.dialog.DocumentPlugin;
import app.sellebex.dialog.RegisterItemDialog;
import app.sellebex.dialog.ProcessorDialog;
import app.cloud.account.CloudAccount;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Extends EAction so that an instance can serve as the action of the button made in
 * appendQianpiTab, which makes actionPerformed run when that button fires. Each instance is bound
 * to one AppContext2 for its whole life.
 */
public class WebMethods extends EAction {

	
	/**
	 * Source of the active editor, document manager, action manager and task panes for most
	 * instance methods; no constructor checks it for null.
	 */
	private AppContext2 mainControl;
	
	// 已发文稿
	public static final int ALREAD_SEND = 1;
	// 待办任务的文稿
	public static final int NEED_HANDLE = 2;
	// 回退文稿
	public static final int BACK_ALREAD_HANDLE = 3;
	// 已办文稿
	public static final int ALREAD_HANDLE = 4;
	// 修改信息文稿
	public static final int MODIFY_INFO = 5;
		
	// 交换核心文件
	public static final int EXCHANGE = 19;

    /* 修改原因 */
	private String advice;
	
	/* 是否同意 */
	private int agree;

	private int type;	// 草稿类型 ：交换文件 等等
	
	private boolean isExchangeFile;  // 是否是交换文件
	private String name;
	   // 是否套打
	private boolean isTaoDa;
	/**
	 * Mode flags set by callers before printDoc. isTaoDa appends "-1" to the template id, makes
	 * taohong print, and writes hasCoverPrint. isTaoMo selects the template list and template data
	 * instead of red headers, and writes templateType and hasCoverTemplate. isTaoDa is tested
	 * first in taoRedTemplate, so it decides the properties when both flags are set.
	 */
	private boolean isTaoMo;

	/**
	 * Stores all five values; the four-argument form leaves name null, and the one-argument form
	 * also leaves type, agree at 0 and advice null.
	 */
	public WebMethods(AppContext2 mainControl, int type, String advice, int agree, String name){
		this.mainControl = mainControl;
		this.advice = advice;
		this.agree = agree;
		this.type = type;
		this.name = name;
	}
	public WebMethods(AppContext2 mainControl, int type, String advice, int agree){
		this.mainControl = mainControl;
		this.advice = advice;
		this.agree = agree;
		this.type = type;
	}

	public WebMethods(AppContext2 mainControl) {
		this.mainControl = mainControl;
	}
	
	/**
	 * Creates the tab, its group and its single button only when getTab finds no tab with that
	 * title. Otherwise the existing tab is just made visible again, so repeated calls do not add a
	 * second tab or button. The button's action is this instance, which routes a click to
	 * actionPerformed. Any exception is printed and swallowed, which can leave a tab without its
	 * button if it fails midway.
	 */
	public void appendQianpiTab(IApplication appcontrol) {
		try {
			// An application without a ribbon view is skipped with no message.
			if(appcontrol.getRibbonView() == null) {
				return;
			}
			RibbonTabs tabs = appcontrol.getRibbonView().getTabs();
			RibbonTab tab = tabs.getTab("手写签批");
			if (tab == null) {
				tab = tabs.appendTab(1, "手写签批");
				// Group 1 of the new tab gets one control labelled 开启; its size, icon id and
				// translated action id are fixed numbers.
				RibbonControl control = tab.getGroups().appendGroup(1).getControls().appendControl(1, 1, "开启");
				control.setSize(1);
				control.setIcon(6085);
				control.setAction(Utilities.translateID(251), this);
			}
			tab.setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 隐藏标签页
	 * 
	 * @param application1
	 */
	public void hideQianpiTab(IApplication application1) {
		try {
			if(application1.getRibbonView() == null) {
				return;
			}
			RibbonTabs tabs = application1.getRibbonView().getTabs();
			RibbonTab tab = tabs.getTab("手写签批");
			// Hiding keeps the tab and its button, so a later appendQianpiTab only needs to set it
			// visible.
			if (tab != null)
				tab.setVisible(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	 /**
	  * Returns if no editor is active. Otherwise it switches action 510 off if it is on, starts
	  * ink mode on the active editor, hides its layout button and sets view option 8388608. The
	  * cast to DocumentPane requires the active editor to be one. insertMark runs the same steps
	  * after its status checks.
	  */
	 @Override
	 public void actionPerformed(ActionEvent e)
	    {
	        TextEditor pane =EditorHelper.getActiveEditor(mainControl);
	        if (pane == null)
	            return;
	        if(mainControl.getActionManager().isEnabled3(510))
		    	  mainControl.getActionManager().setEnabled3(510, false);
	        pane.getController().startInkMode(pane);
	        if(pane != null)
	        	((DocumentPane) pane).hideLayoutButton();
	        pane.getWindowFrame().getViewOptions().setOption(8388608);
	    }
	/**
	 * 传文稿文件
	 */
	public void sendDocMethod() {
		// Shows the refusal dialog for statuses 1, 2 and 3, and in that branch the text is always
		// the second one. For any other status it requires a filled form and an online current
		// draft before opening the processor dialog.
		String str = "无此操作！";
		byte hError = DocumentPlugin.getInstance().getDraftStatus(mainControl);
		if(hError == ALREAD_SEND || hError == NEED_HANDLE || hError == BACK_ALREAD_HANDLE) {
			str = "此文稿无此操作";
		}
		if(hError == ALREAD_SEND || hError == NEED_HANDLE || hError == BACK_ALREAD_HANDLE) {
			Dialogs.showMessageDialog(str, 16385, "云笺办公");
		} else {
			// isFormFilled is called with null as the second argument; an unfilled form stops
			// here, before isWebFile1 is asked.
			if(!DocumentPlugin.getInstance().isFormFilled(mainControl, null)){
				// 请先填写表单
				Dialogs.showMessageDialog("请先填写表单！", 16385, "云笺办公");
				return;
			}
			if (isWebFile1()) {
				// The modal dialog is built on the main frame and the reference is not kept, so
				// anything it shows or does happens during construction.
				new ProcessorDialog(mainControl, mainControl.getMainFrame(), true);
			}
		}
		

	}
	
	public void displayModifyInfo() {
	}
	
	public void repley() {
	}

	public String getMetaData() {
		return null;
	}
		
	public void getNewDialog() {

		// isWebFile1 shows its own message when there is no current document or it is not an
		// online draft, so nothing more is needed on failure.
		if (isWebFile1()) {
			// 获取新稿
			DocumentPlugin.getInstance().fetchNewDraft(mainControl);
		}
	}
	
	/**
	 * 拟稿建立表单(本地文稿)
	 */
	public void draftDocForm1() {
		// Refuses only statuses 2 and 3, so an already sent draft (1) may still open the register
		// dialog, unlike in sendDocMethod.
		String str = "无此操作！";
		byte hError = DocumentPlugin.getInstance().getDraftStatus(mainControl);
		if(hError == NEED_HANDLE || hError == BACK_ALREAD_HANDLE) {
			str = "此文稿无此操作！";
		}
		
		if(hError == NEED_HANDLE || hError == BACK_ALREAD_HANDLE) {
			Dialogs.showMessageDialog(str, 16385, "云笺办公");
		} else {
			if (isWebFile1()) {
				new RegisterItemDialog(mainControl, mainControl.getMainFrame(), true);
			}
		}

	}
	
	/**
	 * 文档给出的事件处理接口
	 * @param type
	 */
	public void handleMethod(int type) {
		// Dispatches on type. Type 1 returns the draft after status and canReturn checks. Type 2
		// resets the filter for that type and shows the filtered list in task pane 10. Type 4
		// clears the draft. For any other value only the log line is written.
		WebOfficeHelper.log("webMethods handleMethod type=" + type);
		if(type == 1) {
			DocumentPlugin.getInstance().getTemplateInfo(mainControl);
			String str = "无此操作！";
			byte hError = DocumentPlugin.getInstance().getDraftStatus(mainControl);
			// Statuses 1 to 3 only set the refusal text here; canReturn is consulted only for
			// other statuses, so those three never see the cannot-return message.
			if(hError == ALREAD_SEND || hError == NEED_HANDLE || hError == BACK_ALREAD_HANDLE) {
				str = "此文稿无此操作！";
			} else if(!DocumentPlugin.getInstance().canReturn(mainControl)){
				Dialogs.showMessageDialog("此文稿无法返回！", 16385, "云笺办公");
				return;
			}
			
			if(hError == ALREAD_SEND || hError == NEED_HANDLE || hError == BACK_ALREAD_HANDLE) {
				Dialogs.showMessageDialog(str, 16385, "云笺办公");
				return;
			}
			
			// isWebFile1 reports its failures itself, so a plain return suffices.
			if (!isWebFile1()) {
				return;
			}
			DocumentPlugin.getInstance().returnDraft(mainControl);
			
		} else if(type == 1) {
			// 拟稿建立表单(本地文稿)
			draftDocForm1();
		} else if(type == 2) {
			// resetFilter and the dirty flag are set before getFilterValues is read, so the values
			// handed to applyFilter are the ones present after the reset.
			FilterLabel.resetFilter(type);
			FilterLabel.dirty = true;
			PagedTaskPanel fpanel = getSendocInfoPanel();
			if (fpanel == null)
				return;
			Object[] filterVal = FilterLabel.getFilterValues(type);
			// Paging is hidden and the list shown before the filter is applied, and doLayout then
			// lays out the changed panel.
			fpanel.setPagingVisible(false);
			fpanel.setListVisible(true);
			fpanel.applyFilter(filterVal, type);
			fpanel.doLayout();
		} else if(type == 4) {
			// 清除草稿
			clearDraft();
		}
	}

	/**
	 * Shows left pane 10 before looking it up, so the pane becomes visible even when the caller
	 * only wants data from it. Returns null when the manager has no panel 10; a panel of another
	 * type there would fail the cast.
	 */
	private PagedTaskPanel getSendocInfoPanel() {
		mainControl.getTaskPaneManager().showLeft(10, true);
		ITaskPanel bh = mainControl.getTaskPaneManager().getTaskPanel(
				10);
		if (bh != null)
			return (PagedTaskPanel) bh;
		else
			return null;
	}

	public void handleDoc() {
	}

	public boolean canHander() {
		return false;
	}

	private boolean handlerBusiness(Document2 hDocFile) {
		return false;
	}

	/**
	 * Returns the selected index of pane 10 minus 1000. For example, 1003 yields 3. It returns -1
	 * when the pane is missing, and a selected index of 999 also yields -1. The lookup shows the
	 * pane as a side effect.
	 */
	public int getMessageId() {
		PagedTaskPanel fpanel = getSendocInfoPanel();
		if (fpanel == null)
			return -1;
		
		return fpanel.getSelectedIndex() - 1000;
	}

	private void newUploadFile(Document2 hDocFile, boolean isBack) {
	}
	
	/**
	 * 设置禁止关闭
	 */
	private void setForbidClose() {
		// Sets bit 0x1000 of closeFlags and keeps the other bits; for example 0x0003 becomes
		// 0x1003.
		int desc = mainControl.closeFlags;
		desc |= 0x1000;
		mainControl.closeFlags = desc;
	}

	/**
	 * 设置允许关閉
	 */
	private void setPermitClose() {
		// Masking with ~0x1000 clears only that bit: 0x1003 becomes 0x0003, and a value without
		// the bit stays the same.
		int desc = mainControl.closeFlags;
		desc &= (~0x1000);
		mainControl.closeFlags = desc;
	}

	public void propertiesUtil() {
		WebOfficeHelper.loadProperties();
	}
	

	/**
	 * Builds one String[3] per supplement name: the name itself, the value stored under name +
	 * ".value" and the value under name + ".type". For example, name "a" reads "a.value" and
	 * "a.type". The list is empty when the binder has no names. The casts throw if a stored
	 * supplement is not a String. setSupplementInfos writes the same triples back.
	 */
	public static ArrayList getSupplementInfos(Workbook book){
		Document2 doc =book.getBinder();
		ArrayList list =new ArrayList();
		String[] names=doc.getSupplementNames();
		if(names!=null){
			String[] tmp =null;
			for(String name:names){
				tmp =new String[3];
				tmp[0]=name;
				tmp[1]=(String)doc.getSupplement(name.concat(".value"));
				tmp[2]=(String)doc.getSupplement(name.concat(".type"));
				list.add(tmp);
			}
		}
		return list;
	}
	
	/**
	 * Writes each triple under name.value and name.type, then replaces the binder's name list with
	 * the names in list order. A null or empty list returns before the binder is touched, so
	 * existing names stay. Each element must be a String[] with at least three entries, or the
	 * cast or the indexing throws.
	 */
	public static void setSupplementInfos(Workbook book,ArrayList list){
		Document2 doc =book.getBinder();
		int start =0;
		int count =list==null?0:list.size();
		if(count==0) return ;
		String[] names =new String[count];
		for(Object ddd:list){
			String[] data =(String[])ddd;
			names[start]=data[0];
			doc.setSupplement(data[0].concat(".value"),data[1]);
			doc.setSupplement(data[0].concat(".type"),data[2]);
			start++;
		}
		// Set after all values are stored, so every listed name already has its two keys written.
		doc.setSupplementNames(names);
	}
	/**
	 * 保存交换文件
	 */
	private void saveExchangeFile(Document2 hDocFile) {
	}

	/**
	 * 判断用户是否在线
	 * @return
	 */
	public boolean isWebUserOnline() {
		// Shows message w11808 and returns false when the account is offline; otherwise returns
		// true.
		boolean online =CloudAccount.isOnline();
		if (!online) {
			MessageBox.show("w11808");
			return false;		
		}
		return online;
		
	}

	/**
	 * 清除草稿
	 */
	public void clearDraft() {
		// The change event is fired on the application for this instance's mainControl and only
		// after the controller cleared the draft; with no active editor nothing happens.
		TextEditor pane =EditorHelper.getActiveEditor(mainControl);
		if (pane == null)
			return;
		pane.getController().clearDraft(pane);
		ApplicationFactory.getApplication(mainControl)
		.fireWebDataChangeEvent();
	}

	/**
	 * 是否有批注
	 */
	public boolean isRevision(IApplication appc) {
		// Looks up the editor from appc's context rather than this instance's mainControl; false
		// when no editor is active.
		TextEditor pane =EditorHelper.getActiveEditor(appc.getMainControl());
		if (pane == null)
			return false;

		return pane.getDocument().hasRevisions();

	}

	/**
	 * 显示最后批注
	 * 
	 * @param appc
	 */
	public void showLastRevision(IApplication appc) {
		// Passes false to showRevisions, where showAllRevisionr passes true, and fires the change
		// event after the view is updated.
		TextEditor pane =EditorHelper.getActiveEditor(appc.getMainControl());
		if (pane == null)
			return;

		pane.getController().showRevisions(pane, false);
		appc.fireWebDataChangeEvent();
	}

	/**
	 * 文档是否评论
	 * 
	 * @param appc
	 * @return
	 */
	public boolean isDocumentCommen(IApplication appc) {
		// The editor is only checked for presence; the answer itself comes from
		// DocumentPlugin.isCommented for appc's context.
		TextEditor pane =EditorHelper.getActiveEditor(appc.getMainControl());
		if (pane == null)
			return false;
		AppContext2 mainControl1 = appc.getMainControl();
		boolean isCommen = DocumentPlugin.getInstance().isCommented(mainControl1);

		return isCommen;
	}

	/**
	 * 显示所有批注
	 * 
	 * @param appc
	 */
	public void showAllRevisionr(IApplication appc) {

		TextEditor pane =EditorHelper.getActiveEditor(appc.getMainControl());
		if (pane == null)
			return;
		pane.getController().showRevisions(pane, true);
		appc.fireWebDataChangeEvent();
	}

	public void formatDraft(IApplication appc) {
		EditorHelper.getActiveEditor(appc.getMainControl()).getCaret().getDot();
	}

	/**
	 * 公文通用设置
	 * 
	 * @param appc
	 */
	private void setDocumentCommonPage(IApplication appc) {
		// Applies a fixed page setup and a paragraph format to area 0, then inserts a page number.
		// The PageSetupPanel is never shown. It is initialised at the caret position, its settings
		// store is passed through three onEvent calls, and then chosen keys are overwritten. The
		// store is applied as a one-element vector. setDocumentA4Page runs the same steps with
		// other page values.
		Workbook activeWorkbook = appc.getWorkbooks().getActiveWorkbook();
		if (activeWorkbook == null) {
			return;
		}
		TextEditor pane =EditorHelper.getActiveEditor(appc.getMainControl());
		if (pane == null)
			return;
		long lStartPos = pane.getCaret().getDot();
		PageSetupPanel dialog = new PageSetupPanel(pane, null);
		dialog.setRange(lStartPos, lStartPos);
		dialog.initValues();
		dialog.setPosition(lStartPos);
		TypedValueStore dvs = dialog.getSettings();
		// Each onEvent result becomes the store for the next call, so the three events build on
		// one another in this order.
		dvs = dialog.onEvent(dvs, -1, 2);
		dvs = dialog.onEvent(dvs, -1, 3);
		dvs = dialog.onEvent(dvs, 7, 11);
		dvs.setBoolean(2, true);
		dvs.setBoolean(3, true);
		dvs.setInt(285, 1);
		dvs.setInt(257, 9);
		// 公文格式页边距设置
		dvs.setDouble(512, 595.3d);
		// 841.9000244140625 is exactly the float 841.9f widened to double, so this stores the same
		// value a float literal would.
		dvs.setDouble(513, 841.9000244140625d);
		dvs.setDouble(514, 124.750d);
		dvs.setDouble(515, 138.90d);
		dvs.setDouble(516, 99.250d);
		dvs.setDouble(517, 99.250d);
		dvs.setDouble(518, 0);
		dvs.setInt(258, 0);
		dvs.setDouble(519, 36);
		dvs.setDouble(520, 119.05000305175781d);
		Vector<TypedValueStore> vec = new Vector<TypedValueStore>(1);
		vec.add(dvs);
		pane.getController().applyPageSetup(pane, vec);
		// Opens the edit in which the paragraph format is applied; the named endEdit and then the
		// plain endEdit follow after the format.
		pane.beginEdit();

		// Each value set here is paired with its Defined flag: line spacing rule 1 with spacing
		// 2.0, first-line indent 29.5, alignment 4, and snap to grid switched off.
		DrawSource dpRtm = new DrawSource();
		dpRtm.setParagraphChanged(true);
		dpRtm.setSnapToGrid(false);
		dpRtm.setLineSpacingDefined(true);
		dpRtm.setLineSpacingRule(1);
		dpRtm.setSpacingDefined(true);
		float lineDistance = 2.00f;
		dpRtm.setLineSpacing(lineDistance);
		dpRtm.setIndentDefined(true);
		dpRtm.setFirstLineIndentDefined(true);
		float lFirstLineIndent = 29.5f;
		dpRtm.setFirstLineIndent(lFirstLineIndent);
		// 段落对齐方式为对齐
		dpRtm.setAlignment(4);

		// Slot 3 is filled with the length of area 0, the other slots stay 1, 0 and 0; the format
		// is applied over this range.
		long[] selectRange0 = { 1L, 0L, 0L, 0L };
		selectRange0[3] = pane.getDocument().getAreaLength(0L);
		FormatUtil.applyParagraphFormat(pane, selectRange0, dpRtm, true);

		pane.endEdit("设置段落格式");
		pane.endEdit();
		// The range above was computed before this call, so the page number field inserted here is
		// not counted in it.
		setPageNumber(pane);
	}
	/**
	 * Same sequence as setDocumentCommonPage (page setup, paragraph format over area 0, page
	 * number) with the same paragraph values. It writes different numbers for keys 513 to 517, 519
	 * and 520.
	 */
	private void setDocumentA4Page(IApplication appc) {
		Workbook activeWorkbook = appc.getWorkbooks().getActiveWorkbook();
		if (activeWorkbook == null) {
			return;
		}
		TextEditor pane =EditorHelper.getActiveEditor(appc.getMainControl());
		if (pane == null)
			return;
		long lStartPos = pane.getCaret().getDot();
		PageSetupPanel dialog = new PageSetupPanel(pane, null);
		dialog.setRange(lStartPos, lStartPos);
		dialog.initValues();
		dialog.setPosition(lStartPos);
		TypedValueStore dvs = dialog.getSettings();
		dvs = dialog.onEvent(dvs, -1, 2);
		dvs = dialog.onEvent(dvs, -1, 3);
		dvs = dialog.onEvent(dvs, 7, 11);
		dvs.setBoolean(2, true);
		dvs.setBoolean(3, true);
		dvs.setInt(285, 1);
		dvs.setInt(257, 9);
		// 公文格式页边距设置
		dvs.setDouble(512, 595.3d);
		dvs.setDouble(513, 842);
		dvs.setDouble(514, 104.9d);
		dvs.setDouble(515, 85.05d);
		dvs.setDouble(516, 76.55d);
		dvs.setDouble(517, 76.55d);
		dvs.setDouble(518, 0);
		dvs.setInt(258, 0);
		// 28.35f and 56.7f are float literals widened to double, so the stored values carry float
		// rounding; for example, 28.35f becomes about 28.350000381.
		dvs.setDouble(519, 28.35f);
		dvs.setDouble(520, 56.7f);
		Vector<TypedValueStore> vec = new Vector<TypedValueStore>(1);
		vec.add(dvs);
		pane.getController().applyPageSetup(pane, vec);
		pane.beginEdit();

		DrawSource dpRtm = new DrawSource();
		dpRtm.setParagraphChanged(true);
		dpRtm.setSnapToGrid(false);
		dpRtm.setLineSpacingDefined(true);
		dpRtm.setLineSpacingRule(1);
		dpRtm.setSpacingDefined(true);
		float lineDistance = 2.00f;
		dpRtm.setLineSpacing(lineDistance);
		dpRtm.setIndentDefined(true);
		dpRtm.setFirstLineIndentDefined(true);
		float lFirstLineIndent = 29.5f;
		dpRtm.setFirstLineIndent(lFirstLineIndent);
		// 段落对齐方式为对齐
		dpRtm.setAlignment(4);

		long[] selectRange0 = { 1L, 0L, 0L, 0L };
		selectRange0[3] = pane.getDocument().getAreaLength(0L);
		FormatUtil.applyParagraphFormat(pane, selectRange0, dpRtm, true);

		pane.endEdit("设置段落格式");
		pane.endEdit();
		setPageNumber(pane);
	}

	/**
	 * Inserts the field text "- 页码 -" at the end of the section that starts from the constant
	 * position, then applies font size 小三 and alignment 1. barFontSize and barAlignment each
	 * compute their own range from the same constant position rather than from where the field
	 * went.
	 */
	public void setPageNumber(TextEditor pane) {
		String PageInfoSize = "小三";
		int align = -1;
		// 设置为自动页码
		String magicType = "- 页码 -";

		long lStartPos = DocumentViewUtils.getSectionStart(pane.getDocument(),
				2305843009213693952L);
		long lEndPos = DocumentViewUtils.getSectionEnd(pane.getDocument(),
				lStartPos);

		// 1. 插入页码域
		insertAutoText(pane, magicType, lEndPos);

		// 2.改变字体大小
		barFontSize(pane, PageInfoSize);

		// For value 1, barAlignment also calls SelectionUtil.alignCenter.
		align = 1;
		barAlignment(pane, align, false);

		return;
	}

	/**
	 * 插入自动文本
	 * 
	 * @param autoTextType
	 * @param startPos
	 */
	public void insertAutoText(TextEditor pane, String autoTextType,
			long startPos) {

		// Returns without inserting when checkEditable with 1023 fails. When no table cells are
		// selected, it looks at the shape selection. Exactly one selected child that is either not
		// being edited or is a text box, and whose content is a TextContent, supplies the cell
		// reference for that content id. In every other case the original cell selection is used.
		// The field is inserted as the empty range startPos to startPos.
		if (!pane.getController().checkEditable(pane, 1023)) {
			return;
		}

		CellRef cellRef = pane.getCellSelection();
		if (cellRef.getCells(pane.getDocument()).length == 0) {
			ISolidObject[] arrObj = ShapeObjectUtils.getSelectedChildren(pane
					.getShapeEditor().getSelectedObjects());

			// arrObj[0] is read only after the length is confirmed to be 1, so an empty or
			// multiple selection keeps the original cellRef.
			if (arrObj != null && arrObj.length == 1
					&& (!((ShapeEditor) pane.getShapeEditor()).getView().isEditing()
							|| BorderUtil.isTextBox(arrObj[0]))) {
				SolidContentInterface content = ((ISolidObject) arrObj[0])
						.getDataByPointer();
				if (content instanceof TextContent) {
					TextContent firstTextContent = (TextContent) content;
					long contentID = firstTextContent.getContentId();

					cellRef = pane.getTableManager().getCellRef(contentID);
				}
			}
		}

		pane.getController().insertField(pane, startPos, startPos, autoTextType, cellRef);
	}
	/**
	 * 设置字体大小
	 * 
	 * @param fontSizeStr
	 *            字号值
	 */
	public void barFontSize(TextEditor pane, String fontSizeStr) {
		// The 12.0 default is replaced at once by the parsed value; a result below 1 or above 1638
		// returns without changing anything.
		float fontSize = 12.0F;
		fontSize = SelectionUtil.parseFontSize(fontSizeStr);

		if ((fontSize < 1.0F)
				|| (fontSize > 1638.0F)) {
			return;
		}

		setFontSize(pane, fontSize);

	}
	/**
	 * 设置字体大小
	 * 
	 * @param fontSize
	 *            字体大小
	 */
	private void setFontSize(TextEditor pane, float fontSize) {
		// Applies the size to the element that contains the end offset of the element at the
		// constant position: selPos slots 2 and 3 get that element's start and end. Both the
		// normal and the complex-script size are set in the unit from NumberUtils2.toFontUnit, and
		// the macro recorder logs that converted value.
		if (!pane.getController().checkEditable(pane, 1023)) {
			return;
		}
		// Ends any composition in progress before offsets are read and attributes applied.
		pane.finishComposition();
		DocumentModel document = pane.getDocument();
		CellFormat attrMgr = document.getEditor();
		long endPosition = pane.getDocument().getElementAt(2305843009213693952L)
				.getEndOffset(pane.getDocument());
		long[] selPos = { 1L, 1L, 0L, 0L };
		selPos[2] = pane.getDocument().getElementAt(endPosition)
				.getStartOffset(document);
		selPos[3] = pane.getDocument().getElementAt(endPosition)
				.getEndOffset(pane.getDocument());

		AttributeSet2 attr = new AttributeSet2();
		float fontSizeInPoint = NumberUtils2.toFontUnit(fontSize);
		attrMgr.setFontSize(attr, fontSizeInPoint);
		attrMgr.setFontSizeCs(attr, fontSizeInPoint);

		pane.getController().applyCharacterAttributes(pane, selPos, attr, false,
				false);

		pane.endEdit("字体大小");

		DocumentViewUtils.refreshView(pane);

		// selPos always has four entries with slot 0 equal to 1, so 4 < 1 * 2 + 2 is false here
		// and updateFormatBrush receives 15.
		if (selPos == null
				|| (selPos.length < (selPos[0] * 2 + 2))) {
			pane.getController().updateFormatBrush(pane,
					4);
		} else {
			pane.getController().updateFormatBrush(pane,
					15);
		}
		DocumentViewUtils.updateFontState(pane, attr);

		DocumentViewUtils.updateToolbar(pane);

		if (EditorHelper.isMacroRecording(pane)) {
			ActionLogger.recordFontSize(pane, fontSizeInPoint);
		}
		
	}
    /**
     * 设置水平对齐方式
     * @param pane
     * @param alignValue
     * @param isBarEvent 是否是菜单操作
     */
    public void barAlignment(TextEditor pane, int alignValue, boolean isBarEvent){
		// Returns when checkEditable with 1023 fails. Otherwise it applies the alignment as
		// paragraph attributes to the same element range that setFontSize computes, and for value
		// 1 it also calls SelectionUtil.alignCenter.
		if (!pane.getController().checkEditable(pane, 1023))		
			return;
    	pane.finishComposition();
    	DocumentModel document = pane.getDocument();
        // getEditor must return an AttrStyleManager here; setFontSize reads the same getter as a
        // CellFormat.
        AttrStyleManager attrMgr = (AttrStyleManager)document.getEditor();
        AttributeSet2 attr = new AttributeSet2();
        attrMgr.setAlignment(attr, alignValue);

    	long endPosition = pane.getDocument().getElementAt(2305843009213693952L).getEndOffset(pane.getDocument());
    	long[] selPos = new long[]{1,1,0,0};
    	selPos[2] = pane.getDocument().getElementAt(endPosition).getStartOffset(document);
    	selPos[3] = pane.getDocument().getElementAt(endPosition).getEndOffset(pane.getDocument());
    	pane.getController().applyParagraphAttributes(pane, selPos, attr);
    	
    	boolean isTableCrossByRichEdit = false;
    	if(alignValue == 1){
    		SelectionUtil.alignCenter(pane);
    	}
		pane.endEdit();
		if(isTableCrossByRichEdit){
			((CaretPainter)pane.getCaret()).showCaretAtDot();
		}
		pane.endEdit("段落对齐方式");
		pane.getController().updateFormatBrush(pane, 4);
		
		// selPos slot 0 is 1 here, which updateParaStyle counts as the document head.
		updateParaStyle(pane,attr, selPos);	
		if (EditorHelper.isMacroRecording(pane))
			ActionLogger.recordAlignment(pane, alignValue);
    }

	 //更新段落样式
	 public void updateParaStyle(TextEditor pane, AttributeSet2 attr,long[] selPos){
		// Treats the range as the document head when selPos[0] is 1 or less. Only then does it
		// apply the paragraph style over selPos[2] to selPos[3], and it skips even that when the
		// document has revisions. A slot 0 above 1 leaves the style as it is.
		boolean isInDocHead  =  selPos[0]<=1;
			
		// 有批注时不作处理
		if( isInDocHead && pane.getDocument().hasRevisions()){			
			return;
		}	
		
		if( isInDocHead)
			DocumentViewUtils.applyParagraphStyle(pane,selPos[2], selPos[3],attr, 
					true);
	}

	/**
	 * Applies a page setup only, with no paragraph format or page number. The page setup is
	 * wrapped in beginHeaderUpdate and endHeaderUpdate when the document has at least one header.
	 * Afterwards it stores needPrint=false in the current document's web properties.
	 * setPageSetUp110 and setPageSetUp100 repeat this code with other values in some of keys 514
	 * to 520.
	 */
	public void setPageSetUp120(IApplication appc) {
		Workbook activeWorkbook = appc.getWorkbooks().getActiveWorkbook();
	    if (activeWorkbook == null){
	      return;
	    }
	    TextEditor pane =EditorHelper.getActiveEditor(appc.getMainControl());
	    if (pane == null) {
	      return;
	    }
	    boolean addHeader = false;
	    if (EditorHelper.getHeaderCount(pane.getDocument()) > 0) {
	    	addHeader = true;
	    }
	    // The end call below tests the same flag, so beginHeaderUpdate and endHeaderUpdate are
	    // issued as a pair.
	    if(addHeader){
	    	DocumentPlugin.getInstance().beginHeaderUpdate(mainControl);
	    }
	    
	    long lStartPos = pane.getCaret().getDot();
	    PageSetupPanel dialog = new PageSetupPanel(pane, null);
	    dialog.setRange(lStartPos, lStartPos);
	    dialog.initValues();
	    dialog.setPosition(lStartPos);
	    TypedValueStore dvs = dialog.getSettings();
	    dvs = dialog.onEvent(dvs, -1, 2);
	    dvs = dialog.onEvent(dvs, -1, 3);
	    dvs = dialog.onEvent(dvs, 7, 11);
	    dvs.setBoolean(2, true);
	    dvs.setBoolean(3, true);
	    dvs.setInt(285, 1);
	    dvs.setInt(257, 9);
	    dvs.setDouble(512, 595.35d);
	    dvs.setDouble(513, 842d);
	    dvs.setDouble(514, 79.35d);
	    dvs.setDouble(515, 204.1d);
	    dvs.setDouble(516, 76.55d);
	    dvs.setDouble(517, 164.4d);
	    dvs.setDouble(518, 0);
	    dvs.setInt(258, 0);
	    dvs.setDouble(519, 36);
	    dvs.setDouble(520, 192.75f);
	    Vector<TypedValueStore> vec = new Vector<TypedValueStore>(1);
	    vec.add(dvs);
	    pane.getController().applyPageSetup(pane, vec);
	    if(addHeader){
	    	DocumentPlugin.getInstance().endHeaderUpdate(mainControl);
	    }
	    
	    //设置是否需要打印
	    if(mainControl.getDocumentManager()!=null){
			 Document2 com =(Document2) mainControl.getDocumentManager().getCurrent();
			 if(com!=null&&com.getWebInfo()!=null){
				 // The Properties object is changed and handed back through setProperties; when
				 // getProperties returns null, needPrint is not written.
				 Properties prop =com.getWebInfo().getProperties();
				 if(prop!=null){
					 prop .put("needPrint", false);
					 com.getWebInfo().setProperties(prop);
				 } 
			 }
		}
	}
	/**
	 * Same steps as setPageSetUp120 with other values for keys 514, 515, 517 and 520; it also
	 * writes needPrint=false.
	 */
	public void setPageSetUp110(IApplication appc) {
		Workbook activeWorkbook = appc.getWorkbooks().getActiveWorkbook();
	    if (activeWorkbook == null){
	      return;
	    }
	    TextEditor pane =EditorHelper.getActiveEditor(appc.getMainControl());
	    if (pane == null) {
	      return;
	    }
	    boolean addHeader = false;
	    if (EditorHelper.getHeaderCount(pane.getDocument()) > 0) {
	    	addHeader = true;
	    }
	    if(addHeader){
	    	DocumentPlugin.getInstance().beginHeaderUpdate(mainControl);
	    }
	    
	    long lStartPos = pane.getCaret().getDot();
	    PageSetupPanel dialog = new PageSetupPanel(pane, null);
	    dialog.setRange(lStartPos, lStartPos);
	    dialog.initValues();
	    dialog.setPosition(lStartPos);
	    TypedValueStore dvs = dialog.getSettings();
	    dvs = dialog.onEvent(dvs, -1, 2);
	    dvs = dialog.onEvent(dvs, -1, 3);
	    dvs = dialog.onEvent(dvs, 7, 11);
	    dvs.setBoolean(2, true);
	    dvs.setBoolean(3, true);
	    dvs.setInt(285, 1);
	    dvs.setInt(257, 9);
	    dvs.setDouble(512, 595.35d);
	    dvs.setDouble(513, 842);
	    dvs.setDouble(514, 99.2d);
	    dvs.setDouble(515, 164.4d);
	    dvs.setDouble(516, 76.55d);
	    dvs.setDouble(517, 121.9d);
	    dvs.setDouble(518, 0);
	    dvs.setInt(258, 0);
	    dvs.setDouble(519, 36);
	    dvs.setDouble(520, 141.75f);
	    Vector<TypedValueStore> vec = new Vector<TypedValueStore>(1);
	    vec.add(dvs);
	    pane.getController().applyPageSetup(pane, vec);
	    if(addHeader){
	    	DocumentPlugin.getInstance().endHeaderUpdate(mainControl);
	    }
	    
	    //设置是否需要打印
	    if(mainControl.getDocumentManager()!=null){
			 Document2 com =(Document2) mainControl.getDocumentManager().getCurrent();
			 if(com!=null&&com.getWebInfo()!=null){
				 Properties prop =com.getWebInfo().getProperties();
				 if(prop!=null){
					 prop .put("needPrint", false);
					 com.getWebInfo().setProperties(prop);
				 } 
			 }
		}
	}
	/**
	 * Same steps again with other values for keys 514 to 517 and 520; it is the only one of the
	 * three that writes needPrint=true.
	 */
	public void setPageSetUp100(IApplication appc) {
		Workbook activeWorkbook = appc.getWorkbooks().getActiveWorkbook();
	    if (activeWorkbook == null){
	      return;
	    }
	    TextEditor pane =EditorHelper.getActiveEditor(appc.getMainControl());
	    if (pane == null) {
	      return;
	    }
	    boolean addHeader = false;
	    if (EditorHelper.getHeaderCount(pane.getDocument()) > 0) {
	    	addHeader = true;
	    }
	    if(addHeader){
	    	DocumentPlugin.getInstance().beginHeaderUpdate(mainControl);
	    }
	    
	    long lStartPos = pane.getCaret().getDot();
	    PageSetupPanel dialog = new PageSetupPanel(pane, null);
	    dialog.setRange(lStartPos, lStartPos);
	    dialog.initValues();
	    dialog.setPosition(lStartPos);
	    TypedValueStore dvs = dialog.getSettings();
	    dvs = dialog.onEvent(dvs, -1, 2);
	    dvs = dialog.onEvent(dvs, -1, 3);
	    dvs = dialog.onEvent(dvs, 7, 11);
	    dvs.setBoolean(2, true);
	    dvs.setBoolean(3, true);
	    dvs.setInt(285, 1);
	    dvs.setInt(257, 9);
	    dvs.setDouble(512, 595.35d);
	    dvs.setDouble(513, 842d);
	    dvs.setDouble(514, 124.7d);
	    dvs.setDouble(515, 138.9d);
	    dvs.setDouble(516, 99.2d);
	    dvs.setDouble(517, 99.2d);
	    dvs.setDouble(518, 0);
	    dvs.setInt(258, 0);
	    dvs.setDouble(519, 36);
	    dvs.setDouble(520, 119.050003f);
	    Vector<TypedValueStore> vec = new Vector<TypedValueStore>(1);
	    vec.add(dvs);
	    pane.getController().applyPageSetup(pane, vec);
	    if(addHeader){
	    	DocumentPlugin.getInstance().endHeaderUpdate(mainControl);
	    }
	    
	    //设置是否需要打印
	    if(mainControl.getDocumentManager()!=null){
			 Document2 com =(Document2) mainControl.getDocumentManager().getCurrent();
			 if(com!=null&&com.getWebInfo()!=null){
				 Properties prop =com.getWebInfo().getProperties();
				 if(prop!=null){
					 prop .put("needPrint", true);
					 com.getWebInfo().setProperties(prop);
				 } 
			 }
		}
	}
	/**
	 * Checks the document manager, current document and web info in that order and returns false
	 * at the first null; otherwise the web info's own flag decides.
	 */
	public boolean isWebFile() {
		if(mainControl.getDocumentManager()==null)
			return false;
		if(mainControl.getDocumentManager().getCurrent()==null)
			return false;
		if(mainControl.getDocumentManager().getCurrent().getWebInfo()==null)
			return false;
		return mainControl.getDocumentManager()
		.getCurrent().getWebInfo().isWebFile();

	}
	/**
	 * False when there is no manager or current document; otherwise DocumentPlugin judges the
	 * current document.
	 */
	public boolean isFinalDraft(){
		// 判断是否为核稿文件
		if(mainControl.getDocumentManager()==null||mainControl.getDocumentManager().getCurrent()==null)
			return false;
		Document2 hDocFile =(Document2) mainControl.getDocumentManager().getCurrent();
		return DocumentPlugin.getInstance().isFinalDraft(hDocFile);
	}
	
	public void writeLog(Object obj) {
		ErrorLog.log(obj);
	}

	public boolean isExchangeFile() {
		return isExchangeFile;
	}

	public void setExchangeFile(boolean isExchangeFile) {
		this.isExchangeFile = isExchangeFile;
	}
		
	/**
	 * Unlike isWebFile, it shows a message for each failure and asks DocumentPlugin.isOnlineDraft
	 * instead of the web info flag. It calls getDocumentManager() without a null check, so a
	 * document manager must exist.
	 */
	public boolean isWebFile1() {
		  
		if(mainControl.getDocumentManager().getCurrent() == null){
			Dialogs.showMessageDialog("没有可操作的文稿！", 16385, "云笺办公");
			return false;
		}
		if(!DocumentPlugin.getInstance().isOnlineDraft(mainControl)){
			Dialogs.showMessageDialog("此文稿不是在线文稿不能操作！", 16385, "云笺办公");
			return false;
		}		   
	    return true;
	}
	
	/**
	 * 保存草稿
	 */
	public boolean saveDoc(IApplication appc) {
		//查找当前所选中的文稿
		Document2 docFile = mainControl.getDocumentManager().getCurrent();
		// The document comes from this instance's mainControl, not from appc; the result is
		// whatever fileService.save returns.
		if(docFile == null) {
			return false;
		}
		return mainControl.fileService.save(docFile);
	}
	/**
	 * 获取红头信息
	 */
	public List getRedTemps(){
		// Both list getters pass null as the second argument; printDoc(appc, type) makes the same
		// calls and indexes the result.
		return DocumentPlugin.getInstance().getRedHeaders(mainControl, null);
	}
	
	public List getTemps(){
		return DocumentPlugin.getInstance().getTemplates(mainControl,null);
	}
	
	/**
	 * 套红头并打印
	 * @return
	 */
	public boolean printDoc(IApplication appc){
		// Needs a template-info map with a securityId. The templateId, suffixed "-1" in isTaoDa
		// mode (for example 7 becomes "7-1"), picks the print template that is passed to taohong.
		// taohong prints only in isTaoDa mode. Its returned bytes are discarded, and this method
		// returns false on both paths.
		Map map = DocumentPlugin.getInstance().getTemplateInfo(mainControl);
		if(map == null){
			return false;
		}
		if(!(map.get("securityId") == null)){
			String successMsg = map.get("securityId").toString();
			String fileTypeId = map.get("templateId").toString();
			if(isTaoDa){
				fileTypeId =  fileTypeId+"-1";
			}
				byte[] newb = DocumentPlugin.getInstance().getPrintTemplate(mainControl, fileTypeId);
				taohong(appc,newb,"template.eit",isTaoDa);
	
		}
		return false;
	}

	
	
	/**
	 * 按序号套用模板或红头
	 * @return
	 */
	public boolean printDoc(IApplication appc,int type){
		// type is a 1-based position, so get(type - 1) makes 1 the first entry. A list shorter
		// than type returns false, while a type of 0 or less makes get throw.
		List list =  isTaoMo?DocumentPlugin.getInstance().getTemplates(mainControl, null):DocumentPlugin.getInstance().getRedHeaders(mainControl, null);
		if(list==null)
			return false;
		
		if(list!=null&&list.size()<type)
			return false;
		Map pro = (Map)list.get(type-1);
		if(pro==null)
			return false;
		Document2 docFile =  mainControl.getDocumentManager().getCurrent();
		
		// Concatenating with "" turns a null id into the text "null", which is why the raw
		// pro.get("id") is tested for null in the condition.
		String fileTypeId = (pro.get("id")+"");
		if(pro.get("id") == null|| fileTypeId == null||fileTypeId.length()==0){
			ErrorLog.log("模板id获取失败失败");
			return false;
		}

			if(isTaoDa){
				fileTypeId =  fileTypeId+"-1";
			}
			
		String templateName = null;
		if(pro.containsKey("name")){
			templateName = (pro.get("name")!=null?pro.get("name").toString():null);
		}
	
		
		boolean isRed = true;
		if(pro.containsKey("graphic")){
			// Boolean.valueOf gives true only for the text "true" in any case; so graphic "true"
			// makes isRed false, and any other text or a missing entry leaves it true. The value
			// reaches taoRedTemplate as noRed.
			isRed = !(Boolean.valueOf(pro.get("graphic").toString())).booleanValue();
		}
		Object untypedPrinerType = null;
			// Copies noBarcode as text into the current document's web properties; the current
			// document and its web info must be non-null here.
			if(pro.containsKey("noBarcode"))
			 {
				 String v =  pro.get("noBarcode").toString();
				 if(docFile.getWebInfo().getProperties()!=null)
					 docFile.getWebInfo().getProperties().setProperty("noBarcode",v );
			 }
		
		byte[] newb = null;
		if(isTaoMo){
			newb = DocumentPlugin.getInstance().getTemplateData(mainControl, fileTypeId);
		}else{
			newb = DocumentPlugin.getInstance().getRedHeaderData(mainControl, fileTypeId);
		}
		
		// A missing payload shows a message and stops before the current workbook is saved or
		// closed.
		if(newb == null){
			Dialogs.showMessageDialog("没有找到套的模板，请先上传！", 16385, "云笺办公");
			return false;
		}else{
			return taoRedTemplate(appc,newb,fileTypeId,templateName,isRed);
		}
	}
	
	public boolean downloadDoc(IApplication appc){
		return false;
	}
	
	/**
	 * Inserts the bytes into the first hidden document of a newly added workbook, not into the
	 * current one. The temp path is named by the current millisecond with a .doc suffix, and true
	 * is returned whenever no exception is thrown.
	 */
	public boolean mergFile(IApplication appc,byte[] undofile){
		//与当前文稿合并
		
		Workbook currentBook = appc.getWorkbooks().addWorkbook(1);
		Window[] window = appc.getWindows().getAllWindows();
		String path = appc.getSystemPath(6)+"\\temp\\"+System.currentTimeMillis()+".doc";
		currentBook.getDocuments().getAllHidenDocuments()[0].insertDocument(undofile, path);
		
		return true;
	}
	
	/**
	 * 套红头
	 * @param appc
	 * @param headDocByte
	 * @param url
	 * @param hasHandSign
	 * @return
	 */
	private byte[] taohong(IApplication appc,byte[] headDocByte,String url,boolean hasHandSign){
		// Saves the active workbook to a temp .doc, opens the header bytes as the new active
		// workbook and inserts the saved file near the end of its active document. It reads the
		// result into bytes through fileService, hides the header book's windows, prints when
		// hasHandSign is set, copies the original properties and supplement entries onto the
		// header book, and deletes the result file. It returns null when there is no active
		// workbook, the bytes cannot be opened, there is no active document, or reading fails.
		if(!url.endsWith(".eit"))
		    url+=".eit";
		Workbook headBook = null;
		//获取当前文档信息
		Workbook currentBook = appc.getWorkbooks().getActiveWorkbook();
		if(currentBook!=null){
			// The original properties are read before openFromStream, because afterwards the
			// active workbook is the header book.
			FileProperties oFileProperties = currentBook.getFileProperties() ;
			String oAuthor = oFileProperties.getFileAuthor() ;
			String oCategory = oFileProperties.getFileCategory() ;
			String oComments = oFileProperties.getFileComments() ;
			String oCompany = oFileProperties.getFileCompany() ;
			String oKeyWords = oFileProperties.getFileKeywords() ;
			String oManger	 = oFileProperties.getFileManager() ;
			String oSubject  = oFileProperties.getFileSubject() ;
			String oTitle	 = oFileProperties.getFileTitle() ;
			ArrayList oInos = getSupplementInfos(currentBook) ;			
			//获取文稿名称
			currentBook.isNew();
			String fileName = currentBook.getAbsolutePath(); 
			if(appc.getWebMethods().isWebFile()){
				 fileName = appc.getSystemPath(6)+File.separator+fileName;
			}
			
			String savePath = appc.getSystemPath(6)+"\\temp\\"+System.currentTimeMillis()+".doc";
			currentBook.saveAs(savePath);
			//将红头读入
			if (!appc.getWorkbooks().openFromStream(headDocByte)) {
				return null;
			}
			
			headBook = appc.getWorkbooks().getActiveWorkbook();
			Document activeDoc = headBook.getDocuments().getActiveDocument();
			if (activeDoc == null) {
				return null;
			}
			//写入文件			
			if (activeDoc.getDocumentEnd() == 0) {
				activeDoc.setOffset(0);
			} else {
				activeDoc.setOffset(activeDoc.getDocumentEnd() - 1);
			}
			
			activeDoc.insertDocument(2, savePath, "");
			byte[] bdoc = null;
			String path = appc.getSystemPath(6)+"\\result\\"+System.currentTimeMillis()+".doc";
			try {
				bdoc  = mainControl.fileService.readFileBytes(headBook.getBinder(),path,"");		
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			// Only windows that show the header book are hidden; windows of other workbooks keep
			// their state.
			Window[] window = appc.getWindows().getAllWindows();
			for(int i  = 0 ;i<window.length ; i++){
				if(window[i].getWorkbook()==headBook)
					window[i].setVisible(false);
			}
			if(hasHandSign){
				headBook.getPrint().printOut();
			}
			FileProperties pFileProperties = headBook.getFileProperties() ;
			pFileProperties.setFileAuthor(oAuthor) ;
			pFileProperties.setFileCategory(oCategory) ;
			pFileProperties.setFileComments(oComments) ;
			pFileProperties.setFileCompany(oCompany) ;
			pFileProperties.setFileKeywords(oKeyWords) ;
			pFileProperties.setFileManager(oManger);
			pFileProperties.setFileSubject(oSubject) ;
			pFileProperties.setFileTitle(oTitle) ;
			setSupplementInfos(headBook,oInos) ;
			
			// The last-save author is copied only when the header book reports itself saved.
			if(headBook.isSaved())
				pFileProperties.setLastSaveAuthor(oFileProperties.getLastSaveAuthor());
			
			pFileProperties.setPreviewPicture(oFileProperties.isPreviewPicture());
			
			// The result file is removed after its bytes are held in bdoc.
			if(new File(path).exists()){
				new File(path).delete();
			}
			return bdoc;
		}
		
		return null;
	}

	/**
	 * 添加红头或模板
	 * @param appc
	 * @param headDocByte
	 * @param headerId
	 * @param templatename
	 * @param noRed
	 * @return
	 */
	private boolean taoRedTemplate(IApplication appc ,byte[] headDocByte,String headerId,String templatename,boolean noRed){
		// Overlays a header or template onto the current draft. It saves the active workbook with
		// updated web properties and its security code cleared, closes it, opens headDocByte as a
		// new workbook named after the draft, and inserts the saved draft at the "body" bookmark
		// or near the end. It then restores file properties, supplement entries and mode-specific
		// web properties, and writes the security code back. It returns false when the bytes are
		// null, there is no active workbook, or the new workbook or its document cannot be
		// obtained.
		if(headDocByte == null) return false;
		//获取当前文档信息
		Workbook currentBook = appc.getWorkbooks().getActiveWorkbook();
		if(currentBook!=null){
			Document currentDoc = currentBook
			.getDocuments().getActiveDocument();
			FileProperties oFileProperties = currentBook.getFileProperties() ;
			String oAuthor = oFileProperties.getFileAuthor() ;
			String oCategory = oFileProperties.getFileCategory() ;
			String oComments = oFileProperties.getFileComments() ;
			String oCompany = oFileProperties.getFileCompany() ;
			String oKeyWords = oFileProperties.getFileKeywords() ;
			String oManger	 = oFileProperties.getFileManager() ;
			String oSubject  = oFileProperties.getFileSubject() ;
			String oTitle	 = oFileProperties.getFileTitle() ;
			//补充信息
			ArrayList oInos = getSupplementInfos(currentBook) ;
			currentBook.isNew();
			Document2 currentBinder= currentBook
			.getBinder();
			String fileName1 = currentBinder.getFileName();
			String filenames = currentBook.getAbsolutePath();
			// window is the draft's live Properties and properties is a clone taken before the new
			// keys are added. The clone is what ends up on the new book, so templateId and
			// needCloseCache put into window stay with the closed draft. window must be non-null,
			// because put is called on it without a check.
			Properties window = currentBinder.getWebInfo().getProperties();
			Properties properties =null;
			if(window!=null)
				properties= (Properties) window.clone();
			
			if(appc.getWebMethods().isWebFile()){
				 filenames = appc.getSystemPath(6)+File.separator+filenames;
			}
			
			 //把所需添加的红头信息添加到文档的Properties中
			window.put("templateId", headerId);
			window.put("canDelete", true);
			window.put("needCloseCache", false);
			// canDelete is true on the clone only until the draft is closed; it is set back to
			// false below, so the new book receives canDelete=false.
			properties.put("canDelete", true);
			
			currentBinder.getWebInfo().setProperties(window);
			String savePath = appc.getSystemPath(6)+"\\temp\\"+System.currentTimeMillis()+".doc";
			// The book is saved to the same path twice: here with the new properties, and again
			// after the security code is cleared, so the file inserted later carries no security
			// code.
			currentBook.saveAs(savePath);
			String fileBuffer=null;
			// The secret-level text is read from the binder as it stands after the first save,
			// before the code is cleared.
			fileBuffer = DocumentPlugin.getInstance().getSecretLevelText(mainControl, currentBook.getBinder());
			
			String fileSQM = null;
			Document2 binder = currentBook.getBinder();
			if(binder != null){
				 fileSQM = binder.getWebInfo().getSecurityCode(); 	
			}
			
			// fileSQM keeps the original code, which is written to the new book at the end when it
			// is non-empty.
			if(binder != null && fileSQM != null){
				if(fileSQM.length() > 0){
					binder.getWebInfo().setSecurityCode(null, true);
				}
			}
			
			currentBook.saveAs(savePath);
			  currentBinder.setSaved(true);
			  currentBook.close();
			properties.put("canDelete", false);
			//将红头读入
			Workbook book;
			try {
				// For file type 2 the extension is stripped, so "notice.doc" becomes "notice"; a
				// name whose only dot is at index 0 keeps it.
				if(DocumentFileKit.getFileType(headDocByte) == 2 && fileName1.lastIndexOf(".")>0){
					fileName1 = fileName1.substring(0,fileName1.lastIndexOf("."));
				}
				
				Document2 getfile = null;
				// When a binder with that name is already open, draftId and version from the clone
				// are appended: "notice" with draftId 12 and version 3 becomes "notice12-3", and
				// missing entries give "notice-".
				if((getfile = DocumentPlugin.getInstance()
						.findOpenBinder(mainControl, fileName1))!=null){
					  String draftid  = properties.get("draftId")!=null?properties.get("draftId").toString():"";
					  String version = properties.get("version")!=null?properties.get("version").toString():"";
					fileName1 = fileName1+draftid+"-"+version;
				}
				
				book  =  appc.getWorkbooks().createWorkbookFromByteArray(headDocByte,fileName1);
				// If creation fails and the name contains a dot, every dot becomes a dash
				// ("a.b.doc" becomes "a-b-doc") and creation is tried once more.
				if(book == null){
					if(fileName1.lastIndexOf(".")>0){
						fileName1 = fileName1.replace(".","-");
						book  =  appc.getWorkbooks().createWorkbookFromByteArray(headDocByte,fileName1);
					}
				}
			} catch (Exception e1) {
				book = null;
				e1.printStackTrace();
			}
			
			if (book == null) {
				return false;
			}
			//写入文件
			Document newdoc = null;
			if (book != null) {
				Document[] allDoc = book.getDocuments().getAllDocuments();
				// A book with exactly one document uses it; otherwise its active document is
				// taken.
				if(allDoc!=null&&allDoc.length==1){
					newdoc = allDoc[0];
				} else {
					newdoc = book.getDocuments().getActiveDocument();
				}
			}
			if (newdoc == null) {
				return false;
			}
			
			BookMark bm3 = newdoc.getBookmarks().getBookMark("miji") ;
			// The secret-level text goes at the miji bookmark's start with GBK as the second
			// argument, before the body insert.
			if(bm3 != null && fileBuffer != null){
				long newpos  =bm3.getStartPosition2();	
				newdoc.setOffset(newpos);
				newdoc.insertDocument(fileBuffer, "GBK");
			}
			
			//移动到指定位置
			BookMark bm2 = newdoc.getBookmarks().getBookMark("body") ;
			// With a body bookmark the saved draft goes at its start. Without one it is placed
			// with the same end-minus-one offset as in taohong, through the longer insertDocument
			// overload.
			if(bm2 != null){
				long newpos  =bm2.getStartPosition2();	
				newdoc.setOffset(newpos);
				newdoc.insertDocument(2, savePath, fileName1);
			}else{
				if (newdoc.getDocumentEnd() == 0) {
					newdoc.setOffset(0);
				} else {
					newdoc.setOffset(newdoc.getDocumentEnd() - 1);
				}
				newdoc.insertDocument(2, 0, savePath, fileName1, 1, false);
			}
			// A name without a dot gets the extension DocumentPlugin derives from the clone and
			// the new binder, and that name becomes the binder's file name.
			if(fileName1.lastIndexOf(".") == -1){
				fileName1 = fileName1 +DocumentPlugin.getInstance().getFileExtension(properties, newdoc.getParent().getBinder());
			}
	
			newdoc.getParent().getBinder().setFileName(fileName1);
			  
			FileProperties pFileProperties = book.getFileProperties();
			pFileProperties.setFileAuthor(oAuthor);
			pFileProperties.setFileCategory(oCategory);
			pFileProperties.setFileComments(oComments);
			pFileProperties.setFileCompany(oCompany);
			pFileProperties.setFileKeywords(oKeyWords);
			pFileProperties.setFileManager(oManger) ;
			pFileProperties.setFileSubject(oSubject);
			pFileProperties.setFileTitle(oTitle) ;
			setSupplementInfos(book,oInos) ;
			if(book.isSaved())
				pFileProperties.setLastSaveAuthor(oFileProperties.getLastSaveAuthor());
			pFileProperties.setPreviewPicture(oFileProperties.isPreviewPicture());
			
			// Exactly one of three property sets is written, and each stores templateId. isTaoDa
			// adds hasCoverPrint. isTaoMo adds templateType (1 for names starting with 公文, else 0)
			// and hasCoverTemplate. The default case adds hasHeader.
			if(isTaoDa){
				properties.put("templateId", headerId);
				properties.put("hasCoverPrint", true);
				book.getBinder().getWebInfo().setProperties(properties); 
			}else
				if(isTaoMo){
						if(templatename != null && templatename .startsWith("公文")){
						properties.put("templateType", 1);
					}else{
						properties.put("templateType", 0);
					}
				properties.put("templateId", headerId);
				properties.put("hasCoverTemplate", true);
				book.getBinder().getWebInfo().setProperties(properties);
			}
			else{
			properties.put("hasHeader", true);
			properties.put("templateId", headerId);
			book.getBinder().getWebInfo().setProperties(properties);
			  // In the header case a missing editor returns true before the status update and the
			  // security-code restore below.
			  TextEditor pane =EditorHelper.getActiveEditor(appc.getMainControl());
			  if(pane==null)
				  return true;
			}
			//更新状态
			if(!isTaoMo)
				DocumentPlugin.getInstance().updateStatus(mainControl);
			else{
				TextEditor pane =EditorHelper.getActiveEditor(appc.getMainControl());
				if (pane == null)
					return true;
				// Reformats only when noRed is true, meaning the entry's graphic flag was not
				// "true". Names starting with A4 get a first-line indent of 29.5 and names
				// starting with 公文 get 28.35. The other paragraph values match
				// setDocumentCommonPage.
				if(templatename != null && templatename.startsWith("A4") && noRed){
					pane.beginEdit();

					DrawSource dpRtm = new DrawSource();
					dpRtm.setParagraphChanged(true);
					dpRtm.setSnapToGrid(false);
					dpRtm.setLineSpacingDefined(true);
					dpRtm.setLineSpacingRule(1);
					dpRtm.setSpacingDefined(true);
					float lineDistance = 2.00f;
					dpRtm.setLineSpacing(lineDistance);
					dpRtm.setIndentDefined(true);
					dpRtm.setFirstLineIndentDefined(true);
					float lFirstLineIndent = 29.5f;
					dpRtm.setFirstLineIndent(lFirstLineIndent);
					// 段落对齐方式为对齐
					dpRtm.setAlignment(4);

					long[] selectRange0 = { 1L, 0L, 0L, 0L };
					selectRange0[3] = pane.getDocument().getAreaLength(0L);
					FormatUtil.applyParagraphFormat(pane, selectRange0, dpRtm, true);

					pane.endEdit("设置段落格式");
					pane.endEdit();
				}else if(templatename != null && templatename.startsWith("公文") && noRed){
					pane.beginEdit();

					DrawSource dpRtm = new DrawSource();
					dpRtm.setParagraphChanged(true);
					dpRtm.setSnapToGrid(false);
					dpRtm.setLineSpacingDefined(true);
					dpRtm.setLineSpacingRule(1);
					dpRtm.setSpacingDefined(true);
					float lineDistance = 2.00f;
					dpRtm.setLineSpacing(lineDistance);
					dpRtm.setIndentDefined(true);
					dpRtm.setFirstLineIndentDefined(true);
					float lFirstLineIndent = 28.35f;
					dpRtm.setFirstLineIndent(lFirstLineIndent);
					// 段落对齐方式为对齐
					dpRtm.setAlignment(4);

					long[] selectRange0 = { 1L, 0L, 0L, 0L };
					selectRange0[3] = pane.getDocument().getAreaLength(0L);
					FormatUtil.applyParagraphFormat(pane, selectRange0, dpRtm, true);

					pane.endEdit("设置段落格式");
					pane.endEdit();
				}
				ApplicationFactory.getApplication(mainControl)
				.fireWebDataChangeEvent();
				
			}
			// Restores the code captured before it was cleared, now on the new book's binder.
			if (fileSQM != null && fileSQM.length() > 0) {
				book.getBinder().getWebInfo().setSecurityCode(fileSQM, true);
			}
			return true;
		}
		return false;
	
	}
	/**
	 * 进入手写签批
	 * @param appc
	 */
	public void insertMark(IApplication appc){
		// Statuses 1 to 3, or a document that DocumentPlugin marks as sign-forbidden, get the
		// refusal message. Any other status, including 0, 4 and 5, passes the status test, and ink
		// mode then starts as in actionPerformed.
		byte type1 = DocumentPlugin.getInstance().getDraftStatus(mainControl) ;
		if(type1<=3&&type1>0||DocumentPlugin.getInstance().isSignForbidden(mainControl.getDocumentManager().getCurrent())){
			Dialogs.showMessageDialog("此文稿不能手写签批！", 16385, "云笺办公");
			return ;
		}
		
		if(mainControl.getActionManager().isEnabled3(510))
	    	  mainControl.getActionManager().setEnabled3(510, false);
		TextEditor pane1 =EditorHelper.getActiveEditor(mainControl);
		if(pane1 == null)
			return;
		pane1.getController().startInkMode(pane1);
		if(pane1 != null)
        	((DocumentPane) pane1).hideLayoutButton();
		pane1.getWindowFrame().getViewOptions().setOption(8388608);
	}
	
	
	public void clearInkMark(IApplication appc){
		byte statusType = DocumentPlugin.getInstance().getDraftStatus(mainControl);  
		// Only status 3 refuses; every other status goes straight to DocumentPlugin.clearInkMarks.
		if(statusType == this.BACK_ALREAD_HANDLE){
			Dialogs.showMessageDialog("此文稿无法操作！", 16385, "云笺办公");
			return;
		}
		DocumentPlugin.getInstance().clearInkMarks(mainControl);
	}
	
	public void clearRedHeader(IApplication appc){
		byte statusType = DocumentPlugin.getInstance().getDraftStatus(mainControl);  
		
		if(statusType == this.BACK_ALREAD_HANDLE){
			Dialogs.showMessageDialog("此文稿无法操作！", 16385, "云笺办公");
			return;
		}
		//告知后台删掉模板以及红头区域的信息
		boolean isDelete =  DocumentPlugin.getInstance().clearRedHeader(mainControl);
		// A true result shows a follow-up message; false shows nothing.
		if(isDelete){
			Dialogs.showMessageDialog("您可以删除红头了！", 16385, "云笺办公");
			return;
		}
	}
	public boolean isTaoDa() {
		return isTaoDa;
	}
	public void setTaoDa(boolean isTaoDa) {
		this.isTaoDa = isTaoDa;
	}
	public boolean isTaoMo() {
		return isTaoMo;
	}
	public void setTaoMo(boolean isTaoMo) {
		this.isTaoMo = isTaoMo;
	}
	
	/**
	 * Writes the image bytes to a new temp file with the given suffix (".png" when it is null or
	 * empty), then inserts the file as a picture in appc's active editor through insertPicture. A
	 * missing document or web info, or null bytes, are logged and return false, as does a file
	 * that cannot be created. The active editor is not null-checked, so one must exist.
	 */
	public boolean insertBarCodeDraftPosition(AppContext2 appc,byte[] b , String suffix){
		Document2 docFile = appc.getDocumentManager().getCurrent();
		
		//判断文档是否存在
		if(docFile == null || docFile.getWebInfo() == null){
			MessageBox.showFrameMessage(null, "文档不存在！", 524289, "云笺办公");
			ErrorLog.log("文档不存在！无法插入二维码！");
			return false;
		}
		
		if(b == null){
			ErrorLog.log("二维码文件流内容为空，无法插入！") ;
			return false;
		}
		
		//根据后缀名补充
		if(suffix == null || suffix.length() ==0){
			suffix = ".png";
		}
		// createNewFile runs only when the path does not exist yet; DocumentPlugin writes the
		// bytes to it either way.
		String path = DocumentFileKit.newTempPath(suffix);
		//创建二维码图片文件
		File cz = new File(path);
		if(!cz.exists()){
			try {
				cz.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		//生成文件
		DocumentPlugin.getInstance().writeFile(b, path);
		
		TextEditor pane1 =EditorHelper.getActiveEditor(appc);
		ShapeEditor shapeEdit = (ShapeEditor)pane1.getShapeEditor();
		// The points give insertImage a width of 450 - 300 = 150 and a height of 60 - 0 = 60;
		// insertPicture then resizes the shape, so these affect only the initial insert.
		return insertPicture(path, new Point(300, 0), new Point(450,60),
				pane1, shapeEdit);
	}

	/**
	 * 插入图片
	 * 
	 * @param path
	 *            图片文件路径
	 * @param mousePos1
	 *            第一个鼠标点击位置
	 * @param mousePos2
	 *            第二个鼠标点击位置
	 * @param pane
	 *            当前文档
	 * @param shapeEditor
	 *            图形编辑器
	 */
	 public boolean insertPicture(String path, Point2D mousePos1,
			Point2D mousePos2, TextEditor pane, ShapeEditor shapeEditor) {

		// Inserts the image as a new shape at the node one before the end of area 0, and resizes
		// it to 50 by 12 converted through DlgUtility. It positions the shape from the layout
		// anchor at that node, selects it, ends the edit and refreshes the view. It returns false
		// when insertImage yields no object.
		pane.beginEdit();
		pane.finishComposition();
		DocumentModel document = pane.getDocument();
		// One before the area end, so an end of 200 gives node position 199.
		long nodePos = document.getAreaEnd(0L) - 1;
		float width = (float) (mousePos2.getX() - mousePos1.getX());
		float height = (float) (mousePos2.getY() - mousePos1.getY());

		ISolidObject solidObj = (ISolidObject)shapeEditor.insertImage(pane,
				nodePos, new ShapeObject(shapeEditor.getModel().getNextShapeId(), 0), path,
				width, height, 4, false, true);

		
		float finW = 50;
		float finH = 12;
		
		// toUnit with unit 2 and then roundUnit turn 50 and 12 into the final size, which replaces
		// the width and height given to insertImage.
		float newW = (float)DlgUtility.roundUnit(DlgUtility
				.toUnit( finW, 2));
		float newH = (float)DlgUtility.roundUnit(DlgUtility.toUnit(finH,
				2));

		
		if (solidObj == null) {
			return false;
		}
		solidObj.setSize(newW, newH);

		
		float shapeY = 0;
		float shapeX = 0;
		// With an anchor, both alignment types are -1 and the shape gets absolute coordinates
		// computed from the anchor's origins, margins and borders. Without one, alignment type 4
		// is used on both axes, with vertical align-to 1.
		Anchor anchor = LayoutUtils.getFirstAt(pane, nodePos);
		if(anchor != null){
			shapeY =anchor.getOrigin((byte) 1); 
			shapeX =anchor.getOrigin((byte) 0);
			
			solidObj.setHorAlignType((byte) -1);
			solidObj.setHorAlignTo((byte) 0);
			// For example, origin x 500, shape width 60, left margin 90, border 0 and DPIZoom 1
			// give 500 - 60 - 90 - 0 - 4 = 346; y adds 40 scaled by DPIZoom after subtracting the
			// top margin and border.
			float x = (shapeX -(solidObj.getWidth()) - anchor.getLeftMargin() - anchor.getLeftBorder()) - (float)(4D*UIConstants.DPIZoom);
			float y = (shapeY -anchor.getTopMargin() - anchor.getTopBorder())+(float) (40D*UIConstants.DPIZoom); 
            solidObj.setXY(x,y, true);
			solidObj.setVerAlignType((byte) -1);
			solidObj.setVerAlignTo((byte) 0);
			solidObj.setMovedByText(false);
		}else{
			solidObj.setHorAlignType((byte) 4);
			solidObj.setHorAlignTo((byte) 0);
			solidObj.setVerAlignType((byte) 4);
			solidObj.setVerAlignTo((byte) 1);
			solidObj.setMovedByText(false);
		}
		
		((ShapeEditor) pane
				.getShapeEditor()).select(solidObj, true, true, true);
		
		// Closes the edit before the view refresh and the shape-change event.
		pane.endEdit();

		DocumentViewUtils.refreshView(pane);
		if (pane instanceof DocumentPane) {
			// Only a DocumentPane gets the change event over one position at nodePos and the
			// pending-layout mark.
			ChangeEvent2 ste = new ChangeEvent2(document,
					nodePos, 1L, 128);
			EditorHelper.getNavigationService().fireShapeChanged(pane, document, ste);
			((DocumentPane) pane).markPendingLayout();
		}
		pane.getController().updateFormatBrush(pane,
				15);
		return true;
	}
}
