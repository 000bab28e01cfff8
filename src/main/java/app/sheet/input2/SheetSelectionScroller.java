/*
 * Moves the caret within a text editor and scrolls so that the caret comes into view. moveTo
 * clamps the target to the current line, updates hint and auto-mode state and stores the start and
 * end positions. It then refreshes, scrolls and shows the caret. scrollToCaret measures the caret
 * bounds. It either scrolls the component with scrollRectToVisible, or, for document types 15, 17,
 * 12 and 7 or caret-driven auto scroll, shifts the layout root's own scroll offsets. A position
 * that cannot be measured is kept in pendingPos and pendingExtend.
 */
package app.sheet.input2;

import emo.commonkit.font.FontCache;

import app.doc.util.BaseSelectionHandler;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.layout.LineBreaker;
import app.text.run.CellRange;
import app.text.run.LayoutEvent;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;

public class SheetSelectionScroller extends BaseSelectionHandler {
    /**
     * canAutoScroll requires both this field and its argument to be true.
     */
    boolean autoScroll = true;

    public SheetSelectionScroller(TextEditor editor) {
        super(editor);
    }

    @Override
    public FontMetrics getFontMetrics(Font font) {
        return FontCache.getFontMetrics(font);
    }

    @Override
    public LayoutNode findLayoutNode(TextEditor editor, long pos, boolean forward) {
        // The cast requires the editor to be a DocumentPanel; any other editor throws
        // ClassCastException.
        return LineBreaker.findRunAt((DocumentPanel) editor, pos, forward);
    }

    @Override
    public void moveTo(long pos, boolean boundary, boolean showCaret, boolean extending, boolean keepStart) {
        // Negative positions are ignored without any state change.
        if (pos < 0L) {
            return;
        }

        if (this.editor.isEditing()) {
            this.editor.setEditing(false);
        }

        // When the layout has an active index, the caret is made visible and blinking, and the
        // highlight and selection are refreshed before the move.
        if (this.editor.getLayout().getActiveIndex() != -1) {
            this.editor.getCaretState().setBlinking(true);
            this.editor.getLayout().setCaretVisible(true);
            this.editor.getLayout().updateHighlight();
            this.editor.getLayout().applySelection(false, null, -1);
            this.editor.repaint();
        }

        this.editor.getLayout().setPainting(false);
        DocumentModel document = this.editor.getDocument();
        // A position with this field id is not moved to when the editor has no action table.
        if (EditorHelper.getFieldId(pos) == 5764607523034234880L && this.editor.getActionTable() == null) {
            return;
        }

        long lineStart = document.getLineStart(pos);
        this.setExtending(extending);
        // An active handler whose target is at pos only repaints its repaint rectangle and clears
        // the dirty flag. Otherwise, a set needsRefresh refreshes the view.
        if (this.isActive()) {
            if (this.isTargetAt(this.target, pos)) {
                this.editor.repaint(this.getRepaintRect());
                this.setDirty(false);
            } else if (this.needsRefresh) {
                this.refreshView();
            }
        }

        // A plain move with no selection clears hints and auto mode. When extending or selecting,
        // they are cleared only if neither pos nor currentPos has field id 1 or 2.
        if (!extending && !this.editor.hasSelection()) {
            this.editor.setAutoMode(false);
            this.clearHints();
        } else {
            int style = EditorHelper.getFieldId(pos);
            int currentStyle = EditorHelper.getFieldId(this.currentPos);
            if (style != 1 && currentStyle != 2 && style != 2 && currentStyle != 1) {
                this.editor.setAutoMode(false);
                this.clearHints();
            }
        }

        // The hit cache is dropped, and a refresh and repaint are requested because the caret
        // position is about to change.
        this.hitCache = null;
        this.setPendingRefresh(true);
        this.repaintNeeded = true;
        long target;
        // The target is clamped to the line: pos at or before lineStart becomes lineStart, and pos
        // past getLineEnd becomes that end minus 1. For example, with a line from 10 to 20, 25
        // becomes 19 and 7 becomes 10.
        if (pos <= lineStart) {
            target = lineStart;
        } else if (pos > 0L && pos > document.getLineEnd(pos)) {
            target = document.getLineEnd(pos) - 1L;
        } else {
            target = pos;
        }

        this.setBoundary(boundary);
        // With keepStart, the start position is left as it was and only the end moves.
        if (!keepStart) {
            this.setStartPos(target);
        }

        this.setEndPos(target);
        if (this.hasPendingLayout()) {
            // A pending layout is painted first so the caret checks below see current geometry.
            this.editor.getPainter().flush();
        }

        if (!this.isVisibleCaret()) {
            this.refreshView();
        }

        // A changed caret is shown and scrollToEnd runs before the caret state is updated.
        if (this.isCaretChanged()) {
            this.editor.setCaretShown(true);
            this.scrollToEnd();
        }

        this.updateCaret();
        if (showCaret) {
            this.showCaret();
        }

        long[] range = new long[]{this.currentPos, this.currentPos, this.currentPos};
        if (range[0] != range[1]) {
            this.setEnd(range[1], true);
        }
    }

