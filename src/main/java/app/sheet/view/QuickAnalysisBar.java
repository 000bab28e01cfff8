/*
 * Runs a small floating bar holding one quick-analysis menu item next to the sheet selection. The
 * bar fades as the mouse moves away and can open a ChartPopup preview. checkMouse turns the mouse
 * distance into opacity and closes the bar only when mode bits 4 and 16 are both clear. addImpl
 * screens every input event mainly to set or clear bit 4, so it decides whether the bar survives.
 * openPreview first runs analyzeLayout, which fills the overflow, header and edge-kind fields,
 * then positions the preview with computeLocation and builds it from this bar. close is final: it
 * clears self, host and docView, so no method that uses them may run afterwards.
 */
package app.sheet.view;

import emo.ebeans.EArrowButton;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.InstantBar;
import emo.ebeans.ToolTip;
import emo.system.ShellMethods;
import emo.system.AppContext2;
import emo.spreadsheet.EditHintController;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetStorage;
import app.pivot.FormulaEvaluator;
import emo.doors.CellRange;
import emo.ss.dialog.format.FormatMenuItem;
import game.commonkit.CompareContext;
import app.ui3.StatusBarMetrics;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.bitset.RangeIterator;
import app.pivot.PivotStyleManager;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.format2.DataSeries;
import app.media.MediaObject;
import app.chart.data.ChartObject;
import app.numfmt.CellTextUtil;
import app.view.control.ControlEditor;
import app.filter.view.DataValidation;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Icon;

public class QuickAnalysisBar extends InstantBar {
	
    /**
     * Supplies the icons and the current document for the popups; set to null by close.
     */
    AppContext2 host;
    EMenuItem analyzeItem;
    /**
     * Non-null while a chart popup exists; during that time checkMouse pins alpha at -1.
     */
    public ChartPopup preview;
    public PanelPopup tip;

	/**
	 * Alias of this that close sets to null, so later calls through self fail.
	 */
	QuickAnalysisBar self = this;
	/**
	 * Restored whenever a preview ends; a value of 0 is replaced by 128.
	 */
	private int baseAlpha;
    private int edgeFlags;     // low byte: kinds seen (1, 2, 4); higher bytes: per-kind counts, capped at 2
    int edgeMask;             // low byte of edgeFlags
    byte layoutFlags;         // 1: has numbers, 2: header row, 4: header column
    boolean rowOverflow;      // row overflow
    boolean colOverflow;      // col overflow
    boolean sideBlocked;
	private boolean active;
	/**
	 * One-shot flag set by showWithBounds. The first 400 event that arrives while there is no
	 * popup menu consumes it and sets mode bit 4.
	 */
	private boolean keepOpen;
	private Icon previewIcon;
	private Icon defaultIcon;
	private Rectangle bounds;
	SheetView docView;
	
	private boolean fadeEnabled = true;
	/**
	 * Starts at 0, so fading applies immediately; -1 means no hold is pending.
	 */
	private long fadeDeadline;
	private long fadeDelay = 10000;

	public QuickAnalysisBar(AppContext2 host, int alpha, SheetView docView) {
		super(alpha, 28);
		this.host = host;
        this.baseAlpha = alpha;
		this.active = true;
		this.keepOpen = false;
		this.docView = docView;
		this.defaultIcon = host.menuResource.getIcon(5952);
		this.previewIcon = host.menuResource.getIcon(5957);
		createAnalyzeButton();
	}

	private void createAnalyzeButton() {
		this.analyzeItem = new EMenuItem("快速分析", defaultIcon, 0x808000, 67109064);
		this.analyzeItem.setPreferredSize(StatusBarMetrics.STATUS_BAR_1, StatusBarMetrics.STATUS_BAR_1);
		// Action index 0 with order 1. addImpl treats ViewSwitchAction items inside the preview
		// that have order 0 differently from this one.
		this.analyzeItem.setAction(new ViewSwitchAction(this, 0));
		this.analyzeItem.order = 1;
		add(this.analyzeItem);
	}

	/**
	 * A normal show always clears keepOpen. The 505 call then goes straight to the parent,
	 * bypassing the filtering in this class.
	 */
	public void show(Object visual, int width, int height) {
		keepOpen = false;
		super.show(visual, width, height);
		super.addImpl(null, null, 505);
	}

