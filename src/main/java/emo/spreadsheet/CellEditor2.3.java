package emo.spreadsheet;

import game.commonkit.SheetUtils;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.IntObjectTable;
import emo.doors.Document2;
import emo.doors.DoorsUtil;
import emo.doors.WorkbookDocument;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.ColorConverter;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import app.sheet.edit2.CellRefs;
import app.sheet.drawing2.LayoutSettings;
import app.sheet.drawing2.AttributeTable;
import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import app.sheet.paste.ClipItemFactory;
import app.sheet.paste.CellBlock;
import app.sheet.fill.PrintNames;
import app.sheet.border.PrintJobUtil;
import app.sheet.viewdialog.SheetViewDialog;
import app.chart.data.WorkbookContext;
import app.desktop.sheet.SheetEvents;
import app.macro.support.event.MacroHelper;
import app.dalsavia.CellSyncSender;
import app.dalsavia.sync.record.EditRecorder;
import app.format2.IntList;
import app.format2.CellStyle2;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import vba.office.ApplicationFactory;

/**
 * 表示工作簿中管理所有数据表格对象的类。
 */

public class CellEditor2 extends SheetModelBase implements Disposable, SpreadsheetView, Runnable {

	Document2 document;
	public ColorConverter colorConverter;
	private Vector items = new Vector<>(0, 1);
	private IntObjectTable cellMap;
	private Vector dependentItems;
	private SheetModel2 activeCell;
	private LayoutSettings[] itemStates;
	public int anchorIndex = -1;
	private EditRecorder cellStyle;
	public int focusIndex = -1;
	private int activeIndex3;
	private int currentIndex;
	boolean embedded;

	private boolean attached;

	@Override
	public SheetModel2 copySheet(SheetModel2 source) {
		if (isProtected()) {
			MessageBox.show("w11414");
			return null;
		}
		if (items.size() > 65536)
			return null;
		SheetModel2 sheet;
		sheet = insertSheet(indexOfSheet(source), getInsertIndex(), (byte) 1);
		AttributeTable[] attrTables = (AttributeTable[]) sheet.getAttributeTable();
		for (int i = 0; i < attrTables.length; i++) {
			attrTables[i].setSelected(false);
			attrTables[i].setDirty(false);
		}
		sheet.setModified(true);
		SheetOps.collectHitRegions(this, false, false);
		SheetOps.refreshAllViews(getAppContext());
		try {
			SheetEvents.notifySheetsAdded(document, new SheetModel2[] { sheet });
		} catch (Exception e) {
		}
		String txt = new StringBuilder(String.valueOf(String.valueOf('2'))).append('\u0001').append(DoorsUtil.toKeyPart(source.getId()))
				.append(DoorsUtil.toKeyPart(sheet.getId())).toString();
		CellSyncSender.storeMacro(this, txt, null);
		CellSyncSender.dispatchByFlags(this, txt, null, getWorkbook().getOpenMode());
		return sheet;
	}

	@Override
	public SheetModel2 insertSheet(int index, int name, byte sheetType) {
		SheetModel2 sheet;
		if (items.size() > 65536)
			return null;
		if (attached)
			sheet = new SheetContent(this, name, ((WorkbookDocument) document).indexOfSheet(this));
		else
			sheet = new SheetContent(this, name);
		sheet.setSheetType(sheetType);
		renameNewSheet(sheet);
		sheet.setInitialized(true);
		if (index == -1) {
			items.add(sheet);
		} else {
			items.add(index, sheet);
		}
		if (itemStates != null && !isLocalMode()) {
			for (int i = 0, len = itemStates.length; i < len; i++) {
				if (SheetUtils.getRowLimitType(itemStates[i].getMode()) == 0) {
					sheet.setLayoutCode(itemStates[i].getCode());
				}
			}
		}
		adjustReferences(itemStates, items, index, currentIndex, 0);
		PrintJobUtil.notifyAdded(index != -1 ? index : items.size() - 1, this);
		document.fireEvent(32, sheet);
		AppContext2 appContext = getAppContext();
		if (appContext.getConfig().isSupported())
			ApplicationFactory.createWorksheetHandle(appContext, document, sheet);
		return sheet;
	}

