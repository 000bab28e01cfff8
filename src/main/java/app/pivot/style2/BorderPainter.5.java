package app.pivot.style2;
import emo.interfaces.spreadsheet.SheetModel2;
import app.format.CellStyle;
import app.pivot.FormulaEvaluator;
import app.sheet.filter2.FilterColumn;
import app.format2.CellStyle2;
import app.tablestyle.StyleManager;
import emo.doors.CellRange;
import sheet.edit.CompoundEdit;
import java.util.Arrays;
import java.util.Vector;

/**
 * Paints pivot borders by sending shape requests to dispatchShape. The style types map to fixed
 * shape codes, and all requests record into the same CompoundEdit.
 */
public class BorderPainter {

	/**
	 * This is filled from the first book that needs a table style and then kept for every later
	 * call, whatever model is passed in.
	 */
	private static StyleManager cache = null;
	
	public static void drawBorders(FormulaEvaluator holder,
			SheetModel2 model, CellStyle2 style, CellRange r,
			CompoundEdit compoundEdit) {
		// Mapped types 0 to 3 each send a single whole-table shape and stop there. Every other
		// value runs the per-region passes below.
		int type = holder.mapFlag(model.getBook().getMode());
		int start = 0;
		FilterColumn info = holder.getFilterColumn();
		CellRange pageRect = holder.getPageRect();
		
		int styleIndex = -1;
		if (style != null) {
			// 只设置了部分边框时不处理
			if ((style.leftBorder || style.rightBorder || style.topBorder || style.bottomBorder
					|| style.diagonalDown || style.diagonalUp) &&
					(!style.leftBorder || !style.topBorder || !style.bottomBorder
							|| !style.rightBorder)) {
				return;
			}
			styleIndex = model.getBook().getStylePool()
					.indexOf(style);
		}
		// Table-derived styles take their index from the table style manager by name. This
		// replaces the pool index found above.
		if (style != null && style.fromTableStyle) {
			if (cache == null) {
				cache = (StyleManager) model.getBook().getManager(1);
			}
			
			styleIndex = cache.getStyleIndex(cache
					.getStyleName(style.styleId));
		}
		
		CellRange filterRect = holder.getBorderRect();
		
		if (type == 0 || type == 3) {
			// Slots 0 and 1 are -1 and 0 by default, slot 2 stays null unless offsets are passed,
			// and slots 3 to 5 are boolean flags.
			Object[] objs = new Object[6];
			objs[0] = Integer.valueOf(-1);
			objs[1] = Integer.valueOf(0);
			objs[3] = false;
			objs[4] = false;
			objs[5] = false;
			dispatchShape(holder, 0, start + 1, styleIndex, objs, null, null, compoundEdit, style);
		} else if(type == 1) {
			Object[] objs = new Object[6];
			objs[0] = Integer.valueOf(-1);
			objs[1] = Integer.valueOf(0);
			objs[3] = false;
			objs[4] = false;
			objs[5] = false;
			dispatchShape(holder, 1, start + 1, styleIndex, objs, null, null, compoundEdit, style);
		} else if(type == 2) {
			Object[] objs = new Object[6];
			objs[0] = Integer.valueOf(-1);
			objs[1] = Integer.valueOf(0);
			objs[3] = true;
			objs[4] = false;
			objs[5] = false;
			dispatchShape(holder, 2, start + 1, styleIndex, objs, null, null, compoundEdit, style);
		} else {
			if (filterRect != null && r.containsRange(filterRect)) {
				Object[] objs = new Object[6];
				objs[0] = Integer.valueOf(-1);
				objs[1] = Integer.valueOf(0);
				objs[3] = false;
				objs[4] = false;
				objs[5] = false;
				dispatchShape(holder, 12, start + 5, styleIndex, objs, null, null, compoundEdit, style);
			}
			
			if((info.isHidden() || (!info.getRowFields().isEmpty() && !info.getColumnFields().isEmpty()) || !info.getDataFields().isEmpty()) && !info.isHidden()) {
				CellRange cellRect = holder.getTotalBounds();// 总外框
				Object[] objs;
				if(r.containsRange(cellRect)) {
					objs = new Object[6];
					objs[0] = Integer.valueOf(-1);
					objs[1] = Integer.valueOf(0);
					objs[3] = false;
					objs[4] = true;
					objs[5] = false;
					dispatchShape(holder, 1, start, styleIndex, objs, null, null, compoundEdit, style);
				} else if(r.intersects(cellRect)) {//区域与总外框相交
					if(r.containsRange(cellRect)) {
						return;
					}

					CellRange sh = holder.getClipRect();
					// This clamps r to the clip rect edge by edge, but only where r reaches past
					// it. The reassigned r is also what every later pass in this method tests
					// against.
					int yb = sh != null && r.getStartRow() < sh.getStartRow() ? sh.getStartRow() : r.getStartRow();
					int yb1 = sh != null && r.getStartColumn() < sh.getStartColumn() ? sh.getStartColumn() : r.getStartColumn();
					int yb2 = sh != null && r.getEndRow() > sh.getEndRow() ? sh.getEndRow() : r.getEndRow();
					int yb3 = sh != null && r.getEndColumn() > sh.getEndColumn() ? sh.getEndColumn() : r.getEndColumn();
					r = new CellRange(yb, yb1, yb2, yb3);
					
					int rmin = cellRect.getStartRow();
					int cmin = cellRect.getStartColumn();
					int rmax = cellRect.getEndRow();
					int cmax = cellRect.getEndColumn();
					
					boolean drawleftbottom = false;
					
					if (info.hasRightTotals() && yb <= rmin && yb2 >= rmax && yb1 <= cmax && yb3 >= cmax) {
						Object[] img = new Object[10];
						img[0] = Integer.valueOf(-1);
						img[1] = Integer.valueOf(0);
						img[3] = false;
						img[4] = true;
						img[5] = false;
						img[6] = Integer.valueOf(0);
						img[7] = Boolean.valueOf(false);
						img[8] = Boolean.valueOf(true); img[9] = Boolean.valueOf(true);
						dispatchShape(holder, 10, 0, styleIndex, img, null, null, compoundEdit, style);
						drawleftbottom = true;
					}
					
					boolean drawright = false;
					
					if (info.hasRightTotals() && yb <= rmax && yb2 >= rmax && yb1 <= cmin && yb3 >= cmax) {
						Object[] img = new Object[10];
						img[0] = Integer.valueOf(-1);
						img[1] = Integer.valueOf(0);
						img[3] = false;
						img[4] = true;
						img[5] = false;
						img[6] = Integer.valueOf(0);
						img[7] = Boolean.valueOf(true);
						img[8] = Boolean.valueOf(false); img[9] = Boolean.valueOf(true);
						dispatchShape(holder, 10, 0, styleIndex, img, null, null, compoundEdit, style);
						drawright = true;
					}
					
					// yb..yb3 are narrowed again to the total bounds. r itself keeps only the
					// clip-rect clamp.
					yb = yb > rmin ? yb : rmin;
					yb1 = yb1 > cmin ? yb1 : cmin;
					yb2 = yb2 < rmax ? yb2 : rmax;
					yb3 = yb3 < cmax ? yb3 : cmax;
					// gap is the data field count, with a floor of 1. For example, with 3 data
					// fields and rmax 20, the bottom-total test below needs yb2 >= 18.
					int gap = info.getDataFields().size();
					if(gap < 2) {
						gap = 1;
					}
					
					boolean drawright_ = yb2 == rmax && info.hasBottomTotals() && !info.getRowFields().isEmpty();
					boolean drawbottom = yb3 == cmax && info.hasRightTotals() && !info.getColumnFields().isEmpty();
					
					if(info.dataOnRows()) {
						if(!info.hasBottomTotals() || !(yb2 >= rmax - gap + 1)) {
							drawright_ = false;
						} else {
							drawright_ = true;
						}
					}
					
					if(info.dataOnColumns()) {
						if(!info.hasRightTotals() || !(yb3 >= cmax - gap + 1)) {
							drawbottom = false;
						} else {
							drawbottom = true;
						}
					}
					
					// With several data fields laid out on columns under exactly one column field,
					// both total edges are suppressed.
					if(info.getDataFields().size() > 1 && info.getColumnFields().size() == 1 && info.dataOnColumns()) {
						drawright_ = false;
						drawbottom = false;
					}
					
					if((drawbottom && (!drawright_ || drawright_ && yb < yb2)) && !drawleftbottom || info.getColumnFields().size() == 0) {
						applyBorders(holder, true, false, false, r, cellRect, styleIndex, compoundEdit, style);
					}
					
					if(drawright_ && (!drawbottom || drawbottom && yb1 < yb3) && !drawright) {
						applyBorders(holder, false, true, false, r, cellRect, styleIndex, compoundEdit, style);
					}
					
					if(drawbottom && drawright_ && !drawleftbottom && !drawright) {
						applyBorders(holder, false, false, true, r, cellRect, styleIndex, compoundEdit, style);
					}
					
					if((!drawbottom && !drawright_) || info.getDataFields().size() < 2) {
						applyBorders(holder, false, false, false, r, cellRect, styleIndex, compoundEdit, style);
					}
				}
			}
			
			// The leading range is drawn whole when r covers it. Otherwise the request gets row
			// offsets for the overlap.
			CellRange tf = findLeadingRange(holder);
			if(tf != null) {
				if(r.containsRange(tf)) {
					Object[] objs = new Object[6];
					objs[0] = Integer.valueOf(-1);
					objs[1] = Integer.valueOf(0);
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 3, start + 2, styleIndex, objs, null, null, compoundEdit, style);
				} else if(r.intersects(tf)) {
					// When r holds the page rect's top-left cell under a single column field, the
					// whole leading range is drawn instead of a slice.
					if(r.contains(pageRect.getStartRow(), pageRect.getStartColumn()) && info.getColumnFields().size() == 1) {
						Object[] objs = new Object[6];
						objs[0] = Integer.valueOf(-1);
						objs[1] = Integer.valueOf(0);
						objs[3] = true;
						objs[4] = false;
						objs[5] = false;
						dispatchShape(holder, 3, start + 2, styleIndex, objs, null, null, compoundEdit, style);
					} else {
						// xb1..xb2 is the row overlap of r and tf. For tf rows 5..10 and r rows
						// 7..12, params is {0, 4, 3}: a count of 4 rows starting at the 1-based
						// offset 3.
						int xb1 = r.getStartRow() > tf.getStartRow() ? r.getStartRow() : tf.getStartRow();
						int xb2 = r.getEndRow() < tf.getEndRow() ? r.getEndRow() : tf.getEndRow();
						int[] params = new int[] {0, xb2 - xb1 + 1, xb1 - tf.getStartRow() + 1};
						Object[] objs = new Object[6];
						objs[0] = Integer.valueOf(-1);
						objs[1] = Integer.valueOf(0);
						objs[2] = params;
						objs[3] = true;
						objs[4] = false;
						objs[5] = false;
						dispatchShape(holder, 3, start + 2, styleIndex, objs, null, null, compoundEdit, style);
					}
				}
			}
			
			// Each match is Object[]{range, value for slot 0, value for slot 1}. It is drawn only
			// when r holds the range's top-left cell.
			Vector rows = holder.collectMatches(true);
			for (int i = 0; i < rows.size(); i++) {
				Object[] param = (Object[]) rows.get(i);
				CellRange mr = (CellRange) param[0];
				boolean draw = r.contains(mr.getStartRow(), mr.getStartColumn());
				if(draw) {
					Object[] objs = new Object[6];
					objs[0] = param[1];
					objs[1] = param[2];
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 4, start + 3, styleIndex, objs, null, null, compoundEdit, style);
				}
			}
			