	/**
	 * Shows the bar at full opacity and records whether the next key event should keep it open.
	 */
	public void showWithBounds(Object visual, int x, int y, boolean open, Rectangle b) {
		keepOpen = open;
		this.bounds = b;
		setAlpha(255);
		super.show(visual, x, y);
	}

	/**
	 * Clears bit 4 for events with a target. For other events, bit 4 is set by default and cleared
	 * only by the cases below; while it is set, checkMouse will not close the bar.
	 */
	protected void addImpl(Component target, Object event, int actionKey) {
		if (target != null) {
			mode &= ~4;
			super.addImpl(target, event, actionKey);
			return;
		}

		// Key 507 is swallowed entirely while a pinned preview is open.
		if (actionKey == 507 && isPreviewOpen()) {
			return;
		}
		if (actionKey == 507) {
			mode &= ~4;
		} else {
			mode |= 4;
		}

		// A mouse event from a FormatMenuItem lets the bar close and dismisses any preview.
		if (actionKey == 504) {
			AWTEvent awt = (AWTEvent) event;
			if ((awt instanceof MouseEvent) && (awt.getSource() instanceof FormatMenuItem)) {
				mode &= ~4;
				if (this.preview != null) {
					closePreview();
				}
			}
		}

		if (actionKey == 501) {
			AWTEvent awt = (AWTEvent) event;
			Component src = (Component) awt.getSource();
			if ((src instanceof EMenuItem) && EMenuSelectionManager.isChild(this.preview, src)) {
				EMenuItem menuItem = (EMenuItem) src;
				// Order-0 switch items in the preview keep the bar open and do nothing else.
				if ((menuItem.getAction() instanceof ViewSwitchAction) && menuItem.order == 0) {
					mode |= 4;
					return;
				}

				if (awt instanceof MouseEvent) {
					if (!menuItem.getAction().isEnabled() || !menuItem.isEnabled()) {
						return;
					}
					MouseEvent me = (MouseEvent) awt;
					mode &= ~4;
					// Only a first-button press with none of the 0x2C0 modifier bits acts. Tips
					// come back, the preview is disposed and the bar is hidden before the item
					// performs, so the action runs with no preview showing.
					if (me.getButton() == MouseEvent.BUTTON1 && (me.getModifiersEx() & 0x2C0) == 0) {
						if ((mode & 4) == 0) {
							DataValidation.setTipEnabled(true);
							if (this.preview != null) {
								this.preview.dispose();
								this.preview = null;
							}
							this.docView.getInstantBarHost().hideBar();
						}
						menuItem.perform();
					}
					return;
				}
			} else if ((src != this.analyzeItem) && isPreviewOpen()) {
				if (!(src instanceof ChartPopup)) {
					if ((!(src instanceof EArrowButton))
							|| (!EMenuSelectionManager.isChild(preview.contentPanel, src))) {
						closePreview();
					}
				}
			}
		}

		if ((actionKey == 400) && (this.popupMenu == null) && this.keepOpen) {
			mode |= 4;
			this.keepOpen = false;
		}

		if ((actionKey == 400) || (actionKey == 401)) {
			KeyEvent ke = (KeyEvent) event;
			int code = ke.getKeyCode();
			// A lone Alt, Ctrl or Shift keeps the bar open.
			if ((code == KeyEvent.VK_ALT) || (code == KeyEvent.VK_CONTROL) || (code == KeyEvent.VK_SHIFT)) {
				mode |= 4;
			}
		}

		if (actionKey == 401) {
			KeyEvent ke = (KeyEvent) event;
			if ((ke.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) && (ke.getKeyCode() != 17)) {
				mode |= 4;
			}
			// With only Ctrl held, Z or Y refreshes the bar through the host, unless a pinned
			// preview is open.
			if ((ke.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) && ((ke.getKeyCode() == 'Z') || (ke.getKeyCode() == 'Y'))
					&& !isPreviewOpen()) {
				this.docView.getInstantBarHost().updateBar(false);
			}
			// Key code 27 first closes a pinned preview and consumes the key. Otherwise the bar
			// may close only when the key's component is not inside a Dialog and no popup is
			// showing.
			if (ke.getKeyCode() == 27) {
				if (isPreviewOpen()) {
					closePreview();
					ke.consume();
					return;
				}
				Component owner = ke.getComponent();
				while ((owner != null) && (!(owner instanceof Dialog))) {
					owner = owner.getParent();
				}
				if ((owner == null) && (EMenuSelectionManager.manager().getFirstPopup() == null)) {
					mode &= ~4;
				} else {
					mode |= 4;
				}
			} else {
				// Every other key goes to a pinned preview and is consumed, so the sheet never
				// sees it.
				if (isPreviewOpen()) {
					this.preview.handleKey(ke.getKeyCode());
					ke.consume();
					return;
				}
			}
		}

		// Only 501 and 507 go past this point; events from inside the bar's own popup menu stop
		// here.
		if ((actionKey != 501) && (actionKey != 507)) {
			super.addImpl(target, event, actionKey);
			return;
		}

		AWTEvent awtEvent = (AWTEvent) event;
		Component srcComp = (Component) awtEvent.getSource();
		if ((this.popupMenu != null) && (EMenuSelectionManager.isChild(this.popupMenu, srcComp))) {
			return;
		}
		// A press inside the bar sets mode bit 64.
		if (EMenuSelectionManager.isChild(this, srcComp)) {
			if (actionKey == 501) {
				mode |= 64;
			} else if ((actionKey == 401) && (menuSelection == 2) && ((mode & 4) == 0)) {
				KeyEvent ke = (KeyEvent) event;
				if (ke.getKeyCode() == KeyEvent.VK_TAB) {
					ke.consume();
					EMenuSelectionManager.clearPath();
				}
			}
		}
	}