	@Override
	public void activateSheet(int mode) {
		if (isProtected()) {
			MessageBox.show("w11414");
			return;
		}
		getAppContext().setRefreshEnabled(false);
		int id = getActiveSheet().getId();
		refreshLayout();
		if (cellStyle != null) {
			int[] selected = getSelectedIndices();
			buildSheetKey(id, mode, selected);
			String t1 = new StringBuilder(String.valueOf(DoorsUtil.toKeyPart(id))).append((char) mode).toString();
			CellSyncSender.broadcastIntsGridWith(this, String.valueOf('4'), selected, null, t1, null);
			CellSyncSender.sendGridRoute(this, String.valueOf('4'), selected, null, t1, null);
		}
		MacroHelper.notifySheetActivated(this, getName(), mode == items.size() ? null : ((SheetModel2) items.get(mode)).getName());
		getAppContext().setRefreshEnabled(true);
	}

	@Override
	public String buildSheetKey(int id, int mode, int[] selected) {
		String numStr = new StringBuilder().append((char) mode).toString();
		SheetModel2 sheet = getSheetById(id);
		selectIfValid(getSelectedIndex(), sheet);
		String arg1 = moveSheets(mode, selected);
		return new StringBuilder(String.valueOf(numStr)).append(arg1).toString();
	}

	/**
	 * 重排整理选中的工作表,将它们移动到index指定的目标索引位置
	 *
	 * @param index    目标索引位置
	 * @param selected 所选中的工作表索引
	 * @return 所移动工作表索引组成的字符串
	 */
	@Override
	public String moveSheets(int index, final int[] selected) {
		String idStr = "";
		Vector tmp_items = new Vector();
		int targetIndex;
		targetIndex = index;
		Arrays.sort(selected);
		boolean moveForward = false;
		int diff = 0;
		for (int i = selected.length; i-- > 0;) {
			int s = selected[i];
			if (s > index) {
				moveForward = true;
			}
			idStr = new StringBuilder(String.valueOf(idStr)).append((char) s).toString();
			tmp_items.add(0, getItem((byte) 0, s));
			if (s < targetIndex) {
				diff++;
			}
		}
		Vector itemsBak = (Vector) items.clone();
		items.removeAll(tmp_items);
		int moveIndex = targetIndex - diff;
		if (moveIndex >= items.size()) {
			items.addAll(tmp_items);
		} else {
			items.addAll(moveIndex, tmp_items);
		}
		for (int i = selected.length; i-- > 0;) {
			PrintJobUtil.notifyReplaced(selected[i], indexOfSheet((SheetModel2) tmp_items.get(i)), this);
		}
		Object[] updates = SheetOps.collectHitRegions(this, moveForward, true);
		SheetOps.refreshAllViews(getAppContext());
		CellRefs.updateSheetReferences(this, updates);
		RecalcController.applyGroupChange(this, null, false);
		RecalcController.onSheetChanged(this);
		adjustReferences(itemStates, itemsBak, indexOfSheet((SheetModel2) tmp_items.get(0)), currentIndex, 2);

		setFlags(2097152L);
		refreshLayout();
		getAppContext().getSheetManager().refreshSheetView(document, null);

		ClipItemFactory.rebuildClips(this, getAppContext());
		return idStr;
	}

	/**
	 *
	 * 删除所选择的工作表
	 *
	 */

	@Override
	public Object deleteSheets() {
		return (removeSheets(null));
	}

	/**
	 * 删除所给的数据表，参数为 null 时删除所选的数据表。 <br>
	 *
	 * @param removeCells 要删除的数据表。
	 * @return 操作失败时为 false，未确认删除时为提示的键，否则为 null。
	 */

