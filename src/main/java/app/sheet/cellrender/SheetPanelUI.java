/*
 * Paints a spreadsheet view as a Swing ComponentUI. paint refreshes cached references to the
 * edited sheet model, the view model and the attribute source, fills the application background,
 * then sends each existing pane through paintSheetRegion and paintCell before drawing headers,
 * fill objects and the fill handle. paintCell stacks the layers in order: background, print
 * shading, table layer, grid and cell content, borders, page breaks, precedent arrows, selection
 * and decorations. For the grid and content, paintGridLines walks rows and columns and hands each
 * cell to paintRowCells, paintSpanCells, paintCellArea and paintCellBorders. These helpers read
 * fields that paint and paintCell set (sheetModel, rightToLeft, viewWidth, zoomScale,
 * mergedRegions, doorRuns), and recordScroll collects scroll counts that the next paint consumes.
 */
package app.sheet.cellrender;

import emo.chart.control.ChartEditor;
import game.commonkit.ColorUtil;
import game.commonkit.DrawUtil;
import emo.doors.AttrTable;
import emo.doors.DoorsConfig;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.file.print.LineChain;
import emo.interfaces.spreadsheet.CellData;
import app.pivot.FormulaEvaluator;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;

import app.format2.CellStyle2;
import app.render.HandleMetrics;
import emo.doors.CellRange;
import app.shape.draw.ShapeUtil;
import app.filter.view.CellDropdown;
import app.filter.view.DropDownList;
import app.filter.view.RangeLayout;
import app.sheet.menu.ColumnHeader;
import app.sheet.menu.HeaderSelectionBar;
import app.sheet.menu.RowHeader;
import app.sheet.layer.object.FillModel;
import app.sheet.view.FloatingObject;
import app.print.pagebreak.PageNumberPrinter;
import app.layout.region.PrecedentTracer;
import app.sheet.edit2.CellEditor2;
import app.sheet.fill.PageBreakEditor;
import app.sheet.fill.PrintNames;
import app.sheet.drawing2.AttributeTable;
import app.sheet.drawing2.ShapeAnchor;
import app.sheet.pivot.data.PivotDefinition;
import app.sheet.pivot.data.field.PivotField;
import app.pivot.PivotDragHelper;
import app.pivot.PivotStyleManager;
import app.sheet.pivot.table.PivotTableModel;
import app.sheet.pivot.view.PivotViewHelper;
import app.print.sheet.RangeBounds;
import app.sheet.edit.SheetUtil;
import app.sheet.view.SheetView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;

/**
 * 工作表UI实现类
 */
public class SheetPanelUI extends ComponentUI{

	/**
	 * Swing's factory hook; each call builds a new instance, so the per-paint fields below belong
	 * to a single view.
	 */
	public static ComponentUI createUI(JComponent c) {
        
		return new SheetPanelUI();
    }
	
	/**
	 * Requires the component to be a SheetView, since the cast throws otherwise. paintCellArea
	 * draws component-based cell content through the CellRendererPane added here as a child. The
	 * BorderRenderer built with false becomes cellRenderer, which every cell, grid and border call
	 * goes through.
	 */
	@Override
    public void installUI(JComponent c) {
		
		sheetTable = (SheetView) c;
		overlayPanel = new CellRendererPane();
		cellRenderer = new BorderRenderer(false);
	    sheetTable.add(overlayPanel);
    }
	
	@Override
	public void uninstallUI(JComponent c) {
		
		// Drops every reference the painter caches; a paint after this would dereference the null
		// sheetTable, so installUI has to run again first.
		sheetTable.remove(overlayPanel);
		overlayPanel = null;
		sheetTable = null;
		cellRenderer = null;
		fillColor = null;
		doorRuns = null;
		sheetModel = null;
		viewModel = null;
		dataSource = null;
		preferredSize = null;
	}
	
	/**
	 * The minimum, preferred and maximum sizes all compute the same value into the one shared
	 * preferredSize object, so a caller that keeps the returned Dimension sees it change on the
	 * next call. An embedded sheet reports its exact content size; any other sheet adds 1000
	 * pixels of width and 800 of height, e.g. content 2000 by 1500 yields 3000 by 2300. The
	 * current zoom is stored into zoomScale as a side effect.
	 */
	@Override
	public Dimension getMinimumSize(JComponent c) {
		
		SheetModel2 sheetModel = sheetTable.getEditTarget();
		zoomScale = sheetTable.getZoom();
		
		if (sheetModel.isEmbedded())
		{
			preferredSize.setSize(sheetModel.getContentWidth(), sheetModel.getContentHeight());
		}
		else
		{
			preferredSize.setSize(sheetModel.getContentWidth() + 1000, sheetModel.getContentHeight() + 800);
		}
		return preferredSize;
	}

	/**
	 * Same computation and same shared Dimension as getMinimumSize.
	 */
	@Override
	public Dimension getPreferredSize(JComponent c) {
		
		SheetModel2 sheetModel = sheetTable.getEditTarget();
		zoomScale = sheetTable.getZoom();
		
		if (sheetModel.isEmbedded())
		{
			preferredSize.setSize(sheetModel.getContentWidth(), sheetModel.getContentHeight());
		}
		else
		{
			preferredSize.setSize(sheetModel.getContentWidth() + 1000, sheetModel.getContentHeight() + 800);
		}
		return preferredSize;
	}

	/**
	 * Same computation and same shared Dimension as getMinimumSize, so minimum, preferred and
	 * maximum sizes are always equal.
	 */
	@Override
	public Dimension getMaximumSize(JComponent c) {
		
		SheetModel2 sheetModel = sheetTable.getEditTarget();
		zoomScale = sheetTable.getZoom();
		
		if (sheetModel.isEmbedded())
		{
			preferredSize.setSize(sheetModel.getContentWidth(), sheetModel.getContentHeight());
		}
		else
		{
			preferredSize.setSize(sheetModel.getContentWidth() + 1000, sheetModel.getContentHeight() + 800);
		}
		return preferredSize;
	}
	