	/**
	 * While fading is disabled, checkMouse forces alpha to 0 on every call unless a preview
	 * exists.
	 */
	public void setFadeEnabled(boolean enabled) {
		this.fadeEnabled = enabled;
		if (enabled) {
			repaint();
		}
	}

	/**
	 * Computes the distance from the mouse to the bar's edge, which is zero inside it, and maps
	 * that distance to opacity.
	 */
	protected void checkMouse(Point location) {
		if (this.preview != null) {
			if (self.alpha != -1) {
				setAlpha(-1);
			}
			return;
		}
		if (!fadeEnabled) {
			setAlpha(0);
			return;
		}
		// A negative alpha with no preview means a preview has just ended, so the resting alpha
		// and the default icon are restored.
		if (alpha < 0) {
			self.alpha = (this.baseAlpha == 0 ? 128 : this.baseAlpha);
			this.analyzeItem.setIcon(this.defaultIcon);
			if (this.preview != null) {
				this.preview.dispose();
				this.preview = null;
			}
		}
		int mx = location.x;
		int my = location.y;

		int dx;
		if (mx < 0) {
			dx = -mx;
		} else {
			if ((dx = mx - getWidth()) < 0) {
				dx = 0;
			}
		}
		int dy;
		if (my < 0) {
			dy = -my;
		} else {
			if ((dy = my - getHeight()) < 0) {
				dy = 0;
			}
		}
		// The distance is exact on an axis and Euclidean at corners: dx=30 and dy=40 give 50.
		int distance;
		if (dx == 0) {
			distance = dy;
		} else {
			if (dy == 0) {
				distance = dx;
			} else {
				distance = (int) Math.sqrt(dx * dx + dy * dy);
			}
		}

		// Opacity is 255 below 110 and falls linearly toward 127 up to 170. From 170 to 250 it
		// falls from 128 to 0, and from 250 on it is 0. For example, distance 140 gives
		// 255-30*128/60=191, and 200 gives 128-30*128/80=80.
		int opacity = 255;
		int lower = 110;
		int upper = 170;
		int hide = 250;
		if (distance >= hide) {
			// At 250 or more the bar closes, but only with no menu selection and mode bits 4 and
			// 16 both clear.
			if ((menuSelection == 0) && ((mode & 0x14) == 0)) {
				close();
			}
			opacity = 0;
		} else if (distance >= upper) {
			opacity = 128 - (distance - upper) * 128 / (hide - upper);
		} else if (distance >= lower) {
			opacity -= (distance - lower) * 128 / (upper - lower);
		}

		// Full opacity cancels any hold. Otherwise, after resetFadeTimer, fading waits until the
		// deadline passes.
		if ((this.fadeDeadline != -1) && (opacity == 255)) {
			this.fadeDeadline = -1;
		}
		if ((this.fadeDeadline == -1) || (System.currentTimeMillis() >= this.fadeDeadline)) {
			setAlpha(opacity >= 0 ? opacity : 0);
		}
	}

