/*
 * Pastes a source cell block into a target block by writing, into each target cell, a formula that
 * refers back to the source cell. When the source is in another workbook or on another sheet, the
 * formula gets an external or sheet prefix. pasteWithUndo and pasteInto snapshot the target
 * rectangle for undo, then call pasteCellContent, which parses, links, styles and recalculates the
 * pasted cells. moveCellsRecorded runs that paste for each selected source sheet against matching
 * destination sheets. It wraps each paste in the view's prompt and fire calls, then refreshes the
 * views, selects the new area and registers one compound edit.
 */
package app.sheet.paste;

import app.collab.sync.send.FileSyncSender;
import app.media.MediaObject;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.task.CellRangeUndo;
import app.sheet.calc.link.FormulaLinker;
import app.sheet.calc.parse.FormulaParser;
import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import app.names.RangeSelection;
import app.sheet.border2.ListTableView;
import game.commonkit.SheetFormulaUtil;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.io.File;
import java.util.Vector;

public class CellPaster2 {
	/**
	 * 
	 * @param source
	 *            源包围盒
	 * @param target
	 *            目标包围圈
	 */
	public static ActionList pasteWithUndo(SheetDocument source, SheetDocument target) {

		// The compound edit collects the range snapshot that pasteInto adds; end() closes it so
		// the caller gets a single undoable unit.
		CompoundEdit ce = new CompoundEdit();

		pasteInto(source, target, ce);

		ce.end();

		return ce;
	}

	public static void pasteInto(SheetDocument source, SheetDocument target, CompoundEdit ce) {
		// 记录粘贴单元格所在位置的原始数据

		if (ce != null) {
			// The snapshot covers the inclusive target rectangle, for example left 2 and width 3
			// gives columns 2 to 4, and it is taken before any content changes so undo can restore
			// it; target must be a CellBlock for these casts.
			ce.addEdit(new CellRangeUndo(target.getCursor(), ((CellBlock) target).left, ((CellBlock) target).top,
					((CellBlock) target).left + ((CellBlock) target).width - 1, ((CellBlock) target).top + ((CellBlock) target).height - 1));
		}

		pasteCellContent(source, target);
	}

	/**
	 * 在两个视图间移动单元格区域，并记录撤销
	 * 
	 * @param srcView
	 *            源view
	 * @param destView
	 *            目标view
	 */
	public static boolean moveCells(int firstKind, int secondKind, int widthOfCon, int heightOfCon, int onRow, int onCol, SpreadsheetView srcView, SpreadsheetView destView) {
		return CellPaster2.moveCellsRecorded(firstKind, secondKind, widthOfCon, heightOfCon, onRow, onCol, srcView, destView, true);
	}

