/*
 * Enforces sheet protection for one sheet model: it stores and checks sheet and range passwords,
 * keeps the editable ranges, and answers calc events with a message key when an action would touch
 * protected cells. The sheet state sits in attribute 201 key 10, either as a Long (flags in the
 * high 32 bits, a password slot in the low 32) or as an Integer holding only flags, with hashed
 * parts at keys 11 to 13. Range passwords live in attribute 215 at the index each range returns
 * from getSize. fetchValue sends most event types through checkAllRanges to checkCells, which
 * combines the locked-cell test, findRangeAt, the exemption map and the flags. Every change to
 * protection clears the exemption map and calls markDirty with the same mask.
 */
package app.sheet.edit;

import app.sheet.formula.eval.FormulaRefs;
import app.dalsavia.AppState;
import app.office.color.BitFlags;
import app.format2.CellSpan;
import app.format2.CellStyle2;
import app.bitset.RangeIterator;
import app.value.CellValue;
import app.protect.dialog.UnlockRangeDialog;
import formula.eval.CellDrawing;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.RectObject;
import app.sheet.edit2.DoorStateCache;
import app.sheet.view.SheetView;
import sheet.edit.CompoundEdit;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellInfo;
import emo.spreadsheet.SheetEventAdapter;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.ViewState;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class ProtectionHandler extends SheetEventAdapter {
	// One bit per protection option, indexed like the boolean flag arrays.
	public static final int[] flagBits = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384,
			32768 };
	/**
	 * Model whose attributes hold all protection state; dispose sets it to null, so any call after
	 * dispose throws NullPointerException.
	 */
	private SheetModel2 sheet;
	/**
	 * Editable ranges; each range's getSize is its password index in attribute 215, and a size of
	 * -1 means the range is exempt with no password.
	 */
	private SheetClipboard[] ranges;
	/**
	 * Created on first use; keys are ranges and the value -1 only marks presence, since isExempt
	 * tests get for non-null.
	 */
	private HashMap exemptMap;

	/**
	 * Registers itself as the model's sheet handler; ranges stay null until setRanges or
	 * applyRanges.
	 */
	public ProtectionHandler(SheetModel2 model) {
		sheet = model;
		model.setSheetHandler(this);
	}

	/**
	 * A Long or Integer argument is swapped for the model's value 214; an Object[] becomes the
	 * ranges array, and any other value leaves ranges null.
	 */
	public ProtectionHandler(SheetModel2 model, Object object) {
		if (object instanceof Long) {
			object = model.getValues(214);
		}

		if (object instanceof Integer) {
			object = model.getValues(214);
		}

		if (object instanceof Object[]) {
			Object[] objs = (Object[]) object;
			ranges = new SheetClipboard[objs.length];
			int i = objs.length;

			// Each index is filled on its own, so walking from the end gives the same array as
			// walking forward.
			while (i-- > 0) {
				SheetClipboard range = (SheetClipboard) objs[i];
				ranges[i] = range;
				// A range without storage has no tokens and is copied as is.
				FormulaToken[] tokens = range.getStorage() == null ? null
						: ((CellValue) range.getStorage()).getItems();
				if (tokens != null) {
					int origins = tokens.length;

					for (int j = 0; j < origins; ++j) {
						// Type-4 tokens are cast to RectObject and all four relative flags are
						// cleared; type-3 tokens are cast to AreaToken and both flags are cleared,
						// so stored references no longer shift.
						if (tokens[j].getType() == 4) {
							RectObject ref = (RectObject) tokens[j];
							ref.firstRowRelative = false;
							ref.firstColRelative = false;
							ref.lastRowRelative = false;
							ref.lastColRelative = false;
						} else if (tokens[j].getType() == 3) {
							AreaToken areaRef = (AreaToken) tokens[j];
							areaRef.rowRelative = false;
							areaRef.columnRelative = false;
						}
					}
				}
			}
		}

		sheet = model;
		model.setSheetHandler(this);
	}

	/**
	 * Packs the booleans through flagBits, e.g. {true, false, true} becomes 5, then applies the
	 * password.
	 */
	public boolean protect(String password, boolean[] flags) {
		return this.applyPassword(password, packFlags(flags));
	}

	/**
	 * Returns false without changing anything when isShapeSelected is true; otherwise stores the
	 * password through AppState, puts its hash in door data index 16 under the returned slot, and
	 * writes the packed Long.
	 */
	public boolean applyPassword(String password, int protFlag) {
		if (this.sheet.isShapeSelected()) {
			return false;
		} else {
			long style = this.sheet.getSheet().getAppState().storePassword(password);
			int actual = BitFlags.hashPassword(password);
			// 0x8000 marks a password kept as a hash in the door data
			int packedFlags = protFlag | 32768;
			this.sheet.getBinder().getDoorData(600001).putInt(16, (int) style, actual);
			// high 32 bits hold the flags, low 32 bits the password slot
			Long passwordValue = Long.valueOf(style | (long) packedFlags << 32);
			this.sheet.setValue(201, 10, passwordValue);
			this.refreshState();
			return true;
		}
	}

	/**
	 * Moves the selection off locked cells first, then drops all exemptions so every range must be
	 * unlocked again.
	 */
	public void refreshState() {
		enforceLockedSelection(this.sheet);
		if (this.exemptMap != null) {
			this.exemptMap.clear();
		}

		this.sheet.markDirty(8388608L);
	}

	/**
	 * The range stays exempt until refreshState or unprotect clears the map; adding it twice just
	 * overwrites the marker.
	 */
	public void exempt(SheetClipboard range) {
		if (this.exemptMap == null) {
			this.exemptMap = new HashMap();
		}

		this.exemptMap.put(range, -1);
	}

	/**
	 * Tries the door-data hash path, then the AppState path, then the SHA-512 parts; the first
	 * path that succeeds stores the high 32 bits as an Integer and frees the slot.
	 */
	public boolean unprotect(String password) {
		Object passwordObj = this.sheet.getValue(201, 10);
		if (passwordObj instanceof Long) {
			SpreadsheetView view = this.sheet.getSheet();
			long value = (Long) passwordObj;
			int protFlag = (int) (value >> 32);
			// The char literal has the value 0x8000, the bit applyPassword sets; when set, the low
			// 32 bits index the stored hash.
			int isNew = protFlag & '耀';
			if (isNew != 0) {
				int i = (int) (value & -1L);
				Object obj = view.getDocument().getDoorData(600001).getValue(16, i);
				// The hash test is skipped only when the password is empty and the slot is 0 or
				// has no stored value.
				if (!"".equals(password) || i != 0 && obj != null) {
					// A mismatch here returns false at once, without trying the other paths.
					if (BitFlags.hashPassword(password) - (Integer) obj != 0) {
						return false;
					}
				}

				view.getDocument().markModified();
				this.sheet.setInt(201, 10, protFlag);
				view.getAppState().removePassword(i);
				if (this.exemptMap != null) {
					this.exemptMap.clear();
				}

				this.sheet.markDirty(8388608L);
				return true;
			}

			// Long values without the 0x8000 bit are checked by AppState against their slot.
			if (view.getAppState().verifyPassword(password, (int) (value & -1L))) {
				view.getDocument().markModified();
				this.sheet.setInt(201, 10, protFlag);
				view.getAppState().removePassword((int) (value & -1L));
				if (this.exemptMap != null) {
					this.exemptMap.clear();
				}

				this.sheet.markDirty(8388608L);
				return true;
			}
		}

		// Reached when attribute 201/10 is not a Long or its AppState check failed; it uses the
		// three hashed parts.
		String desc = null;
		String owner = null;
		int time = -1;
		Object obj = this.sheet.getValue(201, 11);
		if (obj instanceof String) {
			desc = (String) obj;
		}

		obj = this.sheet.getValue(201, 12);
		if (obj instanceof String) {
			owner = (String) obj;
		}

		obj = this.sheet.getValue(201, 13);
		if (obj instanceof Integer) {
			time = (Integer) obj;
		}

		// All three parts must be present and time positive; success clears only the parts and
		// leaves key 10 unchanged.
		if (desc != null && owner != null && time > 0) {
			if (password != null && password.length() != 0) {
				if (BitFlags.verifyHashedPassword(owner, desc, password, time, "SHA-512")) {
					this.sheet.setValue(201, 11, (Object) null);
					this.sheet.setValue(201, 12, (Object) null);
					this.sheet.setValue(201, 13, (Object) null);
					this.sheet.getSheet().getDocument().markModified();
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Stores the hash of the password in attribute 215. A range with a negative size gets the
	 * first empty index below getMaxIndex, else index idx (1 when getMaxIndex is negative), and
	 * the range's size is set to it; a range that already has an index just gets the new hash.
	 */
	public void registerRangePassword(SheetClipboard range, String password) {
		if (range != null && password != null) {
			int size = BitFlags.hashPassword(password);
			int originSize = range.getSize();
			if (originSize < 0) {
				int idx = this.sheet.getAttributeTable().getMaxIndex(215);

				int i;
				for (i = 0; i < idx; ++i) {
					if (this.sheet.getValue(215, i) == null) {
						this.sheet.setInt(215, i, size);
						range.setSize(i);
						return;
					}
				}

				if (idx < 0) {
					idx = 1;
				}

				this.sheet.setInt(215, idx, size);
				range.setSize(idx);
			} else {
				this.sheet.setInt(215, originSize, size);
			}
		}
	}

	/**
	 * Appends after the highest index (1 when the table is empty) and stores the raw object, which
	 * verifyRangePassword reads as an Integer hash or a String[] of parts.
	 */
	public static void registerRange(SheetModel2 model, SheetClipboard range, Object password) {
		int idx = model.getAttributeTable().getMaxIndex(215);
		if (idx < 0) {
			idx = 1;
		} else {
			++idx;
		}

		model.setValue(215, idx, password);
		range.setSize(idx);
	}

	/**
	 * Null or empty passwords never match. An Integer is compared as a hash. A String[] {desc,
	 * owner, salt} is checked with SHA-512 and cleared on success. Anything else falls to AppState
	 * with the range's index.
	 */
	public boolean verifyRangePassword(SheetClipboard range, String password) {
		if (password != null && password.length() != 0) {
			Object passwordObj = this.sheet.getValue(215, range.getSize());
			if (passwordObj instanceof Integer) {
				return BitFlags.hashPassword(password) == (Integer) passwordObj;
			} else {
				if (passwordObj instanceof String[]) {
					String[] objs = (String[]) passwordObj;
					String desc = objs[0];
					String owner = objs[1];
					// Integer.parseInt throws NumberFormatException when the third part is not a
					// number.
					int salt = Integer.parseInt(objs[2]);
					if (desc != null && owner != null && salt > 0) {
						if (BitFlags.verifyHashedPassword(owner, desc, password, salt, "SHA-512")) {
							this.sheet.setValue(215, range.getSize(), (Object) null);
							this.sheet.getSheet().getDocument().markModified();
							return true;
						}

						// When desc or owner is null or salt is not positive, this branch is
						// skipped and AppState decides.
						return false;
					}
				}

				return this.sheet.getSheet().getAppState().verifyPassword(password, range.getSize());
			}
		} else {
			return false;
		}
	}

	/**
	 * A range with no password index counts as exempt, so its cells stay editable without a
	 * prompt.
	 */
	public boolean isExempt(SheetClipboard range) {
		if (range.getSize() == -1) {
			return true;
		} else {
			return this.exemptMap != null ? this.exemptMap.get(range) != null : false;
		}
	}

	/**
	 * The array is kept, not copied, and the document is marked modified.
	 */
	public void setRanges(SheetClipboard[] ranges) {
		this.ranges = ranges;
		this.sheet.getSheet().getDocument().markModified();
	}

	public SheetClipboard[] getRanges() {
		return this.ranges;
	}

	/**
	 * When isShapeSelected is true and bit 8192 is clear, clears both cell and shape selections
	 * and refreshes. It then sets protectionMode to 1 or 0 and updates the menu bar.
	 */
	public void resetSelection() {
		AppContext2 obj = this.sheet.getSheet().getAppContext();
		SheetView view = (SheetView) obj.getActiveView();
		boolean transcript = this.sheet.isShapeSelected();
		if (transcript && (this.sheet.getProtectionFlags() & 8192) == 0) {
			view.getSelectionMediator().deSelectAll();
			if (view.getShapeLayer() != null) {
				view.getShapeLayer().getShapeSelection().deSelectAll();
			}

			view.refresh();
		}

		ViewState state = obj.getViewState();
		int mode;
		if (transcript) {
			obj.getViewState();
			mode = 1;
		} else {
			obj.getViewState();
			mode = 0;
		}

		state.protectionMode = mode;
		obj.getMenuBar().update();
	}

	/**
	 * Returns a Vector whose element 0 is an Integer index, -1 at first, followed by each range
	 * with a span covering (row, column). A range is added once per matching span. Returns null
	 * when there is no match, no range, isShapeSelected is false, or any range has no spans.
	 * Example: a span of rows 2 to 4 in column 1 and cell (3, 1) gives [-1, range].
	 */
	public Vector findRangesAt(SheetModel2 sheetModel2, int row, int column, boolean notify) {
		if (sheetModel2 != null && sheetModel2.isShapeSelected()) {
			SheetClipboard[] ranges = this.getRanges();
			if (ranges != null) {
				int rangeSize = ranges.length;
				if (rangeSize >= 1) {
					Vector vector = new Vector();
					vector.add(-1);
					boolean overlap = false;

					for (int i = 0; i < rangeSize; ++i) {
						SheetClipboard range = ranges[i];
						CellSpan[] copyRanges = range.getCopyFormats(sheetModel2);
						if (copyRanges == null) {
							return null;
						}

						for (int j = copyRanges.length - 1; j >= 0; --j) {
							int endRow;
							// A negative end marks a single-row span; the column test below treats
							// a negative end column the same way.
							if (copyRanges[j].startRow <= row && (endRow = copyRanges[j].endRow < 0 ? copyRanges[j].startRow : copyRanges[j].endRow) >= row) {
								int endColumn;
								if (copyRanges[j].startColumn <= column && (endColumn = copyRanges[j].endColumn < 0 ? copyRanges[j].startColumn : copyRanges[j].endColumn) >= column) {
									overlap = true;
									vector.add(range);
								}
							}
						}
					}

					if (overlap) {
						if (notify) {
							int firstEx = 1;
							// When the first matching range is already exempt, element 0 is set to
							// 1 and no dialog opens; checkCells reads anything but -1 as allowed.
							if (firstEx < vector.size() && this.isExempt((SheetClipboard) vector.get(firstEx))) {
								vector.set(0, firstEx);
								return vector;
							}

							new UnlockRangeDialog(sheetModel2.getSheet().getAppContext().getMainFrame(),
									sheetModel2.getSheet(), vector);
						}

						return vector;
					}

					return null;
				}
			}

			return null;
		} else {
			return null;
		}
	}

	public static boolean hasLockedSelection(SpreadsheetView view) {
		return anyCellLocked(view.getActiveSheet(), view.getActiveSheet().getSelectionList());
	}

	public static boolean hasLockedCellsIn(SheetModel2 sheet) {
		return anyCellLocked(sheet, sheet.getSelectionList());
	}

	/**
	 * Visits every cell of every selection range and stops at the first locked one; a null or
	 * empty vector gives false. Cost grows with the number of selected cells.
	 */
	public static boolean anyCellLocked(SheetModel2 sheet, Vector vector) {
		if (vector == null) {
			return false;
		} else {
			int count = vector.size();
			for (int size = 0; size < count; ++size) {
				emo.doors.CellRange cr = (emo.doors.CellRange) vector.get(size);

				for (int i = cr.getStartRow(); i <= cr.getEndRow(); ++i) {
					for (int j = cr.getStartColumn(); j <= cr.getEndColumn(); ++j) {
						if (sheet.getCellStyle(i, j).locked) {
							return true;
						}
					}
				}
			}

			return false;
		}
	}

	/**
	 * Returns the range being examined once the bounding box of all intersections, over all ranges
	 * seen so far, equals the requested rectangle exactly. Otherwise it returns null, and it also
	 * returns null when any range has no spans. Because the box carries over from range to range,
	 * a rectangle covered by two ranges together returns the second one.
	 */
	public SheetClipboard findRangeAt(int sR, int sC, int eR, int eC) {
		SheetClipboard[] ranges = this.getRanges();
		if (ranges == null) {
			return null;
		} else {
			int length = ranges.length;
			SheetClipboard range = null;
			int top = -1;
			int left = -1;
			int bottom = -1;
			int right = -1;

			for (int i = 0; i < length; ++i) {
				range = ranges[i];
				CellSpan[] copyRanges = range.getCopyFormats(this.sheet);
				if (copyRanges == null) {
					return null;
				}

				for (int j = copyRanges.length - 1; j >= 0; --j) {
					int sRow = copyRanges[j].startRow;
					int eRow = copyRanges[j].endRow == -1 ? sRow : copyRanges[j].endRow;
					int sCol = copyRanges[j].startColumn;
					int eCol = copyRanges[j].endColumn == -1 ? sCol : copyRanges[j].endColumn;
					// intersectRect takes column, row, width and height for each rectangle and
					// returns them in that order, which the index reads below use. Example:
					// request rows 2 to 3 in column 0 against span rows 0 to 9 in column 0 gives
					// {0, 2, 1, 2}, so bottom is 3.
					int[] result = SheetUtils.intersectRect(sC, sR, eC - sC + 1, eR - sR + 1, sCol, sRow,
							eCol - sCol + 1, eRow - sRow + 1);
					if (result[2] > 0 && result[3] > 0) {
						top = top == -1 ? result[1] : Math.min(top, result[1]);
						left = left == -1 ? result[0] : Math.min(left, result[0]);
						bottom = bottom == -1 ? result[1] + result[3] - 1 : Math.max(bottom, result[1] + result[3] - 1);
						right = right == -1 ? result[0] + result[2] - 1 : Math.max(right, result[0] + result[2] - 1);
					}

					if (top == sR && left == sC && bottom == eR && right == eC) {
						return range;
					}
				}
			}

			return top == sR && left == sC && bottom == eR && right == eC ? range : null;
		}
	}

	/**
	 * Cancelled events are ignored. Type 82 copies protection to the first target sheet, and type
	 * 83 disposes this handler.
	 */
	@Override
	public void applyStyle(CalcEvent event, CompoundEdit edit) {
		if (!event.isCancelled()) {
			switch (event.getType()) {
			case 82:
				this.applyRanges(event.getTargetSheets()[0]);
				break;
			case 83:
				this.dispose();
				break;
			default:
			}
		}
	}

	/**
	 * Returns null to allow the action. To block it, returns a message key, Boolean false after
	 * showing a message box when s is true, or a CellInfo for type 26. The s argument decides
	 * whether checkCells may show the message itself.
	 */
	@Override
	public Object fetchValue(CalcEvent event, boolean s) {
		int action = event.getType();
		emo.doors.CellRange[] ranges = event.getRanges();
		Object option = event.getArgument();

		switch (action) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 9:
		case 20:
		case 22:
		case 23:
		case 25:
		case 26:
		case 27:
		case 28:
		case 41:
		case 45:
		case 51:
		case 54:
		case 78:
		case 79:
			boolean chn = true;
			if (option instanceof Boolean) {
				chn = (Boolean) option;
			}

			// Type 1 always passes true, whatever Boolean argument came with the event.
			chn = action == 1 ? true : chn;
			if (checkAllRanges(ranges, this.sheet.getProtectionFlags(), s, chn)) {
				if (action == 26) {
					CellInfo ci = new CellInfo(getLayoutMode());
					ci.setOwner(this.sheet);
					ci.setName("w11393");
					return ci;
				}

				return "w11393";
			}

			return null;
		case 21:
		case 24:
			// Types 21 and 24 are allowed outright when bit 4 is set; otherwise ranges are checked
			// with zero flags, which checkCells replaces with the sheet's.
			if ((this.sheet.getProtectionFlags() & 4) != 0) {
				return null;
			}

			if (checkAllRanges(ranges, 0, s, true)) {
				return !s ? "w11393" : false;
			}

			return null;
		case 30:
			if (this.sheet.isShapeSelected()) {
				if (s) {
					MessageBox.show("w11392");
					return false;
				}

				return "w11392";
			}

			return null;
		case 31: {
			if (!this.sheet.isShapeSelected()) {
				return null;
			}

			int flags = this.sheet.getProtectionFlags();
			int mode = 0;
			if (option instanceof Object[]) {
				Object[] objs = (Object[]) option;
				// A mode comes from the second element of an Object[] argument; modes 3 and 7 are
				// allowed below when bit 4 or bit 8 is set.
				if (objs[1] instanceof Integer) {
					mode = (Integer) objs[1];
				}
			} else {
				// A File argument is blocked unless bit 8192 is set, and it skips the range check.
				if (option instanceof File) {
					if ((flags & 8192) == 0) {
						if (s) {
							MessageBox.show("w11393");
						}

						return "w11393";
					}

					return null;
				}

				if (option instanceof HashMap) {
					HashMap pro = (HashMap) option;
					Object tmp = pro.get("sourceAppType");
					// When sourceAppType is 1, the source sheet's state is refreshed first, then
					// its locked range decides the answer.
					if (tmp instanceof Integer && (Integer) tmp == 1) {
						SheetModel2 srcModel = event.getSourceSheets()[0];
						SpreadsheetView srcView = srcModel.getSheet();
						emo.doors.CellRange srcRange = event.getRanges()[0];
						int sR = srcRange.getStartRow();
						int sC = srcRange.getStartColumn();
						int eR = srcRange.getEndRow();
						int eC = srcRange.getEndColumn();
						DoorStateCache.update(srcView, true);
						if (srcModel.isRangeLocked(sR, sC, eR, eC, false)) {
							MessageBox.show("w11392");
							return "w11392";
						}

						return null;
					}
				}
			}

			if (mode == 3) {
				if ((flags & 4) != 0) {
					return null;
				}
			} else if (mode == 7 && (flags & 8) != 0) {
				return null;
			}

			if (this.checkAllRanges(ranges, 0, s, true)) {
				return !s ? "w11393" : "w11393";
			}

			return null;
		}
		case 32:
			option = event.getArgument();
			// Blocks when the argument document's formats or the event ranges hit protected cells.
			if (option instanceof SheetDocument) {
				return this.checkRanges(((SheetDocument) option).getFormats(), 0, s)
						|| this.checkRanges(ranges, 0, s) ? "w11392" : null;
			}

			return null;
		case 40:
		case 46:
		case 47:
			// For type 46 the argument "C" is allowed; otherwise the action is blocked whenever
			// isShapeSelected is true.
			if (action != 46 || !"C".equals(option)) {
				if (this.sheet.isShapeSelected()) {
					if (s) {
						MessageBox.show("w11393");
						return false;
					}

					return "w11393";
				}

				return null;
			}

			return null;
		case 56:
			if (this.checkRanges(ranges, 0, s)) {
				return "w11392";
			}

			return null;
		case 70:
		case 76:
			// s is passed as false so checkCells shows no message; the box is shown here instead.
			if (this.checkAllRanges(ranges, 0, false, true)) {
				if (s) {
					MessageBox.show("w10255");
				}

				return "w10255";
			}

			// Unblocked types 70 and 76, and type 85, fall through to the locked-cell scan below.
			break;
		case 85:
			break;
		default:
			return null;
		}

		// true while no locked cell has been found in the ranges
		boolean allUnlocked = true;
		int count = ranges.length;

		for (int k = 0; k < count; ++k) {
			for (int row = ranges[k].getFirstRow(); row <= ranges[k].getLastRow(); ++row) {
				for (int col = ranges[k].getFirstColumn(); col <= ranges[k].getLastColumn(); ++col) {
					CellStyle2 cs = this.sheet.getCellStyleAt(row, col);
					if (cs != null && cs.locked) {
						allUnlocked = false;
						break;
					}
				}
			}
		}

		int flags = this.sheet.getProtectionFlags();
		// Blocks only when checkRanges reports a hit, no cell is locked, bit 1 is clear and bit 2
		// is set.
		return this.checkRanges(ranges, flags, false) && allUnlocked && (flags & 1) == 0 && (flags & 2) != 0
				? "w11393"
				: null;
	}

	/**
	 * Calls with key false, so the unlock-range dialog is never opened from here.
	 */
	public boolean checkRanges(emo.doors.CellRange[] ranges, int flags, boolean flag) {
		return this.checkAllRanges(ranges, flags, flag, false);
	}

	/**
	 * True as soon as any range is blocked, scanning from the last range; an empty array gives
	 * false.
	 */
	private boolean checkAllRanges(emo.doors.CellRange[] ranges, int flags, boolean s, boolean b) {
		int flay = ranges.length;

		while (flay-- >= 1) {
			emo.doors.CellRange range = ranges[flay];
			if (this.checkCells(range.getFirstRow(), range.getFirstColumn(), range.getLastRow(),
					range.getLastColumn(), flags, s, b)) {
				return true;
			}
		}

		return false;
	}

	public boolean checkArea(int startRow, int startColumn, int endRow, int endColumn) {
		return this.checkAreaFlag(startRow, startColumn, endRow, endColumn, false);
	}

	public boolean checkAreaFlag(int startRow, int startColumn, int endRow, int endColumn, boolean key) {
		return this.checkAreaFull(startRow, startColumn, endRow, endColumn, false, key);
	}

	/**
	 * checkArea and checkAreaFlag reach here with flag false, so no message box is shown.
	 */
	public boolean checkAreaFull(int startRow, int startColumn, int endRow, int endColumn, boolean flag, boolean key) {
		int flags = 0;
		// whole columns or whole rows use the sheet's protection flags
		if (startRow == 0 && endRow == 1048575 || startColumn == 0 && endColumn == 16383) {
			flags = this.sheet.getProtectionFlags();
		}

		return this.checkCells(startRow, startColumn, endRow, endColumn, flags, flag, key);
	}

	/**
	 * Returns true to block. A sheet that allows none of edit, format or insert blocks everything.
	 * Zero flags become the sheet's flags. Without password data nothing is blocked.
	 */
	public boolean checkCells(int startRow, int startColumn, int endRow, int endColumn, int flags, boolean flag,
			boolean key) {
		if (!this.sheet.canEdit() && !this.sheet.canFormat() && !this.sheet.canInsert()) {
			return true;
		} else {
			if (flags == 0) {
				flags = this.sheet.getProtectionFlags();
			}

			if (this.hasPasswordData()) {
				// With locked cells in the area, a range covering it exactly decides: bit 1 clear
				// blocks, an exempt range allows, and key asks through findRangesAt. findRangesAt
				// looks only at the start cell and may open the dialog.
				if (this.sheet.containsLockedCells(startRow, startColumn, endRow, endColumn)) {
					SheetClipboard range = this.findRangeAt(startRow, startColumn, endRow, endColumn);
					if (range != null) {
						if ((flags & 1) == 0) {
							return true;
						}

						if (this.isExempt(range)) {
							return false;
						}

						if (key) {
							Vector ranges = this.findRangesAt(this.sheet, startRow, startColumn, true);
							if (ranges != null) {
								return (Integer) ranges.get(0) == -1 ? true : false;
							}

							MessageBox.show("w11392");
							return true;
						}
					}

					// Batch mode suppresses the message even when flag is true.
					if (flag && !this.sheet.getSheet().isBatchMode()) {
						MessageBox.show("w11392");
					}

					return true;
				}

				// An area with no locked cells is still blocked when bit 2 is clear, or when flags
				// share no bit with the sheet's flags.
				if ((flags & 2) == 0) {
					return true;
				}

				if (flags != 0) {
					if ((flags & this.sheet.getProtectionFlags()) == 0) {
						if (flag) {
							MessageBox.show("w11392");
						}

						return true;
					}

					if ((flags & 0x227c) != 0) {
						return false;
					}
				}
			}

			return false;
		}
	}

	/**
	 * An Integer at key 10 holds only flags, so it does not count, and checkCells then blocks only
	 * sheets that allow no edit, format or insert.
	 */
	public boolean hasPasswordData() {
		return this.sheet.getValue(201, 10) instanceof Long ? true : this.hasPasswordParts();
	}

	private boolean hasPasswordParts() {
		return this.sheet.getValue(201, 11) != null && this.sheet.getValue(201, 12) != null
				&& this.sheet.getValue(201, 13) != null;
	}

	/**
	 * Returns the stored hash from the door-data slot, or null when key 10 is not a Long.
	 */
	public Object getPasswordTarget() {
		Object obj = this.sheet.getValue(201, 10);
		if (obj instanceof Long) {
			int i = (int) ((Long) obj & -1L);
			DoorData doors = this.sheet.getBinder().getDoorData(600001);
			return doors.getValue(16, i);
		} else {
			return null;
		}
	}

	/**
	 * Finds the first empty door-data slot from 1 up to getFlags(16), and uses that count when all
	 * are full. With key -1 no hash is stored and the slot part is 0.
	 */
	public static void protectRange(SheetModel2 sheet, int key, boolean[] flags) {
		DoorData doors = sheet.getBinder().getDoorData(600001);
		int flgs = doors.getFlags(16);

		// first free password slot
		int i;
		for (i = 1; i < flgs && doors.getValue(16, i) != null; ++i) {
			;
		}

		long style = (long) packFlags(flags) << 32;
		if (key != -1) {
			doors.putInt(16, i, key);
			sheet.setValue(201, 10, new Long(style | (long) i));
		} else {
			sheet.setValue(201, 10, new Long(style));
		}

		enforceLockedSelection(sheet);
		sheet.markDirty(8388608L);
	}

	/**
	 * Writes the three parts that hasPasswordParts and unprotect read.
	 */
	public static void storePasswordHash(SheetModel2 sheet, String desc, String owner, int time) {
		sheet.setValue(201, 11, desc);
		sheet.setValue(201, 12, owner);
		sheet.setInt(201, 13, time);
	}

	/**
	 * Stores flags as an Integer, which getProtectionState reports as 3 and hasPasswordData
	 * ignores.
	 */
	public static void setProtectionFlags(SheetModel2 sheet, boolean[] flags) {
		sheet.setInt(201, 10, packFlags(flags));
		enforceLockedSelection(sheet);
		sheet.markDirty(8388608L);
	}

	/**
	 * Returns 0 when read-only or unset. A Long gives 1 with a positive slot and 2 otherwise.
	 * Otherwise hashed parts give 1, an Integer gives 3, and anything else 0.
	 */
	public byte getProtectionState() {
		if (this.sheet.getSheet().isReadOnly()) {
			return 0;
		} else {
			Object object = this.sheet.getValue(201, 10);
			if (object == null) {
				return 0;
			} else if (object instanceof Long) {
				return ((int) ((Long) object & -1L) > 0) ? (byte) 1 : 2;
			} else {
				return this.hasPasswordParts() ? (byte) 1 : (object instanceof Integer ? (byte) 3 : 0);
			}
		}
	}

	/**
	 * Returns null when the flags are exactly 3; otherwise entry i tells whether flagBits[i] is
	 * set, the inverse of packFlags, so 5 gives true, false, true, then thirteen false.
	 */
	public boolean[] getFlags() {
		int fx = this.sheet.getProtectionFlags();
		if (fx == 3) {
			return null;
		} else {
			boolean[] result = new boolean[flagBits.length];
			int i = result.length;

			while (--i >= 0) {
				switch (i) {
				case 0:
					result[i] = (fx & 1) != 0;
					break;
				case 1:
					result[i] = (fx & 2) != 0;
					break;
				case 2:
					result[i] = (fx & 4) != 0;
					break;
				case 3:
					result[i] = (fx & 8) != 0;
					break;
				case 4:
					result[i] = (fx & 16) != 0;
					break;
				case 5:
					result[i] = (fx & 32) != 0;
					break;
				case 6:
					result[i] = (fx & 64) != 0;
					break;
				case 7:
					result[i] = (fx & 128) != 0;
					break;
				case 8:
					result[i] = (fx & 256) != 0;
					break;
				case 9:
					result[i] = (fx & 512) != 0;
					break;
				case 10:
					result[i] = (fx & 1024) != 0;
					break;
				case 11:
					result[i] = (fx & 2048) != 0;
					break;
				case 12:
					result[i] = (fx & 4096) != 0;
					break;
				case 13:
					result[i] = (fx & 8192) != 0;
					break;
				case 14:
					result[i] = (fx & 16384) != 0;
					break;
				case 15:
					result[i] = (fx & '耀') != 0;
				}
			}

			return result;
		}
	}

	/**
	 * The array may hold at most flagBits.length entries, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int packFlags(boolean[] flags) {
		int i = 0;
		int result = 0;

		for (int lag = flags.length; i < lag; ++i) {
			result |= flags[i] ? flagBits[i] : 0;
		}

		return result;
	}

	/**
	 * Acts only when bit 1 is clear and bit 2 is set. Nothing changes when the active cell is
	 * unlocked. Otherwise it walks the selection iterator and selects the first unlocked cell
	 * alone, and leaves the selection when every cell is locked.
	 */
	public static void enforceLockedSelection(SheetModel2 model) {
		if ((model.getProtectionFlags() & 1) == 0 && (model.getProtectionFlags() & 2) != 0) {
			if (!model.getCellStyle(model.getActiveRow(), model.getActiveColumn()).locked) {
				return;
			}

			if (hasLockedCellsIn(model)) {
				RangeIterator selIter = model.getSelectionIterator();
				int sr;
				int sc;

				// move the selection to the first unlocked cell
				do {
					if (!selIter.hasNext()) {
						return;
					}

					sr = selIter.startIndex();
					sc = selIter.endIndex();
				} while (model.getCellStyle(sr, sc).locked);

				Vector<emo.doors.CellRange> rs = new Vector<>();
				rs.add(new emo.doors.CellRange(sr, sc, sr, sc));
				model.applySelections(rs, true);
			}
		}

	}

	/**
	 * Used as the layout mode of the CellInfo that fetchValue returns for type 26.
	 */
	@Override
	public int getLayoutMode() {
		return 0;
	}

	/**
	 * Marks each range's token references with its password index, then stores the ranges as sheet
	 * object 214, the value the second constructor reads. The store also runs when handleBlocks is
	 * null.
	 */
	@Override
	public void markFlags(int[] handles, boolean[][] handleBlocks) {
		if (handleBlocks != null && this.ranges != null) {
			SpreadsheetView view = this.sheet.getSheet();
			int i = this.ranges.length;

			while (--i >= 0) {
				SheetClipboard range = this.ranges[i];
				FormulaRefs.markReferenced(range.getStorage().getItems(), view, range.getSize(), handleBlocks, null);
			}
		}

		this.sheet.getSheet().setSheetObject(this.sheet.getIndex(), 214, this.ranges);
	}

	/**
	 * Copies this sheet's protection to model. Only a Long value is copied, with its slot moved
	 * into the target's door data, and deep-copied ranges get their passwords copied through
	 * AppState. Creating a handler for the target registers it there.
	 */
	public Object applyRanges(SheetModel2 model) {
		Object object = this.sheet.getValue(201, 10);
		ProtectionHandler ph = (ProtectionHandler) model.getOperations(0);
		if (ph == null) {
			ph = new ProtectionHandler(model);
		}

		if (object instanceof Long) {
			long temp = (Long) object;
			int newKey = ph.allocateSlot(this.sheet.getBinder(), (int) temp);
			// Keeps the high 32 bits of flags and puts the new slot in the low 32 bits.
			model.setValue(201, 10, new Long((long) ((int) (temp >> 32)) << 32 | (long) newKey));
		}

		if (this.ranges != null) {
			SheetClipboard[] cpys = (SheetClipboard[]) SheetUtils.deepCopy(this.ranges);
			AppState aps = model.getSheet().getAppState();
			Document2 doo = this.sheet.getBinder();

			for (int i = cpys.length - 1; i >= 0; --i) {
				SheetClipboard range = cpys[i];
				range.setSize(aps.copyPassword(doo, range.getSize()));
			}

			ph.setRanges(cpys);
			return cpys;
		} else {
			return null;
		}
	}

	/**
	 * Runs on the target's handler: ids of 0 or less come back unchanged. An Integer in the source
	 * slot is copied into this sheet's first free slot, whose index is returned; any other value
	 * returns 0.
	 */
	public int allocateSlot(Document2 doo, int id) {
		if (id <= 0) {
			return id;
		} else {
			Object value = doo.getDoorData(600001).getValue(16, id);
			if (value != null && value instanceof Integer) {
				DoorData doors = this.sheet.getBinder().getDoorData(600001);
				int flgs = doors.getFlags(16);

				int i;
				for (i = 1; i < flgs && doors.getValue(16, i) != null; ++i) {
					;
				}

				doors.putObject(16, i, value);
				return i;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Drops all references; later calls on this handler throw NullPointerException.
	 */
	@Override
	public void dispose() {
		this.sheet = null;
		this.ranges = null;
		this.exemptMap = null;
	}
}
