package emo.spreadsheet;

import app.dalsavia.CellSyncSender;
import app.format2.CellStyle2;
import app.layout.CellRangeComparator;
import app.layout.RowAutoFit;
import app.macro.record.support.FormulaWriter;
import app.sheet.calc.RecalcController;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.paste.ClipItemFactory;
import sheet.edit.CompoundEdit;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.ChangeListener2;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 单元格与区域编辑操作：设置格式、清除内容或格式、合并单元格、删除超链接等
 */
public class CellEditor2 extends SheetModelBase implements Disposable, SpreadsheetView, Runnable {

	public SheetFlags sheetView;

	public CellStyle2 baseStyle;

	private CellStyle2 cachedBounds;

	public int activeIndex = -1;

	private int[] rowHeights;

	private ChangeListener2 adapter;

	private Object cachedResult;

	public boolean loaded;
	boolean busy;
	boolean embedded;

	private Hashtable properties;

	private int version;

	/**
	 * 对单个单元格对象的单个区域执行操作
	 *
	 * @param cell    目标单元格对象
	 * @param range   目标区域
	 * @param tag     操作类型
	 * @param reverse 是否按倒序处理区域
	 * @param rc      撤销/重做对象
	 */
	@Override
	public void applyToCell(SheetModel2 cell, CellRange range, int tag, boolean reverse, CompoundEdit rc) {
		this.applyToCells(new SheetModel2[] {cell}, new CellRange[] {range}, tag, reverse, rc);
	}

	@Override
	public void applyToCells(SheetModel2[] cells, CellRange[] ranges, int tag, boolean reverse, CompoundEdit edit) {
		this.applyCellsWithMode(cells, ranges, tag, reverse, 0, edit);
	}

	@Override
	public void applyToRange(int r0, int c0, int r1, int c1, SheetModel2[] cells, CellRange[] sources, int action, boolean reverse, CompoundEdit edit) {
		this.applyRectBorders(r0, c0, r1, c1, cells, sources, action, reverse, 0, edit);
	}

	/**
	 * 对多个单元格对象的多个区域执行操作
	 * 区域或按倒序排列，或经 mergeOverlappingDoors 排序并合并重叠部分，之后依次交给每个单元格对象处理。
	 *
	 * @param cells   目标单元格对象
	 * @param ranges  目标区域
	 * @param tag     操作类型
	 * @param reverse 是否按倒序处理区域
	 * @param mode    传给单元格对象的模式
	 * @param edit    撤销/重做对象
	 */
	@Override
	public void applyCellsWithMode(SheetModel2[] cells, CellRange[] ranges, int tag, boolean reverse, int mode, CompoundEdit edit) {
		if (cells == null || ranges == null) return;
		// The current enabled state is saved so the finally block can restore it. Nested calls
		// therefore hand back whatever state their caller had, not simply true.
		boolean run = this.isEnabled();
		this.setEditEnabled(false);

		try {
			CellRange[] r1;
			// Reverse order only flips the array and never merges. For example, [A, B, C] becomes
			// [C, B, A].
			if (reverse) { // 倒序
				int len = ranges.length;
				r1 = new CellRange[len];
				for (int i = 0; i < len; i++) r1[i] = ranges[len - i - 1];
			} else {
				r1 = this.mergeOverlappingDoors(ranges, tag); // 合并
			}
			// Every cell object receives the same processed ranges, one after another.
			for (int i = 0; i < cells.length; i++) cells[i].applyOperation(r1, tag, mode, edit);
			this.endBatch();
			// Macro recording happens only after endBatch. Tags 2, 4, 6 and 8 record rows,
			// columns, a range or the sheet; any other tag records nothing.
			switch (tag) {
				case 2:
					FormulaWriter.writeRows(this.getAppContext());
					break;
				case 4:
					FormulaWriter.writeColumns(this.getAppContext());
					break;
				case 6:
					FormulaWriter.writeRange(this.getAppContext());
					break;
				case 8:
					FormulaWriter.writeSheet(this.getAppContext());
			}

		} finally {
			// Restored even when an operation throws, so editing is never left disabled.
			this.setEditEnabled(run);
		}
	}

	@Override
	public void applyRectBorders(int r0, int c0, int r1, int c1, SheetModel2[] cells, CellRange[] sources, int action, boolean reverse, int mode, CompoundEdit edit) {
		if (cells != null && sources != null) {
			boolean run = this.isEnabled();
			this.setEditEnabled(false);

			try {
				cells[0].applyRectOperation(r0, c0, r1, c1, sources, action, mode, edit);
				this.endBatch();
			} finally {
				this.setEditEnabled(run);
			}

		}
	}