	/**
	 * Holds the current opacity for fadeDelay milliseconds, 10000 by default.
	 */
	public void resetFadeTimer() {
		this.fadeDeadline = System.currentTimeMillis() + this.fadeDelay;
	}

	/**
	 * Positions the preview only while the bar is hidden and the first selection rectangle does
	 * not intersect the pane viewport. The anchor is 3 pixels past the selection's bottom-right
	 * corner, clamped so a STATUS_BAR_1 square fits. In every other case, including any exception,
	 * the bar's own screen location is used.
	 */
	public Point computeLocation() {
		if (!this.self.isShowing()) {
			try {
				int sheet = this.docView.getActiveSheet();
				Rectangle viewport = new Rectangle(0, 0, 0, 0);
				viewport.x = this.docView.getPaneLeft(sheet);
				viewport.y = this.docView.getPaneTop(sheet);
				viewport.width = this.docView.getRightMargin();
				viewport.height = this.docView.getBottomMargin();

				Rectangle sel = this.docView.getSelectionHandler().getRectangles()[0];
				if (!viewport.intersects(sel)) {
					Point result = new Point(0, 0);
					// Example: viewport x 0 and width 500, selection x 480 and width 40, so px is
					// 523. Since 523 plus the size exceeds 500, x becomes 500 minus STATUS_BAR_1.
					int px = sel.x + sel.width + 3;
					int py = sel.y + sel.height + 3;
					if (viewport.width <= StatusBarMetrics.STATUS_BAR_1) {
						result.x = 0;
					} else if (px < viewport.x) {
						result.x = 0;
					} else if (px + StatusBarMetrics.STATUS_BAR_1 > viewport.x + viewport.width) {
						result.x = viewport.width - StatusBarMetrics.STATUS_BAR_1;
					} else {
						result.x = px - viewport.x;
					}
					if (viewport.height <= StatusBarMetrics.STATUS_BAR_1) {
						result.y = 0;
					} else if (py < viewport.y) {
						result.y = 0;
					} else if (py + StatusBarMetrics.STATUS_BAR_1 > viewport.y + viewport.height) {
						result.y = viewport.height - StatusBarMetrics.STATUS_BAR_1;
					} else {
						result.y = py - viewport.y;
					}

					// The viewport-relative point is converted to screen coordinates through the
					// view's screen origin plus the pane offset.
					Point origin = this.docView.getLocationOnScreen();
					Rectangle cellRect = this.docView.getPaneBounds(sheet);
					result.x += origin.x + cellRect.x;
					result.y += origin.y + cellRect.y;
					return result;
				}
			} catch (Exception e) {
				return getLocationOnScreen(this.self);
			}
		}

		return getLocationOnScreen(this.self);
	}

	/**
	 * Suspends the edit hint controller, the input methods and the validation tips. Alpha -1 then
	 * marks preview mode for checkMouse. The layout flags must be computed before the ChartPopup
	 * is constructed with this bar.
	 */
	public void openPreview() {
		ShellMethods.enableInputMethods(this.docView, false);
		EditHintController ext = (EditHintController) this.docView.getSheet().hideInstantBar();
		ext.setPopupVisible(false);
		ext.setSuspended(true);
		DataValidation.setTipEnabled(false);
		DataValidation.setPromptVisible(this.docView, false);
		self.alpha = -1;
		this.analyzeItem.setIcon(this.previewIcon);
		analyzeLayout();
		Point p = computeLocation();
		this.preview = new ChartPopup(this, this.host.getCurrentDoc(), p.x, p.y);
		this.preview.showPopup();
	}