    @Override
    protected void scrollToCaret(long pos, boolean extend, boolean scroll) {
        // A locked editor returns at once and keeps any earlier pending position.
        if (this.editor.isLocked()) {
            return;
        }

        // A position the editor reports as invalid is stored as pending instead of being measured.
        if (!this.editor.isPositionValid(pos, extend)) {
            this.pendingPos = pos;
            this.pendingExtend = extend;
            return;
        }

        int oldX = this.lastX;
        int oldY = this.lastY;
        int oldWidth = this.lastWidth;
        int oldHeight = this.lastHeight;
        // Every exit after this point calls flush on either the returned bounds or the created
        // one.
        Bounds created = Bounds.create();
        Bounds pooled = created;
        Bounds bounds = this.computeBounds(pos, extend, created);
        // Null or zero-sized bounds leave pos pending.
        if (bounds != null && (bounds.width != 0.0F || bounds.height != 0.0F)) {
            int x = (int) bounds.getX();
            int y = (int) bounds.getY();
            // Widths of 2 or less are widened to 2, so a thin caret still gets a scroll rectangle;
            // for example, width 0.5 becomes 2.
            int width = (int) (bounds.width <= 2.0F ? 2.0F : bounds.width);
            int height = (int) bounds.height;
            // A measured position clears the pending state, unless the current layout event has
            // flags 1, in which case pos stays pending.
            this.pendingPos = -1L;
            this.pendingExtend = false;
            LayoutEvent layoutEvent = this.editor.getLayoutEvent();
            if (layoutEvent != null && layoutEvent.getFlags() == 1) {
                this.pendingPos = pos;
                this.pendingExtend = extend;
            }

            // The pointer point is divided by the x scale so that computeRect works in unscaled
            // coordinates; for example, pointer x 300 at scale 1.5 gives 200.
            float scale = this.editor.getScaleX();
            this.scaledPoint.x = this.pointerPoint.x / scale;
            this.scaledPoint.y = this.pointerPoint.y / scale;
            this.caretRect = this.computeRect(this.editor, this.caretRect, pos, false, this.scaledPoint);
            // Scrolling goes ahead when computeRect returned a rectangle with any non-zero field,
            // or for a plain-text editor with a parent. Otherwise, pos is left pending.
            if (this.caretRect != null && (this.caretRect.width != 0 || this.caretRect.height != 0 || this.caretRect.x != 0 || this.caretRect.y != 0) || EditorHelper.isPlainText(this.editor.getEditorType()) && this.editor.getParent() != null) {
                LayoutNode rootNode = this.editor.getViewModel().getPanel().getRootNode();
                int nodeX = x;
                int nodeY = y;
                // Only the four low bits of the alignment are used. Values 0 and 4 take the second
                // branch of each test below.
                int alignment = EditorHelper.getAlignmentValue(this.editor).intValue() & 0xf;
                int docType = this.editor.getEditorType();
                // Types 15, 17, 12 and 7, and editors that auto-scroll by caret, skip this block
                // and scroll the layout root further down.
                if (docType != 15 && docType != 17 && docType != 12 && docType != 7 && !this.editor.isAutoSrcollByCaret()) {
                    bounds.flush();
                    // With scroll false, the measurement still settles the pending state, but
                    // nothing scrolls.
                    if (!scroll) {
                        return;
                    }

                    if (this.caretRect == null) {
                        this.caretRect = new Rectangle();
                    }

                    // computeVisibleRect overwrites caretRect with the visible area, so from here
                    // on caretRect describes the viewport, not the caret.
                    this.editor.computeVisibleRect(this.caretRect);
                    // Caret bounds are scaled into component coordinates to compare them with the
                    // viewport; for example, x 40 at scale 1.5 becomes 60.
                    int scaledX = (int) (x * scale);
                    int scaledY = (int) (y * scale);
                    int scaledWidth = (int) (width * scale);
                    int scaledHeight = (int) (height * scale);
                    this.scrollRect.x = scaledX;
                    this.scrollRect.y = scaledY;
                    boolean scrollNeeded = false;
                    // Here a caret at or left of the viewport moves the scroll point 80 left, and
                    // one past the right edge moves it 100 right. Both moves apply only when the
                    // scaled width is smaller than the viewport height. A caret below or above the
                    // viewport adds a margin of 50.
                    if (alignment != 0 && alignment != 4) {
                        if (scaledX <= this.caretRect.x) {
                            if (scaledWidth - this.caretRect.height < 0) {
                                this.scrollRect.x = scaledX - 80;
                                scrollNeeded = true;
                            }
                        } else if (this.caretRect.x + this.caretRect.width <= scaledX + scaledWidth && scaledWidth - this.caretRect.height < 0) {
                            this.scrollRect.x = scaledX + 100;
                            scrollNeeded = true;
                        }

                        if (this.caretRect.y + this.caretRect.height <= scaledY) {
                            this.scrollRect.y = scaledY + 50;
                            scrollNeeded = true;
                        } else if (this.caretRect.y > scaledY) {
                            this.scrollRect.y = scaledY - 50;
                            scrollNeeded = true;
                        }
                    } else {
                        // For alignments 0 and 4 the horizontal test has no size condition. A
                        // caret at or left of the viewport shifts 80 left, and one at or past the
                        // right edge shifts 100 right.
                        if (scaledX <= this.caretRect.x) {
                            this.scrollRect.x = scaledX - 80;
                            scrollNeeded = true;
                        } else if (this.caretRect.x + this.caretRect.width <= scaledX) {
                            this.scrollRect.x = scaledX + 100;
                            scrollNeeded = true;
                        }

                        // A vertical scroll is requested when the caret's bottom reaches the
                        // viewport bottom or its top is above it, and the caret is shorter than
                        // the viewport. In a fixed view an equal height also counts, and a bottom
                        // miss must be strict.
                        if (this.caretRect.y + this.caretRect.height <= scaledY + scaledHeight) {
                            if (this.editor.isFixedView() && scaledHeight - this.caretRect.height <= 0) {
                                if (this.caretRect.y + this.caretRect.height < scaledY + scaledHeight) {
                                    this.scrollRect.y = scaledY;
                                    scrollNeeded = true;
                                }
                            } else if (scaledHeight - this.caretRect.height < 0) {
                                if (!EditorHelper.isGroupG(this.editor.getEditorType())) {
                                    this.scrollRect.y = scaledY;
                                }

                                scrollNeeded = true;
                            }
                        } else if (this.caretRect.y > scaledY) {
                            if (this.editor.isFixedView() && scaledHeight - this.caretRect.height <= 0) {
                                this.scrollRect.y = scaledY;
                                scrollNeeded = true;
                            } else if (scaledHeight - this.caretRect.height < 0) {
                                if (!EditorHelper.isGroupG(this.editor.getEditorType())) {
                                    this.scrollRect.y = scaledY;
                                }

                                scrollNeeded = true;
                            }
                        }
                    }

                    // The scroll rectangle always takes the caret's scaled size, even when no
                    // scroll is needed.
                    this.scrollRect.width = scaledWidth;
                    this.scrollRect.height = scaledHeight;
                    if (scrollNeeded) {
                        // The scroller is marked busy around the scroll. scrollDisabled suppresses
                        // only scrollRectToVisible; the busy flag is still toggled.
                        if (this.editor.getScroller() != null) {
                            this.editor.getScroller().setBusy(true);
                        }

                        if (!this.scrollDisabled) {
                            this.editor.scrollRectToVisible(this.scrollRect);
                        }

                        if (this.editor.getScroller() != null) {
                            this.editor.getScroller().setBusy(false);
                        }
                    }

                    return;
                }

                // Here caretRect is the computeRect result, and it needs both a non-zero width and
                // a non-zero height. The root node must be a CellRange.
                if (this.caretRect.width != 0 && this.caretRect.height != 0) {
                    // these document types scroll the layout itself instead of the component
                    CellRange range = (CellRange) rootNode;
                    float scrollY = range.getScrollY();
                    float scrollX = range.getScrollX();
                    // Alignments other than 0 and 4 adjust the x offset, and the rest adjust the y
                    // offset. A caret before the rectangle shifts by its own coordinate, and one
                    // past the end shifts by the overflow. For example, y 90 and height 20 against
                    // a rectangle from 0 to 100 give scrollY minus 10.
                    if (alignment != 0 && alignment != 4) {
                        if (nodeX <= this.caretRect.x) {
                            range.scrollTo(scrollX - x, scrollY);
                        } else if (nodeX + width >= this.caretRect.x + this.caretRect.width && width <= this.caretRect.width) {
                            range.scrollTo(scrollX - (x + width - this.caretRect.x - this.caretRect.width), scrollY);
                        }
                    } else if (nodeY <= this.caretRect.y) {
                        range.scrollTo(scrollX, scrollY - y);
                    } else if (nodeY + height >= this.caretRect.y + this.caretRect.height && height <= this.caretRect.height) {
                        range.scrollTo(scrollX, scrollY - (y + height - this.caretRect.y - this.caretRect.height));
                    }

                    this.editor.repaint();
                    bounds.flush();
                    return;
                }

                // Without a rectangle of non-zero width and height, nothing scrolls, and the
                // pending state stays as it was set above.
                bounds.flush();
                return;
            }

            bounds.flush();
            this.pendingPos = pos;
            this.pendingExtend = extend;
            return;
        }

        // Null or empty bounds land here, and the created Bounds is flushed.
        this.pendingPos = pos;
        this.pendingExtend = extend;
        pooled.flush();
    }

    @Override
    protected boolean canAutoScroll(boolean enabled) {
        if (enabled && this.autoScroll) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Setting false makes canAutoScroll return false whatever its argument.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }
}