	@Override
	public Object removeSheets(SheetModel2[] removeCells) {
		if (items.size() == getSelectedIndices().length) {
			if (getAppContext().getSheetManager().checkRemove(document, document, true) != 0) {
				return false;
			}
		} else if (allSelectedDeletable()) {
			MessageBox.show("w10149");
			return false;
		}
		if (removeCells == null) {
			removeCells = getSelectedCells();
		}
		if (getCellValues(removeCells, null, 16) != null && MessageBox.show("w20176") != 0) {
			return "w20176";
		}
		setBusy(true);
		return finishRemove(getActiveSheet(), removeCells);
	}

	@Override
	public void removeSheetAt(int index) {
		removeSheetAndUpdate(index, true);
	}

	@Override
	public void removeSheetAndUpdate(int index, boolean flag) {
		SheetModel2 sheet = getSheetById(index);
		if (sheet == null) {
			return;
		}
		byte type = SheetUtils.getRowLimitType(index);
		if (type == 20) {
			if (cellMap != null) {
				cellMap.remove(index);
			}
			sheet.dispose();
			sheet = null;
		} else if (type == 10 && dependentItems != null) {
			SheetFormulaUtil.getCurrentUndoManager(getAppContext()).removeAndRefresh(getName(), index);
			releaseIndex(index);
			if (flag) {
				if (index == activeIndex3) {
					if (itemStates.length - 1 >= 0) {
						currentIndex = itemStates[itemStates.length - 1].getCode();
					} else {
						currentIndex = 0;
					}
				} else
					currentIndex = activeIndex3;
			}
			adjustReferences(itemStates, null, indexOfSheet(sheet), index, 1);
			Vector vector = new Vector();
			vector.add(sheet);
			refreshItems(vector, false);
			dependentItems.remove(sheet);
		}
	}

	private Object finishRemove(SheetModel2 activeSheet, SheetModel2[] sheets) {
		getAppContext().setRefreshEnabled(false);
		int[] toRemove = new int[sheets.length];
		for (int i = 0; i < sheets.length; i++) {
			toRemove[i] = sheets[i].getId();
		}
		if (!removeSheetsByIds(toRemove)) {
			return false;
		}
		final int sheetId = activeSheet.getId();
		CellSyncSender.broadcastIntsGrid(this, String.valueOf('5'), toRemove, null, DoorsUtil.toKeyPart(sheetId));
		CellSyncSender.sendGridRoute(this, String.valueOf('5'), toRemove, null, DoorsUtil.toKeyPart(sheetId), null);
		getAppContext().setRefreshEnabled(true);
		MacroHelper.refreshMacros(getAppContext());
		return null;
	}

	/* 检查所选的工作表是否可以删除 */
	private boolean canRemoveSheets(SheetModel2[] sheets) {
		if (getItemCount() == sheets.length) {
			if (getAppContext().getSheetManager().checkRemove(document, document, false) == 1) {
				if (hasChanges()) {
					if (MessageBox.show("q51436") == 1) {
						return false;
					}
				}
			}
			return true;
		}
		if (containsAllVisible(sheets)) {
			MessageBox.show("w10149");
		}
		return true;
	}

