/*
 * Captures a sheet's page-setup lock flag and scale, plus its four page-break vectors, when the
 * command is built. On every undo and redo it exchanges that snapshot with the sheet's live
 * values. Because swapState keeps whatever it replaces, the same call serves both directions as
 * long as undo and redo alternate.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.sheet.fill.PageBreakEditor;
import game.commonkit.SheetUtils;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.Vector;

public class ClearBreaksCommand extends Command {
	private boolean printFlag;
	private int printScale;
	private Vector oldPrintAreas;
	private Vector oldMergeRanges;
	private Vector oldBreaks;
	private Vector oldHeaders;
	private SheetModel2 sheetObject;
	private PageBreakEditor printer;

	public ClearBreaksCommand(SheetModel2 sheet) {
		sheetObject = sheet;
		PageSetup pageSetup = sheet.getPageSetup();
		printFlag = pageSetup.isLocked();
		printScale = pageSetup.getScale();
		// The snapshot is copied through deepCopy rather than kept as the sheet's own vectors. The
		// pairing is: horizontal breaks go to oldMergeRanges, vertical breaks to oldPrintAreas,
		// horizontal area breaks to oldBreaks and vertical area breaks to oldHeaders.
		oldMergeRanges = (Vector) SheetUtils.deepCopy(sheet.getHorizontalBreaks());
		oldPrintAreas = (Vector) SheetUtils.deepCopy(sheet.getVerticalBreaks());
		oldBreaks = (Vector) SheetUtils.deepCopy(sheet.getHorizontalAreaBreaks());
		oldHeaders = (Vector) SheetUtils.deepCopy(sheet.getVerticalAreaBreaks());
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		swapState();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		swapState();
		return true;
	}

	private void swapState() {
		PageSetup pageSetup = sheetObject.getPageSetup();
		// Live values are read before any setter runs, so none are lost. For example, a snapshot
		// scale of 100 and a live scale of 70 leaves the sheet at 100 and the field at 70 for the
		// next call.
		boolean tempPrintFlag = pageSetup.isLocked();
		int tempPrintScale = pageSetup.getScale();
		Vector tempMergeRanges = sheetObject.getHorizontalBreaks();
		Vector tempPrintAreas = sheetObject.getVerticalBreaks();
		Vector tempBreaks = sheetObject.getHorizontalAreaBreaks();
		Vector tempHeaders = sheetObject.getVerticalAreaBreaks();
		pageSetup.setLocked(printFlag);
		pageSetup.setScale(printScale);
		sheetObject.setVerticalBreaks(oldPrintAreas);
		sheetObject.setHorizontalBreaks(oldMergeRanges);
		sheetObject.setHorizontalAreaBreaks(oldBreaks);
		sheetObject.setVerticalAreaBreaks(oldHeaders);
		sheetObject.markDirty(1073741824L);
		printFlag = tempPrintFlag;
		printScale = tempPrintScale;
		oldPrintAreas = tempPrintAreas;
		oldMergeRanges = tempMergeRanges;
		oldBreaks = tempBreaks;
		oldHeaders = tempHeaders;
	}

	@Override
	public void release() {
		super.release();
		sheetObject = null;
		oldMergeRanges = null;
		oldPrintAreas = null;
		oldBreaks = null;
		oldHeaders = null;
		printer = null;
	}
}