	/**
	 * 用灰色填充区域以外的表格内容
	 * @param g
	 * @param clipRect
	 * @param shape
	 */
	private void paintBeyondData(Graphics g, Rectangle clipRect, ShapeAnchor shape) {
		
		// Shades the pane outside the printable data while printing, reading the mergedRegions
		// that paintCell loads just before calling it. When the page setup names an area, the
		// whole clip is filled gray and each region is filled white over it. Otherwise the print
		// start and end rows and columns give one rectangle, and gray bands are drawn around it.
		// Cell rectangles are looked up with the pane kind taken from shape.
		int kind = shape.getKind();
		g.setColor(ColorUtil.getColor(160, 160, 160));
		
		// Filled as left, top, right, bottom in view pixels; it keeps its zero values until a
		// region or the print range has been measured.
		int[] rect = new int[4];	// 矩形范围
		String chartName = sheetModel.getPageSetup().getAreaName();
		
		if (chartName != null && chartName.length() > 0)
		{
			g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
			// Regions are painted white over the gray base, so only the parts of the clip that no
			// region covers stay gray.
			g.setColor(ColorUtil.getColor(255, 255, 255));
 			int fCount = 0;
 			if (mergedRegions != null)
 				fCount = mergedRegions.length;
			
			for (int i = 0; i < fCount; i++)
			{
				int f1 = mergedRegions[i].getStartRow();
				int f2 = mergedRegions[i].getEndRow() + 1;
				int f3 = mergedRegions[i].getStartColumn();
				int f4 = mergedRegions[i].getEndColumn() + 1;
				
				// A region with a negative start row is not measured; the rectangle left by the
				// previous region, or the zero rectangle for the first one, is filled again.
				if (f1 < 0)
				{
					g.fillRect(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
					continue;
				}
				
				// A region spanning every column from 0 to 16383 gets its exclusive end column
				// from RangeBounds.getColSpanEnd for its rows. One spanning every row from 0 to
				// 1048575 gets its end row from RangeBounds.getRowSpanEnd. Whole-row and
				// whole-column areas are therefore whitened only up to those computed ends.
				if (mergedRegions[i].getEndColumn() == 16383 && mergedRegions[i].getStartColumn() == 0)
					f4 = RangeBounds.getColSpanEnd(sheetModel, f1, mergedRegions[i].getEndRow());
				if (mergedRegions[i].getEndRow() == 1048575 && mergedRegions[i].getStartRow() == 0)
					f2 = RangeBounds.getRowSpanEnd(sheetModel, f3, mergedRegions[i].getEndColumn());
				
				Rectangle rectL = sheetTable.computeCellRect(kind, f1, f3, true);
				rect[0] = rectL.x;
				rect[1] = rectL.y;
				
				// f2 and f4 are exclusive ends, so the bottom-right corner is the top-left of cell
				// (f2, f4). When f2 is past DoorsConfig.maxCellMask or f4 past
				// DoorsConfig.maxCellIndex, that cell cannot be asked for, so the last cell inside
				// is measured and its extent added instead. For example, with f4 one past
				// maxCellIndex, column f4 - 1 is measured and its getRowHeightPixels value is
				// added to x.
				if (f2 <= DoorsConfig.maxCellMask && f4 <= DoorsConfig.maxCellIndex)
				{
					rectL = sheetTable.computeCellRect(kind, f2, f4, true);
				}
				else if (f2 <= DoorsConfig.maxCellMask)
				{
					rectL = sheetTable.computeCellRect(kind, f2, f4 - 1, true);
					rectL.x = rectL.x + sheetTable.getRowHeightPixels(f4 - 1);
				}
				else if (f4 <= DoorsConfig.maxCellIndex)
				{
					rectL = sheetTable.computeCellRect(kind, f2 - 1, f4, true);
					rectL.y = rectL.y + sheetTable.getRowPixels(f2 - 1);
				}
				else
				{
					rectL = sheetTable.computeCellRect(kind, f2 - 1, f4 - 1, true);
					rectL.x = rectL.x + sheetTable.getRowHeightPixels(f4 - 1);
					rectL.y = rectL.y + sheetTable.getRowPixels(f2 - 1);
				}
				
				// Stepping back one pixel puts right and bottom on the last pixel inside the area
				// rather than on the next cell's edge.
				rect[2] = rectL.x - 1;
				rect[3] = rectL.y - 1;
				
				// Mirrors both x values around viewWidth and swaps them so rect[0] stays the
				// smaller one; e.g. viewWidth 800 with left 100 and right 299 gives 501 and 700.
				if (rightToLeft)
				{
					rect[0] = viewWidth - rect[0];
					rect[2] = viewWidth - rect[2];
					int r = rect[0];
					rect[0] = rect[2];
					rect[2] = r;
				}
				
				g.fillRect(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
			}
			
			return;
		}
		
		// Without a named area, the sheet's print start and end rows and columns bound the data,
		// using the same exclusive-end corner logic as the region loop.
		int minR = sheetModel.getPrintStartRow();
		int maxR = sheetModel.getPrintEndRow();
		int minC = sheetModel.getPrintStartColumn();
		int maxC = sheetModel.getPrintEndColumn();	
		
		// If minR is negative, rect stays all zero, so the right and bottom bands below start at
		// the origin and the whole clip beyond it turns gray.
		if (minR >= 0)
		{
			Rectangle rectL = sheetTable.computeCellRect(kind, minR, minC, true);
			rect[0] = rectL.x;
			rect[1] = rectL.y;
			
			if (maxR <= DoorsConfig.maxCellMask && maxC <= DoorsConfig.maxCellIndex)
			{
				rectL = sheetTable.computeCellRect(kind, maxR, maxC, true);
			}
			else if (maxR <= DoorsConfig.maxCellMask)
			{
				rectL = sheetTable.computeCellRect(kind, maxR, maxC - 1, true);
				rectL.x = rectL.x + sheetTable.getRowHeightPixels(maxC - 1);
			}
			else if (maxC <= DoorsConfig.maxCellIndex)
			{
				rectL = sheetTable.computeCellRect(kind, maxR - 1, maxC, true);
				rectL.y = rectL.y + sheetTable.getRowPixels(maxR - 1);
			}
			else
			{
				rectL = sheetTable.computeCellRect(kind, maxR - 1, maxC - 1, true);
				rectL.x = rectL.x + sheetTable.getRowHeightPixels(maxC - 1);
				rectL.y = rectL.y + sheetTable.getRowPixels(maxR - 1);
			}
			
			rect[2] = rectL.x - 1;
			rect[3] = rectL.y - 1;
			
			if (rightToLeft)
			{
				rect[0] = viewWidth - rect[0];
				rect[2] = viewWidth - rect[2];
				int r = rect[0];
				rect[0] = rect[2];
				rect[2] = r;
			}
		}
		
		// Four bands cover the clip above, left of, right of and below the rectangle; where they
		// overlap they just repaint the same gray. Example: clip (0,0,500,400) with rect
		// (50,20,300,200) gives a top band 20 high, a left band 50 wide, a right band from x 300
		// and a bottom band from y 200.
		if (clipRect.y < rect[1])
			g.fillRect(clipRect.x, clipRect.y, clipRect.width, Math.min(rect[1] - clipRect.y, clipRect.height));
		if (clipRect.x < rect[0])
			g.fillRect(clipRect.x, clipRect.y, Math.min(rect[0] - clipRect.x, clipRect.width), clipRect.height);	
		if (clipRect.x + clipRect.width > rect[2])
			g.fillRect(rect[2], clipRect.y, clipRect.x + clipRect.width - rect[2], clipRect.height);
		if (clipRect.y + clipRect.height > rect[3])
			g.fillRect(clipRect.x, rect[3], clipRect.width, clipRect.y + clipRect.height - rect[3]);
	}
	
	/**
	 * Each paint reloads the model references from the view, so the helpers below read the edit
	 * target that is current at this paint; they depend on this having run.
	 */
	@Override
	public void paint(Graphics g, JComponent c) {
	
		AttributeTable sheetAttr = sheetTable.getAttributeTable();

		sheetModel = sheetTable.getEditTarget();
		viewModel = sheetTable.getSheet();
		dataSource = viewModel.getAttributeSource();
		activeSheet = sheetTable.getActiveSheet();

		// Bounds of the attribute table; only their intersection with the clip is filled with the
		// application background.
		int ll = sheetAttr.getLeft(),
		lt = sheetAttr.getTop(),
		lr = sheetAttr.getWidth(),
		lb = sheetAttr.getHeight();	
		
		g.setColor(UIConstants.APP_BACKCOLOR);	// 设置背景色
		
		Rectangle clipRect = g.getClipBounds();
		
		// Scroll bookkeeping runs only while neither of the two low bits of sheetTable.paintFlags2
		// is set and a press or recorded scroll is pending. A press armed by recordScroll lasts
		// for two paints or one second, whichever ends first: pressCount starts at 2 and the press
		// expires when it drops below zero. During that time tryConsumeScroll is tried with zero
		// deltas, which never clears the accumulators. If that does not consume, and more than one
		// scroll arrived within the last second, it is retried with the last recorded delta.
		if (((sheetTable.paintFlags2 & 0x3) == 0) && (pressTime > 0 || pendingScrollX > 0)) {
			boolean f = false;
			long now = System.currentTimeMillis();
			if (pressTime > 0) {
				if (--pressCount < 0 || now - pressTime > 1000) {
					pressTime = 0;
				} else {
					f = tryConsumeScroll(clipRect, 0, 0);
				}
			}
			// The pending count and timestamp are cleared on every pass through this block, so
			// each batch of scroll events is examined by one paint only.
			long t0 = lastScrollTime;
			int count = pendingScrollX;	// 本次paint()前累计的滚动次数
			pendingScrollX = 0;
			lastScrollTime = 0;
			if (!f && count > 1 && now - t0 < 1000) {
				tryConsumeScroll(clipRect, lastScrollX, lastScrollY);
			}
		}
		
		// 得到剪切区域
		cellBounds = DrawUtil.intersectBounds(clipRect.x, clipRect.y, clipRect.width, clipRect.height, ll, lt, lr ,lb);
		// cellBounds holds the clip intersected with the attribute table bounds; filling it first
		// leaves the application color wherever the panes do not paint.
		g.fillRect(cellBounds[0], cellBounds[1], cellBounds[2], cellBounds[3]);
		// viewWidth is refreshed only for mirrored views; every mirrored x in this class is
		// computed as viewWidth minus x minus width.
		rightToLeft = sheetTable.isMirrored();
		
        if (rightToLeft) viewWidth = sheetTable.getWidth();

		// Embedded sheets stop after the fill handle, so none of the fields assigned below are
		// refreshed for them.
		if (sheetModel.isEmbedded())
		{
			paintFillHandle(g, sheetAttr);
			return;
		}
		
		attrTable = viewModel.getDocument().getAttrTable();	// 属性表
		zoomScale = sheetTable.getZoom();	// 缩放比例
		paintFlags = sheetAttr.getPaintFlags();	// 绘制标志

		// Up to four panes are painted in index order. Pane 1 is reached only when pane 0 exists,
		// and pane 3 only when pane 2 exists; each is clipped to getPaneBounds with the same
		// index.
		ShapeAnchor[] shapes = sheetAttr.getPanes();
		
		if (shapes != null)
		{
			// paintCellArea reads showExtras to decide whether check-box marks are drawn in cells.
			showExtras = sheetTable.getAppContext().getOptions().getEditorMarks() != 0;	// 绘制编辑器额外信息
			
			// 冻结窗格
			if (shapes[0] != null)
			{
				Rectangle rect = sheetTable.getPaneBounds(0);
				paintSheetRegion(g, rect.x, rect.y, rect.width, rect.height, shapes[0], clipRect);
				
				if (shapes[1] != null)
				{
					rect = sheetTable.getPaneBounds(1);
					paintSheetRegion(g, rect.x, rect.y, rect.width, rect.height, shapes[1], clipRect);
				}
			}
			
			if (shapes[2] != null)
			{
				Rectangle rect = sheetTable.getPaneBounds(2);
				paintSheetRegion(g, rect.x, rect.y, rect.width, rect.height, shapes[2], clipRect);

				if (shapes[3] != null)
				{
					rect = sheetTable.getPaneBounds(3);
					paintSheetRegion(g, rect.x, rect.y, rect.width, rect.height, shapes[3], clipRect);
				}
			}
		}
		
		// Headers are painted after the panes so they sit on top of any cell content that reached
		// their area.
		paintOverlays(g, clipRect);
		
		// If either bit of mask 0xc is set in paintFlags, the selection helper is painted instead
		// of the primary and secondary fills.
		if ((paintFlags & 0xc) != 0)
		{
			FloatingObject obj = sheetTable.getSelectionHelper();
			if (obj != null)
			{
				obj.paint(g);
			}
		}
		else
		{
			FillModel fill = sheetTable.getPrimaryFill();
			if (fill != null)
			{
				fill.paint(g);
			}

			fill = sheetTable.getSecondaryFill();
			if (fill != null)
			{
				fill.paint(g);
			}
		}
		
		// Drawn after the panes and fills so cell content cannot cover it.
		paintFillHandle(g, sheetAttr);	// 绘制交叉点控制点
		
		if (sheetTable.isToolIconShown())	// 绘制工具图标
		{
			// The icon is centered on the point: a 16 by 16 image at (100, 50) is drawn from (92,
			// 42).
			Point pt = sheetTable.getToolIconPoint();
			Image image = SheetUtil.getToolImage();
			g.drawImage(image, pt.x - image.getWidth(null) / 2, pt.y - image.getHeight(null) / 2, null);
		}
	}
	
	/**
	 * 绘制控制点
	 * @param g
	 * @param sheetAttr
	 */
	private void paintFillHandle(Graphics g, AttributeTable sheetAttr) {
	
		// Draws a HandleMetrics.size square with its top-left at the bottom-right corner of the
		// attribute table bounds, only when the view model reports a visible selection handle for
		// the active sheet. In a mirrored view the x is flipped and shifted by the square size, so
		// the square sits just left of the mirrored corner.
		if (!viewModel.hasSelectionHandle(activeSheet) || !viewModel.isHandleVisible(activeSheet)) return;
		
		g.setColor(UIConstants.OBJECT_BACKCOLOR);
		int x = sheetAttr.getLeft() + sheetAttr.getWidth();
		
		if (rightToLeft)
			x = viewWidth - x - HandleMetrics.size;

		g.fillRect(x, sheetAttr.getTop() + sheetAttr.getHeight(),
				HandleMetrics.size, HandleMetrics.size);
	}
	
    /**
     * 绘制表头选择条、行头和列头
     * @param g
     * @param clipRect
     */
    private void paintOverlays(Graphics g, Rectangle clipRect) {
    	
    	// Each header part is painted only when its bounds, mirrored when needed, meet the clip.
    	// The corner selection bar uses paintHeader, while the row and column headers are given
    	// the clip.
    	HeaderSelectionBar rh = sheetTable.getCornerHeader();
		if (rh != null)
		{
			Rectangle rect = rh.getBounds();
			int x = rect.x;
			if (rightToLeft) x = viewWidth - x - rect.width;
			if (DrawUtil.intersects(clipRect.x, clipRect.y, clipRect.width, clipRect.height, x, rect.y, rect.width, rect.height))
				rh.paintHeader(g);
		}
		
		RowHeader rowHeader = sheetTable.getRowHeader();
		if (rowHeader != null)
		{
			Rectangle rect = rowHeader.getBounds();
			int x = rect.x;
			if (rightToLeft) x = viewWidth - x - rect.width;
			if (DrawUtil.intersects(clipRect.x, clipRect.y, clipRect.width, clipRect.height, x, rect.y, rect.width, rect.height))
				rowHeader.paint(g, clipRect);
		}
		
		ColumnHeader columnHeader = sheetTable.getColumnHeader();
		if (columnHeader != null)
		{
			Rectangle rect = columnHeader.getBounds();
			int x = rect.x;
			if (rightToLeft) x = viewWidth - x - rect.width;
			if (DrawUtil.intersects(clipRect.x, clipRect.y, clipRect.width, clipRect.height, x, rect.y, rect.width, rect.height))
				columnHeader.paint(g, clipRect);
		}
	}

	/**
	 * 用于绘制额外的信息
	 */
	private void paintCellDecorations(Graphics g, int kind) {

		// Called from paintCell with the pane translation and, in mirrored views, the mirror
		// transform already applied. The manager registered under entry 14 supplies this sheet's
		// pivot tables; each table's renderer paints first, and drag hints follow only when at
		// least one table exists. Filter arrows, validation lists, the drop-down list and the
		// split box are painted next, each only when the view supplies one.
		PivotStyleManager manager = (PivotStyleManager) sheetModel.getSheet().findEntry(14);
		FormulaEvaluator[] regions = manager != null ? manager.getPivotsOf(sheetModel) : null;
		if (regions != null && regions.length > 0)
		{
			for (int i = 0; i < regions.length; i++)
			{
				((PivotTableModel) regions[i]).getRenderer().paint(g, sheetTable, kind);
			}
			
			PivotDragHelper.paintHints(sheetTable, g);
		}

		// 绘制数据的筛选箭头。
		RangeLayout ri = sheetTable.getFloatingBar();
		if (ri != null)
			ri.paint(g, sheetTable, kind);
		
		// 绘制数据有效性，自动完成选择列表
		CellDropdown adc = sheetTable.getHeaderModel();
		if (adc != null)
			adc.paint(g, sheetTable, kind);
		
		DropDownList dropDown = sheetTable.getDropDownList();
		if (dropDown != null)
			dropDown.paint(g, sheetTable, kind);
			
		if (sheetTable.getSplitBox() != null)
			sheetTable.getSplitBox().paint((Graphics2D) g, kind);
	}
	
	/**
	 * 绘制工作簿区域
	 * @param g
	 * @param x
	 * @param y
	 * @param paintWidth
	 * @param paintHeight
	 * @param shape
	 * @param clipRect
	 */
	private void paintSheetRegion(Graphics g, int x, int y, int paintWidth, int paintHeight, ShapeAnchor shape, Rectangle clipRect) {

		// The intersection test uses the mirrored x2, but paintCell receives the unmirrored x
		// because it mirrors on its own. The clip is narrowed to the pane and then reset to the
		// caller's clipRect, so the next pane starts from the full clip again.
		int x2 = x;
		
		if (rightToLeft)
		{
			x2 = viewWidth - x - paintWidth;
		}

		if (clipRect.intersects(x2, y, paintWidth, paintHeight))
		{
			g.clipRect(x2, y, paintWidth, paintHeight);
			paintCell(g, shape, x, y, paintWidth, paintHeight);
			g.setClip(clipRect);
		}
	}
	
	/**
	 * 绘制窗格内容
	 * @param g
	 * @param shape
	 * @param x
	 * @param y
	 * @param paintWidth
	 * @param paintHeight
	 */
	private void paintCell(Graphics g, ShapeAnchor shape, int x, int y, int paintWidth, int paintHeight) {
		
		// The visible row range tr..br comes from locateCell on the clip's top and bottom pixels,
		// clamped to 0 and 1048575. The column range lc2..rc comes from findRowIndexAt on the
		// clip's left and right pixels (mirrored first), clamped to 0 and 16383. These four
		// indexes drive grid painting, page numbers, the print splitter and page breaks.
		int kind = shape.getKind();
		Rectangle clipRect = g.getClipBounds();
		int tr = sheetTable.locateCell(kind, clipRect.y, true);
		
		if (tr < 0)
			tr = 0;
		
		int br = sheetTable.locateCell(kind, clipRect.y + clipRect.height - 1, true);
		
		if (br > 1048575)
			br = 1048575;
		
		int lc = clipRect.x;
		if (rightToLeft) lc = viewWidth - clipRect.x - clipRect.width;

		int lc2 = sheetTable.findRowIndexAt(kind, lc, true);
		
		if (lc2 < 0)
			lc2 = 0;
		
		int rc = sheetTable.findRowIndexAt(kind, lc + clipRect.width - 1, true);
		
		if (rc > 16383)
			rc = 16383;
		
		// A background image is tiled only on screen; when printing, or when there is no image,
		// the clip is filled with the editor background option or the window color.
		Image image = viewModel.getBackgroundImage();	// 绘制在整体背景图片
		boolean print = sheetTable.getAttributeTable().isPrinting();	// 是否为打印输出
		
		if (image != null && !print)
		{
			paintTiledImage(g, image, sheetTable, shape, x, y);
		}
		else
		{
			if (sheetTable.getAppContext().getOptions().hasEditorBackground())
				g.setColor(sheetTable.getAppContext().getOptions().getEditorBackground());
			else
				g.setColor(UIConstants.WINDOW_BACKCOLOR);
			g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		}
		
		// mergedRegions is reloaded for every pane and is read afterwards by paintBeyondData,
		// needsBackground and paintCellBorders.
		mergedRegions = PrintNames.getPrintAreaRanges(viewModel, sheetModel);
		
		if (print) paintBeyondData(g, clipRect, shape);
		
		AffineTransform affineTransform;
		
		// The table layer receives the pane offsets as x minus shape.getLevel() and y minus
		// shape.getPosition(); under the mirror transform the horizontal term's sign is reversed.
		// The transform is saved and restored around the call so later drawing is not mirrored.
		if (sheetTable.isTableLayerShown())
		{
			affineTransform = null;
			
			if (rightToLeft)
			{
				affineTransform = ((Graphics2D) g).getTransform();
				((Graphics2D) g).transform(sheetTable.getMirrorTransform());
			}
			
			if (rightToLeft)
				sheetTable.getTableLayer().paintBackground(sheetModel, g, activeSheet, shape.getStartIndex(), shape.getEndIndex(), sheetTable.getRowPadding(shape.getKind()), sheetTable.getColumnPosition(shape.getKind()), shape.getLevel() - x, -shape.getPosition() + y);
			else
				sheetTable.getTableLayer().paintBackground(sheetModel, g, activeSheet, shape.getStartIndex(), shape.getEndIndex(), sheetTable.getRowPadding(shape.getKind()), sheetTable.getColumnPosition(shape.getKind()), -shape.getLevel() + x, -shape.getPosition() + y);
			
			if (rightToLeft)
				((Graphics2D) g).setTransform(affineTransform);
		}
		
		// 绘制网格线
		paintGridLines(g, kind, tr, br, lc2, rc, clipRect);
		
		// Moves the origin by the same pane offsets. The translation at the end of this method
		// undoes it exactly, and the two must stay paired or later panes and headers would be
		// shifted.
		if (rightToLeft)
			g.translate(shape.getLevel() - x, -shape.getPosition() + y);
		else
			g.translate(-shape.getLevel() + x, -shape.getPosition() + y);

		if (print)
			PageNumberPrinter.drawPageNumbers(sheetTable, g, tr, lc2, br, rc, shape.getKind());
		
		if (print && sheetTable.getPrintSplitter() != null)
			sheetTable.getPrintSplitter().paint(g, sheetTable, new int[]{tr, br, lc2, rc}, kind);

		// The table layer foreground and the border layer are alternatives; at most one of them is
		// painted.
		if (sheetTable.isTableLayerShown())
		{
			affineTransform = null;
			
			if (rightToLeft)
			{
				affineTransform = ((Graphics2D) g).getTransform();
				((Graphics2D) g).transform(sheetTable.getMirrorTransform());
			}
			
			sheetTable.getTableLayer().paintForeground(sheetModel, g, activeSheet, shape.getStartIndex(), shape.getEndIndex(), sheetTable.getRowPadding(kind), sheetTable.getColumnPosition(kind), 0.0f, 0.0f, sheetTable.getSelectionLayer().getSelection());
			
			if (rightToLeft)
				((Graphics2D) g).setTransform(affineTransform);
		}
		else if (viewModel.hasBorderLayer())
		{
			affineTransform = null;
			
			if (rightToLeft)
			{
				affineTransform = ((Graphics2D) g).getTransform();
				((Graphics2D) g).transform(sheetTable.getMirrorTransform());
			}
			
			cellRenderer.paintBorderLayer(sheetModel, g, activeSheet, shape.getStartIndex(), shape.getEndIndex(), sheetTable.getRowPadding(shape.getKind()), sheetTable.getColumnPosition(shape.getKind()), 0, shape.getPosition(), false, 0);
			
			if (rightToLeft)
				((Graphics2D) g).setTransform(affineTransform);
		}


		// Page breaks are drawn only on screen, for an active, non-embedded sheet that shows them.
		// The sheet must not be fit-to-page with both fit dimensions set. A page-break mode of -1
		// is switched to 1 on the first such paint, which writes to the model.
		if (sheetModel.isActive() && !sheetModel.isEmbedded() && !print)
		{
			if (sheetModel.showsPageBreaks() && (!sheetModel.getPageSetup().isFitToPage() || sheetModel.getPageSetup().getFitWidth() == -1 || sheetModel.getPageSetup().getFitHeight() == -1))
			{
				// 分页符显示模式初始化
				if (sheetModel.getPageBreakMode() == -1)
					sheetModel.setPageBreakMode((byte) 1);
	
				if (sheetModel.getPageBreakMode() == 1)
					PageBreakEditor.paintBreaks(sheetTable, g, tr, lc2, br, rc, kind);
			}
		}

		AffineTransform transform = null;
		// The precedent tracer reads doorRuns, which paintGridLines filled earlier in this same
		// call, so it has to come after the grid pass.
		PrecedentTracer rg = sheetTable.getPrecedentTracer();
		if (rg != null)
		{
			if (rightToLeft)
			{
				transform = ((Graphics2D) g).getTransform();
				((Graphics2D) g).transform(sheetTable.getMirrorTransform());
			}
			
			rg.paint(g, shape.getKind(), doorRuns);
			
			if (rightToLeft)
				((Graphics2D) g).setTransform(transform);
		}
		
		// The selection handler is given the pane offsets and size before it paints, so its
		// drawing lines up with this pane.
		sheetTable.getSelectionHandler().setBounds(shape.getLevel(), shape.getPosition(), paintWidth, paintHeight);
		sheetTable.getSelectionHandler().paint(g, viewWidth, rightToLeft, kind);
		
        sheetTable.getHighlightLayer().paint(g);

		// Decorations draw in sheet coordinates under the mirror transform, which is restored
		// afterwards.
		if (rightToLeft)
		{
			transform = ((Graphics2D) g).getTransform();
			((Graphics2D) g).transform(sheetTable.getMirrorTransform());
		}

		paintCellDecorations(g, shape.getKind());

		if (rightToLeft)
			((Graphics2D) g).setTransform(transform);

		if (rightToLeft)
			g.translate(-shape.getLevel() + x, shape.getPosition() - y);
		else
			g.translate(shape.getLevel() - x, shape.getPosition() - y);

		// Runs once per painted pane, after all of the pane's layers.
		if (sheetTable.getShapeEditor() != null)
			ShapeUtil.refresh(sheetTable.getShapeEditor().getShapes());
	}

	/**
	 * 绘制背景图
	 * @param g
	 * @param image
	 * @param observer
	 * @param shape
	 * @param x
	 * @param y
	 */
	private void paintTiledImage(Graphics g, Image image, ImageObserver observer, ShapeAnchor shape, int x, int y) {
		
		// An image whose size is still unknown reports -1 and is skipped; the ImageObserver passed
		// in is notified as loading progresses.
		int iw = image.getWidth(observer);
		int ih = image.getHeight(observer);
		
		if (iw == -1 || ih == -1)
			return;
		
		// 可视右边界和可视下边界
		int vr = sheetTable.getPaneRight(shape.getKind());
		int vb = sheetTable.getPaneBottom(shape.getKind());
		
		// 左边界和上边界
		int vl = shape.getLevel();
		int vt = shape.getPosition();
		
		// 右边界和下边界
		vr = vr - vl + x;
		// The pane's right and bottom edges are converted from sheet coordinates to component
		// coordinates using its level and position.
		vb = vb - vt + y;
		
		// Tiling starts at the offset already scrolled into the first tile: level 250, image width
		// 100 and pane x 40 give tiles at -10, 90, 190 and onward until vr.
		vl = -(vl % iw) + x;
		vt = -(vt % ih) + y;
		
		int ty = vt;
		int tx = vl;
		
		// Tiles are laid column by column, resetting ty for each column; mirrored views flip each
		// tile's x around viewWidth.
		while (tx < vr)
		{
			while (ty < vb)
			{
				if (rightToLeft)
				{
					g.drawImage(image, viewWidth - tx - iw, ty, observer);
				}
				else
				{
					g.drawImage(image, tx, ty, observer);
				}
				
				ty += ih;
			}

			tx += iw;
			ty = vt;
		}
	}
	
	/**
	 * 绘制网格线和单元格
	 * @param g
	 * @param kind
	 * @param tr
	 * @param br
	 * @param lc
	 * @param rc
	 * @param clipRect
	 */
	private void paintGridLines(Graphics g, int kind, int tr, int br, int lc, int rc, Rectangle clipRect) {

        // Walks each row in tr..br and, within it, the columns that can reach the clip, painting
        // backgrounds, grid lines, text with its overflow, and merged runs. Along the way it fills
        // doorRuns and the CellTextView ranges, which later steps of paintCell read, and it
        // empties overlayPanel at the end.
        AttributeTable sheetAttr = sheetTable.getAttributeTable();	// 属性表
		// showgrid comes from isOverflowEnabled and is only passed on to
		// SheetUtil.getOverflowColumns.
		boolean showgrid = sheetAttr.isOverflowEnabled();
		fillColor = sheetAttr.getGridColor();
		
		// When no grid color is set and the window background equals light gray, the window font
		// color is used, since light gray lines would match the background.
		if (fillColor == null)
		{
			int winbg = UIConstants.WINDOW_BACKCOLOR.getRGB();
			int grayBg = Color.lightGray.getRGB();
			if (grayBg == winbg)
			{
				fillColor = UIConstants.WINDOW_FONTCOLOR;
			}
		}
		
		// 设置网格的颜色
		cellRenderer.init(0, 0, br, rc, fillColor != null ? fillColor : DrawUtil.defaultColor(), sheetModel, sheetTable.getDisplayOptions());
		
		// The dashed and solid strokes are created once, on the first pass that has a grid color,
		// and kept for later passes. Without a grid color, fillColor falls back to
		// RUIConstants.STANDARD_LINE_COLOR for the lines.
		if (fillColor != null)
		{
	        if (dashedStroke == null)
		        {
					float[] dash = { 1.0f, 1.0f };
		           	dashedStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f);
		           	solidStroke = new BasicStroke();
		        }
		}
		else
		{
			fillColor = RUIConstants.STANDARD_LINE_COLOR;
		}
		
		// paintCellArea draws grid lines only when the grid is visible and either forced or the
		// zoom is at least 0.4; at zoom 0.3 without forcing, cells get no grid lines.
		highContrast = sheetAttr.isGridVisible() && (sheetTable.isGridForced() || zoomScale >= 0.4);		

		Rectangle lrect = new Rectangle(0, 0 ,0 ,0);	// 区域
		Rectangle rect = new Rectangle(0, 0 ,0 ,0);
		boolean cont = false;
		// The scan starts one row above the clip, moved up to the start of any span on that row,
		// and at the nearest visible column to the left. This way merged runs and overflowing text
		// that begin outside the clip are still found.
		int sr = tr;
		int sl = lc;
		Vector uQData = new Vector();

		// 开始行索引大于第一行时，从上一行开始
		if (sr > 0)
		{
			sr = sr - 1;
			
			int hR = sheetModel.getSpanStartRow(sr);
			if (hR >= 0)
				sr = hR;
		}
			
	    while (sl > 0)
	    {
	    	sl = sl - 1;
	    	
	        if (!sheetModel.isColumnHidden(sl))
	            break;
	    }
	    
	    // These are the merged runs overlapping the widened range. Their cached visible bounds are
	    // reset so the column loop recomputes them once per paint. The same array goes to
	    // buildClipMap and to the CellTextView service.
	    doorRuns = (DoorRun[]) SheetUtil.getMergedRuns(sheetModel, sr, sl, br, rc);
	    
	    if (doorRuns != null && doorRuns.length > 0)
			for (int i = 0; i < doorRuns.length; i++)
				doorRuns[i].resetVisibleBounds();

	    cellRenderer.buildClipMap(doorRuns, sr, sl, br, rc);
	    
	    // drawRuns marks runs whose content is already painted in this pass. The first row that
	    // reaches a run paints its content; later rows only repaint the cell at its first visible
	    // column.
	    boolean[] drawRuns = doorRuns != null && doorRuns.length > 0 ? new boolean[doorRuns.length] : null;

	    ((CellTextView) SheetUtil.getService(sheetTable.getAppContext(), CellTextView.class)).setRanges(doorRuns);
	    boolean qex = true;

	    // When the scan starts above the clip, no cell of that row is painted. Its overflowing
	    // text is only collected into uQData so the clip's cells know which columns it covers.
	    if (sr < tr)
	    {
	        int sl2 = lc;
	        int sr2 = rc;
	        int children = SheetUtil.getRowState(sheetModel, dataSource, sr, doorRuns, true);
	        // getOverflowColumns packs two column indexes into a long, treated as exclusive bounds
	        // tstart (high 32 bits) and tend (low 32 bits), so the text covers tstart + 1 through
	        // tend - 1. The nearest data column to the left joins the scan when its tend reaches
	        // sl2. The nearest to the right joins when its tstart falls before sr2.
	        int left = SheetUtil.findNextDataColumn(sheetModel, dataSource, sheetTable, sr, lc, children, -1);

	        if (left != -1)
	        {
	        	CellData acde = sheetModel.getCellObject(sr, left);
	        	Object attr1 = this;
	            if (acde != null && (attr1 = cellRenderer.getCellStyle(sheetModel, sr, left)) == null)
	                attr1 = this;

				sl2 = (int) SheetUtil.getOverflowColumns(sheetModel, dataSource, acde, attr1, left, sr, showgrid, null) >= sl2 ? left : sl2;
	        }

	        int right = SheetUtil.findNextDataColumn(sheetModel, dataSource, sheetTable, sr, rc, children, 1);
	        if (right != -1)
	        {
	        	CellData acde = sheetModel.getCellObject(sr, right);
	        	Object attr1 = this;
	            if (acde != null && (attr1 = cellRenderer.getCellStyle(sheetModel, sr, right)) == null)
	                attr1 = this;

	            sr2 = SheetUtil.getOverflowColumns(sheetModel, dataSource, acde, attr1, right, sr, showgrid, null) >> 32 < sr2 ? right : sr2;
	        }
	        
	        // The first startRow of the pass gets true; clearing qex makes every later row's call
	        // pass false.
	        cellRenderer.startRow(sr, lc, rc, true);
	        qex = false;

	        // lastBorder starts at -2 so the first column triggers a search for the next data
	        // column; -1 means none remains and the loop stops.
	        int lastBorder = -2;

	        // 返回需要从上一行直接展开(连续)的单元格。
	        for (int i = sl2; i <= sr2; i++)
	        {
	            if (sheetTable.getRowHeightPixels(i) == 0)	// 隐藏的列不绘制
	                continue;

	            if (lastBorder != -1 && i > lastBorder)
	                lastBorder = SheetUtil.findNextDataColumn(sheetModel, dataSource, sheetTable, sr, i - 1, children, 1);

	            if (lastBorder == -1)
	                break;

	            CellData acde = sheetModel.getCellObject(sr, lastBorder);
	            Object attr1 = this;
	            if (acde != null && (attr1 = cellRenderer.getCellStyle(sheetModel, sr, lastBorder)) == null)
	                attr1 = this;

				long bau = SheetUtil.getOverflowColumns(sheetModel, dataSource, acde, attr1, lastBorder, sr, showgrid, null);
				int sc2 = (int) (bau >> 32);
				int sl3 = (int) bau;
				
				// Records the columns the text covers. If tend - 1 is past the data cell, the
				// range runs from tstart + 1 to tend - 1; otherwise, when tstart + 1 lies before
				// the data cell, it ends at the data cell. Example: data cell 4 with tstart 1 and
				// tend 7 records 2..6.
				if (sl3 - 1 >= lastBorder + 1)
				{
					uQData.add(new CellRange(sr, sc2 + 1, sr, sl3 - 1));
	            }
				else if (sc2 + 1 < lastBorder)
				{
				    uQData.add(new CellRange(sr, sc2 + 1, sr, lastBorder));
				}
	        }
	    }

	    // findNextVisibleRow skips hidden rows. When none remains, row jumps to br, making this
	    // the last iteration; when one is found within br, row jumps to it.
	    for (int row = tr; row <= br; row++)
	    {
	        int ti = sheetModel.findNextVisibleRow(row);
	        
	        if (ti < 0) {
	        	row = br;
	        } else if (ti >= 0 && ti <= br) {
	        	row = ti;
	        }

	        // startRow is called before the zero-height check, so the renderer sees every row
	        // index the loop visits, including rows skipped below.
	        cellRenderer.startRow(row, lc, rc, qex);
	        qex = false;
			
	        int atl = sheetTable.getRowPixels(row);
			if (atl == 0)
				continue;

	        int sl2 = lc;
	        int sr2 = rc;

	        int children = SheetUtil.getRowState(sheetModel, dataSource, row, doorRuns, true);

	        // A run that covers all columns 0 to 16383 on this row forces the scan to start at
	        // column 0 and skips the search for text overflowing in from the left.
	        boolean wholeRow = false;
	        if (drawRuns != null && doorRuns != null && doorRuns.length > 0) {
	        	for (int i = 0; i < doorRuns.length; i++) {
	        		// 整行合并的区域从第一列开始
	        		if (doorRuns[i].getStartColumn() == 0 && doorRuns[i].getEndColumn() == 16383 && doorRuns[i].getStartRow() <= row && row <= doorRuns[i].getEndRow()) {
	        			sl2 = 0;
	        			wholeRow = true;
	        			break;
	        		}
	        	}
	        }

	        if (!wholeRow) {
	        	int left = SheetUtil.findNextDataColumn(sheetModel, dataSource, sheetTable, row, lc, children, -1);
	        	
		        if (left != -1)
		        {
		        	CellData acde = sheetModel.getCellObject(row, left);
		        	Object attr1 = this;
		            if (acde != null && (attr1 = cellRenderer.getCellStyle(sheetModel, row, left)) == null)
		                attr1 = this;

	                sl2 = (int) SheetUtil.getOverflowColumns(sheetModel, dataSource, acde, attr1, left, row, showgrid, null) >= sl2 ? left : sl2;
		        }
	        }
	        
	        int right = SheetUtil.findNextDataColumn(sheetModel, dataSource, sheetTable, row, rc, children, 1);
	        if (right != -1)
	        {
	        	CellData acde = sheetModel.getCellObject(row, right);
	        	Object attr1 = this;
	            if (acde != null && (attr1 = cellRenderer.getCellStyle(sheetModel, row, right)) == null)
	                attr1 = this;

	            sr2 = SheetUtil.getOverflowColumns(sheetModel, dataSource, acde, attr1, right, row, showgrid, null) >> 32 < sr2 ? right : sr2;
	        }

	        // getMergedSpans returns three parallel vectors. The first holds columns whose span
	        // borders are drawn after the row. The second holds packed longs that keep only spans
	        // with low half at least sl2 and high half at most sr2. The third holds packed longs
	        // with the span's start column high and end column low.
	        Object[] merged = SheetUtil.getMergedSpans(sheetModel, cellRenderer, row, sl2, sr2, atl, rightToLeft);
			
	        Vector mergedSpans = (Vector) merged[0];	// 单元格连接信息
	        Vector mergeds = (Vector) merged[1];		
	        Vector mergedVs = (Vector) merged[2];
	        int count = sr2 - sl2 + 1;

	        // Both flag arrays are indexed by column minus sl2. For each kept span, breaks is
	        // cleared for tstart through tend - 1 and endBreaks for tstart + 1 through tend; e.g.
	        // with sl2 2 and a span 3..5, breaks clears at columns 3 and 4 and endBreaks at 4 and
	        // 5. paintRowCells receives endBreaks as its breaks argument and breaks as its sharesL
	        // argument.
	        boolean[] breaks = new boolean[count];	// 左边网格线标志
	        boolean[] endBreaks = new boolean[count];	// 右边网格线标志

	        for (int i = 0; i < count; i++)
	        {
	            breaks[i] = true;
	            endBreaks[i] = true;
	        }

	        Vector sharesL = new Vector();
	        
	        if (!mergedSpans.isEmpty() && !mergeds.isEmpty() && !mergedVs.isEmpty()) {
	        	
	        	int size = mergeds.size();
		        for (int i = 0; i < size; i++)
		        {
				        long tID = (Long) mergeds.get(i);
				        
						if (!(sl2 <= (int)tID && sr2 >= (int)(tID >> 32))) {
							continue;
						}
						
                        long aSpan = (Long) mergedVs.get(i);
						int tstart = (int) (aSpan >> 32);
						int tend = (int) aSpan;

						sharesL.add((Integer) mergedSpans.get(i));
						uQData.add(new CellRange(row, tstart, row, tend));

					    for (int tc = 0; tc < count; tc++)
						{
					        int tCID = sl2 + tc;

					        if (breaks[tc] && (tCID >= tstart && tCID < tend))
					            breaks[tc] = false;

					        if (endBreaks[tc] && (tCID > tstart && tCID <= tend))
							    endBreaks[tc] = false;
					    }
					 }
	         }

	         lrect.x = 0;
			 lrect.y = 0;
	         lrect.height = 0;
	         lrect.width = 0;
	         // lrect starts as the rectangle of cell (row, sl2); its x advances by each painted
	         // column's width, marking where the next column is drawn.
	         lrect = sheetTable.fillCellRect(lrect, kind, row, sl2, true);

	         // sc is the next column holding data, searched again only once cj moves past it. When
	         // none is left (-1) or it lies past sr2, the remaining columns are painted as plain
	         // cells and the row ends.
	         int sc = -2;
	         for (int cj = sl2; cj <= sr2; cj++)
			 {
				int asd = sheetTable.getRowHeightPixels(cj);
				
				if (asd == 0)
			    	continue;

				lrect.width = asd;
		 		
                if (sc != -1 && cj > sc)
                {
					sc = SheetUtil.findNextDataColumn(sheetModel, dataSource, sheetTable, row, cj - 1, children, 1);
                }

                if (sc == -1 || sc > sr2)
                {
                	lrect = paintRowCells(g, kind, row, cj, sr2, lrect, true, true, sl2, sr2, endBreaks, breaks, doorRuns, uQData, clipRect);
                    break;
                }
						
				// Runs are checked from last to first, and a run containing (row, sc) gets its
				// visible row and column bounds computed on first use in this pass and cached in
				// the run. A run with no visible row or column only sets cont, so the column is
				// skipped. Otherwise plain cells before sc are painted, lrect steps over the run's
				// visible width, and cj jumps to the run's end column.
				if (doorRuns != null && doorRuns.length > 0) {
        			for (int i = doorRuns.length - 1; i >= 0; i--) {
        				
        				if (doorRuns[i].contains(row, sc)) {
		        			int scl, ocl, asr, oer;
		        			
                            if(!doorRuns[i].hasVisibleBounds()){
                            
	        					asr = firstVisibleColumn(doorRuns[i]);
	        					oer = lastVisibleColumn(doorRuns[i]);
	        					scl = firstVisibleRow(doorRuns[i]);
	        					ocl = lastVisibleRow(doorRuns[i]);
	        					
	        					doorRuns[i].setVisibleBounds(scl, asr, ocl, oer);
	        				
                            } else {
                            
	        					asr = doorRuns[i].getVisibleStartColumn();
	        					oer = doorRuns[i].getVisibleEndColumn();
	        					scl = doorRuns[i].getVisibleStartRow();
	        					ocl = doorRuns[i].getVisibleEndRow();
                            }
                            
                            // 合并区域有可见的行和列时才绘制
                            if (asr >= 0 && scl >= 0) {
                            	
                            	cont = true;
                            	
	        					lrect = paintRowCells(g, kind, row, cj, sc - 1, lrect, true, true, sl2, sr2, endBreaks, breaks, doorRuns, uQData, clipRect);
	        					
	        					lrect.x += DrawUtil.columnsWidth(sheetModel, sc, oer, zoomScale);
	        					
	        					// 跳过合并的列
	        					cj = doorRuns[i].getEndColumn();
	        					
	        					// A run already painted earlier in this pass only gets its first
	        					// visible column on this row repainted, with borders disabled for
	        					// that call, and the run loop stops.
	        					if (drawRuns[i]) {

	    	                        rect.x = 0;
	    					        rect.y = 0;
	    					        rect.height = 0;
	    					        rect.width = 0;
	    					        rect = sheetTable.fillCellRect(rect, kind, row, asr, true);
	    					        
	    					        // On the sheet's last row, 1048575, the width is the distance
	    					        // to lrect.x, which has just moved past the run.
	    					        if (row == 1048575) {
	    						        rect.width = lrect.x - rect.x;
	    					        }
	    					        
	    					        cellRenderer.setBorderEnabled(false);
	    					        
	    					        if (asr >= sl2 && asr <= sr2) {
	                                    cellRenderer.paintCell(g, sheetModel, row, asr, rightToLeft ? viewWidth - rect.x - rect.width + 1 : rect.x, rect.y, rect.width, rect.height, doorRuns, uQData, endBreaks[asr - sl2], false, false, clipRect, 0);
	    					        } else {
	                                    cellRenderer.paintCell(g, sheetModel, row, asr, rightToLeft ? viewWidth - rect.x - rect.width + 1 : rect.x, rect.y, rect.width, rect.height, doorRuns, uQData, true, false, false, clipRect, 0);
	    					        }
	    	                        
	    	                        cellRenderer.setBorderEnabled(true);
		        					
                                    break;
	        					}

	        					// The first time the run is reached, its top-left cell's content
	        					// is painted once across the run's visible rows and columns. Its
	        					// diagonals follow, then the border cells chosen by the branches
	        					// below.
	        					drawRuns[i] = true;

	            				CellData cell0 = sheetModel.getCell(doorRuns[i].getStartRow(), doorRuns[i].getStartColumn());
	                            rect.x = 0;
		        				rect.y = 0;
		        				rect.height = 0;
		        				rect.width = 0;
		        				Rectangle rectL = sheetTable.fillCellRect(rect, kind, scl, asr, true);
	                            
		        				rectL.width = DrawUtil.columnsWidth(sheetModel, asr, oer, zoomScale);
		        				rectL.height = DrawUtil.rowsHeight(sheetModel, scl, ocl, zoomScale);
	            				paintCellArea(g, kind, cell0, rectL, doorRuns[i].getStartRow(), doorRuns[i].getStartColumn(), true, rectL.x, rectL.y, rectL.width, rectL.height, clipRect, doorRuns);
	            				cellRenderer.paintDiagonals(g, sheetModel, scl, asr, rightToLeft ? viewWidth - rectL.x - rectL.width + 1 : rectL.x, rectL.y, rectL.width, rectL.height, clipRect, 0);

	            				rectL.x = 0;
		        				rectL.y = 0;
		        				rectL.height = 0;
		        				rectL.width = 0;
		        				rect = sheetTable.fillCellRect(rectL, kind, scl, asr, true);
		        			    
		        			    cellRenderer.setBorderEnabled(false);
		        				
		        				// When this row is the run's first visible row, the cells along it
		        				// from asr to oer are painted, with both ends clamped to one
		        				// column outside sl2..sr2 (sl2 5 and asr 2 give 4). A cell in
		        				// column 16383 gets the run's full visible height, and a run
		        				// reaching both sheet limits also gets its bottom-right cell
		        				// painted.
		        				if (scl == row) {
		        					
		        					asr = asr < sl2 ? (sl2 <= 0 ? 0 : sl2 - 1) : asr;
		        					oer = oer > sr2 ? (sr2 >= 16383 ? 16383 : sr2 + 1) : oer;

		        					if (asr >= sl2 && asr <= sr2) {
						        		cellRenderer.paintCell(g, sheetModel, scl, asr, rightToLeft ? viewWidth - rect.x - rect.width + 1 : rect.x, rect.y, rect.width, rect.height, doorRuns, uQData, endBreaks[asr - sl2], true, false, clipRect, 0);
		        					} else {
		                            	cellRenderer.paintCell(g, sheetModel, scl, asr, rightToLeft ? viewWidth - rect.x - rect.width + 1 : rect.x, rect.y, rect.width, rect.height, doorRuns, uQData, true, true, false, clipRect, 0);
		        					}
	            				    
		                        	for (int i2 = asr + 1; i2 <= oer; i2++) {
			                        	rect.x = 0;
				        				rect.y = 0;
				        				rect.height = 0;
				        				rect.width = 0;
				        				rect = sheetTable.fillCellRect(rect, kind, scl, i2, true);
				        			
				        				if (i2 == 16383) {
			        				    	rect.height = DrawUtil.rowsHeight(sheetModel, scl, ocl, zoomScale);
				        				}
				        				cellRenderer.paintCell(g, sheetModel, scl, i2, rightToLeft ? viewWidth - rect.x - rect.width + 1 : rect.x, rect.y, rect.width, rect.height, doorRuns, uQData, false, true, false, clipRect, 0);
		                        	}
			                    
			                    	if (ocl == 1048575 && oer == 16383) {
			                        	rect.x = 0;
				        				rect.y = 0;
				        				rect.height = 0;
				        				rect.width = 0;
				        				rect = sheetTable.fillCellRect(rect, kind, ocl, oer, true);
			        				
			                        	cellRenderer.paintCell(g, sheetModel, ocl, oer, rightToLeft ? viewWidth - rect.x - rect.width + 1 : rect.x, rect.y, rect.width, rect.height, doorRuns, uQData, false, false, false, clipRect, 0);
			                    	}
		        				} else {
		        					// On any later row, only the cell at asr is painted for this
		        					// run.
		        					rect.x = 0;
		        					rect.y = 0;
		        					rect.height = 0;
		        					rect.width = 0;
		        					rect = sheetTable.fillCellRect(rect, kind, row, asr, true);

		        					if (asr >= sl2 && asr <= sr2) {
			        					cellRenderer.paintCell(g, sheetModel, row, asr, rightToLeft ? viewWidth - rect.x - rect.width + 1 : rect.x, rect.y, rect.width, rect.height, doorRuns, uQData, endBreaks[asr - sl2], false, false, clipRect, 0);
		        					} else {
		        						cellRenderer.paintCell(g, sheetModel, row, asr, rightToLeft ? viewWidth - rect.x - rect.width + 1 : rect.x, rect.y, rect.width, rect.height, doorRuns, uQData, true, false, false, clipRect, 0);
		        					}
		        			    }
                        
		        				// 合并区域的结束行是绘制范围的最后一行
                                if (ocl == br)
			                    {
                                    // Since the run's last visible row is the range's last row,
                                    // cells along it are painted from max(asr + 1, lc) to min(oer,
                                    // rc + 1).
                                    int ocl_ = asr + 1 >= lc ? asr + 1 : lc;
				        			oer = oer > rc ? rc + 1 : oer;
				        			for (int i2 = ocl_; i2 <= oer; i2++) {
					                    rect.x = 0;
						        		rect.y = 0;
						        		rect.height = 0;
						        		rect.width = 0;
						        		rect = sheetTable.fillCellRect(rect, kind, ocl, i2, true);
		
				                        cellRenderer.paintCell(g, sheetModel, ocl, i2, rightToLeft ? viewWidth - rect.x - rect.width + 1 : rect.x, rect.y, rect.width, rect.height, doorRuns, uQData, false, false, false, clipRect, 0);
				        			}
			                    }

                    		    // 合并区域的结束列是绘制范围的最后一列
                                if (oer == rc)
			                    {
                                    // Since the run ends at the range's last column, cells down
                                    // that column are painted from max(scl + 1, tr) to min(ocl, br
                                    // + 1).
                                    int orr = scl + 1 >= tr ? scl + 1 : tr;
	                                int endRow = ocl > br ? br + 1 : ocl;
	                            
		                        	for (int i2 = orr; i2 <= endRow; i2++)
			                        {
				                        rect.x = 0;
					        			rect.y = 0;
					        			rect.height = 0;
					        			rect.width = 0;
					        			rect = sheetTable.fillCellRect(rect, kind, i2, oer, true);
					        			
				                        cellRenderer.paintCell(g, sheetModel, i2, oer, rightToLeft ? viewWidth - rect.x - rect.width + 1 : rect.x, rect.y, rect.width, rect.height, doorRuns, uQData, false, false, false, clipRect, 0);
				                    }
			                    }
	                        
			                    // Borders are switched back on before leaving, so the following
			                    // cells paint their borders normally.
			                    cellRenderer.setBorderEnabled(true);
                                break;
        				    }

        				    cont = true;
        				}
        			}
                }

                // 当前列已按合并区域处理
                if (cont == true) {
                	// A column consumed by a run skips the ordinary data-cell handling; the flag
                	// is cleared for the next column.
                	cont = false;
                    continue;
                }

                CellData cell = sheetModel.getCellObject(row, sc);
                Object attr = this;

                if (cell != null && (attr = cellRenderer.getCellStyle(sheetModel, row, sc)) == null)
                    attr = this;

                // Handles an ordinary data cell's left overflow. If tstart is at or after cj,
                // plain cells up to tstart get grid flags, column tstart + 1 is painted without
                // the breaks array, and the rest up to sc - 1 goes through paintSpanCells.
                // Otherwise only cj to sc - 1 is painted that way. fend stays true only when
                // tstart is at least sc - 1, so no text spills left of sc.
                long aSpan = SheetUtil.getOverflowColumns(sheetModel, dataSource, cell, attr, sc, row, showgrid, null);
		        int tstart = (int) (aSpan >> 32);
                int tend = (int) aSpan;

				boolean fend = true;
                if (tstart >= cj)
                {
	                Rectangle rect3 = paintRowCells(g, kind, row, cj, tstart, lrect, true, true, sl2, sr2, endBreaks, breaks, doorRuns, uQData, clipRect);

	                if (tstart + 1 <= sc - 1)
	                {
	                	rect3 = paintRowCells(g, kind, row, tstart + 1, tstart + 1, rect3, true, false, sl2, sr2, endBreaks, null, doorRuns, uQData, clipRect);
	                    fend = false;
	                }

		            lrect = paintSpanCells(g, kind, row, tstart + 2, sc - 1, rect3, false, false, doorRuns, uQData, clipRect);
                }
                else
                {
                	if (cj <= sc - 1)
                	{
                		lrect = paintRowCells(g, kind, row, cj, cj, lrect, true, false, sl2, sr2, endBreaks, null, doorRuns, uQData, clipRect);

                    	if (cj + 1 <= sc - 1)
	                    	lrect = paintSpanCells(g, kind, row, cj + 1, sc - 1, lrect, false, false, doorRuns, uQData, clipRect);
                	}

	                if (tstart != sc - 1)
					    fend = false;
                }

				// rect is sc's own cell box, kept for its background and border, while lrect grows
				// into the box the text is drawn in. startL turns false when the text also
				// overflows to the right.
				boolean startL = true;
                rect.x = lrect.x;
	            rect.y = lrect.y;
	            rect.height = lrect.height;
	            rect.width = sheetTable.getRowHeightPixels(sc);

                if (tend - 1 >= sc + 1)
	                lrect.x = lrect.x + rect.width;

                // Without splits, the right overflow cells painted here are limited to columns
                // getRowPadding(kind) through getColumnPosition(kind). Columns skipped at the
                // start are stepped over by adding their width to lrect.x.
                int newrR = sheetTable.getSplitCount() > 0 ? 1 : 0;
                int newsr = sc + 1;

                if (newrR == 0 && newsr < sheetTable.getRowPadding(kind))
                	newsr = sheetTable.getRowPadding(kind);

			    int newrE = tend - 2;

                if (newrR == 0 && newrE > sheetTable.getColumnPosition(kind))
                    newrE = sheetTable.getColumnPosition(kind);

                if (newsr <= newrE)
	            {
		            if (sc + 1 <= newsr - 1)
			            lrect.x = lrect.x + DrawUtil.columnsWidth(sheetModel, sc + 1, newsr - 1, sheetTable.getZoom());
	            }
	            else if (sc + 1 <= newrE)
		          lrect.x = lrect.x + DrawUtil.columnsWidth(sheetModel, sc + 1, newrE, sheetTable.getZoom());

		        // This matches the row and column that paintCellArea compares to detect the cell
		        // under edit. For that cell the overflow columns get grid flags through
		        // paintRowCells; for any other cell they are painted through paintSpanCells.
		        if (sheetTable.getColumnStart() == row && sheetTable.getColumnCount() == sc)
			    	lrect = paintRowCells(g, kind, row, newsr, newrE, lrect, true, true, sl2, sr2, endBreaks, breaks, doorRuns, uQData, clipRect);
				else
	                lrect = paintSpanCells(g, kind, row, newsr, newrE, lrect, false, false, doorRuns, uQData, clipRect);

                if (tend - 1 >= sc + 1)
                {
	                if (newrE + 1 <= tend - 2 && newrE + 1 >= sc + 1)
			            lrect.x = lrect.x + DrawUtil.columnsWidth(sheetModel, newrE + 1, tend - 2, sheetTable.getZoom());

	                // The last overflow column is painted with its paintCell flag off and its
	                // paintCellArea flag taken from breaks, which closes the span.
	                lrect = paintRowCells(g, kind, row, tend - 1, tend - 1, lrect, false, true, sl2, sr2, null, breaks, doorRuns, uQData, clipRect);

			        startL = false;
		        }

				// op is the width of the columns left of the content start. With right overflow it
				// covers tstart + 1..tend - 1; otherwise it covers tstart + 1..sc - 1, with sc's
				// width added to lrect.width. lrect.x moves back by op so content is drawn across
				// the whole span, and uQData records the columns. Example: tstart 2, tend 6 and
				// 60-pixel columns give op 180.
				int op = 0;

                if (!startL)
		        {	
			    	op = DrawUtil.columnsWidth(sheetModel, tstart + 1, tend - 1, zoomScale);
			        lrect.width = op;

		            if (tstart + 1 < tend - 1)
			            uQData.add(new CellRange(row, tstart + 1, row, tend - 1));
		        }
		        else
		        {	
			    	op = DrawUtil.columnsWidth(sheetModel, tstart + 1, sc - 1, zoomScale);
			        lrect.width = op + sheetTable.getRowHeightPixels(sc);
		            if (tstart + 1 < sc)
			            uQData.add(new CellRange(row, tstart + 1, row, sc));
		        }

                lrect.x = lrect.x - op;

		        // paintCellArea draws the background and border in sc's own box but the content in
		        // the widened lrect. paintCell's border flag needs both fend and sc's endBreaks
		        // entry.
		        boolean hasLines = paintCellArea(g, kind, cell, lrect, row, sc, startL && breaks[sc - sl2], rect.x, rect.y, rect.width, rect.height, clipRect, doorRuns);

                cellRenderer.paintCell(g, sheetModel, row, sc, rightToLeft ? viewWidth - rect.x - rect.width + 1 : rect.x, rect.y, rect.width, rect.height, doorRuns, uQData, fend && endBreaks[sc - sl2], true, hasLines, clipRect, 0);

                // cj jumps to the span's last column and lrect.x past the content box, so the
                // column loop resumes after the overflow.
                cj = tend - 1;
                lrect.x = lrect.x + lrect.width;
            }

	        // Span borders are painted after every cell of the row so they stay above the cell
	        // backgrounds.
	        if (!sharesL.isEmpty())
		    {
			    int vl3 = sharesL.size(); 
				for (int index = 0; index < vl3; index++)
	            {
	        	    int col = (Integer) sharesL.get(index);
                    lrect.setBounds(0, 0, 0, 0);
                    lrect = sheetTable.fillCellRect(lrect, kind, row, col, true);
		            cellRenderer.paintSpanBorder(g, sheetModel, sheetTable, row, col, rightToLeft ? viewWidth - lrect.x - lrect.width + 1 : lrect.x, lrect.y, lrect.width, lrect.height, doorRuns, mergedSpans, clipRect, 0);
	            }
			}
	    }

		// CellRendererPane keeps the components handed to paintComponent as children; clearing it
		// once after all rows removes them.
		overlayPanel.removeAll();
	}

/**
 * 绘制行单元格
 * @param g
 * @param kind
 * @param sr
 * @param sc
 * @param ec
 * @param lrect
 * @param withlrect
 * @param widthR
 * @param sl
 * @param rc
 * @param breaks
 * @param sharesL
 * @param doorRuns
 * @param uQData
 * @param clipRect
 * @return
 */
private Rectangle paintRowCells(Graphics g, int kind, int sr, int sc, int ec, Rectangle lrect, boolean withlrect, boolean widthR, int sl, int rc, boolean breaks[], boolean sharesL[], CellRange[] doorRuns, Vector uQData, Rectangle clipRect)
{
    // Paints each column from sc to ec whose width is nonzero, advancing lrect.x by that width and
    // returning lrect. Inside sl..rc, the paintCellArea flag comes from sharesL and the paintCell
    // flag from breaks. Outside that range, or when an array is null, widthR and withlrect are
    // used. A flag passed as false is never switched on by the arrays.
    for (int i = sc; i <= ec; i++)
    {
        int asd = sheetTable.getRowHeightPixels(i);

        if (asd == 0)
            continue;

		boolean uQLrect = widthR;
        boolean widthRect = withlrect;
        
        if (uQLrect && sharesL != null && (i >= sl && i <= rc))
            uQLrect = sharesL[i - sl];

        if (widthRect && breaks != null && (i >= sl && i <= rc))
            widthRect = breaks[i - sl];

        CellData cell = sheetModel.getCellObject(sr, i);
        lrect.width = asd;

        boolean hasLines = paintCellArea(g, kind, cell, lrect, sr, i, uQLrect, lrect.x, lrect.y, lrect.width, lrect.height, clipRect, doorRuns);

        int drawX = (rightToLeft) ? (viewWidth - lrect.x - lrect.width + 1) : lrect.x;

        // paintCellArea runs for every visible column, but paintCell runs only when the cell box,
        // widened by 15 pixels upward and leftward, meets the clip.
        if (clipRect.intersects(drawX - 15, lrect.y - 15, lrect.width + 15, lrect.height + 15))
            cellRenderer.paintCell(g, sheetModel, sr, i, drawX, lrect.y, lrect.width, lrect.height, doorRuns, uQData, widthRect, true, hasLines, clipRect, 0);
        
        lrect.x += asd;
    }

    return lrect;
}

/**
 * 绘制文本溢出范围内的单元格
 * @param g
 * @param kind
 * @param sr
 * @param sc
 * @param ec
 * @param lrect
 * @param addClip
 * @param addCha
 * @param doorRuns
 * @param uQData
 * @param clipRect
 * @return 区域
 */
private Rectangle paintSpanCells(Graphics g, int kind, int sr, int sc, int ec, Rectangle lrect, boolean addClip, boolean addCha, CellRange[] doorRuns, Vector uQData, Rectangle clipRect)
{
    // Same walk as paintRowCells, except that addCha and addClip apply unchanged to every column
    // instead of per-column arrays.
    for (int i = sc; i <= ec; i++)
    {
        int asd = sheetTable.getRowHeightPixels(i);

        if (asd == 0)
            continue;

        CellData cell = sheetModel.getCellObject(sr, i);
        lrect.width = asd;

        boolean hasLines = paintCellArea(g, kind, cell, lrect, sr, i, addCha, lrect.x, lrect.y, lrect.width, lrect.height, clipRect, doorRuns);

        int drawX = (rightToLeft) ? (viewWidth - lrect.x - lrect.width + 1) : lrect.x;

        // paintCell runs only when the box passed to intersects meets the clip; that box starts 15
        // pixels up and left of the cell.
        if (clipRect.intersects(drawX - 15, lrect.y - 15, drawX + lrect.width + 15, lrect.y + lrect.height + 15))
            cellRenderer.paintCell(g, sheetModel, sr, i, drawX, lrect.y, lrect.width, lrect.height, doorRuns, uQData, addClip, true, hasLines, clipRect, 0);
        
        lrect.x += asd;
    }

    return lrect;
}

/**
 * 是否需要渲染背景色
 * @param attr
 * @param sr
 * @param sc
 * @return
 */
private boolean needsBackground(CellStyle2 attr, int sr, int sc)
{
	// Decides whether a cell's fill is painted. A cell counts as inside the print area when
	// mergedRegions is null or empty, or when one of its regions contains the cell. The fill is
	// used when not printing, when the print job state is -1, when LineChain.active is set, or
	// when the cell is inside the print area and the print rectangle, whose end row and column are
	// exclusive (printing rows 0 to 10 excludes row 10). With LineChain mode 2 active, a thread
	// that is neither the render thread nor the event thread gets no fill.
	boolean merged = false;
	if (mergedRegions != null && mergedRegions.length > 0)
	{
		int mLength = mergedRegions.length;
		for (int mi = 0; mi < mLength; mi++)
		{
			if ((mergedRegions[mi].getStartRow() <= sr && sr <= mergedRegions[mi].getEndRow()) && (mergedRegions[mi].getStartColumn() <= sc && sc <= mergedRegions[mi].getEndColumn()))
			{
				merged = true;
				break;
			}
		}
	}
	else
	{
		merged = true;
	}

	boolean available = false;
	if (attr != null && attr.hasFill())
	{
		if (!sheetTable.getAttributeTable().isPrinting() || sheetTable.getAppContext().getPrintJob().state == -1
				|| LineChain.active
				|| (sr >= sheetModel.getPrintStartRow() && sr < sheetModel.getPrintEndRow()
				&& sc >= sheetModel.getPrintStartColumn()
				&& sc < sheetModel.getPrintEndColumn() && merged))
		{
			available = true;
		}
	}

	if (LineChain.active && LineChain.mode == 2 && !ShapeUtil.isRenderThread() && !SwingUtilities.isEventDispatchThread())
		available = false;

	return available;
}

/**
 * 绘制单元格背景色、网格线和内容
 * @param g
 * @param kind
 * @param cell
 * @param lrect
 * @param sr
 * @param sc
 * @param uQLrect
 * @param x
 * @param y
 * @param widthRect
 * @param heightRect
 * @param clipRect
 * @param doorRuns
 * @return 是否绘制了背景色
 */
private boolean paintCellArea(Graphics g, int kind, CellData cell, Rectangle lrect, int sr, int sc, boolean uQLrect, int x, int y, int widthRect, int heightRect, Rectangle clipRect, CellRange[] doorRuns)
{
    // drawX mirrors the cell box and tx the content box, both around viewWidth.
    int drawX = x;
	
	int tx = lrect.x;

    if (rightToLeft)
	{
		drawX = viewWidth - x - widthRect + 1;
		tx = viewWidth - lrect.x - lrect.width + 1;
	}
	
	CellStyle2 attr = cellRenderer.getCellStyle(sheetModel, sr, sc);
	
	boolean available = needsBackground(attr, sr, sc);
	Paint fillObj = null;

	if (available)
	{
		// overlayRect is one pixel larger up and left of the cell box and is also the area
		// fillBackground fills. The Paint is built with the ShapeUtil layer hidden, and the
		// earlier visibility is restored afterwards. A cell whose fill yields a Paint gets no grid
		// lines from this method.
		overlayRect.setBounds(drawX - 1, y - 1, widthRect + 1, heightRect + 1);

		boolean flag = ShapeUtil.isLayerVisible();
		ShapeUtil.setLayerVisible(false);
		fillObj = ((AttributeStore) dataSource)
				.getFill(attr.index).createPaint(attrTable, 268435479,
						attr.index, overlayRect);

		ShapeUtil.setLayerVisible(flag);

		available = fillObj != null;
	}

	// 没有背景色时直接绘制网格线
	if (highContrast && fillObj == null && clipRect.intersects(drawX, y, widthRect + 1, heightRect))
		attr = paintCellBorders(g, drawX, y, widthRect, heightRect, uQLrect, sr, sc, doorRuns, attr);

	if (available)
		fillBackground(g, fillObj, overlayRect);

	// The cell under edit is matched by sheet, active sheet, row, column and pane kind. It keeps
	// its background and grid, but gets no content, check box or validation mark.
	if (sheetTable.isEditing() && sheetTable.getEditingSheetId() == sheetModel
			.getIndex()
			&& sheetTable.getEditor()
			.getSheetIndex() == sheetTable.getActiveSheet()
			&& sheetTable.getColumnStart() == sr && sheetTable
			.getColumnCount() == sc && sheetTable.getGridIndex() == kind)
	{
		return available;
	}

	if (cell != null && cell.getValue() != null)
	{
		// adjYInt carries the cell box offset from the content box into getCellComponent. When bit
		// 0 of CellContentPainter's result is set, a component paints the content, shifted right
		// by the result's upper 16 bits; for example, 0x00050001 gives a 5-pixel indent.
		int adjYInt = x - lrect.x;
		int adjustFlag = CellContentPainter.paint(sheetTable, g, sheetModel, cell, attr, sr, sc, activeSheet, tx,
				lrect.y, lrect.width, lrect.height, 0, zoomScale);
		
		if ((adjustFlag & 0x1) == 1)
		{
			int moveY = adjustFlag >> 16;
			
			Component comp = SheetUtil.getCellComponent(sheetTable, sheetModel, activeSheet, cell, attr, sr, sc, adjYInt, y, widthRect - moveY, heightRect, 0);				
			
			// Text views go through paintTextView. Chart editors are painted one pixel further up
			// and left and one pixel larger, other components exactly in the content box, both
			// through overlayPanel.
			if (comp instanceof CellTextView)
			{
				((CellTextView) comp).setIndent(moveY);
				paintTextView(g, (CellTextView) comp, tx + moveY, lrect.y, lrect.width - moveY, lrect.height, clipRect, sr, sc, cell);

			}
			else
			{
				if (!(comp instanceof ChartEditor))
				{
					overlayPanel.paintComponent(g, comp, sheetTable, tx, lrect.y, lrect.width,
							lrect.height, true);
				}
				else
				{
					overlayPanel.paintComponent(g, comp, sheetTable, tx - 1, lrect.y - 1,
							lrect.width + 1, lrect.height + 1, true);
				}
			}
		}

		x = adjYInt + lrect.x;
	}

	// Check-box marks and validation marks are drawn under the mirror transform, which is restored
	// after each one.
	if (showExtras && CellEditor2.hasCheckBox(sheetModel, sr, sc)) // 显示编辑器额外信息
	{
		AffineTransform affineTransform = null;
		
		if (rightToLeft)
		{
			affineTransform = ((Graphics2D) g).getTransform();
			((Graphics2D) g).transform(sheetTable.getMirrorTransform());
		}
		
		cellRenderer.paintCheckBox(g, x, y, widthRect, 1.0f, 1.0f, 0);
		
		if (rightToLeft)
			((Graphics2D) g).setTransform(affineTransform);
	}

	// 绘制数据有效性标记。
	if (cell != null && viewModel.getValidationManager().isMarked(sheetModel, sr, sc, cell.getValue()))
	{
		AffineTransform affineTransform = null;
		
		if (rightToLeft)
		{
			affineTransform = ((Graphics2D) g).getTransform();
			((Graphics2D) g).transform(sheetTable.getMirrorTransform());
		}
		
		cellRenderer.paintValidationMark(sheetModel, g, x, y, widthRect, 1.0f, 1.0f, 0);
		
		if (rightToLeft)
			((Graphics2D) g).setTransform(affineTransform);
	}

	return available;
}
	
	/**
	 * 背景渲染
	 * @param g
	 * @param fillObj 填充对象
	 * @param overlayRect 绘制区域
	 */
	private void fillBackground(Graphics g, Paint fillObj, Rectangle overlayRect) {
		
		// The previous Paint is restored after filling, so later drawing in the pass keeps its own
		// paint.
		if (fillObj != null) {	
			Graphics2D g2d = (Graphics2D) g;
	    	Paint p = g2d.getPaint();
	    	g2d.setPaint(fillObj);
			
			g2d.fillRect(overlayRect.x, overlayRect.y, overlayRect.width, overlayRect.height);
			
			g2d.setPaint(p);
		}
	}

	/**
	 * 文本渲染
	 * @param g
	 * @param txt 文本视图
	 * @param x 文本视图X
	 * @param y 文本视图Y
	 * @param w 文本视图w
	 * @param h 文本视图h
	 * @param clipRect 裁剪区域
	 * @param sr 行索引
	 * @param sc 列索引
	 * @param cell 数据单元格
	 */
	private void paintTextView(Graphics g, CellTextView txt, int x, int y, int w, int h, Rectangle clipRect, int sr, int sc, CellData cell) {
		
		// Moves the origin to the content box and shifts clipRect to match. It then clips to the
		// box intersected with that clip, resizes the view only when its size differs, and paints.
		// clipRect is shifted back before the translation and clip are reset, so the caller's
		// rectangle ends with its original values.
		g.translate(x, y);
		
		clipRect.x -= x;
		clipRect.y -= y;
		
		paintBounds.x = 0;
		paintBounds.y = 0;
		paintBounds.width = w;
		paintBounds.height = h;
		
		DrawUtil.clipTo(paintBounds, clipRect);

		g.setClip(paintBounds);	
		
		if (txt.getWidth() != w || txt.getHeight() != h) {
			txt.setSize(w, h);	
		}

		paintBounds.x = 0;
		paintBounds.y = 0;
		paintBounds.width = w;
		paintBounds.height = h;

		txt.paintContent(g, paintBounds);	// 绘制控件

		clipRect.x += x;
		clipRect.y += y;

		g.translate(-x, -y);	
		g.setClip(clipRect);
	}
	
	/**
	 * Returns the first non-hidden row of the range, or -1 when all are hidden; rows 3 to 5 with 3
	 * and 4 hidden give 5. lastVisibleRow and the two column versions scan the same way, each from
	 * its own end.
	 */
	private int firstVisibleRow(CellRange r)
	{
		int p = r.getStartRow();
		int r1 = r.getEndRow();
		while (sheetModel.isRowHidden(p) && p <= r1)
		{
			p++;
		}
		return p > r1 ? -1 : p;
	}
	
	private int lastVisibleRow(CellRange r)
	{
		int p = r.getStartRow();
		int r1 = r.getEndRow();
		while (sheetModel.isRowHidden(r1) && p <= r1)
		{
			r1--;
		}
		return p > r1 ? -1 : r1;
	}
	
	private int firstVisibleColumn(CellRange r)
	{
		int s = r.getLeft();
		int e = r.getRight();
		while (sheetModel.isColumnHidden(s) && s <= e)
		{
			s++;
		}
		return s > e ? -1 : s;
	}
	
	private int lastVisibleColumn(CellRange r)
	{
		int s = r.getLeft();
		int e = r.getRight();
		while (sheetModel.isColumnHidden(e) && s <= e)
		{
			e--;
		}
		return s > e ? -1 : e;
	}
	
	/**
	 * Draws a cell's bottom and right grid lines and returns the style the caller keeps using, a
	 * clone when a merged neighbour to the right is found. When printing, a cell outside the print
	 * regions, or outside the print rectangle when there are none, gets no lines. For a merged run
	 * crossing a region, endIndex stores the bottom line's column range if the run's last visible
	 * row lies in the region. startIndex stores the right line's row range if the run's last
	 * visible column does.
	 */
	private CellStyle2 paintCellBorders(Graphics g, int x, int y, int widthRect, int heightRect, boolean qex, int sr, int sc, CellRange[] doorRuns, CellStyle2 attr) {

		int mLength = 0;
		int[] startIndex = null;
		int[] endIndex = null;
		CellRange rs = null;
		
		// 打印输出时检测区域和合并的单元格
		if (sheetTable.getAttributeTable().isPrinting())
		{
			if (mergedRegions != null && mergedRegions.length > 0)
				mLength = mergedRegions.length;
			
			startIndex = new int[mLength * 2];
			endIndex = new int[mLength * 2];

			rs = findRun(doorRuns, sr, sc);
			int startRow = -1;
			int startCol = -1;
			int endRow = -1;
			int endCol = -1;
			if (rs != null) {
				startRow = firstVisibleRow(rs);
				startCol = firstVisibleColumn(rs);
				endRow = lastVisibleRow(rs);
				endCol = lastVisibleColumn(rs);
			}
			
			if (mLength > 0)
			{
				boolean flag = false;
				
				for (int mi = 0; mi < mLength; mi++)
				{
					int s1 = mergedRegions[mi].getStartRow();
					int s2 = mergedRegions[mi].getEndRow();
					int s3 = mergedRegions[mi].getStartColumn();
					int s4 = mergedRegions[mi].getEndColumn();
					
					// Whole-row and whole-column regions are shortened to the extents RangeBounds
					// returns, minus one because the ends here are inclusive.
					if (s4 == 16383 && s3 == 0)
						s4 = RangeBounds.getColSpanEnd(sheetModel, s1, s2) - 1;
					if (s2 == 1048575 && s1 == 0)
						s2 = RangeBounds.getRowSpanEnd(sheetModel, s3, s4) - 1;
					
					if (s4 + 1 > sc && s3 <= sc && s2 + 1 > sr && s1 <= sr && rs == null)
					{
						flag = true;
						break;
					}
	
					if (rs != null && rs.intersects(new CellRange(s1, s3, s2, s4)))
					{
						if (s1 <= endRow && endRow <= s2)
						{
							// Example: a run with visible columns 4..9 and a region over columns
							// 6..20 store 6 and 10 as the bottom line's column range.
							endIndex[mi * 2] = startCol <= s3 ? s3 : startCol;
							endIndex[mi * 2 + 1] = endCol <= s4 ? endCol + 1 : s4 + 1;
							flag = true;
						}
						
						if (s3 <= endCol && endCol <= s4)
						{
							startIndex[mi * 2] = startRow <= s1 ? s1 : startRow;
							startIndex[mi * 2 + 1] = endRow <= s2 ? endRow + 1 : s2 + 1;
							flag = true;
						}
					}
				}
				if (!flag) {
					return attr;
				}
			}
			else if (sheetModel.getPrintEndColumn() <= sc || sheetModel.getPrintStartColumn() > sc || sheetModel.getPrintEndRow() <= sr || sheetModel.getPrintStartRow() > sr)
			{
				return attr;
			}
			
			// A printed run that reaches the last column takes the print area's width, and one
			// that reaches the last row takes its height.
			if (rs != null) {
				if (rs.getRight() == 16383) {
					widthRect = DrawUtil.columnsWidth(sheetModel, sheetModel.getPrintStartColumn(), sheetModel.getPrintEndColumn() - 1, zoomScale);
				} else 
				if (rs.getEndRow() == 1048575) {
		            heightRect = DrawUtil.rowsHeight(sheetModel, sheetModel.getPrintStartRow(), sheetModel.getPrintEndRow() - 1, zoomScale);		
			    }
			}
		}
		
		// 数据透视表区域的网格线
		PivotStyleManager manager = (PivotStyleManager) sheetModel.getSheet().findEntry(14);
		boolean skipBottom = false;
		if (manager != null)
		{
			// The table from findRegionAt is replaced by getTableNear when it is non-null and not
			// outline layout, or when the manager has no drag source for this view.
			FormulaEvaluator table = manager.findRegionAt(sheetModel, sr, sc);
			if (table != null && !table.getDefinition().isOutlineLayout() || manager.getDragSource(sheetTable) == null)
				table = manager.getTableNear(sheetModel, sr, sc);
			
			if (table != null)
			{
				PivotDefinition def = ((PivotTableModel) table).getDefinition();
				// One case covers outline-layout data cells during a pivot drag, when the active
				// cell is in the selection or data area; the other covers blank pivots or pivots
				// with no row, column or data fields. These cells get only the selection area's
				// bottom and right lines, dashed when a grid color is set, and the method returns.
				if (def.isOutlineLayout() && table.getDataArea().contains(sr - table.getOrigin().getRow(), sc - table.getOrigin().getColumn()) && PivotViewHelper.getDragContext(sheetTable.getAppContext()) != null
						? ((PivotTableModel) table).getSelectionArea().contains(sheetModel.getActiveRow(), sheetModel.getActiveColumn()) || table.getDataArea().contains(sheetModel.getActiveRow() - table.getOrigin().getRow(), sheetModel.getActiveColumn() - table.getOrigin().getColumn())
						: def.isBlank() || def.getRowFields().isEmpty() && def.getColumnFields().isEmpty() && def.getDataFields().isEmpty())
				{
					if (sheetTable.getAttributeTable().getGridColor() != null)
						((Graphics2D) g).setStroke(dashedStroke);
					
					if (((PivotTableModel) table).getSelectionArea() != null && sr == ((PivotTableModel) table).getSelectionArea().getBottomRow())
						g.drawLine(x, y + heightRect - 1, x + widthRect - 1, y + heightRect - 1);
					
					if (((PivotTableModel) table).getSelectionArea() != null && sc == ((PivotTableModel) table).getSelectionArea().getRightColumn())
						g.drawLine(x + widthRect - 1, y, x + widthRect - 1, y + heightRect - 1);
					
					return attr;
				}
				
				// lightStyle holds for one of the seven named light styles, from pivot row header
				// end minus the data field count (or 1) plus 1 onward. Example: a header area
				// ending at pivot row 3 with two data fields in a column gives row 2 onward.
				boolean lightStyle = false;
				int pivotRow = sr - table.getOrigin().getRow();
				int pivotCol = sc - table.getOrigin().getColumn();
				String[] ss = {"PivotStyleLight1", "PivotStyleLight2", "PivotStyleLight3", "PivotStyleLight4",
						"PivotStyleLight5", "PivotStyleLight6", "PivotStyleLight7"};
				String styleName = def.getStyle().getName();
				Set set = new HashSet<>(Arrays.asList(ss));
				
				if (styleName != null && set.contains(styleName) && pivotRow >= table.getHeaderArea().getEndRow() - (def.hasDataFieldColumn() ? def.getDataFields().size() : 1) + 1)
					lightStyle = true;
				
				// When a style name is present and the layout is not tabular, skipBottom
				// suppresses the bottom line in the header column above the data area's bottom
				// row. The header column is the header area's right column when only row fields
				// exist and row headers are hidden; otherwise it is the side area's right column.
				int headerCol = !def.showsRowHeaders() && def.getDataFields().isEmpty() && def.getColumnFields().isEmpty() && !def.getRowFields().isEmpty() ? table.getHeaderArea().getRightColumn()
						: table.getSideArea().getRightColumn();
				
				if (styleName != null && pivotCol == headerCol && pivotRow >= 0 && sr < table.getDataArea().getBottomRow() && !def.isTabularLayout())
					skipBottom = true;
				
				// collapsed starts true when the layout is both tabular and outline. With row
				// fields it is true only when every field with an index other than -2 is
				// collapsed, and it is forced false in non-tabular layout with a data field
				// column.
				int size = def.getRowFields().size();
				boolean collapsed = false;
				if (def.isTabularLayout() && def.isOutlineLayout())
					collapsed = true;
				
				if (size > 0)
				{
					collapsed = true;
					for (int i = 0; i < size; i++)
					{
						if (((PivotField) def.getRowFields().get(i)).getIndex() != -2 && !((PivotField) def.getRowFields().get(i)).isCollapsed())
						{
							collapsed = false;
							break;
						}
					}
					if (!def.isTabularLayout() && def.hasDataFieldColumn())
						collapsed = false;
				}
				
				// By Java precedence this reads as (not skipBottom and (not collapsed or no column
				// fields, no data fields and not outline)) or (tabular and lightStyle). Cells
				// passing it get lines only on the data area's bottom row. There skipBottom is
				// cleared and, outside tabular layout, the right line is limited to the data
				// area's right column under the listed field conditions.
				if (!skipBottom && (!collapsed || def.getColumnFields().size() == 0 && def.getDataFields().size() == 0 && !def.isOutlineLayout()) || def.isTabularLayout() && lightStyle)
				{
					if (sr != table.getDataArea().getBottomRow())
						return attr;
					
					skipBottom = false;
					if (!def.isTabularLayout() && (def.getRowFields().size() != 0 || def.getColumnFields().size() <= 0 || def.getDataFields().size() <= 0))
						qex = sc == table.getDataArea().getRightColumn();
				}
			}
		}
		
		// Same grid color fallback as paintGridLines; a non-null result switches to the dashed
		// stroke, and the solid stroke is set back at the end.
		Color pColor = sheetTable.getAttributeTable().getGridColor();
		if (pColor == null)
		{
			int defColor = UIConstants.WINDOW_BACKCOLOR.getRGB();
			int trueColor = java.awt.Color.lightGray.getRGB();
			if (trueColor == defColor)
			{
				pColor = UIConstants.WINDOW_FONTCOLOR;
			}
		}
		
		if (pColor != null)
			((Graphics2D) g).setStroke(dashedStroke);
		
		// Lines use the fillColor that paintGridLines set for this pass.
		g.setColor(fillColor);
		
		// Before the right line is drawn, the next visible column is found. If a merged run covers
		// it and the run's top-left cell has a fill that yields a Paint, qex turns false, so the
		// right line is skipped and the bottom line is one pixel shorter.
		if (qex) {
			// 右边是合并的单元格时，需要检查其背景色
			int ci = -1;
			
			for (ci = sc + 1; ci < 16383 && sheetTable.getRowHeightPixels(ci) == 0; ci++);
			
			CellRange r = SheetUtil.getRunAt(doorRuns, sr, ci);
			
			if (r != null)
			{
				int rowI = r.getStartRow();
				int colI = r.getLeft();
				if (attr != null)
					attr = (CellStyle2) attr.clone();
				CellStyle2 rattr = cellRenderer.getCellStyle(sheetModel, rowI, colI);
				qex = !needsBackground(rattr, rowI, colI);
				if (!qex) {
					overlayRect.setBounds(x - 1, y - 1, widthRect + 1, heightRect + 1);
					boolean flag = ShapeUtil.isLayerVisible();
					ShapeUtil.setLayerVisible(false);
						
					qex = ((AttributeStore) dataSource).getFill(rattr.index).createPaint(attrTable, 268435479, rattr.index, overlayRect) == null;
					ShapeUtil.setLayerVisible(flag);
				}	
			}
		}
		
		// Printed merged runs draw their lines from the stored ranges in screen coordinates. A
		// false qex shortens the bottom line by one column's width.
		if (mLength > 0 && rs != null)
		{
		      for (int mi = 0; mi < mLength; mi++)
		      {
		          if (endIndex[mi * 2] > 0)
		          {
		          	if (qex)
			            g.drawLine(sheetTable.getColumnScreenX(endIndex[mi * 2]), y + heightRect - 1, sheetTable.getColumnScreenX(endIndex[mi * 2]) + DrawUtil.columnsWidth(sheetModel, endIndex[mi * 2], endIndex[mi * 2 + 1] - 1, zoomScale), y + heightRect - 1);
		          	else
			            g.drawLine(sheetTable.getColumnScreenX(endIndex[mi * 2]), y + heightRect - 1, sheetTable.getColumnScreenX(endIndex[mi * 2]) + DrawUtil.columnsWidth(sheetModel, endIndex[mi * 2], endIndex[mi * 2 + 1] - 2, zoomScale), y + heightRect - 1);
		          }
		          if (startIndex[mi * 2] > 0)
		          {
		          	if (rightToLeft)
                        g.drawLine(x - 1, sheetTable.getRowScreenY(startIndex[mi * 2]), x - 1, sheetTable.getRowScreenY(startIndex[mi * 2]) + DrawUtil.rowsHeight(sheetModel, startIndex[mi * 2], startIndex[mi * 2 + 1] - 1, zoomScale) - 1);
		          	else
			            g.drawLine(x + widthRect - 1, sheetTable.getRowScreenY(startIndex[mi * 2]), x + widthRect - 1, sheetTable.getRowScreenY(startIndex[mi * 2]) + DrawUtil.rowsHeight(sheetModel, startIndex[mi * 2], startIndex[mi * 2 + 1] - 1, zoomScale) - 1);
		          }
		      }
		} 
		else
		{
			// Otherwise the bottom line is drawn unless skipBottom, and the right line only when
			// qex. A mirrored view draws that line at x - 1, which is the cell's right side as it
			// appears mirrored.
			if (!skipBottom)
			{
				if (qex)
				{
				    g.drawLine(x, y + heightRect - 1, x + widthRect - 1, y + heightRect - 1);
				}
				else
					g.drawLine(x, y + heightRect - 1, x + widthRect - 2, y + heightRect - 1);
			}
			
			if (qex)
				if (rightToLeft)
                    g.drawLine(x - 1, y, x - 1, y + heightRect - 1);
				else
			        g.drawLine(x + widthRect - 1, y, x + widthRect - 1, y + heightRect - 1);
		}

		if (pColor != null)
			((Graphics2D) g).setStroke(solidStroke);

		return attr;
	}

	/**
	 * Returns the first run in array order that contains the cell, or null when none does or the
	 * array is null or empty.
	 */
	private CellRange findRun(CellRange[] rs, int sr, int sc) {
		
		int dLength = 0;
		if (rs != null)
			dLength = rs.length;

		if (dLength > 0) {
			for (int di = 0; di < dLength; di++)
			{
				if (rs[di].contains(sr, sc)) 
				{
					return rs[di];
				}
			}
			
			return null;
		} else {
			return null;
		}
	}
	
    /**
     * Time of the last recorded scroll; paint clears it together with pendingScrollX.
     */
    private long lastScrollTime;
    /**
     * Reused by paintTextView for every text view it paints.
     */
    private Rectangle paintBounds = new Rectangle();	// 绘制范围
    /**
     * Number of scroll steps since paint last looked; paint retries with the last delta only when
     * this is above 1.
     */
    private int pendingScrollX;
    /**
     * Scroll deltas summed by recordScroll; tryConsumeScroll clears them only when it is given a
     * nonzero delta.
     */
    private int scrollAccumX;
    private int scrollAccumY;
    /**
     * Delta of the most recent scroll step, used for paint's retry.
     */
    private int lastScrollX;
    private int lastScrollY;
    /**
     * Time of the last press-driven scroll, and how many more paints may try to consume it.
     */
    private long pressTime;
    private int pressCount;
	
	/**
	 * Records one scroll step for the next paint. Steps moving on both axes are ignored, and now
	 * of zero resets everything. A gap of more than 1000 ms since the previous step restarts the
	 * count and sums; three steps of dy 20 within a second leave a count of 3 and a vertical sum
	 * of 60. A press also arms pressTime with pressCount 2.
	 */
	public void recordScroll(long now, boolean press, int dx, int dy) {
		
		if (dx != 0 && dy != 0) return;
		
		if (now == 0) {
			pressTime = 0;
			pressCount = 0;
			scrollAccumX = scrollAccumY = 0;
			pendingScrollX = 0;
			return;
		}
		
		if (now - lastScrollTime > 1000) {
			pendingScrollX = scrollAccumX = scrollAccumY = 0;
		}
		
		pendingScrollX++;
		scrollAccumX += dx;
		scrollAccumY += dy;
		
		lastScrollX = dx;
		lastScrollY = dy;
		lastScrollTime = now;
		
		if (press) {
			pressTime = now;
			pressCount = 2;
		}
	}
	
	/**
	 * @param rec 剪裁区域
	 * @param dx 
	 * @param dy 
	 */
	private boolean tryConsumeScroll(Rectangle rec, int dx, int dy) {
		
		// Returns false when nothing is accumulated, or when the sum minus the given delta is zero
		// or runs against the accumulated direction; vertical movement is checked before
		// horizontal. Otherwise it works out the strip at the top, bottom, left or right clip edge
		// that the remaining movement exposes: accY 30 and dy 10 leave 20 pixels below the clip.
		// The sums are cleared only when a nonzero delta was passed.
		int accX, accY, clipX, clipY, clipW, clipH;
		
		if (((accX = scrollAccumX) | (accY = scrollAccumY)) == 0) {
			return false;
		}
		
		clipX = rec.x;
		clipY = rec.y;
		clipW = rec.width;
		clipH = rec.height;
		
		int off = 0;
		
		if (accY != 0) {
			if (accY < 0) {
				off = accY - dy;
				
				if (off >= 0) return false;
				
				clipY = clipY + off;
				clipH = -off;
			} else {
				off = accY - dy;
				
				if (off <= 0) return false;
				
				clipY = clipY + clipH;
				clipH = off;
			}
		} else {
			if (accX < 0) {
				off = accX - dx;
				
				if (off >= 0) return false;
				
				clipX = clipX + off;
				clipW = -off;
			} else {
				off = accX - dx;
				
				if (off <= 0) return false;
				
				clipX = clipX + clipW;
				clipW = off;
			}
		}
		
		if ((dx | dy) != 0) {
			scrollAccumX = 0;
			scrollAccumY = 0;
		}
		
		return true;
	}
	
	/**
	 * Clip intersected with the attribute table bounds, filled by paint with the application
	 * color.
	 */
	int[] cellBounds = new int[4];
	private BasicStroke dashedStroke;	// 虚线
    private BasicStroke solidStroke;	// 实线
    private Rectangle overlayRect = new Rectangle();   // 背景填充区域
	/**
	 * Merged runs found by the latest paintGridLines call and read afterwards by the precedent
	 * tracer.
	 */
	private DoorRun[] doorRuns;

	private AttrTable attrTable;
	private boolean showExtras;
	private boolean rightToLeft;
	/**
	 * Mirror axis width, updated only while the view is mirrored.
	 */
	private int viewWidth;
	private int activeSheet;
	private float zoomScale;
	private SheetView sheetTable;
	private CellRendererPane overlayPanel;
	/**
	 * Grid line color chosen by paintGridLines and used by paintCellBorders.
	 */
	private Color fillColor;
	/**
	 * Whether cell grid lines are drawn in this pass, set by paintGridLines.
	 */
	private boolean highContrast;
	private SheetModel2 sheetModel;
	private SpreadsheetView viewModel;
	private SheetFlags dataSource;
	/**
	 * Shared Dimension that all three size methods overwrite and return.
	 */
	private Dimension preferredSize = new Dimension(0, 0);
	private BorderRenderer cellRenderer;
	private int paintFlags;
	/**
	 * Print area ranges that paintCell loads for each pane.
	 */
	private CellRange[] mergedRegions;
}