	/**
	 * 复制并排序给定的区域；操作类型为 2、3、4、5 时再合并其中相互重叠的区域
	 *
	 * @param indicesArray 原始区域
	 * @param toggle 操作类型，同时决定排序和合并的方向
	 * @return 处理后的区域数组
	 */
	private CellRange[] mergeOverlappingDoors(CellRange[] indicesArray, int toggle) {
		// A null input gives null back.
		if (indicesArray == null) return null;
		int len = indicesArray.length;
		// With fewer than two ranges the same array comes back, not copied and not sorted.
		if (len < 2) return indicesArray;

		// Whether the clip rectangle should be grouped by row or not
		boolean gropuedByRow = toggle == 2 || toggle == 6 || toggle == 3 || toggle == 7;

		Vector v = new Vector<>(len);
		// The ranges are cloned because the merge below calls setEndRow and setEndColumn on them.
		// Without the clone, those calls would change the caller's ranges.
		for (int i = 0; i < len; i++) v.add((CellRange) indicesArray[i].clone());

		CellRange[] rects = new CellRange[len];
		v.copyInto(rects);

		// The sort has to happen before merging. The merge loop only compares each range with
		// ranges already kept, so it relies on this order.
		Arrays.sort(rects, new CellRangeComparator(gropuedByRow));
		v.clear();

		// Only tags 2 to 5 merge overlapping ranges. Tags 6 and 7, and every other tag, get the
		// sorted copies back unmerged.
		if (toggle == 2 || toggle == 4 || toggle == 3 || toggle == 5) {
			v.add(rects[0]);

			if (gropuedByRow) {
				for (int i = 1; i < len; i++) {
					CellRange targetRect = rects[i];
					// num is read once, so it is lowered by hand each time a kept range is
					// removed. This keeps j below the shrinking size.
					for (int j = 0, num = v.size(); j < num; j++) {
						CellRange nextRect = (CellRange) v.elementAt(j);
						int c0 = nextRect.getStartRow();
						int c1 = nextRect.getEndRow();
						// A range that ends above the kept range is appended, but only if it is
						// not in the list already.
						if (targetRect.getEndRow() < c0) {
							if (!v.contains(targetRect)) v.add(targetRect);
						} else if (targetRect.getStartRow() <= c0 && targetRect.getEndRow() < c1) {
							targetRect.setEndRow(c1);
							if (!v.contains(targetRect)) {
								v.set(j, targetRect);
							} else {
								v.remove(nextRect);
								num--;
							}
						} else if (targetRect.getStartRow() <= c0 && targetRect.getEndRow() >= c1) {
							if (!v.contains(targetRect)) {
								v.set(j, targetRect);
							} else {
								v.remove(nextRect);
								num--;
							}
						}
					}
				}
			} else {
				for (int i = 1; i < len; i++) {
					CellRange targetRect = rects[i];
					for (int j = 0, num = v.size(); j < num; j++) {
						CellRange nextRect = (CellRange) v.elementAt(j);
						int r0 = nextRect.getStartColumn();
						int r1 = nextRect.getEndColumn();
						// This is the same rule as the row branch, applied to column bounds. For
						// example, kept columns 4-9 and incoming columns 2-6 become columns 2-9.
						if (targetRect.getEndColumn() < r0) {
							if (!v.contains(targetRect)) v.add(targetRect);
						} else if (targetRect.getStartColumn() <= r0 && targetRect.getEndColumn() < r1) {
							targetRect.setEndColumn(r1);
							if (!(v.contains(targetRect))) {
								v.set(j, targetRect);
							} else {
								v.remove(nextRect);
								num--;
							}
						} else if (targetRect.getStartColumn() <= r0 && targetRect.getEndColumn() >= r1) {
							if (!v.contains(targetRect)) {
								v.set(j, targetRect);
							} else {
								v.remove(nextRect);
								num--;
							}
						}
					}
				}
			}
			rects = new CellRange[v.size()];
			v.toArray(rects);
		}
		return rects;
	}

