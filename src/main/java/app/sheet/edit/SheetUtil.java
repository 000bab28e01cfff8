/*
 * Measures sheet geometry by adding up row heights and column widths, works out how far cell text
 * spills into neighbouring columns, jumps between filled cells, queries merged ranges, and turns
 * selected ranges into reference text in A1 or R1C1 form. Views and renderers are cached per
 * AppContext in Hashtables stored as context properties, and the renderer table is also keyed by
 * thread; dispose removes both tables. handleCommand dispatches numbered commands. Command 41 sets
 * the static useR1C1, baseRow and baseColumn that the append helpers read later, so it must run
 * before references are formatted. Commands 39 and 40 add and remove the shared instance as a
 * RangeListener, and its rangeChanged passes getActionText output to the window manager's
 * closeListener.
 */
package app.sheet.edit;

import emo.chart.control.ChartEditor;
import game.commonkit.ColorUtil;
import game.commonkit.CompareContext;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import game.commonkit.SortUtil;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsConfig;
import emo.doors.Document2;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.ERange;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.EmbeddedObjectView;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetPropertySet;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.WorkbookModel;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.DocWindowManager;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import app.chart.data.ChartObject;
import app.numfmt.ArgSeparator;
import app.doc.util.ActionContext;
import app.editor.input.TextContent;
import app.attrs.TextDocument;
import app.render.HandleMetrics;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.chart.style2.NumberUtils2;
import app.props.CellAddress;
import app.view.control.ControlEditor;
import app.rich.layout.line.LineChain;
import app.doc.model.TextRun;
import app.sheet.selection.RangeSelector;
import app.sheet.edit2.MergeRegionManager;
import g.a4.n.event.RangeEvent;
import g.a4.n.event.RangeListener;
import app.sheet.fill.PrintNames;
import app.print.sheet.RangeBounds;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import formula.eval.FormulaFormatter;
import app.sheet.formula.name.NameLookup;
import app.sheet.picture.PictureCellEditor;
import app.sheet.object.text.CellEditor2;
import app.text.layout.LineBreaker;
import app.sheet.input2.DocumentPanel;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.pivot.SheetInteractions;
import app.sheet.cellrender.BorderRenderer;
import app.sheet.cellrender.CellTextView;
import app.sheet.cellrender.RenderSnapshot;
import app.sheet.cellrender.SheetCellView;
import sheet.formula.text.FormulaUtil;
import app.sheet.view.SheetView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

// Static helpers for sheet layout, cell navigation, merged ranges
// and reference text.
public final class SheetUtil implements RangeListener
{

