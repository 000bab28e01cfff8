package app.ui.scroll;

import app.sheet.view.SheetView;

import game.commonkit.ColorUtil;
import emo.interfaces.spreadsheet.SheetModel2;

import javax.swing.event.ChangeEvent;

/**
 * Scroll bar that, while the owner is locked, scrolls by pixel offsets inside a line instead of by
 * whole lines. When unlocked it defers to ScrollBar.
 */
public class ExtendedScrollBar extends ScrollBar {
	private int cachedOffset;

	public ExtendedScrollBar(SheetView sheetview, int rangeType, int barOrientation) {
		super(sheetview, rangeType, barOrientation);
	}
	@Override
	public int getStep() {
		// A locked owner always scrolls a fixed 57 per step, whatever setStep stored.
		if (!owner.isLocked())
			return super.getStep();
		int step=57;
		return step;
	}
	protected int getRangeEnd() {
		return model.unitIncrement;
	}

	public int measureForward(int count) {
		if (!owner.isLocked())
			return super.measureForward(count);
		int pos = 57;

		return pos;
	}

	protected boolean isHorizontal() {
		return orientation <= 2;
	}

	public void stateChanged(ChangeEvent event) {
		if (!owner.isLocked()) {
			super.stateChanged(event);
			return;
		}
		if (syncing || !adjusting)
			return;
		int orintation = orientation;
		boolean horizontal = orintation <= 2;
		int direction = this.direction;
		int base;
		if (horizontal) {
			// A cachedOffset of -1 means no pending offset from scrollTo, so the current edge or
			// leading size is used. It is reset to -1 after each use.
			if (cachedOffset == -1) {
				cachedOffset = owner.getEdgeSize(direction);
			}
			// The start is never below model.unitIncrement.
			base = Math.max(model.value, model.unitIncrement);
			owner.setCellExtent(0x10 | direction, base, cachedOffset,
					owner.getRowPadding(direction),
					owner.getLeadingSize(direction));
			cachedOffset = -1;
		} else {
			if (cachedOffset == -1)
				cachedOffset = owner.getLeadingSize(direction);
			base = Math.max(model.value, model.unitIncrement);
			owner.setCellExtent(0x10 | direction,
					owner.getRowPixels(direction), owner.getEdgeSize(direction),
					base, cachedOffset);
			cachedOffset = -1;
		}
	}
	 /**
	  * When locked, the move is in pixels. offset is the pixel offset into line index and target
	  * counts the non-zero-size lines crossed. Returns -1 when value, offset and line index are
	  * all unchanged.
	  */
	 protected int scrollTo(int amount, int delta, boolean refresh) {
		 if (!owner.isLocked()) 
			 return super.scrollTo(amount, delta, refresh);
		 
	        int current = getValue();
	        int target = current;
	        int startIndex = model.unitIncrement;
	        int index = startIndex;
	        boolean horizontal = isHorizontal();
	        int startOffset = horizontal ? owner.getEdgeSize(direction) : owner.getLeadingSize(direction);
	        int offset = startOffset;
	        if (amount >= 0) {
	            if (delta != 0) {
	                offset += delta > 0 ? amount : -amount;
	                int size = horizontal ? owner.getRowPixels(index) : owner.getRowHeightPixels(index);
	                // A negative offset steps back through earlier lines until it is non-negative.
	                // Zero-size lines change the index but not the target.
	                for (; offset < 0 && index >= getMinimum();) {
	                    index--;
	                    size = horizontal ? owner.getRowPixels(index) : owner.getRowHeightPixels(index);
	                    if (size != 0) {
	                        target--;
	                        offset += size;
	                    }
	                }

	                // An offset as large as or larger than the current line size steps forward,
	                // subtracting each line's size.
	                for (; offset >= size && index <= getMaximum(); size = horizontal ? owner.getRowPixels(index)
	                        : owner.getRowHeightPixels(index)) {
	                    index++;
	                    if (size != 0) {
	                        target++;
	                        offset -= size;
	                    }
	                }

	                // snap to a line boundary when within 3 pixels of it
	                if (offset <= 3)
	                    offset = 0;
	                // A line within 3 pixels of its end counts as finished. For example, size 20
	                // with offset 18 moves on to the next line with offset 0.
	                if (size > 0 && size - offset <= 3) {
	                    offset = 0;
	                    index++;
	                    target++;
	                }
	            } else {
	                // Absolute move: with hidden lines, index becomes the real line of the
	                // (target+1)-th visible one.
	                target = amount;
	                int last = horizontal ? 1048575 : 16383;
	                int count = 0;
	                SheetModel2 ssheetmodel = owner.getEditTarget();
	                if (ssheetmodel.isHidden(horizontal, -1)) {
	                    for (int line = 0; line <= last; line++) {
	                        boolean visible = horizontal ? !ssheetmodel.isColumnHidden(line) : !ssheetmodel.isRowHidden(line);
	                        if (visible)
	                            count++;
	                        if (count >= target + 1) {
	                            index = line;
	                            break;
	                        }
	                    }

	                } else {
	                    index = target;
	                }
	                if (index != startIndex)
	                    offset = 0;
	            }
	            if (target < getMinimum()) {
	                target = getMinimum();
	                offset = 0;
	            } else {
	                int limit = getMaximum();
	                if (getExtent() == 0x80000000) {
	                    limit -= getSpan();
	                    if (limit < 0)
	                        limit = 0;
	                }
	                if (target > limit) {
	                    target = limit;
	                    offset = 0;
	                }
	            }
	            // The real line index can never lie before the visible-count target.
	            if (index < target)
	                index = target;
	            // Stored for stateChanged, which consumes it once the model fires.
	            cachedOffset = offset;
	            if (target == current && startOffset == offset && index == startIndex)
	                return -1;
	            adjusting = true;
	            applyRange(target, index, offset, -1, -1, -1, -1);
	            adjusting = false;
	        }
	        if (refresh) {
	            syncing = true;
	            owner.paintCells(0x40 | 1 << orientation);
	            syncing = false;
	        }
	        return target;
	    }