	/**
	 * 将指定的样式设置到当前选定的范围内
	 * @param fmt  要设置的格式对象
	 * @param edit 撤销/重做对象
	 */
	@Override
	public void applyStyleToSelection(CellStyle2 fmt, CompoundEdit edit) {
		// The waiting flag is set before the null check. The finally block clears it even when fmt
		// is null and the method returns early.
		AppContext2.setWaiting(true);
		boolean runEnabled = this.isEnabled();
		this.setEditEnabled(false);
		try {
			if (fmt == null) return;
			// The plain sync goes out before the format is applied. The style-index broadcast goes
			// out only after endBatch.
			CellSyncSender.sendPlainVectors(this, String.valueOf('\n'), this.getCellIndices(), this.getActiveSheetRows(), null, fmt);
			this.applyToVector(this.getSelectedCells(), this.getActiveSheetRows(), fmt, edit);
			this.endBatch();
			CellSyncSender.broadcastIntsVectorsWith(this, String.valueOf('\n'), this.getCellIndices(), this.getActiveSheetRows(), null, this.sheetView.indexOfStyle(fmt));
		} finally {
			this.setEditEnabled(runEnabled);
			AppContext2.setWaiting(false);
		}
	}

	/**
	 * 对当前选定的单元格区域合并或拆分并设置格式，作为一次可撤销的操作提交
	 *
	 * @param fmt      格式对象
	 * @param elemType 操作类型（2 合并，0 拆分）
	 * @param merge    传给合并/拆分操作的标志
	 */
	@Override
	public void setSelectionFormat(CellStyle2 fmt, int elemType, boolean merge) {
		SheetModel2[] cells = this.getSelectedCells();
		CellRange[] ranges = this.getActiveSheetRanges();
		CompoundEdit edit = new CompoundEdit();

		this.applyCellOperation(cells, ranges, fmt, elemType, merge, true, true, edit);
		this.notifyValueChange(cells, ranges, fmt, 24, false, edit);
		edit.finish();
		SheetFormulaUtil.applyToSheet(edit, this, "设置单元格格式");
	}

	/**
	 * 对给定的单元格区域合并或拆分并设置格式
	 *
	 * @param cells    目标单元格对象（单个或多个）
	 * @param ranges   对应的区域对象数组
	 * @param fmt      格式对象
	 * @param elemType 操作类型（2 合并，0 拆分）
	 * @param merge    传给合并/拆分操作的标志
	 * @param edit     撤销/重做对象
	 */
	@Override
	public void applyOperationToCells(SheetModel2[] cells, CellRange[] ranges, CellStyle2 fmt, int elemType, boolean merge, CompoundEdit edit) {
		this.applyCellOperation(cells, ranges, fmt, elemType, merge, false, false, edit);
	}

	/**
	 * 合并（tag 为 2）或拆分（tag 为 0）单元格区域，再设置格式
	 * 合并前若区域检查不通过则直接返回。
	 *
	 * @param cells        目标单元格对象（单个或多个）
	 * @param ranges       对应的区域对象数组
	 * @param fmt          格式对象，为 null 时不设置格式
	 * @param tag          操作类型
	 * @param flag         传给合并/拆分操作的标志
	 * @param applyBorders 传给格式设置的第一个标志
	 * @param applyFill    传给格式设置的第二个标志
	 * @param rc           撤销/重做对象
	 */
	private void applyCellOperation(SheetModel2[] cells, CellRange[] ranges, CellStyle2 fmt, int tag, boolean flag, boolean applyBorders, boolean applyFill, CompoundEdit rc) {
		AppContext2.setWaiting(true);
		boolean run = this.isEnabled();
		this.setEditEnabled(false);
		try {
			if (tag == 2) {
				DoorStateCache.clearRecords(this);
				// Merging stops before anything changes if check 41 or any auto-fit validation
				// returns a result. In that case no format is applied either.
				boolean flag2 = checkDoors(cells, ranges, 41) != null;
				if (flag2) return;

				for (int i = cells.length - 1; i >= 0; i--) {
					if (cells[i].getMergeManager(true).validateAutoFit(ranges, false, true) != null) return;
				}

				this.mergeCellRanges(cells, ranges, flag, rc);
			} else if (tag == 0) {
				this.unmergeCellRanges(cells, ranges, flag, rc);
			}
			// The format is applied after the merge or unmerge. It is also applied for tags other
			// than 2 and 0.
			if (fmt != null) this.applyFormatCells(cells, ranges, fmt, applyBorders, applyFill, rc);

			this.endBatch();
		} finally {
			this.setEditEnabled(run);
			AppContext2.setWaiting(false);
		}
	}

	/**
	 * 对 Vector 中的各区域设置格式
	 *
	 * @param cells 目标单元格对象（单个或多个）
	 * @param data  存放 CellRange 对象的 Vector
	 * @param fmt   格式对象
	 * @param rc    撤销/重做对象
	 */
	@Override
	public void applyToVector(SheetModel2[] cells, Vector data, CellStyle2 fmt, CompoundEdit rc) {
		CellRange[] ranges = new CellRange[data.size()];
		data.toArray(ranges);
		this.applyFormatCells(cells, ranges, fmt, false, false, rc);
	}

