/*
 * Shows and edits the saved versions of the active document. Records live in the document's
 * DoorData under STORE_KEY and ITEM_FIELD as a count followed by one string per version, each
 * joining date-time, saver and note with newlines. The dialog lists them newest first, and each
 * Save or Delete that the version manager accepts is written back through saveList. The static
 * helpers use the same slots without the dialog. They take 1-based positions counted from the
 * oldest and turn them into the newest-first index the version manager uses.
 */
package app.dalsavia;

import ui.LayoutMetrics;
import app.dialog.geometry.RulerGeometry;
import app.macro.support.EventLog;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultListModel;

public class VersionDialog extends EDialog implements ActionListener {
	final int dialogWidth = RulerGeometry.indent + RulerGeometry.listWidth;
	/**
	 * The bottom button row is placed at dialogHeight minus buttonHeight, so this sum decides
	 * where Open, Delete, View Note and Close sit.
	 */
	final int dialogHeight = LayoutMetrics.titleHeight * 3 + LayoutMetrics.buttonHeight * 2 + LayoutMetrics.labelHeight + RulerGeometry.listHeight;
	private AppContext2 app;
	private EButton saveButton, deleteButton, viewNoteButton, closeButton;
	private DefaultListModel listModel;
	private EList list;
	public static final int STORE_KEY = 600001;
	public static final int ITEM_FIELD = 13;
	/**
	 * createVersion refuses to add once the list holds this many entries.
	 */
	private static final byte MAX_VERSIONS = 5;

	/**
	 * Record k, counted from 0 at the oldest, sits in slot ITEM_OFFSET + k.
	 */
	private static final byte ITEM_OFFSET = 2;

	private static int initState;
	public VersionDialog(AppContext2 c, boolean b) {
		super(c.getMainFrame(), b);
		this.app = c;
		buildUi();
		addListeners();
		// initState is static, so the value init returns is handed to the next dialog's init.
		initState = this.init(initState, dialogWidth, dialogHeight);
		this.show();
	}

	@Override
	public String getSpecialTitle() {
		return "版本控制";
	}

	private void buildUi() {
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		ETitle title_new = new ETitle("新建版本", RulerGeometry.listWidth + RulerGeometry.indent);
		ETitle title_old = new ETitle("原有版本", RulerGeometry.listWidth + RulerGeometry.indent);
		ELabel label_By = new ELabel("保存者");
		ELabel label_File = new ELabel("备注");
		listModel = new DefaultListModel();
		list = new EList(listModel, RulerGeometry.listWidth, RulerGeometry.listHeight, true);
		list.setCellRenderer(new HmtxTable());
		int x = 0;
		int y = 0;
		title_new.added(panel, x, y);
		x = RulerGeometry.indent;
		y += LayoutMetrics.titleHeight;
		// Button width is the label's pixel width plus buttonHeight and buttonPadding.
		int width = LayoutMetrics.buttonHeight + fm.stringWidth("现在保存(S)...") + LayoutMetrics.buttonPadding;
		saveButton = new EButton("现在保存(S)...", 's', panel, x, y, width, this);
		x = 0;
		y += LayoutMetrics.buttonHeight;
		title_old.added(panel, x, y);
		x = RulerGeometry.columnWidth;
		y += LayoutMetrics.titleHeight;
		label_By.added(panel, x, y);
		x += RulerGeometry.columnWidth;
		label_File.added(panel, x, y);
		x = RulerGeometry.indent;
		list.added(panel, x, y, new ELabel("日期和时间(I)", 'i'), -1, this);
		x = 0;
		y = dialogHeight - LayoutMetrics.buttonHeight;
		ok = new EButton("打开(O)", 'o', panel, x, y, this);
		x += LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap;
		deleteButton = new EButton("删除(D)", 'd', panel, x, y, this);
		x += LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap;
		viewNoteButton = new EButton("查看备注(M)...", 'm', panel, x, y, UIConstants.DPIAdjust(100), this);
		x = dialogWidth - LayoutMetrics.buttonWidth;
		closeButton = new EButton("关闭", panel, x, y, this);
		Document2 doc = app.getActivePane().document;
		// ITEM_OFFSET - ITEM_OFFSET + 1 evaluates to 1, the count slot.
		Object o = doc.getCellData(STORE_KEY, ITEM_FIELD, ITEM_OFFSET - ITEM_OFFSET + 1);
		if (o != null && o instanceof Integer) {
			int n = ((Integer)o).intValue();
			for (int i = 0; i < n; i++) {
				// Each record is inserted at the top, so stored A, B, C show as C, B, A.
				listModel.insertElementAt(doc.getCellData(STORE_KEY, ITEM_FIELD, ITEM_OFFSET + i), 0);
			}
		}
		// With no versions only Save and Close stay enabled.
		if (listModel.isEmpty()) {
			ok.setEnabled(false);
			deleteButton.setEnabled(false);
			viewNoteButton.setEnabled(false);
		} else {
			list.setSelectedIndex(0);
		}
		setTitle(doc.getTitle() + " 中的版本");
	}