	/**
	 * Reverses openPreview's hint, tip and alpha changes. preview must be non-null, because it is
	 * disposed unconditionally.
	 */
	public void closePreview() {
		EditHintController ext = (EditHintController) this.docView.getSheet().hideInstantBar();
		ext.setSuspended(false);
		ext.setPopupVisible(true);
		DataValidation.setTipEnabled(true);
		self.alpha = (this.baseAlpha == 0 ? 128 : this.baseAlpha);
		this.analyzeItem.setIcon(this.defaultIcon);
		this.preview.dispose();
		this.preview = null;
	}

	/**
	 * A tip is created only while a pinned preview is open.
	 */
	public void showTip(int x, int y) {
		if ((this.preview != null) && (this.preview.isPinned())) {
			this.tip = new PanelPopup(this, host.getCurrentDoc(), x, y);
			this.tip.display();
		}
	}

	/**
	 * Makes the bar visible again after removing the tip.
	 */
	public void hideTip() {
		if (this.tip != null) {
			this.tip.dispose();
			this.tip = null;
			this.setVisible(true);
		}
	}

	private void analyzeLayout() {
		SheetModel2 editSheet = this.docView.getEditTarget();
		if (editSheet == null) return;
		Vector columns = this.docView.getSelectedDoors();
		// Analysis covers a single selected range only; with none or several, every flag keeps its
		// previous value.
		if ((columns == null) || (columns.size() > 1)) return;
		int firstRow = ((CellRange) columns.get(0)).getStartRow();
		int firstColIdx = ((CellRange) columns.get(0)).getStartCol();
		int lastRow = ((CellRange) columns.get(0)).getEndRow();
		int lastCol = ((CellRange) columns.get(0)).getEndCol();

		TableStyleManager styleMgr = (TableStyleManager) editSheet.getSheet().findEntry(10);
		AutoFilter af = null;
		// The AutoFilter found here, if any, adjusts the overflow row and the title-row fallback.
		if (styleMgr != null) af = styleMgr.findFirstCellOutside(editSheet, firstRow, firstColIdx, lastRow, lastCol);

		checkOverflow(editSheet, af, firstRow, firstColIdx, lastRow, lastCol);
		checkEmptyRegion(editSheet, firstRow, firstColIdx, lastRow, lastCol);
		computeNumericFlags(editSheet, af, firstRow, firstColIdx, lastRow, lastCol);
		scanNumericCells(editSheet, firstRow, firstColIdx, lastRow, lastCol);
	}

	private void checkEmptyRegion(SheetModel2 sheet, int startRow, int startCol, int endRow, int endCol) {
		this.sideBlocked = true;
		TableStyleManager ext = (TableStyleManager) sheet.getSheet().findEntry(10);
		if (ext == null) {
			ext = new TableStyleManager(sheet.getSheet());
		}
		// sideBlocked ends true exactly when findObjectAt finds nothing for the range. A
		// TableStyleManager is created when the sheet has none registered.
		this.sideBlocked = ext.findObjectAt(sheet, startRow, startCol, endRow, endCol, false, true) == null;
	}

	/**
	 * Looks one row below and at the first unused column to the right of the range. Each side
	 * overflows at the fixed limits or where a pivot's total bounds touch that strip; the method
	 * returns as soon as both sides overflow.
	 */
	private void checkOverflow(SheetModel2 sheet, AutoFilter af, int startRow, int startCol, int endRow, int endCol) {
		this.rowOverflow = false;
		this.colOverflow = false;
		int checkRow = sheet.getRowBound(endRow + 1);
		int checkCol = endCol + 1;
		while (sheet.isColumnUsed(checkCol)) {
			++checkCol;
		}

		// A horizontal filter moves the check to the row after its range. A vertical filter
		// spanning several selected rows uses the filter's last row.
		if (af != null) {
			CellRange afRange = af.getRange();
			if (!af.getVertical())
				checkRow = afRange.getLastRow() + 1;
			else if (startRow != endRow) {
				checkRow = afRange.getLastRow();
			}
		}

		if (checkRow >= 1048575)
			this.rowOverflow = true;
		if (checkCol >= 16383) {
			this.colOverflow = true;
		}
		if (this.rowOverflow && this.colOverflow) {
			return;
		}

		// These are one-cell-thick strips along the row below and the column to the right,
		// matching the range's width and height.
		CellRange rowTail = new CellRange(checkRow, startCol, checkRow, endCol);
		CellRange colTail = new CellRange(startRow, checkCol, endRow, checkCol);
		PivotStyleManager pivotExt = (PivotStyleManager) sheet.getSheet().findEntry(14);
		if (pivotExt == null) {
			return;
		}
		FormulaEvaluator[] regions = pivotExt.getPivotsOf(sheet);
		if (regions == null) {
			return;
		}
		for (int i = 0; i < regions.length; i++) {
			if (regions[i] == null) {
				continue;
			}
			if (regions[i].getTotalBounds().intersects(rowTail)) {
				this.rowOverflow = true;
			}
			if (regions[i].getTotalBounds().intersects(colTail)) {
				this.colOverflow = true;
			}
			if (this.rowOverflow && this.colOverflow) {
				return;
			}
		}
	}

