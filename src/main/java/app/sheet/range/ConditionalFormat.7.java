package app.sheet.range;

import sheet.edit.CompoundEdit;
import app.format2.CellStyle2;
import app.layout.RangeStyler;
import formula.eval.CellDrawing;
import emo.ss.formatrule.RangeSelection;
import game.commonkit.CellAttributes3;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.SheetEventAdapter;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ConditionalFormat extends SheetEventAdapter {

	private Vector regionList = new Vector();

	private Vector formatList = new Vector();

	SheetModel2 sheet;

	private int firstIndex = -1;

	private int lastIndex = -1;

	private CellStyle2[][] styleGrid;

	public Vector rules;

	private HashMap cache = new HashMap();

	private void copyShapesFrom(SheetModel2 sm, boolean isMove, CompoundEdit edit) {
		ConditionalFormat be = (ConditionalFormat) sm.getAttached(4);
		Vector v = be != null ? be.getRules() : null;
		if (v == null) {
			return;
		}
		if (edit != null) {
			// snapshot old, will be removed
			if (isMove) {
				edit.add(new RangeEditSnapshot(this, be, false));
				be.setRules(null);
			}
			// snapshot new
			edit.add(new RangeEditSnapshot(this, this, false));
		}
		Vector copy = new Vector();
		AttrTable at1 = sm.getBook().getAttrTable();
		AttrTable at2 = sheet.getBook().getAttrTable();
		for (int i = 0, size = v.size(); i < size; i++) {
			RectRegion rd = (RectRegion) v.get(i);
			// Regions are cloned before their style indexes are rewritten, so the source sheet's
			// rules are left unchanged.
			rd = (RectRegion) rd.clone();
			if (rd != null) {
				ConditionalRule[] cfl = rd.getAttrs().getItems();
				for (int j = 0; j < cfl.length; j++) {
					if (cfl[j] == null) {
						continue;
					}
					int xfIndex = cfl[j].getStyleIndex();
					// Style indexes are only meaningful within one book's AttrTable, so each one
					// is translated from the source book into this book.
					int newIndex = AttrTable.translateIndex(at1, at2, 268435484, xfIndex, 0);
					cfl[j].setStyleIndex(newIndex);
				}
				copy.add(rd);
			}
		}
		setRules(copy);
	}

	private void applyCellColors(CellRange range, SheetModel2 sheet) {
		Vector v = collectCellEntries(range);
		if (v == null) {
			return;
		}
		// The row loop is capped at getWidth() - 1, although that bound comes from the width and
		// not the height.
		int rightside = this.sheet.getWidth() - 1;
		for (RangeSelection rs : (Vector<RangeSelection>) v) {
			ConditionalRule fd = rs.getFormat();
			int xfIndex = fd.getStyleIndex();
			// A rule with a style index of 1 or more has its whole cell style merged into each
			// cell it covers. Otherwise only types 0 and 1 get a computed background color per
			// cell.
			if (xfIndex >= 1) {
				// copy the rule's cell style onto each covered cell
				Vector<CellRange> d = rs.getRanges();
				for (CellRange region : d) {
					CellRange intersect = region.intersect(range);
					if (intersect == null) {
						continue;
					}
					int to = Math.min(rightside, intersect.getEndRow());
					int c1 = intersect.getStartCol(), c2 = intersect.getEndCol();
					for (int row = intersect.getStartRow(); row <= to; row++) {
						for (int col = c1; col <= c2; col++) {
							if (coversCell(row, col, rs.getFormat(), region.getStartRow(), region.getStartCol())) {
								int src = sheet.getStyleIndex(row, col);
								CellStyle2 sd = this.sheet.getBook().getStyleTable().getStyle(xfIndex);
								Color color = CellAttributes3.getColor2(this.sheet.getBook().getAttrTable(), 268435479, sd.colorIndex);
								CellStyle2 up = sheet.getBook().getStyleTable().getStyle(src);
								if (up == null) {
									up = new CellStyle2(sheet.getBook());
								}
								up.copyFrom(sd);
								if (color != null) {
									up.setBackground(sheet.getBook(), color);
								}
								// The merged style is interned through the attribute store, and
								// the cell keeps only the returned index.
								src = ((AttributeStore) sheet.getAttributeStore()).indexOfStyle(up);
								sheet.setCellStyleIndex(row, col, src);
							}
						}
					}
				}
			} else if (fd.getType() == 0 || fd.getType() == 1) {
				Vector<CellRange> rsvector = rs.getRanges();
				for (CellRange rss : rsvector) {
					CellRange intcell = rss.intersect(range);
					if (intcell == null) {
						continue;
					}
					for (int row = intcell.getStartRow(); row <= intcell.getEndRow(); row++) {
						for (int col = intcell.getStartCol(); col <= intcell.getEndCol(); col++) {
							Color c = getConditionColor(row, col, rs);
							if (c != null) {
								CellStyle2 style = new CellStyle2(sheet);
								style.setBackground(sheet.getBook(), c);
								RangeStyler.applyStyle(sheet.getBook(), sheet, row, col, row, col, style, null);
							}
						}
					}
				}
			}
		}
	}

	private Vector collectCellEntries(CellRange range) {
		if (rules == null) {
			return null;
		}
		int size = rules.size();
		if (size == 0) {
			return null;
		}

		// This stays null when nothing matches, so callers check for null rather than for an empty
		// Vector.
		Vector v = null;
		for (int k = 0; k < size; k++) {
			RectRegion region = (RectRegion) rules.elementAt(k);
			// Regions whose relationTo result is 0 or less are skipped as having no part in the
			// range.
			if (region.relationTo(range) <= 0) {
				continue;
			}
			ConditionalRule[] cf = region.getAttrs().getItems();
			if (cf == null) {
				continue;
			}
			int length = cf.length;
			if (length <= 0) {
				continue;
			}
			for (int j = 0; j < length; j++) {
				if (cf[j] == null) {
					continue;
				}
				// Every non-null rule gets its own RangeSelection with a fresh list of the
				// region's rects, so one region with three rules yields three entries.
				Vector ranges = new Vector();
				for (CellRange r : region.getRects()) {
					ranges.add(r);
				}
				// combine ranges of region of conditional format objects
				if (v == null) {
					v = new Vector();
				}
				v.add(new RangeSelection(ranges, cf[j], 0));
			}
		}

		return v;
	}

	@SuppressWarnings("unchecked")
	private void moveShapes(CellRange range, SheetModel2 sm, CellRange dest, CompoundEdit edit) {
		int x1 = dest.getStartRow(), x2 = dest.getStartCol(), xs1 = dest.getRowSpan(), xs2 = dest.getColSpan();
		int y1 = x1 + xs1 - 1, y2 = x2 + xs2 - 1;
		int r1 = range.getStartRow(), r2 = range.getStartCol(), rs1 = range.getRowSpan(), rs2 = range.getColSpan();

		// whole sheet onto whole sheet
		if (xs1 == 1048576 && xs2 == 16384 && xs1 == rs1 && xs2 == rs2) {
			copyShapesFrom(sm, true, edit);
			return;
		}

		ConditionalFormat be = (ConditionalFormat) sm.getAttached(4);
		Vector srcRules = be != null ? be.getRules() : null;
		if (srcRules == null) {
			return;
		}

		int size = srcRules.size();
		if (size == 0) {
			return;
		}

		Vector addRules = new Vector();

		// snapshot old, will be removed
		if (edit != null) {
			if (sm != sheet) {
				edit.add(new RangeEditSnapshot(this, be));
			}
			// snapshot new
			edit.add(new RangeEditSnapshot(this, this));
		}

		boolean sameBook = sm.getBook() == sheet.getBook();
		AttrTable at1 = null;
		AttrTable at2 = null;
		if (!sameBook) {
			at1 = sm.getBook().getAttrTable();
			at2 = sheet.getBook().getAttrTable();
		}

		Vector v2 = getRulesInRange(x1, x2, y1, y2);
		// When no rule lies inside the destination, the loop walks every source rule instead. Both
		// lists are read from the end, so the order in addRules is reversed.
		size = v2 != null ? v2.size() : size;
		while (size-- > 0) {
			RectRegion region = (RectRegion) (v2 != null ? v2.get(size) : srcRules.get(size));
			region = (RectRegion) region.clone();
			CellRange[] srcRange = region.getRects();
			Vector vv2 = new Vector();
			RectRegion rdd = new RectRegion(null, region.getAttrs());
			for (CellRange cr : srcRange) {
				int src_x1 = cr.getStartRow();
				int src_x2 = cr.getStartCol();
				int src_y1 = cr.getEndRow();
				int src_y2 = cr.getEndCol();
				// dest is range1 here, so case 1 clips a source rectangle to the destination and
				// case 2 keeps it whole. Rectangles that miss the destination (case 0) are
				// dropped.
				switch (compareRanges(dest, cr)) {
				case 1:
					// keep only the part inside the destination
					int rx1 = Math.max(src_x1, x1);
					int rx2 = Math.max(src_x2, x2);
					int ry1 = Math.min(src_y1, y1);
					int ry2 = Math.min(src_y2, y2);
					vv2.add(new CellRange(rx1, rx2, ry1, ry2));
					break;
				case 2:
					vv2.add(cr);
				}
			}
			if (!vv2.isEmpty()) {
				CellRange[] crl = new CellRange[vv2.size()];
				vv2.toArray(crl);
				// set range
				rdd.setRects(crl);
			}

			if (sameBook) {
				// rdd starts with no rects, and setRects runs only when vv2 is non-empty. This
				// guard is therefore never true, and in the same book the clipped rdd is always
				// kept.
				if (rdd.getRects() == null && !vv2.isEmpty()) {
					addRules.add(region);
				} else {
					addRules.add(rdd);
				}

			} else {
				region.convertStyles(sm.getBook(), sheet.getBook(), sm.getSheetIndex(), sheet.getSheetIndex());
				ConditionalRule[] cf = region.getAttrs().getItems();
				int j = cf.length;
				while (j-- > 0) {
					cf[j].translateStyles(at1, at2);
				}
				addRules.add(region);
			}
		}

		boolean flag = false;

		// remove the rules from the source area
		be.subtractArea(x1, x2, xs1, xs2);

		if (!flag) {
			subtractArea(r1, r2, rs1, rs2);
			adjustReferences(range, sm, dest);

			// dx and dy are the source start minus the destination start. Example: moving from row
			// 10 to row 4 gives dx = 6 for every moved rectangle and reference.
			int dx = r1 - x1, dy = r2 - x2;

			if (rules == null) {
				rules = new Vector();
			}
			int count = addRules.size();
			while (count-- > 0) {
				RectRegion rx = (RectRegion) addRules.get(count);

				// References inside the rule's formulas are shifted by the same offset as the
				// rectangles below, so a rule keeps pointing at cells relative to its own area.
				offsetEntries(rx.getAttrs(), dx, dy, dest);

				CellRange[] crl = (CellRange[]) rx.getRects();
				// A region whose rects stayed null, because nothing of it met the destination, is
				// dropped here and never added to rules.
				if (crl != null) {
					for (int j = 0; j < crl.length; j++) {
						CellRange cr = crl[j];
						cr.setTop(cr.getTop() + dx);
						cr.setLeft(cr.getLeft() + dy);
						cr.setBottom(cr.getBottom() + dx);
						cr.setRight(cr.getRight() + dy);
					}
					rules.add(rx);
				}
			}
		}
	}

	private boolean containsArea(int x1, int y1, int x2, int y2, CellRange[] cpl) {
		for (int i = 0; i < cpl.length; i++) {
			if (cpl[i].getTop() <= x1 && cpl[i].getLeft() <= y1 && cpl[i].getBottom() >= x2 && cpl[i].getRight() >= y2) {
				return true;
			}
		}
		return false;
	}

	private boolean isSingleContained(Vector v1, Vector v2) {
		if (v1.size() == 1 && v2.size() == 1) {
			RectRegion rd1 = (RectRegion) v1.elementAt(0);
			CellRange[] srcRange1 = rd1.getRects();

			RectRegion rd2 = (RectRegion) v2.elementAt(0);
			CellRange[] srcRange2 = rd2.getRects();
			if (srcRange1.length == 1 && srcRange2.length == 1) {
				// src_range2 contain src_range1
				int x1 = srcRange2[0].getTop();
				int y1 = srcRange2[0].getLeft();
				int x2 = srcRange2[0].getBottom();
				int y2 = srcRange2[0].getRight();
				for (int i = 0; i < srcRange1.length; i++) {
					if (srcRange1[i].getTop() >= x1 && srcRange1[i].getLeft() >= y1 && srcRange1[i].getBottom() <= x2 && srcRange1[i].getRight() <= y2) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// 0: no overlap, 1: partial overlap, 2: range2 lies inside range1
	private int compareRanges(CellRange range1, CellRange range2) {
		int x1 = range1.getStartRow(), y1 = range1.getStartCol(), x2 = range1.getEndRow(), y2 = range1.getEndCol();
		int src_x1 = range2.getStartRow(), src_y1 = range2.getStartCol(), src_x2 = range2.getEndRow(), src_y2 = range2.getEndCol();
		if (!(x1 > src_x2 || x2 < src_x1 || y1 > src_y2 || y2 < src_y1)) {
			if (x1 > src_x1 || x2 < src_x2 || y1 > src_y1 || y2 < src_y2) {
				return 1;
			}
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Shifts every formula reference held by the rules: value1, value2, the color scale reference
	 * for type 1, and references 2 to 4 for type 3. The same attrs object is changed in place and
	 * returned, or null when it has no items.
	 */
	private CellAttrs offsetEntries(CellAttrs attrs, int xdiff, int ydiff, CellRange range) {
		ConditionalRule[] fdl = attrs.getItems();
		if (fdl == null) {
			return null;
		}

		int length = fdl.length;
		for (int i = 0; i < length; i++) {
			Object value1 = fdl[i].getValue1();
			if (value1 != null && value1 instanceof SheetStorage) {
				value1 = CellDrawing.shiftBy((SheetStorage) value1, xdiff, ydiff, range);
				fdl[i].setValue1(value1);
			}
			Object value2 = fdl[i].getValue2();
			if (value2 != null && value2 instanceof SheetStorage) {
				value2 = CellDrawing.shiftBy((SheetStorage) value2, xdiff, ydiff, range);
				fdl[i].setValue2(value2);
			}
			int type = fdl[i].getType();
			if (type == 1) {
				ColorScaleFormat fd = (ColorScaleFormat) fdl[i];
				Object obj = fd.getRef();
				if (obj != null && obj instanceof SheetStorage) {
					obj = CellDrawing.shiftBy((SheetStorage) obj, xdiff, ydiff, range);
					fd.setRef(obj);
				}
			} else if (type == 3) {
				DoorCondition rd = (DoorCondition) fdl[i];
				Object obj = rd.getRef(2);
				if (obj != null && obj instanceof SheetStorage) {
					obj = CellDrawing.shiftBy((SheetStorage) obj, xdiff, ydiff, range);
					rd.setRef(2, obj);
				}
				obj = rd.getRef(3);
				if (obj != null && obj instanceof SheetStorage) {
					obj = CellDrawing.shiftBy((SheetStorage) obj, xdiff, ydiff, range);
					rd.setRef(3, obj);
				}
				obj = rd.getRef(4);
				if (obj != null && obj instanceof SheetStorage) {
					obj = CellDrawing.shiftBy((SheetStorage) obj, xdiff, ydiff, range);
					rd.setRef(4, obj);
				}
			}
		}

		attrs.setItems(fdl);
		return attrs;
	}

	public void subtractArea(int x1, int x2, int range1, int range2) {
		if (this.rules == null) {
			return;
		}
		int size = rules.size();
		if (size == 0) {
			return;
		}
		// The loop runs from the end because cutShape removes and appends regions. The new pieces
		// go past index i and are not visited again.
		for (int i = size - 1; i >= 0; i--) {
			RectRegion region = (RectRegion) rules.elementAt(i);

			cutShape(this.rules, region, this.sheet, x1, x2, range1, range2);
		}
	}

	public Vector splitAroundCell(RectRegion rd, ConditionalRule rule, int xx1, int yy1, int xx2, int yy2) {
		// remove the rule from rd
		ConditionalRule[] cr = rd.getAttrs().getItems();
		boolean remove = false;
		Vector rvt = new Vector();
		for (int k = 0; k < cr.length; k++) {
			if (cr[k].equals(rule)) {
				// find one and delete it
				remove = true;
			} else {
				rvt.add(cr[k]);
			}
		}

		// When rd does not hold the rule, the rule list comes back unchanged.
		if (!remove) {
			return rules;
		}
		// split the RectRegion that included the rule would be deleted
		CellRange[] crl = rd.getRects();
		for (int i = 0; i < crl.length; i++) {
			CellRange crange = crl[i];
			int top = crange.getTop();
			int left = crange.getLeft();
			int rowSpan = crange.getRowSpan();
			int colSpan = crange.getColSpan();
			// java.awt.Rectangle takes x, y, width, height, so columns go to x and rows go to y
			// throughout this class.
			Rectangle re = new Rectangle(left, top, colSpan, rowSpan);
			// re2 uses yy2 and xx2 as width and height as given.
			Rectangle re2 = new Rectangle(yy1, xx1, yy2, xx2);
			// computeDifference returns an empty array both when the cut covers re and when the
			// two do not meet. That is why contains() is checked next.
			Rectangle[] diff = SwingUtilities.computeDifference(re, re2);
			if (diff.length == 0) {
				if (re2.contains(re)) { // totally contained
					// set everything else as one new RectRegion
					int rvtSize = rvt.size();
					if (rvtSize > 0) {
						rvt = (Vector) SheetUtils.copyVector(rvt);

						ConditionalRule[] fd = new ConditionalRule[rvt.size()];
						for (int j = 0; j < rvtSize; j++) {
							fd[j] = (ConditionalRule) rvt.get(j);
						}
						CellAttrs ca = new CellAttrs(fd);
						rules.add(new RectRegion(top, left, rowSpan, colSpan, ca));
					}

					rd.dispose(sheet);
					rules.removeElement(rd);
				} // end if the crange is totally contained
			} else {// not totally contained
				int rvtSize = rvt.size();
				if (rvtSize > 0) {
					rvt = (Vector) SheetUtils.copyVector(rvt);

					ConditionalRule[] fd = new ConditionalRule[rvt.size()];
					for (int j = 0; j < rvtSize; j++) {
						fd[j] = (ConditionalRule) rvt.get(j);
					}
					CellAttrs ca = new CellAttrs(fd);
					rules.add(new RectRegion(top, left, rowSpan, colSpan, ca));
				}

				rd.dispose(sheet);
				rules.removeElement(rd);
			}
		}
		return rules;
	}

	private void cutShape(Vector rulesv, RectRegion region, SheetModel2 sheet2, int x1, int y1, int range1, int range2) {

		CellRange[] srcRange = region.getRects();
		int length = srcRange.length;
		boolean cut = false;
		Vector<CellRange> v = new Vector();
		for (int i = 0; i < length; i++) {
			CellRange range = srcRange[i];
			int x2 = range.getTop(), y2 = range.getLeft();

			int range3 = range.getRowSpan(), range4 = range.getColSpan();
			// This compares this range's row span with the cut's column span. When both match the
			// full grid size, the rectangle is left as it is.
			if (range3 - 1 == 1048575 && range2 - 1 == 16383) {
				continue;
			}
			Rectangle ra = new Rectangle(y2, x2, range4, range3);
			Rectangle ra2 = new Rectangle(y1, x1, range2, range1);
			Rectangle[] difference = SwingUtilities.computeDifference(ra, ra2);
			int s = difference.length;
			// For a partial cut, the region is replaced by one new region for each leftover
			// rectangle. Each gets its own clone of the attrs, shifted by that piece's offset from
			// the original corner.
			if (s != 0) {
				// part of the range lies outside the cut area
				rulesv.remove(region);
				cut = true;
				for (int j = 0; j < s; j++) {
					Rectangle rt = difference[j];

					CellAttrs attrs = (CellAttrs) region.getAttrs().clone();
					// shift by rt.y - x2, rt.x - y2
					attrs = offsetEntries(attrs, rt.y - x2, rt.x - y2, range);
					rulesv.add(new RectRegion(rt.y, rt.x, rt.height, rt.width, attrs));
				}
			} else {
				if (ra2.contains(ra)) {
					rulesv.remove(region);
					cut = true;// totally contained
				} else {
					v.add(range);
				}
			}
		}
		// Rectangles the cut did not touch are split out into single-rect regions, and only then
		// is the original region disposed.
		if (cut) {
			int size = v.size();
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					CellAttrs ca = (CellAttrs) region.getAttrs().clone();
					CellRange range = v.elementAt(i);
					rulesv.add(new RectRegion(range.getTop(), range.getLeft(), range.getRowSpan(), range.getColSpan(), ca));
				}
			}

			region.dispose(sheet2);
		}
	}

	private void intersectShapes(Vector rulesv, CellRange range, CellRange hrange, CompoundEdit edit) {

		int x1 = hrange.getStartRow(), y1 = hrange.getStartCol(), range1 = hrange.getRowSpan(), range2 = hrange.getColSpan();
		int bottom1 = hrange.getBottom(), right1 = hrange.getRight();
		int top = range.getStartRow(), left = range.getStartCol(), bottom = range.getBottom(), right = range.getRight();
		int xx1 = x1 > top ? x1 : top;
		int yy1 = y1 > left ? y1 : left;
		int xx2 = bottom1 < bottom ? bottom1 : bottom;
		int yy2 = right1 < right ? right1 : right;
		CellRange ranges = new CellRange(xx1, yy1, xx2, yy2);
		Rectangle ra2 = new Rectangle(y1, x1, range2, range1);
		Vector notMerge = new Vector();
		for (int i = 0; i < rulesv.size(); i++) {
			RectRegion rd = (RectRegion) rulesv.get(i);

			CellRange[] srcRange = rd.getRects();
			Vector v = new Vector();
			int length = srcRange.length;
			for (int j = 0; j < length; j++) {
				CellRange rt = new CellRange();
				// incline and incline1 are how far the bottom and right edges of range extend past
				// hrange. Example: bottoms at 20 and 15 give an incline of 5.
				int incline = bottom - bottom1;
				int incline1 = right - right1;
				CellRange cell = srcRange[j];
				new CellRange();
				int src_x1 = cell.getTop();
				int src_y1 = cell.getLeft();
				int src_x2 = cell.getBottom();
				int src_y2 = cell.getRight();
				Rectangle ra1 = new Rectangle(src_y1, src_x1, (src_y2 - src_y1) + 1, (src_x2 - src_x1) + 1);
				Rectangle difference_split[] = SwingUtilities.computeDifference(ra2, ra1);

				CellRange src_range = null;
				if (ra2.equals(ra1)) {
					rt = cell;
				} else if (ra2.contains(ra1)) {
					rt = cell;
				} else if (ra1.contains(ra2)) {
					src_range = cell;
					rt = hrange;
				} else if (difference_split.length != 0) {
					// intersection of the cell range with hrange
					int minRow = src_x1 > x1 ? src_x1 : x1;
					int minCol = src_y1 > y1 ? src_y1 : y1;
					int maxRow = src_x2 < bottom1 ? src_x2 : bottom1;
					int maxCol = src_y2 < right1 ? src_y2 : right1;
					rt = new CellRange(minRow, minCol, maxRow, maxCol);
				}

				// the intersected part moved by the offset between the two ranges
				CellRange cr = new CellRange(rt.getTop(), rt.getLeft() + incline1, rt.getBottom() + incline, rt.getRight() + incline1);
				Rectangle rect = new Rectangle(yy1, xx1, ranges.getColSpan(), ranges.getRowSpan());
				Rectangle ran[] = SwingUtilities.computeDifference(new Rectangle(rt.getLeft(), rt.getTop(), rt.getColSpan(), rt.getRowSpan()), rect);
				if (ranges.contains(rt)) {
					rt = null;
				}

				// Only rectangles that meet range are rebuilt. The others are kept as they are.
				if (src_x1 <= bottom && src_y1 <= right && src_x2 >= top && src_y2 >= left) { // has related
					for (int k = 0; k < ran.length; k++) {
						Rectangle r = ran[k];
						if (rt.contains(new CellRange(r.y, r.x, (r.y + r.height) - 1, (r.x + r.width) - 1)) && !rt.overlaps(hrange)) {
							rt.setBounds(r.y, r.x, (r.y + r.height) - 1, (r.x + r.width) - 1);
						}
					}
					if (src_range != null) {
						v.add(src_range);
					}
					if (rt != null) {
						v.add(rt);
					}
					v.add(cr);
					rd.removeCell(rd, cell);
				} else {
					v.add(cell);
				}
			}
			CellRange[] crl = new CellRange[v.size()];
			v.toArray(crl);
			rd.setRects(crl);
			notMerge.add(rd);
		}

		// Merging happens only after every region has been rebuilt, so redundant rects added above
		// get folded together.
		for (int i = 0; i < notMerge.size(); i++) {
			RectRegion obj = ((RectRegion) notMerge.get(i));
			mergeRedundant(obj);
		}
	}

	public void mergeRedundant(RectRegion rd) {

		// merge redundant ranges of the region
		if (rd == null) {
			return;
		}

		CellRange[] srcRange = rd.getRects();
		int length = srcRange.length;
		if (length == 0) {
			return;
		}

		else if (length == 1) {
			return;
		}

		for (int i = 0; i < length; i++) {
			// removeCell shrinks the array and the recursive call has already merged the rest, so
			// the loops stop once the length changes.
			if (rd.getRects().length != length) {
				break;
			}
			for (int j = i + 1; j < length; j++) {
				if (rd.getRects().length == 1) {
					break;
				}

				CellRange src_range = srcRange[i], src_range2 = srcRange[j];
				int a = src_range.getTop();
				int b = src_range.getLeft();
				int c = src_range.getBottom(), d = src_range.getRight();
				int range1 = src_range.getRowSpan(), rangeC = src_range.getColSpan();
				int f = src_range2.getTop();
				int g = src_range2.getLeft();
				int h = src_range2.getBottom(), k = src_range2.getRight();
				int range2 = src_range2.getRowSpan(), rangeR = src_range2.getColSpan();
				// Rects with any negative bound are left unmerged.
				if (a < 0 || b < 0 || c < 0 || d < 0 || f < 0 || g < 0 || h < 0 || k < 0) {
					continue;
				}
				if (src_range.contains(src_range2)) {
					rd.removeCell(rd, src_range2);
					mergeRedundant(rd);
					break;
				} else if (src_range2.contains(src_range)) {
					rd.removeCell(rd, src_range);
					mergeRedundant(rd);
					break;
				} else if (b == g && rangeC == rangeR) {
					// Rects with the same columns whose row spans touch or overlap become one.
					// Example: rows 2 to 5 and rows 5 to 9 become rows 2 to 9.
					if (a == h || c == f || (a < f && c > f) || (f < a && h > a)) { // a row by row intersect part
						int x2 = a < f ? a : f;
						int y2 = c > h ? c : h;
						src_range.setTop(x2);
						src_range.setBottom(y2);
						rd.removeCell(rd, src_range2);
						mergeRedundant(rd);
						break;
					}
				} else if (a == f && range1 == range2) { // column by column intersect part
					if (b == k || d == g || (b < g && d > g) || (g < b && k > b)) {
						int y2 = b < g ? b : g;
						int range4 = d > k ? d : k;
						src_range.setLeft(y2);
						src_range.setRight(range4);
						rd.removeCell(rd, src_range2);
						mergeRedundant(rd);
						break;
					}
				}
			}
		}

	}

}