	/**
	 * 对单个矩形区域设置格式
	 * @param cells 目标单元格对象（单个或多个）
	 * @param r0    开始行
	 * @param c0    开始列
	 * @param r1    结束行
	 * @param c1    结束列
	 * @param fmt   格式对象
	 * @param flag  撤销/重做对象
	 */
	@Override
	public void applyToRect(SheetModel2[] cells, int r0, int c0, int r1, int c1, CellStyle2 fmt, CompoundEdit flag) {
		this.applyFormatCells(cells, new CellRange[] {new CellRange(r0, c0, r1, c1)}, fmt, false, false, flag);
	}

	/**
	 * 对各单元格对象的各区域设置格式
	 * 区域涉及需特殊处理的部分时，先对原区域按模式 1 设置，再对处理后的区域按模式 2 设置。
	 * @param cells  目标单元格对象（单个或多个）
	 * @param ranges 要设置的单元格区域数组
	 * @param fmt    格式对象
	 * @param tag    传给单元格对象的第一个标志
	 * @param flag   传给单元格对象的第二个标志
	 * @param rc     撤销/重做对象
	 */
	@Override
	public void applyFormatCells(SheetModel2[] cells, CellRange[] ranges, CellStyle2 fmt, boolean tag, boolean flag, CompoundEdit rc) {
		if (cells == null) return;

		for (int i = 0; i < cells.length; i++) {
			// When ranges is null nothing is formatted, but each cell object is still marked
			// changed.
			int length = ranges == null ? 0 : ranges.length;
			for (int j = 0; j < length; j++) {
				// A single range passes the original array through. With several ranges, each one
				// is wrapped in its own one-element array.
				CellRange[] sucessfulRanges = length == 1 ? ranges : new CellRange[] {ranges[j]};
				CellRange[] validRanges = resolveDoors(cells[i], sucessfulRanges, null, 24);
				int mode = 0;

				if (validRanges != null) {
					 int aType = SheetUtils.getRangeType(ranges[j].getStartRow(), ranges[j].getStartColumn(), ranges[j].getEndRow(), ranges[j].getEndColumn());

					 // For range types 1 and 3 with resolved ranges, the original ranges are
					 // formatted in mode 1 first. The resolved ranges are then formatted in mode
					 // 2. Every other case makes one call in mode 0.
					 if (aType == 1 || aType == 3) {
						 cells[i].applyFormatBlock(sucessfulRanges, 1, fmt, tag, flag, rc);
						 mode = 2;
					 }
				}
				SheetModel2 cell = cells[i];

				cell.applyFormatBlock((validRanges != null) ? validRanges : sucessfulRanges, mode, fmt, tag, flag, rc);
			}
			cells[i].markChanged(0x400000L);
		}
		ClipItemFactory.refreshClip(this.getAppContext());
	}

	/**
	 * 对当前选定单元格对象的矩形区域设置格式
	 * @param r0   开始行
	 * @param c0   开始列
	 * @param r1   结束行
	 * @param c1   结束列
	 * @param fmt  格式对象
	 * @param edit 撤销/重做对象
	 */
	@Override
	public void formatSelectedRange(int r0, int c0, int r1, int c1, CellStyle2 fmt, CompoundEdit edit) {
		this.formatRange(this.getSelectedCells(), r0, c0, r1, c1, fmt, edit);
	}

	/**
	 * 对给定单元格对象的矩形区域设置格式并刷新
	 * @param cells 目标单元格对象
	 * @param r0    开始行
	 * @param c0    开始列
	 * @param r1    结束行
	 * @param c1    结束列
	 * @param fmt   格式对象，为 null 时不做任何事
	 * @param edit  撤销/重做对象
	 */
	@Override
	public void formatRange(SheetModel2[] cells, int r0, int c0, int r1, int c1, CellStyle2 fmt, CompoundEdit edit) {
		AppContext2.setWaiting(true);
		boolean runEnabled = this.isEnabled();
		this.setEditEnabled(false);
		try {
			if (fmt == null) return;
			this.applyToRect(cells, r0, c0, r1, c1, fmt, edit);
			SheetFormulaUtil.repaintAll(this.getAppContext());
			this.endBatch();
			ClipItemFactory.refreshClip(this.getAppContext());
		} finally {
			this.setEditEnabled(runEnabled);
			AppContext2.setWaiting(false);
		}
	}

