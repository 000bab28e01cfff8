/*
 * Modal dialog that copies every scenario entry from a sheet of one open workbook onto the active
 * sheet of the target view. Its combo box lists open, visible workbooks that hold scenarios, and
 * its list shows that workbook's sheets. Each selection recounts the source sheet's entries and
 * turns OK on or off. OK copies the entries through the host, giving each one the host's next
 * index and a unique name, then refreshes the view and hands control back to the host. The static
 * mergeSchemeCells does the same copy directly between two sheets without any host.
 */
package g.a4.h.protect;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.macro.support.common.ColorSetter;

import ui.metrics.Big5FontNameComparator;
import ui.LayoutMetrics;

import app.names.ScenarioModel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MergeSchemeDialog extends EDialog implements ActionListener, ListSelectionListener, ItemListener {
	/**
	 * 源文件列表
	 */
	private String[] sourceNames;
	/**
	 * 工作表列表控件
	 */
	private EList schemeList;
	/**
	 * 集成文件列表控件
	 */
	private EComboBox sourceCombo;
	/**
	 * 调用本对话框的窗口
	 */
	private SchemeMergeHost host;
	
	private ELabel summaryLabel; // 显示当前选择的文件、工作表包含的方案数量信息
	private DefaultComboBoxModel sourceModel = new DefaultComboBoxModel(); // 数据模型
	private DefaultListModel schemeModel = new DefaultListModel(); // 数据模型

	/**
	 * Shared by all instances: it is passed to init and replaced by init's return value on each
	 * construction.
	 */
	private static int sizeKey;
	/**
	 * 目标文件
	 */
	private SpreadsheetView sourceSheet;
	private boolean confirmed;

	/**
	 * 构造函数
	 * @param f 父窗口
	 * @param p 调用本对话框的窗口
	 * @param sheet 目标文件
	 */
	public MergeSchemeDialog(Frame f, SchemeMergeHost p, SpreadsheetView sheet) {
		super(f, true);
		host = p;
		sourceSheet = sheet;
		setTitle("\u5408\u5e76\u65b9\u6848");
		// loadSchemes must run before buildControls, which reads sourceNames[0] and the list and
		// combo models it fills.
		loadSchemes();
		buildControls();
		sizeKey = init(sizeKey, Big5FontNameComparator.mergeWidth, Big5FontNameComparator.mergeHeight + 3);
	}

	/**
	 * 构建窗口控件
	 */
	private void buildControls() {
		sourceCombo = new EComboBox(sourceModel, Big5FontNameComparator.mergeFieldWidth);
		sourceCombo.addItemListener(this);
		schemeList = new EList(schemeModel
				, Big5FontNameComparator.mergeFieldWidth, Big5FontNameComparator.mergeListHeight, true);

		new ELabel("\u65b9\u6848\u6765\u6e90")
				.added(panel, 0, 0);
		sourceCombo.added(panel, 0, LayoutMetrics.rowHeight,
				new ELabel("\u96c6\u6210\u6587\u4ef6(B):", 'B'), Big5FontNameComparator.mergeLabelWidth, this);
		schemeList.added(panel, 0, 2*LayoutMetrics.rowHeight + Big5FontNameComparator.mergeGap,
				new ELabel("\u5de5\u4f5c\u8868(S):", 'S'), Big5FontNameComparator.mergeLabelWidth, this);
		schemeList.addListSelectionListener(this);

		summaryLabel = new ELabel("\u6e90\u5de5\u4f5c\u8868\u4e0a\u6709 0 \u7ec4\u65b9\u6848");
		summaryLabel.setPreferredSize(new Dimension(Big5FontNameComparator.mergeWidth, LayoutMetrics.buttonHeight));
		summaryLabel.added(panel, Big5FontNameComparator.mergeSummaryX, Big5FontNameComparator.mergeSummaryY);

		// The first count shown is taken for the first source workbook and its first sheet name,
		// matching selected index 0.
		SpreadsheetView firstSv = sourceSheet.getAppContext().getDocumentManager()
				.findBinder(sourceNames[0]).getView();
		String[] schemes = firstSv.getSheetNames();
		schemeList.setSelectedIndex(0);
		int count = countSchemes(firstSv.getAppContext(), sourceNames[0], schemes[0], false);
		summaryLabel.setText("\u6e90\u5de5\u4f5c\u8868\u4e0a\u6709 " + count + " \u7ec4\u65b9\u6848");

		ok = new EButton("\u786e\u5b9a", panel, Big5FontNameComparator.mergeWidth - 2*LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap
				, Big5FontNameComparator.mergeHeight - LayoutMetrics.buttonHeight, this);
		ok.addActionListener(this);
		SpreadsheetView sv = sourceSheet.getAppContext().getDocumentManager()
				.getCurrent().getView();
		// OK starts disabled when the first source is the current document and its first sheet
		// name ends with the active sheet's name, or when that sheet has no entries.
		if (sourceNames[0].equals(sv.getDocument().getFilePath()) && schemes[0].endsWith(sv.getActiveSheet().getName())) ok.setEnabled(false);
		else if (count == 0) ok.setEnabled(false);

		cancel = new EButton("\u53d6\u6d88", panel, Big5FontNameComparator.mergeWidth - LayoutMetrics.buttonWidth
				, Big5FontNameComparator.mergeHeight - LayoutMetrics.buttonHeight, null);
	}

	/**
	 * 执行确定动作
	 * @param evt ActionEvent 事件参数
	 */
	public void actionPerformed(ActionEvent evt) {
		// Order matters: the copy and refresh happen before the dialog closes, and the host list
		// is updated before the host is shown again.
		if (evt.getSource() == ok) {
			mergeSchemes();
			sourceSheet.refreshAll();
			close();
			host.updateScenarioList();
			confirmed = true;
			host.reshow();
		}
	}

	protected void extraAction() {
		// Runs the host's setVisible(true) only while confirmed is false, i.e. the OK path has not
		// set it.
		if (!confirmed) host.setVisible(true);//合并方案不成功，显示方案对话框
	}

	/**
	 * 合并方案
	 */
	private void mergeSchemes() {
		String title = sourceSheet.getDocument().getFilePath();
		String name = sourceSheet.getActiveSheet().getName();
		// sourceNames and the combo model are filled in step by loadSchemes, so the combo's
		// selected index also indexes the full path.
		String sfile = sourceNames[sourceCombo.getSelectedIndex()];
		String ssheet = schemeList.getSelectedValue().toString();
		SpreadsheetView sv = sourceSheet.getAppContext().getDocumentManager().findBinder(sfile).getView();
		SheetModel2 sheet = sv.getSheetByName(ssheet);
		// Each int in the array stored under keys 210 and 11 of the source sheet is handed to one
		// ScenarioModel constructor, so the loop copies one entry per element.
		int[] colors = (int[]) sv.getAttr(sheet.getIndex(), 210, 11);
		for (int i = 0; i < colors.length; i++) {
			// The target total, hidden entries included, is rechecked before every copy. Hitting
			// 252 shows a message and stops, leaving the entries already copied in place and
			// skipping saveMergeSource.
			if (countSchemes(sourceSheet.getAppContext(), title, name, true) >= 252) {//方案总数是否到上限
				MessageBox.showMessage(this, "w10778");//合并方案个数超过上限
				return;
			}

			ScenarioModel sm = (ScenarioModel) new ScenarioModel(sv
					, sheet.getIndex(), colors[i])
						.copyTo(sourceSheet, sourceSheet.getActiveSheet().getIndex());//复制方案

			sm.setIndex(host.getNextIndex());
			String schemeName = resolveName(sourceSheet.getDocument(), sm.getName(), sm); // 保证方案名不重复
			sm.setName(schemeName);//设置方案名
			host.addScenario(sm, schemeName);//添加方案名到列表中
		}

		ColorSetter.saveMergeSource(sourceSheet.getAppContext(), sfile, ssheet);
	}

	/**
	 * Builds a name that host.isNameUsed rejects for no other entry. For example, if "Plan" is
	 * taken it tries "Plan" plus a space and the workbook name, then adds " 1". After that it
	 * keeps replacing the text after the last space with 2, 3 and so on until a free name is
	 * found.
	 */
	private String resolveName(Document2 wb, String schemeName, ScenarioModel sm) {
		String nameString = schemeName;
		if (host.isNameUsed(schemeName, sm)) { // 保证与本工作表的方案没有重名
			String wbName = SchemeMergeHost.getWorkbookName(wb);
			nameString += " " + wbName;
			if (nameString.length() > 255) {
				nameString = schemeName.substring(0, nameString.length() - (255 - nameString.length())) + " " + wbName;
			}
			if (host.isNameUsed(nameString, sm)) {
				String withBook = nameString;
				int i = 1;
				nameString += " " + i;
				if (nameString.length() > 255) {
					nameString = withBook.substring(0, nameString.length() - (255 - nameString.length())) + " " + wbName;
				}

				while (host.isNameUsed(nameString, sm)) {
					nameString = nameString.substring(0, nameString.lastIndexOf(" ") + 1) + ++i;
				}
			}
		}
		return nameString;
	}

	// 选择的工作表改变
	public void valueChanged(ListSelectionEvent arg0) {
		// A negative index means nothing is selected, as when the list model is cleared and
		// refilled.
		if (schemeList.getSelectedIndex() < 0) return;

		String ssheet = schemeList.getSelectedValue().toString();
		String sfile = selectedSourceName();
		String title = sourceSheet.getDocument().getFilePath();
		String name = sourceSheet.getActiveSheet().getName();

		int count = countSchemes(sourceSheet.getAppContext(), sfile, ssheet, false);
		// Here the source must equal the active sheet exactly to disable OK. The check in
		// buildControls uses endsWith instead.
		if (sfile.equals(title) && ssheet.equals(name)) ok.setEnabled(false);
		else if (count == 0) ok.setEnabled(false);
		else ok.setEnabled(true);
		summaryLabel.setText("\u6e90\u5de5\u4f5c\u8868\u4e0a\u6709 " + count + " \u7ec4\u65b9\u6848");
	}

	/**
	 * Returns the length of the int array under keys 210 and 11 in the sheet's DoorData. It
	 * returns 0 when the sheet has no DoorData or the value is not an int array.
	 */
	public static int countSchemes(AppContext2 ctx, String sfile
			, String ssheet, boolean withHiddens) {
		int first, size = 0;
		SpreadsheetView sd = ctx.getDocumentManager()
				.findBinder(sfile).getView();
		int offset = sd.indexOfSheetName(ssheet);
		DoorData dd = sd.getDoorData(offset);
		if (dd != null) {
			first = withHiddens ? 0 : 1;
			Object colors = dd.getValue(210, 11);
			if (colors instanceof int[]) size = ((int[]) colors).length;
		}

		return size;
	}

	// 集成文件改变
	public void itemStateChanged(ItemEvent arg0) {
		SpreadsheetView sv = sourceSheet.getAppContext().getDocumentManager().findBinder(selectedSourceName())
				.getView();
		String[] schemes = sv.getSheetNames();
		// Refills the list with every sheet name of the newly chosen workbook. Selecting row 0
		// then triggers valueChanged, which updates the count and the OK button.
		schemeModel.removeAllElements();
		for (int i = 0; i < schemes.length; i++) {
			schemeModel.addElement(schemes[i]);
		}

		if (schemeModel.size() > 0) schemeList.setSelectedIndex(0);
	}

	/**
	 * The combo shows names cut after the last backslash, so the full path is recovered by
	 * endsWith, scanning from the end. It returns null when no path matches.
	 */
	private String selectedSourceName() {
		String name = sourceCombo.getSelectedItem().toString();
		for (int i = sourceNames.length - 1; i >= 0; i--) {
			if (sourceNames[i].endsWith(name)) return sourceNames[i];
		}
		return null;
	}

	/**
	 * 按要求加载包含方案的工作簿和工作表信息
	 */
	private void loadSchemes() {
		Vector books = sourceSheet.getAppContext().getDocumentManager().getVisibleBinders();
		int count = books.size();
		Vector names = new Vector();
		for (int i = 0; i < count; i++) {
			SpreadsheetView sv = ((WorkbookDocument) books.get(i)).getView();
			if (sv == null) continue;

			Vector colors = sv.getScenarios();
			// A workbook is listed only if its view is open and getScenarios returns a non-empty
			// vector.
			if (sv.isOpen() && colors != null && colors.size() > 0) {
				String fullName = sv.getDocument().getFilePath();
				names.add(fullName);
				sourceModel.addElement(fullName.substring(fullName.lastIndexOf("\\") + 1));
			}
		}
		sourceNames = (String[]) names.toArray(new String[names.size()]);

		// The rest of the dialog expects at least one workbook to qualify, since slot 0 is read
		// here without a check.
		SpreadsheetView sv = sourceSheet.getAppContext().getDocumentManager().findBinder(sourceNames[0]).getView();
		if (sv != null) {
			String[] schemes = sv.getSheetNames();
			for (int i = 0; i < schemes.length; i++) {
				// Only sheets that are not hidden are listed at start-up.
				if (!sv.getSheetByName(schemes[i]).isHidden()) schemeModel.addElement(schemes[i]);
			}
		}
	}

	public void close() {
		super.close();
	}

	/**
	 * The whole merge is skipped when the source and target entries together would exceed 252.
	 * Names and indices are checked against the target entries that existed before the copy. The
	 * index starts one past the target's count, passes over indices already in cmps, and goes up
	 * after each copy.
	 */
	public static void mergeSchemeCells(CellEditor2 ce
			, SheetContent sc, CellEditor2 sourceCe, SheetContent sourceSc) {
		int[] colors = (int[]) sourceCe.getAttr(sourceSc.getIndex(),
							210, 11);
		int[] mgrs = (int[]) ce.getAttr(sc.getIndex(),
						210, 11);
		Vector cmps = new Vector();
		for (int i = 0; i < mgrs.length; i++) {
			cmps.add(new ScenarioModel(ce, sc.getIndex(), mgrs[i]));
		}
		if (colors.length + mgrs.length > 252) return;

		int index = countSchemes(ce.getAppContext(), ce.getDocument().getFilePath()
				, sc.getName(), true) + 1;
		for (int i = 0; i < colors.length; i++) {
			ScenarioModel sm = (ScenarioModel) new ScenarioModel(sourceCe
					, sourceSc.getIndex(), colors[i])
							.copyTo(ce, sc.getIndex());
			sm.setName(uniqueNameIn(ce.getDocument(), cmps, sm.getName()));
			while (containsIndex(cmps, index)) {
				index++;
			}
			sm.setIndex(index++);
			SchemeMergeHost.saveScenario(ce, sc, sm);
		}
	}

	/**
	 * Same naming steps as resolveName, but checked against the given models. Each retry swaps the
	 * last character for the new counter, e.g. "Plan Book1 1" becomes "Plan Book1 2".
	 */
	private static String uniqueNameIn(Document2 wb, Vector cmps, String sfe) {
		String nameString = sfe;
		if (containsName(cmps, sfe)) { // 保证与本工作表的方案没有重名
			String wbName = SchemeMergeHost.getWorkbookName(wb);
			nameString += " " + wbName;
			if (nameString.length() > 255) {
				nameString = sfe.substring(0, nameString.length() - (255 - nameString.length())) + " " + wbName;
			}
			if (containsName(cmps, nameString)) {
				int i = 1;
				String withBook = nameString;
				nameString += " " + i;
				if (nameString.length() > 255) {
					nameString = withBook.substring(0, nameString.length() - (255 - nameString.length())) + " " + wbName;
				}

				while (containsName(cmps, nameString)) {
					nameString = nameString.substring(0, nameString.length() - 1) + ++i;
				}
			}
		}
		return nameString;
	}

	private static boolean containsName(Vector cmps, String nameString) {
		for (int i = cmps.size() - 1; i >= 0; i--) {
			if (nameString.equals(((ScenarioModel) cmps.get(i)).getName()))
				return true;
		}

		return false;
	}

	private static boolean containsIndex(Vector cmps, int index) {
		for (int i = cmps.size() - 1; i >= 0; i--) {
			if (index == ((ScenarioModel) cmps.get(i)).getIndex())
				return true;
		}

		return false;
	}
}