	/**
	 * Like setModelRange but also passes the real line index and pixel offset to the model, and it
	 * does not mark the drawing model changed.
	 */
	public void applyRange(int value, int index, int offset, int visibleCount, int start, int end, int size) {
		boolean vertical = false;
		int oldValue = model.value;
		if (size == 0x80000000 && value > end - visibleCount)
			value = end - visibleCount;
		if (orientation > 2) {
			model.orientation = owner.getEditTarget().isRightToLeft() ? 2 : 0;
			vertical = true;
		}
		int zoom = owner.getZoomLevel();
		direction = 0;
		if (orientation == 1) {
			if (zoom == 12)
				direction = 3;
			else if (zoom == 4)
				direction = 2;
			else if (zoom == 8)
				direction = 1;
		} else if (orientation == 4) {
			if (zoom == 12)
				direction = 3;
			else if (zoom == 4)
				direction = 2;
			else if (zoom == 8)
				direction = 1;
		} else if (orientation == 2)
			direction = 2;
		else if (orientation == 3)
			direction = 1;

		model.updateValues(value, index, offset, visibleCount, start, end, size, vertical);
		
		if (accessibleContext != null && oldValue != model.value)
			accessibleContext.firePropertyChange("AccessibleValue",
					ColorUtil.box(oldValue),
					ColorUtil.box(model.value));
	}

	public void updateScrollState(int scrollValue, int visibleExtent, int selectionStart, int selectionEnd, int viewSize, int fixedSize) {

		if (!owner.isLocked()) {
			super.updateScrollState(scrollValue, visibleExtent, selectionStart,
					selectionEnd, viewSize, fixedSize);
			return;
		}
		SheetModel2 ssheetmodel = owner.getEditTarget();
		boolean horizontal = orientation <= 2;
		boolean hasHidden = ssheetmodel.isHidden(horizontal, -1);
		int originalValue = scrollValue;
		int size = -1;
		if (viewSize <= 0) {
			viewSize = savedExtent;
			size = -1;
		} else {
			savedExtent = size = viewSize;
			int zoom = owner.getZoomLevel();
			direction = 0;
			if (orientation == 1)
				direction = (zoom & 4)!=0 ? 2 : 0;
			else if (orientation == 4)
				direction = (zoom & 8)!=0  ? 1 : 0;
			else if (orientation == 2)
				direction = 2;
			else if (orientation == 3)
				direction = 1;
			lastPosition = 0;
			if (hasHidden)
				size -= ssheetmodel.countHidden(horizontal, size);
		}
		if (hasHidden) {
			int original = scrollValue;
			if (scrollValue > 0)
				scrollValue -= ssheetmodel.countHidden(horizontal, scrollValue);
			if (selectionStart == original)
				selectionStart = scrollValue;
			else if (selectionStart > 0)
				selectionStart -= ssheetmodel.countHidden(horizontal, selectionStart);
			selectionEnd -= ssheetmodel.countHidden(horizontal, -1);
			if (selectionEnd < 0)
				selectionEnd = 0;
		}
		int visibleCount = -1;
		if (visibleExtent > viewSize) {
			if (visibleExtent != lastPosition) {
				lastPosition = visibleExtent;
				if (hasHidden)
					visibleExtent -= ssheetmodel.countHidden(horizontal,
							visibleExtent);
				visibleCount = visibleExtent - scrollValue;
				if (visibleCount < 0)
					visibleCount = 0;
			}
		

		} else if (lastPosition<=0 || lastPosition>viewSize) {
			lastPosition = viewSize;
			visibleCount = 0;
			for (int index=viewSize; fixedSize > 0 && index-- > 0;) {
				if (!hasHidden || !ssheetmodel.isHidden(horizontal, index)) {
					fixedSize -= horizontal ? owner.getRowPixels(index)
							: owner.getRowHeightPixels(index);
					if (fixedSize >= 0)
						visibleCount++;
				}
			}
			if (visibleCount == 0)
				visibleCount = 1;
			
		}
		int marker=-1;
		int edge;
		if (horizontal) {
			edge = owner.getEdgeSize(direction);
		} else {
            edge = owner.getLeadingSize(direction);
		}
		// The unadjusted scroll value goes in as the real line index, and the current edge or
		// leading size goes in as the pixel offset.
		applyRange(scrollValue, originalValue, edge, visibleCount, selectionStart, selectionEnd, size);
	}
}