	/**
	 * 将字体格式应用到当前选定区域，撤销标签使用默认值
	 * @param g 格式对象
	 */
	@Override
	public void applyFormat(CellStyle2 g) {
		applyFormatWithLabel(g, 0, true, null);
	}

	/**
	 * 将字体格式应用到当前选定区域，作为一次可撤销的操作提交并同步
	 * @param fmt   格式对象
	 * @param flag  格式属性的类型
	 * @param flag2 传给 applyFormatAll 的标志
	 * @param desc  撤销/重做标签，为 null 时使用“字体”
	 */
	@Override
	public void applyFormatWithLabel(CellStyle2 fmt, int flag, boolean flag2, String desc) {
		AppContext2.setWaiting(true);

		boolean flag3 = this.isEnabled();
		this.setEditEnabled(false);

		try {
			Vector data = this.getActiveSheetRows();
			// When there are no active rows, the method returns before any edit is created or
			// anything is sent.
			if (data == null) return;

			SheetModel2[] cells = this.getSelectedCells();
			// The label is built from fmt.formatId, so fmt must not be null here.
			String label = String.valueOf(DoorsUtil.keyOf(fmt.formatId));
			label = label + DoorsUtil.keyOf(flag);
			CompoundEdit edit = new CompoundEdit();
			this.applyFormatAll(cells, this.getActiveSheetRanges(), fmt, flag, true, flag2, edit);
			edit.finish();
			SheetFormulaUtil.applyToSheet(edit, this, (desc != null) ? desc : "字体");

			// Both sync messages are sent after the edit has been committed to the sheet.
			CellSyncSender.broadcastIntsVectorsWith(this, String.valueOf('\n'), this.getIndices(cells), data, label, this.sheetView.indexOfStyle(fmt));
			CellSyncSender.sendPlainVectors(this, String.valueOf('\n'), this.getIndices(cells), data, label, fmt);
		} finally {
			this.setEditEnabled(flag3);
			AppContext2.setWaiting(false);
		}
	}

	/**
	 * 对各单元格对象的各区域设置指定类型的格式属性
	 * @param cells       目标单元格对象（单个或多个）
	 * @param ranges      对应的区域对象数组
	 * @param fmt         格式对象
	 * @param what        格式属性的类型
	 * @param plusdecor   传给单元格对象的第一个标志
	 * @param plusborders 传给单元格对象的第二个标志
	 * @param edit        撤销/重做对象
	 */
	@Override
	public void applyFormatAll(SheetModel2[] cells, CellRange[] ranges, CellStyle2 fmt, int what, boolean plusdecor, boolean plusborders, CompoundEdit edit) {
		ClipItemFactory.refreshClip(this.getAppContext());
		if (this.adapter != null) this.adapter.refresh();

		// Cell objects are processed from last to first.
		for (int i = cells.length; i-- > 0;) {
			int length = ranges == null ? 0 : ranges.length;
			for (int j = 0; j < length; j++) {
				CellRange[] sucessfulRanges = length == 1 ? ranges : new CellRange[] {ranges[j]};
				CellRange[] validRanges = resolveDoors(cells[i], sucessfulRanges, null, 24);

				int mode = 0;

				if (validRanges != null) {
					int aType = SheetUtils.getRangeType(ranges[j].getStartRow(), ranges[j].getStartColumn(), ranges[j].getEndRow(), ranges[j].getEndColumn());

					if (aType == 1 || aType == 3) {
						cells[i].applyFormatWithFlags(sucessfulRanges, 1, fmt, what, plusdecor, plusborders, edit);
						mode = 2;
					}
				}
				SheetModel2 cur = cells[i];

				cur.applyFormatWithFlags((validRanges != null) ? validRanges : sucessfulRanges, mode, fmt, what, plusdecor, plusborders, edit);
			}
		}
	}

	/**
	 * 清除指定区域的单元格（作为一次可撤销的操作提交并同步）
	 * 若 clearCellData 返回非 null 结果，则不提交。
	 *
	 * @param cells 目标单元格数组
	 * @param data  存放要清除的 CellRange 对象的 Vector
	 */
	@Override
	public void clearCells(SheetModel2[] cells, Vector data) {
		AppContext2.setWaiting(true);
		boolean flag = this.isEnabled();
		this.setEditEnabled(false);
		try {
			if (cells == null || data == null) return;
			// This send happens before clearing. If clearing fails, the message has already gone
			// out, but the edit is never finished or applied.
			CellSyncSender.sendPlainVectors(this, String.valueOf('\u0014'), this.getIndices(cells), data, null, null);
			CompoundEdit edit = new CompoundEdit();
			CellRange[] clearArray = new CellRange[data.size()];
			data.toArray(clearArray);
			if ((this.clearCellData(cells, clearArray, edit)) != null) return;

			RecalcController.applyToCells(cells, clearArray);
			edit.finish();
			SheetFormulaUtil.applyToSheet(edit, this, "清除单元格");

			ClipItemFactory.refreshClip(this.getAppContext());
			CellSyncSender.broadcastIntsVectors(this, String.valueOf('\u0014'), this.getIndices(cells), data, null);
			FormulaWriter.writeClear(this.getAppContext());
			this.notifyUpdate(this, new Object[] { 8 });
		} finally {
			this.setEditEnabled(flag);
			AppContext2.setWaiting(false);
		}

	}

