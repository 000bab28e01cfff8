/*
 * The constructor records, for each layout, which object sits in slots 6, 8 and 7, by column
 * number and slot index. Redo and undo both run applySlots. It takes a fresh record, then, for
 * each slot whose current object differs from the stored one, clears it and installs the stored
 * object looked up in entry type 49. It then keeps the fresh record, so each call swaps current
 * and stored contents.
 */
package app.command2;

import sheet.edit.Command;
import app.slide.layout.SlideLayout;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;

/**
 * Records the objects held in slots 6, 8 and 7 of each layout and swaps the
 * recorded objects back in on undo and redo.
 */
public class ObjectSlotRestore extends Command {
	private SlideLayout[] cells;
	private int[] savedSlots;

	public ObjectSlotRestore(SlideLayout[] cells) {
		this.cells = cells;
		savedSlots = captureSlots();
	}

	// six entries per layout: column number and slot index for slots 6, 8 and 7
	private int[] captureSlots() {
		// Example: two layouts give twelve entries, and layout 1's slot 8 column number sits at
		// 1*6+2 = 8. A value of -1 in both fields marks an empty slot.
		int[] slots = new int[cells.length * 6];
		for (int i = 0; i < cells.length; i++) {
			ISolidObject titleObj = cells[i].getSlot(6);
			slots[i * 6] = titleObj == null ? -1 : titleObj.getColumnNumber();
			slots[i * 6 + 1] = titleObj == null ? -1 : cells[i]
					.getSlotIndex(titleObj);

			ISolidObject headObj = cells[i].getSlot(8);
			slots[i * 6 + 2] = headObj == null ? -1 : headObj.getColumnNumber();
			slots[i * 6 + 3] = headObj == null ? -1 : cells[i]
					.getSlotIndex(headObj);

			ISolidObject footObj = cells[i].getSlot(7);
			slots[i * 6 + 4] = footObj == null ? -1 : footObj.getColumnNumber();
			slots[i * 6 + 5] = footObj == null ? -1 : cells[i]
					.getSlotIndex(footObj);
		}
		return slots;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		applySlots();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		applySlots();
		return true;
	}

	private void applySlots() {
		// Taken before any slot changes, so it records the state this call leaves behind.
		int[] titleSlots = captureSlots();
		for (int j = 0; j < cells.length; j++) {
			DoorData vector = cells[j].getModel().copy();
			int col = savedSlots[j * 6];
			int index = savedSlots[j * 6 + 1];
			ISolidObject titleObj = cells[j].getSlot(6);
			// Nothing changes when both are empty or the column numbers match; a stored empty slot
			// with a filled current one is only cleared.
			boolean titleChange = !(titleObj == null && col == -1 || titleObj != null
					&& titleObj.getColumnNumber() == col);
			if (titleChange) {
				if (titleObj != null) {
					cells[j].clearSlot(titleObj);
				}
				if (col != -1) {
					ISolidObject title = (ISolidObject) vector.getEntry(49, col);
					// setSlot receives the slot index recorded with the object.
					cells[j].setSlot(index, title);
				}
			}

			col = savedSlots[j * 6 + 2];
			index = savedSlots[j * 6 + 3];
			ISolidObject headObj = cells[j].getSlot(8);
			boolean headChange = !(headObj == null && col == -1 || headObj != null
					&& headObj.getColumnNumber() == col);
			if (headChange) {
				if (headObj != null) {
					cells[j].clearSlot(headObj);
				}
				if (col != -1) {
					ISolidObject title = (ISolidObject) vector.getEntry(49, col);
					cells[j].setSlot(index, title);
				}
			}

			col = savedSlots[j * 6 + 4];
			index = savedSlots[j * 6 + 5];
			ISolidObject footObj = cells[j].getSlot(7);
			boolean footChange = !(footObj == null && col == -1 || footObj != null
					&& footObj.getColumnNumber() == col);
			if (footChange) {
				if (footObj != null) {
					cells[j].clearSlot(footObj);
				}
				if (col != -1) {
					ISolidObject title = (ISolidObject) vector.getEntry(49, col);
					cells[j].setSlot(index, title);
				}
			}

		}

		savedSlots = titleSlots;
	}

	@Override
	public void release() {
		super.release();
		// Each object in the stored record has its door object applied and its entry-49 slot
		// nulled. Every layout's objects are looked up in the data from the first layout's
		// getModel().copy().
		if (this.savedSlots != null) {
			DoorData vector = cells[0].getModel().copy();
			for (int j = 0; j < cells.length; j++) {
				int col = savedSlots[j * 6];
				if (col != -1) {
					((DoorsObject) vector.getEntry(49, col))
							.apply(vector, 49,
									vector.size());
					vector.replaceItem(49, col, null);
				}

				col = savedSlots[j * 6 + 2];
				if (col != -1) {
					((DoorsObject) vector.getEntry(49, col))
							.apply(vector, 49,
									vector.size());
					vector.replaceItem(49, col, null);
				}

				col = savedSlots[j * 6 + 4];
				if (col != -1) {
					((DoorsObject) vector.getEntry(49, col))
							.apply(vector, 49,
									vector.size());
					vector.replaceItem(49, col, null);
				}
			}
		}
		cells = null;
		this.savedSlots = null;
	}
}
