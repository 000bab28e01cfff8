/*
 * Holds page and print state in static fields and uses it to set the editor zoom, write page
 * orientation and size into a document, report page size in pixels and push print settings into
 * action manager controls. arrangePages, getPageWidth and getPageHeight share one orientation
 * rule: in page mode 0 the sheet's column index against its row count decides, otherwise the
 * sheet's lock state does. sheetView, pageSetup, printSettings and drawable are read without null
 * checks, so they must be assigned before the methods that use them run.
 */
package app.shape.draw;

import game.commonkit.DlgUtility;
import emo.ebeans.EComboItem;
import emo.file.print.PageSetup;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.CallbackHandler;
import emo.system.MessageBox;

import app.editor.input.DeviceContent;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.drawing.style.ShapeStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import doc.presentation.options.PresentationLabels;
import g.record.action.log.ActionLogger;
import app.editor.zoom.ZoomState;
import app.attrs.TextDocument;
import app.geom.render.Drawable;
import app.view.layout.SheetContext;

import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

public class PageLayout {

	/**
	 * syncPrintState enables control 504 only while this is between 2 and 4.
	 */
	public static int columnCount;
	public static PageSetup pageSetup;
	public static SheetContext sheetView;
	public static PrintSettings printSettings;
	public static PrintController printController;
	public static Drawable drawable;
	public static int pageIndex;
	/**
	 * Only 0 picks orientation from the sheet's shape; any other value, this default included,
	 * follows sheetView.isLocked().
	 */
	public static int pageMode = -1;
	public static CallbackHandler handler;
	public static Rectangle2D[] pageRects;
	public static float widthFactor;
	public static float heightFactor;
	public static float marginLeft;
	public static float marginRight;
	public static float marginTop;
	public static float marginBottom;
	/**
	 * Factor from page points to pixels used by getPageWidth and getPageHeight.
	 */
	public static double pointToPixel = DlgUtility.POINT_TO_PIXEL;

	/**
	 * Accepts either a zoom text or a combo item whose selected item is the text; any other value
	 * returns at once with nothing changed.
	 */
	public static void applyZoom(TextEditor host, Object val) {
		// From here on every call works on the outer editor, not the one passed in.
		host = EditorHelper.findOuterEditor(host);
		EComboItem zoomBox = null;
		String zoomVal;
		if (val instanceof String) {
			zoomVal = (String) val;
		} else {
			if (!(val instanceof EComboItem)) {
				return;
			}
			zoomBox = (EComboItem) val;
			zoomVal = (String) zoomBox.getSelectedItem();
		}
		// A bare number is rounded and given a percent sign: "150" becomes "150%" and "87.6"
		// becomes "88%".
		if (zoomVal.indexOf("%") == -1) {
			try {
				float parsed = Float.parseFloat(zoomVal);
				zoomVal = Math.round(parsed) + "%";
			} catch (Exception ex) {
				// not a number: the text is passed on as entered
			}
		}
		// Read before the zoom changes so the first selected object can be scrolled back to this
		// position afterwards.
		double scrollPos = host.getScrollPosition();
		short param = EditorHelper.getBorderService().parseZoom(host, zoomVal, new ShapeStyle());
		// Only 10 to 500 inclusive is applied; a parsed 600, say, shows the warning and resets
		// combo property 115 to 0 instead of storing the value.
		if (param < 10 || param > 500) {
			MessageBox.show("w10142");
			if (zoomBox != null) {
				zoomBox.setProperty(115, 0);
			}
		} else {
			boolean ok = true;
			// With a nonzero options mode, a zoom above 75 still goes to notifyStatus but with ok
			// false, and the zoom label is left unchanged.
			if (sheetView.getSystemContext().getOptions().mode != 0 && param > 75) {
				ok = false;
			}
			if (ok) {
				ZoomState zoomState = host.getSheetContext();
				if (zoomState != null) {
					zoomState.setZoomLabel(zoomVal);
				}
			}
			EditorHelper.notifyStatus(host, zoomVal, ok);
			sheetView.removeDocRef(host);
			ISolidObject[] sel = host.getSelectionHost().getSelectedObjects();
			if (sel != null) {
				host.applyScrollTo(sel[0], scrollPos);
			}
			if (zoomBox != null) {
				zoomBox.setProperty(115, param);
			}
		}
		// Revalidation, logging and the drawable refresh run on both the accepted and the rejected
		// path.
		host.revalidate();
		EditorHelper.getParentDocView(host).revalidate();
		if (EditorHelper.isInputAllowed(host)) {
			ActionLogger.logZoom(host, param);
		}
		drawable.refreshPageState();
	}