	/**
	 * 清除单个单元格对象的一个矩形区域
	 * @param cell 目标单元格对象
	 * @param r0   开始行
	 * @param c0   开始列
	 * @param r1   结束行
	 * @param c1   结束列
	 * @param edit 撤销/重做对象
	 * @return 成功时为 null，否则为出错时返回的对象
	 */
	@Override
	public Object clearCellRange(SheetModel2 cell, int r0, int c0, int r1, int c1, CompoundEdit edit) {
		return clearCellData(new SheetModel2[] {cell}, new CellRange[] {new CellRange(r0, c0, r1, c1)}, edit);
	}

	/**
	 * Clears the data of the given cell ranges, notifying value changes before and after clearing.
	 *
	 * @param cells  target cell array
	 * @param ranges cell range array to clear.
	 * @param edit   the undo/redo edit object.
	 * @return null if success, otherwise the object returned by the failing check.
	 */
	@Override
	public Object clearCellData(SheetModel2[] cells, CellRange[] ranges, CompoundEdit edit) {
		Vector<Vector<CellRange>> vv = new Vector<>();
		int len = cells.length;

		for (int i = 0; i < len; i++) {
			Vector<CellRange> v = new Vector<>();
			// The first pass collects all ranges for every cell before anything is cleared. An
			// error from any cell returns with no data touched.
			Object error = getValuesWithData(new SheetModel2[] {cells[i]}, ranges, v, 22);
			if (error != null) return error;
			CellRange[] clips = resolveDoors(cells[i], ranges, null, 22);
			if (clips == null) clips = ranges;

			CellRange[] ca = clips;
			int alen = clips.length;

			for (int j = 0; j < alen; j++) v.add(ca[j]);
			vv.add(v);
		}

		for (int i = 0; i < len; i++) {
			Vector<CellRange> v = vv.get(i);
			CellRange[] ca = new CellRange[v.size()];
			v.toArray(ca);
			// Listeners are notified before the clear with true and after it with false. Both
			// calls use the same resolved ranges.
			notifyValueChange(new SheetModel2[] {cells[i]}, ca, ranges, 22, true, edit);

			SheetModel2 cell = cells[i];
			// A locked cell object without flag 8192 goes through tryClearCellsQuiet over all
			// cells and the original ranges. Its result is ignored. Every other cell object clears
			// its resolved ranges directly.
			if (cell.isLocked() && (cell.getFlags() & 8192) == 0)
				tryClearCellsQuiet(cells, ranges, edit);
			else
				cell.clearData(ca, edit);

			// Row heights are refitted after each clear, and before the closing notification.
			RowAutoFit.fitRowsToRanges(cell, ca, edit);
			notifyValueChange(new SheetModel2[] {cell}, ca, ranges, 22, false, edit);
		}

		getActiveSheet().markChanged(32768L);
		return null;
	}

	/**
	 * 清除当前选定区域的单元格格式（作为一次可撤销的操作提交并同步）
	 */
	@Override
	public void clearSelectionFormats() {
		AppContext2.setWaiting(true);
		boolean run = this.isEnabled();
		this.setEditEnabled(false);
		try {
			SheetModel2[] cells = this.getSelectedCells();
			Vector data = this.getActiveSheetRows();
			if (cells == null || data == null) return;
			CellRange[] targetRanges = this.getActiveSheetRanges();
			CompoundEdit edit = new CompoundEdit();
			Object abort = (this.clearCellAttributes(cells, targetRanges, edit));
			if (abort != null) return;

			edit.finish();
			SheetFormulaUtil.applyToSheet(edit, this, "清除单元格格式");

			SheetModel2 cell = this.getActiveSheet();
			if (cell != null) cell.markChanged(33554432L);

			SheetOps.reloadWorkbook(this.getAppContext());

			ClipItemFactory.refreshClip(this.getAppContext());
			this.endBatch();
			CellSyncSender.broadcastIntsVectors(this, String.valueOf('\u0016'), this.getIndices(cells), data, null);
			CellSyncSender.sendPlainVectors(this, String.valueOf('\u0016'), this.getIndices(cells), data, null, null);
			FormulaWriter.writeAttributes(this.getAppContext());
			this.notifyUpdate(this, new Object[] { 9 });
		} finally {
			this.setEditEnabled(run);
			AppContext2.setWaiting(false);
		}
	}

