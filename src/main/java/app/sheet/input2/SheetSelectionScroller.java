/*
 * Caret for sheet cell editors that moves the dot, keeps the mark and repaint state in step, and
 * scrolls the caret into view. moveCaret clamps the requested offset to its line, updates mark and
 * dot, repaints and fires caret listeners. scrollToPosition measures the caret rectangle and
 * either scrolls the editor component with margins or shifts the offsets of the layout's root
 * view. When the position is not laid out or the caret has no size, the offset and direction go
 * into pendingScrollDot and pendingScrollBack instead. The autoScroll flag gates filterActive.
 */
package app.sheet.input2;

import emo.commonkit.font.FontCache;

import app.doc.util.TextCaret;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.layout.LineBreaker;
import app.doc.view.ScrollableView;
import app.text.run.LayoutEvent;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;

public class SheetSelectionScroller extends TextCaret {
    /**
     * Starts true; while it is false, filterActive reports inactive whatever it is passed.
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
    public LayoutNode findRunAt(TextEditor editor, long pos, boolean forward) {
        // The editor must be a DocumentPanel, otherwise the cast throws ClassCastException.
        return LineBreaker.findRunAt((DocumentPanel) editor, pos, forward);
    }

    @Override
    public void moveCaret(long pos, boolean boundary, boolean showCaret, boolean extending, boolean keepStart) {
        if (pos < 0L) {
            return;
        }

        if (this.editor.isEditing()) {
            this.editor.setEditing(false);
        }

        // When the layout has an active index, blinking and caret visibility are restored, the
        // highlight is refreshed and the layout selection is cleared. The editor then repaints,
        // all before the dot changes.
        if (this.editor.getLayout().getActiveIndex() != -1) {
            this.editor.getCaret().setBlinking(true);
            this.editor.getLayout().setCaretVisible(true);
            this.editor.getLayout().updateHighlight();
            this.editor.getLayout().applySelection(false, null, -1);
            this.editor.repaint();
        }

        this.editor.getLayout().setPainting(false);
        DocumentModel document = this.editor.getDocument();
        // Offsets with this field id are refused unless the editor has a content holder, and the
        // return comes after painting was turned off above.
        if (EditorHelper.getFieldId(pos) == 5764607523034234880L && this.editor.getContentHolder() == null) {
            return;
        }

        long lineStart = document.getLineStart(pos);
        this.setShift(extending);
        // The old caret area is repainted before the move. The whole caret bounds are repainted
        // when a move from previousDot is pending, otherwise just the caret if painting is on.
        if (this.isUpdate()) {
            if (this.isPendingMove(this.previousDot, pos)) {
                this.editor.repaint(this.getCaretBounds());
                this.setPainting(false);
            } else if (this.painting) {
                this.repaintCaret();
            }
        }

        // Auto mode stops when no selection is made or extended. With one, it stops only if
        // neither the new offset nor the current dot has style index 1 or 2.
        if (!extending && !this.editor.hasSelection()) {
            this.editor.setAutoMode(false);
            this.stopBlink();
        } else {
            int style = EditorHelper.getStyleIndex(pos);
            int currentStyle = EditorHelper.getStyleIndex(this.dot);
            if (style != 1 && currentStyle != 2 && style != 2 && currentStyle != 1) {
                this.editor.setAutoMode(false);
                this.stopBlink();
            }
        }

        this.ranges = null;
        this.setExtending(true);
        this.selectionFromCaret = true;
        long target;
        // The target stays inside the line. With a line end of 30, an offset of 35 becomes 29, and
        // an offset at or before the line start becomes the line start.
        if (pos <= lineStart) {
            target = lineStart;
        } else if (pos > 0L && pos > document.getLineEnd(pos)) {
            target = document.getLineEnd(pos) - 1L;
        } else {
            target = pos;
        }

        this.setBack(boundary);
        // keepStart leaves the mark where it was, so the selection stretches from the old mark to
        // the new dot.
        if (!keepStart) {
            this.setMark(target);
        }

        this.setDotOnly(target);
        if (this.isSource()) {
            this.editor.getPainter().flush();
        }

        if (!this.isPainting()) {
            this.repaintCaret();
        }

        if (this.isEnabledFlag()) {
            this.editor.setCaretVisible(true);
            this.updateCaretBounds();
        }

        this.fireCaretUpdate();
        if (showCaret) {
            this.refreshCaret();
        }

        // All three entries are equal, so setDotAndScroll is never reached.
        long[] range = new long[]{this.dot, this.dot, this.dot};
        if (range[0] != range[1]) {
            this.setDotAndScroll(range[1], true);
        }
    }

    @Override
    protected void scrollToPosition(long pos, boolean extend, boolean scroll) {
        // A locked editor does not scroll and records nothing as pending.
        if (this.editor.isLocked()) {
            return;
        }

        if (!this.editor.isPositionLaidOut(pos, extend)) {
            this.pendingScrollDot = pos;
            this.pendingScrollBack = extend;
            return;
        }

        int oldX = this.lastX;
        int oldY = this.lastY;
        int oldWidth = this.lastWidth;
        int oldHeight = this.lastHeight;
        // getCaretRect fills the shared Bounds. Each exit after this calls flush on the bounds it
        // used, and the null-or-empty path flushes the shared one.
        Bounds created = Bounds.getShared();
        Bounds pooled = created;
        Bounds bounds = this.getCaretRect(pos, extend, created);
        if (bounds != null && (bounds.width != 0.0F || bounds.height != 0.0F)) {
            int x = (int) bounds.getX();
            int y = (int) bounds.getY();
            // Width is at least 2, so a zero-width caret still gives a rectangle that can be
            // scrolled to.
            int width = (int) (bounds.width <= 2.0F ? 2.0F : bounds.width);
            int height = (int) bounds.height;
            this.pendingScrollDot = -1L;
            this.pendingScrollBack = false;
            LayoutEvent layoutEvent = this.editor.getLayoutEvent();
            // A layout event with flags 1 keeps the pending scroll set even though the rectangle
            // was measured.
            if (layoutEvent != null && layoutEvent.getFlags() == 1) {
                this.pendingScrollDot = pos;
                this.pendingScrollBack = extend;
            }

            float scale = this.editor.getScaleX();
            // The pointer location is divided by the horizontal scale before computeVisibleArea;
            // for example, x 300 at scale 1.5 gives 200.
            this.scrollPoint.x = this.pointerLocation.x / scale;
            this.scrollPoint.y = this.pointerLocation.y / scale;
            this.visibleRect = this.computeVisibleArea(this.editor, this.visibleRect, pos, false, this.scrollPoint);
            if (this.visibleRect != null && (this.visibleRect.width != 0 || this.visibleRect.height != 0 || this.visibleRect.x != 0 || this.visibleRect.y != 0) || EditorHelper.isPlainText(this.editor.getEditorType()) && this.editor.getParent() != null) {
                LayoutNode rootNode = this.editor.getViewModel().getPanel().getRootNode();
                int nodeX = x;
                int nodeY = y;
                // Only the low four bits of the alignment value are kept, and values 0 and 4
                // choose the second set of edge tests below.
                int alignment = EditorHelper.getAlignmentValue(this.editor).intValue() & 0xf;
                int docType = this.editor.getEditorType();
                // Document types 15, 17, 12 and 7, and editors whose isAutoSrcollByCaret is true,
                // shift the layout's root view instead of calling scrollRectToVisible.
                if (docType != 15 && docType != 17 && docType != 12 && docType != 7 && !this.editor.isAutoSrcollByCaret()) {
                    bounds.flush();
                    if (!scroll) {
                        return;
                    }

                    if (this.visibleRect == null) {
                        this.visibleRect = new Rectangle();
                    }

                    // From here visibleRect holds the editor's visible rectangle.
                    this.editor.computeVisibleRect(this.visibleRect);
                    // The caret rectangle is multiplied by the editor's scale before it is
                    // compared with the visible rectangle.
                    int scaledX = (int) (x * scale);
                    int scaledY = (int) (y * scale);
                    int scaledWidth = (int) (width * scale);
                    int scaledHeight = (int) (height * scale);
                    this.scrollRect.x = scaledX;
                    this.scrollRect.y = scaledY;
                    boolean scrollNeeded = false;
                    if (alignment != 0 && alignment != 4) {
                        if (scaledX <= this.visibleRect.x) {
                            if (scaledWidth - this.visibleRect.height < 0) {
                                this.scrollRect.x = scaledX - 80;
                                scrollNeeded = true;
                            }
                        } else if (this.visibleRect.x + this.visibleRect.width <= scaledX + scaledWidth && scaledWidth - this.visibleRect.height < 0) {
                            this.scrollRect.x = scaledX + 100;
                            scrollNeeded = true;
                        }

                        // Vertical overflow in this alignment adds a 50 pixel margin above or
                        // below the caret.
                        if (this.visibleRect.y + this.visibleRect.height <= scaledY) {
                            this.scrollRect.y = scaledY + 50;
                            scrollNeeded = true;
                        } else if (this.visibleRect.y > scaledY) {
                            this.scrollRect.y = scaledY - 50;
                            scrollNeeded = true;
                        }
                    } else {
                        // Past the left edge the target moves 80 pixels further left, and past the
                        // right edge 100 further right. With visible x 0 and width 500, a caret at
                        // 520 scrolls to a rectangle at 620.
                        if (scaledX <= this.visibleRect.x) {
                            this.scrollRect.x = scaledX - 80;
                            scrollNeeded = true;
                        } else if (this.visibleRect.x + this.visibleRect.width <= scaledX) {
                            this.scrollRect.x = scaledX + 100;
                            scrollNeeded = true;
                        }

                        // A caret reaching the bottom edge scrolls only when it is shorter than
                        // the visible height. A fixed view also accepts an equal height, but a
                        // caret whose bottom sits exactly on the edge does not scroll there.
                        if (this.visibleRect.y + this.visibleRect.height <= scaledY + scaledHeight) {
                            if (this.editor.isFixedView() && scaledHeight - this.visibleRect.height <= 0) {
                                if (this.visibleRect.y + this.visibleRect.height < scaledY + scaledHeight) {
                                    this.scrollRect.y = scaledY;
                                    scrollNeeded = true;
                                }
                            } else if (scaledHeight - this.visibleRect.height < 0) {
                                if (!EditorHelper.isGroupG(this.editor.getEditorType())) {
                                    this.scrollRect.y = scaledY;
                                }

                                scrollNeeded = true;
                            }
                        } else if (this.visibleRect.y > scaledY) {
                            if (this.editor.isFixedView() && scaledHeight - this.visibleRect.height <= 0) {
                                this.scrollRect.y = scaledY;
                                scrollNeeded = true;
                            } else if (scaledHeight - this.visibleRect.height < 0) {
                                if (!EditorHelper.isGroupG(this.editor.getEditorType())) {
                                    this.scrollRect.y = scaledY;
                                }

                                scrollNeeded = true;
                            }
                        }
                    }

                    this.scrollRect.width = scaledWidth;
                    this.scrollRect.height = scaledHeight;
                    // The scroller's busy flag is set around the scroll call, and noScroll
                    // suppresses the scroll itself while the flag is still toggled.
                    if (scrollNeeded) {
                        if (this.editor.getScroller() != null) {
                            this.editor.getScroller().setBusy(true);
                        }

                        if (!this.noScroll) {
                            this.editor.scrollRectToVisible(this.scrollRect);
                        }

                        if (this.editor.getScroller() != null) {
                            this.editor.getScroller().setBusy(false);
                        }
                    }

                    return;
                }

                // The layout is shifted only when the visible rectangle has both width and height,
                // and here the unscaled caret coordinates are compared with it directly.
                if (this.visibleRect.width != 0 && this.visibleRect.height != 0) {
                    // these document types scroll the layout itself instead of the component
                    ScrollableView range = (ScrollableView) rootNode;
                    // The view offsets are shifted by the caret's distance past the visible
                    // edge; for example scrollY 10, y 30 and a caret at or above the top give 10 -
                    // 30 = -20.
                    float scrollY = range.getOffsetY();
                    float scrollX = range.getOffsetX();
                    if (alignment != 0 && alignment != 4) {
                        if (nodeX <= this.visibleRect.x) {
                            range.setOffset(scrollX - x, scrollY);
                        } else if (nodeX + width >= this.visibleRect.x + this.visibleRect.width && width <= this.visibleRect.width) {
                            range.setOffset(scrollX - (x + width - this.visibleRect.x - this.visibleRect.width), scrollY);
                        }
                    } else if (nodeY <= this.visibleRect.y) {
                        range.setOffset(scrollX, scrollY - y);
                    } else if (nodeY + height >= this.visibleRect.y + this.visibleRect.height && height <= this.visibleRect.height) {
                        // Below the bottom edge the view moves up by the overflow. scrollY 0,
                        // visible y 0 and height 100, with a caret at y 90 and height 20, give 0 -
                        // (90 + 20 - 0 - 100) = -10.
                        range.setOffset(scrollX, scrollY - (y + height - this.visibleRect.y - this.visibleRect.height));
                    }

                    this.editor.repaint();
                    bounds.flush();
                    return;
                }

                bounds.flush();
                return;
            }

            bounds.flush();
            this.pendingScrollDot = pos;
            this.pendingScrollBack = extend;
            return;
        }

        this.pendingScrollDot = pos;
        this.pendingScrollBack = extend;
        pooled.flush();
    }

    @Override
    protected boolean filterActive(boolean enabled) {
        if (enabled && this.autoScroll) {
            return true;
        } else {
            return false;
        }
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }
}