	/**
	 * Writes orientation and page size into the document's attributes for range start 0, length 1.
	 */
	public static void arrangePages(TextDocument doc, int mode, double columnIndex, double rowCount) {
		long start = 0L;
		CellFormat format = doc.getEditor();
		AttributeSet2 attrs = new AttributeSet2();
		short[] dash = format.getDashPattern(attrs);
		short[] dashCopy = new short[dash.length];
		System.arraycopy(dash, 0, dashCopy, 0, dashCopy.length);
		int lastOrientation = -1;
		int orientation;
		// Mode 0 compares the two counts: 12 against 8 gives 0, 8 against 12 gives 1, and equal
		// counts give 0.
		if (mode == 0) {
			orientation = columnIndex >= rowCount ? 0 : 1;
		} else {
			orientation = sheetView.isLocked() ? 0 : 1;
		}

		short[] newDash = format.setValue39(dashCopy, orientation);
		// Orientation 0 orders the sides by size, so a 595 by 842 point setup is written as width
		// 842 and height 595; orientation 1 writes the setup's width and height unchanged.
		if (orientation == 0) {
			short[] outline = format.getOutlinePattern(attrs);
			short[] outlineCopy = new short[outline.length];
			System.arraycopy(outline, 0, outlineCopy, 0, outlineCopy.length);
			// top takes the longer page side, bottom the shorter one
			float shorter = (float) (pageSetup.getWidth() > pageSetup.getHeight() ? pageSetup.getHeight() : pageSetup.getWidth());
			format.setOutlinePattern(attrs, format.setPageHeight(format.setPageWidth(outlineCopy,
					(float) (pageSetup.getHeight() > pageSetup.getWidth() ? pageSetup.getHeight() : pageSetup.getWidth())), shorter));
		} else {
			short[] outline = format.getOutlinePattern(attrs);
			short[] outlineCopy = new short[outline.length];
			System.arraycopy(outline, 0, outlineCopy, 0, outlineCopy.length);
			float width = (float) pageSetup.getWidth();
			float height = (float) pageSetup.getHeight();
			format.setOutlinePattern(attrs, format.setPageHeight(format.setPageWidth(outlineCopy, width), height));
		}

		format.setDashPattern(attrs, newDash);
		doc.applyRangeStyle(start, 1L, attrs);
		format.setValue39(newDash, pageSetup.isReversed() ? 0 : 1);
	}