	@Override
	public Object clearCellAttributes(SheetModel2[] cells, CellRange[] arrays, CompoundEdit edit) {
		// If check 21 fails, nothing is cleared.
		Object error = checkDoors(cells, arrays, 21);
		if (error != null) return error;
		int len = cells.length;

		while (len-- > 0) cells[len].clearAttributes(arrays, edit);
		return null;
	}

	/**
	 * 清除当前选定区域的单元格内容（作为一次可撤销的操作提交并同步）
	 * 若 tryEachCell 返回非 null 结果，则不提交。
	 */
	@Override
	public void clearSelectionContents() {
		AppContext2.setWaiting(true);
		boolean run = this.isEnabled();
		this.setEditEnabled(false);
		try {
			ClipItemFactory.refreshClip(this.getAppContext());
			SheetModel2[] cells = this.getSelectedCells();
			Vector data = this.getActiveSheetRows();
			if (cells == null || data == null) return;
			CellSyncSender.sendPlainVectors(this, String.valueOf('\u0015'), this.getIndices(cells), data, null, null);
			CompoundEdit edit = new CompoundEdit();
			CellRange[] clearArray = new CellRange[data.size()];
			data.toArray(clearArray);
			Object abort = (this.tryEachCell(cells, clearArray, true, edit));
			if (abort != null) return;
			edit.finish();
			SheetFormulaUtil.applyToSheet(edit, this, "清除单元格内容");

			this.endBatch();
			CellSyncSender.broadcastIntsVectors(this, String.valueOf('\u0015'), this.getIndices(cells), data, null);

			FormulaWriter.writeContents(this.getAppContext());
			this.notifyUpdate(this, new Object[] { 10 });
		} finally {
			this.setEditEnabled(run);
			AppContext2.setWaiting(false);
		}
	}

	@Override
	public boolean canEditCell(SheetModel2 cell, int r0, int c0, int r1, int c1, CompoundEdit edit) {
		return canEditCellChecked(cell, r0, c0, r1, c1, false, edit);
	}

	@Override
	public boolean canEditCellChecked(SheetModel2 cell, int r0, int c0, int r1, int c1, boolean flag, CompoundEdit edit) {
		// Returns true only when every tryClear returned null.
		return tryEachCell(new SheetModel2[] {cell}, new CellRange[] {new CellRange(r0, c0, r1, c1)}, flag, edit) == null;
	}

	@Override
	public Object tryClearCellsQuiet(SheetModel2[] cells, CellRange[] arrays, CompoundEdit edit) {
		return this.tryEachCell(cells, arrays, false, edit);
	}

	/**
	 * 从后向前依次清除各单元格对象的给定区域，遇到非 null 结果即返回
	 * @param cells  单元格数组
	 * @param arrays 要清除的 CellRange 数组
	 * @param flag   传给单元格对象的标志
	 * @param edit   undo/redo object
	 * @return 全部成功时为 null，否则为第一个非 null 结果
	 */
	@Override
	public Object tryEachCell(SheetModel2[] cells, CellRange[] arrays, boolean flag, CompoundEdit edit) {
		int len = cells.length;
		// Works backwards and stops at the first non-null result. Cell objects already processed
		// stay cleared.
		while (len-- > 0) {
			Object error = (cells[len].tryClear(arrays, flag, edit));
			if (error != null) return error;
		}
		return null;
	}

