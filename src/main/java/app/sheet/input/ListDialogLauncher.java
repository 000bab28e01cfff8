/*
 * Each constructor loads text into a SheetDataHandler, either from a file read with a named
 * encoding or from the selected cells of a sheet, and wraps it in a TextWrapper laid out from row
 * 0. The constructor without a Frame imports the text straight into a newly opened sheet, while
 * the others open and show a DialogHost on the wrapper and handler. The wrapper's offset mode is
 * on only on the branches that loaded text through loadTextContent or importFromFile.
 */
package app.sheet.input;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;

import java.awt.Color;
import java.awt.Frame;
import java.util.Vector;

public class ListDialogLauncher {

	public ListDialogLauncher(AppContext2 appContext, String pathName, String encoding) {

		if ((pathName != null) && (pathName.length() != 0) && (encoding != null) && (encoding.length() != 0)) {

			SheetDataHandler handler = new SheetDataHandler(0);
			boolean flag = handler.loadTextContent(pathName, encoding);
			if (flag == false) {
				return; // 读取文件失败或取消
			}

			TextWrapper target = new TextWrapper();
			target.setText(handler.getFullText());
			target.setLineOffsets(handler.getLineOffsets());
			target.setOffsetMode(true); // 使用偏移模式
			target.layoutRows(0);

			// position2 is one more than the number of line offsets, and end is the last target
			// row: with 10 offsets and target row 5, position2 is 11 and end is 15.
			int position = handler.getLineOffsets().length;
			int position2 = position + 1;
			int end = handler.getTargetRow() + position2 - 1;
			// When the span from the wrapper's start line exceeds 1048575, the user is asked
			// first, and any nonzero answer returns without importing anything.
			if ((end - target.getStartLine()) > 1048575) {
				if (MessageBox.prompt("w20891") != 0) {
					return;
				}
			}
			// 超出最大行数时截断
			if (end > 1048575) {
				// Shrinks position2 by the overflow so that end lands on 1048575: an end of
				// 1048580 takes 5 off position2.
				position2 += 1048575 - end;
			}

			int maximum = 100;
			Color blue = Color.blue;
			Color gray = Color.lightGray;
			appContext.progress.start(0, maximum, blue, gray, "", false, "");
			appContext.setWaiting(true);
			appContext.progress.setValue(10);

			handler.openSheetFile(appContext);
			if (handler.context != null) {
				handler.context.getDocument().setUpdating(true);
			}
			handler.setDecimalSeparator('.');
			handler.setThousandsSeparator(',');

			// The column split here runs only with auto-wrap off; the group change and
			// recalculation below run only with it on.
			if (!target.isAutoWrap()) {

				handler.setSeparatorChar(target.getSeparatorChar());

				handler.splitTextColumns(true, position2, 1, new int[1], handler.getTargetRow(), handler.getTargetCol(),
						target.getBreakMarks(), target.getStartLine(), true, target.getFlags(),
						target.getSeparatorMode(), target);
			}

			if (handler.context != null) {
				if (target.isAutoWrap()) {
					Vector rcSheets = handler.context.getSheets();
					RecalcController.applyGroupChange(
							handler.context,
							(SheetModel2[]) rcSheets.toArray(new SheetModel2[rcSheets.size()]), true);
					FormulaRecalc.recalculate(handler.context, rcSheets);
					RecalcController.openSheetRecalc(handler.context, true);
				}

				handler.context.getDocument().setUpdating(false);
			}

			return;
		}
		// Reached only when the path or encoding is null or empty; the message text is looked up
		// from pathName.
		appContext.getMessageService().showMessage(appContext.getMessageService().getMessage(pathName, 1), 0, "", false,
				1);
	}

	public ListDialogLauncher(AppContext2 appContext, Frame owner, boolean modal, String pathName, String encoding) {

		// Runs the six-argument constructor with mode 0, and that instance does all the work.
		new ListDialogLauncher(appContext, owner, modal, pathName, encoding, 0);
	}

	public ListDialogLauncher(AppContext2 appContext, Frame owner, boolean modal, String pathName, String encoding,
			int mode) {

		SheetDataHandler handler = new SheetDataHandler(0);
		boolean confirm = true;
		boolean offset = false;
		// confirm stays true only when the file loaded, so on this path the dialog always opens in
		// offset mode.
		if ((pathName != null) && (pathName.length() != 0) && (encoding != null) && (encoding.length() != 0)) {
			if (handler.loadTextContent(pathName, encoding) == false) {
				confirm = false;
			} else {
				offset = true;
			}
		} else {
			appContext.getMessageService().showMessage(appContext.getMessageService().getMessage(pathName, 1), 0, "",
					false, 1);
			confirm = false;
		}

		if (confirm) {

			TextWrapper target = new TextWrapper();
			target.setText(handler.getFullText());
			target.setLineOffsets(handler.getLineOffsets());
			target.setOffsetMode(offset);
			target.layoutRows(0);

			DialogHost dialog = new DialogHost(appContext, owner, modal, target, handler, false, mode);
			dialog.show();
		}
	}

	public ListDialogLauncher(SpreadsheetView sheet, Frame owner, boolean modal, boolean fromFile, String file,
			String encoding, int mode) {

		SheetDataHandler handler = new SheetDataHandler(sheet);
		boolean confirm = true;
		boolean offset = false;

		if (fromFile) {

			if ((file != null) && (file.length() != 0) && (encoding != null) && (encoding.length() != 0)) {

				if (handler.loadTextContent(file, encoding) == false) {
					confirm = false; // 读取文本文件失败
				} else {
					offset = true; // 从文本文件中读取则设置偏移模式开启
				}

			} else { // 路径或编码为空
				confirm = false;
			}
		}

		else {

			// Without a file, the sheet selection must pass checkSingleColumn; if its range is
			// empty, the text comes from importFromFile instead, which turns offset mode on.
			if (handler.checkSingleColumn() == false) {
				confirm = false;
			} else { // 数据来源有效

				if (handler.isRangeEmpty()) {
					if (handler.importFromFile() == false) {
						confirm = false;
					} else {
						offset = true;
					}
				}
			}
		}

		if (confirm) {

			if (offset == false) {

				int endRow = handler.getEndRow();
				int selRow = handler.findFirstRow();
				int selSheet = handler.findFirstColumn();

				handler.readRow = selRow;
				handler.readCol = handler.findLastRow(selRow, endRow, selSheet);
				handler.readSheet = selSheet;

				// forceRefresh is set when readCol is more than 4 past the first row: rows 10 to
				// 15 give 5 and set it, while rows 10 to 14 give 4 and leave it false.
				handler.forceRefresh = (handler.readCol - selRow) > 4;
			}

			TextWrapper target = new TextWrapper();
			target.setText(handler.getFullText());
			target.setLineOffsets(handler.getLineOffsets());
			target.setOffsetMode(offset);
			// 传递源数据给Action类
			target.setTextSource(handler);
			target.layoutRows(0);

			DialogHost dialog = new DialogHost(sheet.getAppContext(), owner, modal, target, handler, false, mode);
			dialog.show();
		}
	}
}
