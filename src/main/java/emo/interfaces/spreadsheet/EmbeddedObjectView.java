/*
 * Contract for a disposable view that builds an AWT Component for an object from a sheet model, a
 * second object, a cell style and eight int arguments, and that takes a float scale.
 */
package emo.interfaces.spreadsheet;

import emo.doors.Disposable;

import app.format2.CellStyle2;

import java.awt.Component;

public abstract interface EmbeddedObjectView extends Disposable {
	public abstract Component createComponent(Object paramObject1, SheetModel2 paramSheetModel2, Object paramObject2, CellStyle2 paramCellStyle2,
			int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8);

	public abstract void setScale(float paramFloat);
}
