package app.ui.scroll;

import app.chart.interaction.SheetShapeModel;
import app.sheet.drawing2.AttributeTable;
import app.sheet.view.SheetView;

import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.mt.GestureEvent;
import emo.ebeans.mt.IProcessGesture;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.UIResource;

/**
 * Vertical-or-horizontal scroll bar for a sheet view; keeps a ScrollRangeModel in sync with the
 * view, and pushes model changes the user makes back to the view as a cell selection.
 */
public class ScrollBar extends JComponent implements ChangeListener, UIResource, IProcessGesture, MouseWheelListener,
		SSAwtInvokeInterface {
	protected int step;
	protected int unit;
	protected ScrollRangeModel model;
	protected SheetView owner;
	protected int orientation;
	protected int direction;
	protected int savedExtent;
	protected int lastPosition;
	protected boolean syncing;
	protected boolean adjusting;

	public ScrollBar(SheetView sheetview, int rangeType, int barOrientation) {
		owner = sheetview;
		orientation = barOrientation;
		step = 1;
		unit = 1;
		model = new ScrollRangeModel(rangeType);
		setRequestFocusEnabled(false);
		updateUI();
		model.addChangeListener(this);
		addMouseWheelListener(this);
	}

	public void updateUI() {
		setUI(new ScrollBarUI2(owner));
	}

	public Cursor getCursor() {
		if (owner != null) {
			Component component = owner.getParent();
			if (component != null) {
				return component.getCursor();
			}
		}
		return super.getCursor();
	}

	/**
	 * While the state manager reports mode 2 for state 0x4, the bar ignores every hit test, so
	 * mouse input passes to whatever lies below.
	 */
	public boolean contains(int x, int y) {
		if (owner != null) {
			int mode = owner.getAppContext().componentHelper.checkState(0x4);
			if (mode == 2) {
				return false;
			}
		}
		return super.contains(x, y);
	}

	public String getName() {
		return ".S07";
	}

	public ScrollRangeModel getModel() {
		return model;
	}

	public int getValue() {
		return model.value;
	}

	public int getExtent() {
		return model.scrollIncrement;
	}

	/**
	 * The getters map onto differently named model fields: the minimum is model.extent, the extent
	 * is model.scrollIncrement and the span is model.minimum.
	 */
	public int getMinimum() {
		return model.extent;
	}

	public int getMaximum() {
		return model.maximum;
	}

	public int getSpan() {
		return model.minimum;
	}

	public int getMode() {
		return model.orientation;
	}

	public void setStep(int value) {
		step = value;
	}

	public int getStep() {
		return step;
	}

	public int measureForward(int count) {
		return owner.getScrollStep(model.orientation & 1, count, direction);
	}

	public void setUnit(int value) {
		unit = value;
	}

	public int getUnit() {
		return unit;
	}

	public int measureBackward(int count) {
		return owner.countCellsInRange(model.orientation & 1, count, direction);
	}

	public int scrollIncrement(int count) {
		return scrollTo(measureForward(count), count, true);
	}

	public int scrollDecrement(int count) {
		return scrollTo(measureBackward(count), count, true);
	}

	protected void addChangeListener(ChangeListener changelistener) {
		model.addChangeListener(changelistener);
	}

	/**
	 * Runs only once; after this owner and model are null, so any later call that touches them
	 * throws.
	 */
	public void release() {
		if (owner != null) {
			owner = null;
			ui.uninstallUI(this);
			model.dispose();
			model = null;
			ui = null;
		}
	}

	/**
	 * A negative amount skips the whole range update and is returned unchanged, though a refresh
	 * may still repaint. A zero delta makes amount an absolute position, otherwise it is a
	 * distance moved by the sign of delta.
	 */
	protected int scrollTo(int amount, int delta, boolean refresh) {
		int target = amount;
		if (amount >= 0) {
			int current = getValue();
			if (delta != 0) {
				target = current + (delta > 0 ? amount : -amount);
			}
			if (target < getMinimum()) {
				target = getMinimum();
			} else {
				int limit = getMaximum();
				// When the extent holds Integer.MIN_VALUE, the top limit becomes maximum minus
				// span, kept at zero or above.
				if (getExtent() == 0x80000000) {
					limit -= getSpan();
					if (limit < 0) {
						limit = 0;
					}
				}
				if (target > limit) {
					target = limit;
				}
			}
			// Returns -1 when the clamped target equals the current value, so neither the model
			// nor the view is touched.
			if (target == current) {
				return -1;
			}
			// The adjusting flag lets stateChanged tell this programmatic move from other model
			// changes; it must wrap setModelRange.
			adjusting = true;
			setModelRange(target, -1, -1, -1, -1);
			adjusting = false;
		}
		if (refresh) {
			// The syncing flag makes stateChanged ignore model events fired while the cells
			// repaint.
			syncing = true;
			owner.paintCells(1 << orientation | 0x40);
			syncing = false;
		}
		return target;
	}

	/**
	 * Arguments of -1 leave the matching model fields to setRange. A size of Integer.MIN_VALUE
	 * clamps value to end minus visibleCount, for example end 100, visibleCount 20 and value 95
	 * gives 80.
	 */
	public void setModelRange(int value, int visibleCount, int start, int end, int size) {
		boolean vertical = false;
		int oldValue = model.value;
		if (size == 0x80000000 && value > end - visibleCount) {
			value = end - visibleCount;
		}
		// Orientations above 2 are vertical; their model orientation follows whether the edited
		// sheet is reversed.
		if (orientation > 2) {
			model.orientation = owner.getEditTarget().isRightToLeft() ? 2 : 0;
			vertical = true;
		}
		int zoom = owner.getZoomLevel();
		direction = 0;
		if (orientation == 1) {
			if (zoom == 12) {
				direction = 3;
			} else if (zoom == 4) {
				direction = 2;
			} else if (zoom == 8) {
				direction = 1;
			}
		} else if (orientation == 4) {
			if (zoom == 12) {
				direction = 3;
			} else if (zoom == 4) {
				direction = 2;
			} else if (zoom == 8) {
				direction = 1;
			}
		} else if (orientation == 2) {
			direction = 2;
		} else if (orientation == 3) {
			direction = 1;
		}
		SheetModel2 sheetmodel = owner.getEditTarget();
		if (sheetmodel != null && sheetmodel.getShapeModel() != null
				&& sheetmodel.getShapeModel() instanceof SheetShapeModel) {
			((SheetShapeModel) sheetmodel.getShapeModel()).setFlagged(true);
		}
		model.setRange(value, visibleCount, start, end, size, vertical);
		// Accessibility listeners hear of a change only when the model value really moved.
		if (accessibleContext != null && oldValue != model.value) {
			accessibleContext.firePropertyChange("AccessibleValue", ColorUtil.box(oldValue),
					ColorUtil.box(model.value));
		}
	}

	/**
	 * Turns view positions into scroll-range positions with hidden lines left out. A viewSize of
	 * zero or less reuses savedExtent and passes size -1.
	 */
	public void updateScrollState(int scrollValue, int visibleExtent, int selectionStart, int selectionEnd,
			int viewSize, int fixedSize) {
		SheetModel2 sheetmodel = owner.getEditTarget();
		boolean horizontal = orientation <= 2;
		boolean hasHidden = sheetmodel.isHidden(horizontal, -1);
		int size = -1;
		if (viewSize <= 0) {
			viewSize = savedExtent;
			size = -1;
		} else {
			savedExtent = size = viewSize;
			int zoom = owner.getZoomLevel();
			direction = 0;
			if (orientation == 1) {
				direction = (zoom & 4) != 0 ? 2 : 0;
			} else if (orientation == 4) {
				direction = (zoom & 8) != 0 ? 1 : 0;
			} else if (orientation == 2) {
				direction = 2;
			} else if (orientation == 3) {
				direction = 1;
			}
			lastPosition = 0;
			if (hasHidden) {
				size -= sheetmodel.countHidden(horizontal, size);
			}
		}
		// hidden lines are not counted in the scroll range
		if (hasHidden) {
			int original = scrollValue;
			if (scrollValue > 0) {
				scrollValue -= sheetmodel.countHidden(horizontal, scrollValue);
			}
			// A selection start that equalled the scroll value follows the adjusted scroll value
			// instead of being adjusted on its own.
			if (selectionStart == original) {
				selectionStart = scrollValue;
			} else if (selectionStart > 0) {
				selectionStart -= sheetmodel.countHidden(horizontal, selectionStart);
			}
			selectionEnd -= sheetmodel.countHidden(horizontal, -1);
			if (selectionEnd < 0) {
				selectionEnd = 0;
			}
		}
		int visibleCount = -1;
		// visibleCount stays -1, leaving the model untouched, when the extent is unchanged or a
		// cached lastPosition still fits within viewSize.
		if (visibleExtent > viewSize) {
			if (visibleExtent != lastPosition) {
				lastPosition = visibleExtent;
				if (hasHidden) {
					visibleExtent -= sheetmodel.countHidden(horizontal, visibleExtent);
				}
				visibleCount = visibleExtent - scrollValue;
				if (visibleCount < 0) {
					visibleCount = 0;
				}
			}
		} else if (lastPosition > 0 && lastPosition <= viewSize) {
		} else {
			lastPosition = viewSize;
			visibleCount = 0;
			int index = viewSize;
			// Counts, from the last line backward, how many non-hidden lines fit completely inside
			// fixedSize pixels; at least one is always reported.
			for (; fixedSize > 0 && index-- > 0;)
				if (!hasHidden || !sheetmodel.isHidden(horizontal, index)) {
					fixedSize -= horizontal ? owner.getRowPixels(index) : owner.getRowHeightPixels(index);
					if (fixedSize >= 0) {
						visibleCount++;
					}
				}

			if (visibleCount == 0) {
				visibleCount = 1;
			}
		}
		setModelRange(scrollValue, visibleCount, selectionStart, selectionEnd, size);
	}

	/**
	 * Acts only on changes made by scrollTo, when adjusting is set and syncing is not, so a
	 * repaint cannot feed back into a new selection.
	 */
	public void stateChanged(ChangeEvent changeevent) {
		if (syncing || !adjusting) {
			return;
		}
		SheetModel2 sheetmodel = owner.getEditTarget();
		int value = model.value;
		int orient = orientation;
		boolean horizontal = orient <= 2;
		int dir = direction;
		if (sheetmodel.isHidden(horizontal, -1)) {
			int start = 0;
			AttributeTable table = (AttributeTable) sheetmodel
					.getAttributeTable(owner.getActiveSheet());
			// Horizontal bars scan up to index 1048575 and vertical ones up to 16383.
			int last = horizontal ? 1048575 : 16383;
			if (orient == 1 && dir >= 2) {
				start = table.getHorizontalSplit();
			} else if (orient == 4 && dir % 2 == 1) {
				start = table.getVerticalSplit();
			}
			// map the position among visible lines to the real line index
			int found = last, count = model.extent;
			// Walks real lines from the split and returns the first non-hidden one whose running
			// count, started at model.extent, reaches the model value. If none is found, the last
			// index is used.
			for (int index = start; index <= last; index++) {
				if (sheetmodel.isHidden(horizontal, index)) {
					continue;
				}
				if (count++ >= value) {
					found = index;
					break;
				}
			}

			value = found;
		}
		if (horizontal) {
			owner.selectCells(0x10 | dir, value, owner.getRowPadding(dir));
		} else {
			owner.selectCells(0x10 | dir, owner.getRowPixels(dir), value);
		}
	}

	public void processGestureEvent(GestureEvent gestureevent) {
		if (ui instanceof ScrollBarUI2) {
			((ScrollBarUI2) ui).handleGesture(gestureevent);
		}
	}

	public boolean canProcessGestureEvent(int type) {
		return true;
	}

	@Override
	public void processMouseWheelEvent(MouseWheelEvent event) {
		// The wheel event is handled here and is then also sent to the owner view in the owner's
		// coordinates.
		super.processMouseWheelEvent(event);
		MouseEvent convertEvent = SwingUtilities.convertMouseEvent(this, event, owner);
		owner.dispatchEvent(convertEvent);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent event) {
		MouseEvent convertEvent = SwingUtilities.convertMouseEvent(this, event, owner);
		owner.dispatchEvent(convertEvent);
	}

	@Override
	public void repaint_T(long tm, int x, int y, int width, int height) {
		super.repaint(tm, x, y, width, height);
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// Each *_T method runs the real Swing call; the public override hands it to
		// SheetFormulaUtil.invokeMethodAsync by name, so the name strings must match the method
		// names exactly.
		SheetFormulaUtil.invokeMethodAsync(this, "repaint_T", new Class<?>[] { long.class, int.class, int.class, int.class,
				int.class }, new Object[] { tm, x, y, width, height }, true, -1, true);
	}

	@Override
	public void validate_T() {
		super.validate();
	}

	@Override
	public void validate() {
		SheetFormulaUtil.invokeMethodAsync(this, "validate_T", null, null, true, -1, true);
	}

	@Override
	public void revalidate_T() {
		super.revalidate();
	}

	@Override
	public void revalidate() {
		SheetFormulaUtil.invokeMethodAsync(this, "revalidate_T", null, null, true, -1, true);
	}

	@Override
	public void setBounds_T(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		SheetFormulaUtil.invokeMethodAsync(this, "setBounds_T", new Class<?>[] { int.class, int.class, int.class, int.class },
				new Object[] { x, y, width, height }, true, -1, true);
	}

	@Override
	public void requestFocus_T() {
		super.requestFocus();
	}

	@Override
	public void requestFocus() {
		SheetFormulaUtil.invokeMethodAsync(this, "requestFocus_T", null, null, true, -1, true);
	}

	@Override
	public boolean requestFocusInWindow_T() {
		return super.requestFocusInWindow();
	}

	@Override
	public boolean requestFocusInWindow() {
		// This call waits for its result, unlike the other overrides, so it can return the
		// Boolean.
		return (Boolean) SheetFormulaUtil.invokeMethod(this, "requestFocusInWindow_T", null, null, true, -1, true);
	}
}