	private void computeNumericFlags(SheetModel2 sheet, AutoFilter af, int startRow, int startCol, int endRow, int endCol) {
        boolean hasNum = false;
        this.layoutFlags = 6;  // assume a header row and a header column
        RangeIterator iter = sheet.getRangeView(startRow, startCol, endRow, endCol);
        while (iter.hasNext()) {
            CellData cell = (CellData) iter.next();
            Object contents = cell.getValue();
            // A cell counts as numeric when it holds a Number, or a SheetStorage whose payload is
            // a Number.
            if (contents != null
                    && ((contents instanceof Number)
                        || ((contents instanceof SheetStorage)
                            && (((SheetStorage) contents).getPayload() instanceof Number)))) {
                hasNum = true;
                this.layoutFlags |= 1;
                break;  // at least one numeric cell
            }
        }
        if (hasNum) {
            // a numeric cell in the first column rules out a header column
            for (int r = startRow; r <= endRow; ++r) {
                Object contents = sheet.getCellValue(r, startCol);
                if (contents != null && ((contents instanceof Number)
                        || ((contents instanceof SheetStorage)
                            && (((SheetStorage) contents).getPayload() instanceof Number)))) {
                    this.layoutFlags &= 3;
                    break;
                }
            }
            // a numeric cell in the first row rules out a header row
            for (int c = startCol; c <= endCol; ++c) {
                Object contents = sheet.getCellValue(startRow, c);
                if (contents != null && ((contents instanceof Number)
                        || ((contents instanceof SheetStorage)
                            && (((SheetStorage) contents).getPayload() instanceof Number)))) {
                    this.layoutFlags &= 5;
                    break;
                }
            }
            return;
        }
        // no numeric cells found; fall back to the table's title row
        if (af != null && af.isTitleRow() && af.getRange().getFirstRow() == startRow) {
            // Example: no numbers, and a title-row filter starting at the selection's first row,
            // gives (6|1)&3 = 3, meaning numbers plus a header row. With no filter the flags stay
            // 6.
            this.layoutFlags |= 1;
            this.layoutFlags &= 3;
        }
    }

    /**
     * Classifies the cells of the selection, skipping the header row and
     * column, and records per-kind counts up to 2.
     */
    private void scanNumericCells(SheetModel2 sheet, int startRow, int startCol, int endRow,
                                  int endCol) {
        edgeFlags = 0;
        // The header row is skipped only when the numbers and header-row bits are both set, and
        // the header column only when numbers and header-column bits are both set.
        if ((this.layoutFlags & 3) == 3) startRow += 1;
        if ((this.layoutFlags & 5) == 5) startCol += 1;
        // Min keeps the start inside the range: a single-row range 5..5 with a header row gives
        // startRow 6, but scanning still starts at row 5.
        int eRow = Math.min(startRow, endRow);
        int eCol = Math.min(startCol, endCol);
        RangeIterator iter = this.docView.getEditTarget().getRangeView(eRow, eCol, endRow, endCol);
        while (iter.hasNext() && (byte) edgeFlags != 7) {  // stop once all three kinds were seen
            CellData cell = (CellData) iter.next();
            classifyCell(sheet, cell, iter.startIndex(), iter.endIndex());
        }
        // edgeMask keeps only the seen-kinds byte, for example 0x0201 becomes 1.
        edgeMask = edgeFlags & 0xFF;
    }