	/**
	 * undoRecorded为false时不记录撤销
	 */
	public static boolean moveCellsRecorded(int firstKind, int secondKind, int widthOfCon, int heightOfCon, int onRow, int onCol, SpreadsheetView srcView, SpreadsheetView destView,
			boolean undoRecorded) {
		// rect is the single destination rectangle; it is used for the sync message, the final
		// selection and the undo ranges.
		Vector rect = new Vector();
		// 包围盒矩形区域
		rect.add(new CellRange(onRow, onCol, onRow + widthOfCon - 1, onCol + heightOfCon - 1));
		String srcBookName = srcView.getDocument().getTitle();
		String destBookName = destView.getDocument().getTitle();

		// The destination's selection before the move is kept so the undo record can restore it.
		Vector rangeBak = destView.getActiveSheet().getSelectionList();

		int[] sheetIndexs = srcView.getSelectedIndices();
		int[] destIndexs = new int[sheetIndexs.length];

		int oldLastIndex = destView.indexOfSheet(destView.getActiveSheet());
		// The first selected source sheet maps to the destination's active sheet, and each further
		// sheet maps to the next index after it.
		destIndexs[0] = oldLastIndex;
		FileSyncSender.sendPlainVectors(destView, String.valueOf('@'), sheetIndexs, rect, String.valueOf((char) firstKind) + (char) secondKind, null);

		if (srcBookName != destBookName) {

			// Each extra source sheet needs a destination sheet at active index plus i; for
			// example, three selected sheets with active index 4 need sheets 5 and 6, otherwise a
			// warning is shown and the method returns false before any paste.
			for (int i = 1; i < sheetIndexs.length; i++) {
				if (destView.getSheetByIndex(oldLastIndex + i) != null) {
					destIndexs[i] = oldLastIndex + i;
				} else {
					MessageBox.show("w10005");
					return false;
				}
			}

			// 目标名称重排
			destView.reorderSheets(destIndexs);
		} else {
			destIndexs = destView.getSheetOrder();
		}

		AppContext2 sourceFrm = srcView.getAppContext();
		// A null edit switches off undo recording in pasteInto and in both fire calls below.
		CompoundEdit ce = undoRecorded ? new CompoundEdit() : null;
		for (int sheetIndex = sheetIndexs.length - 1; sheetIndex >= 0; sheetIndex--) {
			int srcSheetIndex = sheetIndexs[sheetIndex];
			int destSheetIndex = destView.getSheetByIndex(destIndexs[sheetIndex]).getIndex();

			SheetDocument srcCellHolder = ClipItemFactory.createSheetDocument(sourceFrm, srcBookName, srcSheetIndex, firstKind, secondKind, widthOfCon, heightOfCon);
			SheetDocument destCellHolder = ClipItemFactory.createSheetDocument(destView.getAppContext(), destBookName, destSheetIndex, onRow, onCol, widthOfCon, heightOfCon);

			// Any label other than "CORRECT" is shown as a message and the method returns false;
			// sheets already handled earlier in this loop stay pasted.
			String destErrorCode = destCellHolder.formatLabel((byte) -1);
			if (destErrorCode != "CORRECT") {
				MessageBox.show(destErrorCode);
				return false;
			}

			SheetModel2[] belongSheet = new SheetModel2[] { destCellHolder.getCursor() };
			CellRange[] selectCellRange = destCellHolder.getRanges();

			// A non-null result from this check stops the move at once.
			if (destView.getCellValues(belongSheet, selectCellRange, 79) != null)
				return false;

			// The prompt call, the paste and the fire call all share the same edit, so their
			// changes undo together.
			destView.fireActionOnCellsPrompt(belongSheet, selectCellRange, 79, true, ce);
			CellPaster2.pasteInto(srcCellHolder, destCellHolder, ce);
			destView.fireActionOnCells(belongSheet, selectCellRange, 79, ce);
		}

		boolean currentIsBusy = sourceFrm.isBusy();
		if (currentIsBusy)
			sourceFrm.setBusy(false);
		if (currentIsBusy)
			sourceFrm.setBusy(true);

		ClipItemFactory.refreshViews(sourceFrm);

		if (destView.getActiveSheet() != null)
			destView.getActiveSheet().markDirty(2147483648L);

		destView.setSelectedRanges(rect, true);// 粘贴后选中新区域。

		// 记录移动前后的选取区域
		if (ce != null) {
			ce.end();

			// The edit is closed first and then handed over for application on the destination
			// sheet.
			SheetFormulaUtil.applyToSheet(ce, destView, "\u62d6\u653e");

			// The undo manager's last edit is then given the selection from before the move
			// (rangeBak) and the one after it (rect).
			CompoundEdit lastSaved = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(destView.getAppContext()).getLastEdit();

			if (lastSaved != null) {
				((ListTableView) lastSaved).setRanges(rangeBak, rect);
			}
		}

		return true;
	}