	/**
	 * 清除以 (r0, c0) 为左上角、rows 行 cols 列的区域的内容
	 *
	 * @param r0   开始行
	 * @param c0   开始列
	 * @param rows 行数
	 * @param cols 列数
	 */
	@Override
	public void clearContents(int r0, int c0, int rows, int cols) {
		AppContext2.setWaiting(true);
		boolean run = this.isEnabled();
		this.setEditEnabled(false);
		try {
			Vector data = new Vector<>();
			// The size is turned into inclusive end bounds. For example, r0=2, c0=3, rows=4,
			// cols=2 gives rows 2-5 and columns 3-4.
			data.add(new CellRange(r0, c0, r0 + rows - 1, c0 + cols - 1));

			CellSyncSender.sendPlainVectors(this, String.valueOf('\u0015'), this.getCellIndices(), data, null, null);

			CompoundEdit editDocument = new CompoundEdit();
			CellRange[] clearArray = new CellRange[data.size()];
			data.toArray(clearArray);
			// Clearing uses the selected cells, while the sync messages use getCellIndices.
			Object abort = (this.tryEachCell(this.getSelectedCells(), clearArray, true, editDocument));
			if (abort != null) return;

			editDocument.finish();
			SheetFormulaUtil.applyToSheet(editDocument, this, "清除单元格内容");
			ClipItemFactory.refreshClip(this.getAppContext());

			CellSyncSender.broadcastIntsVectors(this, String.valueOf('\u0015'), this.getCellIndices(), data, null);

			FormulaWriter.writeContents(this.getAppContext());
		} finally {
			this.setEditEnabled(run);
			AppContext2.setWaiting(false);
		}
	}

	/**
	 * 移除当前活动表格选定区域中的超链接
	 */
	@Override
	public void removeHyperlinks() {
		CompoundEdit editable = new CompoundEdit();
		SheetModel2 cell = this.getActiveSheet();
		Vector data = this.getActiveSheetRows();
		int len = data.size();

		// Every range's removal goes into the one edit, so a single undo restores them all.
		for (int i = 0; i < len; i++) {
			CellRange rect = (CellRange) data.get(i);
			cell.removeHyperlink(rect.getStartRow(), rect.getStartColumn(), rect.getEndRow(), rect.getEndColumn(), editable);
		}
		editable.finish();
		SheetFormulaUtil.applyToSheet(editable, this, "删除超链接");
	}


	/**
	 * 合并当前选定单元格对象中的给定区域
	 *
	 * @param ranges  要合并的区域
	 * @param options 传给合并操作的标志
	 * @return 成功时为 null，否则为检查失败时返回的对象
	 */
	@Override
	public Object mergeSelection(CellRange[] ranges, boolean options) {
		return mergeCells(getSelectedCells(), ranges, options, true);
	}

	/**
	 * 执行合并单元格区域操作
	 *
	 * @param cells  目标单元格数组
	 * @param arrays 要合并的 CellRange 数组
	 * @param merged 传给合并操作的标志
	 * @param mode   传给区域检查的标志
	 * @return Object null 或检查失败时返回的对象
	 */
	@Override
	public Object mergeCells(SheetModel2[] cells, CellRange[] arrays, boolean merged, boolean mode) {
		AppContext2.setWaiting(true);
		boolean run = this.isEnabled();
		Object abort = null;
		this.setEditEnabled(false);

		try {
			// All checks run before an edit exists, so a failed check leaves nothing to undo.
			if ((abort = resolveDoorsChecked(cells, arrays, 41, mode)) != null) return abort;

			for (int i = cells.length - 1; i >= 0; i--) {
				if ((abort = cells[i].getMergeManager(true).validateAutoFit(arrays, false, mode)) != null) return abort;
			}

			// The cached records are cleared only once every check has passed.
			DoorStateCache.clearRecords(this);
			if (this.adapter != null) this.adapter.refresh();

			CompoundEdit edit = new CompoundEdit();
			this.mergeCellRanges(cells, arrays, merged, edit);
			edit.finish();
			SheetFormulaUtil.applyToSheet(edit, this, "合并单元格");

			ClipItemFactory.refreshClip(this.getAppContext());
			FormulaWriter.writeMerge(this.getAppContext(), merged);
		} finally {
			this.setEditEnabled(run);
			AppContext2.setWaiting(false);
		}
		// Success returns null. A failed check returns the check's result from inside the try
		// block.
		return null;
	}

	/**
	 * 通过各单元格对象的合并区域管理器合并给定区域，没有管理器时新建一个
	 *
	 * @param sheets  目标单元格数组
	 * @param regions 要合并的区域
	 * @param flag    传给合并区域管理器的标志
	 * @param edit    撤销/重做对象
	 */
	@Override
	public void mergeCellRanges(SheetModel2[] sheets, CellRange[] regions, boolean flag, CompoundEdit edit) {
		if (sheets == null) return;

		for (int i = sheets.length - 1; i >= 0; i--) {
			// Attachment 2 is taken as the merge region manager. When it is absent, a new manager
			// is built for that cell object.
			MergeRegionManager mrm = (MergeRegionManager) sheets[i].getAttachment(2);
			if (mrm == null) mrm = new MergeRegionManager(sheets[i]);
			mrm.resetMergeRects(regions, flag, edit);
		}
	}
}