	private void addListeners() {
		saveButton.addActionListener(this);
		ok.addActionListener(this);
		deleteButton.addActionListener(this);
		viewNoteButton.addActionListener(this);
		closeButton.addActionListener(this);
	}

	@Override
	protected void extraAction() {
		// Detaches the listeners added in addListeners and drops the references; the list model is
		// kept.
		ok.removeActionListener(this);
		saveButton.removeActionListener(this);
		deleteButton.removeActionListener(this);
		viewNoteButton.removeActionListener(this);
		closeButton.removeActionListener(this);
		ok = null;
		saveButton = null;
		deleteButton = null;
		viewNoteButton = null;
		closeButton = null;
		list.setCellRenderer(null);
		list = null;
		app = null;
	}
	
	/**
	 * Rewrites the count and every record from the list model, reversing its newest-first order: a
	 * list C, B, A writes A to slot 2, B to 3 and C to 4.
	 */
	private void saveList() {
		int n = listModel.size();
		Document2 doc = app.getActivePane().document;
		DoorData store = doc.getDoorData(STORE_KEY);
		// slot 1 holds the count; records follow from ITEM_OFFSET, oldest first
		store.putInt(ITEM_FIELD, 0x1, n);
		for (int i = 0; i < n; i++) {
			store.putObject(ITEM_FIELD, ITEM_OFFSET + i, listModel.get(n - i - 1));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == saveButton) {
			createVersion();
		} else if (source == ok) {
			openVersion(app);
		} else if (source == deleteButton) {
			deleteVersion();
		} else if (source == viewNoteButton) {
			viewNote();
		} else if (source == closeButton) {
			close();
		}
	}

	private void createVersion() {
		// At five versions a warning is shown and nothing is saved.
		if (listModel.size() == MAX_VERSIONS) {
			MessageBox.show("w10780");
			return;
		}
		// The date-time becomes the record's first line, which openVersion and restoreVersion pass
		// to the version manager along with the index.
		String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		String header = app.getOptions().getUserName();
		FileBrowser fb = new FileBrowser(this, true, dateTime, header, "", true);
		if (fb.confirmed) {
			String note = fb.note;
			// record: date-time, saver and note separated by newlines
			String version = dateTime + '\n' + header + '\n' + note;
			Document2 doc = app.getActivePane().document;
			// The list and the store change only when addVersion returns true; the log entry and
			// close run either way.
			if (doc.getVersionManager().addVersion(doc, version, false)) {
				listModel.insertElementAt(version, 0);
				saveList();
			}
			EventLog.recordSaveVersion(app, note);
			close();
		}
	}

	private void openVersion(AppContext2 c) {
		close();
		int index = list.getSelectedIndex();
		if (index < 0) {
			return;
		}
		Document2 doc = c.getActivePane().document;
		String version = (String)listModel.get(index);
		// The list index is newest first and goes straight to the version manager; the log gets
		// the 1-based position from the oldest, so index 0 of 3 logs 3.
		String uuid = version.substring(0, version.indexOf('\n'));
		doc.getVersionManager().openVersion(index, uuid);
		EventLog.recordOpenVersion(c, listModel.getSize() - index);
	}
	
	private void deleteVersion() {
		int index = list.getSelectedIndex();
		if (index < 0) {
			return;
		}
		if (MessageBox.show("q51020") == 0) {
			listModel.remove(index);
			if (listModel.isEmpty()) {
				ok.setEnabled(false);
				deleteButton.setEnabled(false);
				viewNoteButton.setEnabled(false);
			} else {
				// Removing the last row selects the new last row; otherwise the same index now
				// selects the entry that followed.
				if (index == listModel.size()) {
					list.setSelectedIndex(index - 1);
				} else {
					list.setSelectedIndex(index);
				}
			}
			Document2 doc = app.getActivePane().document;
			// The store is rewritten only when dropVersion returns true.
			if (doc.getVersionManager().dropVersion(index, doc)) {
				saveList();
			}
			// The model is already one shorter, so this is the removed entry's 1-based position
			// from the oldest: index 0 of 3 gives 2 + 1 - 0 = 3.
			EventLog.recordDeleteVersion(app, listModel.getSize() + 1 - index);
		}
	}
	