	public static void syncPrintState(TextEditor host) {
		ActionManager mgr = host.getMainControl().getActionManager();
		mgr.setLabel(496, PresentationLabels.slideViewNames[pageIndex]);
		mgr.setSelectedIndex(496, pageIndex + 1);
		mgr.setSelectedIndex(500, printSettings.getFirstPage());
		mgr.setSelectedFlag(502, printSettings.getEndPage());
		mgr.setSelectedFlag(501, printSettings.getStartPage());
		mgr.setSelectedFlag(503, printSettings.getPageSetupFlag());
		mgr.setState(500, printSettings.getPagesPerSheet() == 1 ? 0 : 1);
		// Control 504 is enabled only for layout code 1 with 2 to 4 columns; its index is 0 for
		// ascending order, 1 otherwise.
		if (printSettings.getLayoutCode() == 1 && columnCount > 1 && columnCount < 5) {
			mgr.setEnabled3(504, true);
			mgr.setSelectedIndex(504, printSettings.isAscending() ? 0 : 1);
		} else {
			mgr.setEnabled3(504, false);
		}

		// Layout code 0 shows the orientation from the sheet's shape, the same rule arrangePages
		// uses in mode 0, and disables the control.
		if (printSettings.getLayoutCode() == 0) {
			mgr.setSelectedIndex(498, sheetView.getColumnIndex() >= sheetView.getRowCount() ? 0 : 1);
			mgr.setEnabled3(498, false);
		} else {
			mgr.setEnabled3(498, true);
			mgr.setSelectedIndex(498, sheetView.isLocked() ? 0 : 1);
		}

		if (printSettings.getLayoutCode() == 3) {
			mgr.setEnabled3(502, false);
		}

		// The parent layout is cast to DeviceContent, so another layout type throws
		// ClassCastException; null skips the update.
		DeviceContent view = (DeviceContent) EditorHelper.getParentLayout(host);
		if (view != null && (view.isVisibleFlag() || view.isActive() || view.isPendingDraw())) {
			view.setBusy(false);
			if (view.isActive()) {
				view.setPending(true);
			}

			view.setRedrawNeeded(false);
			SwingUtilities.invokeLater(new BestSizeUpdater(host, view));
		}

		// Control 503 starts disabled and is enabled as soon as one object among the first
		// getActiveIndex() entries is highlighted.
		mgr.setEnabled3(503, false);
		for (int idx = 0; idx < sheetView.getActiveIndex(); ++idx) {
			if (sheetView.getObjectAt(idx).isHighlighted()) {
				mgr.setEnabled3(503, true);
				break;
			}
		}

	}

	/**
	 * parseScale returns a percent that is stored as a fraction: a result of 150 is stored as 1.5.
	 */
	public static void applyScale(TextEditor host, float scale) {
		short v = EditorHelper.getBorderService().parseScale(host, Float.toString(scale), false);
		host.getMainControl().getActionManager().setPercent(294, (float) v / 100.0F);
	}

	public static void fitWholePage(TextEditor host) {
		TextDocument docModel = host.getTextDocument();
		double colCnt = sheetView.getColumnIndex();
		double rowCnt = sheetView.getRowCount();
		arrangePages(docModel, pageMode, colCnt, rowCnt);
		short scale = EditorHelper.getBorderService().parseScale(host, "\u6574\u9875", false);
		host.getMainControl().getActionManager().setPercent(294, (float) scale / 100.0F);
	}

	public static void setPageSetup(PageSetup setup) {
		pageSetup = setup;
	}

	/**
	 * In mode 0 with column index at least the row count, returns the longer side, so 595 by 842
	 * points gives 842 times pointToPixel; otherwise the width, or the height when the sheet is
	 * locked outside mode 0.
	 */
	public static float getPageWidth() {
		if (pageMode == 0) {
			double columnIndex = sheetView.getColumnIndex();
			double rowCount = sheetView.getRowCount();
			int orientation = -1;
			if (columnIndex >= rowCount) {
				return (float) ((double) pageSetup.getHeight() > (double) pageSetup.getWidth()
						? (double) pageSetup.getHeight() * pointToPixel
						: (double) pageSetup.getWidth() * pointToPixel);
			}

			return (float) ((double) pageSetup.getWidth() * pointToPixel);
		} else {
			return sheetView.isLocked() ? (float) ((double) pageSetup.getHeight() * pointToPixel)
					: (float) ((double) pageSetup.getWidth() * pointToPixel);
		}
	}

	/**
	 * Mirrors getPageWidth, so the two always return the two page sides of one orientation.
	 */
	public static float getPageHeight() {
		if (pageMode == 0) {
			double columnIndex = sheetView.getColumnIndex();
			double rowCount = sheetView.getRowCount();
			int orientation = -1;
			if (columnIndex >= rowCount) {
				return (float) ((double) pageSetup.getHeight() > (double) pageSetup.getWidth()
						? (double) pageSetup.getWidth() * pointToPixel
						: (double) pageSetup.getHeight() * pointToPixel);
			}

			return (float) ((double) pageSetup.getHeight() * pointToPixel);
		} else {
			return sheetView.isLocked() ? (float) ((double) pageSetup.getWidth() * pointToPixel)
					: (float) ((double) pageSetup.getHeight() * pointToPixel);
		}
	}

	public static Rectangle2D[] getPageRects() {
		return pageRects;
	}
}