	/**
	 * Returns at once for an empty source; otherwise the cell positions come from the CellBlock
	 * fields of both holders.
	 */
	static void pasteCellContent(SheetDocument source, SheetDocument target) {
		if (source.isEmpty()) {
			return;
		}

		// 单元格的原始位置
		int srcCol = ((CellBlock) source).left, srcRow = ((CellBlock) source).top;

		// 单元格的目标位置
		int destCol = ((CellBlock) target).left, destRow = ((CellBlock) target).top;

		int width = ((CellBlock) target).width, height = ((CellBlock) target).height;

		boolean canSendFontEvent = false;
		// The busy state of the source is passed on as the last argument of relativeRef.
		if (source.isBusy()) {
			canSendFontEvent = true;
		}
		String destBookName = target.getName();
		int destSheetIndex = target.getSheetCount();
		Object srcCellText = null;

		SheetModel2 destST = target.getCursor();
		SheetModel2 srcST = source.getCursor();

		SpreadsheetView srcView = source.getPrintSettings(), destView = target.getPrintSettings();
		SheetFlags srcAttrStrore = srcView.getSheetFlags();
		SheetFlags destAttrStrore = destView.getSheetFlags();
		AttrTable srcAttrTab = srcView.getDocContext();
		AttrTable destAttrTab = destView.getDocContext();

		// 在表达式开头增加源表名称,注意外部引用
		StringBuilder srcRefPrefix = new StringBuilder("=");
		// The formula starts with "=" and gets a qualifier only when the source differs from the
		// target by name or by sheet count value.
		String srcTableName = source.getName();

		// 不同工作簿时加外部引用前缀
		if (!srcTableName.equals(destBookName)) {
			int index = srcTableName.lastIndexOf(File.separator); // 获得最后的分隔符
			if (index > -1) {
				String preName = srcTableName.substring(0, index + 1); // 返回文件所在路径
				String aftName = srcTableName.substring(index + 1, srcTableName.length()); // 返回源表名
				// With "/" as separator, a source named "/data/Book1" whose sheet is S1 gives the
				// prefix ='/data/[Book1]S1'! from the path, file and sheet parts.
				srcRefPrefix.append('\'').append(preName).append('[').append(aftName).append(']').append(srcST.getName()).append("'!");
			} else {
				// A name with no separator takes the workbook part from the source view's
				// alternate name and book file name instead.
				srcRefPrefix.append("'").append(srcView.getAltName()).append('[').append(srcView.getBookFileName()).append(']').append(srcST.getName()).append("'!");
			}
		} else {
			if (source.getSheetCount() != destSheetIndex) {
				// Within the same book, a differing sheet count value adds only the quoted sheet
				// name, for example ='S1'!.
				srcRefPrefix.append("'").append(srcST.getName()).append("'").append('!');
			}
		}

		String temp = RefFormatter.relativeRef(srcCol, srcRow, destCol, destRow, canSendFontEvent);
		String formula = srcRefPrefix.append(temp).toString();

		// The full formula is parsed and linked against the destination sheet at the target's
		// top-left cell.
		SheetStorage ss = (SheetStorage) FormulaParser.parse(formula, destST, destCol, destRow);
		FormulaLinker.link(ss, destST, destCol, destRow);

		CellArea ca = null;
		// A block of more than one cell gets a RangeSelection covering the whole target rectangle;
		// it is registered on the sheet, its level is set from addObject, and it is recalculated
		// at the top-left. A single cell uses the parsed storage directly.
		if (width * height != 1) {
			ca = new RangeSelection(destST, destCol, destRow, destCol, destRow, destCol + width - 1, destRow + height - 1, ss);
			ca.setLevel(destST.addObject(ca));
			FormulaRecalc.recalcAt((SheetContent) destST, destCol, destRow, ca, true);
		}

		// 复制时把cellAttrInfo也拷贝过来.
		int index = -1;
		// Links are registered only between different sheets whose source container type is not
		// "ClipItem"; otherwise index stays -1 and no per-cell links are made.
		if (srcST != destST && !srcView.getContainer().getTypeName().equals("ClipItem"))
			index = destView.registerLink(srcView.getAltName(), srcView.getBookFileName(), source.getCursor().getName(), source.getCursor().getName());

		// The font size is read from the source top-left cell, with inheritance. It is copied into
		// the destination attribute table only when it is at least 1 and the two attribute stores
		// differ.
		int fontSize = ((AttributeStore) srcAttrStrore).getFontSizeInherited(srcST.getFontAttr(srcCol, srcRow), true);

		int newFtSize = fontSize;
		if (newFtSize >= 1 && srcAttrStrore != destAttrStrore) {
			newFtSize = AttrTable.copyAttr(srcAttrTab, destAttrTab, 268435485, fontSize, 0);

		}

		// Cells are visited from the far corner back to the top-left. Each cell gets its own style
		// from the range selection when one exists, otherwise the shared parsed storage.
		for (int row = width - 1; row >= 0; row--) {
			for (int col = height - 1; col >= 0; col--) {
				SheetStorage content = ca != null ? ca.createStyle() : ss;
				int r = destCol + row, c = destRow + col;
				SheetModel2 st = destST;
				Object oldCellContent = st.getCellObject(r, c);
				// A media object in a cell about to be overwritten is released first.
				if (oldCellContent instanceof MediaObject) {
					ClipItemFactory.releaseMedia(oldCellContent);
				}
				if (newFtSize >= 1)
					st.setCellEntry(r, c, ((AttributeStore) destAttrStrore).getOwnFontAttr(st.getCellValueIndex(r, c), newFtSize));
				st.setCellValue(r, c, content);
				if (index != -1) {
					destView.linkCellRange(index, srcCol + row, srcRow + col, srcCol + row, srcRow + col);
				}
			}
		}
		// After every cell is written, the sheet is marked dirty and the whole target rectangle is
		// rescanned for recalculation.
		destST.markDirty(4L);
		RecalcController.scanRect(destST.getSheet(), destST, destCol, destRow, destCol + width - 1, destRow + height - 1);
	}

}
