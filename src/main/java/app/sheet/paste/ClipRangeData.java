/*
 * Drag-and-drop payload that carries a spreadsheet view and an array of sheet models. It offers
 * only DndManager.FLAVOR and returns itself for that flavor, so the drop side reads both values
 * through the getters; any other flavor gives null. reset drops both references.
 */
package app.sheet.paste;

import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.DragTransferable;
import emo.system.DndManager;

import java.awt.datatransfer.DataFlavor;

public class ClipRangeData extends DragTransferable{
		
		private SpreadsheetView sheet;

		private SheetModel2[] ranges;
		
		public ClipRangeData(SpreadsheetView tempSheetView, SheetModel2[] tempRanges) {
			super(null, new DataFlavor[]{DndManager.FLAVOR});
			
			this.sheet = tempSheetView;
			this.ranges = tempRanges;
		}

		/******************************Transferable接口的一些实现方法****************************************/
		@Override
		public Object getTransferData(DataFlavor flavor){
			if (flavor.equals(DndManager.FLAVOR))
				return this;

			return null;
		}
		
		public SpreadsheetView getSheet(){
			return sheet;
		}
		
		public SheetModel2[] getRanges(){
			return ranges;
		}
		
		@Override
		public void reset(){
			sheet = null;
			ranges = null;
		}
	}