    /**
     * Classifies a single cell and records type counts (up to 2 each).
     * Skips embedded objects.
     */
    private void classifyCell(SheetModel2 sheet, CellData cell, int c, int r) {
        Object contents = cell.getValue();
        if (cell == null || contents == null) return;
        if (contents instanceof ControlEditor
                || contents instanceof MediaObject
                || contents instanceof ChartObject
                || contents instanceof PictureObject
                || contents instanceof DataSeries) return;

        // Embedded objects were filtered out above, so only plain content reaches the classifier.
        // Results other than 1 and 2 are ignored.
        int type = CompareContext.classify(contents, sheet.getSheet(), sheet, c, r);
        if (type == 1) {
            CellStyle2 style = sheet.getCellStyle(c, r);
            if (style != null && (style.formatKind == 4
                    || style.formatKind == 5)) {
                // Kind 2 uses count byte 2 and low bit 2. Format kinds 4 and 5, and format-code
                // types 4 and 5 under kind 11, go here. A third such cell changes nothing.
                byte count = (byte) (edgeFlags >> 16);
                if (count < 2) {
                    edgeFlags &= ~(0xFF << 16);
                    edgeFlags |= (count + 1) << 16;
                    edgeFlags |= 2;
                }
            } else if (style != null && style.formatKind == 9) {
                byte count = (byte) (edgeFlags >> 24);
                if (count < 2) {
                    edgeFlags &= ~(0xFF << 24);
                    edgeFlags |= (count + 1) << 24;
                    edgeFlags |= 4;
                }
            } else if (style != null && style.formatKind == 11) {
                int format = CellTextUtil.getFormatType(style.getFormatCode());
                if (format == 4 || format == 5) {
                    byte count = (byte) (edgeFlags >> 16);
                    if (count < 2) {
                        edgeFlags &= ~(0xFF << 16);
                        edgeFlags |= (count + 1) << 16;
                        edgeFlags |= 2;
                    }
                } else {
                    // Any other type-1 cell counts as kind 1, in byte 1 with low bit 1. Two such
                    // cells give 0x0201.
                    byte count = (byte) (edgeFlags >> 8);
                    if (count < 2) {
                        edgeFlags &= ~(0xFF << 8);
                        edgeFlags |= (count + 1) << 8;
                        edgeFlags |= 1;
                    }
                }
            } else {
                byte count = (byte) (edgeFlags >> 8);
				if (count < 2) {
                    edgeFlags &= ~(0xFF << 8);
                    edgeFlags |= (count + 1) << 8;
                    edgeFlags |= 1;
                }
            }
        } else if (type == 2) {
                byte count = (byte) (edgeFlags >> 24);
                if (count < 2) {
                    edgeFlags &= ~(0xFF << 24);
                    edgeFlags |= (count + 1) << 24;
                    edgeFlags |= 4;
                }
            }
	}

	/**
	 * True only for an existing preview that reports itself pinned; a merely created preview
	 * returns false.
	 */
	public boolean isPreviewOpen() {
		return this.preview != null ? this.preview.isPinned() : false;
	}

	public boolean isActive() {
		return this.active;
	}

	public void dismiss() {
		mode &= ~4;
		close();
	}

	/**
	 * A fully transparent bar takes no hits, so clicks pass through it.
	 */
	public boolean contains(int x, int y) {
		if (self.alpha != 0) {
			return super.contains(x, y);
		}
		return false;
	}

	/**
	 * Releases the tip, the preview and the menu item with its UI. The references are cleared
	 * last, so this method runs its steps once.
	 */
	public void close() {
		super.close();
		ToolTip.close();
		this.active = false;
		if (this.tip != null) {
			this.tip.dispose();
			this.tip = null;
		}
		if (this.preview != null) {
			EMenuItem.exitInstPreview();
			this.preview.dispose();
			this.preview = null;
		}
		if (this.analyzeItem != null) {
			remove(this.analyzeItem);
			if (this.analyzeItem.getUI() != null) {
				this.analyzeItem.getUI().uninstallUI(this.analyzeItem);
			}
			this.analyzeItem = null;
		}
		this.defaultIcon = null;
		this.previewIcon = null;
		self = null;
		this.host = null;
		this.docView = null;
	}
}
