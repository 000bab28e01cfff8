/*
 * Records eleven property values from a SheetPropertySet when built and exchanges them with the
 * live values of one cell object on undo and redo. swapAttributes finds that object through the
 * workbook sheet at sheetIndex, the model at objectIndex and the coordinates shapeIndex and
 * fillColor. It unwraps wrappers and storage payloads, then swaps each stored field with the
 * object's current value. Because the exchange is symmetric, undo and redo share it, and each call
 * leaves the fields ready for the opposite step.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.media.MediaObject;
import app.hyperlink.dialog.WrappedObject;
import app.format2.PictureObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetPropertySet;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

public class ShapeAttributeUndo extends Command {
	
	private int sheetIndex;
	private int objectIndex;
	private int shapeIndex;
	private int fillColor;
	private AppContext2 sheet;
	private int kindA;
	private float sizeA;
	private float sizeB;
	private int colorA;
	private int colorB;
	private int styleA;
	private int styleB;
	private float scaleA;
	private boolean flagA;
	private boolean flagB;
	private boolean flagC;

	public ShapeAttributeUndo(AppContext2 sheet, int sheetIndex, int objectIndex, int shapeIndex, int fillColor, SheetPropertySet set) {
		this.sheet = sheet;
		this.sheetIndex = sheetIndex;
		this.objectIndex = objectIndex;
		this.shapeIndex = shapeIndex;
		this.fillColor = fillColor;
		loadAttributes(set);
	}

	@Override
	public boolean redo() {
		// Nothing is swapped when the base command refuses the step; undo behaves the same way.
		if (!super.redo()) {
			return false;
		}
		swapAttributes();
        return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
        swapAttributes();
        return true;
	}

	private void loadAttributes(SheetPropertySet sheet) {
		this.kindA = sheet.getKind();
		this.sizeA = sheet.getSizeA();
		this.sizeB = sheet.getSizeB();
		this.colorA = sheet.getColorA();
		this.colorB = sheet.getColorB();
		this.styleA = sheet.getStyleA();
		this.styleB = sheet.getStyleB();
		this.scaleA = sheet.getScaleA();
		this.flagA = sheet.isFlagA();
		this.flagB = sheet.isFlagB();
		this.flagC = sheet.isFlagC();
	}

	private void swapAttributes() {
		SpreadsheetView sheetView = sheet.getWorkbook().getSheetByIndex(sheetIndex).getSpreadsheetView();
		SheetModel2 sheetModel = sheetView.getSheetByIndex(objectIndex);
		// A WrappedObject is unwrapped first, then a SheetStorage yields its payload; flag keeps
		// the storage so the payload can be written back.
		Object flag = sheetModel.getCellObject2(shapeIndex, fillColor);
		if(flag instanceof WrappedObject){
			flag=((WrappedObject)flag).getValue();
		}
		Object cellObj = flag;
		if(flag instanceof SheetStorage){
			cellObj = ((SheetStorage)flag).getPayload();
		}
        // Pictures that are not media objects are replaced by the cell's object with defaults
        // applied.
        if (cellObj instanceof PictureObject && !(cellObj instanceof MediaObject)) {
            cellObj = sheetModel.getCellWithDefaults(shapeIndex, fillColor);
        }
		// Current values are saved to locals before being overwritten, so they become the snapshot
		// for the next swap.
		if (cellObj instanceof SheetPropertySet) {
			SheetPropertySet psi = (SheetPropertySet) cellObj;
			int oldKindA = psi.getKind();
			float oldSizeA = psi.getSizeA();
			float oldSizeB = psi.getSizeB();
			int oldColorA = psi.getColorA();
			int oldColorB = psi.getColorB();
			int oldStyleA = psi.getStyleA();
			int oldStyleB = psi.getStyleB();
			float oldScaleA = psi.getScaleA();
			boolean oldFlagA = psi.isFlagA();
			boolean oldFlagB = psi.isFlagB();
			boolean oldFlagC = psi.isFlagC();
			psi.setKind(this.kindA);
			psi.setSizeA(this.sizeA);
			psi.setSizeB(this.sizeB);
			psi.setColorA(this.colorA);
			psi.setColorB(this.colorB);
			psi.setStyleA(this.styleA);
			psi.setStyleB(this.styleB);
			psi.setScaleA(this.scaleA);
			psi.setFlagA(this.flagA);
			psi.setFlagB(this.flagB);
			psi.setFlagC(this.flagC);
			this.kindA = oldKindA;
			this.sizeA = oldSizeA;
			this.sizeB = oldSizeB;
			this.colorA = oldColorA;
			this.colorB = oldColorB;
			this.styleA = oldStyleA;
			this.styleB = oldStyleB;
			this.scaleA = oldScaleA;
			this.flagA = oldFlagA;
			this.flagB = oldFlagB;
			this.flagC = oldFlagC;
		}
		// The payload is written back even when no properties were exchanged.
		if(flag instanceof SheetStorage){
			((SheetStorage)flag).setPayload(cellObj);
		}
		// The model is marked dirty with 33554432L in every case, including when the object was
		// not a SheetPropertySet.
		sheetModel.markDirty(33554432L);
	}

	@Override
	public void release() {
		sheet = null;
	}
	
}