	private void viewNote() {
		int index = list.getSelectedIndex();
		if (index < 0) {
			return;
		}
		Object value = listModel.get(index);
		String dateTime = "", header = "", note = "";
		String v = (String)value;
		// Splits at the first two newlines; the note keeps any further newlines.
		int i_1 = v.indexOf('\n');
		int i_2 = v.indexOf('\n', i_1 + 1);
		dateTime = v.substring(0, i_1);
		header = v.substring(i_1 + 1, i_2);
		note = v.substring(i_2 + 1);
		// Shows the parts in a FileBrowser with false as the last argument, where createVersion
		// passes true.
		new FileBrowser(this, true, dateTime, header, note, false);
	}
	
	/**
	 * Adds a version without the dialog, stamped with the locale's default date-time format
	 * instead of the dialog's fixed pattern, and appends it after the existing records.
	 */
	public static boolean appendVersion(Document2 doc, String note) {
		String saver = doc.getApp().getOptions().getUserName();
		DateFormat df = DateFormat.getDateTimeInstance();
		String dateTime = df.format(new Date(System.currentTimeMillis()));
		String store = dateTime + '\n' + saver + '\n' + note;
		if (doc.getVersionManager().addVersion(doc, store, false)) {
			DoorData doorData = doc.getDoorData(STORE_KEY);
			int n = 0;
			// A missing count counts as 0; with count 2 the new record becomes number 3 in slot 4.
			Object o = doorData.getValue(ITEM_FIELD, 0x1);
			if (o != null) {
				n = ((Integer)o).intValue();
			}
			n++;
			doorData.putInt(ITEM_FIELD, 0x1, n);
			doorData.putObject(ITEM_FIELD, ITEM_OFFSET + n - 1, store);
			return true;
		}
		return false;
	}
	
	public static boolean restoreVersion(Document2 doc, int index) {
		// index is a 1-based position from the oldest; 0 or less returns false.
		index--;
		if (index < 0) {
			return false;
		}
		DoorData doorData = doc.getDoorData(STORE_KEY);
		int n = ((Integer)doorData.getValue(ITEM_FIELD, 0x1)).intValue();
		String value = (String)doorData.getValue(ITEM_FIELD, ITEM_OFFSET + index);
		String uuid = value.substring(0, value.indexOf('\n'));
		// Converts to the newest-first index: with 3 versions, position 1 becomes 3 - 0 - 1 = 2.
		if (doc.getVersionManager().openVersion(n - index - 1, uuid)) {
			return true;
		}
		return false;
	}
	
	public static boolean removeVersion(Document2 doc, int index) {
		index--;
		if (index < 0) {
			return false;
		}
		DoorData doorData = doc.getDoorData(STORE_KEY);
		int n = ((Integer)doorData.getValue(ITEM_FIELD, 0x1)).intValue();
		if (index >= n) {
			return false;
		}
		// Converts the position the same way as restoreVersion before dropping.
		if (doc.getVersionManager().dropVersion(n - index - 1, doc)) {
			doorData.putInt(ITEM_FIELD, 0x1, n - 1);
			n--;
			// Records after the removed one move down one slot: removing position 1 of 3 copies
			// slot 3 to 2 and slot 4 to 3.
			for (int i = 0; i < n; i++) {
				if (i >= index) {
					doorData.putObject(ITEM_FIELD, ITEM_OFFSET + i, (String)doorData.getValue(ITEM_FIELD, ITEM_OFFSET + i + 1));
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	public static String getNote(Document2 doc, int index) {
		index--;
		DoorData doorData = doc.getDoorData(STORE_KEY);
		int n = ((Integer)doorData.getValue(ITEM_FIELD, 0x1)).intValue();
		// Positions past the count give an empty string.
		if (index >= n) {
			return "";
		}
		String value = (String)doorData.getValue(ITEM_FIELD, ITEM_OFFSET + index);
		// Returns everything after the second newline, the note part of the record.
		return value.substring(value.indexOf('\n', value.indexOf('\n') + 1) + 1);
	}
	
	public static String getVersionRecord(Document2 doc, int index) {
		index--;
		DoorData doorData = doc.getDoorData(STORE_KEY);
		int n = ((Integer)doorData.getValue(ITEM_FIELD, 0x1)).intValue();
		if (index >= n) {
			return "";
		}
		// Returns the whole record, date-time, saver and note together.
		return (String)doorData.getValue(ITEM_FIELD, ITEM_OFFSET + index);
	}
	
	public static int getVersionCount(Document2 doc) {
		Object o = doc.getDoorData(STORE_KEY).getValue(ITEM_FIELD, 0x1);
		if (o != null) {
			return ((Integer)o).intValue();
		}
		// No count slot means no versions.
		return 0;
	}
}