			Vector columns = holder.collectMatches(false);
			for (int i = 0; i < columns.size(); i++) {
				Object[] param = (Object[]) columns.get(i);
				CellRange mr = (CellRange) param[0];
				boolean draw = r.contains(mr.getStartRow(), mr.getStartColumn());
				if(draw) {
					Object[] objs = new Object[6];
					objs[0] = param[1];
					objs[1] = param[2];
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 5, start + 3, styleIndex, objs, null, null, compoundEdit, style);
				}
			}
			
			Vector splitRects = holder.getSplitRects();
			if(splitRects != null) {
				CellRange t = holder.getSummaryBounds();
				for (int l = 0; l < splitRects.size(); l++) {
					CellRange splitRect = (CellRange) splitRects.get(l);
					int bx1 = splitRect.getStartRow();
					int by1 = splitRect.getStartColumn();
					int bx2 = splitRect.getEndRow();
					int by2 = splitRect.getEndColumn();
					// When r equals the only split rect, one shape is sent and the method returns.
					// The trailing range and band passes then never run.
					if(r.isSameRange(splitRect) && splitRects.size() == 1) {
						Object[] objs = new Object[6];
						objs[0] = Integer.valueOf(-1);
						objs[1] = Integer.valueOf(0);
						objs[3] = false;
						objs[4] = false;
						objs[5] = false;
						dispatchShape(holder, 11, start + 6, styleIndex, objs, null, null, compoundEdit, style);
						return;
					}
					int[][] loc = holder.getSplitLocations();
					// A split rect that r enters but does not leave gets its split location passed
					// along in a Vector.
					if(r.contains(bx1, by1) && !r.contains(bx2, by2)) {
						Vector vector = new Vector();
						vector.add(Integer.valueOf(loc[l][0]));
						Object[] objs = new Object[6];
						objs[0] = Integer.valueOf(-1);
						objs[1] = Integer.valueOf(0);
						objs[3] = true;
						objs[4] = false;
						objs[5] = false;
						// This is the case where r is a single cell on the summary bounds'
						// top-left. That cell gets the start + 2 variant rather than start + 3.
						if(r.getStartRow() == t.getStartRow() && r.getStartRow() == r.getEndRow() && r.getStartColumn() == t.getStartColumn() && r.getEndColumn() == r.getStartColumn()) {
							dispatchShape(holder, 11, start + 2, styleIndex, objs, null, vector, compoundEdit, style);
						} else {
							dispatchShape(holder, 11, start + 3, styleIndex, objs, null, vector, compoundEdit, style);
						}
					}
					// A split rect that r only leaves gets its location as slot 0 instead.
					if(!r.contains(bx1, by1) && r.contains(bx2, by2)) {
						Object[] objs = new Object[6];
						objs[0] = Integer.valueOf(loc[l][0]);
						objs[1] = Integer.valueOf(0);
						objs[3] = true;
						objs[4] = false;
						objs[5] = false;
						dispatchShape(holder, 11, start + 3, styleIndex, objs, null, null, compoundEdit, style);
					}
				}
			}
			
			tf = findTrailingRange(holder);
			if(tf != null) {
				if(r.containsRange(tf)) {
					Object[] objs = new Object[6];
					objs[0] = Integer.valueOf(-1);
					objs[1] = Integer.valueOf(0);
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 6, start + 4, styleIndex, objs, null, null, compoundEdit, style);
				} else if(r.intersects(tf)) {
					int yb1 = r.getStartColumn() > tf.getStartColumn() ? r.getStartColumn() : tf.getStartColumn();
					int yb2 = r.getEndColumn() < tf.getEndColumn() ? r.getEndColumn() : tf.getEndColumn();
					// This is the column overlap of r and tf. For tf columns 2..8 and r columns
					// 4..6, params is {2, 3, 1}. Unlike the leading range, the offset here is
					// 0-based.
					int params[] = new int[] {yb1 - tf.getStartColumn(), yb2 - yb1 + 1, 1};
					Object[] objs = new Object[6];
					objs[0] = Integer.valueOf(-1);
					objs[1] = Integer.valueOf(0);
					objs[2] = params;
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 6, start + 4, styleIndex, objs, null, null, compoundEdit, style);
				}
			}
			
			// Band offsets are forwarded in slot 2 only when the style has row or column bands.
			boolean useInt = style != null && (style.hasRowBands() || style.hasColumnBands());
			Vector vector = collectBorderCells(holder, true);
			boolean draw = true;
			boolean warp = false;
			Vector locates = new Vector();
			// The first pass sets draw when every border cell's top-left lies in r, and warp when
			// at least one does. locates gathers the int[] locations of the contained cells.
			for (int i = 0; i < vector.size(); i++) {
				Object[] temp = (Object[]) vector.get(i);
				CellRange rt = (CellRange) temp[0];
				boolean contains = r.contains(rt.getStartRow(), rt.getStartColumn());
				if(!contains) {
					draw = false;
				} else {
					if(temp[3] instanceof int[]) {
						locates.add(temp[3]);
					}
					warp = true;
				}
			}
			for (int i = 0; i < vector.size(); i++) {
				Object[] temp = (Object[]) vector.get(i);
				CellRange rt = (CellRange) temp[0];
				// When data is on rows and some cells matched, each styled cell is drawn once per
				// equal entry in locates. Its style attributes and its temp[5] vector are passed
				// along with it.
				if(info.dataOnRows() && warp && temp[4] != null && !locates.isEmpty()) {
					for (int j = locates.size() - 1; j >= 0; j--) {
						if(Arrays.equals((int[]) locates.get(j), (int[]) temp[3])) {
							Vector styles = new Vector();
							CellStyle tStyle = (CellStyle) temp[4];
							styles.add(tStyle.getAttributes());
							Object[] objs = new Object[6];
							objs[0] = temp[1];
							objs[1] = temp[2];
							objs[2] = useInt ? temp[3] : null;
							objs[3] = true;
							objs[4] = false;
							objs[5] = false;
							dispatchShape(holder, 7, start, styleIndex, objs, tStyle != null ? styles : null, (Vector) temp[5], compoundEdit, style);
						}
					}
				}
				else if(draw) {
					Object[] objs = new Object[6];
					objs[0] = temp[1];
					objs[1] = temp[2];
					objs[2] = null;
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 7, start, styleIndex, objs, null, null, compoundEdit, style);
				} else if(r.contains(rt.getStartRow(), rt.getStartColumn())) {
					Object[] objs = new Object[6];
					objs[0] = temp[1];
					objs[1] = temp[2];
					objs[2] = temp[3];
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 7, start, styleIndex, objs, null, null, compoundEdit, style);
				}
			}
			
			// This repeats the same two passes for the column border cells, with shape 8 and the
			// data-on-columns test. The draw, warp and locates state is reset first.
			vector = collectBorderCells(holder, false);
			draw = true;
			warp = false;
			locates.clear();
			for (int i = 0; i < vector.size(); i++) {
				Object[] temp = (Object[]) vector.get(i);
				CellRange rt = (CellRange) temp[0];
				boolean contains = r.contains(rt.getStartRow(), rt.getStartColumn());
				if(!contains) {
					draw = false;
				} else {
					if(temp[3] instanceof int[]) {
						locates.add(temp[3]);
					}
					warp = true;
				}
			}
			for (int i = 0; i < vector.size(); i++) {
				Object[] temp = (Object[]) vector.get(i);
				CellRange rt = (CellRange) temp[0];
				if(info.dataOnColumns() && warp && temp[4] != null) {
					for (int j = locates.size() - 1; j >= 0; j--) {
						if(Arrays.equals((int[]) locates.get(j), (int[]) temp[3])) {
							Vector styles = new Vector();
							CellStyle tStyle = (CellStyle) temp[4];
							styles.add(tStyle.getAttributes());
							Object[] objs = new Object[6];
							objs[0] = temp[1];
							objs[1] = temp[2];
							objs[2] = useInt ? (int[]) temp[3] : null;
							objs[3] = true;
							objs[4] = false;
							objs[5] = false;
							dispatchShape(holder, 8, start, styleIndex, objs, tStyle != null ? styles : null, (Vector) temp[5], compoundEdit, style);
						}
					}
				} else if(draw) {
					Object[] objs = new Object[6];
					objs[0] = temp[1];
					objs[1] = temp[2];
					objs[2] = null;
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 8, start, styleIndex, objs, null, null, compoundEdit, style);
				} else if(r.contains(rt.getStartRow(), rt.getStartColumn())) {
					Object[] objs = new Object[6];
					objs[0] = temp[1];
					objs[1] = temp[2];
					objs[2] = temp[3];
					objs[3] = true;
					objs[4] = false;
					objs[5] = false;
					dispatchShape(holder, 8, start, styleIndex, objs, null, null, compoundEdit, style);
				}
			}
			
			// The rows and columns collected earlier are reused here for the style-specific border
			// pass.
			drawStyleBorders(holder, true, rows, r, styleIndex, compoundEdit, style);
			drawStyleBorders(holder, false, columns, r, styleIndex, compoundEdit, style);
		}
	}

}