	/**
	 * Hot spot for every cursor loaded here. It is declared before instance because static fields
	 * initialize in textual order, and the constructor, which runs from instance's initializer,
	 * reads it.
	 */
	public static Point cursorOffset = new Point(UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16));
	/**
	 * Created when the class loads, so the constructor fills the static cursors at that point.
	 * dispose sets it to null, and handleCommand case 39 creates a new one.
	 */
	public static SheetUtil instance = new SheetUtil();

	/**
	 * Reference style and base cell for R1C1 output. They are set by handleCommand case 41 and
	 * read by appendRow, appendColumn and appendCell.
	 */
	private static boolean useR1C1;
	private static int baseRow;
	private static int baseColumn;
	/**
	 * Measuring view shared by getTextWidth, getDisplayText and getTextHeight when replaceChars is
	 * false. It is created on first use and disposed by clearCache.
	 */
	private static CellTextView textView;

	public static final String ELLIPSIS = "...";
	public static final String ELLIPSIS_CHAR = "\u2026";
	public static final String SPACE = " ";
	public static final String INDENT = "   ";

	/**
	 * A single Point reused by toPanePoint. Each call overwrites it.
	 */
	static Point panePoint = new Point(0, 0);

	public static Cursor formatBrushCursor;
	public static Cursor defaultCursor;
	public static Cursor zoomCursor;
	public static Cursor handCursor;
	private static Cursor waitCursor;
	private static Cursor findCursor;
	public static Color tipColor;
	public static Cursor arrowCursor;
	private static Image indicatorImage;
	private static Image secondMarkerImage;
	private static Image markerImage;
	public static boolean enabled;
	/** Set while mouse button 1 is held down on a row or column header. */
	public static boolean mouseButton1Down;
	private static Cursor drawBorderCursor;
	private static Cursor drawGridCursor;
	private static Cursor eraseBorderCursor;
	/**
	 * Emptied by dispose and by clearCache; no method here adds to it.
	 */
	public static Hashtable cache = new Hashtable<>();

	/**
	 * Loads the cursors from images when a display exists and uses the default cursor in headless
	 * mode. The format brush image depends on UIConstants.OS; the hand cursor always comes from
	 * EBeanUtilities.
	 */
	private SheetUtil()
	{
		if (!AppContext2.headless)
		{
			if (UIConstants.OS == 0)
				formatBrushCursor = ImageLoader.getCursor(1692, cursorOffset, "format brush", 0);
			else
				formatBrushCursor = ImageLoader.getCursor(1693, cursorOffset, "format brush", 0);
			defaultCursor = ImageLoader.getCursor(1054, cursorOffset, "default", 0); //$NON-NLS-1$
			zoomCursor = ImageLoader.getCursor(2133, cursorOffset, "defaultZoom", 0); //$NON-NLS-1$
			handCursor = EBeanUtilities.getHandCursor();
		} else {
			formatBrushCursor = Cursor.getDefaultCursor();
			defaultCursor = Cursor.getDefaultCursor();
			zoomCursor = Cursor.getDefaultCursor();
			handCursor = EBeanUtilities.getHandCursor();
		}
		arrowCursor = Cursor.getDefaultCursor();
		tipColor = ColorUtil.getColor(255, 255, 225);
	}

	/**
	 * Sends the reference text for the event to the window manager's closeListener, as the command
	 * string of an ActionEvent. Nothing happens when no listener is set.
	 */
	@Override
	public void rangeChanged(AppContext2 context, RangeEvent event)
	{
		if (context.getWindowManager().closeListener != null)
			context.getWindowManager().closeListener.actionPerformed(new ActionEvent(this, 0, getActionText(context, event)));
	}

	/**
	 * Builds a text document of kind 7 for the data while the binder's loading flag is set, and
	 * clears the flag before the panel is made. The panel's handler is created by reflection from
	 * the panel and the same kind.
	 */
	public static ActionContext createPopup(AppContext2 context, DoorData data)
	{
		((SheetContent) data.getBinder()).loading = true;
		TextDocument document = new TextDocument(data, 7);
		((SheetContent) data.getBinder()).loading = false;
		ActionContext panel = new DocumentPanel(document, 7, context);
		panel.setHandler((LineChain) ReflectUtil.newInstanceWithArgs("g.a4.b.a.z", panel, 7));
		return panel;
	}

	/**
	 * Asks the window manager for the actions of the book's active sheet index.
	 */
	public static ActionInfo[] getSelections(SpreadsheetView book)
	{
		return book.getAppContext().getWindowManager().getActions(book.getActiveSheetIndex(), 0, null);
	}

	/**
	 * Looks up a cached view by class without creating one. Returns null when the table or the
	 * entry is missing.
	 */
	public static ObjectView getObjectView(AppContext2 context, Class type)
	{
		Hashtable hashtable = (Hashtable) context.property(ObjectView.class, null);
		return hashtable == null ? null : (ObjectView) hashtable.get(type);
	}

	/**
	 * Keeps one view per class in a Hashtable stored on the context under ObjectView.class. The
	 * table and the view are created on the first request, so later calls with the same class
	 * share that view until dispose.
	 */
	public static ObjectView getOrCreateView(SheetView view, Class type, SheetModel2 sheet)
	{
		AppContext2 context = view.getAppContext();
		Hashtable hashtable = (Hashtable) context.property(ObjectView.class, null);
		if (hashtable == null)
		{
			hashtable = new Hashtable<>();
			context.putProperty(ObjectView.class, hashtable);
		}
		ObjectView objectView = (ObjectView) hashtable.get(type);
		if (objectView == null)
		{
			objectView = createView(view, type, sheet);
			hashtable.put(type, objectView);
		}
		return objectView;
	}

	/**
	 * Chooses by type.isAssignableFrom: ChartEditor or any of its supertypes gets a ChartEditor,
	 * then the same test is made for PictureObject, and any other type gets a CellEditor2 sized
	 * from the sheet.
	 */
	private static ObjectView createView(SheetView view, Class type, SheetModel2 sheet)
	{
		if (type.isAssignableFrom(ChartEditor.class))
			return new ChartEditor();
		if (type.isAssignableFrom(PictureObject.class))
			return new PictureCellEditor();
		return new CellEditor2(view, sheet.getSheet().getCellSize(sheet.getIndex()));
	}

	/**
	 * Returns one past the rightmost column of the row that holds a value, or that holds a fill
	 * when there are ranges, so 0 means nothing was found. With ranges, the result can be pushed
	 * out to the right end of a range covering the row, or to a filled default cell. Example: a
	 * value in column 4 gives 5, and a range on the row that ends at column 9 raises it to 10.
	 */
	public static int getColumnLimit(SheetModel2 sheet, SheetFlags styles, int row, CellRange[] ranges, boolean useRanges)
	{
		// When the operations object with id 2 covers the row, every column counts as used and
		// 16383 is returned at once.
		MergeRegionManager marker = (MergeRegionManager) sheet.getOperations(2);
		if (marker != null && marker.coversRow(row))
			return 16383;

		// The ranges argument is used only when useRanges is true. Otherwise the sheet's merged
		// ranges are used.
		Vector vector = new Vector<>();
		if (useRanges)
		{
			if (ranges != null)
			{
				for (CellRange range : ranges)
					vector.add(range);
			}
		} else {
			vector = sheet.getMergedRanges();
		}
		int rangeCount = (vector == null) ? 0 : vector.size();
		int cellCount = sheet.getLastColumnInRow(row);
		int lastColumn = -1;

		// Scans backward from the row's last column, so the first hit is the rightmost one. A fill
		// counts only when at least one range exists.
		for (int column = cellCount - 1; column >= 0; column--)
		{
			CellData cell = sheet.getCellObject(row, column);
			Object value = (cell != null) ? cell.getValue() : null;
			if (value != null && !value.equals(""))
			{
				lastColumn = column;
				break;
			}
			if (rangeCount > 0 && cell != null)
			{
				CellStyle2 style = styles.getStyle(cell.getStyleId());
				if (style != null && style.hasFill)
				{
					lastColumn = column;
					break;
				}
			}
		}

		int limit = (lastColumn < 0) ? 0 : lastColumn + 1;
		if (rangeCount == 0)
			return limit;
		// Column count of the default row. When the limit already reaches it, the ranges cannot
		// extend it.
		int defaultCount = sheet.getLastColumnInRow(-1);
		if (limit >= defaultCount)
			return limit;

		int rangeEnd = -1;
		int rangeLimit;
		// When there are few ranges compared with that count, the ranges covering the row are
		// scanned. Otherwise the default cells are scanned backward for a fill, and that column
		// plus one becomes the limit.
		if (rangeCount <= defaultCount * 2)
		{
			for (CellRange range : (Vector<CellRange>) vector)
			{
				if (row >= range.getTopRow() && row <= range.getBottomRow() && range.getRightColumn() > rangeEnd)
					rangeEnd = range.getRightColumn();
			}
			rangeLimit = rangeEnd + 1;
		} else {
			for (int column = defaultCount - 1; column >= 0; column--)
			{
				CellData cell = sheet.getCellWithDefaults(row, column);
				if (cell != null)
				{
					CellStyle2 style = styles.getStyle(cell.getStyleId());
					if (style != null && style.hasFill)
					{
						rangeEnd = column + 1;
						break;
					}
				}
			}
			rangeLimit = rangeEnd;
		}
		return Math.max(rangeLimit, limit);
	}

	/**
	 * Walks from column in the direction of step (+1 or -1). It returns the next usable column
	 * that holds a value, a referenced entry or, when merges exist, a fill, and -1 when no such
	 * column lies before the limit. A negative limit is replaced by getColumnLimit for the row. A
	 * forward search starts at column + 1 and stops at the limit. A backward search starts at
	 * column - 1, or at the limit when column lies beyond it, and stops below 0.
	 */
	public static int findNextDataColumn(SheetModel2 sheet, SheetFlags styles, SheetView view, int row, int column,
			int limit, int step)
	{
		if (limit < 0)
			limit = getColumnLimit(sheet, styles, row, null, false);
		int end;
		if (step > 0)
		{
			// A limit of 0 is raised to 1, so a search that starts at -1 can still reach column 0.
			if (limit == 0)
				limit = 1;
			if (++column >= limit)
				return -1;
			end = limit;
		} else {
			column = (column > limit) ? limit : column - 1;
			if (column < 0)
				return -1;
			end = -1;
		}

		// Merges from the operations object with id 2 decide whether fills count as data.
		MergeRegionManager marker = (MergeRegionManager) sheet.getOperations(2);
		Vector vector = (marker != null) ? marker.getMerges() : null;
		boolean hasRanges = vector != null && vector.size() != 0;

		for (int current = column; current != end; current += step)
		{
			// An index above 16383 ends the search.
			if (current > 16383)
				return -1;
			// With a view, a column counts when view.getRowHeightPixels for it is nonzero. Without
			// a view, it counts when the sheet does not hide it.
			if ((view != null) ? view.getRowHeightPixels(current) != 0.0F : !sheet.isColumnHidden(current))
			{
				// If the row is covered by that object, or the default style shrinks text, the
				// current column is the answer at once.
				if (marker != null && marker.coversRow(row))
					return current;
				CellStyle2 defaultStyle = styles.getStyle(sheet.getActiveIndex());
				if (defaultStyle != null && defaultStyle.isShrink())
					return current;
				// Finds the next stored column in the direction of travel, both in the row and in
				// the default row (-1), and takes the nearer one. Example: 12 and 9 going forward
				// give 9.
				int cellColumn = (step > 0) ? sheet.findNextColumn(row, current) : sheet.findPrevColumn(row, current);
				int defaultColumn = (step > 0) ? sheet.findNextColumn(-1, current) : sheet.findPrevColumn(-1, current);
				int next;
				if (cellColumn < 0)
				{
					if (defaultColumn < 0)
					{
						// Neither source has a further column, so only a filled current cell can
						// still be returned.
						CellData cell = sheet.getCellObject(row, current);
						if (cell != null && hasRanges)
						{
							CellStyle2 style = styles.getStyle(cell.getStyleId());
							if (style != null && style.hasFill)
								return current;
						}
						return -1;
					}
					next = defaultColumn;
				} else if (defaultColumn >= 0)
					next = (step > 0) ? Math.min(cellColumn, defaultColumn) : Math.max(cellColumn, defaultColumn);
				else
					next = cellColumn;
				// A candidate past the end in either direction ends the search.
				if (step > 0 && next > end)
					return -1;
				if (step < 0 && next < end)
					return -1;
				if ((view != null) ? view.getRowHeightPixels(next) != 0.0F : !sheet.isColumnHidden(next))
				{
					CellData cell = sheet.getCellObject(row, next);
					if (cell != null)
					{
						Object value = cell.getValue();
						if (value != null)
						{
							if (!value.equals(""))
								return next;
							// An empty-string value still counts when attribute 32715 holds a
							// valid index to an existing sheet entry.
							int entry = cell.getAttribute(32715);
							if ((SheetUtils.isValidIndex(entry) ? sheet.getEntry(entry) : null) != null)
								return next;
						}
						if (hasRanges)
						{
							CellStyle2 style = styles.getStyle(cell.getStyleId());
							if (style != null && style.hasFill)
								return next;
							CellStyle2 lineStyle = sheet.getRowStyle(next);
							if (lineStyle != null && lineStyle.hasFill && lineStyle.fillsColumn)
								return next;
						}
					} else if (hasRanges)
					{
						CellStyle2 lineStyle = sheet.getRowStyle(next);
						if (lineStyle != null && lineStyle.hasFill && lineStyle.fillsColumn)
							return next;
					}
					// Jumps to the candidate so that the loop's step moves past it. A hidden
					// candidate leaves current unchanged, and the loop then steps by one.
					current = next;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns true when a used row's default style has horizontal alignment 4. Otherwise the
	 * default-column styles are scanned from one below the used column count up to column 16383.
	 * The row result is returned at the first styled column with another alignment, and a styled
	 * column 16383 with alignment 4 sets the result to true.
	 */
	public static boolean hasFullRowAlignment(SheetModel2 sheet)
	{
		SheetFlags styles = sheet.getSheet().getSheetFlags();
		boolean found = false;

		int lastRow = FormulaUtil.getUsedRowCount(sheet) - 1;
		int firstColumn = FormulaUtil.getUsedColumnCount(sheet) - 1;

		for (int row = 0; row <= lastRow; row++)
		{
			CellData cell = sheet.getCellWithDefaults(row, -1);
			if (cell != null)
			{
				CellStyle2 style = styles.getStyle(cell.getStyleId());
				if (style != null && style.horizontalAlign == 4)
				{
					found |= true;
					break;
				}
			}
		}
		for (int column = firstColumn; column <= 16383; column++)
		{
			CellData cell = sheet.getCellWithDefaults(-1, column);
			if (cell != null)
			{
				CellStyle2 style = styles.getStyle(cell.getStyleId());
				if (style != null)
				{
					if (style.horizontalAlign != 4)
						return found;
					if (column == 16383 && style.horizontalAlign == 4)
						found |= true;
				}
			}
		}
		return found;
	}

	/**
	 * Handles a rotated, unfilled text cell whose rotation is not 0, 90 or -90 and that has a top,
	 * left or right border, either its own or the facing edge of a neighbour. For such a cell it
	 * returns two column spans, each packed with the start in the high 32 bits and the end in the
	 * low bits; for any other cell it returns null. The slant width is the height divided by the
	 * tangent of the angle, plus one: a height of 20 at 45 degrees gives 21 pixels.
	 */
	private static long[] getRotatedOverflow(SheetModel2 sheet, BorderRenderer renderer, int row, int column,
			int previousRow, int leftColumn, int rightColumn, int height, boolean previousOverflow, boolean rightToLeft)
	{
		Object value = sheet.getValue(row, column);
		if (value == null || value.equals(""))
			return null;
		CellStyle2 style = sheet.getCellStyle(row, column);
		if (style == null)
			return null;
		if (style.hasFill)
			return null;
		int rotation = style.rotation;
		if (rotation == 0 || rotation == -90 || rotation == 90)
			return null;

		CellStyle2 effective = renderer.getCellStyle(sheet, row, column);
		// The top edge counts when the cell has a top border or when the row above, if any, has a
		// bottom border. The left and right tests below use the neighbouring columns in the same
		// way.
		boolean lastOverFlow = effective.hasTopBorder && effective.topBorderStyle >= 0;
		if (!lastOverFlow && previousRow >= 0)
		{
			CellStyle2 neighbour = renderer.getCellStyle(sheet, previousRow, column);
			lastOverFlow = neighbour != null && neighbour.hasBottomBorder && neighbour.bottomBorderStyle >= 0;
		}
		boolean bottomOverFlow = effective.hasLeftBorder && effective.leftBorderStyle >= 0;
		if (!bottomOverFlow && leftColumn >= 0)
		{
			CellStyle2 neighbour = renderer.getCellStyle(sheet, row, leftColumn);
			bottomOverFlow = neighbour != null && neighbour.hasRightBorder && neighbour.rightBorderStyle >= 0;
		}
		boolean rightOverFlow = effective.hasRightBorder && effective.rightBorderStyle >= 0;
		if (!rightOverFlow && rightColumn <= 16383)
		{
			CellStyle2 neighbour = renderer.getCellStyle(sheet, row, rightColumn);
			rightOverFlow = neighbour != null && neighbour.hasLeftBorder && neighbour.leftBorderStyle >= 0;
		}
		if (!lastOverFlow && !bottomOverFlow && !rightOverFlow)
			return null;

		long[] spans = new long[2];
		int width = (int) (height / Math.tan(Math.abs(Math.toRadians(rotation)))) + 1;
		// The text leans toward higher columns when rotation is positive in a left-to-right sheet,
		// or negative in a right-to-left one. The first span then runs from leftColumn to one
		// before the column that findRowEdge returns for the slant width, moved back over hidden
		// columns.
		if (!rightToLeft && rotation > 0 || rightToLeft && rotation < 0)
		{
			int start = leftColumn;
			int end;
			for (end = findRowEdge(sheet, rightColumn, width, 1, 1.0F) - 1; end > 0 && sheet.isColumnHidden(end); end--);
			spans[0] = (long) start << 32 | end & ~0;
			// The second span keeps the first span's start. With a left border and no right
			// border, or after an overflowing cell, its end is measured again from the cell
			// itself. A right border alone, when the previous cell did not overflow, moves the
			// start to the cell. Any other case gives 0 to 0.
			if (bottomOverFlow)
			{
				if (!rightOverFlow || previousOverflow)
				{
					for (end = findRowEdge(sheet, column, width, 1, 1.0F) - 1; end > 0 && sheet.isColumnHidden(end); end--);
				}
			} else if (rightOverFlow && !previousOverflow)
			{
				start = column;
			} else {
				start = 0;
				end = 0;
			}
			spans[1] = (long) start << 32 | end & ~0;
			return spans;
		}
		// Leaning the other way mirrors this. The first span runs from the column found by
		// stepping left over the slant width, moved forward past hidden columns, up to
		// rightColumn.
		int start;
		for (start = findRowEdge(sheet, leftColumn, width, -1, 1.0F) + 1; start < 16383 && sheet.isColumnHidden(start); start++);
		int end = rightColumn;
		spans[0] = (long) start << 32 | end & ~0;
		if (bottomOverFlow)
		{
			if (!rightOverFlow || previousOverflow)
				end = column;
		} else if (rightOverFlow && !previousOverflow)
		{
			for (start = findRowEdge(sheet, column, width, -1, 1.0F) + 1; start < 16383 && sheet.isColumnHidden(start); start++);
		} else {
			start = 0;
			end = 0;
		}
		spans[1] = (long) start << 32 | end & ~0;
		return spans;
	}

	/**
	 * Scans the visible columns of the row from right to left and collects the cells for which
	 * getRotatedOverflow gives spans. It returns three Vectors in matching order: the column
	 * numbers, the first spans and the second spans. The scan area is widened on both sides by
	 * height / tan(1 degree), about 1145 pixels for a height of 20.
	 */
	public static Object[] collectRotatedOverflows(SheetModel2 sheet, BorderRenderer renderer, int row, int firstColumn,
			int lastColumn, int height, boolean rightToLeft)
	{
		Object[] result = new Object[3];
		int width = (int) (height / Math.tan(Math.toRadians(1.0)));
		int start = findRowEdge(sheet, firstColumn, width, -1, 1.0F);
		if (start < 0)
			start = 0;
		int end = findRowEdge(sheet, lastColumn, width, 1, 1.0F);
		if (end > 16383)
			end = 16383;
		// The row passed on as previousRow is sheet.adjustReference(row - 1). left and right start
		// at the visible neighbours of the end column.
		int previousRow = sheet.adjustReference(row - 1);
		int left;
		for (left = end - 1; sheet.isColumnHidden(left); left--);
		int right;
		for (right = end + 1; sheet.isColumnHidden(right); right++);
		Vector columns = new Vector<>();
		Vector firstSpans = new Vector<>();
		Vector secondSpans = new Vector<>();
		// overflow records whether the previous column visited, the one to the right, gave spans.
		// It is passed on as previousOverflow.
		boolean overflow = false;
		int column = end;
		while (column >= start)
		{
			long[] spans = getRotatedOverflow(sheet, renderer, row, column, previousRow, left, right, height, overflow, rightToLeft);
			if (spans != null)
			{
				overflow = true;
				columns.add(Integer.valueOf(column));
				firstSpans.add(Long.valueOf(spans[0]));
				secondSpans.add(Long.valueOf(spans[1]));
			} else
				overflow = false;
			// Moves one visible column to the left: the old column becomes the right neighbour,
			// and left skips over hidden columns.
			right = column;
			column = left;
			left--;
			for (; sheet.isColumnHidden(left); left--);
		}
		result[0] = columns;
		result[1] = firstSpans;
		result[2] = secondSpans;
		return result;
	}

	/**
	 * Same as the full form with stopAtBorder false.
	 */
	public static long getOverflowColumns(SheetModel2 sheet, SheetFlags styles, CellData cell, Object styleObject,
			int column, int row, boolean editing, CellTextView view)
	{
		return getOverflowColumns(sheet, styles, cell, styleObject, column, row, editing, view, false);
	}

	/**
	 * Returns the columns that bound a cell's drawn text, packed with the first column in the high
	 * 32 bits and the last in the low bits. Both bounds lie outside the text, so the result is
	 * column - 1 and column + 1 when nothing overflows or cell is null. The text is measured only
	 * when canOverflow allows it and the cell is not a fixed pivot item. getOverflowDirection then
	 * picks the side or sides to extend; each side is bounded by the next data column and by the
	 * column where the text width runs out.
	 */
	public static long getOverflowColumns(SheetModel2 sheet, SheetFlags styles, CellData cell, Object styleObject,
			int column, int row, boolean editing, CellTextView view, boolean stopAtBorder)
	{
		int textWidth = 0;
		int first = column - 1;
		int last = column + 1;
		float scale = 1.0f;
		// While SheetFormulaUtil.isBusy is true, the column widths are scaled by the second value
		// from RangeBounds.getScales.
		if (SheetFormulaUtil.isBusy())
			scale = RangeBounds.getScales(sheet)[1];
		if (cell != null)
		{
			int cellWidth = (int) (sheet.getColumnWidthAt(column) * scale);
			boolean rightToLeft = sheet.isRightToLeft();
			CellStyle2 style = (styleObject == null) ? sheet.getCellStyle(row, column)
					: ((styleObject instanceof CellStyle2) ? (CellStyle2) styleObject : null);
			boolean reversed = ((style == null) ? sheet.getSheet().getDefaultStyle().readingOrder : style.readingOrder) == 1;
			Object value = cell.getValue();

			boolean isFixed = false;
			// Book entry 14 is used as the pivot style manager. A cell in a table's data area
			// whose hit type unpacks to 1 gets no overflow width.
			PivotStyleManager pivots = (PivotStyleManager) sheet.getSheet().findEntry(14);
			if (pivots != null)
			{
				FormulaEvaluator table = (FormulaEvaluator) pivots.findRegionAt(sheet, row, column);
				if (table != null && table.getDataBounds() != null && table.getDataBounds().contains(row, column))
				{
					isFixed = SheetInteractions.unpackType(pivots.getHitInfo(table, row - table.getTableRange().getTopRow(),
							column - table.getTableRange().getLeftColumn())) == 1;
				}
			}

			// Width of the text in the cell
			if (!isFixed && canOverflow(sheet, row, column, style, value, editing))
			{
				if (view == null)
					view = (CellTextView) getRenderer(sheet.getSheet().getAppContext(), CellTextView.class);
				textWidth = measureWidth(sheet, row, column, true, view);
				// Text that LineBreaker.isSimpleText rejects is narrowed by 3 pixels net (minus 4,
				// plus 1), unless it is stacked or rotated by 90 degrees either way.
				if (value instanceof String && !LineBreaker.isSimpleText((String) value) && style != null
						&& !style.stacked && style.rotation != 90 && style.rotation != -90)
				{
					textWidth -= 4;
					textWidth++;
				}
			}

			// Directions 1 and 2 extend toward lower or higher columns and 3 extends both.
			// Directions 4 and 5 first cover the run of fill or distributed cells to the right.
			int direction = getOverflowDirection(style, rightToLeft, reversed);
			if (direction != 4 && direction != 5)
			{
				if (textWidth > cellWidth)
				{
					if (direction == 1 || direction == 3)
					{
						first = findNextDataColumn(sheet, styles, null, row, column, -1, -1);
						int edge;
						// Centred text measures (textWidth + cellWidth) / 2 from the cell itself.
						// Example: textWidth 100 and cellWidth 40 give 70; after the cell's own
						// 40, 30 pixels reach each side, which is half of the 60 that does not
						// fit.
						if (direction == 3)
							edge = findRowEdge(sheet, column, (int) ((textWidth + cellWidth) / 2.0f + 0.5f), -1, 1.0f);
						else
							edge = findRowEdge(sheet, column, textWidth, -1, 1.0f);
						if (first < edge)
							first = edge;
					}
					if (direction == 2 || direction == 3)
					{
						last = findNextDataColumn(sheet, styles, null, row, column, -1, 1);
						int edge;
						if (direction == 3)
							edge = findRowEdge(sheet, column, (int) ((textWidth + cellWidth) / 2.0f + 0.5f), 1, 1.0f);
						else
							edge = findRowEdge(sheet, column, textWidth, 1, scale);
						// If the data column on the right lies at or beyond the width edge, or
						// there is none (-1), the edge becomes the bound.
						if (last >= edge || last == -1)
							last = edge;
					}
				}
			} else {
				// For fill (4), left starts at column - 1 and right at the first column that ends
				// the run. For distributed (5), left stays at the column itself. columnPosition is
				// the width of the columns strictly between left and right, clamped to the sheet.
				int left = column;
				int right;
				if (direction == 4)
				{
					left--;
					right = findFillEnd(sheet, row, column);
				} else
				{
					right = findDistributedEnd(sheet, row, column, stopAtBorder);
				}
				int columnPosition;
				if (left < 0 && right > 16383)
					columnPosition = SheetUtils.getColumnsWidth(sheet, 0, 16383, 1.0f);
				else if (left < 0)
					columnPosition = SheetUtils.getColumnsWidth(sheet, 0, right - 1, 1.0f);
				else if (right > 16383)
					columnPosition = SheetUtils.getColumnsWidth(sheet, left + 1, 16383, 1.0f);
				else
					columnPosition = SheetUtils.getColumnsWidth(sheet, left + 1, right - 1, 1.0f);

				// Spread the text that does not fit evenly to both sides
				if (textWidth > columnPosition)
				{
					// The excess over the covered width is split evenly, measured from left going
					// down and from right going up. Example: textWidth 150 over a covered width of
					// 100 pushes 25 pixels past each side.
					first = findNextDataColumn(sheet, styles, null, row, column, -1, -1);
					int leftEdge = findRowEdge(sheet, left, (int) ((textWidth - columnPosition) / 2.0f + 0.5f), -1, 1.0f);
					if (first <= leftEdge)
						first = leftEdge;
					last = findNextDataColumn(sheet, styles, null, row, column, -1, 1);
					int rightEdge = findRowEdge(sheet, right, (int) ((textWidth - columnPosition) / 2.0f + 0.5f), 1, 1.0f);
					if (last >= rightEdge || last == -1)
						last = rightEdge;
				}
				// The result always spans at least from left to right.
				if (left < first)
					first = left;
				if (right > last)
					last = right;
			}
		}
		// First column in the high word, last column in the low word
		return ((long) first << 32) | last & ~0;
	}

	/**
	 * Decides whether a cell's text may spill into neighbouring columns. It never may for a null
	 * value or while editing. In column 0 a value in the next column blocks it; elsewhere only
	 * values on both sides do. Wrapping, shrinking, stacked, vertical and steep text is refused,
	 * and only string-like values pass.
	 */
	public static boolean canOverflow(SheetModel2 sheet, int row, int column, CellStyle2 style, Object value, boolean editing)
	{
		if (value == null || editing)
			return false;
		if (column == 0 && sheet.getValue(row, column + 1) != null)
			return false;
		if (column != 0 && sheet.getValue(row, column + 1) != null && sheet.getValue(row, column - 1) != null)
			return false;

		if (editing && (value instanceof SheetStorage))
			value = FormulaFormatter.toText((SheetStorage) value, sheet, row, column);

		if (style != null)
		{
			boolean rightToLeft = sheet.isRightToLeft();
			boolean isRotated = style.isVertical && style.rotation == 0;

			// Wrapping counts only when the style is not vertical and the alignment is not 7.
			// Rotated text is also refused in right-to-left sheets.
			if ((style.isVertical ? false : style.wrapText) && style.horizontalAlign != 7 || isRotated ||
					style.isShrink() ||
					style.stacked || style.rotation == 90 || style.rotation == -90 ||
					style.rotation != 0 && rightToLeft)
				return false;

			int align = style.horizontalAlign;
			// Vertical alignment 3 and horizontal alignment 5 or 7 block overflow only for
			// unrotated text. Horizontal alignment 4 always blocks it.
			if (style.verticalAlign == 3 && style.rotation == 0 ||
				align == 4 ||
				(align == 5 || align == 7) && style.rotation == 0)
				return false;
		}

		if (value == null)
			return false;

		// A stored wrapper is unwrapped first. Strings, text runs, text property sets and data
		// series may overflow.
		if (value instanceof SheetStorage)
			value = ((SheetStorage) value).getPayload();
		if (!(value instanceof String) && !(value instanceof TextRun)
				&& (!(value instanceof SheetPropertySet) || !((SheetPropertySet) value).isText())
				&& !(value instanceof DataSeries))
			return false;

		return true;
	}

	/**
	 * Maps horizontal alignment to the direction codes used by getOverflowColumns. Alignment 1
	 * gives 1 in a right-to-left sheet or with reversed order, and 2 otherwise; alignment 3
	 * mirrors that. Alignment 0 gives 1 only for negative rotation or a right-to-left sheet with
	 * normal order. 2 gives 3, 4 gives 5, 6 gives 4, and 5 or 7 with negative rotation give 1.
	 * Example: alignment 3 in a left-to-right sheet with normal order gives 1.
	 */
	private static int getOverflowDirection(CellStyle2 style, boolean rightToLeft, boolean reversed)
	{
		if (style != null)
		{
			int align = style.horizontalAlign;
			if (align == 0 || align == 1)
			{
				if (align == 0 && style.rotation < 0)
					return 1;
				if (align == 0)
					return (!reversed && rightToLeft) ? 1 : 2;

				if (!reversed && rightToLeft)
					return 1;
				return (reversed ? 1 : 2);
			}
			else if (align == 2)
				return 3;
			else if (align == 4)
				return 5;
			else if (align == 6)
				return 4;
			else if (align == 3)
				return (!reversed && rightToLeft) ? 2 : ((reversed ? 2 : 1));
			else if ((align == 5 || align == 7) && style.rotation < 0)
				return 1;
		}

		// When there is no style, or another alignment, the result is 1 for a right-to-left sheet
		// with normal order and 2 otherwise.
		if (!reversed && rightToLeft)
			return 1;
		return 2;
	}

	/**
	 * Derives the font at the given size from the style, or from the DoorsConfig defaults when
	 * style is null. The wide font is used when any character of text is wide, so text must not be
	 * null.
	 */
	public static Font getFont(CellStyle2 style, float size, String text)
	{
		if (style == null)
		{
			if (hasWideChar(text.toCharArray()))
				return SheetUtils.deriveFont(DoorsConfig.wideFont, size);
			return SheetUtils.deriveFont(DoorsConfig.defaultFont, size);
		}

		// Use the wide font if the text has any wide character
		return SheetUtils.deriveFont(((hasWideChar(text.toCharArray())) ? style.wideFont : style.font), size);
	}

	// Returns true if the text has a wide character
	public static boolean hasWideChar(char[] chars)
	{
		// Stops at the first wide character; an empty array gives false.
		for (int index = 0; index < chars.length; index++)
		{
			if (NumberUtils2.isWide(chars[index]))
				return true;
		}
		return false;
	}

	// Steps over rows until the given height is used up
	public static int advanceRows(SheetModel2 sheet, int row, int height, int step, float scale)
	{
		// Returns the row after the one that used up the height, counting visible rows only, each
		// scaled by getScaleX and scale and rounded. Example: from row 0 with height 50 and rows
		// of 20 pixels, the height is -10 after rows 0 to 2, so 3 is returned. The loop stops at
		// the sheet bounds, so the result can be 1048576 or -1.
		float zoom = sheet.getScaleX();
		for (; height > 0 && (step > 0 && row <= 1048575 ||
				step < 0 && row >= 0); row += step)
		{
			if (!sheet.isRowHidden(row))
				height -= (int) (sheet.getRowHeight(row) * zoom * scale + 0.5);
		}
		return row;
	}

	// Steps over columns until the given width is used up
	public static int findRowEdge(SheetModel2 sheet, int column, int width, int step, float scale)
	{
		// The same walk over visible columns, using getScaleY. Example: from column 2 with width
		// 100 and columns of 40 pixels, the result is 5. A width of 0 or less returns column
		// unchanged, and the ends of the sheet can give 16384 or -1.
		float zoom = sheet.getScaleY();
		for (; width > 0 && (step > 0 && column <= 16383 ||
				step < 0 && column >= 0); column += step)
		{
			if (!sheet.isColumnHidden(column))
				width -= (int) (sheet.getColumnWidthAt(column) * zoom * scale + 0.5);
		}
		return column;
	}

	/**
	 * Returns the first visible column right of column that does not continue the fill: one with
	 * no cell object, a value, no style, an alignment other than 6, or a merged range. Hidden
	 * columns are passed over. If the run reaches the end of the row, 16384 is returned when the
	 * style from getColumnStyle(row) or the default style has alignment 6, or when the row is
	 * covered by operations object 2. Otherwise the result is one past the last column checked, or
	 * column + 1 when there was none to check.
	 */
	public static int findFillEnd(SheetModel2 sheet, int row, int column)
	{
		int previous = Integer.MIN_VALUE;

		for (int current = column + 1; current <= 16383; current++)
		{
			CellData cell = sheet.getCellObject(row, current);
			if (previous != Integer.MIN_VALUE && current != previous + 1)
				return previous + 1;
			previous = current;
			Object value;
			CellStyle2 style;
			if (!sheet.isColumnHidden(previous) && (cell == null ||
					(value = cell.getValue()) != null && value != "" ||
					(style = sheet.getCellStyle(row, previous)) == null ||
					style.horizontalAlign != 6 || sheet.getRangeAt(row, previous) != null))
				return previous;
		}

		MergeRegionManager marker = (MergeRegionManager) sheet.getOperations(2);
		CellStyle2 lineStyle = sheet.getColumnStyle(row);
		if (lineStyle != null && (lineStyle.horizontalAlign == 6 || marker != null && marker.coversRow(row)))
			return 16384;
		CellStyle2 defaultStyle = sheet.getSheetFlags().getStyle(sheet.getActiveIndex());
		if (defaultStyle != null && (defaultStyle.horizontalAlign == 6 || marker != null && marker.coversRow(row)))
			return 16384;

		if (previous == Integer.MIN_VALUE)
			return column + 1;
		if (previous <= 16383)
			return previous + 1;
		return 16384;
	}

	/**
	 * Same as the four-argument form with stopAtBorder false.
	 */
	public static int findDistributedEnd(SheetModel2 sheet, int row, int column)
	{
		return findDistributedEnd(sheet, row, column, false);
	}

	/**
	 * Steps right from column and returns the first visible column that does not continue a
	 * distributed run: one with no default cell, a value, no style, an alignment other than 4, or
	 * a merged range. It returns 16384 when the row ends, and hidden columns continue the run.
	 * With stopAtBorder true, the walk also stops at a column that has no cell object and whose
	 * alignment-4 style has no borders, and returns that column.
	 */
	public static int findDistributedEnd(SheetModel2 sheet, int row, int column, boolean stopAtBorder)
	{
		CellStyle2 style = null;
		SpreadsheetView book = sheet.getSheet();
		book.getSheetFlags();
		CellData cell;

		do
		{
			if (column >= 16383)
				return 16384;
			column++;
			CellData defaults = sheet.getCellWithDefaults(row, column);
			Object value;
			if (!sheet.isColumnHidden(column) && (defaults == null ||
					(value = defaults.getValue()) != null && value != "" ||
					(style = sheet.getCellStyle(row, column)) == null ||
					style.horizontalAlign != 4 || sheet.getRangeAt(row, column) != null))
				return column;
			cell = sheet.getCellObject(row, column);
		} while (!stopAtBorder || cell != null || style.horizontalAlign != 4 || style.hasBorders(book));

		return column;
	}

	/**
	 * Both overloads pass to computeCellBounds; this one keeps the caller's scale.
	 */
	public static Rectangle getCellBounds(SheetModel2 sheet, int row, int column, float scale)
	{
		return computeCellBounds(sheet, row, column, scale);
	}

	/**
	 * Unscaled form, using a scale of 1.
	 */
	public static Rectangle getCellBounds(SheetModel2 sheet, int row, int column)
	{
		return computeCellBounds(sheet, row, column, 1.0f);
	}

	/**
	 * Returns the cell's pixel rectangle, zoomed by scale times the smaller of the sheet's two
	 * scale factors. Hidden rows and columns give zero height or width. Columns past index 8191,
	 * and rows past 524287, are measured back from the total width or height, so each loop covers
	 * at most about half the sheet. Example: column 16380 starts at the total width minus the
	 * widths of columns 16380 to 16383.
	 */
	private static Rectangle computeCellBounds(SheetModel2 sheet, int row, int column, float scale)
	{
		Rectangle rectangle = new Rectangle(0, 0, 0, 0);
		float zoom = scale * Math.min(sheet.getScaleX(), sheet.getScaleY());

		// Measure from the nearer end of the sheet
		if (column <= 8191)
		{
			for (int index = 0; index < column; index++)
			{
				if (!sheet.isColumnHidden(index))
					rectangle.x += (int) (sheet.getColumnWidthAt(index) * zoom + 0.5);
			}
		} else
		{
			rectangle.x = (int) (sheet.getTotalWidth() * zoom + 0.5);
			for (int index = column; index <= 16383; index++)
			{
				if (!sheet.isColumnHidden(index))
					rectangle.x -= (int) (sheet.getColumnWidthAt(index) * zoom + 0.5);
			}
		}
		if (row <= 524287)
		{
			for (int index = 0; index < row; index++)
			{
				if (!sheet.isRowHidden(index))
					rectangle.y += (int) (sheet.getRowHeight(index) * zoom + 0.5);
			}
		} else
		{
			rectangle.y = (int) (sheet.getTotalHeight() * zoom);
			for (int index = row; index <= 1048575; index++)
			{
				if (!sheet.isRowHidden(index))
					rectangle.y -= (int) (sheet.getRowHeight(index) * zoom + 0.5);
			}
		}
		if (!sheet.isRowHidden(row))
			rectangle.height = (int) (sheet.getRowHeight(row) * zoom + 0.5);
		if (!sheet.isColumnHidden(column))
			rectangle.width = (int) (sheet.getColumnWidthAt(column) * zoom + 0.5);
		return rectangle;
	}

	/**
	 * Returns the row that holds pixel y at the given scale, walking from whichever end of the
	 * sheet is nearer. A y below 0 gives 0, and a y beyond the total height gives 1048575.
	 * Example: with rows of 20 pixels, y = 25 leaves -15 after row 1, so row 1 is returned; y =
	 * 20, exactly on a boundary, belongs to the row below.
	 */
	public static int rowAtY(SheetModel2 sheet, int y, float scale)
	{
		if (y < 0)
			return 0;
		int total = (int) (sheet.getTotalHeight() * scale);
		if (y > total)
		{
			return 1048575;
		}
		if (y < total / 2)
		{
			int row = 0;
			while (y >= 0)
			{
				if (!sheet.isRowHidden(row))
					y -= (int) (sheet.getRowHeight(row) * scale + 0.5);
				row++;
			}
			return row - 1;
		} else {
			int row = 1048575, rest = total - y;
			while (rest > 0)
			{
				if (!sheet.isRowHidden(row))
					rest -= (int) (sheet.getRowHeight(row) * scale + 0.5);
				row--;
			}
			return row + 1;
		}
	}

	/**
	 * The same search over column widths: 0 left of the sheet and 16383 past its total width. Only
	 * the scale argument is applied, not the sheet's scale factors.
	 */
	public static int columnAtX(SheetModel2 sheet, int x, float scale)
	{
		int total = (int) (sheet.getTotalWidth() * scale + 0.5);
		if (x < 0)
			return 0;
		if (x > total)
			return 16383;
		if (x < total / 2)
		{
			int column = 0;
			while (x >= 0)
			{
				if (!sheet.isColumnHidden(column))
					x -= (int) (sheet.getColumnWidthAt(column) * scale + 0.5);
				column++;
			}
			return column - 1;
		} else {
			int column = 16383, rest = total - x;
			while (rest > 0)
			{
				if (!sheet.isColumnHidden(column))
					rest -= (int) (sheet.getColumnWidthAt(column) * scale + 0.5);
				column--;
			}
			return column + 1;
		}
	}

	/**
	 * Unscaled width of the columns, taken from SheetUtils.
	 */
	public static int getColumnsWidth(SheetModel2 sheet, int firstColumn, int lastColumn)
	{
		return SheetUtils.getColumnsWidth(sheet, firstColumn, lastColumn, 1.0f);
	}

	/**
	 * Adds getColumnPixels(column, true) for each column from first to last inclusive. An empty
	 * span, with last below first, gives 0.
	 */
	public static int sumColumnWidths(SheetModel2 sheet, int firstColumn, int lastColumn)
	{
		int total = 0;

		for (int column = firstColumn; column <= lastColumn; column++)
		{
			total += sheet.getColumnPixels(column, true);
		}
		return total;
	}

	/**
	 * Unscaled height of the rows, taken from SheetUtils.
	 */
	public static int getRowsHeight(SheetModel2 sheet, int firstRow, int lastRow)
	{
		return SheetUtils.getRowsHeight(sheet, firstRow, lastRow, 1.0f);
	}

	/**
	 * Visible row height rounded at the scale, or 0 for a hidden row. The sheet's own scale
	 * factors are not applied.
	 */
	public static int getScaledRowHeight(SheetModel2 sheet, int row, float scale)
	{
		return sheet.isRowHidden(row) ? 0 : (int) (sheet.getRowHeight(row) * scale + 0.5);
	}

	/**
	 * The width also applies the sheet's getScaleY as well as zoom. A hidden column gives 0.
	 */
	public static int getScaledColumnWidth(SheetModel2 sheet, int column, float zoom)
	{
		float columnZoom = sheet.getScaleY();
		return sheet.isColumnHidden(column) ? 0 : (int) (sheet.getColumnWidthAt(column) * columnZoom * zoom + 0.5);
	}

	/**
	 * Plain sum of getRowHeight over the rows, inclusive, with no hidden-row check and no scaling.
	 */
	public static int sumRowHeights(SheetModel2 sheet, int firstRow, int lastRow)
	{
		int total = 0;
		for (int row = firstRow; row <= lastRow; row++)
		{
			total += sheet.getRowHeight(row);
		}
		return total;
	}

	/**
	 * Always false when UIConstants.OS is 1. Otherwise asks the AWT toolkit for the locking state
	 * of key code 145, which the toolkit may refuse with UnsupportedOperationException.
	 */
	public static boolean isScrollLockOn()
	{
		return (UIConstants.OS == 1) ? false : Toolkit.getDefaultToolkit().getLockingKeyState(145);
	}

	// Return true for the navigation keys - left, right, up, down,
	// page down, page up, home and end.
	public static boolean isNavigationKey(KeyEvent event)
	{
		// Only the key code is compared, so modifiers such as Shift or Ctrl do not change the
		// answer.
		int keyCode = event.getKeyCode();
		if (keyCode == 37 || keyCode == 39 || keyCode == 38 || keyCode == 40 || keyCode == 34 ||
			keyCode == 33 || keyCode == 36 || keyCode == 35)
			return true;
		return false;
	}

	// Return true for characters that may start or continue a formula
	// operator: + - = * ^ / & < > ( ! . : space and the argument separator.
	public static boolean isFormulaStartChar(char c)
	{
		// The argument separator is read from ArgSeparator on every call, so it follows the
		// current setting.
		if (c == '+' || c == '-' || c == '=' || c == '*' || c == '^' || c == '/' || c == '&' ||
				c == ArgSeparator.getSeparator() || c == '<' || c == '>' ||
				c == '(' || c == '!' || c == '.' || c == ':' || c == ' ')
			return true;
		return false;
	}

	// Last visible row and column of the sheet
	public static int[] getPageEnd(SheetModel2 sheet)
	{
		// Clamps the row and column counts to 1048575 and 16383, then steps back over hidden
		// entries. If every entry up to the count is hidden, the search moves forward from just
		// past the count (or from 0 when the count is 1 or less) to the first visible entry,
		// stopping at the last index. Returns {row, column}.
		int[] ends = new int[2];

		ends[0] = (sheet.getRowCount() - 1);
		if (ends[0] > 1048575)
			ends[0] = 1048575;
		ends[1] = (sheet.getColumnCount() - 1);
		if (ends[1] > 16383)
			ends[1] = 16383;

		int row;
		for (row = ends[0]; row >= 0 && sheet.isRowHidden(row); row--);
		if (row < 0)
		{
			for (row = (ends[0] > 0) ? ends[0] + 1 : 0; row < 1048575 && sheet.isRowHidden(row); row++);
		}
		ends[0] = row;

		int column;
		for (column = ends[1]; column >= 0 && sheet.isColumnHidden(column); column--);
		if (column < 0)
		{
			for (column = (ends[1] > 0) ? ends[1] + 1 : 0; column < 16383 && sheet.isColumnHidden(column); column++);
		}
		ends[1] = column;

		return ends;
	}

	/**
	 * Moves down the column like a jump to the edge of a data block. From a filled cell it goes to
	 * the last filled row of that block; otherwise it goes to the next filled visible row; when
	 * nothing lies below, it goes to the bottom visible row. Example: with rows 5 to 7 filled and
	 * row 8 empty, starting at row 5 returns 7.
	 */
	public static int nextDataRow(SheetModel2 sheet, int row, int column)
	{
		// getLastRow(column, column) gives the last used row of this column. At or below it, the
		// answer is the lowest visible row of the sheet.
		int lastRow = sheet.getLastRow(column, column);

		// Already at or below the last used row
		if (lastRow <= row)
		{
			int bottom;
			for (bottom = 1048575; sheet.isRowHidden(bottom); bottom--);
			if (bottom < 0)
				bottom = 0;
			return bottom;
		}

		Object value = sheet.getValue(row, column);
		int current = row + 1;
		// The start cell has data: go to the end of the filled block below it
		if (value != null && value != "")
		{
			// span is one more than the number of hidden rows passed since the last visible filled
			// row, so current - span lands on that row.
			int span = 1;
			for (; current <= lastRow; current++)
			{
				if (!sheet.isRowHidden(current))
				{
					Object next = sheet.getValue(current, column);
					if (next == null || next == "")
						break;
					span = 1;
				} else
					span++;
			}
			// If the block has no other visible filled row, the empty row just found is skipped
			// and the search continues below it.
			if (current - span > row)
				return current - span;
			current++;
		}

		// allBlanks starts true only when rows remain before lastRow, and the first visible row
		// clears it. If nothing is found and it is still true, the result is lastRow, stepped up
		// over hidden rows, rather than the sheet bottom.
		boolean allBlanks = current < lastRow;
		// Look for the next non-empty row
		for (; current <= lastRow; current++)
		{
			Object next = sheet.getValue(current, column);
			if (!sheet.isRowHidden(current))
			{
				allBlanks = false;
				if (next != null && next != "")
					break;
			}
		}
		if (current > lastRow)
		{
			int bottom;
			for (bottom = allBlanks ? lastRow : 1048575; sheet.isRowHidden(bottom); bottom--);
			if (bottom < 0)
				bottom = 0;
			return bottom;
		}
		return current;
	}

	/**
	 * Mirror of nextDataRow, moving up. Row 0 or less returns 0, and when nothing lies above, the
	 * result is the first visible row.
	 */
	public static int previousDataRow(SheetModel2 sheet, int row, int column)
	{
		if (row <= 0)
			return 0;

		int current = row - 1;
		Object value = sheet.getValue(row, column);

		// The start cell has data: go to the start of the filled block above it
		if (value != null && value != "")
		{
			// span works as in nextDataRow, but here it is added to current because the walk goes
			// upward.
			int span = 1;
			for (; current >= 0; current--)
			{
				if (!sheet.isRowHidden(current))
				{
					Object next = sheet.getValue(current, column);
					if (next == null || next == "")
						break;
					span = 1;
				}
				else
					span++;
			}
			if (current + span < row)
				return current + span;
			current--;
		}

		// Look for the next non-empty row above
		for (; current >= 0; current--)
		{
			Object next = sheet.getValue(current, column);
			if (!sheet.isRowHidden(current) && next != null && next != "")
				break;
		}
		if (current < 0)
		{
			for (current = 0; sheet.isRowHidden(current); current++);
			return current;
		}
		return current;
	}

	/**
	 * The same search as nextDataRow, along the row, using getLastColumn(row, row) and 16383 as
	 * the last index.
	 */
	public static int nextDataColumn(SheetModel2 sheet, int row, int column)
	{
		int lastColumn = sheet.getLastColumn(row, row);

		// Already at or right of the last used column
		if (lastColumn <= column)
		{
			int end;
			for (end = 16383; sheet.isColumnHidden(end); end--);
			if (end < 0)
				end = 0;
			return end;
		}

		int current = column + 1;
		Object value = sheet.getValue(row, column);

		// The start cell has data: go to the end of the filled block to its right
		if (value != null && value != "")
		{
			int span = 1;
			for (; current <= lastColumn; current++)
			{
				if (!sheet.isColumnHidden(current))
				{
					Object next = sheet.getValue(row, current);
					if (next == null || next == "")
						break;
					span = 1;
				} else
					span++;
			}
			if (current - span > column)
				return current - span;
			current++;
		}

		boolean allBlanks = current < lastColumn;
		// Look for the next non-empty column
		for (; current <= lastColumn; current++)
		{
			Object next = sheet.getValue(row, current);
			if (!sheet.isColumnHidden(current))
			{
				allBlanks = false;
				if (next != null && next != "")
					break;
			}
		}
		if (current > lastColumn)
		{
			int end;
			for (end = allBlanks ? lastColumn : 16383; sheet.isColumnHidden(end); end--);
			if (end < 0)
				end = 0;
			return end;
		}
		return current;
	}

	/**
	 * Shows the message when a name is rejected.
	 */
	public static boolean isValidSheetName(String name)
	{
		return isValidSheetName(name, true);
	}

	/**
	 * Rejects exactly one name, given as an escaped string and compared ignoring case, and shows
	 * message w10289 when showMessage is true. Every other name is accepted.
	 */
	public static boolean isValidSheetName(String name, boolean showMessage)
	{
		if (name.equalsIgnoreCase("\u65e5\u5fd7"))
		{
			if (showMessage)
				MessageBox.show("w10289");
			return false;
		}
		return true;
	}

	/**
	 * Mirror of nextDataColumn, moving left. Column 0 or less returns 0, and when nothing lies to
	 * the left, the result is the first visible column.
	 */
	public static int previousDataColumn(SheetModel2 sheet, int row, int column)
	{
		if (column <= 0)
			return 0;

		int current = column - 1;
		Object value = sheet.getValue(row, column);

		// The start cell has data: go to the start of the filled block to its left
		if (value != null && value != "")
		{
			int span = 1;
			for (; current >= 0; current--)
			{
				if (!sheet.isColumnHidden(current))
				{
					Object next = sheet.getValue(row, current);
					if (next == null || next == "")
						break;
					span = 1;
				} else
					span++;
			}
			if (current + span < column)
				return current + span;
			current--;
		}

		// Look for the next non-empty column to the left
		for (; current >= 0; current--)
		{
			Object next = sheet.getValue(row, current);
			if (!sheet.isColumnHidden(current) && next != null && next != "")
				break;
		}
		if (current < 0)
		{
			for (current = 0; sheet.isColumnHidden(current); current++);
			return current;
		}
		return current;
	}

	// Widens the span until no overlapping range sticks out of it
	public static long expandSpan(Vector vector, boolean rows, int start, int end)
	{
		// Repeats full passes over the ranges until one changes nothing, because widening can
		// create new overlaps. Example: span 5 to 8 with ranges 3 to 6 and 2 to 4 becomes 3 to 8
		// and then 2 to 8 in the first pass; the second pass changes nothing. rows picks row or
		// column bounds, and the result is start in the high 32 bits plus end.
		if (vector != null && vector.size() > 0)
		{
			boolean changed;
			do
			{
				changed = false;
				for (CellRange range : (Vector<CellRange>) vector)
				{
					if (rows)
					{
						int first = range.getStartRow();
						int last = range.getEndRow();
						if (start <= last && end >= first)
						{
							if (start > first)
							{
								start = first;
								changed = true;
							}
							if (end < last)
							{
								end = last;
								changed = true;
							}
						}
						continue;
					}
					int first = range.getStartColumn();
					int last = range.getEndColumn();
					if (start <= last && end >= first)
					{
						if (start > first)
						{
							start = first;
							changed = true;
						}
						if (end < last)
						{
							end = last;
							changed = true;
						}
					}
				}
			} while (changed);
		}
		return ((long) start << 32) + end;
	}

	// Given a cell on the sheet, return the merged range it belongs to, or null
	public static CellRange findMergedRange(SheetModel2 sheet, int row, int column)
	{
		// The first containing range in list order wins.
		Vector vector = sheet.getMergedRanges();
		if (vector == null)
			return null;

		int size = vector.size();
		for (int index = 0; index < size; index++)
		{
			CellRange range = (CellRange) vector.get(index);
			if (range != null && range.contains(row, column))
				return range;
		}
		return null;
	}

	/**
	 * The same search over an array; a null array and null slots are allowed.
	 */
	public static CellRange findRange(CellRange[] ranges, int row, int column)
	{
		int count = ranges == null ? 0 : ranges.length;
		for (int index = 0; index < count; index++)
		{
			if (ranges[index] != null && ranges[index].contains(row, column))
				return ranges[index];
		}
		return null;
	}

	/**
	 * Enlarges each target in place to the bounding box of itself and every range in vector that
	 * intersects it. Ranges are tested from last to first, each once, against the target as it
	 * stands at that moment. Nothing happens when either list is null.
	 */
	public static void growRanges(Vector vector, Vector targets)
	{
		if (vector == null || targets == null)
			return;

		int targetIndex = targets.size();
		while (targetIndex-- > 0)
		{
			CellRange target = (CellRange) targets.get(targetIndex);
			int index = vector.size();

			while (index-- > 0)
			{
				CellRange range = (CellRange) vector.get(index);
				if (range.intersects(target))
				{
					if (range.getStartRow() < target.getStartRow())
						target.setStartRow(range.getStartRow());
					if (range.getStartColumn() < target.getStartColumn())
						target.setStartColumn(range.getStartColumn());
					if (range.getEndRow() > target.getEndRow())
						target.setEndRow(range.getEndRow());
					if (range.getEndColumn() > target.getEndColumn())
						target.setEndColumn(range.getEndColumn());
				}
			}
		}
	}

	/**
	 * Returns RenderSnapshot copies of the merged ranges that overlap the rectangle, whose corners
	 * may come in either order. Returns null when the sheet, its list or the overlap is empty. The
	 * working array is returned as it is when every range overlaps; otherwise it is trimmed to the
	 * count.
	 */
	public static CellRange[] getMergedRanges(SheetModel2 sheet, int firstRow, int firstColumn, int lastRow, int lastColumn)
	{
		if (sheet == null)
			return null;
		Vector vector = sheet.getMergedRanges();
		int size;
		if (vector == null || (size = vector.size()) <= 0)
			return null;
		if (firstRow > lastRow)
		{
			int swap = firstRow;
			firstRow = lastRow;
			lastRow = swap;
		}
		if (firstColumn > lastColumn)
		{
			int swap = firstColumn;
			firstColumn = lastColumn;
			lastColumn = swap;
		}

		RenderSnapshot[] snapshots = new RenderSnapshot[size];
		int count = 0;

		for (int index = 0; index < size; index++)
		{
			CellRange range = (CellRange) vector.elementAt(index);
			if (range.getStartRow() <= lastRow && range.getStartColumn() <= lastColumn &&
				range.getEndRow() >= firstRow && range.getEndColumn() >= firstColumn)
				snapshots[count++] = new RenderSnapshot(range);
		}
		if (count == 0)
			return null;
		if (count == size)
			return snapshots;

		RenderSnapshot[] result = new RenderSnapshot[count];
		System.arraycopy(snapshots, 0, result, 0, count);
		return result;
	}

	// Edges of the merged area holding the cell:
	// -1 not in a merged area
	// 1 top row, 0x10 bottom row, 0x100 left column, 0x1000 right column
	public static int getMergeEdges(SheetModel2 sheet, int row, int column)
	{
		if (sheet == null)
			return -1;
		Vector vector = new Vector<>();
		// Prefers the sheet's snapshots over its merged ranges and checks from the last entry
		// backward; the first range containing the cell decides. Example: the top-left cell of a 2
		// by 2 merge gives 0x101, an inner cell gives 0, and a one-cell merge gives 0x1111.
		RenderSnapshot[] snapshots = sheet.getSnapshots();
		if (snapshots != null)
		{
			for (RenderSnapshot snapshot : snapshots) {
				vector.add(snapshot);
			}
		} else
			vector = sheet.getMergedRanges();
		int size;
		if (vector == null || (size = vector.size()) <= 0)
			return -1;

		int edges = 0;
		for (int index = size - 1; index >= 0; index--)
		{
			CellRange range = (CellRange) vector.get(index);
			int startRow = range.getStartRow();
			int endRow = range.getEndRow();
			int startColumn = range.getStartColumn();
			int endColumn = range.getEndColumn();
			if (!(startRow <= row && endRow >= row && startColumn <= column && endColumn >= column))
				continue;
			if (startRow == row)
				edges |= 1;
			if (endRow == row)
				edges |= 0x10;
			if (startColumn == column)
				edges |= 0x100;
			if (endColumn == column)
				edges |= 0x1000;
			return edges;
		}
		return -1;
	}

	// Merged ranges lying completely inside the given range
	public static Vector getContainedRanges(SheetModel2 sheet, CellRange area)
	{
		// Returns null when the sheet has no list and the sheet's own list when it is empty;
		// otherwise it returns a new Vector.
		Vector vector = sheet.getMergedRanges();
		if (vector == null)
			return null;
		int size = vector.size();
		if (size == 0)
			return vector;

		Vector result = new Vector<>();
		int firstRow = area.getStartRow();
		int lastRow = area.getEndRow();
		int firstColumn = area.getStartColumn();
		int lastColumn = area.getEndColumn();
		for (int index = 0; index < size; index++)
		{
			CellRange range = (CellRange) vector.get(index);
			if (range != null)
			{
				int startRow = range.getStartRow();
				int startColumn = range.getStartColumn();
				int endRow = range.getEndRow();
				int endColumn = range.getEndColumn();
				if (startRow >= firstRow && startRow <= lastRow && endRow >= firstRow && endRow <= lastRow
						&& startColumn >= firstColumn && startColumn <= lastColumn
						&& endColumn >= firstColumn && endColumn <= lastColumn)
					result.add(range);
			}
		}
		return result;
	}

	/**
	 * True when some selection covers all rows of a merged range while meeting its columns, or all
	 * of its columns while meeting its rows. A selection that holds the whole merged range also
	 * counts.
	 */
	public static boolean hasPartialOverlap(SheetModel2 sheet)
	{
		Vector vector = sheet.getMergedRanges();
		Vector selections = sheet.getSelectionList();
		if (vector == null || selections == null)
			return false;
		int size = vector.size();
		int selectionCount = selections.size();

		for (int index = 0; index < size; index++)
		{
			CellRange merged = (CellRange) vector.get(index);
			for (int selectionIndex = 0; selectionIndex < selectionCount; selectionIndex++)
			{
				CellRange selection = (CellRange) selections.get(selectionIndex);
				if (selection.getStartRow() <= merged.getStartRow() && selection.getEndRow() >= merged.getEndRow()
						&& selection.getStartColumn() <= merged.getEndColumn() && selection.getEndColumn() >= merged.getStartColumn())
					return true;
				if (selection.getStartColumn() <= merged.getStartColumn() && selection.getEndColumn() >= merged.getEndColumn()
						&& selection.getStartRow() <= merged.getEndRow() && selection.getEndRow() >= merged.getStartRow())
					return true;
			}
		}
		return false;
	}

	// Whether the range intersects one of the merged areas
	public static boolean intersectsMerged(SheetModel2 sheet, CellRange area)
	{
		Vector vector = sheet.getMergedRanges();
		if (vector == null)
			return false;
		Iterator iterator = vector.iterator();
		do
		{
			if (!iterator.hasNext())
				return false;
		} while (!area.intersects((CellRange) iterator.next()));
		return true;
	}

	/**
	 * Adds up the widths and heights before the cell, then the offsets. visibleOnly counts only
	 * visible sizes through SheetUtils and drops the offset of a hidden row or column, so the
	 * point sits on its edge; otherwise raw sizes are used. In a right-to-left sheet, x is
	 * mirrored against the total width.
	 */
	private static Point2D computePosition(SheetModel2 sheet, int row, int column, float offsetX, float offsetY, boolean visibleOnly)
	{
		int width = 0;
		for (int index = 0; index < column; index++)
		{
			width += visibleOnly ? SheetUtils.getColumnWidth(sheet, index) : sheet.getColumnPixels(index, true);
		}
		if (visibleOnly && sheet.isColumnHidden(column))
			offsetX = 0.0F;
		int x = (int) (width + offsetX);

		int height = 0;
		for (int index = 0; index < row; index++)
		{
			height += visibleOnly ? SheetUtils.getRowHeight(sheet, index) : sheet.getRowHeight(index);
		}
		if (visibleOnly && sheet.isRowHidden(row))
			offsetY = 0.0F;
		int y = (int) (height + offsetY);

		if (sheet.isRightToLeft())
			x = sheet.getTotalWidth() - x;

		return new Point2D.Float(x, y);
	}

	public static Point2D getVisiblePosition(SheetModel2 sheet, int row, int column, float offsetX, float offsetY)
	{
		return computePosition(sheet, row, column, offsetX, offsetY, true);
	}

	public static Point2D getRawPosition(SheetModel2 sheet, int row, int column, float offsetX, float offsetY)
	{
		return computePosition(sheet, row, column, offsetX, offsetY, false);
	}

	/**
	 * Picks the component maker by value type in a fixed order. A stored viewport goes to the
	 * SheetCellView renderer (not in plain mode); otherwise a stored value is unwrapped. Charts
	 * then go to the ChartEditor renderer, and controls build their own component unless
	 * previewing. Anything else goes to the CellTextView renderer. A null cell, a null value or a
	 * previewing control gives null.
	 */
	public static Component createCellComponent(SheetView view, SheetModel2 sheet, int index, Object cell, CellStyle2 style,
			int width, int height, int x, int y, int offsetX, int offsetY, int flags)
	{
		if (cell == null)
			return null;
		Object value = ((CellData) cell).getValue();
		if (value == null)
			return null;

		if (value instanceof SheetStorage && !view.getViewOptions().isPlainMode())
		{
			if (((SheetStorage) value).getPayload() instanceof SheetViewport)
				return getRenderer(view.getAppContext(), SheetCellView.class).createComponent(view, sheet, cell, style,
						width, height, index, x, y, offsetX, offsetY, flags);
			value = ((SheetStorage) value).getPayload();
		}
		if (value instanceof ChartObject)
		{
			return getRenderer(view.getAppContext(), ChartEditor.class).createComponent(view, sheet, cell, style,
					width, height, index, x, y, offsetX, offsetY, flags);
		}
		if (value instanceof ControlEditor)
		{
			if (((ControlEditor) value).isPreviewing())
				return null;
			((ControlEditor) value).setAlpha(sheet.getScale() * Math.min(sheet.getScaleX(), sheet.getScaleY()));
			return ((ControlEditor) value).createComponent(view, sheet, cell, style, width, height, index, x, y,
					offsetX, offsetY, flags);
		}
		return ((CellTextView) getRenderer(view.getAppContext(), CellTextView.class)).createComponent(view, sheet, cell,
				style, width, height, index, x, y, offsetX, offsetY, flags);
	}

	/**
	 * Uses the given view, or getTextWidth when there is none. Returns -1 when measure gives null,
	 * otherwise the first measured value rounded.
	 */
	private static int measureWidth(SheetModel2 sheet, int row, int column, boolean replaceChars, CellTextView view)
	{
		if (view == null)
			return getTextWidth(sheet, row, column, replaceChars);
		float[] forCalculation = view.measure(sheet, row, column, replaceChars, true);
		return (forCalculation == null) ? -1 : ((int) (forCalculation[0] + 0.5));
	}

	/**
	 * With replaceChars, the per-thread renderer from getRenderer measures; without it, the shared
	 * static textView does. Returns the rounded width, or -1 when nothing is measured.
	 */
	public static int getTextWidth(SheetModel2 sheet, int row, int column, boolean replaceChars)
	{
		CellTextView view;
		if (replaceChars) {
			view = (CellTextView) getRenderer(sheet.getSheet().getAppContext(), CellTextView.class);
		} else {
			if (textView == null) {
				textView = new CellTextView();
			}
			view = textView;
		}
		float[] forCalculation = view.measure(sheet, row, column, replaceChars, true);
		return (forCalculation == null) ? -1 : ((int) (forCalculation[0] + 0.5));
	}

	/**
	 * Chooses the view as getTextWidth does and returns that view's text for the cell.
	 */
	public static String getDisplayText(SheetModel2 sheet, int row, int column, CellStyle2 style, boolean replaceChars)
	{
		CellTextView view;
		if (replaceChars) {
			view = (CellTextView) getRenderer(sheet.getSheet().getAppContext(), CellTextView.class);
		} else {
			if (textView == null) {
				textView = new CellTextView();
			}
			view = textView;
		}
		return view.getText(sheet, row, column, style, replaceChars);
	}

	/**
	 * Chooses the view the same way, measures with the last flag false and returns the rounded
	 * second value, or 0 when nothing is measured.
	 */
	public static int getTextHeight(SheetModel2 sheet, int row, int column, boolean replaceChars)
	{
		CellTextView view;
		if (replaceChars) {
			view = (CellTextView) getRenderer(sheet.getSheet().getAppContext(), CellTextView.class);
		} else {
			if (textView == null) {
				textView = new CellTextView();
			}
			view = textView;
		}
		float[] forCalculation = view.measure(sheet, row, column, replaceChars, false);
		return (forCalculation == null) ? 0 : ((int) (forCalculation[1] + 0.5));
	}

	// Returns the renderer of the given class, one per class and thread.
	public static EmbeddedObjectView getRenderer(AppContext2 context, Class type)
	{
		// The table lives on the context under EmbeddedObjectView.class, created on first use.
		Hashtable hashtable = (Hashtable) context.property(EmbeddedObjectView.class, null);
		if (hashtable == null)
		{
			hashtable = new Hashtable<>();
			context.putProperty(EmbeddedObjectView.class, hashtable);
		}

		Thread thread = Thread.currentThread();
		// The key joins the class name and the thread id, so the same class gets a separate
		// renderer on each thread.
		String key = type.getName() + thread.getId();
		EmbeddedObjectView renderer = (EmbeddedObjectView) hashtable.get(key);

		if (renderer == null)
		{
			try
			{
				// If reflective construction with the context fails, a CellTextView is created and
				// cached under the same key instead.
				renderer = (EmbeddedObjectView) ReflectUtil.newInstanceOfWithArgs(type, context);
			} catch (Exception e)
			{
				renderer = new CellTextView(context);
			}
			hashtable.put(key, renderer);
		}

		return renderer;
	}

	// For the given coordinates, returns the freeze pane: bit 1 right, bit 2 bottom.
	public static int getPaneIndex(SheetView view, boolean useCells, int x, int y)
	{
		int right = 0;
		int bottom = 0;
		// getZoomLevel flags 0xa enable the horizontal split and flags 5 the vertical one. With
		// useCells, the edges come from getRowPadding(1) and getPaneStartRow(2); otherwise they
		// come from the split position, plus HandleMetrics.margin when flag 2 (or flag 1) is set.
		// Example: with both splits on and the point past both edges, the result is 3.
		int freezeFlags = view.getZoomLevel();

		if ((freezeFlags & 0xa) != 0)
		{
			int edge = useCells ? view.getRowPadding(1) :
				view.getSplitX() + ((freezeFlags & 2) != 0 ? HandleMetrics.margin : 0);
			if (x >= edge)
				right = 1;
		}

		if ((freezeFlags & 5) != 0)
		{
			int edge = useCells ? view.getPaneStartRow(2) :
				view.getSplitY() + ((freezeFlags & 1) != 0 ? HandleMetrics.margin : 0);
			if (y >= edge)
				bottom = 2;
		}

		if (right == 0)
			return bottom;
		else if (bottom == 0)
			return right;
		else
			return 3;
	}

	// Finds the cell under the point and packs it with hit flags:
	// column in the low 16 bits, flags and pane above it, row in the high word.
	public static long hitTest(SheetView view, int x, int y, int flags)
	{
		// pane comes from the view's grid index when flag 1 is set, from flags >> 8 when flag 2 is
		// set, and from getPaneIndex otherwise. x is then made relative to the pane's left edge.
		int pane = ((flags & 1) != 0) ? view.getGridIndex() :
						((flags & 2) != 0) ? flags >> 8 :
							getPaneIndex(view, false, x, y);
		int offsetX;
		if (pane != 1 && pane != 3)
			offsetX = x - view.getRowHeaderWidth();
		else
		{
			offsetX = x - view.getSplitX();
			if ((view.getZoomLevel() & 3) != 0)
				offsetX -= HandleMetrics.margin;
		}

		// Starting at the pane's first column, a negative offset walks left until it falls inside
		// a column or column 0 is reached.
		int column = view.getRowPadding(pane);
		float columnRatio = 1.0f;
		int distance = -1;
		for (; offsetX < 0; offsetX = distance)
		{
			if (column <= 0)
			{
				distance = -offsetX;
				break;
			}
			column--;
			distance = offsetX + view.getRowHeightPixels(column);
			if (distance >= 0)
				break;
		}

		// Walks right until the offset falls inside a column. The offset then becomes relative to
		// the column centre, and columnRatio is the share of the column to the right of the point.
		// Example: a 40-pixel column hit 10 pixels in gives a ratio of 0.75 and an offset of -10.
		while (offsetX >= 0)
		{
			int columnWidth = view.getRowHeightPixels(column);
			distance = offsetX;
			if (offsetX < columnWidth)
			{
				columnRatio = (float) (columnWidth - offsetX) / columnWidth;
				offsetX -= columnWidth / 2;
				break;
			}
			if (column >= 16383)
			{
				column = 16383;
				break;
			}
			offsetX -= columnWidth;
			column++;
		}

		int offsetY;
		if (pane != 2 && pane != 3)
			offsetY = y - view.getColumnHeaderHeight();
		else
		{
			offsetY = y - view.getSplitY();
			if ((view.getZoomLevel() & 3) != 0)
				offsetY -= HandleMetrics.margin;
		}

		// Rows are found the same way from the pane's start row, giving rowRatio and an offset
		// from the row centre.
		int row = view.getPaneStartRow(pane);
		float rowRatio = 0.0f;
		int rowHeight;
		for (; offsetY < 0 && row > 0; offsetY += rowHeight)
		{
			row--;
			rowHeight = view.getRowPixels(row);
			if (offsetY + rowHeight >= 0)
				break;
		}
		while (offsetY >= 0)
		{
			int height = view.getRowPixels(row);
			if (offsetY < height)
			{
				rowRatio = (float) (height - offsetY) / height;
				offsetY -= height / 2;
				break;
			}
			if (row > 1048575)
			{
				row = 1048575;
				break;
			}
			offsetY -= height;
			row++;
		}

		// Pane goes to bits 6 and up. 0x800 marks a point less than 20 pixels into its column,
		// 0x100 and 0x200 a point at or past the column and row centres, and 0x400 a columnRatio
		// below rowRatio.
		int result = pane << 6;
		if (distance < 20)
			result |= 0x800;
		if (offsetX >= 0)
			result |= 0x100;
		if (offsetY >= 0)
			result |= 0x200;
		if (columnRatio < rowRatio)
			result |= 0x400;

		// Example: column 3, row 10, pane 0 and flag 0x100 pack to 3 | 0x100 << 16 | 10L << 32.
		return (char) column | result << 16 | (long) row << 32;
	}

	/**
	 * Subtracts the header size, or the split position plus HandleMetrics.margin when the freeze
	 * flag is set, and adds the pane's leading and edge sizes. Returns the shared panePoint, so a
	 * caller must copy it before calling again.
	 */
	public static Point toPanePoint(SheetView view, int x, int y)
	{
		int pane = getPaneIndex(view, false, x, y);
		int freezeFlags = view.getZoomLevel();
		int paneX;
		if (pane != 1 && pane != 3)
			paneX = x - view.getRowHeaderWidth();
		else
		{
			int freezeX = view.getSplitX();
			if ((freezeFlags & 2) != 0)
				freezeX += HandleMetrics.margin;
			paneX = x - freezeX;
		}
		panePoint.x = paneX + view.getLeadingSize(pane);
		int paneY;
		if (pane != 2 && pane != 3)
			paneY = y - view.getColumnHeaderHeight();
		else
		{
			int freezeY = view.getSplitY();
			if ((freezeFlags & 1) != 0)
				freezeY += HandleMetrics.margin;
			paneY = y - freezeY;
		}
		panePoint.y = paneY + view.getEdgeSize(pane);
		return panePoint;
	}

	public static boolean isFormulaPrefix(char c)
	{
		// True for '=', '-' and '+' and for four further characters written as escapes.
		if (c == '=' || c == '-' || c == '+' ||
			c == '\uff1d' || c == '\uff0d' || c == '\uff0b' ||
			c == '\uff20')
			return true;
		return false;
	}

	// Disposes the cached views and renderers of the context.
	public static void dispose(AppContext2 context)
	{
		// putKey is given null for both keys. Each returned table, when present, has its entries
		// disposed and is then cleared. instance becomes null until handleCommand case 39 makes a
		// new one.
		Hashtable hashtable = (Hashtable) context.putKey(ObjectView.class, null);
		if (hashtable != null) {
			Enumeration enumeration = hashtable.elements();
			while (enumeration.hasMoreElements()) {
				((ObjectView) enumeration.nextElement()).dispose();
			}
			hashtable.clear();
		}
		Hashtable renderers = (Hashtable) context.putKey(EmbeddedObjectView.class, null);
		if (renderers != null) {
			Enumeration enumeration = renderers.elements();
			while (enumeration.hasMoreElements()) {
				((EmbeddedObjectView) enumeration.nextElement()).dispose();
			}
			renderers.clear();
		}
		SheetInteractions.reset();
		instance = null;
		cache.clear();
	}

	public static Object handleCommand(AppContext2 context, int command, Object argument)
	{
		// Dispatches on the low 16 bits of command; unknown commands return null.
		switch ((short) command)
		{
		// Case 28 gives focus back to the active sheet view, passing the argument as a key event.
		case 28:
			if (context.getWindowManager().activeView != null)
				((SheetView) context.getWindowManager().activeView).restoreFocus((KeyEvent) argument);
			return null;

		// Case 29 ends cell editing in the frame for the given view and updates the window
		// manager. It then refreshes the pane that was current before, and also the UI panel when
		// a close listener is set.
		case 29:
		{
			SheetView previous = ((CellEditController) context.getFrame()).getCurrentPane();
			context.getFrame().setActive(false);
			context.getFrame().endEdit((SheetView) argument, -1);
			context.getWindowManager().update();
			if (previous != null)
				previous.refresh();
			if (context.getWindowManager().closeListener != null && context.uiPanel != null)
				context.uiPanel.refresh(1);
			return null;
		}

		// Case 30: for a CellAddress, returns the address itself when it names another book, and
		// the active document when it names another sheet index; otherwise returns null.
		case 30:
			if (argument instanceof CellAddress)
			{
				CellAddress address = (CellAddress) argument;
				String bookName = address.getBookName();
				if (bookName != null && bookName.length() != 0
						&& !context.getWindowManager().activeDocument.getPath().equals(bookName))
					return argument;
				int sheetIndex = address.getSheetIndex();
				return (sheetIndex != -1 && context.getWindowManager().activeDocument.getActiveSheetIndex() != sheetIndex) ?
						context.getWindowManager().activeDocument : null;
			}
			return null;

		// Case 31 shows the given ranges on the sheet of the first range, activating that sheet
		// first when needed, or clears the painter when the argument is null. A hidden or missing
		// sheet shows nothing, and the array must not be empty.
		case 31:
		{
			SheetView view = (SheetView) context.getWindowManager().activeFrame.getView(3, null);
			if (argument != null)
			{
				CellRange[] ranges = (CellRange[]) argument;
				Document2 document = context.getWindowManager().activeFrame.document;
				int sheetIndex = ranges[0].sheetIndex;
				SheetModel2 sheet = document.getActiveSheet().getSheetByIndex(sheetIndex);
				if (sheet != null && !sheet.isHidden())
				{
					if (document.getActiveIndex() != sheetIndex)
						context.getWorkbook().activateSheet(document, sheet);
					view.getSelectionPainter().showRanges(ranges);
				}
			} else
				view.getSelectionPainter().clear();
			return null;
		}

		// Cases 35 and 36 resolve reference text with mode 35 - command: 0 for 35 and -1 for 36.
		case 35:
		case 36:
			return resolveReference(context, (String) argument, 35 - command);

		// Case 37 looks the text up as a name on the active sheet.
		case 37:
			return NameLookup.lookup((String) argument, context.getWindowManager().activeDocument.getBook().getActiveSheet());

		// Case 38 parses one reference, which may start with '=' and carry a book or sheet prefix
		// before the last '!', and returns what PrintNames.parseRangeOnSheet returns. Empty text,
		// a '!' at the start or end, or a prefix that fails to parse gives null.
		case 38:
		{
			if (argument == null || ((String) argument).length() == 0)
				return null;
			SpreadsheetView book = null;
			String text = (String) argument;
			Document2[] documents = context.getDocumentManager().getAll();
			if (text.startsWith("="))
				text = text.substring(1);
			String normalized = ArgSeparator.normalize(text);
			int lastIndexOf = normalized.lastIndexOf('!');
			if (lastIndexOf == 0 || lastIndexOf == normalized.length() - 1)
				return null;

			CellRange reference = new CellRange();
			// The prefix is parsed only when the last '!' comes after the last quote, so a '!'
			// inside a quoted name is not taken as the separator.
			if (lastIndexOf > 0 && lastIndexOf > normalized.lastIndexOf('\'')
					&& !CompareContext.parseReference(normalized.substring(0, lastIndexOf), text.substring(0, lastIndexOf), reference))
				return null;
			boolean external = reference.bookName != null && reference.bookName.length() > 0;
			// With a book or sheet name, the document is matched by location for external
			// references and by title otherwise. Without one, the active book is used.
			if ((String.valueOf(reference.bookName) + reference.sheetName).length() != 0)
			{
				for (int index = 0; index < documents.length; index++)
				{
					if (external && documents[index].getLocation().equalsIgnoreCase(String.valueOf(reference.bookName) + reference.sheetName)
							|| !external && documents[index].getTitle().equalsIgnoreCase(reference.sheetName))
					{
						book = documents[index].getActiveSheet();
						break;
					}
				}
			} else
				book = context.getWindowManager().activeDocument.getBook();

			// The sheet is the editor's sheet while the UI panel has an editor, else the active
			// sheet. When both are missing, the found book's active sheet is used.
			SheetModel2 sheet = context.getWindowManager().activeDocument.getBook() == null ? null
					: context.getWindowManager().activeDocument.getBook().getActiveSheet();
			if (context.uiPanel != null && context.uiPanel.getEditor() != null)
				sheet = context.uiPanel.getEditor().getSheet();
			return PrintNames.parseRangeOnSheet(book, sheet == null && book != null ? book.getActiveSheet() : sheet, text);
		}

		// Case 39 puts the view in reference mode with the window manager's flags and adds the
		// shared listener, creating it again when dispose has cleared it.
		case 39:
		{
			SheetView view = (SheetView) argument;
			view.setReferenceMode(true);
			view.setReferenceFlags(context.getWindowManager().flags);
			view.addRangeListener(instance != null ? instance : (instance = new SheetUtil()));
			return null;
		}

		// Case 40 undoes case 39 and clears the painted ranges.
		case 40:
		{
			SheetView view = (SheetView) argument;
			view.setReferenceMode(false);
			view.setReferenceFlags(0);
			view.removeRangeListener(instance);
			view.getSelectionPainter().clear();
			return null;
		}

		// Case 41 records the book's reference style, or the SheetFormulaUtil setting before the
		// book is initialized. For R1C1 it also records the view's base column and anchor row for
		// appendRelative. An ERange close listener then moves the selection model to the sheet its
		// address names, or to the editor's sheet when its text is empty.
		case 41:
			if (argument != null)
			{
				SheetView view = (SheetView) argument;
				SpreadsheetView book = (WorkbookModel) view.getSheet();
				if (book != null && book.isInitialized())
					useR1C1 = book.isR1C1Style();
				else
					useR1C1 = SheetFormulaUtil.isEnabled();
				if (useR1C1)
				{
					baseColumn = view.getBaseColumn();
					baseRow = view.getAnchorRow();
				}
				if (context.getWindowManager().closeListener != null)
				{
					if (context.getWindowManager().closeListener instanceof ERange)
					{
						ERange range = (ERange) context.getWindowManager().closeListener;
						CellAddress cellAddress = (CellAddress) range.getCellAddress();
						if (cellAddress != null)
							view.getSelectionModel().setSheet(view.getSheet().getSheetByIndex(cellAddress.getSheetIndex()));
						else if (range.getText().equals("") && context.uiPanel.getEditor() != null)
						{
							SheetModel2 sheet = context.uiPanel.getEditor().getSheet();
							if (view.getSheet() != sheet)
							{
								view.getSelectionModel().setSheet(sheet);
								view.getAppContext().getWindowManager().flags &= ~8;
							}
							range.setText("");
						}
					}
					if (context.uiPanel != null)
						context.uiPanel.refresh(1);
				}
			}
			return null;

		default:
			return null;
		}
	}

	// Resolves a list of cell addresses, separated by the argument separator,
	// to ranges; all addresses must be on the same sheet.
	protected static Object resolveReference(AppContext2 context, String text, int mode)
	{
		// Works from the window manager's active window. When that window is not in state 0, the
		// first visible state-0 action for the active document is used, or in mode 0 the first
		// visible state-0 action of any document. A pending selection returns null; having no
		// usable action shows message w10325 and returns null.
		ActionInfo action = context.getWindowManager().activeWindow;
		if (action != null)
		{
			if (context.getSelectionState().pending != null)
				return null;
			ActionInfo[] actions = context.getWindowManager().actions;
			if (action.state != 0)
			{
				action = null;
				ActionInfo firstVisible = null;
				for (ActionInfo candidate : actions)
				{
					if (candidate.state == 0 && !candidate.hidden)
					{
						if (candidate.document == context.getWindowManager().activeDocument)
						{
							action = candidate;
							break;
						}
						if (firstVisible == null)
							firstVisible = candidate;
					}
				}
				if (action == null && mode == 0)
					action = firstVisible;
			}

			if (action != null)
			{
				CellRange[] ranges = null;
				if (text != null)
				{
					CellAddress[] addresses = null;
					CellAddress previous = null;
					String bookName = null;
					int sheetIndex = -1;
					int count = 0;
					int offset = 0;
					// Each piece between separators is resolved with command 38. A null result, a
					// different sheet index or a different book name drops every address gathered
					// so far by setting count to 0.
					while (true)
					{
						int separatorPos = text.indexOf(ArgSeparator.getSeparator(), offset);
						int endOffset = separatorPos;
						if (endOffset < 0)
							endOffset = text.length();
						if (offset >= endOffset)
							break;
						CellAddress address = (CellAddress) handleCommand(context, 38, text.substring(offset, endOffset));
						if (address == null)
						{
							count = 0;
							break;
						}
						if (previous != null)
						{
							if (sheetIndex != address.getSheetIndex())
							{
								count = 0;
								break;
							}
							String otherBook = address.getBookName();
							if (bookName != otherBook && (bookName == null || !bookName.equals(otherBook)))
							{
								count = 0;
								break;
							}
							// The first address is kept only in previous. The array is made when a
							// second address arrives, with the first at slot 0, and at most 32
							// addresses are gathered.
							if (addresses == null)
								(addresses = new CellAddress[32])[0] = previous;
							addresses[count] = address;
						} else {
							// For a first address in another book, mode 0 switches to a visible
							// state-0 action showing that path, provided its sheet is not hidden.
							// If none is found, parsing stops with no ranges and the action is
							// returned.
							bookName = address.getBookName();
							sheetIndex = address.getSheetIndex();
							if (bookName != null && bookName.length() > 0)
							{
								String path = address.getPath();
								if (!path.equals(action.document.getPath()))
								{
									boolean found = false;
									if (mode == 0)
									{
										for (ActionInfo candidate : actions)
										{
											if (candidate.state == 0 && !candidate.hidden && path.equals(candidate.document.getPath()))
											{
												if (!candidate.document.getActiveSheet().getSheetByIndex(sheetIndex).isHidden())
												{
													action = candidate;
													found = true;
												}
												break;
											}
										}
									}
									if (!found)
										break;
								}
							}
							// In modes other than 0, the first address must be on the active
							// sheet; otherwise no ranges are built.
							if (mode != 0 && sheetIndex != context.getWindowManager().activeDocument.getActiveSheetIndex())
								break;
						}
						count++;
						previous = address;
						if (count >= 32 || separatorPos < 0)
							break;
						offset = endOffset + 1;
					}
					if (count > 0)
					{
						ranges = new CellRange[count];
						for (int index = 0; index < count; index++)
						{
							if (addresses != null)
								previous = addresses[index];
							int startRow = previous.getStartRow();
							int endRow = previous.getEndRow();
							int startColumn = previous.getStartColumn();
							int endColumn = previous.getEndColumn();
							// A negative end row or column means a single cell, so the end is set
							// to the start.
							ranges[index] = new CellRange(bookName, sheetIndex, sheetIndex, startRow, endRow < 0 ? startRow : endRow,
									startColumn, endColumn < 0 ? startColumn : endColumn);
						}
					}
				}
				// A chosen action other than the active window is stored as targetAction. The
				// ranges are returned when any were built, otherwise the action.
				if (context.getWindowManager().activeWindow != action)
					context.getWindowManager().targetAction = action;
				return ranges != null ? ranges : action;
			}
		}

		MessageBox.show("w10325");
		return null;
	}

	// Returns the reference text of the given ranges.
	public static String getRangeText(AppContext2 context, RangeEvent event)
	{
		CellRange[] ranges = event.getRanges();
		StringBuffer buffer = new StringBuffer();
		DocWindowManager manager = context.getWindowManager();
		Document2 document = manager.activeFrame.document;
		int[] sheets = ((SheetView) manager.activeView).getSelectedIndexes();

		if (ranges != null && ranges.length != 0)
		{
			// While the frame edits and selects a reference, the view formats the ranges itself. A
			// range from a document other than the active or target one gets a quoted
			// folder-and-title prefix.
			if (context.getFrame().isEditing() && context.getFrame().isSelectingReference())
			{
				String text = ((SheetView) manager.activeView).formatRanges(ranges);
				if (text != null)
				{
					if (document != manager.activeDocument || manager.targetAction != null && document != manager.targetAction.document)
						buffer = buffer.append('\'').append(document.getFolder()).append('[').append(document.getTitle()).append("]'");
					return String.valueOf(buffer.append(text));
				}
			}
			int separator = 0;
			// Flag bits 2 and 4 make rows and columns relative; a zero bit writes an absolute
			// reference with '$'.
			int rowRelative = manager.flags & 2;
			int columnRelative = manager.flags & 4;
			for (int index = 0; index < ranges.length; index++)
			{
				CellRange range = ranges[index];
				if (separator != 0)
					buffer = buffer.append((char) separator);
				int sheetIndex = range.sheetIndex;
				// Sheet index 0 is replaced by the active id of the view's sheet.
				if (sheetIndex == 0)
					sheetIndex = ((SheetView) manager.activeView).getSheet().getActiveId();

				boolean external = false;
				boolean withSheet;
				// The sheet name is written when several sheets are selected, flag 8 is set, a
				// target action exists, or the range's sheet differs from the current one. Another
				// document always gets it, after a quoted folder and title, and then flag 0x10
				// forces absolute references.
				if (document == manager.activeDocument && (manager.targetAction == null || document == manager.targetAction.document))
					withSheet = sheets != null && sheets.length > 1 && sheets[0] != sheets[1] || (manager.flags & 8) > 0
							|| manager.targetAction != null
							|| (context.uiPanel.getEditor() == null ? sheetIndex != manager.activeSheet
									: sheetIndex != context.uiPanel.getEditor().getSheet().getSheetId());
				else
				{
					external = true;
					withSheet = true;
					buffer = buffer.append('\'').append(document.getFolder()).append('[').append(document.getTitle()).append(']');
					if ((manager.flags & 0x10) != 0)
					{
						rowRelative = 0;
						columnRelative = 0;
					}
				}

				if (withSheet && document.getActiveSheet().getSheetByIndex(sheetIndex) != null)
				{
					if (!external)
						buffer = buffer.append('\'');
					buffer = buffer.append(((SheetView) manager.activeView).getSheetName()).append("'!");
				}

				// Whole rows are written as rows only, whole columns as columns only
				int startColumn = range.startColumn;
				int endColumn = range.endColumn;
				int startRow = range.startRow;
				int endRow = range.endRow;
				// A span of 16383 columns counts as whole rows and a span of 1048575 rows as whole
				// columns. In R1C1, such a range with equal start and end is written once, without
				// a colon.
				if (endColumn - startColumn == 16383)
				{
					buffer = appendRow(endRow, (useR1C1 && startRow == endRow) ? buffer
							: appendRow(startRow, buffer, rowRelative).append(':'), rowRelative);
				} else if (endRow - startRow == 1048575)
				{
					buffer = appendColumn(endColumn, (useR1C1 && startColumn == endColumn) ? buffer
							: appendColumn(startColumn, buffer, columnRelative).append(':'), columnRelative);
				} else
				{
					buffer = appendCell(startColumn, startRow, buffer, rowRelative, columnRelative);
					if (startColumn != endColumn || startRow != endRow)
						buffer = appendCell(endColumn, endRow, buffer.append(':'), rowRelative, columnRelative);
				}
				// Later ranges are joined by the character with code 44, not by the argument
				// separator.
				separator = 44;
			}
		} else
		{
			// With no ranges, only the sheet prefix ending in '! is produced, and only when it is
			// needed.
			boolean external = false;
			boolean withSheet;
			if (document == manager.activeDocument && (manager.targetAction == null || document == manager.targetAction.document))
				withSheet = sheets != null && sheets.length > 1 && sheets[0] != sheets[1] || (manager.flags & 8) > 0
						|| manager.targetAction != null
						|| ((SheetView) manager.activeView).getSheet().getActiveId() != manager.activeSheet;
			else
			{
				external = true;
				withSheet = true;
				buffer = buffer.append('\'').append(document.getFolder()).append('[').append(document.getTitle()).append(']');
			}
			if (withSheet)
			{
				if (!external)
					buffer = buffer.append('\'');
				buffer = buffer.append(((SheetView) manager.activeView).getSheetName()).append("'!");
			}
		}

		return String.valueOf(buffer);
	}

	/**
	 * Builds the same reference text as getRangeText, but quotes a sheet or book name only when
	 * FormulaFormatter.containsSpecialChar finds a character that needs it, and writes an external
	 * book's title in brackets without its folder. The event's own text is returned unchanged when
	 * the close listener is an ERange editing a function, or an EDialog whose title equals one
	 * escaped string.
	 */
	public static String getActionText(AppContext2 context, RangeEvent event)
	{
		Object source = event.getSource();
		CellRange[] ranges = event.getRanges();
		StringBuffer buffer = new StringBuffer();
		DocWindowManager manager = context.getWindowManager();
		ActionListener listener = manager.closeListener;
		String text = event.getText();
		if (listener != null && text != null && !"".equals(text))
		{
			if ((listener instanceof ERange) && ((ERange) listener).isEditFunction())
				return text;
			if ((listener instanceof EDialog) && "\u51fd\u6570\u53c2\u6570".equals(((EDialog) listener).getTitle()))
				return text;
		}

		Document2 document = manager.activeFrame.document;
		int[] sheets = ((SheetView) manager.activeView).getSelectedIndexes();

		if (ranges != null && ranges.length != 0)
		{
			if (context.getFrame().isEditing() && context.getFrame().isSelectingReference())
			{
				String formatted = ((SheetView) manager.activeView).formatRanges(ranges);
				if (formatted != null)
				{
					if (document != manager.activeDocument || manager.targetAction != null && document != manager.targetAction.document)
						buffer = buffer.append('\'').append(document.getFolder()).append('[').append(document.getTitle()).append("]'");
					return String.valueOf(buffer.append(formatted));
				}
			}
			int separator = 0;
			int rowRelative = manager.flags & 2;
			int columnRelative = manager.flags & 4;
			for (int index = 0; index < ranges.length; index++)
			{
				CellRange range = ranges[index];
				if (separator != 0)
					buffer = buffer.append((char) separator);
				int sheetIndex = range.sheetIndex;
				if (sheetIndex == 0)
					sheetIndex = ((SheetView) manager.activeView).getSheet().getActiveId();

				boolean external = false;
				boolean withSheet;
				if (document == manager.activeDocument && (manager.targetAction == null || document == manager.targetAction.document))
					withSheet = sheets != null && sheets.length > 1 && sheets[0] != sheets[1] || (manager.flags & 8) > 0
							|| manager.targetAction != null
							|| (context.uiPanel.getEditor() == null ? sheetIndex != manager.activeSheet
									: sheetIndex != context.uiPanel.getEditor().getSheet().getSheetId());
				else
				{
					external = true;
					withSheet = true;
					if ((manager.flags & 0x10) != 0)
					{
						rowRelative = 0;
						columnRelative = 0;
					}
				}

				if (withSheet && document.getActiveSheet().getSheetByIndex(sheetIndex) != null)
				{
					String sheetName = ((SheetView) manager.activeView).getSheetName();
					String documentName = external ? document.getTitle() : "";
					// Example: a sheet named Data in the same book, with no special characters,
					// gives Data! followed by the address, with no quotes.
					boolean quoted = FormulaFormatter.containsSpecialChar(sheetName) || FormulaFormatter.containsSpecialChar(documentName);
					if (quoted)
						buffer.append("'");
					if (external)
						buffer.append("[").append(document.getTitle()).append("]");
					buffer.append(sheetName);
					if (buffer.length() > 0)
					{
						if (quoted)
							buffer.append("'");
						buffer.append("!");
					}
				}

				// Whole rows are written as rows only, whole columns as columns only
				int startColumn = range.startColumn;
				int endColumn = range.endColumn;
				int startRow = range.startRow;
				int endRow = range.endRow;
				if (endColumn - startColumn == 16383)
				{
					buffer = appendRow(endRow, (useR1C1 && startRow == endRow) ? buffer
							: appendRow(startRow, buffer, rowRelative).append(':'), rowRelative);
				} else if (endRow - startRow == 1048575)
				{
					buffer = appendColumn(endColumn, (useR1C1 && startColumn == endColumn) ? buffer
							: appendColumn(startColumn, buffer, columnRelative).append(':'), columnRelative);
				} else
				{
					buffer = appendCell(startColumn, startRow, buffer, rowRelative, columnRelative);
					if (startColumn != endColumn || startRow != endRow)
						buffer = appendCell(endColumn, endRow, buffer.append(':'), rowRelative, columnRelative);
				}
				separator = 44;
			}
		} else
		{
			boolean external = false;
			boolean withSheet;
			if (document == manager.activeDocument && (manager.targetAction == null || document == manager.targetAction.document))
				withSheet = sheets != null && sheets.length > 1 && sheets[0] != sheets[1] || (manager.flags & 8) > 0
						|| manager.targetAction != null
						|| ((SheetView) manager.activeView).getSheet().getActiveId() != manager.activeSheet;
			else
			{
				external = true;
				withSheet = true;
			}

			if (withSheet)
			{
				String sheetName = ((SheetView) manager.activeView).getSheetName();
				boolean quoted = FormulaFormatter.containsSpecialChar(sheetName);
				if (quoted)
					buffer.append("'");
				if (external)
					buffer.append("[").append(document.getTitle()).append("]");
				buffer.append(sheetName);
				if (buffer.length() > 0)
				{
					if (quoted)
						buffer.append("'");
					buffer.append("!");
				}
			}
			else if (source instanceof RangeSelector)
			{
				buffer = buffer.append(((RangeSelector) source).getText());
			}
		}
		return String.valueOf(buffer);
	}

	/**
	 * In A1 form, writes '$' when relative is 0 and then row + 1, so index 0 becomes 1. In R1C1
	 * form, writes R followed by appendRelative against baseRow.
	 */
	private static StringBuffer appendRow(int row, StringBuffer buffer, int relative)
	{
		if (useR1C1)
			return appendRelative(row, baseRow, buffer.append('R'), relative);

		if (relative == 0)
			buffer = buffer.append('$');
		return buffer.append(row + 1);
	}

	/**
	 * R1C1 writes the row before the column and A1 the column before the row; for example,
	 * absolute row 2 and column 1 give R3C2 in R1C1.
	 */
	private static StringBuffer appendCell(int column, int row, StringBuffer buffer, int rowRelative, int columnRelative)
	{
		if (useR1C1)
			return appendRelative(column, baseColumn,
					appendRelative(row, baseRow, buffer.append('R'), rowRelative).append('C'), columnRelative);

		return appendRow(row, appendColumn(column, buffer, columnRelative), rowRelative);
	}

	/**
	 * In A1 form, the column name comes from SheetUtils.appendColumnName after an optional '$'.
	 */
	private static StringBuffer appendColumn(int column, StringBuffer buffer, int relative)
	{
		if (useR1C1)
			return appendRelative(column, baseColumn, buffer.append('C'), relative);

		if (relative == 0)
			buffer = buffer.append('$');
		SheetUtils.appendColumnName(buffer, column);
		return buffer;
	}

	/**
	 * A relative value is written as its bracketed offset from base, or as nothing when it equals
	 * base; an absolute value as its one-based index. Example: value 5 with base 3 gives [2],
	 * value 3 gives nothing, and absolute 5 gives 6.
	 */
	private static StringBuffer appendRelative(int value, int base, StringBuffer buffer, int relative)
	{
		if (relative != 0)
		{
			int offset;
			if ((offset = value - base) != 0)
			{
				return buffer.append('[').append(offset).append(']');
			}
			return buffer;
		}
		return buffer.append(value + 1);
	}

	// Distinct texts of the column around the cell, optionally starting with the prefix
	public static String[] getColumnEntries(SheetModel2 sheet, int row, int column, String prefix)
	{
		// The prefix is lowered once here, so collectEntry can compare ignoring case.
		if (prefix != null)
			prefix = prefix.toLowerCase();

		Vector vector = new Vector<>();
		TableStyleManager filters = (TableStyleManager) sheet.getSheet().findEntry(10);
		AutoFilter filter = null;

		// Book entry 10 is used as the filter manager. Inside a filter region all of its rows are
		// read; otherwise the walk goes up and then down from the row until it meets an empty cell
		// or a filter cell.
		if (filters != null)
			filter = filters.findCellAt(sheet, row, column, row, column);

		if (filter != null)
		{
			int firstRow = filter.getRange().getTopRow();
			int lastRow = filter.getRange().getBottomRow();
			for (int current = firstRow; current <= lastRow; current++)
				collectEntry(sheet, current, column, vector, prefix);
		} else
		{
			int top = 0;
			int bottom = 1048575;

			for (int current = row - 1; current >= top
					&& ((filters == null || filters.findCellAt(sheet, current, column, current, column) == null)
							&& !collectEntry(sheet, current, column, vector, prefix)); current--);
			for (int current = row + 1; current <= bottom
					&& ((filters == null || filters.findCellAt(sheet, current, column, current, column) == null)
							&& !collectEntry(sheet, current, column, vector, prefix)); current++);
		}

		String[] entries = new String[vector.size()];
		vector.toArray(entries);
		// The collected strings are sorted by SortUtil, and the working Vector is cleared before
		// returning.
		SortUtil.sort(entries);
		vector.clear();
		return entries;
	}

	// Returns true at an empty cell, which ends the search
	private static boolean collectEntry(SheetModel2 sheet, int row, int column, Vector vector, String prefix)
	{
		// Text content drops one trailing carriage return. Non-string values are skipped without
		// ending the search, and each string is kept once, with empty strings left out.
		Object value = sheet.getValue(row, column);

		if (value == null)
			return true;

		if (value instanceof SheetStorage)
			value = ((SheetStorage) value).getPayload();
		if (value instanceof TextContent)
		{
			String text = ((TextContent) value).getContentText();
			if (text.endsWith("\r"))
				text = text.substring(0, text.length() - 1);
			value = text;
		}
		if (value instanceof String)
		{
			if (prefix != null && !((String) value).toLowerCase().startsWith(prefix))
				return false;
			if (!vector.contains(value) && !value.equals(""))
				vector.add((String) value);
		}
		return false;
	}

	/**
	 * Checks whether the only selected range, if larger than one cell,
	 * holds cells outside a merged range or in different merged ranges.
	 *
	 * @param view	the view of the sheet
	 * @param sheet	the sheet
	 */
	public static boolean isMixedMerge(SheetView view, SheetModel2 sheet)
	{
		Vector vector = view.getSelectedDoors();
		boolean mixed = false;
		if (vector != null && vector.size() == 1)
		{
			CellRange selection = (CellRange) vector.elementAt(0);
			if (selection.getRowCount() > 1 || selection.getColumnCount() > 1)
			{
				int firstRow = selection.getStartRow();
				int lastRow = selection.getEndRow();
				int firstColumn = selection.getStartColumn();
				int lastColumn = selection.getEndColumn();
				CellRange first = null;
				for (int row = firstRow; row <= lastRow; row++)
				{
					for (int column = firstColumn; column <= lastColumn; column++)
					{
						CellRange merged;
						// Merged ranges are compared by identity, so every cell must map to the
						// same range object; the first unmerged cell ends the scan.
						if ((merged = sheet.getRangeAt(row, column)) == null)
						{
							mixed = true;
							break;
						}
						if (first == null)
							first = merged;
						else if (merged != first)
						{
							mixed = true;
							break;
						}
					}
					if (mixed)
						return mixed;
				}
				return mixed;
			}
		}
		return mixed;
	}

	/**
	 * Adds 1 to metrics[0] in place when the book's default style has size 11 and its font name
	 * has one of two hash codes. The same array is returned.
	 */
	public static int[] adjustFontMetrics(int[] metrics, SpreadsheetView book)
	{
		if (book == null || book.getDefaultStyle() == null)
			return metrics;
		String fontName = book.getDefaultStyle().fontName;

		if (book.getDefaultStyle().fontSize == 11.0f &&
		    (fontName.hashCode() == 746792 || fontName.hashCode() == 1010838))
		    metrics[0]++;

		return metrics;
	}

	/**
	 * Disposes the shared textView so the text helpers build a new one, and empties cache.
	 */
	public static void clearCache()
	{
		if (textView != null)
		{
			textView.dispose();
			textView = null;
		}
		cache.clear();
	}

	/**
	 * Loaded once on first call and then kept; the marker getters below work the same way.
	 */
	public static Image getIndicatorImage() {
		if (indicatorImage == null) {
			indicatorImage = ImageLoader.getImageFor(2383, false);
		}
		return indicatorImage;
	}

	public static Image getMarkerImage() {
		if (markerImage == null) {
			markerImage = ImageLoader.getImageFor(1048, false);
		}
		return markerImage;
	}

	public static Image getSecondMarkerImage() {
		if (secondMarkerImage == null) {
			secondMarkerImage = ImageLoader.getImageFor(1048, false);
		}
		return secondMarkerImage;
	}

	/**
	 * Created once from AWT's predefined wait cursor.
	 */
	public static Cursor getWaitCursor() {
		if (waitCursor == null) {
			waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		}
		return waitCursor;
	}

	/**
	 * Headless mode gets the default cursor; otherwise the cursor is loaded from an image with
	 * cursorOffset as its hot spot. The border and grid cursors below are built once in the same
	 * way.
	 */
	public static Cursor getFindCursor() {
		if (findCursor == null) {
			if (AppContext2.headless) {
				findCursor = Cursor.getDefaultCursor();
			} else {
				findCursor = ImageLoader.getCursor(1691, cursorOffset, "find", 0);
			}
		}
		return findCursor;
	}

	public static Cursor getDrawBorderCursor() {
		if (drawBorderCursor == null) {
			if (AppContext2.headless) {
				drawBorderCursor = Cursor.getDefaultCursor();
			} else {
				drawBorderCursor = ImageLoader.getCursor(571, cursorOffset, "draw border", 0);//$NON-NLS-1$
			}
		}
		return drawBorderCursor;
	}

	public static Cursor getDrawGridCursor() {
		if (drawGridCursor == null) {
			if (AppContext2.headless) {
				drawGridCursor = Cursor.getDefaultCursor();
			} else {
				drawGridCursor = ImageLoader.getCursor(8669, cursorOffset, "draw grid", 0);//$NON-NLS-1$
			}
		}
		return drawGridCursor;
	}

	public static Cursor getEraseBorderCursor() {
		if (eraseBorderCursor == null) {
			if (AppContext2.headless) {
				eraseBorderCursor = Cursor.getDefaultCursor();
			} else {
				eraseBorderCursor = ImageLoader.getCursor(573, cursorOffset, "rubber border", 0);//$NON-NLS-1$
			}
		}
		return eraseBorderCursor;
	}

}
