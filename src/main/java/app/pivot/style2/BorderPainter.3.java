package app.pivot.style2;

import emo.doors.CellTable;
import emo.ebeans.RUIConstants;
import emo.interfaces.spreadsheet.SheetElement;
import emo.interfaces.spreadsheet.SheetEntry;
import emo.system.AppContext2;

import app.settings.DocumentSettings;
import app.sheet.pivot.control.PivotTableView;
import app.pivot.PivotStyleManager;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.FilterColumn;
import app.sheet.view.ObjectStateController;
import app.sheet.view.SheetView;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class BorderPainter {

	private static int BYTE_RANGE = BorderPainter.MAX_BYTE + 1;

	public static boolean hasVisibleEntries(PivotTableView sheet) {
		CellRangeResolver range = sheet.getRangeResolver();
		Vector<FilterColumn> rows = range.getRowFields();
		Vector<FilterColumn> cols = range.getColumnFields();
		if (!range.getDataFields().isEmpty()) {
			// When data fields exist but a required axis has no fields and empty tables are not
			// allowed, no entry counts, even if the other axis has visible ones.
			if (((rows.isEmpty() && range.isRowAxisRequired())
					|| (cols.isEmpty() && range
							.isColumnAxisRequired()))
					&& !range.isEmptyAllowed()) {
				return false;
			}
		}
		for (Iterator<FilterColumn> i = rows.iterator(); i
				.hasNext();) {
			if (i.next().isVisible()) {
				return true;
			}
		}
		for (Iterator<FilterColumn> i = cols.iterator(); i
				.hasNext();) {
			if (i.next().isVisible()) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasSelectableEntries(PivotTableView sheet) {
		CellRangeResolver range = sheet.getRangeResolver();
		Vector<FilterColumn> rows = range.getRowFields();
		Vector<FilterColumn> cols = range.getColumnFields();
		if (!range.getDataFields().isEmpty()) {
			if (((rows.isEmpty() && range.isRowAxisRequired())
					|| (cols.isEmpty() && range
							.isColumnAxisRequired()))
					&& !range.isEmptyAllowed()) {
				return false;
			}
		}
		for (Iterator<FilterColumn> i = rows.iterator(); i
				.hasNext();) {
			FilterColumn data = i.next();
			// Fields whose index is -2 count as visible but not selectable.
			if (data.isVisible() && data.getIndex() != -2) {
				return true;
			}
		}
		for (Iterator<FilterColumn> i= cols.iterator(); i
				.hasNext();) {
			FilterColumn data = i.next();
			if (data.isVisible() && data.getIndex() != -2) {
				return true;
			}
		}
		return false;
	}

	public static void drawFilterButton(Graphics2D g, int x, int y, int size,
			boolean isdrop) {

		Color co = g.getColor();
		Paint p = g.getPaint();

		g.setColor(RUIConstants.SS_FILTER_BORDER_COLOR);

		// 画边框
		g.drawRoundRect(x, y, size, size, size / 3, size / 3);

		// 画底色
		g.setPaint(new GradientPaint(x + 1, y + 1,
				RUIConstants.SS_FILTER_FILLTOP_COLOR, x + 1, y + size - 1,
				RUIConstants.SS_FILTER_FILLBOTTOM_COLOR));
		// Inset by one pixel so the gradient fill leaves the border stroke visible.
		g.fillRoundRect(x + 1, y + 1, size - 1, size - 1, size / 3, size / 3);

		// 画加号或减号
		g.setColor(Color.BLACK);
		// isdrop draws a plus sign, otherwise only the horizontal bar of a minus.
		if (isdrop) {
			g.drawLine(x + 1, y + size / 2, x - 2 + size, y + size / 2);
			g.drawLine(x + size / 2, y + 1, x + size / 2, y - 2 + size);
		} else {
			g.drawLine(x + 1, y + size / 2, x - 2 + size, y + size / 2);
		}

		// Restores the caller's colour and paint so the button leaves the graphics state as it
		// found it.
		g.setColor(co);
		g.setPaint(p);
	}

	public static void drawDropArrow(Graphics g, int x, int y) {
		// The arrow is offset 10 right and 4 down from the given point, then narrows over rows 0
		// to 4 into a three-pixel stem down to row 9.
		x = x + 10;
		y = y + 4;
		// 10*10的向下箭头
		g.drawLine(x + 0, y + 0, x + 10, y + 0);
		g.drawLine(x + 1, y + 1, x + 9, y + 1);
		g.drawLine(x + 2, y + 2, x + 8, y + 2);
		g.drawLine(x + 3, y + 3, x + 7, y + 3);
		g.drawLine(x + 4, y + 4, x + 6, y + 4);
		g.drawLine(x + 4, y + 5, x + 6, y + 5);
		g.drawLine(x + 4, y + 6, x + 6, y + 6);
		g.drawLine(x + 4, y + 7, x + 6, y + 7);
		g.drawLine(x + 4, y + 8, x + 6, y + 8);
		g.drawLine(x + 4, y + 9, x + 6, y + 9);
	}

	public static boolean isSupported(SheetElement cell) {
		if (cell == null) {
			return false;
		}
		return ((PivotStyleManager) cell.getSheet().getBook()
				.getManager(14))
				.supports(cell);
	}

	public static void refreshLayout(SheetView sheet) {
		((ObjectStateController) sheet.getComponent()
				.getViewController()
				.getState(null, 0)).busy = true;
		sheet.getComponent().layoutManager.invalidate();
		sheet.getComponent().getViewController().refresh(
				8388608);
	}

	public static String getElementName(Vector vector,
			String name) {
		ArrayList<String> names = new ArrayList<String>();
		for (SheetEntry sheet : (Vector<SheetEntry>) vector) {
			names.add(sheet.getName());
		}
		int index = 2;
		String name2 = name;
		// Appends "(2)", "(3)" and so on until the name is unused; with "Sum" and "Sum(2)" taken,
		// this returns "Sum(3)".
		while (names.contains(name2)) {
			name2 = name + "(" + index + ")";
			index++;
		}
		return name2;
	}

	public static int getCount(AppContext2 context) {
		int count = 0;
		int index = DocumentSettings
				.getTableIndex();
		int sheetIndex = context.getSheet()
				.getIndex();
		Object val = context
				.getBook()
				.getValue(index, sheetIndex,
						1);
		// A missing value means no entries, so the count is 0.
		if (val != null) {
			count = ((Integer) val)
					.intValue();
		}
		return count;
	}

	public static String joinValues(AppContext2 context, int index) {
		CellTable data = context.getBook()
				.getTable(DocumentSettings.getTableIndex());
		int sheet = context.getSheet().getIndex();
		// The value at column 1 of row sheet is the upper bound for index; index past it yields
		// null. An index of exactly that bound is still read.
		if (index > ((Integer) data.getValue(sheet, 1))
				.intValue()) {
			return null;
		}
		Object value = data.getValue(sheet + index, 1);
		// Column 1 of the entry row holds the count of strings that follow from column 2; a count
		// of 0 makes arr[len - 1] throw.
		int len = ((Integer) value).intValue();
		String[] arr = new String[len];
		for (int i = 0; i < len; i++) {
			arr[i] = (String) data.getValue(sheet + index, i + 2);
		}
		StringBuffer result = new StringBuffer();
		// The condition is always true, so the separator is always ", " with a trailing space.
		String prefix = ",".equals(",") ? ", " : ",";
		for (int i = 0; i < len - 1; i++) {
			result.append(arr[i]).append(prefix);
		}
		result.append(arr[len - 1]);
		return result.toString();
	}

}