	private boolean containsAllVisible(SheetModel2[] sheets) {
		SheetModel2 sheet;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			sheet = (SheetModel2) items.get(i);
			if (sheet.isLocked()) {
				continue;
			}
			boolean r = true;
			for (int j = sheets.length - 1; j >= 0; j--) {
				if (sheet == sheets[j]) {
					r = false;
					break;
				}
			}
			if (r) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void removeSheetObjects(SheetModel2[] arg) {
		if (arg == null) {
			return;
		}
		int length = arg.length;
		int[] ids = new int[length];
		for (int i = 0; i < length; i++) {
			ids[i] = arg[i].getId();
		}
		removeSheetsByIds(ids);
	}

	/**
	 * 删除与给定的参数相匹配的所有数据表。
	 *
	 * @param ids 删除表的ID。参数为 null 值或者0长度时将不发生任何操作。
	 * @return 操作是否成功。
	 */

	@Override
	public boolean removeSheetsByIds(int[] ids) {
		int length;
		if (ids == null || (length = ids.length) <= 0) {
			return false;
		}
		SheetModel2[] sheets = new SheetModel2[length];
		for (int i = 0; i < length; i++) {
			sheets[i] = getSheetById(ids[i]);
			if (!sheets[i].isRemovable()) {
				return false;
			}
		}
		if (items.size() == length) {
			FormulaRecalc.updateCells(this, items);
			RecalcController.updateLinkedCells(getAppContext(), this);
			cleanupTable();
			return false;
		}
		boolean su = isEnabled();
		setSuppressed(false);
		try {
			int id = activeCell.getId();
			int index = 0;
			boolean changeIndex = false;
			for (int i = 0; i < length; i++) {
				if (ids[i] == id) {
					changeIndex = true;
					break;
				}
			}
			if ((index = doRemoveSheets(sheets)) == -1) {
				return false;
			}
			if (!changeIndex) {
				index = indexOfSheetById(id);
			}
			if (SheetUtils.getRowLimitType(getSelectedIndex()) != 0) {
				setSelectedIndex(0);
			}
			selectNearest(getSelectedIndex(), index);
			int id0 = getActiveId();
			LayoutSettings state = getItemState(getSelectedIndex());
			if (state != null && SheetUtils.getRowLimitType(state.getMode()) == 0) {
				state.setValues(new int[] { items.indexOf(activeCell) });
			}
			if (SheetUtils.getRowLimitType(id0) != 0) {
				id0 = ((SheetModel2) items.get(0)).getId();
			}
			relinkViews(ids, id0);
			setFlags(2097152L);
			getAppContext().getSheetManager().refreshSheetView(getWorkbook(), null);
			SheetFormulaUtil.repaintAll(getAppContext());
			notifyModelChanged(4, getSelectedIndex());
		} finally {
			setSuppressed(su);
		}
		disposeSheets(sheets);
		return true;
	}

	private int doRemoveSheets(SheetModel2[] removeCells) {
		try {
			SheetEvents.notifySheetsRemoved(document, removeCells);
		} catch (Exception e) {
		}
		fireEvent(removeCells, 3, null);
		Vector vector = new Vector();
		int length = removeCells.length;
		int[] toRemove = new int[length];
		for (int i = 0; i < length; i++) {
			toRemove[i] = removeCells[i].getId();
			vector.add(removeCells[i]);
		}
		FormulaRecalc.updateCells(this, vector);
		AppContext2 context = getAppContext();
		if (!embedded) {
			document.getSheetStore().removeSheets(removeCells);
			CellRefs.updateRangeReferences(this, toRemove);
			ClipItemFactory.rebuildClips(this, context);
			ClipItemFactory.flushClips(context);
			if (!context.flags.isSet(4)) {
				ClipItem ci = context.getClipboard().getClip(context);
				if (ci != null && ci.getAssistant() instanceof CellBlock) {
					CellBlock cb = (CellBlock) ci.getAssistant();
					if (!cb.isEmpty() && !cb.isLinked()) {
						context.getClipboard().deleteClip(context, 0);
					}
				}
			}
			context.getClipboard().deleteSheetUpdate(document);

			PrintNames names = PrintNames.find(this);
			if (names != null) {
				names.removeNamesForSheets(removeCells);
			}
			new WorkbookContext(context, getName(), toRemove).execute();
			if (SheetFormulaUtil.getCurrentUndoManager(getAppContext()) != null) {
				SheetFormulaUtil.getCurrentUndoManager(context).refreshAll();
			}
		}
		int ri = 0;
		String[] names = new String[length];
		for (int i = 0; i < length; i++) {
			if ((ri = indexOfSheet(removeCells[i])) != -1) {
				adjustReferences(itemStates, items, ri, currentIndex, 1);
				PrintJobUtil.notifyRemoved(ri, this);
				SheetViewDialog.resetViewReferences(this, removeCells[i].getId());
				Object tmp0 = getAttribute(removeCells[i].getId(), 201, 42);
				if (tmp0 instanceof Integer) {
					PageSetup.resetIndex(document, (Integer) tmp0);
				}
				items.remove(removeCells[i]);
				names[i] = removeCells[i].getName();
				stopOleObjects(removeCells[i]);
			}
		}
		SheetOps.removeEntries(this, names);
		SheetOps.refreshAllViews(context);
		RecalcController.applyGroupChange(this, removeCells, false);
		RecalcController.onSheetChanged(this);

		return ri;
	}

	private void disposeSheets(SheetModel2[] sheets) {
		if (sheets == null) {
			return;
		}
		for (int i = sheets.length - 1; i >= 0; i--) {
			sheets[i].dispose();
			sheets[i] = null;
		}
	}

	@Override
	public void selectSheet(int i) {
		notifySheetSelected(i);
	}

	@Override
	public void notifySheetSelected(int i) {
		String sheetName = null;
		if (i != -1) {
			SheetModel2 sheet = getSheetByIndex(i);
			if (sheet != null)
				sheetName = sheet.getName();
		}
		SheetOps.copySheetTo(this, this, sheetName);
	}

	public Object[] addTempSheets(int index, SheetModel2[] sheets, int startIndex, boolean doNotify) {
		if (index == -1)
			index = dependentItems != null ? dependentItems.size() : 0;
		SheetModel2 sheet, newSheet = null;
		IntList idList = new IntList();
		int auId = isLocalMode() ? startIndex : getLastIndex();
		int update = 0;
		for (int i = sheets.length - 1; i >= 0; i--) {
			sheet = sheets[i];
			idList.add(sheet.getId());
			idList.add(auId);
			sheet = (SheetContent) sheet.duplicate(this, auId, null);
			sheet.setName("\u5de5\u4f5c\u8868" + auId); // 新建表单
			sheet.setSheetType((byte) 10);
			if (dependentItems == null)
				dependentItems = new Vector();
			update = 1;
			dependentItems.add(index, sheet);
			newSheet = sheet;
			auId++;
		}
		if (update != 0) {
			if (doNotify)
				SheetOps.refreshShapes(this);
			SheetOps.collectHitRegions(this, false, false);
		}
		setFlags(2097152L);
		refreshLayout();
		return new Object[] { newSheet, idList.toArray() };
	}

	@Override
	public Object[] copySheetsTo(int index, SheetModel2[] sheets, int start, boolean includeStyle, SpreadsheetView fromView) {
		return copySheetsInto(index, sheets, start, includeStyle, fromView, 0, null);
	}

	public Object[] copySheetsInto(int index, SheetModel2[] sheets, int start, boolean includeStyle, SpreadsheetView fromView, int mode,
			String text) {
		if (mode < 0)
			index = -1;
		if (index == -1)
			index = items != null ? items.size() : 0;
		SheetModel2 sheet, newSheet = null;
		IntList idList = new IntList();
		int auId = isLocalMode() ? start : getInsertIndex();
		int update = 0;
		for (int i = sheets.length - 1; i >= 0; i--) {
			sheet = sheets[i];
			idList.add(sheet.getId());
			idList.add(attached ? sheet.getId() : auId + i);
			sheet = (SheetContent) sheet.duplicate(this, attached ? sheet.getId() : auId + i, fromView);
			if (this != fromView) {
				int colorIndex = sheets[i].getColorIndex();
				if (colorIndex < 0)
					colorIndex = fromView.getDefaultColorIndex();
				CellStyle2 style = fromView.getStyleTable().getStyle(colorIndex);
				sheet.setColor(colorConverter.toColor(style));
			}
			if (!attached || !includeStyle) {
				if (mode < 0)
					sheet = applySheetName(text, sheet);
				else if (mode == 0)
					sheet = uniqueSheetName(sheet);
				else
					sheet = nameFromFileName(sheet, mode == 1, fromView.getFileName());
			}
			if (items == null)
				items = new Vector();
			update = 1;
			if (attached) {
				Enumeration em = items.elements();
				if (em != null) {
					while (em.hasMoreElements()) {
						SheetModel2 s = (SheetModel2) em.nextElement();
						if (s.getId() == sheet.getId())
							items.remove(s);
					}
				}
			}
			items.add(index, sheet);
			newSheet = sheet;
		}
		if (update != 0) {
			if (includeStyle)
				SheetOps.refreshShapes(this);
			SheetOps.collectHitRegions(this, false, false);
		}
		setFlags(2097152L);
		refreshLayout();
		return new Object[] { newSheet, idList.toArray() };
	}

	@Override
	public void updateSheetsFrom(Vector vector) {
		updateSheets(vector, false);
	}

	@Override
	public void updateSheets(Vector vector, boolean loop) {
		int[] index = getSelectedIndices();
		SheetModel2 sheet;
		for (int i = 0; i < index.length; i++) {
			sheet = getSheetByIndex(index[i]);
			if (sheet != null)
				sheet.addObjects(vector, loop);
		}
	}

	@Override
	public Vector getActiveSheetRows() {
		SheetModel2 activeSheet = getActiveSheet();
		return activeSheet != null ? activeSheet.getObjectList() : null;
	}

	@Override
	public CellRange[] getActiveSheetRanges() {
		SheetModel2 activeSheet = getActiveSheet();
		return activeSheet != null ? activeSheet.getObjects() : null;
	}

	@Override
	public int[] getSheetIds() {
		int size = items.size();
		int[] tmp_ids = new int[size];
		for (int i = 0; i < size; i++) {
			tmp_ids[i] = ((SheetModel2) items.get(i)).getId();
		}
		return tmp_ids;
	}

	@Override
	public int indexOfSheetName(String name) {
		if (name == null || name.length() == 0)
			return -1;
		int ids = items.size();
		while (ids-- > 0) {
			if (SheetUtils.equalsNormalized(name, ((SheetModel2) items.get(ids)).getName()))
				return ids;
		}
		return -1;
	}

	@Override
	public SheetModel2 getSheetByRegion(int index) {
		LayoutSettings state = getItemState(index);
		if (state != null)
			return getSheetById(state.getMode());
		return null;
	}

	@Override
	public SheetModel2 getActiveSheet() {
		activeCell = getSheetByRegion(getSelectedIndex());
		if (activeCell == null) {
			if (items != null && items.size() > 0) {
				activeCell = (SheetModel2) items.get(0);
			}
		}
		return activeCell;
	}

	@Override
	public SheetModel2 getTempSheetByName(String tableName) {
		return findSheetByName(dependentItems, tableName);
	}

	@Override
	public SheetModel2 getSheetByName(String tableName) {
		return findSheetByName(items, tableName);
	}

	private SheetModel2 findSheetByName(Vector vector, String name) {
		int i;
		SheetModel2 sheet;

		if (vector == null || name == null || name.length() == 0)
			return null;

		i = vector.size();
		while (i-- > 0) {
			sheet = (SheetModel2) vector.get(i);
			if (SheetUtils.equalsNormalized(name, sheet.getName())) {
				return sheet;
			}
		}

		return null;
	}

	@Override
	public Vector getSheets() {
		return items;
	}

	@Override
	public Vector getShapeList() {
		if (cellMap != null) {
			Object[] objects = cellMap.values();
			int size = objects.length;
			Vector vector = new Vector(size);
			for (int i = 0; i < size; i++) {
				vector.add((SheetModel2) objects[i]);
			}
			return vector;
		} else {
			return null;
		}

	}

	@Override
	public Vector getWorkSheets() {
		return dependentItems;
	}

	@Override
	public SheetModel2 uniqueSheetName(SheetModel2 sheet) {
		String oldName = sheet.getName();
		String newName = getAppContext().getSheetManager().uniqueName(getWorkbook(), 0, oldName, sheet);
		if (oldName != newName) {
			sheet.setName(newName);
		}
		updateSheetNumber(sheet);
		return sheet;
	}

	public SheetModel2 nameFromFileName(SheetModel2 sheet, boolean after, String fileName) {
		String oldName = sheet.getName(); // old sheet name
		int dot = fileName.lastIndexOf(".");
		String fileExtName = dot >= 0 ? fileName.substring(0, dot) : fileName; // file name
		String newName = after ? oldName.concat("_").concat(fileExtName) : fileExtName.concat("_").concat(oldName);
		if (oldName != newName) {
			sheet.setName(newName);
		}
		updateSheetNumber(sheet);
		return sheet;

	}

	public SheetModel2 applySheetName(String name, SheetModel2 sheet) {
		name = getAppContext().getSheetManager().uniqueName(getWorkbook(), 0, name, sheet);
		sheet.setName(name);
		updateSheetNumber(sheet);
		return sheet;
	}

	@Override
	public int getSheetIdByName(String name) {
		SheetModel2 sheet = getSheetByName(name);
		return sheet == null ? -100 : sheet.getId();
	}

	/**
	 * 根据编号获取数据表。
	 *
	 * @param id 数据表的编号。
	 * @return 数据表对象。
	 */
	@Override
	public SheetModel2 getSheetById(int id) {
		byte type = SheetUtils.getRowLimitType(id);
		if (type == 0) {
			return findSheetInList(items, id);
		} else if (type == 20) {
			if (cellMap != null) {
				return (SheetModel2) cellMap.get(id);
			}
		} else if (type == 10) {
			return findSheetInList(dependentItems, id);
		}
		return null;
	}

	private SheetModel2 findSheetInList(Vector list, int id) {
		if (list == null) {
			return null;
		}
		// 查找索引相同的值
		if (id <= list.size() && id > 0) {
			SheetModel2 sheet = (SheetModel2) list.get(id - 1);
			if (sheet != null && sheet.getId() == id) {
				return sheet;
			}
		}
		int size = list.size();
		while (size-- > 0) {
			SheetModel2 sheet = (SheetModel2) list.get(size);
			if (sheet != null && sheet.getId() == id) {
				return sheet;
			}
		}
		return null;
	}

	@Override
	public int indexOfSheetById(int id) {
		byte type = SheetUtils.getRowLimitType(id);
		int index;
		if (type == 0) {
			index = indexOfSheetIdInList(items, id);
		} else if (type == 10) {
			index = indexOfSheetIdInList(dependentItems, id);
		} else {
			return -1;
		}
		return index;
	}

	private int indexOfSheetIdInList(Vector list, int id) {
		if (list != null) {
			int size = list.size();
			while (size-- > 0) {
				SheetModel2 sheet = (SheetModel2) list.get(size);
				if (sheet.getId() == id) {
					return size;
				}
			}
		}
		return -1;
	}

	@Override
	public int indexOfSheet(SheetModel2 sheet) {
		if (sheet == null) {
			return -1;
		}
		if (sheet.isDataSheet()) {
			return indexOfSheetObject(items, sheet);
		} else if (sheet.isTempSheet()) {
			return indexOfSheetObject(dependentItems, sheet);
		} else {
			return -1;
		}
	}

	private int indexOfSheetObject(Vector list, SheetModel2 sheet) {
		if (list != null) {
			int size = list.size();
			while (size-- > 0) {
				if (list.get(size) == sheet) {
					return size;
				}
			}
		}
		return -1;
	}

	@Override
	public int getActiveSheetIdFor(int index) {
		SheetModel2 source = getActiveSheet();
		if (getActiveSheet() == null) {
			return -1;
		}
		int tid = SheetUtils.getRowLimitType(source.getId());
		return getSheetIdByType((byte) tid, index);
	}

	@Override
	public int getSheetIdByType(byte scopeType, int activeIndex) {
		SheetModel2 sheet = getItem(scopeType, activeIndex);
		return sheet != null ? sheet.getId() : -1;
	}

	@Override
	public SheetModel2 getSheetByIndex(int index) {
		SheetModel2 sheet = getActiveSheet();
		byte type;
		if (sheet != null) {
			type = SheetUtils.getRowLimitType(sheet.getId());
			return getItem(type, index);
		}
		return null;
	}
}
